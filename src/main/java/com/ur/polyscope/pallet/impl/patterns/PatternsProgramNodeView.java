/*
 * Builds the Swing panel for the patterns node: a help label, three rows each pairing a label with
 * an icon button that creates a line, grid or irregular pattern, and a separator row with a
 * checkbox and a height field. Every action resolves the contribution through provider.get() at
 * event time. The contribution calls back updateView and setSeparatorHeight to sync the controls
 * with its data model, so buildUI must run first because it creates those controls. Unchecking the
 * separator needs confirmation in a dialog; checking it applies at once.
 */
package com.ur.polyscope.pallet.impl.patterns;

import com.ur.pallet.common.i18n.TextResource;
import com.ur.polyscope.pallet.impl.util.AllowNullOrEmpty;
import com.ur.polyscope.pallet.impl.util.PalletImageResource;
import com.ur.polyscope.valueobjects.Length;
import com.ur.polyscope.valueobjects.converters.UnitsValueConverterFactory;
import com.ur.swing.dialog.ConfirmationDialogListener;
import com.ur.swing.dialog.ConfirmationMessage;
import com.ur.swing.number.NumberField;
import com.ur.swing.units.Units;
import com.ur.swing.validation.ValidationFactory;
import com.ur.swing.validation.ValidationStrategy;
import com.ur.urcap.api.contribution.ContributionProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeView;
import com.ur.view.contribution.InternalAPI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class PatternsProgramNodeView implements SwingProgramNodeView<PatternsProgramNodeContribution> {

    private final TextResource textResource;
    private final InternalAPI internalAPI;

    /**
     * Pixel sizes that setDimension applies as the minimum, preferred and maximum size.
     */
    private final Dimension labelDimension = new Dimension(175, 50);
    private final Dimension buttonDimension = new Dimension(275, 110);
    private final Dimension rowDimension = new Dimension(650, 116);
    /**
     * Indents each pattern row and the separator row by 100 px on the left.
     */
    private final Border rowBorder = new EmptyBorder(5, 100, 5, 0);

    private final Dimension descriptionDimension = new Dimension(700, 75);


    /**
     * Created in createSeparatorRow, so these stay null until buildUI has run.
     */
    private JCheckBox separatorCheckBox;
    private JLabel separatorLabel;
    private NumberField separatorHeightField;

    PatternsProgramNodeView(TextResource textResource, InternalAPI internalAPI) {
        this.textResource = textResource;
        this.internalAPI = internalAPI;
    }

    @Override
    public void buildUI(JPanel jPanel, final ContributionProvider<PatternsProgramNodeContribution> provider) {
        // Rows stack vertically: description, line, grid, irregular, then separator.
        jPanel.setLayout(new BoxLayout(jPanel, BoxLayout.Y_AXIS));

        final JPanel descriptionRow = new JPanel();
        descriptionRow.setLayout(new BoxLayout(descriptionRow, BoxLayout.X_AXIS));
        setDimension(descriptionRow, descriptionDimension);
        descriptionRow.setBorder(new EmptyBorder(0, 0, 0, 0));

        final JLabel description = new JLabel(textResource.patternsHelp());
        description.setAlignmentX(Component.LEFT_ALIGNMENT);
        descriptionRow.add(description);


        final JPanel lineRow = createPatternRow(textResource.line(),
                                                actionEvent -> provider.get().lineSelected(),
                                                PalletImageResource.line(),
                                                "PatternsProgramNodeView.LineButton");

        final JPanel gridRow = createPatternRow(textResource.grid(),
                                                actionEvent -> provider.get().gridSelected(),
                                                PalletImageResource.grid(),
                                                "PatternsProgramNodeView.GridButton");

        final JPanel irregularRow = createPatternRow(textResource.irregular(),
                                                     actionEvent -> provider.get().irregularSelected(),
                                                     PalletImageResource.irregular(),
                                                     "PatternsProgramNodeView.IrregularButton");

        jPanel.add(descriptionRow);
        jPanel.add(lineRow);
        jPanel.add(gridRow);
        jPanel.add(irregularRow);

        JPanel separatorRow = createSeparatorRow(provider);
        jPanel.add(separatorRow);
    }

    /**
     * Syncs only the checkbox and the enabled state of the height controls; the height value is
     * set separately through setSeparatorHeight.
     */
    void updateView(boolean separatorChecked) {
        selectSeparator(separatorChecked);
    }

    /**
     * Builds a fixed-size row with the label on the left and a bordered icon button on the right;
     * the button's name distinguishes the three rows' buttons.
     */
    private JPanel createPatternRow(String labelText, ActionListener listener, ImageIcon buttonIcon, String buttonName) {
        final JLabel label = new JLabel(labelText);
        setDimension(label, labelDimension);
        label.setAlignmentY(Component.CENTER_ALIGNMENT);

        final JButton button = new JButton();
        button.setBorder(new LineBorder(Color.LIGHT_GRAY));
        button.setIcon(buttonIcon);
        button.addActionListener(listener);
        button.setAlignmentY(Component.CENTER_ALIGNMENT);
        button.setName(buttonName);
        setDimension(button, buttonDimension);

        final JPanel row = new JPanel();
        row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
        row.setAlignmentX(Component.CENTER_ALIGNMENT);

        row.setBorder(rowBorder);
        setDimension(row, rowDimension);
        row.add(label);
        row.add(button);
        return row;
    }

    /**
     * Returns an outer vertical panel wrapping one row that holds the checkbox, height label and
     * field on the left, a 75 px gap, and the separator image.
     */
    private JPanel createSeparatorRow(final ContributionProvider<PatternsProgramNodeContribution> provider) {

        final JPanel main = new JPanel();
        main.setLayout(new BoxLayout(main, BoxLayout.Y_AXIS));
        final JPanel separatorRow = new JPanel();
        separatorRow.setLayout(new BoxLayout(separatorRow, BoxLayout.X_AXIS));
        separatorRow.setAlignmentX(Component.CENTER_ALIGNMENT);
        separatorRow.setBorder(rowBorder);
        setDimension(separatorRow, rowDimension);

        final JPanel leftPanel = new JPanel();
        leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));
        separatorCheckBox = new JCheckBox(textResource.separator());
        separatorCheckBox.setName("PatternsProgramNodeView.SeparatorCheckbox");
        separatorCheckBox.setHorizontalAlignment(SwingConstants.LEFT);
        leftPanel.add(createSeparatorSubPanel(separatorCheckBox, 0));
        main.add(separatorRow);

        separatorHeightField =
                new NumberField(UnitsValueConverterFactory.getLengthConverter(), true);
        // Error check: the value must fall within 0 to 1000000 through the mm converter, but null
        // or empty passes; a separate warning flags an empty field without showing a message.
        separatorHeightField
                .setErrorValidationStrategy(new ValidationStrategy[] { new AllowNullOrEmpty(
                        ValidationFactory
                                .getRangeValidator(
                                0, 1000000, Units.getMmConverter())) });
        separatorHeightField.setWarningValidationStrategy(new ValidationStrategy[] { ValidationFactory.getCannotBeEmptyValidatorNoErrorMessage()});
        separatorHeightField.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The field's value is cast to Length and handed to the contribution, which
                // records it and then refreshes this view.
                final Length value = (Length) separatorHeightField.getValue();
                provider.get().setSeparatorHeight(value);
            }
        });

        setDimension(separatorHeightField, new Dimension(140, 32));
        separatorLabel = new JLabel(textResource.separatorHeight());
        leftPanel.add(createSeparatorSubPanel(separatorLabel, 12));
        leftPanel.add(createSeparatorSubPanel(separatorHeightField, 12));

        separatorCheckBox.addActionListener(actionEvent -> {
            final boolean checked = separatorCheckBox.isSelected();

           // Unchecking asks for confirmation: OK removes the separator and disables the height
           // controls, because checked is false here, while Cancel ticks the box again and
           // re-enables them.
           if (!checked) {
                    internalAPI.getUrDialogCreator()
                               .showConfirmationDialog(getConfirmationMessage(), new ConfirmationDialogListener() {
                                   @Override
                                   public void onOkClicked() {
                                       provider.get().separatorToggled(false);
                                       enableSeparator(checked);
                                   }

                                   @Override
                                   public void onCancelClicked() {
                                       // setSelected does not fire ActionListeners, so restoring
                                       // the tick does not re-enter this handler.
                                       selectSeparator(true);
                                   }
                               });
            } else {
               provider.get().separatorToggled(true);
               enableSeparator(true);
           }
        });

        separatorRow.add(leftPanel);

        separatorRow.add(Box.createHorizontalStrut(75));
        separatorRow.add(new JLabel(PalletImageResource.separatorHeight()));
        return main;
    }

    /**
     * Wraps a component in a 200x32 BorderLayout panel with a left inset of spacesIn; the label
     * and field use 12 to sit indented under the checkbox.
     */
    private JPanel createSeparatorSubPanel(JComponent jComponent, int spacesIn) {
        final JPanel lp = new JPanel(new BorderLayout());
        setDimension(lp, new Dimension(200, 32));

        final Border empty = new EmptyBorder(0, spacesIn, 0, 0);
        lp.setBorder(empty);

        lp.add(jComponent, BorderLayout.CENTER);
        return lp;
    }

    private void enableSeparator(boolean enable) {
        separatorLabel.setEnabled(enable);
        separatorHeightField.setEnabled(enable);
    }

    /**
     * Sets the checkbox and the enabled state of its dependent controls together so they cannot
     * drift apart.
     */
    private void selectSeparator(boolean selected) {
        separatorCheckBox.setSelected(selected);
        enableSeparator(selected);
    }

    /**
     * A null height empties the field text instead of setting a value, which is how an unchecked
     * separator clears it.
     */
    void setSeparatorHeight(final Length height) {
        if (height != null) {
            separatorHeightField.setValue(height);
        } else {
            separatorHeightField.setText("");
        }
    }

    private ConfirmationMessage getConfirmationMessage() {
        return new ConfirmationMessage(textResource.confirmDelete(),
                                       textResource.separatorDelete(),
                                       textResource.ok(),
                                       textResource.cancel());
    }

    /**
     * Setting all three sizes pins the component's size under BoxLayout.
     */
    private void setDimension(JComponent component, Dimension dimension) {
        component.setMaximumSize(dimension);
        component.setMinimumSize(dimension);
        component.setPreferredSize(dimension);
    }

}
