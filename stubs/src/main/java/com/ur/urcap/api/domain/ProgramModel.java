/* Stand-in of the host program (not the host itself): the program tree as the plug-in sees it. */
package com.ur.urcap.api.domain;


import com.ur.urcap.api.contribution.ProgramNodeContribution;
import com.ur.urcap.api.domain.program.nodes.ProgramNodeFactory;
import com.ur.urcap.api.domain.program.structure.TreeNode;

/**
 * The program tree: the node factory and each contribution's own tree node.
 */
public interface ProgramModel {

    ProgramNodeFactory getProgramNodeFactory();

    TreeNode getRootTreeNode(ProgramNodeContribution contribution);
}
