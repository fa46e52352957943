/*
 * Builds the Swing editor for a pallet program node and keeps its controls in step with the node's
 * contribution. buildUI lays out a description, the direction radio buttons beside an
 * illustration, a five-row properties grid and the before/after action checkboxes. Each control's
 * listener fetches the contribution from the provider at event time and forwards the new value.
 * The package-private setters push state back into those controls, so buildUI must run before any
 * of them, because they dereference fields it creates. A single tooltip registration is shared
 * between nonVerticalBaseSelected, the feature drop-down listener and close.
 */
package com.ur.polyscope.pallet.impl.pallet;

import com.ur.lang.EqualsUtil;
import com.ur.pallet.common.i18n.TextResource;
import com.ur.polyscope.pallet.impl.util.AllowNullOrEmpty;
import com.ur.polyscope.pallet.impl.util.PalletImageResource;
import com.ur.polyscope.valueobjects.Length;
import com.ur.polyscope.valueobjects.converters.UnitsValueConverterFactory;
import com.ur.swing.AbstractActionDefinition;
import com.ur.swing.BindingRegistration;
import com.ur.swing.ComboBoxRenderer;
import com.ur.swing.RenderingStrategy;
import com.ur.swing.TooltipFactory;
import com.ur.swing.number.NumberField;
import com.ur.swing.units.Units;
import com.ur.swing.validation.ValidationFactory;
import com.ur.swing.validation.ValidationStrategy;
import com.ur.urcap.api.contribution.ContributionProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeView;
import com.ur.urcap.api.domain.feature.Feature;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardTextInput;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import org.jdesktop.swingx.HorizontalLayout;

public class PalletProgramNodeView implements SwingProgramNodeView<PalletProgramNodeContribution> {

    /**
     * ROW_HEIGHT is declared further down, but it is a compile-time constant, so this forward
     * reference is inlined and both dimensions get a height of 29.
     */
    private static final Dimension LABEL_DIMENSION = new Dimension(225, PalletProgramNodeView.ROW_HEIGHT);
    private static final Dimension ROW_DIMENSION = new Dimension(300, PalletProgramNodeView.ROW_HEIGHT);

    private final TooltipFactory tooltipFactory;
    private final TextResource textResource;
    private JLabel countingVariable;
    private JCheckBox rememberCheckBox;
    private JComboBox featureDropDown;
    @SuppressWarnings("WeakerAccess")
    NumberField objectHeightField;
    private JLabel palletVariable;
    private JCheckBox actionBefore;
    private JCheckBox actionAfter;
    /**
     * Holds the current feature names so the drop-down renderer can flag a selected feature that
     * is no longer available.
     */
    private FeatureRenderingStrategy featureRenderingStrategy;
    /**
     * Stays null until nonVerticalBaseSelected shows a tooltip; the feature listener and close
     * remove it, but neither clears the field.
     */
    private BindingRegistration toolTipBindingRegistration;
    private JRadioButton palletizingRadioButton;
    private JRadioButton dePalletizingRadioButton;
    private JLabel directionIllustration;

    public static final int ROW_HEIGHT = 29;

    PalletProgramNodeView(TextResource textResource, TooltipFactory tooltipFactory) {
        this.textResource = textResource;
        this.tooltipFactory = tooltipFactory;
    }

    @Override
    public void buildUI(JPanel jPanel, final ContributionProvider<PalletProgramNodeContribution> provider) {
        jPanel.setLayout(new BoxLayout(jPanel, BoxLayout.Y_AXIS));

        final JLabel description = new JLabel(textResource.palletDescription());
        description.setAlignmentX(Component.LEFT_ALIGNMENT);
        jPanel.add(description);

        jPanel.add(Box.createRigidArea(new Dimension(0, 0)));
        jPanel.add(createPalletizingAction(provider));

        jPanel.add(createSectionHeader(textResource.palletProperties()));
        jPanel.add(Box.createRigidArea(new Dimension(0, 0)));
        jPanel.add(createPropertiesPanel(provider));
        jPanel.add(Box.createRigidArea(new Dimension(0, 10)));
        jPanel.add(createSectionHeader(textResource.palletActions()));
        jPanel.add(Box.createRigidArea(new Dimension(0, 10)));
        // The action checkboxes are assigned to fields here because setActionBefore and
        // setActionAfter later set their state from outside.
        actionBefore = new JCheckBox(textResource.includeActionBeforePalletizing());
        // isSelected is read inside the listener, after Swing has already toggled the box, so it
        // reports the new state.
        actionBefore.addActionListener(e -> provider.get().setActionBeforeSelected(actionBefore.isSelected()));
        actionBefore.setName("PalletProgramNodeView.actionBefore");
        actionAfter = new JCheckBox(textResource.includeActionAfterPalletizing());
        actionAfter.addActionListener(e -> provider.get().setActionAfterSelected(actionAfter.isSelected()));
        actionAfter.setName("PalletProgramNodeView.actionAfter");
        jPanel.add(actionBefore);
        jPanel.add(actionAfter);
    }

    /**
     * setOpaque(true) is required because a JLabel is transparent by default, and the light grey
     * background would otherwise never be painted.
     */
    private JComponent createSectionHeader(String text) {
        final JLabel result = new JLabel(text);
        result.setBackground(Color.LIGHT_GRAY);
        result.setOpaque(true);
        result.setBorder(new EmptyBorder(0, 10, 0, 0));

        return result;
    }

    /**
     * Sharing the ButtonGroup lets at most one direction be selected. The two actions give each
     * button its label and forward the chosen direction. The illustration starts with the
     * palletizing image until setDirectionPalletizing swaps it.
     */
    private JPanel createPalletizingAction(final ContributionProvider<PalletProgramNodeContribution> provider) {
        final ButtonGroup directionButtonGroup = new ButtonGroup();
        palletizingRadioButton = new JRadioButton(new Palletizing(provider, textResource));
        dePalletizingRadioButton = new JRadioButton(new DePalletizing(provider, textResource));
        directionButtonGroup.add(palletizingRadioButton);
        directionButtonGroup.add(dePalletizingRadioButton);

        directionIllustration = new JLabel(PalletImageResource.palletizingSmall());
        directionIllustration.setAlignmentX(Component.RIGHT_ALIGNMENT);

        // The fixed 161x124 size keeps the illustration from being stretched or squeezed by the
        // X_AXIS BoxLayout.
        final Dimension directionIllustrationDimension = new Dimension(161, 124);
        setSizes(directionIllustration, directionIllustrationDimension);

        final JPanel directionPanel = new JPanel();
        directionPanel.setBorder(BorderFactory.createEmptyBorder());
        directionPanel.setLayout(new BoxLayout(directionPanel, BoxLayout.Y_AXIS));
        directionPanel.add(palletizingRadioButton);
        directionPanel.add(dePalletizingRadioButton);

        final JPanel topSection = new JPanel();
        topSection.setLayout(new BoxLayout(topSection, BoxLayout.X_AXIS));
        topSection.setBorder(new EmptyBorder(0, 0, 0, 0));
        topSection.setAlignmentX(Component.LEFT_ALIGNMENT);
        topSection.add(directionPanel);
        topSection.add(Box.createVerticalStrut(0));
        topSection.add(directionIllustration);

        return topSection;
    }

    /**
     * GridLayout(5, 1) gives the five rows equal height inside the fixed 465x180 panel, so each
     * cell is 36 px tall. The rows are, in order: name, feature, height, counting variable and the
     * remember checkbox.
     */
    private JPanel createPropertiesPanel(final ContributionProvider<PalletProgramNodeContribution> provider) {
        final Dimension fieldDimension = new Dimension(200, PalletProgramNodeView.ROW_HEIGHT);
        final Dimension countingDimension = new Dimension(165, PalletProgramNodeView.ROW_HEIGHT);
        final Dimension buttonDimension = new Dimension(35, PalletProgramNodeView.ROW_HEIGHT);

        final JPanel properties = setSizes(new JPanel(), new Dimension(465, 180));
        properties.setBorder(BorderFactory.createEmptyBorder());
        properties.setLayout(new GridLayout(5, 1));
        // The name and counting rows pair a 165 px read-only label with a 35 px rename button.
        // Their text is set only through setPalletNameLabel and setCountingVariable.
        properties.add(createPropertyRow(textResource.palletName(), createPalletVariable(countingDimension), renamePalletButton(provider, buttonDimension)));
        properties.add(createPropertyRow(textResource.palletFeature(), createFeatureSelection(provider, fieldDimension)));
        properties.add(createPropertyRow(textResource.objectHeight(), createObjectHeight(provider)));
        properties.add(createPropertyRow(textResource.palletCountingVariable(), createCountingVariable(countingDimension), renameCountItem(provider, buttonDimension)));
        properties.add(rememberTraversalInstallationVariables(provider));

        // The height illustration is fixed at 200x180, matching the properties grid's height, so
        // the two sit side by side in the X_AXIS box.
        final JLabel illustration = setSizes(new JLabel(PalletImageResource.height()), new Dimension(200, 180));
        illustration.setAlignmentX(Component.RIGHT_ALIGNMENT);

        final JPanel result = new JPanel();
        result.setBorder(BorderFactory.createEmptyBorder());
        result.setLayout(new BoxLayout(result, BoxLayout.X_AXIS));
        result.setAlignmentX(Component.LEFT_ALIGNMENT);
        result.add(properties);
        result.add(Box.createVerticalStrut(10));
        result.add(illustration);

        return result;
    }

    private JComponent createPalletVariable(Dimension countingDimension) {
        palletVariable = setSizes(new JLabel(), countingDimension);
        palletVariable.setName("PalletProgramNodeView.palletName");

        return palletVariable;
    }

    private JLabel createCountingVariable(Dimension countingDimension) {
        countingVariable = new JLabel();
        countingVariable.setName("PalletProgramNodeView.countingVariable");

        return setSizes(countingVariable, countingDimension);
    }

    /**
     * The checkbox's empty border removes the default inset so it lines up with the labels in the
     * grid rows above.
     */
    private JCheckBox rememberTraversalInstallationVariables(ContributionProvider<PalletProgramNodeContribution> provider) {
        rememberCheckBox = new JCheckBox(textResource.rememberTraversal());
        rememberCheckBox.setName("PalletProgramNodeView.rememberTraversal");

        rememberCheckBox.addActionListener(actionEvent -> provider.get().setRememberTraversal(rememberCheckBox.isSelected()));
        rememberCheckBox.setBorder(new EmptyBorder(0, 0, 0, 0));
        return rememberCheckBox;
    }

    /**
     * Both the keyboard and its callback are fetched from the contribution on each click. The
     * keyboard is anchored to this button, and the entered name is handled by the contribution's
     * callback, not by this view.
     */
    private JButton renameCountItem(ContributionProvider<PalletProgramNodeContribution> provider, Dimension buttonDimension) {
        final JButton renameCounterButton = setSizes(new JButton(PalletImageResource.rename()), buttonDimension);
        renameCounterButton.addActionListener(actionEvent -> {
            final KeyboardTextInput keyboard = provider.get().getCounterNameKeyboard();
            keyboard.show(renameCounterButton, provider.get().getCounterNameCallback());
        });

        return renameCounterButton;
    }

    private JComponent createFeatureSelection(ContributionProvider<PalletProgramNodeContribution> provider, Dimension fieldDimension) {
        featureDropDown = setSizes(new JComboBox(), fieldDimension);
        featureDropDown.setName("PalletProgramNodeView.feature");

        // The listener first removes any tooltip warning about the previous feature and then
        // forwards the selected name. The cast assumes the model holds only strings, which
        // updateFeatureModel ensures.
        featureDropDown.addActionListener(actionEvent -> {
            if (toolTipBindingRegistration != null) {
                toolTipBindingRegistration.removeRegistration();
            }
            provider.get().setFeature((String) featureDropDown.getSelectedItem());
        });

        featureRenderingStrategy = new FeatureRenderingStrategy();
        // The renderer strategy is bound once here. Later feature lists only replace its contents
        // through setFeatures.
        ComboBoxRenderer.bindRenderer(featureDropDown, featureRenderingStrategy);

        return featureDropDown;
    }

    private JComponent createObjectHeight(final ContributionProvider<PalletProgramNodeContribution> provider) {
        // The field converts between a typed number and a Length using the length value converter.
        objectHeightField = new NumberField(UnitsValueConverterFactory.getLengthConverter(), true);
        // Values outside 0 to 1e6 in millimetres are errors. Wrapping the range check in
        // AllowNullOrEmpty keeps an empty field from counting as an error, so emptiness is
        // reported only by the warning strategy on the next line.
        objectHeightField.setErrorValidationStrategy(new ValidationStrategy[]{new AllowNullOrEmpty(ValidationFactory.getRangeValidator(0.0, 1e6, Units.getMmConverter()))});
        objectHeightField.setWarningValidationStrategy(new ValidationStrategy[]{ValidationFactory.getCannotBeEmptyValidatorNoErrorMessage()});
        objectHeightField.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The field's value is cast straight to Length and handed to the contribution.
                // This listener does no conversion or range check of its own.
                final Length value = (Length) objectHeightField.getValue();
                provider.get().setObjectHeight(value);
            }
        });

        return setSizes(objectHeightField, new Dimension(200, PalletProgramNodeView.ROW_HEIGHT));
    }

    /**
     * This works the same as renameCountItem, but it uses the pallet-name keyboard and callback.
     */
    private JButton renamePalletButton(ContributionProvider<PalletProgramNodeContribution> provider, Dimension buttonDimension) {
        final JButton renamePalletButton = new JButton(PalletImageResource.rename());
        setSizes(renamePalletButton, buttonDimension);

        renamePalletButton.addActionListener(actionEvent -> {
            final KeyboardTextInput keyboard = provider.get().getPalletNameKeyboard();
            keyboard.show(renamePalletButton, provider.get().getPalletNameCallback());
        });

        return renamePalletButton;
    }

    /**
     * Every row begins with a 225 px label followed by the given components in order, and each
     * component is made non-focusable.
     */
    private JPanel createPropertyRow(String labelText, JComponent... components) {
        final JPanel result = createRow(ROW_DIMENSION);

        result.add(setSizes(new JLabel(labelText), LABEL_DIMENSION));

        for (JComponent each : components) {
            result.add(each);
            each.setFocusable(false);
        }

        return result;
    }

    /**
     * HorizontalLayout(0) places the children with no gap. The 2 px top and bottom border and the
     * fixed size keep every row the same height.
     */
    private JPanel createRow(Dimension rowDimension) {
        final JPanel row = new JPanel(new HorizontalLayout(0));
        row.setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));
        row.setAlignmentX(Component.LEFT_ALIGNMENT);
        return setSizes(row, rowDimension);
    }

    /**
     * Setting the minimum, preferred and maximum to the same value stops BoxLayout and GridLayout
     * from resizing the component. Returning the component with its own type lets callers size and
     * assign it in one expression.
     */
    private <T extends JComponent> T setSizes(T component, Dimension dimension) {
        component.setMaximumSize(dimension);
        component.setMinimumSize(dimension);
        component.setPreferredSize(dimension);
        return component;
    }

    void setCountingVariable(String name) {
        countingVariable.setText(name);
    }

    void setRememberTraversal(boolean selected) {
        rememberCheckBox.setSelected(selected);
    }

    void setActionBefore(boolean actionBefore) {
        this.actionBefore.setSelected(actionBefore);
    }

    void setActionAfter(boolean actionAfter) {
        this.actionAfter.setSelected(actionAfter);
    }

    void setPalletNameLabel(String name) {
        palletVariable.setText(name);
    }

    /**
     * A null height clears the text rather than calling setValue(null), which leaves the field
     * empty so the cannot-be-empty warning applies.
     */
    void setObjectHeight(Length height) {
        if (height != null) {
            objectHeightField.setValue(height);
        } else {
            objectHeightField.setText("");
        }
    }

    /**
     * The renderer receives the same name list as the model, so its hasError check matches what
     * the drop-down offers. DefaultComboBoxModel accepts a selected item that is not in its list.
     * For example, names [Base, Plane_1] with selectedFeature "Plane_2" still show "Plane_2", and
     * the renderer flags it as an error.
     */
    void updateFeatureModel(Collection<Feature> features, String selectedFeature) {
        List<String> featureNames = features.stream().map(Feature::getName).collect(Collectors.toList());

        featureRenderingStrategy.setFeatures(featureNames);

        String[] featureModel = featureNames.toArray(new String[0]);
        // The array constructor selects the first name by default. That selection is overwritten
        // on the next line before the model is installed.
        final ComboBoxModel<String> model = new DefaultComboBoxModel<>(featureModel);
        model.setSelectedItem(selectedFeature);
        featureDropDown.setModel(model);
    }

    @SuppressWarnings("WeakerAccess")
    void nonVerticalBaseSelected(double mountingTiltAngle) {
        SwingUtilities.invokeLater(() -> {
            String message = EqualsUtil.equals(mountingTiltAngle, Math.PI, 1e-4) ? textResource.basePalletizingReversed() : textResource.basePalletizingNotVertical();
            toolTipBindingRegistration = tooltipFactory.showInformationTooltipCloseAnyClick(featureDropDown, message);
        });
    }

    void close() {
        if (toolTipBindingRegistration != null) {
            toolTipBindingRegistration.removeRegistration();
        }
    }

    /**
     * Both buttons are set explicitly and the icon is swapped to match. Calling setSelected in
     * code fires no ActionEvent, so this update does not loop back into the contribution, and the
     * same holds for the checkbox setters above.
     */
    void setDirectionPalletizing(boolean directionPalletizing) {
        palletizingRadioButton.setSelected(directionPalletizing);
        dePalletizingRadioButton.setSelected(!directionPalletizing);
        directionIllustration.setIcon(directionPalletizing ? PalletImageResource.palletizingSmall() : PalletImageResource.dePalletizingSmall());
    }

    /**
     * Renders a null item as empty text and never shows an icon. hasError reports any item that is
     * absent from the stored names. The stored list starts empty, so every item is flagged until
     * setFeatures is called.
     */
    private static class FeatureRenderingStrategy implements RenderingStrategy {

        private Collection<String> features = new ArrayList<>();

        FeatureRenderingStrategy() {
        }

        /**
         * Keeps a reference to the given collection rather than copying it.
         */
        void setFeatures(Collection<String> features) {
            this.features = features;
        }

        @Override
        public String getText(Object o) {
            return o == null ? "" : (String) o;
        }

        @Override
        public Icon getIcon(Object o) {
            return null;
        }

        @Override
        public boolean hasError(Object o) {
            String feature = (String) o;
            return !features.contains(feature);
        }
    }

    @SuppressWarnings("WeakerAccess")
    protected static class Palletizing extends AbstractActionDefinition {
        private final ContributionProvider<PalletProgramNodeContribution> provider;

        Palletizing(final ContributionProvider<PalletProgramNodeContribution> provider, final TextResource text) {
            this.provider = provider;

            putValue(AbstractAction.NAME, text.palletizing());
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            provider.get().setDirectionPalletizing(true);
        }
    }

    @SuppressWarnings("WeakerAccess")
    protected static class DePalletizing extends AbstractActionDefinition {
        private final ContributionProvider<PalletProgramNodeContribution> provider;

        DePalletizing(final ContributionProvider<PalletProgramNodeContribution> provider, final TextResource text) {
            this.provider = provider;

            putValue(AbstractAction.NAME, text.depalletizing());
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            provider.get().setDirectionPalletizing(false);
        }
    }
}
