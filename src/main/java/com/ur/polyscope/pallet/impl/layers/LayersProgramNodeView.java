/*
 * Shows a Swing editor for one layers program node: a fixed-size illustration and description
 * along the top, an add-layer button on the right, and a scrollable stack of layer rows in the
 * centre. buildUI must run first because it creates the illustration, description and layers panel
 * that the other methods use. Each setLayers call rebuilds every row from the given patterns, and
 * each row forwards pattern, delete and separator events to the contribution from the provider.
 * The add-layer button does the same through AddLayersAction.
 */
package com.ur.polyscope.pallet.impl.layers;

import com.ur.pallet.common.i18n.TextResource;
import com.ur.polyscope.pallet.impl.pattern.Pattern;
import com.ur.polyscope.pallet.impl.util.PalletImageResource;
import com.ur.swing.AbstractActionDefinition;
import com.ur.swing.ActionDefinition;
import com.ur.swing.WidgetFactory;
import com.ur.swing.g5.G5LookAndFeel;
import com.ur.urcap.api.contribution.ContributionProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeView;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Optional;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class LayersProgramNodeView implements SwingProgramNodeView<LayersProgramNodeContribution> {
    private JPanel layersPanel;
    private WidgetFactory widgetFactory;
    private final TextResource textResource;
    private ContributionProvider<LayersProgramNodeContribution> contributionProvider;
    /**
     * Read only by setLayers, so a change made through setSeparatorEnabled shows up at the next
     * rebuild, when rows are created with or without a separator control and listener.
     */
    private boolean separatorEnabled = false;
    private JLabel illustration;
    private JLabel layersDescription;


    public LayersProgramNodeView(WidgetFactory widgetFactory, TextResource textResource) {
        this.widgetFactory = widgetFactory;
        this.textResource = textResource;
    }


    /**
     * Builds the widgets once and keeps the provider, so later event handlers can reach the
     * current contribution through it.
     */
    @Override
    public void buildUI(JPanel mainPanel, ContributionProvider<LayersProgramNodeContribution> provider) {
        contributionProvider = provider;
        mainPanel.setLayout(new BorderLayout());

        JPanel northPanel = new JPanel(new BorderLayout());

        JPanel northEastPanel = new JPanel();

        illustration = new JLabel();
        setDimensions(illustration, new Dimension(184, 95));

        northEastPanel.add(illustration);
        // The top illustration column and the column holding the button share this width so that
        // the two right-hand columns line up.
        int eastPanelWidth = 184;
        setDimensions(northEastPanel, new Dimension(eastPanelWidth, 100));
        northPanel.add(northEastPanel, BorderLayout.EAST);

        JPanel northCenterPanel = new JPanel(new BorderLayout());

        layersDescription = new JLabel();

        northCenterPanel.add(layersDescription, BorderLayout.NORTH);



        JButton addLayersButton = widgetFactory.createButton(new AddLayersAction());
        setDimensions(addLayersButton, new Dimension(220, 40));
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(addLayersButton);
        buttonPanel.add(Box.createHorizontalGlue());


        northPanel.add(northCenterPanel, BorderLayout.CENTER);
        mainPanel.add(northPanel, BorderLayout.NORTH);



        JPanel centerPanel = new JPanel(new BorderLayout());
        JPanel centerEastPanel = new JPanel();

        setDimensions(centerEastPanel, new Dimension(eastPanelWidth, 500));

        centerEastPanel.add(buttonPanel);
        centerPanel.add(centerEastPanel, BorderLayout.EAST);


        JScrollPane layersScrollPane = new JScrollPane();
        centerPanel.add(layersScrollPane, BorderLayout.CENTER);
        mainPanel.add(centerPanel, BorderLayout.CENTER);


        layersPanel = new JPanel();
        layersPanel.setLayout(new BoxLayout(layersPanel, BoxLayout.Y_AXIS));
        // The vertical row panel sits inside a left-aligned FlowLayout panel, which keeps rows at
        // their preferred size in the scroll viewport instead of stretching them across it.
        JPanel scrollViewPortPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        scrollViewPortPanel.add(layersPanel);

        layersScrollPane.setViewportView(scrollViewPortPanel);
        layersScrollPane.setBackground(G5LookAndFeel.DEFAULT_BACKGROUND);
    }


    /**
     * Sets only the description text. The illustration icon is chosen by setLayers from the layer
     * count.
     */
    void updateIllustration(boolean isPalletizing, String featureName) {

        layersDescription.setText(isPalletizing ? textResource.layersPalletizing(featureName):textResource.layersDepalletizing(featureName));
    }



    /**
     * Pins the minimum, preferred and maximum sizes to one value so that no layout manager resizes
     * the component.
     */
    private void setDimensions(JComponent component, Dimension dimension) {
        component.setMaximumSize(dimension);
        component.setMinimumSize(dimension);
        component.setPreferredSize(dimension);
    }

    /**
     * Zero or one layer shows the first image, two layers show the second, and three or more show
     * the third.
     */
    private void selectIllustration(int size) {
        if (size < 2) {
            illustration.setIcon(PalletImageResource.layer1());
        } else if (size < 3) {
            illustration.setIcon(PalletImageResource.layer2());
        } else {
            illustration.setIcon(PalletImageResource.layer3());
        }

    }


    /**
     * Clears and rebuilds all rows, one per selected pattern. The separators array goes only to
     * rows built while separators are enabled.
     */
    void setLayers(List<Pattern> selectedPatterns, List<Pattern> patterns, boolean [] separators) {
        selectIllustration(selectedPatterns.size());
        layersPanel.removeAll();
        // A single layer cannot be deleted, so the delete button is enabled only when there are
        // two or more layers.
        boolean multiplePatterns = selectedPatterns.size() > 1;
        for (int i = 0; i < selectedPatterns.size(); i++) {
            LayerRowView layerRow;
            if (separatorEnabled) {

                layerRow = new LayerRowView(widgetFactory, i, patterns, textResource, separators);
            }else {
                layerRow = new LayerRowView(widgetFactory, i, patterns, textResource);
            }

            layerRow.setDeleteButtonEnabled(multiplePatterns);
            Pattern p = selectedPatterns.get(i);
            if (p == null) {
                layerRow.setSelection(null);

            } else {
                // A selection is matched to the available patterns by name, and the first match is
                // used. A name with no match leaves the row unselected.
                Optional<Pattern> matchingPattern = patterns.stream().filter(pattern -> pattern.getName().equals(p.getName())).findFirst();
                layerRow.setSelection(matchingPattern.isPresent() ? matchingPattern.get() : null);
            }
            // The contribution is fetched at event time, and the row reports its own layer index
            // and current selection.
            layerRow.addPatternListener(e -> contributionProvider.get().patternSelectedForLayer(layerRow.getSelection(), layerRow.getLayerIndex()));
            layerRow.addDeleteLayerListener(e -> contributionProvider.get().deleteLayer(layerRow.getLayerIndex()));

            if (separatorEnabled) {
                layerRow.addSeparatorListener(e -> contributionProvider.get().separatorChanged(layerRow.getLayerIndex(), layerRow.separator.isSelected()));
            }


            // Each row is inserted at the top, so layer 0 ends up at the bottom and the highest
            // index at the top, like a physical stack.
            layersPanel.add(layerRow,0);

        }
        // Needed after removeAll and add so the panel lays out and paints the new rows.
        layersPanel.revalidate();
        layersPanel.repaint();
    }

    void setSeparatorEnabled(boolean separatorEnabled) {
        this.separatorEnabled = separatorEnabled;

    }

    /**
     * Labels the button with the add-layer text and marks it as a primary action. A click asks the
     * current contribution to add a layer.
     */
    private class AddLayersAction extends AbstractActionDefinition {
        AddLayersAction() {
            putValue(NAME, textResource.addLayer());
            putValue("Function", ActionDefinition.Function.PRIMARY);
            putValue("InternalName", "ADD_LAYER");
        }


        @Override
        public void actionPerformed(ActionEvent e) {
            contributionProvider.get().addLayer();
        }
    }
}
