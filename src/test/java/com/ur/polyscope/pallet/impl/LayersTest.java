/*
 * Tests the Layers node through its Swing view. The checks cover which patterns a layer row
 * offers, adding, choosing and deleting layers, layout after an add, keeping separator flags and
 * patterns aligned through deletions, a layer losing its pattern, and a description that follows
 * the pallet's mode. Before each test a scripted user and host are created, a pallet is inserted,
 * and its Patterns and Layers children are kept. Patterns are made defined by teaching every item
 * with queued joints. Rows are read back from the view, with combos sorted by component name and
 * buttons and boxes reversed into layer order.
 */
package com.ur.polyscope.pallet.impl;

import static com.ur.polyscope.pallet.impl.PalletTestSupport.as;
import static com.ur.polyscope.pallet.impl.PalletTestSupport.button;
import static com.ur.polyscope.pallet.impl.PalletTestSupport.child;
import static com.ur.polyscope.pallet.impl.PalletTestSupport.components;
import static com.ur.polyscope.pallet.impl.PalletTestSupport.insertPallet;
import static com.ur.polyscope.pallet.impl.PalletTestSupport.scriptedUser;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ur.host.Host;
import com.ur.host.ui.Dialogs;
import com.ur.pallet.common.model.NamedUUID;
import com.ur.polyscope.pallet.impl.PalletTestSupport.ScriptedUser;
import com.ur.polyscope.pallet.impl.layers.Layers;
import com.ur.polyscope.pallet.impl.pattern.Pattern;
import com.ur.polyscope.pallet.impl.patterns.Patterns;
import com.ur.urcap.api.domain.program.structure.TreeNode;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The Layers node, driven through its view: one row per layer with its pattern and separator.
 */
class LayersTest {

    private ScriptedUser user;
    private Host host;
    private TreeNode pallet;
    private TreeNode patterns;
    private TreeNode layers;

    @BeforeEach
    void insertAPallet() {
        user = scriptedUser();
        host = Host.boot();
        pallet = insertPallet(host);
        patterns = child(pallet, Patterns.class);
        layers = child(pallet, Layers.class);
    }

    @AfterEach
    void resetUser() {
        Dialogs.setUser(null);
    }

    @Test
    void layersAreAddedChosenAndDeletedThroughTheView() {
        TreeNode line = definedPattern("PatternsProgramNodeView.LineButton");
        TreeNode grid = definedPattern("PatternsProgramNodeView.GridButton");
        add("PatternsProgramNodeView.IrregularButton"); // not taught: not offered
        Layers node = as(layers, Layers.class);

        host.select(layers);
        List<JComboBox<?>> rows = combos();
        assertEquals(1, rows.size());
        // Index 0 is the placeholder, followed by the defined patterns in the order they were
        // created.
        assertEquals(List.of("Choose pattern", "Line_Pattern_1", "Grid_Pattern_1"), offered(rows.get(0)));
        assertEquals(0, rows.get(0).getSelectedIndex());
        // With the placeholder selected, the layer has no pattern and the node is undefined.
        assertFalse(node.isDefined());

        rows.get(0).setSelectedIndex(1);
        assertTrue(node.isDefined());
        assertTrue(node.isPatternUsed(as(line, Pattern.class)));
        assertEquals(as(line, Pattern.class).getUUID(), node.getFirstLayerPattern().getUUID());

        button(host, layers, "Add layer"::equals).doClick();
        rows = combos();
        assertEquals(2, rows.size());
        assertFalse(node.isDefined(), "the new layer has no pattern");
        // The first layer keeps its line when a layer is added.
        assertEquals(1, rows.get(0).getSelectedIndex());
        rows.get(1).setSelectedIndex(2);
        assertTrue(node.isDefined());
        assertEquals(3 + 2 * 3, node.getPoints(), "a line of 3 and a 2x3 grid");

        // Deleting layer 0 moves the grid layer down to become the first layer.
        deleteButtons().get(0).doClick();
        rows = combos();
        assertEquals(1, rows.size());
        assertEquals(as(grid, Pattern.class).getUUID(), node.getFirstLayerPattern().getUUID());
        assertFalse(node.isPatternUsed(as(line, Pattern.class)));
        assertEquals(6, node.getPoints());
        // The one remaining layer's delete button is disabled.
        assertFalse(deleteButtons().get(0).isEnabled(), "the last layer cannot be deleted");
    }

    @Test
    void addingALayerOnTheShownViewLaysOutItsRowsAnew() throws Exception {
        host.select(layers);
        List<JComponent> revalidated = new ArrayList<>();
        // Swaps the global RepaintManager for one that records every component queued for
        // revalidation. The finally block restores the default so other tests are not affected.
        RepaintManager.setCurrentManager(new RepaintManager() {
            @Override
            public void addInvalidComponent(JComponent component) {
                revalidated.add(component);
            }
        });
        try {
            button(host, layers, "Add layer"::equals).doClick();
            // Waits for events already queued on the event thread, so a revalidate posted from off
            // that thread reaches the recording manager before it is removed.
            SwingUtilities.invokeAndWait(() -> { });
        } finally {
            RepaintManager.setCurrentManager(null);
        }
        JComboBox<?> newRow = combos().get(1);
        // Some revalidated component must contain the new row; otherwise the rows were not laid
        // out again.
        assertTrue(revalidated.stream().anyMatch(c -> SwingUtilities.isDescendingFrom(newRow, c)), "rows left stale");
    }

    @Test
    void separatorFlagsStayAlignedWithThePatternsWhenLayersAreAddedAndDeleted() {
        TreeNode line = definedPattern("PatternsProgramNodeView.LineButton");
        host.select(patterns);
        click(patterns, "PatternsProgramNodeView.SeparatorCheckbox");
        Layers node = as(layers, Layers.class);

        host.select(layers);
        button(host, layers, "Add layer"::equals).doClick();
        button(host, layers, "Add layer"::equals).doClick();
        assertEquals(List.of(true, true, true), separators(), "every layer gets the separator flag");
        // After these clicks the flags are [true, false, true] in layer order, and layer 1 gets
        // the line.
        separatorBoxes().get(0).doClick();
        separatorBoxes().get(2).doClick();
        combos().get(1).setSelectedIndex(1);
        assertTrue(node.isSeparatorUsed());

        // Deleting layer 0 leaves layers [1, 2], with flags [false, true] turning into [true,
        // false]? No: it leaves old layers 1 and 2, so the flags become [true, false] and the
        // patterns [line, none], as asserted.
        deleteButtons().get(0).doClick();
        host.select(pallet);
        // Selecting another node and coming back means the rows are read after the view is shown
        // again.
        host.select(layers);
        assertEquals(List.of(true, false), separators());
        assertEquals(List.of(1, 0), combos().stream().map(JComboBox::getSelectedIndex).collect(Collectors.toList()));

        deleteButtons().get(0).doClick();
        assertEquals(List.of(false), separators());
        assertEquals(0, combos().get(0).getSelectedIndex());
        assertFalse(node.isSeparatorUsed());
        assertFalse(node.isPatternUsed(as(line, Pattern.class)));

        host.select(patterns);
        click(patterns, "PatternsProgramNodeView.SeparatorCheckbox");
        host.select(layers);
        // With the separator turned off on Patterns, every layer's box is disabled.
        assertTrue(separatorBoxes().stream().noneMatch(JCheckBox::isEnabled), "no separator: boxes off");
    }

    @Test
    void aLayerWhosePatternWasDeletedLeavesTheNodeUndefined() {
        TreeNode line = definedPattern("PatternsProgramNodeView.LineButton");
        Layers node = as(layers, Layers.class);
        host.select(layers);
        combos().get(0).setSelectedIndex(1);
        assertTrue(node.isDefined());

        host.select(line);
        // The pattern that layer 0 pointed to is deleted, so the layer has no pattern left and the
        // node becomes undefined.
        click(line, "PatternProgramNodeView.deletePattern");
        assertFalse(node.isDefined());
        assertEquals(null, node.getFirstLayerPattern());
        host.select(layers);
        assertEquals(List.of("Choose pattern"), offered(combos().get(0)));
        assertEquals(0, combos().get(0).getSelectedIndex());
    }

    @Test
    void descriptionFollowsPalletizingOrDepalletizing() {
        host.select(layers);
        JLabel description = descriptions().get(0);
        // The same label object is read again after the mode changes, so its text must be updated
        // in place.
        assertTrue(description.getText().contains("stacked from the bottom"), description.getText());

        host.select(pallet);
        components(host.getView(pallet), AbstractButton.class).stream()
                .filter(b -> "Depalletizing".equals(b.getText())).findFirst().orElseThrow().doClick();
        host.select(layers);
        assertTrue(description.getText().contains("taken off from the top"), description.getText());
    }

    /** Adds a pattern of the given kind on the Patterns view, returns its node. */
    private TreeNode add(String buttonName) {
        host.select(patterns);
        click(patterns, buttonName);
        List<TreeNode> children = new ArrayList<>(patterns.getChildren());
        // Patterns can hold non-pattern children, which are dropped before the newest pattern is
        // taken.
        children.removeIf(c -> !PalletTestSupport.is(c, Pattern.class));
        return children.get(children.size() - 1);
    }

    /** A pattern with every item taught; a grid is set to 2 rows by 3 columns. */
    private TreeNode definedPattern(String buttonName) {
        TreeNode pattern = add(buttonName);
        if (buttonName.contains("Grid")) {
            host.select(pattern);
            user.texts.add("2");
            // The press opens the keypad, which takes the queued "2" for rows.
            press(pattern, "PatternProgramNodeView.rows");
        }
        double base = 0;
        for (TreeNode item : pattern.getChildren()) {
            host.select(item);
            // base += 10 yields the new value, so items are taught at base angles 10, 20, 30 and
            // so on, giving each a different pose.
            user.joints.add(new double[] { base += 10, -80, 90, -100, -90, 20 });
            // Each Set click takes one joint set from the queue.
            button(host, item, t -> t.startsWith("Set ")).doClick();
        }
        return pattern;
    }

    /** The layer rows' combo boxes in layer order (the view shows the last layer on top). */
    @SuppressWarnings("rawtypes")
    private List<JComboBox<?>> combos() {
        List<JComboBox> all = components(host.getView(layers), JComboBox.class);
        List<JComboBox<?>> rows = new ArrayList<>();
        all.forEach(rows::add);
        // The raw list is copied into a typed list and sorted by component name, which gives layer
        // order.
        rows.sort(Comparator.comparing(JComponent::getName));
        return rows;
    }

    /** Rows are shown last layer first, so each list is reversed into layer order. */
    private List<JButton> deleteButtons() {
        List<JButton> found = components(host.getView(layers), JButton.class);
        // Since && binds tighter than ||, a button is dropped if it has no icon or if it has
        // non-empty text. This keeps only the icon-only delete buttons and leaves out "Add layer".
        found.removeIf(b -> b.getIcon() == null || b.getText() != null && !b.getText().isEmpty());
        return reversed(found);
    }

    private List<JCheckBox> separatorBoxes() {
        return reversed(components(host.getView(layers), JCheckBox.class));
    }

    private List<Boolean> separators() {
        return separatorBoxes().stream().map(JCheckBox::isSelected).collect(Collectors.toList());
    }

    private List<JLabel> descriptions() {
        List<JLabel> found = components(host.getView(layers), JLabel.class);
        // Only labels whose text starts with "Layers on" are kept as descriptions.
        found.removeIf(l -> l.getText() == null || !l.getText().startsWith("Layers on"));
        return found;
    }

    private static <T> List<T> reversed(List<T> list) {
        List<T> copy = new ArrayList<>(list);
        java.util.Collections.reverse(copy);
        return copy;
    }

    private static List<String> offered(JComboBox<?> combo) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < combo.getItemCount(); i++) {
            // Every entry, the placeholder included, is a NamedUUID, and its name is what the row
            // shows.
            names.add(((NamedUUID) combo.getItemAt(i)).getName());
        }
        return names;
    }

    private void click(TreeNode node, String name) {
        components(host.getView(node), AbstractButton.class).stream().filter(c -> name.equals(c.getName()))
                .findFirst().orElseThrow(() -> new AssertionError("no " + name)).doClick();
    }

    /** A mouse press on the field, which opens its keypad. */
    private void press(TreeNode node, String name) {
        JTextField field = components(host.getView(node), JTextField.class).stream()
                .filter(c -> name.equals(c.getName())).findFirst().orElseThrow();
        // A single press at (1, 1) with click count 1. Each listener is called directly, so the
        // keypad opens and takes its queued text before this method returns.
        MouseEvent event = new MouseEvent(field, MouseEvent.MOUSE_PRESSED, 0L, 0, 1, 1, 1, false);
        for (MouseListener listener : field.getMouseListeners()) {
            listener.mousePressed(event);
        }
    }
}
