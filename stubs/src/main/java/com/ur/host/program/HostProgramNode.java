/* Stand-in of the host program (not the host itself): the base of the host's program nodes. */
package com.ur.host.program;


import com.ur.urcap.api.domain.program.nodes.ProgramNode;
import com.ur.urcap.api.domain.program.structure.ProgramNodeVisitor;

/**
 * A program node of the host; each node owns its one tree node, which keeps its children.
 */
public abstract class HostProgramNode implements ProgramNode {

    private final HostProgram program;

    private final HostTreeNode treeNode;

    protected HostProgramNode(HostProgram program) {
        this.program = program;
        this.treeNode = new HostTreeNode(program, this);
    }

    public HostProgram getProgram() {
        return program;
    }

    public HostTreeNode getTreeNode() {
        return treeNode;
    }

    /**
     * @return the title the program tree shows
     */
    public abstract String getTitle();

    abstract void accept(ProgramNodeVisitor visitor, int index, int depth);

    abstract void writeScript(HostScriptWriter writer);

    /**
     * @return a new node like this one, without children, not in any tree
     */
    abstract HostProgramNode copyNode();
}
