/*
 * Rejects a name that the naming service reports as already used by a waypoint node. The service
 * is fetched from the internal API once, at construction.
 */
package com.ur.polyscope.pallet.impl.validators;

import com.ur.polyscope.viewfacade.naming.NamingService;
import com.ur.swing.validation.ValidationStrategy;
import com.ur.view.contribution.InternalAPI;

import gui.program.position.WaypointNode;
import gui.tools.LanguagePack;

public class NamingServiceValidator implements ValidationStrategy {

    private final NamingService namingService;

    public NamingServiceValidator(InternalAPI internalAPI) {
        this.namingService = internalAPI.getNamingService();
    }

    @Override
    public boolean isValid(String uncheckedString) {
        return !namingService.isNameUsed(WaypointNode.class, uncheckedString);
    }

    @Override
    public String getErrorMessage(String uncheckedString) {
        // The message comes from the language pack rather than an injected text resource, and it
        // is the same for every rejected name.
        return LanguagePack.getTextResource().variableNameAlreadyExists();
    }
}
