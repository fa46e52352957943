/*
 * Drives the Patterns node and its Pattern children only through their views, as a user would.
 * Each test inserts a pallet, selects its Patterns child and clicks buttons found by component
 * name or text. A scripted user supplies keypad texts, joint angles and confirm answers. Results
 * are read back from the plug-in nodes, the host's child titles and the program's variable names.
 * `press` sends a synthetic mouse press straight to a field's listeners, which opens the field's
 * keypad. That keypad then takes its answers from the scripted user's queue.
 */
package com.ur.polyscope.pallet.impl;

import static com.ur.polyscope.pallet.impl.PalletTestSupport.as;
import static com.ur.polyscope.pallet.impl.PalletTestSupport.button;
import static com.ur.polyscope.pallet.impl.PalletTestSupport.child;
import static com.ur.polyscope.pallet.impl.PalletTestSupport.components;
import static com.ur.polyscope.pallet.impl.PalletTestSupport.insertPallet;
import static com.ur.polyscope.pallet.impl.PalletTestSupport.is;
import static com.ur.polyscope.pallet.impl.PalletTestSupport.scriptedUser;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ur.host.Host;
import com.ur.host.ui.Dialogs;
import com.ur.pallet.common.model.PatternType;
import com.ur.polyscope.pallet.impl.PalletTestSupport.ScriptedUser;
import com.ur.polyscope.pallet.impl.layers.Layers;
import com.ur.polyscope.pallet.impl.pattern.Pattern;
import com.ur.polyscope.pallet.impl.patterns.Patterns;
import com.ur.polyscope.pallet.impl.patterns.PatternsProgramNodeContribution;
import com.ur.polyscope.pallet.impl.position.Position;
import com.ur.polyscope.pallet.impl.separatoraction.SeparatorAction;
import com.ur.swing.number.NumberField;
import com.ur.urcap.api.domain.program.structure.TreeNode;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The Patterns node and a Pattern node, driven through their views: adding line, grid and
 * irregular patterns, the separator, and each pattern's settings.
 */
class PatternsTest {

    private ScriptedUser user;
    private Host host;
    private TreeNode pallet;
    private TreeNode patterns;

    @BeforeEach
    void insertAPallet() {
        user = scriptedUser();
        host = Host.boot();
        pallet = insertPallet(host);
        patterns = child(pallet, Patterns.class);
        host.select(patterns);
    }

    @AfterEach
    void resetUser() {
        Dialogs.setUser(null);
    }

    @Test
    void addingEachPatternTypeBuildsItsItemsNameAndCounts() {
        // The separator is switched on first, yet its Separator position ends up after the four
        // patterns added next. Names are numbered per type, so the second line becomes
        // Line_Pattern_2.
        click(patterns, "PatternsProgramNodeView.SeparatorCheckbox");
        click(patterns, "PatternsProgramNodeView.LineButton");
        click(patterns, "PatternsProgramNodeView.GridButton");
        click(patterns, "PatternsProgramNodeView.IrregularButton");
        click(patterns, "PatternsProgramNodeView.LineButton");

        List<TreeNode> children = patterns.getChildren();
        assertEquals(List.of("Line_Pattern_1", "Grid_Pattern_1", "Irreg_Pattern_1", "Line_Pattern_2", "Separator"),
                titles(children));
        assertTrue(is(children.get(4), Position.class));
        assertEquals(List.of("StartItem_1", "EndItem_1"), titles(children.get(0).getChildren()));
        assertEquals(List.of("CornerItem_1", "CornerItem_2", "CornerItem_3", "CornerItem_4"),
                titles(children.get(1).getChildren()));
        assertEquals(List.of("Item_1"), titles(children.get(2).getChildren()));
        Pattern line = as(children.get(0), Pattern.class);
        Pattern grid = as(children.get(1), Pattern.class);
        assertEquals(PatternType.LINE, line.getPatternType());
        // New patterns start with defaults. A line has 3 objects and 3 points. A grid is 4 rows by
        // 3 columns, which gives 12 points.
        assertEquals(3, line.getObjects());
        assertEquals(3, line.getPoints());
        assertEquals(PatternType.GRID, grid.getPatternType());
        assertEquals(4, grid.getRows());
        assertEquals(3, grid.getColumns());
        assertEquals(12, grid.getPoints());
        assertEquals(PatternType.IRREGULAR, as(children.get(2), Pattern.class).getPatternType());
        // Each pattern's name is also a program variable.
        assertTrue(variableNames().containsAll(List.of("Line_Pattern_1", "Line_Pattern_2", "Grid_Pattern_1", "Irreg_Pattern_1")));
    }

    @Test
    void patternIsOfferedToLayersOnlyWhenEveryItemIsTaught() {
        click(patterns, "PatternsProgramNodeView.LineButton");
        Patterns node = as(patterns, Patterns.class);
        TreeNode line = patterns.getChildren().get(0);
        assertEquals(1, node.getAllPatterns().size());
        assertTrue(node.getDefinedPatterns().isEmpty());

        // Only the base angle differs between taught items, so 10 and 30 give two distinct
        // positions.
        teach(line.getChildren().get(0), 10);
        assertTrue(node.getDefinedPatterns().isEmpty(), "one of two items taught");
        teach(line.getChildren().get(1), 30);
        // Compares by UUID: the line appears among the defined patterns only once both its items
        // are taught.
        assertEquals(List.of(as(line, Pattern.class).getUUID()),
                node.getDefinedPatterns().stream().map(Pattern::getUUID).collect(Collectors.toList()));
    }

    @Test
    void separatorOnAddsBothNodesItsHeightDefinesPatternsAndOffRemovesThemAfterConfirming() {
        PatternsProgramNodeContribution contribution = as(patterns, PatternsProgramNodeContribution.class);
        click(patterns, "PatternsProgramNodeView.SeparatorCheckbox");

        // Switching the separator on makes three changes. It adds a Position under Patterns, at
        // index 0 because no pattern exists yet. It adds a Separator action under the pallet. It
        // marks Layers as using a separator.
        assertTrue(is(patterns.getChildren().get(0), Position.class));
        assertTrue(child(pallet, SeparatorAction.class) != null);
        assertTrue(as(child(pallet, Layers.class), Layers.class).isSeparatorUsed());
        assertFalse(contribution.isDefined(), "separator without a height");

        // Patterns stays undefined while the separator height is missing or 0. Entering 25 mm
        // defines it.
        NumberField height = components(host.getView(patterns), NumberField.class).get(0);
        height.setText("0");
        height.postActionEvent();
        assertFalse(contribution.isDefined(), "a height of 0 mm");
        height.setText("25");
        height.postActionEvent();
        assertEquals(25, contribution.getSeparatorHeight(), 1e-9);
        assertTrue(contribution.isDefined());

        // A false confirm answer stands for Cancel, so the separator, its action and its height
        // all stay.
        user.confirms.add(false);
        click(patterns, "PatternsProgramNodeView.SeparatorCheckbox");
        JCheckBox box = (JCheckBox) named(patterns, "PatternsProgramNodeView.SeparatorCheckbox");
        assertTrue(box.isSelected(), "Cancel keeps the separator");
        assertTrue(child(pallet, SeparatorAction.class) != null);
        assertEquals(25, contribution.getSeparatorHeight(), 1e-9);

        // Confirming removes both separator nodes and clears the height, both stored and shown.
        // Patterns is defined again because it no longer has a separator.
        user.confirms.add(true);
        click(patterns, "PatternsProgramNodeView.SeparatorCheckbox");
        assertFalse(box.isSelected());
        assertTrue(patterns.getChildren().isEmpty());
        assertNull(child(pallet, SeparatorAction.class));
        assertFalse(as(child(pallet, Layers.class), Layers.class).isSeparatorUsed());
        assertNull(contribution.getHeight());
        assertEquals("", height.getText());
        assertTrue(contribution.isDefined());
    }

    @Test
    void duplicateCopiesTypeCountsAndTaughtItemsUnderItsOwnName() {
        click(patterns, "PatternsProgramNodeView.GridButton");
        TreeNode grid = patterns.getChildren().get(0);
        host.select(grid);
        // The rows keypad takes "2", so the grid becomes 2 by 3 and has 4 corner positions before
        // it is duplicated.
        user.texts.add("2");
        press(grid, "PatternProgramNodeView.rows");
        teach(grid.getChildren().get(0), 15);
        host.select(grid);
        // Duplicate must run with the grid selected, which is why the grid is selected again after
        // teaching.
        button(host, grid, "Duplicate"::equals).doClick();

        assertEquals(2, patterns.getChildren().size());
        TreeNode copyNode = patterns.getChildren().get(1);
        Pattern original = as(grid, Pattern.class);
        Pattern copy = as(copyNode, Pattern.class);
        // The copy gets the next free grid name and a new UUID. It keeps the type, the counts and
        // the taught joints of its first item.
        assertEquals("Grid_Pattern_2", copy.getName());
        assertNotEquals(original.getUUID(), copy.getUUID());
        assertEquals(PatternType.GRID, copy.getPatternType());
        assertEquals(2, copy.getRows());
        assertEquals(3, copy.getColumns());
        assertEquals(4, copy.getPositions().size());
        assertTrue(copy.getPositions().get(0).isDefined());
        assertEquals(original.getPositions().get(0).getJointPositions(), copy.getPositions().get(0).getJointPositions());
        // Items that were untaught in the original stay untaught in the copy. The original keeps
        // its name.
        assertFalse(copy.getPositions().get(1).isDefined());
        assertEquals("Grid_Pattern_1", original.getName());
    }

    @Test
    void keypadRefusesCountsBelowTwoWithThePatternsMessage() {
        click(patterns, "PatternsProgramNodeView.GridButton");
        click(patterns, "PatternsProgramNodeView.LineButton");
        TreeNode grid = patterns.getChildren().get(0);
        TreeNode line = patterns.getChildren().get(1);

        host.select(grid);
        // A count of 1 is refused with a warning and the keypad asks again. The second answer, 5,
        // is then applied, and the same happens for columns with 6.
        user.texts.addAll(List.of("1", "5"));
        press(grid, "PatternProgramNodeView.rows");
        user.texts.addAll(List.of("1", "6"));
        press(grid, "PatternProgramNodeView.columns");
        assertEquals(List.of("A grid needs at least 2 rows", "A grid needs at least 2 columns"), user.warnings);
        assertEquals(5, as(grid, Pattern.class).getRows());
        assertEquals(6, as(grid, Pattern.class).getColumns());
        assertEquals("5", field(grid, "PatternProgramNodeView.rows").getText());

        user.warnings.clear();
        host.select(line);
        user.texts.addAll(List.of("1", "2"));
        press(line, "PatternProgramNodeView.rows");
        assertEquals(List.of("A line needs at least 2 items"), user.warnings);
        // For a line, the rows field holds the object count, so 1 is refused and 2 is stored as
        // the objects.
        assertEquals(2, as(line, Pattern.class).getObjects());
    }

    @Test
    void renameFollowsTheNameRulesAddItemAndDeleteChangeThePatterns() {
        click(patterns, "PatternsProgramNodeView.IrregularButton");
        click(patterns, "PatternsProgramNodeView.LineButton");
        TreeNode irregular = patterns.getChildren().get(0);
        host.select(irregular);

        // The first two answers are refused with one warning each, and "Boxes" is applied.
        user.texts.addAll(List.of("two words", "9lives", "Boxes"));
        // The first button in the irregular pattern's view is clicked to start the rename.
        components(host.getView(irregular), JButton.class).get(0).doClick();
        assertEquals(2, user.warnings.size(), user.warnings::toString);
        assertEquals("Boxes", as(irregular, Pattern.class).getName());
        assertTrue(variableNames().contains("Boxes"));

        button(host, irregular, "Add item"::equals).doClick();
        // Add item appends Item_2, raising the pattern's points from 1 to 2.
        assertEquals(List.of("Item_1", "Item_2"), titles(irregular.getChildren()));
        assertEquals(2, as(irregular, Pattern.class).getPoints());

        // Deleting the irregular pattern leaves only the line under Patterns.
        click(irregular, "PatternProgramNodeView.deletePattern");
        assertEquals(List.of("Line_Pattern_1"), titles(patterns.getChildren()));
    }

    /** Teaches the item from the robot position dialog, as the user does on the item's view. */
    private void teach(TreeNode item, double base) {
        host.select(item);
        // Joint angles in degrees. Only the base angle comes from the caller, so each item's
        // position is distinct.
        user.joints.add(new double[] { base, -80, 90, -100, -90, 20 });
        // The item's set button is found by its "Set " prefix, and clicking it consumes the joints
        // queued just above.
        button(host, item, t -> t.startsWith("Set ")).doClick();
    }

    private List<String> titles(List<TreeNode> nodes) {
        // Titles here come from the host, not from each node's toString.
        return nodes.stream().map(host::getTitle).collect(Collectors.toList());
    }

    private List<String> variableNames() {
        // Lists every program variable, whatever its type.
        return host.getProgramAPI().getVariableModel().get(v -> true).stream().map(v -> v.getDisplayName())
                .collect(Collectors.toList());
    }

    private JComponent named(TreeNode node, String name) {
        return components(host.getView(node), JComponent.class).stream().filter(c -> name.equals(c.getName()))
                .findFirst().orElseThrow(() -> new AssertionError("no " + name));
    }

    private void click(TreeNode node, String name) {
        ((AbstractButton) named(node, name)).doClick();
    }

    private JTextField field(TreeNode node, String name) {
        return (JTextField) named(node, name);
    }

    /** A mouse press on the field, which opens its keypad. */
    private void press(TreeNode node, String name) {
        JTextField field = field(node, name);
        // A single press at (1, 1) that is not a popup trigger. It goes straight to the field's
        // mouse listeners, bypassing the Swing event queue.
        MouseEvent event = new MouseEvent(field, MouseEvent.MOUSE_PRESSED, 0L, 0, 1, 1, 1, false);
        for (MouseListener listener : field.getMouseListeners()) {
            listener.mousePressed(event);
        }
    }
}
