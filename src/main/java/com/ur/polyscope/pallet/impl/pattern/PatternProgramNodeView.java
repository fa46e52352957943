/*
 * Builds the Swing editor for one pallet pattern program node and switches what it shows by
 * pattern type. buildUI must run first: it creates the labels, fields and panels that updateView
 * and setPatternName later write into, so calling those earlier hits null fields. User actions do
 * not change the view directly. Each button or field press goes through provider.get() to the
 * current contribution, which deletes, duplicates or adds a position, or supplies an on-screen
 * keyboard plus the callback that receives the entry. updateView and setPatternName are the
 * package-private entry points that refresh the shown values.
 */
package com.ur.polyscope.pallet.impl.pattern;

import com.ur.pallet.common.i18n.TextResource;
import com.ur.pallet.common.model.PatternType;
import com.ur.polyscope.pallet.impl.util.PalletImageResource;
import com.ur.swing.AbstractActionDefinition;
import com.ur.urcap.api.contribution.ContributionProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeView;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardNumberInput;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardTextInput;
import com.ur.view.contribution.InternalAPI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class PatternProgramNodeView implements SwingProgramNodeView<PatternProgramNodeContribution> {

	private final TextResource textResource;
	private final InternalAPI internalAPI;
	/**
	 * These widget fields stay null until buildUI, or the buildDimensionsPanel call inside it, has
	 * created them.
	 */
	private JLabel patternNameLabel;
	private JTextField rowsField;
	private JTextField columnsField;
	private JLabel rowsLabel;
	private JPanel columnsRow;
	private JLabel illustration;
	private JButton addPosition;
	private JPanel dimensionsEditor;
	private JPanel dimensionsEmpty;
	private JLabel explanation;

	/**
	 * The text resource supplies every localized string shown here, and internalAPI supplies the
	 * widget factory used for the duplicate button.
	 */
	PatternProgramNodeView(TextResource textResource, InternalAPI internalAPI) {
		this.textResource = textResource;
		this.internalAPI = internalAPI;
	}

	/**
	 * Lays out a vertical stack with the explanation block on top, then the name row and the
	 * dimensions area. Listeners call provider.get() on every click rather than capturing the
	 * contribution once, so each action reaches whichever contribution is current at that moment.
	 */
	public void buildUI(JPanel jPanel, final ContributionProvider<PatternProgramNodeContribution> provider) {
		// buttonDimension is the dimension of the rename button
		Dimension buttonDimension = new Dimension(35, 25);

		jPanel.setLayout(new BoxLayout(jPanel, BoxLayout.Y_AXIS));

		// Explanation panel is on top, contains the label help and a line with possible
		// instructions/message
		explanation = new JLabel();
		JPanel explPanel = new JPanel(new BorderLayout());
		setDimensions(explPanel, new Dimension(700, 100));
		explPanel.add(explanation, BorderLayout.NORTH);
		// Added without a constraint, so BorderLayout places the fixed teach-help text in the
		// centre, below the per-type explanation that updateView fills in.
		explPanel.add(new JLabel(textResource.positionTeachHelp()));
		jPanel.add(explPanel);

		// Main panel contains the first row with the rename, delete and duplicate
		// buttons
		// along with the pattern label showing description and name of pattern
		JPanel main = new JPanel();
		setDimensions(main, new Dimension(600, 250));
		main.setLayout(new BoxLayout(main, BoxLayout.Y_AXIS));
		jPanel.add(main);

		patternNameLabel = new JLabel();
		patternNameLabel.setName("PatternProgramNodeView.patternName");
		patternNameLabel.setBorder(new EmptyBorder(0, 10, 0, 0));

		JButton renamePatternButton = new JButton();
		renamePatternButton.setIcon(PalletImageResource.rename());
		setSizes(renamePatternButton, buttonDimension);

		// Opens the text keyboard anchored to this button; the contribution's callback receives
		// the entered name.
		renamePatternButton.addActionListener(actionEvent -> {
			KeyboardTextInput keyboard = provider.get().getPatternNameKeyboard();
			keyboard.show(renamePatternButton, provider.get().getPatternNameCallback());
		});

		JButton deleteButton = new JButton();
		deleteButton.addActionListener(actionEvent -> provider.get().deletePattern());
		deleteButton.setName("PatternProgramNodeView.deletePattern");
		deleteButton.setIcon(PalletImageResource.delete());
		deleteButton.setPreferredSize(new Dimension(32, 32));
		deleteButton.setMaximumSize(new Dimension(32, 32));

		// Unlike the other buttons, this one comes from the internal widget factory and gets its
		// label only after creation.
		final JButton duplicatePatternButton = internalAPI.getWidgetFactory()
				.createButton(new AbstractActionDefinition() {
					public void actionPerformed(ActionEvent actionEvent) {
						provider.get().duplicatePatternSelected();
					}
				});

		duplicatePatternButton.setText(textResource.duplicate());

		JPanel firstRow = new JPanel();
		firstRow.setLayout(new BoxLayout(firstRow, BoxLayout.X_AXIS));
		firstRow.add(renamePatternButton);
		firstRow.add(Box.createHorizontalStrut(5));
		firstRow.add(patternNameLabel);
		// The glue takes up the spare width, pushing the delete and duplicate buttons to the right
		// edge.
		firstRow.add(Box.createHorizontalGlue());
		firstRow.add(deleteButton, 1.0F);
		firstRow.add(Box.createHorizontalStrut(5));
		firstRow.add(duplicatePatternButton, 1.0F);

		main.add(firstRow);

		JPanel dimensionsPanel = buildDimensionsPanel(provider);
		main.add(dimensionsPanel);
	}

	/**
	 * Setting maximum, minimum and preferred to one size stops BoxLayout from stretching or
	 * shrinking the component.
	 */
	private void setSizes(JComponent component, Dimension dimension) {
		component.setMaximumSize(dimension);
		component.setMinimumSize(dimension);
		component.setPreferredSize(dimension);
	}

	/**
	 * A count of zero or less shows an empty field instead of a number; for example, rows 0 and
	 * columns 4 leave the rows field blank and show 4. A null patternType throws
	 * NullPointerException at the switch, and any type not listed leaves the view unchanged.
	 */
	void updateView(PatternType patternType, int rows, int columns, int objects) {

		switch (patternType) {
		case GRID:
			rowsLabel.setText(textResource.rows());
			columnsRow.setVisible(true);

			if (rows > 0) {
				rowsField.setText(Integer.toString(rows));
			} else {
				rowsField.setText("");
			}
			if (columns > 0) {
				columnsField.setText(Integer.toString(columns));
			} else {
				columnsField.setText("");
			}

			illustration.setIcon(PalletImageResource.rowsAndColums());
			addPosition.setVisible(false);
			dimensionsEditor.setVisible(true);
			dimensionsEmpty.setVisible(false);

			explanation.setText(textResource.patternTeachHelpGrid());
			break;
		// A line has a single count, so the rows field is relabelled as items, shows objects, and
		// the columns row is hidden.
		case LINE:
			rowsLabel.setText(textResource.items());
			columnsRow.setVisible(false);

			if (objects > 0) {
				rowsField.setText(Integer.toString(objects));
			} else {
				rowsField.setText("");
			}

			illustration.setIcon(PalletImageResource.lineEndPoints());
			addPosition.setVisible(false);
			dimensionsEditor.setVisible(true);
			dimensionsEmpty.setVisible(false);

			explanation.setText(textResource.patternTeachHelpLine());
			break;
		// The rows and columns text is left as it was, but the whole editor is hidden and the
		// add-item button is shown instead.
		case IRREGULAR:
			illustration.setIcon(PalletImageResource.irregular());
			addPosition.setVisible(true);
			dimensionsEditor.setVisible(false);
			dimensionsEmpty.setVisible(true);

			explanation.setText(textResource.patternTeachHelpIrregular());
			break;
		default:
			break;
		}
	}

	/**
	 * Assigns the dimension widgets to fields and returns a horizontal panel holding the editor,
	 * the empty panel with the add button, glue and the illustration. Both the editor and the
	 * empty panel are added here; updateView makes only one of them visible.
	 */
	private JPanel buildDimensionsPanel(final ContributionProvider<PatternProgramNodeContribution> provider) {
		// labelWidth is the width of labels before text fields
		int labelWidth = 130;
		// textFieldWidth is the width of the text fields
		int textFieldWidth = 100;
		int height = 25;

		addPosition = new JButton(textResource.addItem());
		Dimension addButtonDimension = new Dimension(225, 35);
		setSizes(addPosition, addButtonDimension);
		addPosition
				.addActionListener(actionEvent -> provider.get().addPosition());

		Dimension textFieldDimension = new Dimension(textFieldWidth, height);
		Dimension labelDimension = new Dimension(labelWidth, height);
		Dimension rowDimension = new Dimension(300, 50);

		EmptyBorder emptyBorder = new EmptyBorder(0, 10, 0, 0);
		LineBorder lineBorder = new LineBorder(Color.LIGHT_GRAY);
		// The empty border is the outer one, so the 10 px gap lies outside the light grey line.
		CompoundBorder textFieldBorder = new CompoundBorder(emptyBorder, lineBorder);

		rowsLabel = new JLabel();
		setDimensions(rowsLabel, labelDimension);
		rowsField = createTextField(textFieldDimension, textFieldBorder, "PatternProgramNodeView.rows");

		// A mouse press, not an action event, opens the numeric keyboard anchored to the field;
		// the contribution's callback receives the number.
		rowsField.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent mouseEvent) {
				KeyboardNumberInput<Integer> keyboard = provider.get().getRowsKeyboard();
				keyboard.show(rowsField, provider.get().getRowsCallback());
			}
		});

		JPanel rowsRow = new JPanel();
		rowsRow.setLayout(new BoxLayout(rowsRow, BoxLayout.X_AXIS));
		setDimensions(rowsRow, rowDimension);
		rowsRow.add(rowsLabel);
		rowsRow.add(Box.createHorizontalStrut(10));
		rowsRow.add(rowsField);
		rowsRow.add(Box.createHorizontalGlue());

		JLabel columnLabel = new JLabel(textResource.columns());
		setDimensions(columnLabel, labelDimension);
		columnsField = createTextField(textFieldDimension, textFieldBorder, "PatternProgramNodeView.columns");

		columnsField.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent mouseEvent) {
				KeyboardNumberInput<Integer> keyboard = provider.get().getColumnsKeyboard();
				keyboard.show(columnsField, provider.get().getColumnsCallback());
			}
		});

		// Kept as a field so that updateView can hide the whole columns row for LINE patterns.
		columnsRow = new JPanel();
		columnsRow.setLayout(new BoxLayout(columnsRow, BoxLayout.X_AXIS));
		setDimensions(columnsRow, rowDimension);
		columnsRow.add(columnLabel);
		columnsRow.add(Box.createHorizontalStrut(10));
		columnsRow.add(columnsField);
		columnsRow.add(Box.createHorizontalGlue());

		dimensionsEditor = new JPanel();
		dimensionsEditor.setLayout(new BoxLayout(dimensionsEditor, BoxLayout.Y_AXIS));
		dimensionsEditor.setAlignmentX(Component.LEFT_ALIGNMENT);
		dimensionsEditor.setAlignmentY(Component.CENTER_ALIGNMENT);
		dimensionsEditor.add(rowsRow);
		dimensionsEditor.add(columnsRow);

		dimensionsEmpty = new JPanel();
		setDimensions(dimensionsEmpty, new Dimension(310, 200));
		dimensionsEmpty.setLayout(new BoxLayout(dimensionsEmpty, BoxLayout.Y_AXIS));
		dimensionsEmpty.add(Box.createVerticalStrut(50));
		// The 50 px strut indents the add button from the left edge of the empty panel.
		JPanel bp = new JPanel();
		bp.setLayout(new BoxLayout(bp, BoxLayout.X_AXIS));
		bp.add(Box.createHorizontalStrut(50));
		bp.add(addPosition);
		bp.add(Box.createHorizontalGlue());

		dimensionsEmpty.add(bp);
		dimensionsEmpty.add(Box.createVerticalGlue());

		Dimension illustrationDimension = new Dimension(300, 200);
		illustration = new JLabel();
		setDimensions(illustration, illustrationDimension);

		Dimension panelSize = new Dimension(600, 200);
		JPanel dimensions = new JPanel();
		dimensions.setLayout(new BoxLayout(dimensions, BoxLayout.X_AXIS));
		setDimensions(dimensions, panelSize);
		dimensions.add(dimensionsEditor);
		dimensions.add(dimensionsEmpty);
		dimensions.add(Box.createHorizontalGlue());
		dimensions.add(illustration);

		return dimensions;
	}

	private void setDimensions(JComponent component, Dimension dimension) {
		component.setPreferredSize(dimension);
		component.setMaximumSize(dimension);
		component.setMinimumSize(dimension);
	}

	/**
	 * Every field gets the same fixed size, border and left alignment; only the component name
	 * differs.
	 */
	private JTextField createTextField(Dimension dimension, Border border, String name) {
		JTextField field = new JTextField();
		setDimensions(field, dimension);
		field.setBorder(border);
		field.setAlignmentX(Component.LEFT_ALIGNMENT);
		field.setName(name);
		return field;
	}

	/**
	 * Requires buildUI to have run, since patternNameLabel is created there.
	 */
	void setPatternName(String title) {
		patternNameLabel.setText(title);
	}
}
