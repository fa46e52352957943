/*
 * Describes to PolyScope the node that runs its children at the first pallet position, and builds
 * its view and contribution objects. Both factory methods take the robot's current locale from the
 * system settings and wrap it in a new TextResourceImpl, so the title and labels follow the
 * language set when each object is made.
 */
package com.ur.polyscope.pallet.impl.actionbefore;

import com.ur.pallet.common.i18n.impl.TextResourceImpl;
import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.program.ContributionConfiguration;
import com.ur.urcap.api.contribution.program.CreationContext;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.domain.SystemAPI;
import com.ur.urcap.api.domain.data.DataModel;

import java.util.Locale;

public class ActionBeforeNodeService implements SwingProgramNodeService<ActionBeforeProgramNodeContribution, ActionBeforeProgramNodeView> {

    @Override
    public String getId() {
        // Fixed identifier for this node type, distinct from the after-pallet node's id.
        return "ActionBeforeNode";
    }

    @Override
    public void configureContribution(ContributionConfiguration configuration) {
        // Children hold the before-pallet actions; the node is not user-insertable, so it is
        // absent from the insert list and appears only when other code creates it.
        configuration.setChildrenAllowed(true);
        configuration.setUserInsertable(false);
    }

    @Override
    public String getTitle(Locale locale) {
        return new TextResourceImpl(locale).actionBeforePalletizing();
    }

    @Override
    public ActionBeforeProgramNodeView createView(ViewAPIProvider apiProvider) {
        SystemAPI systemAPI = apiProvider.getSystemAPI();
        Locale locale = systemAPI.getSystemSettings().getLocalization().getLocale();
        return new ActionBeforeProgramNodeView(new TextResourceImpl(locale));
    }

    @Override
    public ActionBeforeProgramNodeContribution createNode(ProgramAPIProvider apiProvider,
            ActionBeforeProgramNodeView view,
            DataModel dataModel,
            CreationContext creationContext) {
        Locale locale = apiProvider.getSystemAPI().getSystemSettings().getLocalization().getLocale();
        // The view, data model and creation context go unused because this node stores nothing; it
        // needs only the localized text.
        return new ActionBeforeProgramNodeContribution(new TextResourceImpl(locale));
    }
}
