/* Stand-in of the host program (not the host itself): a plug-in program node. */
package com.ur.host.program;


import com.ur.urcap.api.contribution.ProgramNodeContribution;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeView;
import com.ur.urcap.api.domain.program.nodes.contributable.URCapProgramNode;
import com.ur.urcap.api.domain.program.structure.ProgramNodeVisitor;

import javax.swing.JPanel;

/**
 * A plug-in program node: its service, data model, view, panel and contribution.
 */
public class HostURCapNode extends HostProgramNode implements URCapProgramNode {

    private final SwingProgramNodeService<?, ?> service;

    private final HostDataModel model;

    private SwingProgramNodeView<?> view;

    private ProgramNodeContribution contribution;

    private JPanel panel;

    HostURCapNode(HostProgram program, SwingProgramNodeService<?, ?> service, HostDataModel model) {
        super(program);
        this.service = service;
        this.model = model;
    }

    void setUp(SwingProgramNodeView<?> view, ProgramNodeContribution contribution, JPanel panel) {
        this.view = view;
        this.contribution = contribution;
        this.panel = panel;
    }

    public SwingProgramNodeService<?, ?> getService() {
        return service;
    }

    public HostDataModel getModel() {
        return model;
    }

    public SwingProgramNodeView<?> getView() {
        return view;
    }

    public ProgramNodeContribution getContribution() {
        return contribution;
    }

    public JPanel getPanel() {
        return panel;
    }

    @Override
    public boolean canGetAs(Class<?> type) {
        return type.isInstance(contribution);
    }

    @Override
    public <T> T getAs(Class<T> type) {
        return type.cast(contribution);
    }

    @Override
    public String getTitle() {
        return contribution.getTitle();
    }

    @Override
    void accept(ProgramNodeVisitor visitor, int index, int depth) {
        visitor.visit(this, index, depth);
    }

    /**
     * A node that is defined with every plug-in node below it writes its contribution's script;
     * otherwise (the robot could not run it) only a comment saying so.
     */
    @Override
    void writeScript(HostScriptWriter writer) {
        boolean defined = true;
        for (HostURCapNode node : getProgram().urcapNodesBelow(getTreeNode())) {
            defined &= node.getContribution().isDefined();
        }
        if (defined) {
            contribution.generateScript(writer);
        } else {
            writer.appendLine("# " + getTitle() + " is not defined");
        }
    }

    @Override
    HostProgramNode copyNode() {
        return getProgram().createURCapNode(service, model.copy());
    }

    @Override
    public String toString() {
        return service.getId();
    }
}
