/* Stand-in of the host program (not the host itself): creates program nodes. */
package com.ur.urcap.api.domain.program.nodes;


import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.domain.program.nodes.builtin.FolderNode;
import com.ur.urcap.api.domain.program.nodes.builtin.MoveNode;
import com.ur.urcap.api.domain.program.nodes.builtin.WaypointNode;
import com.ur.urcap.api.domain.program.nodes.contributable.URCapProgramNode;

/**
 * Creates built-in and plug-in program nodes (not yet in the tree).
 */
public interface ProgramNodeFactory {

    FolderNode createFolderNode();

    MoveNode createMoveNodeNoTemplate();

    WaypointNode createWaypointNode(String suggestedName);

    URCapProgramNode createURCapProgramNode(Class<? extends SwingProgramNodeService<?, ?>> serviceClass);
}
