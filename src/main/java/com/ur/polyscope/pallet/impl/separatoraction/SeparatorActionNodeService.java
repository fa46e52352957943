/*
 * Registers the separator action program node with the URCap framework by supplying its id, title
 * and configuration, and builds the view and contribution for each node. The InternalAPI given to
 * setInternalAPI is stored and passed to both the view and the contribution, so it must be set
 * before createView or createNode runs. Each view and contribution gets a text resource for the
 * robot's current locale.
 */
package com.ur.polyscope.pallet.impl.separatoraction;

import com.ur.pallet.common.i18n.impl.TextResourceImpl;
import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.program.ContributionConfiguration;
import com.ur.urcap.api.contribution.program.CreationContext;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.domain.SystemAPI;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.view.contribution.InternalAPI;
import com.ur.view.contribution.InternalContribution;

import java.util.Locale;

public class SeparatorActionNodeService implements SwingProgramNodeService<SeparatorActionProgramNodeContribution, SeparatorActionProgramNodeView>, InternalContribution {

    /**
     * Stays null until setInternalAPI is called; a view or node created before then receives null.
     */
    private InternalAPI internalAPI;

    @Override
    public String getId() {
        return "SeparatorActionNode";
    }

    @Override
    public void configureContribution(ContributionConfiguration configuration) {
        // Child nodes may be placed under this node, but users cannot insert the node themselves
        // from the program tree.
        configuration.setChildrenAllowed(true);
        configuration.setUserInsertable(false);
    }

    @Override
    public String getTitle(Locale locale) {
        return new TextResourceImpl(locale).separatorAction();
    }

    @Override
    public SeparatorActionProgramNodeView createView(ViewAPIProvider viewApiProvider) {
        SystemAPI systemApi = viewApiProvider.getSystemAPI();
        Locale locale = systemApi.getSystemSettings().getLocalization().getLocale();
        return new SeparatorActionProgramNodeView(internalAPI, viewApiProvider.getUserInterfaceAPI(), new TextResourceImpl(locale));
    }

    @Override
    public SeparatorActionProgramNodeContribution createNode(ProgramAPIProvider apiProvider, SeparatorActionProgramNodeView view, DataModel model, CreationContext creationContext) {
        Locale locale = apiProvider.getSystemAPI().getSystemSettings().getLocalization().getLocale();
        // The contribution receives the view that createView built and drives that same view
        // through the wizard.
        return new SeparatorActionProgramNodeContribution(new TextResourceImpl(locale), apiProvider.getProgramAPI(), internalAPI, view, model);
    }

    @Override
    public void setInternalAPI(InternalAPI internalAPI) {
        this.internalAPI = internalAPI;
    }
}
