/*
 * Drives the At Each Item node of a pallet through the buttons of its view on a booted host. A
 * scripted user answers confirmations and supplies the joints that each Set takes. Each test
 * builds a pallet with palletWithTaughtLine using ITEM_1 and ITEM_2, usually gives layer 1 that
 * pattern, and then walks the six wizard steps, the cancel and redo paths, or the manual path. The
 * tests check the Generated Movements subtree: its four children, the waypoint names and the
 * waypoint positions. The helpers at the end find components by name, read the step counter from
 * visible labels, and turn degree arrays into radians.
 */
package com.ur.polyscope.pallet.impl;

import static com.ur.polyscope.pallet.impl.PalletTestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ur.host.Host;
import com.ur.host.Robot;
import com.ur.host.program.HostWaypointNode;
import com.ur.host.ui.Dialogs;
import com.ur.monitor.model.JointPositionVector;
import com.ur.polyscope.pallet.impl.ateachposition.AtEach;
import com.ur.polyscope.pallet.impl.generated.GeneratedMovement;
import com.ur.polyscope.pallet.impl.pallet.Pallet;
import com.ur.polyscope.pallet.impl.pattern.Pattern;
import com.ur.polyscope.pallet.impl.patterns.Patterns;
import com.ur.polyscope.pallet.impl.position.Position;
import com.ur.urcap.api.domain.program.structure.TreeNode;

import java.awt.Component;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The At Each Item wizard: the user teaches approach and exit around layer 1's first item and the
 * node builds its Generated Movements subtree; manual, cancel, redo and the manual Set.
 */
class AtEachWizardTest {

    /**
     * Six joint angles in degrees, which deg converts to radians. ITEM_2 differs from ITEM_1 by 20
     * in the first joint. EXIT differs from APPROACH by 5 in the first joint, so each taught pose
     * is distinct.
     */
    static final double[] ITEM_1 = {0, -90, 90, -90, -90, 0};
    static final double[] ITEM_2 = {20, -90, 90, -90, -90, 0};
    static final double[] APPROACH = {0, -80, 80, -90, -90, 0};
    static final double[] EXIT = {5, -80, 80, -90, -90, 0};

    /**
     * Clears the scripted user after each test so queued answers do not leak into the next test.
     */
    @AfterEach
    void resetUser() {
        Dialogs.setUser(null);
    }

    @Test
    void wizardRunBuildsTheGeneratedMovementsAroundLayer1sFirstItem() {
        Host host = Host.boot();
        ScriptedUser user = scriptedUser();
        TreeNode pallet = palletWithTaughtLine(host, user, ITEM_1, ITEM_2);
        chooseFirstPatternForLayer1(host, pallet);
        TreeNode atEach = child(pallet, AtEach.class);
        Position item1 = firstPattern(pallet).getPositions().get(0);

        // Starting away from item 1 is what keeps Next disabled on step 2 until Move here brings
        // the robot to the reference point.
        Robot.moveTo(deg(ITEM_2));
        host.select(atEach);
        // text joins every visible label, so the step counter "(k / 6)" can be found anywhere in
        // the view.
        assertTrue(text(host, atEach).contains("(1 / 6)"), text(host, atEach));
        clickNext(host, atEach);
        // The first Next picks the first position of layer 1's pattern as the reference point.
        assertEquals(item1, as(atEach, AtEach.class).getSelectedPosition());
        assertTrue(text(host, atEach).contains("(2 / 6)"));
        // Teaching needs the robot at the reference point: the host's move dialog takes it there.
        assertFalse(next(host, atEach).isEnabled());
        named(host, atEach, "AtEachPositionProgramNodeView.moveToWaypoint").doClick();
        host.select(atEach);
        clickNext(host, atEach);
        // Queues the APPROACH joints, which the Set waypoint click then takes as the taught pose.
        teach(host, atEach, user, APPROACH);
        // Move here on the taught approach takes the tool there, not the flange.
        named(host, atEach, "AtEachPositionProgramNodeView.moveToWaypoint").doClick();
        // The comparison is within 1e-6 rad per joint, so it confirms the move went to the taught
        // joints.
        assertTrue(Robot.getJoints().epsilonEquals(deg(APPROACH), 1e-6), Robot.getJoints()::toString);
        clickNext(host, atEach);
        assertTrue(text(host, atEach).contains("(4 / 6)"));
        named(host, atEach, "AtEachPositionProgramNodeView.moveToWaypoint").doClick();
        host.select(atEach);
        clickNext(host, atEach);
        teach(host, atEach, user, EXIT);
        clickNext(host, atEach);
        assertTrue(text(host, atEach).contains("(6 / 6)"));
        assertTrue(user.warnings.isEmpty(), user.warnings::toString);

        TreeNode generated = child(atEach, GeneratedMovement.class);
        assertNotNull(generated);
        // Index 2 is the tool action and holds no waypoint, which is why the waypoint checks below
        // read children 0, 1 and 3.
        assertEquals(List.of("MoveJ (referencePoint)", "MoveL (referencePoint)", "Tool action", "MoveL (referencePoint)"),
                titles(generated));
        assertEquals(List.of("Approach", "ToolActionPoint", "Exit"), List.of(waypoint(generated, 0).getName(),
                waypoint(generated, 1).getName(), waypoint(generated, 3).getName()));
        // The approach and exit waypoints carry the tool pose of the taught joints, while the
        // action point lies exactly on item 1's tool position.
        assertEquals(Robot.toolPose(deg(APPROACH)).getPos(), waypoint(generated, 0).getPoseInBase().getPos(), 1e-6);
        assertEquals(item1.getToolPosition(), waypoint(generated, 1).getPoseInBase().getPos(), 1e-6);
        assertEquals(Robot.toolPose(deg(EXIT)).getPos(), waypoint(generated, 3).getPoseInBase().getPos(), 1e-6);
        assertTrue(host.generateScript().contains("movej(Approach_p"));

        // Finish leaves the wizard: Redo becomes visible and Next is hidden, not merely disabled.
        named(host, atEach, "AtEachPositionProgramNodeView.finish").doClick();
        assertTrue(shown(named(host, atEach, "AtEachPositionProgramNodeView.redoWizard")));
        assertFalse(shown(next(host, atEach)));
    }

    @Test
    void nextIsRefusedUntilLayer1HasAPatternAndCancelClearsTheWizard() {
        Host host = Host.boot();
        ScriptedUser user = scriptedUser();
        TreeNode pallet = palletWithTaughtLine(host, user, ITEM_1, ITEM_2);
        TreeNode atEach = child(pallet, AtEach.class);

        host.select(atEach);
        // With layer 1 still empty, Next stays disabled and the view shows the define-layer
        // warning read from TextResourceImpl itself.
        assertFalse(next(host, atEach).isEnabled());
        assertTrue(text(host, atEach).contains(new com.ur.pallet.common.i18n.impl.TextResourceImpl(java.util.Locale.ENGLISH)
                .warningDefineLayer()), text(host, atEach));
        chooseFirstPatternForLayer1(host, pallet);
        host.select(atEach);
        assertTrue(next(host, atEach).isEnabled());

        Robot.moveTo(deg(ITEM_1));
        clickNext(host, atEach);
        clickNext(host, atEach);
        teach(host, atEach, user, APPROACH);
        clickNext(host, atEach);
        // Cancel refused: nothing changes; confirmed: selection, waypoints and subtree are cleared.
        user.confirms.add(false);
        cancel(host, atEach).doClick();
        assertTrue(text(host, atEach).contains("(4 / 6)"));
        assertNotNull(as(atEach, AtEach.class).getSelectedPosition());
        cancel(host, atEach).doClick();
        assertNull(as(atEach, AtEach.class).getSelectedPosition());
        assertNull(child(atEach, GeneratedMovement.class));
        assertTrue(shown(named(host, atEach, "AtEachPositionProgramNodeView.redoWizard")));

        // Redo restarts at the info step, with no taught approach left to go on from.
        named(host, atEach, "AtEachPositionProgramNodeView.redoWizard").doClick();
        assertTrue(text(host, atEach).contains("(1 / 6)"));
        Robot.moveTo(deg(ITEM_1));
        clickNext(host, atEach);
        clickNext(host, atEach);
        // After the redo, step 3 cannot go on, because the approach taught before the cancel was
        // discarded.
        assertTrue(text(host, atEach).contains("(3 / 6)"));
        assertFalse(next(host, atEach).isEnabled());
    }

    @Test
    void manualSkipsTheWizardAndSetBuildsTheSubtreeAroundTheChosenItem() {
        Host host = Host.boot();
        ScriptedUser user = scriptedUser();
        TreeNode pallet = palletWithTaughtLine(host, user, ITEM_1, ITEM_2);
        chooseFirstPatternForLayer1(host, pallet);
        TreeNode atEach = child(pallet, AtEach.class);
        Position item2 = firstPattern(pallet).getPositions().get(1);

        // On the info step Cancel is the way into manual configuration.
        host.select(atEach);
        // Cancel on the info step opens the manual configuration instead of asking to discard
        // anything.
        cancel(host, atEach).doClick();
        assertFalse(shown(next(host, atEach)));
        AbstractButton set = named(host, atEach, "AtEachPositionProgramNodeView.setPosition");
        assertTrue(shown(set));
        assertNull(child(atEach, GeneratedMovement.class));

        JComboBox<?> items = components(host.getView(atEach), JComboBox.class).stream()
                .filter(c -> "AtEachPositionProgramNodeView.positions".equals(c.getName())).findFirst().orElseThrow();
        // Index 1 picks the second item of the line, so the reference point moves away from item
        // 1.
        items.setSelectedIndex(1);
        Robot.moveTo(deg(ITEM_1));
        // The first Set is refused through the queued false and builds nothing. The second Set is
        // accepted.
        user.confirms.add(false);
        set.doClick();
        assertNull(child(atEach, GeneratedMovement.class));
        set.doClick();
        // The robot is not at the chosen item, so the host warns to move there.
        assertEquals(1, user.warnings.size());
        assertEquals(item2, as(atEach, AtEach.class).getSelectedPosition());
        Pallet palletNode = as(pallet, Pallet.class);
        assertEquals(item2.getToolPosition(), palletNode.getReferencePointFeature().getToolPosition(), 1e-9);
        TreeNode generated = child(atEach, GeneratedMovement.class);
        assertEquals(List.of("MoveJ (referencePoint)", "MoveL (referencePoint)", "Tool action", "MoveL (referencePoint)"),
                titles(generated));
        assertEquals(item2.getToolPosition(), waypoint(generated, 1).getPoseInBase().getPos(), 1e-6);
        // Manual Set places only the action point. The approach waypoint stays undefined until it
        // is taught.
        assertFalse(waypoint(generated, 0).isDefined());

        // Leaving and reopening the node shows the landing page, from which Manual comes back.
        host.select(pallet);
        host.select(atEach);
        named(host, atEach, "AtEachPositionProgramNodeView.manual").doClick();
        assertTrue(shown(set));
    }

    /**
     * Converts each of the six degree values to radians. For example, -90 becomes -π/2.
     */
    static JointPositionVector deg(double[] d) {
        return new JointPositionVector(Math.toRadians(d[0]), Math.toRadians(d[1]), Math.toRadians(d[2]),
                Math.toRadians(d[3]), Math.toRadians(d[4]), Math.toRadians(d[5]));
    }

    /**
     * Takes the first of the pallet's defined patterns, which the tests treat as layer 1's
     * pattern.
     */
    static Pattern firstPattern(TreeNode pallet) {
        return as(pallet, Pallet.class).getPatterns().getDefinedPatterns().get(0);
    }

    /**
     * Queues the joints before the click, so the waypoint is taught at exactly these angles.
     */
    private static void teach(Host host, TreeNode node, ScriptedUser user, double[] joints) {
        user.joints.add(joints);
        named(host, node, "AtEachPositionProgramNodeView.setWaypoint").doClick();
    }

    private static AbstractButton next(Host host, TreeNode node) {
        return named(host, node, "AtEachPositionProgramNodeView.next");
    }

    private static AbstractButton cancel(Host host, TreeNode node) {
        return named(host, node, "AtEachPositionProgramNodeView.cancel");
    }

    /**
     * Fails with the visible view text when Next is disabled, because a doClick on a disabled
     * Swing button does nothing and the test would go on silently.
     */
    private static void clickNext(Host host, TreeNode node) {
        assertTrue(next(host, node).isEnabled(), () -> "Next refused: " + text(host, node));
        next(host, node).doClick();
    }

    static List<String> titles(TreeNode node) {
        return node.getChildren().stream().map(c -> c.getProgramNode().toString()).collect(Collectors.toList());
    }

    /**
     * Each child of Generated Movements holds its waypoint as its own first child.
     */
    static HostWaypointNode waypoint(TreeNode generated, int child) {
        return (HostWaypointNode) generated.getChildren().get(child).getChildren().get(0).getProgramNode();
    }

    /**
     * Declaring a method named assertEquals here hides the statically imported JUnit one, so this
     * vector overload and the Object overload below are both needed.
     */
    static void assertEquals(javax.vecmath.Tuple3d expected, javax.vecmath.Tuple3d actual, double epsilon) {
        assertTrue(expected.epsilonEquals(actual, epsilon), () -> "expected " + expected + " but was " + actual);
    }

    static void assertEquals(Object expected, Object actual) {
        org.junit.jupiter.api.Assertions.assertEquals(expected, actual);
    }

    /** The texts of the labels the user sees in the node's view. */
    static String text(Host host, TreeNode node) {
        // Drops labels that are hidden or have no text and joins the rest with " | ", which also
        // serves as the failure message.
        return components(host.getView(node), JLabel.class).stream().filter(AtEachWizardTest::shown)
                .map(JLabel::getText).filter(t -> t != null).collect(Collectors.joining(" | "));
    }

    /**
     * A component counts as shown only when it and every ancestor are visible. isVisible on its
     * own stays true inside a hidden panel.
     */
    static boolean shown(Component component) {
        for (Component c = component; c != null; c = c.getParent()) {
            if (!c.isVisible()) {
                return false;
            }
        }
        return true;
    }
}
