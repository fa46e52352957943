/* Stand-in of the host program (not the host itself): a node's place in the program tree. */
package com.ur.urcap.api.domain.program.structure;


import com.ur.urcap.api.domain.program.nodes.ProgramNode;

import java.util.List;

/**
 * A program node's place in the program tree, with its ordered children.
 */
public interface TreeNode {

    ProgramNode getProgramNode();

    TreeNode addChild(ProgramNode programNode) throws TreeStructureException;

    TreeNode insertChildBefore(TreeNode existingChild, ProgramNode programNode) throws TreeStructureException;

    TreeNode insertChildAfter(TreeNode existingChild, ProgramNode programNode) throws TreeStructureException;

    void removeChild(TreeNode child) throws TreeStructureException;

    List<TreeNode> getChildren();

    void setChildSequenceLocked(boolean locked);

    void traverse(ProgramNodeVisitor visitor);
}
