/*
 * Builds one row of the layers editor, showing a layer name, a pattern combo box, a delete button
 * and a separator checkbox above them. The combo's first entry is a "choose pattern" placeholder,
 * and selecting it reads back as no pattern. The controls only expose listener hooks and
 * getters/setters, so the owning view reacts to user actions. The separator is built after the
 * rest of the row because it reads the layer index already stored by initialize.
 */
package com.ur.polyscope.pallet.impl.layers;

import com.ur.pallet.common.i18n.TextResource;
import com.ur.pallet.common.model.NamedUUID;
import com.ur.polyscope.pallet.impl.pattern.Pattern;
import com.ur.polyscope.pallet.impl.util.DummyNamedUUID;
import com.ur.polyscope.pallet.impl.util.NamedUUIDRenderingStrategy;
import com.ur.polyscope.pallet.impl.util.PalletImageResource;
import com.ur.swing.ComboBoxRenderer;
import com.ur.swing.WidgetFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.UUID;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

class LayerRowView extends JPanel {

	/**
	 * Placeholder entry kept at combo index 0. Index 0 is how getSelection and setSelection tell
	 * "no pattern" apart from a real one.
	 */
	private NamedUUID CHOOSE_PATTERN;
	private int layerIndex;
	private JComboBox patternCombo;
	JLabel nameLabel;
	JButton deleteButton;
	/**
	 * Set only after initialize, because LayerSeparator's constructor reads layerIndex and adds
	 * itself to this row.
	 */
	LayerSeparator separator;

	/**
	 * The separators array gives each layer's checkbox state, indexed by layerIndex. A null array
	 * makes the checkbox checked.
	 */
	public LayerRowView(WidgetFactory factory, int layerIndex, List<Pattern> patterns, TextResource textResource, boolean[] separators) {
		super(new BorderLayout());
		initialize(factory, layerIndex, patterns, textResource);
		separator = new LayerSeparator(factory, separators);
	}

	/**
	 * The row is built with a separator checkbox that is unchecked and disabled.
	 */
	public LayerRowView(WidgetFactory factory, int layerIndex, List<Pattern> patterns, TextResource textResource) {
		super(new BorderLayout());
		initialize(factory, layerIndex, patterns, textResource);
		separator = new LayerSeparator(factory);
	}

	private void initialize(WidgetFactory factory, int layerIndex, List<Pattern> patterns, TextResource textResource) {
		CHOOSE_PATTERN = new DummyNamedUUID(textResource.choosePattern(), UUID.fromString("0-0-0-0-0"));
		this.layerIndex = layerIndex;

		JPanel internalPanel = new JPanel();
		internalPanel.setLayout(new BoxLayout(internalPanel, BoxLayout.X_AXIS));
		internalPanel.setBorder(new EmptyBorder(5, 0, 5, 0));
		add(internalPanel, BorderLayout.CENTER);

		// Edge padding
		internalPanel.add(Box.createHorizontalStrut(10));

		// Layer name
		String layerName = textResource.layer() + "_" + (layerIndex + 1);
		nameLabel = new JLabel(layerName);
		nameLabel.setPreferredSize(new Dimension(93, 32));
		internalPanel.add(nameLabel);

		// Eat remaining edge padding and margins between
		internalPanel.add(Box.createGlue());

		patternCombo = factory.createComboBox();
		patternCombo.setName(textResource.layer() + "_" + layerIndex);
		patternCombo.setMinimumSize(new Dimension(150, 32));
		patternCombo.setPreferredSize(new Dimension(275, 32));
		patternCombo.setMaximumSize(new Dimension(275, 32));

		// The renderer is given the pattern list and the placeholder, so it can render both kinds
		// of entry.
		ComboBoxRenderer.bindRenderer(patternCombo, new NamedUUIDRenderingStrategy<Pattern>(patterns, CHOOSE_PATTERN));

		DefaultComboBoxModel model = new DefaultComboBoxModel();
		// The placeholder is added first so it always sits at index 0, followed by the patterns in
		// list order.
		model.addElement(CHOOSE_PATTERN);
		for (NamedUUID pattern : patterns) {
			model.addElement(pattern);
		}
		patternCombo.setModel(model);

		internalPanel.add(patternCombo);

		deleteButton = new JButton();
		deleteButton.setIcon(PalletImageResource.delete());
		deleteButton.setPreferredSize(new Dimension(32, 32));
		deleteButton.setMaximumSize(new Dimension(32, 32));

		internalPanel.add(Box.createHorizontalStrut(5));
		internalPanel.add(deleteButton);
	}

	public void setSelection(NamedUUID selection) {
		// A null selection resets the combo to the placeholder at index 0.
		if (selection == null || CHOOSE_PATTERN.equals(selection.getUUID())) {
			patternCombo.setSelectedIndex(0);
		} else {
			// setSelectedItem only changes the selection if the model has an equal element.
			patternCombo.setSelectedItem(selection);
		}
	}

	public void setDeleteButtonEnabled(boolean enabled) {
		deleteButton.setEnabled(enabled);
	}

	public void addPatternListener(ActionListener listener) {
		patternCombo.addActionListener(listener);
	}

	public void addDeleteLayerListener(ActionListener listener) {
		deleteButton.addActionListener(listener);
	}

	public void addSeparatorListener(ActionListener listener) {
		separator.addActionListener(listener);
	}

	public NamedUUID getSelection() {
		// Index 0 is the placeholder, so it maps to null instead of returning the placeholder
		// object.
		if (patternCombo.getSelectedIndex() == 0) {
			return null;
		} else {
			return (NamedUUID) patternCombo.getSelectedItem();
		}
	}

	public int getLayerIndex() {
		return layerIndex;
	}

	/**
	 * Non-static inner class, so its constructors can read the enclosing row's layerIndex and add
	 * their panel to the row.
	 */
	public class LayerSeparator {

		private final JCheckBox separator;

		public LayerSeparator(WidgetFactory factory) {
			separator = createCheckbox(factory);
			separator.setSelected(false);
			separator.setEnabled(false);
			// The checkbox panel goes in the row's NORTH slot, above the CENTER panel holding the
			// name, combo and delete button.
			add(createSeparatorPanel(separator), BorderLayout.NORTH);
		}

		public LayerSeparator(WidgetFactory factory, boolean[] separators) {
			separator = createCheckbox(factory);
			if (separators != null) {
				// The array must have an entry at layerIndex, otherwise an
				// ArrayIndexOutOfBoundsException is thrown.
				separator.setSelected(separators[layerIndex]);
			} else {
				separator.setSelected(true);
			}
			add(createSeparatorPanel(separator), BorderLayout.NORTH);
		}

		public boolean isSelected() {
			return separator.isSelected();
		}

		JPanel createSeparatorPanel(JCheckBox separator) {
			JPanel internalPanel = new JPanel();
			internalPanel.setLayout(new BoxLayout(internalPanel, BoxLayout.X_AXIS));
			// A zero border, with the 10-pixel strut lining the checkbox up with the name label's
			// padding in the row below.
			internalPanel.setBorder(new EmptyBorder(0, 0, 0, 0));
			internalPanel.add(Box.createHorizontalStrut(10));
			internalPanel.add(separator);
			return internalPanel;
		}

		public void addActionListener(ActionListener listener) {
			separator.addActionListener(listener);
		}

		private JCheckBox createCheckbox(WidgetFactory factory) {
			JCheckBox separatorCheckbox = factory.createCheckBox("Separator");
			separatorCheckbox.setFocusPainted(false);
			return separatorCheckbox;
		}

	}

}
