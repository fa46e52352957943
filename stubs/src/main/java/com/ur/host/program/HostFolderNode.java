/* Stand-in of the host program (not the host itself): the built-in folder node. */
package com.ur.host.program;


import com.ur.urcap.api.domain.program.nodes.builtin.FolderNode;
import com.ur.urcap.api.domain.program.structure.ProgramNodeVisitor;

/**
 * A folder: a named group; its script is its children's.
 */
public class HostFolderNode extends HostProgramNode implements FolderNode {

    private String name = "Folder";

    HostFolderNode(HostProgram program) {
        super(program);
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getTitle() {
        return name;
    }

    @Override
    void accept(ProgramNodeVisitor visitor, int index, int depth) {
        visitor.visit(this, index, depth);
    }

    @Override
    void writeScript(HostScriptWriter writer) {
        writer.appendLine("# " + name);
        writer.writeChildren();
    }

    @Override
    HostProgramNode copyNode() {
        HostFolderNode copy = new HostFolderNode(getProgram());
        copy.name = name;
        return copy;
    }

    @Override
    public String toString() {
        return name;
    }
}
