/* Stand-in of the host program (not the host itself): visits program nodes. */
package com.ur.urcap.api.domain.program.structure;


import com.ur.urcap.api.domain.program.nodes.builtin.FolderNode;
import com.ur.urcap.api.domain.program.nodes.builtin.MoveNode;
import com.ur.urcap.api.domain.program.nodes.builtin.WaypointNode;
import com.ur.urcap.api.domain.program.nodes.contributable.URCapProgramNode;

/**
 * Visits program nodes during {@link TreeNode#traverse}; each overload does nothing unless
 * overridden.
 */
public abstract class ProgramNodeVisitor {

    public void visit(MoveNode node, int index, int depth) {
    }

    public void visit(WaypointNode node, int index, int depth) {
    }

    public void visit(FolderNode node, int index, int depth) {
    }

    public void visit(URCapProgramNode node, int index, int depth) {
    }
}
