/*
 * Wraps the node's children in a script condition so they run only when the pallet's count
 * variable equals the number of points in its layers, that is, at the last position. It has no
 * settings, so it is always defined, and it reaches its owning Pallet by casting its parent
 * contribution.
 */
package com.ur.polyscope.pallet.impl.actionafter;

import com.ur.pallet.common.i18n.TextResource;
import com.ur.polyscope.pallet.impl.pallet.Pallet;
import com.ur.polyscope.pallet.impl.util.AbstractCustomProgramNodeContribution;
import com.ur.urcap.api.domain.script.ScriptWriter;

public class ActionAfterProgramNodeContribution extends AbstractCustomProgramNodeContribution implements ActionAfter {

    private final TextResource textResource;

    ActionAfterProgramNodeContribution(TextResource textResource) {
        this.textResource = textResource;
    }

    @Override
    public void openView() {

    }

    @Override
    public void closeView() {

    }

    @Override
    public String getTitle() {
        return textResource.actionAfterPalletizing();
    }

    @Override
    public boolean isDefined() {
        return true;
    }

    @Override
    public void generateScript(ScriptWriter writer) {

        // Example: if the layers give 12 points and the count variable resolves to cnt, the output
        // is an if on cnt == 12 holding the children, closed by end.
        String countVariableScriptName = writer.getResolvedVariableName(getPallet().getCountVariable());
        int points = getPallet().getLayers().getPoints();

        writer.ifCondition(countVariableScriptName + " == " + points);
        writer.writeChildren();
        writer.end();
    }

    @Override
    public Pallet getPallet() {
        // Assumes the parent contribution is a Pallet; any other parent makes this cast throw
        // ClassCastException.
        return (Pallet) getParentContribution();
    }

    @Override
    public void deleteThis() {
        // Deletion goes through the pallet's flag rather than removing the node here.
        getPallet().setActionAfterSelected(false);
    }
}
