/*
 * Links a tree of program node contributions to their parents. When the framework reports that a
 * node finished loading or was inserted, the node takes the children its subclass reports and sets
 * itself as each child's parent. It then recurses so every descendant is linked to its own direct
 * parent. The default child list is empty, so a node that doesn't override it only receives a
 * parent and passes nothing on.
 */
package com.ur.polyscope.pallet.impl.util;

import com.google.common.collect.Lists;
import com.ur.polyscope.urcaps.extensions.programnodecontribution.lifecycle.ContributionInsertedContext;
import com.ur.polyscope.urcaps.extensions.programnodecontribution.lifecycle.ContributionInsertedListener;
import com.ur.polyscope.urcaps.extensions.programnodecontribution.lifecycle.ContributionLoadCompleteContext;
import com.ur.polyscope.urcaps.extensions.programnodecontribution.lifecycle.ContributionLoadCompletedListener;
import com.ur.urcap.api.contribution.ProgramNodeContribution;

import java.util.List;

/**
 * Program node contribution that propagates itself as parent to its child contributions
 * when loaded or inserted.
 */
public abstract class AbstractCustomProgramNodeContribution implements ProgramNodeContribution,
        ContributionLoadCompletedListener, ContributionInsertedListener {
    /**
     * Stays null until some parent runs its load or insert propagation; a node that is no one's
     * child never gets a value here.
     */
    private AbstractCustomProgramNodeContribution parentContribution;

    /**
     * Unchecked cast to whatever type the caller assigns the result to; a wrong target type fails
     * with ClassCastException at the call site, not inside this method.
     */
    protected <T> T getParentContribution() {
        return (T) parentContribution;
    }

    public void setParentContribution(AbstractCustomProgramNodeContribution parentContribution) {
        this.parentContribution = parentContribution;
    }

    /**
     * Subclasses override this to expose their child contributions; the default returns a new
     * empty list on each call.
     */
    protected List<AbstractCustomProgramNodeContribution> getProgramNodeContributionChildren() {
        return Lists.newArrayList();
    }

    @Override
    public void loadComplete(ContributionLoadCompleteContext contributionLoadCompleteContext) {
        setParentContributionOnChildren();
    }

    @Override
    public void onInserted(ContributionInsertedContext contributionInsertedContext) {
        setParentContributionOnChildren();
    }

    /**
     * The child lists must form a tree, since a child that listed one of its ancestors would make
     * this recursion run without end.
     */
    private void setParentContributionOnChildren() {
        final List<AbstractCustomProgramNodeContribution> children = getProgramNodeContributionChildren();

        children.forEach(child -> {
            child.setParentContribution(this);
            // Recursing from the child makes each grandchild point at that child, not at this
            // node.
            child.setParentContributionOnChildren();
        });
    }

}
