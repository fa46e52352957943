/*
 * Groups four checks for variable names into one composite: no spaces, the platform's
 * waypoint-name rule, uniqueness among waypoint names, and the URCap variable-name pattern.
 */
package com.ur.polyscope.pallet.impl.validators;

import com.ur.pallet.common.i18n.TextResource;
import com.ur.swing.validation.ValidationStrategy;
import com.ur.view.contribution.InternalAPI;

public class VariableNameCompositeValidator extends ValidationStrategy.Composite {
    public VariableNameCompositeValidator(InternalAPI internalAPI, TextResource textResource) {
        super(new ValidationStrategy[]{
                new NoSpacesValidator(textResource),
                internalAPI.getValidationStrategyProvider().getWaypointNameValidator(),
                new NamingServiceValidator(internalAPI),
                new URCapVariableNameValidator(textResource)
        });
    }

}
