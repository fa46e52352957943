/*
 * Drives the Separator Action node's six-step wizard through its view. Each test builds a pallet
 * with a taught line layer and a taught separator item, then teaches an approach and an exit
 * around it. The tests check the resulting child moves, waypoint names and positions, when the
 * child sequence is locked, and the script guard. Cancel, Manual and Redo are tested in both
 * palletizing and depalletizing modes. Shared helpers from AtEachWizardTest and PalletTestSupport
 * supply degree conversion, node titles and visibility checks, and dialog answers queued on the
 * scripted user.
 */
package com.ur.polyscope.pallet.impl;

import static com.ur.polyscope.pallet.impl.AtEachWizardTest.deg;
import static com.ur.polyscope.pallet.impl.AtEachWizardTest.shown;
import static com.ur.polyscope.pallet.impl.AtEachWizardTest.text;
import static com.ur.polyscope.pallet.impl.AtEachWizardTest.titles;
import static com.ur.polyscope.pallet.impl.PalletTestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ur.host.Host;
import com.ur.host.Robot;
import com.ur.host.program.HostTreeNode;
import com.ur.host.program.HostWaypointNode;
import com.ur.host.ui.Dialogs;
import com.ur.polyscope.pallet.impl.ateachposition.AtEach;
import com.ur.polyscope.pallet.impl.pallet.Pallet;
import com.ur.polyscope.pallet.impl.patterns.Patterns;
import com.ur.polyscope.pallet.impl.position.Position;
import com.ur.polyscope.pallet.impl.separatoraction.SeparatorAction;
import com.ur.swing.number.NumberField;
import com.ur.urcap.api.domain.program.structure.TreeNode;

import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The Separator Action wizard: the user teaches approach and exit around the separator item and
 * the node builds its moves; cancel, manual and redo; its script runs only for a separator.
 */
class SeparatorWizardTest {

    /**
     * Joints in degrees, converted by deg: the separator item, and the approach and exit waypoints
     * taught in the wizard.
     */
    static final double[] SEPARATOR = {10, -90, 90, -90, -90, 0};
    static final double[] APPROACH = {10, -80, 80, -90, -90, 0};
    static final double[] EXIT = {15, -80, 80, -90, -90, 0};
    static final String NEXT = "SeparatorActionProgramNodeView.next";

    @AfterEach
    void resetUser() {
        Dialogs.setUser(null);
    }

    @Test
    void palletizingRunBuildsBeforeFolderApproachActionToolActionAndExit() {
        Host host = Host.boot();
        ScriptedUser user = scriptedUser();
        TreeNode pallet = palletWithSeparator(host, user, true);
        TreeNode sep = child(pallet, SeparatorAction.class);
        Position separator = as(pallet, Pallet.class).getSeparator();
        // When palletizing, the separator node comes right after the At Each node.
        assertEquals(sep, pallet.getChildren().get(pallet.getChildren().indexOf(child(pallet, AtEach.class)) + 1));

        runWizard(host, user, sep);
        assertEquals(List.of("Before action", "MoveJ (separatorPoint)", "MoveL (separatorPoint)", "Tool action",
                "MoveL (separatorPoint)"), titles(sep));
        // Child 0 is the Before action folder and child 3 is the tool action, so the waypoints sit
        // at children 1, 2 and 4.
        assertEquals("Sep_Approach", waypoint(sep, 1).getName());
        assertEquals("Sep_Action", waypoint(sep, 2).getName());
        assertEquals("Sep_Exit", waypoint(sep, 4).getName());
        assertTrue(Robot.toolPose(deg(APPROACH)).getPos().epsilonEquals(waypoint(sep, 1).getPoseInBase().getPos(), 1e-6));
        // The action waypoint is not taught in the wizard; it takes the separator item's tool
        // position.
        assertTrue(separator.getToolPosition().epsilonEquals(waypoint(sep, 2).getPoseInBase().getPos(), 1e-6));
        assertTrue(Robot.toolPose(deg(EXIT)).getPos().epsilonEquals(waypoint(sep, 4).getPoseInBase().getPos(), 1e-6));
        // Finishing the teaching steps unlocks the child sequence again.
        assertFalse(((HostTreeNode) sep).isChildSequenceLocked());

        // Its children run only while the pallet's separator flag is True.
        String script = host.generateScript();
        // Both moves must appear after the flag test, so they run only when the separator flag is
        // set.
        int condition = script.indexOf("if Pallet_1_sep == True:");
        assertTrue(condition >= 0, script);
        assertTrue(script.indexOf("movej(Sep_Approach_p") > condition, script);
        assertTrue(script.indexOf("  movel(Sep_Exit_p") > condition, script);

        // Finish leaves the five children in place and shows the landing page with Redo.
        named(host, sep, "SeparatorActionProgramNodeView.finish").doClick();
        assertTrue(shown(button(host, sep, "Redo wizard"::equals)));
        assertEquals(5, sep.getChildren().size());
    }

    @Test
    void depalletizingRunPutsTheFreeFolderAfterTheExit() {
        Host host = Host.boot();
        ScriptedUser user = scriptedUser();
        TreeNode pallet = palletWithSeparator(host, user, false);
        TreeNode sep = child(pallet, SeparatorAction.class);
        // When depalletizing, the separator node comes right before the At Each node.
        assertEquals(sep, pallet.getChildren().get(pallet.getChildren().indexOf(child(pallet, AtEach.class)) - 1));

        runWizard(host, user, sep);
        // Without the Before folder, every index shifts down by one, so the action waypoint is
        // child 1.
        assertEquals(List.of("MoveJ (separatorPoint)", "MoveL (separatorPoint)", "Tool action", "MoveL (separatorPoint)",
                "After action"), titles(sep));
        assertEquals("Sep_Action", waypoint(sep, 1).getName());
    }

    @Test
    void cancelClearsTheTaughtWaypointsManualAndRedo() {
        Host host = Host.boot();
        ScriptedUser user = scriptedUser();
        TreeNode pallet = palletWithSeparator(host, user, true);
        TreeNode sep = child(pallet, SeparatorAction.class);
        // The same button reads "Manual configuration" or "Cancel" depending on the wizard's
        // state, so either label finds it.
        AbstractButton cancel = button(host, sep, t -> t.equals("Manual configuration") || t.equals("Cancel"));

        host.select(sep);
        Robot.moveTo(deg(SEPARATOR));
        clickNext(host, sep);
        clickNext(host, sep);
        teach(host, user, sep, APPROACH);
        // A declined confirmation keeps the wizard on step 3 with the sequence still locked.
        user.confirms.add(false);
        cancel.doClick();
        assertTrue(text(host, sep).contains("(3 / 6)"));
        assertTrue(((HostTreeNode) sep).isChildSequenceLocked());

        // Confirmed: the landing page and the default moves, without the taught approach and exit.
        cancel.doClick();
        assertTrue(shown(button(host, sep, "Redo wizard"::equals)));
        assertEquals(List.of("Before action", "MoveJ (separatorPoint)", "MoveL (separatorPoint)", "Tool action",
                "MoveL (separatorPoint)"), titles(sep));
        // The cleared approach and exit are undefined, while the action keeps the separator
        // position.
        assertFalse(waypoint(sep, 1).isDefined());
        assertTrue(waypoint(sep, 2).isDefined());
        assertFalse(waypoint(sep, 4).isDefined());
        assertFalse(((HostTreeNode) sep).isChildSequenceLocked());

        // Manual mode shows direct moves and hides the wizard's Next.
        button(host, sep, "Manual"::equals).doClick();
        assertTrue(shown(button(host, sep, "Move to separator"::equals)));
        assertFalse(shown(named(host, sep, NEXT)));

        // Redo: back at the info step, the children gone and the sequence locked; Cancel there is
        // the manual configuration.
        host.select(pallet);
        host.select(sep);
        // Redo clears the children and relocks the sequence, returning to step 1.
        button(host, sep, "Redo wizard"::equals).doClick();
        assertTrue(text(host, sep).contains("(1 / 6)"));
        assertTrue(sep.getChildren().isEmpty());
        assertTrue(((HostTreeNode) sep).isChildSequenceLocked());
        // On the info step, Cancel goes straight to manual mode and restores the five default
        // children.
        cancel.doClick();
        assertTrue(shown(button(host, sep, "Move to separator"::equals)));
        assertEquals(5, sep.getChildren().size());
    }

    /** A pallet with a taught Line on layer 1, the separator on, its height set and its item taught. */
    private static TreeNode palletWithSeparator(Host host, ScriptedUser user, boolean palletizing) {
        // The separator is set up on top of a two-item taught line used as layer 1.
        TreeNode pallet = palletWithTaughtLine(host, user, AtEachWizardTest.ITEM_1, AtEachWizardTest.ITEM_2);
        chooseFirstPatternForLayer1(host, pallet);
        if (!palletizing) {
            host.select(pallet);
            // The pallet view's second radio button switches to depalletizing.
            components(host.getView(pallet), JRadioButton.class).get(1).doClick();
            assertFalse(as(pallet, Pallet.class).isPalletizing());
        }
        TreeNode patterns = child(pallet, Patterns.class);
        host.select(patterns);
        // The first check box turns the separator on. The first number field then takes its 5 mm
        // height.
        components(host.getView(patterns), JCheckBox.class).get(0).doClick();
        NumberField height = components(host.getView(patterns), NumberField.class).get(0);
        height.setText("5");
        height.postActionEvent();
        TreeNode item = child(patterns, Position.class);
        host.select(item);
        user.joints.add(SEPARATOR);
        // Teaches the separator item at the SEPARATOR joints that were queued.
        named(host, item, "PositionProgramNodeView.setPosition").doClick();
        return pallet;
    }

    /** The whole wizard as the user runs it, the sequence locked on every teaching step. */
    private static void runWizard(Host host, ScriptedUser user, TreeNode sep) {
        // The robot starts at the line's first item.
        Robot.moveTo(deg(AtEachWizardTest.ITEM_1));
        host.select(sep);
        assertTrue(text(host, sep).contains("(1 / 6)"));
        // Step 0 teaches the approach and step 1 the exit. Each step moves first, because Next
        // stays disabled until Move here is clicked.
        for (int step = 0; step < 2; step++) {
            clickNext(host, sep);
            assertTrue(((HostTreeNode) sep).isChildSequenceLocked());
            assertFalse(named(host, sep, NEXT).isEnabled());
            button(host, sep, "Move here"::equals).doClick();
            clickNext(host, sep);
            teach(host, user, sep, step == 0 ? APPROACH : EXIT);
        }
        // Move here on the taught exit takes the tool there, not the flange.
        button(host, sep, "Move here"::equals).doClick();
        // The joints must match the taught exit joints within 1e-6.
        assertTrue(Robot.getJoints().epsilonEquals(deg(EXIT), 1e-6), Robot.getJoints()::toString);
        clickNext(host, sep);
        assertTrue(text(host, sep).contains("(6 / 6)"));
        // No warning dialog may have been raised during the whole run.
        assertTrue(user.warnings.isEmpty(), user.warnings::toString);
    }

    /**
     * Queues the joints the teach dialog returns, then clicks the teach button.
     */
    private static void teach(Host host, ScriptedUser user, TreeNode sep, double[] joints) {
        user.joints.add(joints);
        named(host, sep, "SeparatorActionProgramNodeView.setWaypoint").doClick();
    }

    private static void clickNext(Host host, TreeNode sep) {
        // Fails with the view's text if Next is disabled, instead of clicking it silently.
        assertTrue(named(host, sep, NEXT).isEnabled(), () -> "Next refused: " + text(host, sep));
        named(host, sep, NEXT).doClick();
    }

    private static HostWaypointNode waypoint(TreeNode sep, int child) {
        // The waypoint is the first child of the given move. Index 0 is the Before action folder
        // when palletizing and is not a waypoint.
        return (HostWaypointNode) sep.getChildren().get(child).getChildren().get(0).getProgramNode();
    }
}
