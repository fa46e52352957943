/*
 * Registers the position program node with the id "PositionNode" and a localized title, then
 * builds a view and a contribution for each node. The InternalAPI arrives through setInternalAPI
 * and is passed to both the view and the contribution. It therefore has to be set before
 * createView or createNode is called, or they receive null.
 */
package com.ur.polyscope.pallet.impl.position;

import com.ur.pallet.common.i18n.impl.TextResourceImpl;
import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.program.ContributionConfiguration;
import com.ur.urcap.api.contribution.program.CreationContext;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.view.contribution.InternalAPI;
import com.ur.view.contribution.InternalContribution;

import java.util.Locale;

public class PositionNodeService
  implements SwingProgramNodeService<PositionProgramNodeContribution, PositionProgramNodeView>,
      InternalContribution
{
  private InternalAPI internalAPI;

  @Override
  public String getId()
  {
    return "PositionNode";
  }

  @Override
  public void configureContribution( ContributionConfiguration contributionConfiguration )
  {
    // The node can hold no children and is not offered for manual insertion, so it enters a
    // program only through other code.
    contributionConfiguration.setChildrenAllowed( false );
    contributionConfiguration.setUserInsertable(false );
  }

  @Override
  public String getTitle( Locale locale )
  {
    return new TextResourceImpl(locale).item();
  }

  @Override
  public PositionProgramNodeView createView( ViewAPIProvider viewAPIProvider )
  {
    // View texts use the system locale read when the view is created, while getTitle uses whatever
    // locale it is given.
    Locale locale = viewAPIProvider.getSystemAPI().getSystemSettings().getLocalization().getLocale();
    return new PositionProgramNodeView(viewAPIProvider.getUserInterfaceAPI(), internalAPI, new TextResourceImpl( locale ) );
  }

  @Override
  public PositionProgramNodeContribution createNode( ProgramAPIProvider programAPIProvider,
                                                     PositionProgramNodeView positionProgramNodeView,
                                                     DataModel dataModel,
                                                     CreationContext creationContext )
  {
    // Each contribution gets the node's own DataModel together with the shared view and
    // InternalAPI.
    return new PositionProgramNodeContribution( programAPIProvider, positionProgramNodeView, dataModel, internalAPI );
  }

  @Override
  public void setInternalAPI( InternalAPI internalAPI )
  {
    this.internalAPI = internalAPI;
  }

}
