/*
 * Registers the pattern program node, which holds child nodes and is hidden from the user's insert
 * list. Its title, views and contributions all get text resources for the robot's current locale.
 * Views and contributions also receive the internal API that the framework hands over through
 * setInternalAPI; until that call, they receive null.
 */
package com.ur.polyscope.pallet.impl.pattern;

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

public class PatternNodeService implements
		SwingProgramNodeService<PatternProgramNodeContribution, PatternProgramNodeView>,
		InternalContribution {

	/**
	 * Set only through setInternalAPI and shared by every view and contribution this service
	 * creates afterwards.
	 */
	private InternalAPI internalAPI;
	
	@Override
	public String getId() {
		return "PatternNode";
	}

	@Override
	public void configureContribution(ContributionConfiguration configuration) {
		// Children are allowed so nodes can sit under a pattern node; with user insertion off, the
		// node is not offered in the insert menu.
		configuration.setChildrenAllowed(true);
		configuration.setUserInsertable(false);
	}
	
	@Override
	public String getTitle(Locale locale) {
		return new TextResourceImpl(locale).pattern();
	}
	
	@Override
	public PatternProgramNodeView createView(ViewAPIProvider apiProvider) {
		SystemAPI systemAPI = apiProvider.getSystemAPI();
		// The locale is read again on each call, so a new view uses whatever language the system
		// is set to at that moment.
		Locale locale = systemAPI.getSystemSettings().getLocalization().getLocale();
		return new PatternProgramNodeView(new TextResourceImpl(locale), internalAPI);
	}

	
	@Override
	public PatternProgramNodeContribution createNode(ProgramAPIProvider apiProvider, PatternProgramNodeView view,
			DataModel model, CreationContext context)
	{
		Locale locale = apiProvider.getSystemAPI().getSystemSettings().getLocalization().getLocale();
		return new PatternProgramNodeContribution(apiProvider, new TextResourceImpl(locale), view, model, internalAPI);
	}

	@Override
	public void setInternalAPI(InternalAPI internalAPI) {
		this.internalAPI = internalAPI;
	}

}
