/*
 * Describes to PolyScope the node that runs its children once the pallet is full, and builds its
 * view and contribution objects. Both factory methods read the robot's current locale from the
 * system settings and wrap it in a new TextResourceImpl, so the title and labels use the language
 * set when the object is created.
 */
package com.ur.polyscope.pallet.impl.actionafter;

import com.ur.pallet.common.i18n.impl.TextResourceImpl;
import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.program.ContributionConfiguration;
import com.ur.urcap.api.contribution.program.CreationContext;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.domain.SystemAPI;
import com.ur.urcap.api.domain.data.DataModel;

import java.util.Locale;

public class ActionAfterNodeService implements SwingProgramNodeService<ActionAfterProgramNodeContribution, ActionAfterProgramNodeView> {

    /**
     * Fixed identifier for this node type, kept distinct from the other pallet node services.
     */
    @Override
    public String getId() {
        return "ActionAfterNode";
    }

    @Override
    public void configureContribution(ContributionConfiguration configuration) {
        configuration.setChildrenAllowed(true);
        configuration.setUserInsertable(false);
    }

    @Override
    public String getTitle(Locale locale) {
        return new TextResourceImpl(locale).actionAfterPalletizing();
    }

    @Override
    public ActionAfterProgramNodeView createView(ViewAPIProvider apiProvider) {
        SystemAPI systemAPI = apiProvider.getSystemAPI();
        Locale locale = systemAPI.getSystemSettings().getLocalization().getLocale();
        return new ActionAfterProgramNodeView(new TextResourceImpl(locale));
    }

    @Override
    public ActionAfterProgramNodeContribution createNode(ProgramAPIProvider apiProvider,
            ActionAfterProgramNodeView view,
            DataModel dataModel,
            CreationContext creationContext) {
        // The view, data model and creation context are ignored because this node keeps no
        // settings of its own; only the localized text is needed.
        Locale locale = apiProvider.getSystemAPI().getSystemSettings().getLocalization().getLocale();
        return new ActionAfterProgramNodeContribution(new TextResourceImpl(locale));
    }
}
