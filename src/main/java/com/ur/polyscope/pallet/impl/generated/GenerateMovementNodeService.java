/*
 * Registers the node that holds the generated pallet movements and builds its view and
 * contribution, each with text localized to the system locale. The node can hold children, but
 * users cannot insert it from the program tree, so it only appears when other code places it. The
 * view and the contribution are built separately, and each makes its own text resource from the
 * same locale lookup.
 */
package com.ur.polyscope.pallet.impl.generated;

import com.ur.pallet.common.i18n.impl.TextResourceImpl;
import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.program.ContributionConfiguration;
import com.ur.urcap.api.contribution.program.CreationContext;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.domain.data.DataModel;

import java.util.Locale;

public class GenerateMovementNodeService implements SwingProgramNodeService<GeneratedMovementNodeContribution, GeneratedMovementNodeView> {

    public String getId() {
        return "GeneratedMovementNode";
    }

    public void configureContribution(ContributionConfiguration configuration) {
        // Children must be allowed, because the contribution reads its movements from fixed child
        // positions under its own tree node.
        configuration.setChildrenAllowed(true);
        configuration.setUserInsertable(false);
    }


    public String getTitle(Locale locale) {

        return new TextResourceImpl(locale).generatedMovements();
    }

    @Override
    public GeneratedMovementNodeView createView(ViewAPIProvider provider) {
        // The locale is read from the system settings each time, so the view's text follows the
        // current localization rather than the title's locale argument.
        Locale locale = provider.getSystemAPI().getSystemSettings().getLocalization().getLocale();
        return new GeneratedMovementNodeView(new TextResourceImpl(locale));
    }

    @Override
    public GeneratedMovementNodeContribution createNode(ProgramAPIProvider provider, GeneratedMovementNodeView view, DataModel model, CreationContext context) {
        Locale locale = provider.getSystemAPI().getSystemSettings().getLocalization().getLocale();
        // The contribution is given the program API so it can later find its own tree node and
        // read its children.
        return new GeneratedMovementNodeContribution(provider.getProgramAPI(), new TextResourceImpl(locale));
    }
}
