/*
 * Builds the node's screen as one leading-aligned row holding the localized title and an icon-only
 * delete button. Pressing the button asks the current contribution to delete itself, which clears
 * the pallet's after-action flag.
 */
package com.ur.polyscope.pallet.impl.actionafter;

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

public class ActionAfterProgramNodeView implements SwingProgramNodeView<ActionAfterProgramNodeContribution> {

    /**
     * Component name ActionAfterProgramNodeView.deleteActionAfter, by which the button can be
     * found in the Swing component tree.
     */
    private static final String DELETE_ACTION_AFTER =  ActionAfterProgramNodeView.class.getSimpleName() + ".deleteActionAfter";
    private final TextResource textResource;

    ActionAfterProgramNodeView(TextResource textResource) {
        this.textResource = textResource;
    }

    @Override
    public void buildUI(JPanel panel, ContributionProvider<ActionAfterProgramNodeContribution> provider) {
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        JPanel titlePanel = new JPanel( new FlowLayout(FlowLayout.LEADING));
        panel.add(titlePanel);

        JLabel titleLabel = new JLabel(textResource.actionAfterPalletizing());
        titlePanel.add(titleLabel);

        JButton deleteButton = new JButton();
        // The contribution is fetched from the provider at click time, not captured during
        // buildUI, so the listener acts on whichever contribution is current when pressed.
        deleteButton.addActionListener((ActionEvent e) -> {
            provider.get().deleteThis();
        });
        deleteButton.setName(DELETE_ACTION_AFTER);
        deleteButton.setIcon(PalletImageResource.delete());
        // An empty 10-pixel left border spaces the button away from the title, and a light gray
        // line inside it frames the icon.
        deleteButton.setBorder(new CompoundBorder(new EmptyBorder(0, 10, 0, 0), new LineBorder(Color.LIGHT_GRAY)));
        titlePanel.add(deleteButton);
    }
}
