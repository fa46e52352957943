/*
 * Wraps the node's children in a script condition so they run only when the pallet's count
 * variable equals 1, the first position. With no settings it is always defined, and it finds its
 * owning Pallet by casting its parent contribution.
 */
package com.ur.polyscope.pallet.impl.actionbefore;

import com.ur.pallet.common.i18n.TextResource;
import com.ur.polyscope.pallet.impl.pallet.Pallet;
import com.ur.polyscope.pallet.impl.util.AbstractCustomProgramNodeContribution;
import com.ur.urcap.api.domain.script.ScriptWriter;

public class ActionBeforeProgramNodeContribution extends AbstractCustomProgramNodeContribution implements ActionBefore {

    private final TextResource textResource;

    ActionBeforeProgramNodeContribution(TextResource textResources) {
        this.textResource = textResources;
    }

    @Override
    public void openView() {

    }

    @Override
    public void closeView() {

    }

    @Override
    public String getTitle() {
        return textResource.actionBeforePalletizing();
    }

    @Override
    public boolean isDefined() {
        return true;
    }

    @Override
    public void generateScript(ScriptWriter writer) {
        String countVariableScriptName = writer.getResolvedVariableName(getPallet().getCountVariable());
        // Example: with the count variable resolved to cnt, the output is an if on cnt == 1
        // holding the children, closed by end; unlike the after-pallet node it does not read the
        // layers.
        writer.ifCondition(countVariableScriptName + " == 1");
        writer.writeChildren();
        writer.end();	
    }

    @Override
    public void deleteThis() {
        // Clears the pallet's before-action flag instead of removing the node directly.
        getPallet().setActionBeforeSelected(false);
        
    }

    @Override
    public Pallet getPallet() {
        // Assumes the parent contribution is a Pallet; under any other parent this cast throws
        // ClassCastException.
        return (Pallet) getParentContribution();
    }
}
