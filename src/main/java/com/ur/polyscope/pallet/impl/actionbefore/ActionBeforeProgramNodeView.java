/*
 * Builds the node's screen as one leading-aligned row with the localized title and an icon-only
 * delete button. Pressing the button asks the current contribution to delete itself, which clears
 * the pallet's before-action flag.
 */
package com.ur.polyscope.pallet.impl.actionbefore;

import com.ur.pallet.common.i18n.TextResource;
import com.ur.polyscope.pallet.impl.util.PalletImageResource;
import com.ur.urcap.api.contribution.ContributionProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeView;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class ActionBeforeProgramNodeView implements SwingProgramNodeView<ActionBeforeProgramNodeContribution> {
    /**
     * Component name ActionBeforeProgramNodeView.deleteActionBefore, by which the button can be
     * found in the Swing component tree.
     */
    private static final String DELETE_ACTION_BEFORE =  ActionBeforeProgramNodeView.class.getSimpleName() + ".deleteActionBefore";
    private final TextResource textResource;

    ActionBeforeProgramNodeView(TextResource textResource) {
        this.textResource = textResource;
    }

    @Override
    public void buildUI(JPanel panel, ContributionProvider<ActionBeforeProgramNodeContribution> provider) {
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        JPanel titlePanel = new JPanel( new FlowLayout(FlowLayout.LEADING));
        panel.add(titlePanel);

        JLabel titleLabel = new JLabel(textResource.actionBeforePalletizing());
        titlePanel.add(titleLabel);

        JButton deleteButton = new JButton();
        // The contribution is taken from the provider when the button is pressed rather than
        // stored during buildUI, so the click always reaches the current contribution.
        deleteButton.addActionListener((ActionEvent e) -> {
            provider.get().deleteThis();
        });
        deleteButton.setName(DELETE_ACTION_BEFORE);
        deleteButton.setIcon(PalletImageResource.delete());
        // A 10-pixel empty left border keeps the button clear of the title, and a light gray line
        // inside it outlines the icon.
        deleteButton.setBorder(new CompoundBorder(new EmptyBorder(0, 10, 0, 0), new LineBorder(Color.LIGHT_GRAY)));
        titlePanel.add(deleteButton);
    }
}
