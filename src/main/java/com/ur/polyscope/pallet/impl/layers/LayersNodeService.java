/*
 * Registers the layers program node and builds its view and contribution. The node cannot have
 * children and is not user-insertable. It needs an internal API, which is injected through
 * setInternalAPI, to give the view a widget factory and to hand the contribution that API. Both
 * the view and the contribution get text localized to the current system locale.
 */
package com.ur.polyscope.pallet.impl.layers;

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
 * Creator of the Layers program node
 *
 */
public class LayersNodeService implements SwingProgramNodeService<LayersProgramNodeContribution, LayersProgramNodeView>, InternalContribution {

	/**
	 * Stays null until setInternalAPI runs. createView or createNode called before that throws a
	 * NullPointerException.
	 */
	private InternalAPI internalAPI;

	@Override
	public String getId() {
		return "LayersNode";
	}

	@Override
	public void configureContribution(ContributionConfiguration configuration) {
		// Children are not allowed, so the layers node is always a leaf in the program tree.
		configuration.setChildrenAllowed(false);
		configuration.setUserInsertable(false);
	}

	@Override
	public String getTitle(Locale locale) {
		return new TextResourceImpl(locale).layers();
	}

	@Override
	public LayersProgramNodeView createView(ViewAPIProvider apiProvider) {
		SystemAPI systemAPI = apiProvider.getSystemAPI();
		Locale locale = systemAPI.getSystemSettings().getLocalization().getLocale();
		// The view gets its widgets from the internal widget factory and not from plain Swing
		// constructors.
		return new LayersProgramNodeView(internalAPI.getWidgetFactory(), new TextResourceImpl(locale));
	}

	@Override
	public LayersProgramNodeContribution createNode(ProgramAPIProvider apiProvider, LayersProgramNodeView view, DataModel model, CreationContext context) {
		Locale locale = apiProvider.getSystemAPI().getSystemSettings().getLocalization().getLocale();
		// The contribution gets the view, the data model and the internal API together, so it can
		// read stored state and drive the view directly.
		return new LayersProgramNodeContribution(apiProvider, new TextResourceImpl(locale), view, model, internalAPI);
	}

	@Override
	public void setInternalAPI(InternalAPI internalAPI) {
		this.internalAPI = internalAPI;
	}
}
