/* Stand-in of the host program (not the host itself): a node's place in the program tree. */
package com.ur.host.program;


import com.ur.urcap.api.domain.program.nodes.ProgramNode;
import com.ur.urcap.api.domain.program.structure.ProgramNodeVisitor;
import com.ur.urcap.api.domain.program.structure.TreeNode;
import com.ur.urcap.api.domain.program.structure.TreeStructureException;

import java.util.ArrayList;
import java.util.List;

/**
 * A program node's place in the tree with its ordered children. The program's root has no
 * program node. A locked child sequence only limits the user, not code.
 */
public class HostTreeNode implements TreeNode {

    private final HostProgram program;

    private final HostProgramNode programNode;

    private final List<HostTreeNode> children = new ArrayList<>();

    private HostTreeNode parent;

    private boolean childSequenceLocked;

    HostTreeNode(HostProgram program, HostProgramNode programNode) {
        this.program = program;
        this.programNode = programNode;
    }

    @Override
    public ProgramNode getProgramNode() {
        return programNode;
    }

    /**
     * @return the parent, or null for the program's root and for nodes not in a tree
     */
    public HostTreeNode getParent() {
        return parent;
    }

    /**
     * @return the children, in order (a copy)
     */
    public List<HostTreeNode> getChildNodes() {
        return new ArrayList<>(children);
    }

    public boolean isChildSequenceLocked() {
        return childSequenceLocked;
    }

    /**
     * @return true when the node is the program's root or below it
     */
    public boolean isInProgram() {
        HostTreeNode node = this;
        while (node.parent != null) {
            node = node.parent;
        }
        return node == program.getRoot();
    }

    /**
     * @return the node's index among its siblings (0 without a parent)
     */
    public int getIndex() {
        return parent == null ? 0 : parent.children.indexOf(this);
    }

    @Override
    public TreeNode addChild(ProgramNode node) throws TreeStructureException {
        return insertAt(children.size(), node);
    }

    @Override
    public TreeNode insertChildBefore(TreeNode existingChild, ProgramNode node) throws TreeStructureException {
        return insertAt(indexOfChild(existingChild), node);
    }

    @Override
    public TreeNode insertChildAfter(TreeNode existingChild, ProgramNode node) throws TreeStructureException {
        return insertAt(indexOfChild(existingChild) + 1, node);
    }

    @Override
    public void removeChild(TreeNode child) throws TreeStructureException {
        int index = indexOfChild(child);
        HostTreeNode removed = children.remove(index);
        removed.parent = null;
        program.nodeRemoved(removed);
    }

    @Override
    public List<TreeNode> getChildren() {
        return new ArrayList<>(children);
    }

    @Override
    public void setChildSequenceLocked(boolean locked) {
        this.childSequenceLocked = locked;
    }

    @Override
    public void traverse(ProgramNodeVisitor visitor) {
        traverse(visitor, 0);
    }

    private void traverse(ProgramNodeVisitor visitor, int depth) {
        if (programNode != null) {
            programNode.accept(visitor, getIndex(), depth);
        }
        for (HostTreeNode child : getChildNodes()) {
            child.traverse(visitor, depth + 1);
        }
    }

    private int indexOfChild(TreeNode child) throws TreeStructureException {
        int index = children.indexOf(child);
        if (index < 0) {
            throw new TreeStructureException("The node is not a child of " + this);
        }
        return index;
    }

    private TreeNode insertAt(int index, ProgramNode node) throws TreeStructureException {
        HostTreeNode child = attach(index, node);
        program.nodeAdded(child);
        return child;
    }

    /**
     * Puts a node into the children at the index, without telling anyone.
     */
    HostTreeNode attach(int index, ProgramNode node) throws TreeStructureException {
        if (!(node instanceof HostProgramNode) || ((HostProgramNode) node).getProgram() != program) {
            throw new TreeStructureException("The node was not made by this program's node factory");
        }
        if (!program.allowsChildren(programNode)) {
            throw new TreeStructureException(this + " cannot have children");
        }
        HostTreeNode child = ((HostProgramNode) node).getTreeNode();
        if (child.parent != null || child == program.getRoot()) {
            throw new TreeStructureException("The node is already in the tree");
        }
        for (HostTreeNode ancestor = this; ancestor != null; ancestor = ancestor.parent) {
            if (ancestor == child) {
                throw new TreeStructureException("A node cannot be put below itself");
            }
        }
        children.add(index, child);
        child.parent = this;
        return child;
    }

    @Override
    public String toString() {
        return programNode == null ? "Program" : programNode.getTitle();
    }
}
