/*
 * Registers a program node that can hold child nodes but that users cannot insert themselves. Its
 * title, view and contribution each build their text from the system locale. The internal API
 * received through setInternalAPI is stored and passed into every view and contribution this
 * service creates. It must therefore be set before createView or createNode runs, or they receive
 * null.
 */
package com.ur.polyscope.pallet.impl.ateachposition;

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

public class AtEachPositionNodeService implements SwingProgramNodeService<AtEachPositionProgramNodeContribution, AtEachPositionProgramNodeView>, InternalContribution {

	private InternalAPI internalAPI;

	@Override
	public String getId() {
		return "AtEachPositionNode";
	}

	@Override
	public void configureContribution(ContributionConfiguration configuration) {
		// Children may be placed under this node, while setUserInsertable(false) keeps it out of
		// the user's insert choices.
		configuration.setChildrenAllowed(true);
		configuration.setUserInsertable(false);
	}

	@Override
	public String getTitle(Locale locale) {
		return new TextResourceImpl(locale).atEachItem();
	}

	@Override
	public AtEachPositionProgramNodeView createView(ViewAPIProvider apiProvider) {
		SystemAPI systemAPI = apiProvider.getSystemAPI();
		// The locale is read once here, so this view's text resource stays in that language.
		Locale locale = systemAPI.getSystemSettings().getLocalization().getLocale();
		return new AtEachPositionProgramNodeView(internalAPI, apiProvider.getUserInterfaceAPI(), new TextResourceImpl(locale));
	}

	@Override
	public AtEachPositionProgramNodeContribution createNode(ProgramAPIProvider apiProvider, AtEachPositionProgramNodeView view,
															DataModel model, CreationContext context) {
		// The locale is looked up again, through the program API provider, for each node created.
		Locale locale = apiProvider.getSystemAPI().getSystemSettings().getLocalization().getLocale();
		
		return new AtEachPositionProgramNodeContribution(apiProvider, new TextResourceImpl(locale), view, model, internalAPI);
	}

	@Override
	public void setInternalAPI(InternalAPI internalAPI) {
		// Kept for later createView and createNode calls.
		this.internalAPI = internalAPI;
	}
}
