/*
 * Checks the URScript the host writes for pallet programs built through the plug-in's Swing views.
 * The tests click buttons, fill number fields and pick combo entries as a user would, then search
 * the output of host.generateScript() for substrings. configuredPallet builds the grid-and-line
 * pallet and answers dialogs through answers queued on the scripted user. The tests then switch to
 * depalletizing, add separators or use an irregular layer. layerBranch pulls out the per-layer
 * branch for a given item count, and assertInOrder checks that fragments appear in sequence.
 */
package com.ur.polyscope.pallet.impl;

import static com.ur.polyscope.pallet.impl.PalletTestSupport.button;
import static com.ur.polyscope.pallet.impl.PalletTestSupport.child;
import static com.ur.polyscope.pallet.impl.PalletTestSupport.components;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ur.host.Host;
import com.ur.host.Robot;
import com.ur.host.ui.Dialogs;
import com.ur.monitor.model.JointPositionVector;
import com.ur.monitor.model.Pose6d;
import com.ur.polyscope.pallet.impl.ateachposition.AtEach;
import com.ur.polyscope.pallet.impl.layers.Layers;
import com.ur.polyscope.pallet.impl.patterns.Patterns;
import com.ur.swing.number.NumberField;
import com.ur.urcap.api.domain.program.structure.TreeNode;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The program script of a configured pallet: a 2x3 grid layer of 60 mm items under a 3-item line
 * layer, as the host's Script button writes it from the plug-in's nodes.
 */
class ScriptTest {

    /**
     * The %1$s index reuses the one argument for all three scaled direction components, so "0.06"
     * gives p[0.06*direction[0],0.06*direction[1],0.06*direction[2],0,0,0].
     */
    private static final String LIFT = "pose_add (referencePoint,p[%1$s*direction[0],%1$s*direction[1],%1$s*direction[2],0,0,0])";

    /**
     * JUnit Jupiter creates a test instance per method by default, so each test gets its own
     * booted host.
     */
    private final Host host = Host.boot();

    /**
     * Answers for dialogs are queued on its texts, joints and confirms lists before the click that
     * needs them.
     */
    private final PalletTestSupport.ScriptedUser user = PalletTestSupport.scriptedUser();

    /**
     * Dialogs.setUser is static, so the dialog user is cleared after every test instead of being
     * left for the next one.
     */
    @AfterEach
    void resetUser() {
        Dialogs.setUser(null);
    }

    @Test
    void palletizingScriptMapsEachItemToItsLayerAndLiftsItByTheObjectHeight() {
        TreeNode pallet = configuredPallet(host, user, false);
        host.select(pallet);
        // Clicking both action buttons adds the first-item and last-item blocks, which the script
        // writes as "if Pallet_1_cnt == 1" and "== 9".
        named(host, pallet, "PalletProgramNodeView.actionBefore", AbstractButton.class).doClick();
        named(host, pallet, "PalletProgramNodeView.actionAfter", AbstractButton.class).doClick();

        // The total count of 9 is six grid items plus three line items. The "< 7" branch therefore
        // covers items 1 to 6 and "< 10" covers items 7 to 9. At 9 or more the counter wraps back
        // to 1.
        String script = host.generateScript();

        assertInOrder(script, "def Pallet_1_trans(pose):", "def Pallet_1_rot(pose):",
                "def Pallet_1_compute_pallet_waypoint(", "Pallet_1_tct = 9",
                "if Pallet_1_cnt > 9 or Pallet_1_cnt < 1:\n  Pallet_1_cnt = 1\nend",
                "if Pallet_1_cnt == 1:\nend", "if Pallet_1_cnt < 7:", "elif Pallet_1_cnt < 10:",
                "Approach_p = Pallet_1_compute_pallet_waypoint(", "movej(Approach_p", "movel(ToolActionPoint_p",
                "# Tool action", "movel(Exit_p", "if Pallet_1_cnt == 9:\nend", "Pallet_1_sep = False",
                "if Pallet_1_cnt >= 9:\n  Pallet_1_cnt = 1\nelse:\n  Pallet_1_cnt = Pallet_1_cnt + 1\nend");
        // Item 1: the grid's first corner, on the pallet.
        String first = layerBranch(script, 1);
        // Layer 1 has no items below it, so its layer count equals the pallet count.
        assertTrue(first.contains("Pallet_1_lno = 1\n  Pallet_1_lct = Pallet_1_cnt\n"), first);
        // Two items per row: item 1 gives lct 1, x 0, y 0; item 6 gives lct 6, x 1, y 2.
        assertTrue(first.contains("Pallet_1_cnt_x = (Pallet_1_lct - 1) % 2"), first);
        assertTrue(first.contains("Pallet_1_cnt_y = floor((Pallet_1_lct - 1) / 2)"), first);
        // Interpolates along the edges 1→2 and 4→3 by x/1, then between those two points by y/2.
        // Three rows therefore span fractions 0, 0.5 and 1.
        assertTrue(first.contains("referencePoint = interpolate_pose(interpolate_pose(CornerItem_1, CornerItem_2, Pallet_1_cnt_x/1), "
                + "interpolate_pose(CornerItem_4, CornerItem_3,Pallet_1_cnt_x/1), Pallet_1_cnt_y/2)"), first);
        // The bottom layer gets no lift.
        assertTrue(first.contains(String.format(LIFT, "0.0")), first);
        // Item 7 of a 2x3 grid of 60 mm items: layer 2, the line's first item, lifted 0.06 m.
        String seventh = layerBranch(script, 7);
        // Item 7 is the first item of layer 2: lct = 7 - 6 = 1.
        assertTrue(seventh.contains("Pallet_1_lno = 2\n  Pallet_1_lct = Pallet_1_cnt - 6\n"), seventh);
        // Three line items are spread over (lct - 1)/2, giving fractions 0, 0.5 and 1.
        assertTrue(seventh.contains("referencePoint = interpolate_pose(StartItem_1, EndItem_1, (Pallet_1_lct - 1)/2)"), seventh);
        // One 60 mm layer below gives 0.06 m.
        assertTrue(seventh.contains(String.format(LIFT, "0.06")), seventh);
        // Items 7 and 9 fall in the same branch, so layerBranch returns the same text for both.
        assertEquals(seventh, layerBranch(script, 9));
        // The taught corner: the pose of the joints it was taught at, in the base feature.
        assertTrue(first.contains("CornerItem_1 = pose_trans(p[0.0, 0.0, 0.0, 0.0, 0.0, 0.0], pose_trans(")
                && first.contains(scriptPose(Robot.toolPose(radians(ITEM_JOINTS[0]))) + "))"), first);
        // The exit waypoint taught in the At Each wizard is written as a pose transform.
        assertTrue(script.contains("Exit_p = pose_trans("), script);
    }

    @Test
    void depalletizingScriptTakesTheLayersFromTheTopWithMirroredLifts() {
        TreeNode pallet = configuredPallet(host, user, false);
        host.select(pallet);
        // Switching to depalletizing reverses the layer order, so the 3-item line on top is taken
        // first.
        button(host, pallet, "Depalletizing"::equals).doClick();

        String script = host.generateScript();

        String first = layerBranch(script, 1);
        // Layer 1 is now the line, items 1 to 3, still lifted by the 60 mm grid below it.
        assertTrue(first.contains("Pallet_1_lno = 1\n  Pallet_1_lct = Pallet_1_cnt\n"), first);
        assertTrue(first.contains("interpolate_pose(StartItem_1, EndItem_1, (Pallet_1_lct - 1)/2)"), first);
        assertTrue(first.contains(String.format(LIFT, "0.06")), first);
        String fourth = layerBranch(script, 4);
        // The grid becomes layer 2, covering items 4 to 9, with lct = cnt - 3 and no lift.
        assertTrue(fourth.contains("Pallet_1_lno = 2\n  Pallet_1_lct = Pallet_1_cnt - 3\n"), fourth);
        assertTrue(fourth.contains("interpolate_pose(CornerItem_1, CornerItem_2"), fourth);
        assertTrue(fourth.contains(String.format(LIFT, "0.0")), fourth);
        assertEquals(fourth, layerBranch(script, 9));
        // The wrap test stays at the total count in both directions.
        assertTrue(script.contains("if Pallet_1_cnt >= 9:"), script);
    }

    @Test
    void separatorsAreFlaggedAtTheTopOfTheirLayerAndLiftTheLayersAbove() {
        TreeNode pallet = configuredPallet(host, user, true);

        String script = host.generateScript();

        // Separator on each layer: after item 6 at 60 mm, after item 9 at 60 + 5 + 60 mm.
        assertTrue(script.contains("if Pallet_1_cnt == 6:\n  Pallet_1_sep = True\n  separatorPoint = pose_trans("), script);
        // The grid's separator sits on top of one 60 mm layer.
        assertTrue(script.contains("separatorPoint = pose_add (separatorPoint,p[0.06*direction[0]"), script);
        assertTrue(script.contains("elif Pallet_1_cnt == 9:\n  Pallet_1_sep = True\n"), script);
        // 0.125 m is 60 + 5 + 60 mm: grid, separator, then line.
        assertTrue(script.contains("separatorPoint = pose_add (separatorPoint,p[0.125*direction[0]"), script);
        // The line layer rests on the grid plus the 5 mm separator: 0.065.
        assertTrue(layerBranch(script, 7).contains(String.format(LIFT, "0.065")));
        // When palletizing, the separator block runs after the exit move, before the flag is
        // reset.
        assertInOrder(script, "movel(Exit_p", "if Pallet_1_sep == True:\nend", "Pallet_1_sep = False");

        host.select(pallet);
        button(host, pallet, "Depalletizing"::equals).doClick();
        script = host.generateScript();

        // When depalletizing, the flag is raised at the first item taken from each layer (items 1
        // and 4), the top of each layer.
        assertTrue(script.contains("if Pallet_1_cnt == 1:\n  Pallet_1_sep = True\n"), script);
        assertTrue(script.contains("elif Pallet_1_cnt == 4:\n  Pallet_1_sep = True\n"), script);
        // The line is now layer 1 but still stands on grid and separator, so its lift is 0.065.
        assertTrue(layerBranch(script, 1).contains(String.format(LIFT, "0.065")));
        assertTrue(layerBranch(script, 4).contains(String.format(LIFT, "0.0")));
        // When depalletizing, the separator block runs before the approach move.
        assertInOrder(script, "if Pallet_1_sep == True:\nend", "movej(Approach_p", "Pallet_1_sep = False");
    }

    @Test
    void irregularLayerHasOneBranchPerTaughtItemAndNoMovesBeforeTheWizard() {
        Robot.moveTo(radians(ITEM_JOINTS[0]));
        TreeNode pallet = PalletTestSupport.insertPallet(host);
        // Sets a 40 mm item height in the pallet's first number field.
        setNumber(host, pallet, "40");
        TreeNode patterns = child(pallet, Patterns.class);
        host.select(patterns);
        // The irregular pattern becomes the first pattern child. Two Add item clicks plus its
        // starting item give the three items taught below.
        named(host, patterns, "PatternsProgramNodeView.IrregularButton", AbstractButton.class).doClick();
        TreeNode irregular = patterns.getChildren().get(0);
        host.select(irregular);
        button(host, irregular, "Add item"::equals).doClick();
        button(host, irregular, "Add item"::equals).doClick();
        teachItems(host, user, patterns);
        TreeNode layers = child(pallet, Layers.class);
        host.select(layers);
        // Index 1 picks the first pattern, here the irregular one, for layer 1.
        named(host, layers, "Layer_0", JComboBox.class).setSelectedIndex(1);

        String script = host.generateScript();

        // Each item gets its own equality branch on lct - 1 that takes the taught pose directly,
        // so Item_1 to Item_3 match counts 1 to 3.
        assertInOrder(script, "Pallet_1_tct = 3", "if Pallet_1_cnt < 4:",
                "  if (Pallet_1_lct - 1) == 0:\n    referencePoint = Item_1\n",
                "  elif (Pallet_1_lct - 1) == 1:\n    referencePoint = Item_2\n",
                "  elif (Pallet_1_lct - 1) == 2:\n    referencePoint = Item_3\n  end\n", String.format(LIFT, "0.0"));
        // The At Each wizard is never run here, and no waypoint call with a pose literal argument
        // may appear.
        assertFalse(script.contains("_compute_pallet_waypoint(p["), script);
    }

    // ---- a configured pallet, built as the user builds it -----------------------------------

    /** Joints (degrees) the items are taught at, in tree order: four grid corners, two line ends, the separator. */
    private static final double[][] ITEM_JOINTS = {{0, -90, 90, -90, -90, 0}, {10, -92, 91, -90, -90, 0},
        {20, -94, 92, -90, -90, 0}, {30, -96, 93, -90, -90, 0}, {40, -98, 94, -90, -90, 0},
        {50, -100, 95, -90, -90, 0}, {60, -102, 96, -90, -90, 0}};

    /**
     * A pallet of 60 mm items: a 2x3 grid layer under a 3-item line layer, every item taught, the
     * At Each Item wizard done; with a 5 mm separator on each layer when asked.
     */
    static TreeNode configuredPallet(Host host, PalletTestSupport.ScriptedUser user, boolean separator) {
        Robot.moveTo(radians(ITEM_JOINTS[0]));
        TreeNode pallet = PalletTestSupport.insertPallet(host);
        // Item height 60 mm, which becomes the 0.06 m lift per layer.
        setNumber(host, pallet, "60");

        TreeNode patterns = child(pallet, Patterns.class);
        host.select(patterns);
        named(host, patterns, "PatternsProgramNodeView.GridButton", AbstractButton.class).doClick();
        // Grid, then Line, become pattern children 0 and 1. The Layer combos refer to them as
        // indexes 1 and 2.
        named(host, patterns, "PatternsProgramNodeView.LineButton", AbstractButton.class).doClick();
        if (separator) {
            named(host, patterns, "PatternsProgramNodeView.SeparatorCheckbox", AbstractButton.class).doClick();
            // The separator height of 5 mm is read from the patterns view's first number field; it
            // shows up as 0.005 in the lifts.
            setNumber(host, patterns, "5");
        }
        TreeNode grid = patterns.getChildren().get(0);
        host.select(grid);
        // Queues "2" for the input that the rows field asks for when pressed. This gives the grid
        // the two-per-row split that the script writes as (lct - 1) % 2.
        user.texts.add("2");
        press(named(host, grid, "PatternProgramNodeView.rows", JComponent.class));
        teachItems(host, user, patterns);

        TreeNode layers = child(pallet, Layers.class);
        host.select(layers);
        // A second layer adds the Layer_1 combo. Layer_0, the bottom, gets the grid and Layer_1
        // gets the line.
        button(host, layers, "Add layer"::equals).doClick();
        named(host, layers, "Layer_0", JComboBox.class).setSelectedIndex(1);
        named(host, layers, "Layer_1", JComboBox.class).setSelectedIndex(2);

        TreeNode atEach = child(pallet, AtEach.class);
        host.select(atEach);
        AbstractButton next = named(host, atEach, "AtEachPositionProgramNodeView.next", AbstractButton.class);
        AbstractButton move = named(host, atEach, "AtEachPositionProgramNodeView.moveToWaypoint", AbstractButton.class);
        AbstractButton teach = named(host, atEach, "AtEachPositionProgramNodeView.setWaypoint", AbstractButton.class);
        // The first Next leaves the wizard's info step.
        next.doClick();
        // Each of the two waypoints follows the same pattern: move, advance, queue the joints the
        // teach dialog returns, teach, advance.
        for (double[] waypoint : new double[][] {{0, -80, 80, -90, -90, 0}, {0, -85, 80, -85, -90, 0}}) {
            move.doClick();
            next.doClick();
            user.joints.add(waypoint);
            teach.doClick();
            next.doClick();
        }
        named(host, atEach, "AtEachPositionProgramNodeView.finish", AbstractButton.class).doClick();
        // After finish, the wizard's first child holds four moves.
        assertEquals(4, atEach.getChildren().get(0).getChildren().size(), "the wizard built the moves");
        return pallet;
    }

    private static void teachItems(Host host, PalletTestSupport.ScriptedUser user, TreeNode patterns) {
        int k = 0;
        for (TreeNode pattern : patterns.getChildren()) {
            // A pattern with no children is itself the taught position, such as the separator
            // item. Otherwise each of its items is taught. The counter k runs across all patterns,
            // so more than seven items would index past ITEM_JOINTS.
            for (TreeNode item : pattern.getChildren().isEmpty() ? List.of(pattern) : pattern.getChildren()) {
                host.select(item);
                user.joints.add(ITEM_JOINTS[k++]);
                // Matches whichever "Set ..." button the item view shows, after the joints it will
                // read are queued.
                button(host, item, t -> t.startsWith("Set ")).doClick();
            }
        }
    }

    private static void setNumber(Host host, TreeNode node, String text) {
        host.select(node);
        // Only the view's first NumberField is used, so this targets the field that comes first in
        // that view.
        NumberField field = components(host.getView(node), NumberField.class).get(0);
        field.setText(text);
        // postActionEvent runs the field's action listeners as Enter would, committing the text.
        field.postActionEvent();
    }

    static <T extends JComponent> T named(Host host, TreeNode node, String name, Class<T> kind) {
        // The first component with the given name wins. A missing name fails the test with an
        // AssertionError.
        return components(host.getView(node), kind).stream().filter(c -> name.equals(c.getName())).findFirst()
                .orElseThrow(() -> new AssertionError("no " + name + " in the view"));
    }

    private static void press(JComponent component) {
        // A synthetic single-click press at (0, 0) with no modifiers.
        MouseEvent event = new MouseEvent(component, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false);
        // Listeners are called directly on the test thread rather than through the event queue, so
        // the press takes effect before this method returns.
        for (MouseListener listener : component.getMouseListeners()) {
            listener.mousePressed(event);
        }
    }

    private static JointPositionVector radians(double[] degrees) {
        return new JointPositionVector(Math.toRadians(degrees[0]), Math.toRadians(degrees[1]), Math.toRadians(degrees[2]),
                Math.toRadians(degrees[3]), Math.toRadians(degrees[4]), Math.toRadians(degrees[5]));
    }

    // ---- reading the script ------------------------------------------------------------------

    /** The body of the layer branch (`if/elif Pallet_1_cnt < N:`) the item count takes. */
    private static String layerBranch(String script, int count) {
        // Multiline mode anchors each header at a line start. The body is every following line
        // indented by two spaces, so it stops at the next less-indented "elif" or "end". Branches
        // appear in ascending order, so the first bound above the count is the branch taken: count
        // 7 skips "< 7" and matches "< 10".
        Matcher m = Pattern.compile("(?m)^(?:if|elif) Pallet_1_cnt < (\\d+):\n((?:  .*\n)*)").matcher(script);
        while (m.find()) {
            if (count < Integer.parseInt(m.group(1))) {
                return m.group(2);
            }
        }
        throw new AssertionError("no layer branch for item " + count + " in\n" + script);
    }

    private static void assertInOrder(String script, String... parts) {
        int at = 0;
        for (String part : parts) {
            // Each part is searched from the end of the previous match, so parts must appear in
            // order and may not overlap.
            int found = script.indexOf(part, at);
            // The message supplier builds the long failure text only when the check fails.
            assertTrue(found >= 0, () -> "missing, or out of order: " + part + "\nin\n" + script);
            at = found + part.length();
        }
    }

    /** The position literal as the plug-in writes taught poses (twelve decimals, no leading zero). */
    private static String scriptPose(Pose6d pose) {
        // The optional integer digit drops a leading zero, and the twelve zeros force twelve
        // decimals: 0.5 becomes ".500000000000". The English symbols fix the decimal point as a
        // dot.
        DecimalFormat df = new DecimalFormat("#.000000000000", new DecimalFormatSymbols(Locale.ENGLISH));
        double[] v = pose.toArray();
        StringBuilder s = new StringBuilder("p[");
        for (int i = 0; i < 6; i++) {
            s.append(i == 0 ? "" : ", ").append(df.format(v[i]));
        }
        return s.append("]").toString();
    }
}
