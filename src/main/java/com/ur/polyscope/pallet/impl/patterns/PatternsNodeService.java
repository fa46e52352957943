/*
 * Registers the patterns node of the program tree and builds its view and contribution. The node
 * is not user insertable and may hold children. Both factory methods read the robot's locale from
 * system settings, so the text resource matches the configured language. createView passes on
 * whatever internalApi holds at that moment, which is null until setInternalAPI has been called.
 */
package com.ur.polyscope.pallet.impl.patterns;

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

/**
 * This is the base service object that represent the "Patterns" node in the
 * program tree.
 */

public class PatternsNodeService implements SwingProgramNodeService<PatternsProgramNodeContribution, PatternsProgramNodeView>, InternalContribution {

    private InternalAPI internalApi;

    public String getId() {
        return "PatternsNode";
    }

    public void configureContribution(ContributionConfiguration configuration) {
        // Configure if Children are allowed. (=true)
        configuration.setChildrenAllowed(true);

        // Configure if the node is user insertable. (=false)
        configuration.setUserInsertable(false);

        // Configure position in program tree.
        configuration.setDisplayOrderId(1.0);
    }

    /**
     * Creates a fresh text resource for the given locale on each call, rather than using the
     * system locale the factory methods read.
     */
    public String getTitle(Locale locale) {
        return new TextResourceImpl(locale).patterns();
    }

    public PatternsProgramNodeView createView(ViewAPIProvider apiProvider) {
        final SystemAPI systemAPI = apiProvider.getSystemAPI();
        Locale locale = systemAPI.getSystemSettings().getLocalization().getLocale();

        return new PatternsProgramNodeView(new TextResourceImpl(locale), internalApi);
    }

    /**
     * The contribution receives the API provider, data model, localized text and the view it will
     * update.
     */
    public PatternsProgramNodeContribution createNode(ProgramAPIProvider apiProvider, PatternsProgramNodeView view,
            DataModel model, CreationContext context) {
        final SystemAPI systemAPI = apiProvider.getSystemAPI();
        Locale locale = systemAPI.getSystemSettings().getLocalization().getLocale();

        return new PatternsProgramNodeContribution(apiProvider, new TextResourceImpl(locale), model, view);
    }

    /**
     * Only createView reads the stored API, so views created before this call receive null.
     */
    public void setInternalAPI(InternalAPI internalAPI) {
        this.internalApi = internalAPI;
    }
}
