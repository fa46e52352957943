/*
 * Shows a fixed, read-only panel for the generated-movements node, with a localized description
 * above an illustration. It neither reads from nor writes to the contribution.
 */
package com.ur.polyscope.pallet.impl.generated;

import com.ur.pallet.common.i18n.TextResource;
import com.ur.polyscope.pallet.impl.util.PalletImageResource;
import com.ur.urcap.api.contribution.ContributionProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeView;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class GeneratedMovementNodeView implements SwingProgramNodeView<GeneratedMovementNodeContribution> {

	private TextResource textResource;

	GeneratedMovementNodeView(TextResource resource) {
		textResource = resource;
	}

	public void buildUI(JPanel panel, ContributionProvider<GeneratedMovementNodeContribution> provider) {
		panel.setLayout(new BorderLayout());
		// The description takes the top edge of the BorderLayout.
		panel.add(new JLabel(textResource.generatedMovementsDescription()),BorderLayout.NORTH);
		JLabel imageLabel = new JLabel(PalletImageResource.generatedMovements());
		// Added without a constraint, so BorderLayout puts the image in CENTER, filling the space
		// left below the description.
		panel.add(imageLabel);
	}
}
