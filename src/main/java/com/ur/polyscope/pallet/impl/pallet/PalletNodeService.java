/*
 * Registers the pallet program node with PolyScope: it gives the node id, lets the node hold child
 * nodes, supplies a localised title, and builds the Swing view and its contribution. Each factory
 * method reads the system locale and wraps it in a fresh TextResourceImpl, so view and
 * contribution text follow the current language setting.
 */
package com.ur.polyscope.pallet.impl.pallet;

import com.ur.pallet.common.i18n.impl.TextResourceImpl;
import com.ur.polyscope.urcaps.nodeservices.PalletProgramNodeService;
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

public class PalletNodeService implements SwingProgramNodeService<PalletProgramNodeContribution, PalletProgramNodeView>, InternalContribution, PalletProgramNodeService {

    /**
     * Injected through setInternalAPI; it must be set before createView, which calls
     * getTooltipFactory on it, and before createNode, which hands it to the contribution.
     */
    private InternalAPI internalAPI;

    @Override
    public String getId() {
        return "PalletNode";
    }

    @Override
    public void configureContribution(ContributionConfiguration configuration) {
        // Allows child program nodes beneath each pallet node.
        configuration.setChildrenAllowed(true);
    }

    @Override       
    public String getTitle(Locale locale) {
        // Title text comes from the locale passed in, not from the system setting the factory
        // methods read.
        return new TextResourceImpl(locale).palletizing();
    }

    @Override
    public PalletProgramNodeView createView(ViewAPIProvider apiProvider) {
        SystemAPI systemAPI = apiProvider.getSystemAPI();
        Locale locale = systemAPI.getSystemSettings().getLocalization().getLocale();
        return new PalletProgramNodeView(new TextResourceImpl(locale), internalAPI.getTooltipFactory());
    }

    @Override
    public PalletProgramNodeContribution createNode(ProgramAPIProvider apiProvider, PalletProgramNodeView view, DataModel model, CreationContext context) {
        Locale locale = apiProvider.getSystemAPI().getSystemSettings().getLocalization().getLocale();
        return new PalletProgramNodeContribution(apiProvider, new TextResourceImpl(locale), view, model, internalAPI);
    }

    @Override
    public void setInternalAPI(InternalAPI internalAPI) {
        this.internalAPI = internalAPI;
    }
}
