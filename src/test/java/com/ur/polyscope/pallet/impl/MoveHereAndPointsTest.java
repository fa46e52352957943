/*
 * Checks two values a pallet works out from a taught three-item line: the points its Layers node
 * shows and the joint position its pallet node offers as the robot's target. Each test first sets
 * an object height of 50 mm and adds a Line pattern. It then teaches the line's two end items by
 * queueing joint angles on a scripted user that answers the joint dialog. Layers are then given
 * the line one at a time. Expected points and poses are built from the items' own tool positions
 * and compared within small tolerances. Layer order, separators and the palletizing direction all
 * change the result.
 */
package com.ur.polyscope.pallet.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ur.host.Host;
import com.ur.host.Robot;
import com.ur.host.ui.Dialogs;
import com.ur.monitor.model.JointPositionVector;
import com.ur.monitor.model.Pose6d;
import com.ur.polyscope.pallet.impl.layers.Layers;
import com.ur.polyscope.pallet.impl.pallet.Pallet;
import com.ur.polyscope.pallet.impl.pattern.Pattern;
import com.ur.polyscope.pallet.impl.patterns.Patterns;
import com.ur.polyscope.pallet.impl.position.Position;
import com.ur.polyscope.program.nodes.move.Positional;
import com.ur.polyscope.urcaps.extensions.programnodecontribution.VisualizedContribution;
import com.ur.swing.number.NumberField;
import com.ur.urcap.api.domain.program.structure.TreeNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.JComboBox;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Job 13: Move here on the pallet node, and the point list of the Layers node.
 */
class MoveHereAndPointsTest {

    /**
     * Joint angles in degrees for the line's start item. `teach` queues them as the scripted
     * user's answer to the joint dialog, and the pallet's move target is later compared with them.
     */
    private static final double[] START = {10, -80, 90, -100, -90, 0};
    private static final double[] END = {30, -70, 80, -100, -90, 20};
    /**
     * Joint angles in degrees taught to the separator item once separators are switched on.
     */
    private static final double[] SEPARATOR = {20, -90, 100, -100, -90, 0};

    private Host host;
    /**
     * Each set-position click takes one queued answer from this user's `joints` deque. `teach`
     * therefore adds exactly one entry just before it clicks.
     */
    private PalletTestSupport.ScriptedUser user;
    private TreeNode pallet;
    private TreeNode patterns;
    private TreeNode layers;
    private TreeNode line;

    /** A pallet with objects of 50 mm and a line of 3, both ends taught. */
    @BeforeEach
    void palletWithATaughtLine() {
        host = Host.boot();
        user = PalletTestSupport.scriptedUser();
        pallet = PalletTestSupport.insertPallet(host);
        host.select(pallet);
        // The first number field in the pallet's view is the object height. `enter` posts an
        // action event so the value is applied, not just typed. These 50 mm become the 0.05 m lift
        // between layers.
        enter(PalletTestSupport.components(host.getView(pallet), NumberField.class).get(0), "50");
        patterns = PalletTestSupport.child(pallet, Patterns.class);
        layers = PalletTestSupport.child(pallet, Layers.class);
        host.select(patterns);
        // Clicking Line adds a Line pattern under Patterns. Its first two children are the start
        // and end items taught below.
        ItemTest.named(host, patterns, "PatternsProgramNodeView.LineButton", null).doClick();
        line = PalletTestSupport.child(patterns, Pattern.class);
        teach(line.getChildren().get(0), START);
        teach(line.getChildren().get(1), END);
    }

    @AfterEach
    void reset() {
        // Clears the dialog user so this test's scripted answers cannot reach another test.
        Dialogs.setUser(null);
    }

    @Test
    void thePointListHoldsEveryItemOfEveryLayerLiftedByItsHeight() {
        // Two layers, each using the line of 3 objects, give 3 × 2 = 6 points.
        useLineOnLayers(2);

        List<Vector3d> points = points();
        assertEquals(6, points.size(), points::toString);
        Point3d start = PalletTestSupport.as(line.getChildren().get(0), Position.class).getActualToolPosition();
        Point3d end = PalletTestSupport.as(line.getChildren().get(1), Position.class).getActualToolPosition();
        Point3d middle = new Point3d();
        // The line holds 3 objects, so the middle item lies halfway between the two taught ends.
        middle.interpolate(start, end, 0.5);
        List<Vector3d> expected = new ArrayList<>();
        // Lifts in metres: the first layer stays at 0 and the second rises by the 50 mm object
        // height.
        for (double lift : new double[] {0, 0.05}) {
            for (Point3d p : List.of(start, middle, end)) {
                expected.add(new Vector3d(p.x, p.y, p.z + lift));
            }
        }
        assertSamePoints(expected, points);

        // With separators of 10 mm on both layers: the second layer rises above the first separator,
        // and each separator lies on top of its layer.
        host.select(patterns);
        ItemTest.named(host, patterns, "PatternsProgramNodeView.SeparatorCheckbox", null).doClick();
        enter(PalletTestSupport.components(host.getView(patterns), NumberField.class).get(0), "10");
        // The separator item is taken as the last child of Patterns, after the line pattern.
        TreeNode separatorItem = patterns.getChildren().get(patterns.getChildren().size() - 1);
        teach(separatorItem, SEPARATOR);
        Point3d separator = PalletTestSupport.as(separatorItem, Position.class).getActualToolPosition();
        List<Vector3d> withSeparators = new ArrayList<>();
        // The first three expected points are layer 1 and keep their height. The next three are
        // layer 2 and rise another 0.01 m for the 10 mm separator under them. For example, the end
        // point at z + 0.05 becomes z + 0.06.
        for (int i = 0; i < 6; i++) {
            Vector3d p = new Vector3d(expected.get(i));
            p.z += i < 3 ? 0 : 0.01;
            withSeparators.add(p);
        }
        // One separator sits on top of each layer. The first is at 0.05, the layer height. The
        // second is at 0.05 + 0.01 + 0.05 = 0.11.
        withSeparators.add(new Vector3d(separator.x, separator.y, separator.z + 0.05));
        withSeparators.add(new Vector3d(separator.x, separator.y, separator.z + 0.11));
        assertSamePoints(withSeparators, points());
    }

    @Test
    void thePalletMovesTheRobotToTheFirstItemToHandle() {
        // The pallet's contribution is used as a Positional. It stays undefined while Layers holds
        // no pattern.
        Positional palletNode = (Positional) host.getContribution(pallet);
        host.select(layers);
        assertTrue(palletNode.isUndefined(), "no pattern on the layer yet");

        useLineOnLayers(2);
        assertFalse(palletNode.isUndefined());
        Pose6d first = ItemTest.actualPose(PalletTestSupport.as(line.getChildren().get(0), Position.class));
        JointPositionVector joints = palletNode.getActualJointPositionVector();
        ItemTest.assertSamePose(first, Robot.toolPose(joints));
        // The offered joints must equal the start item's taught angles, converted by
        // `ItemTest.joints`, within 1e-6.
        assertTrue(ItemTest.joints(START).epsilonEquals(joints, 1e-6));
        // Moves the robot to the offered joints, then checks that the tool really lands on the
        // first item.
        Robot.moveTo(joints);
        ItemTest.assertSamePose(first, Robot.toolPose(Robot.getJoints()));

        // Depalletizing starts on the top layer, 50 mm up.
        host.select(pallet);
        ItemTest.named(host, pallet, null, "Depalletizing").doClick();
        ItemTest.assertSamePose(lifted(first, 0.05), Robot.toolPose(palletNode.getActualJointPositionVector()));

        // Palletizing again with a remembered counter at item 4: the start item is on the second layer.
        ItemTest.named(host, pallet, null, "Palletizing").doClick();
        ItemTest.named(host, pallet, "PalletProgramNodeView.rememberTraversal", null).doClick();
        // Remembering traversal makes the counter an installation variable, so its value is set
        // there by its display name.
        String counter = PalletTestSupport.as(pallet, Pallet.class).getCountVariable().getDisplayName();
        host.getInstallation().getVariables().getInstallationVariableByName(counter).setValue("4");
        ItemTest.assertSamePose(lifted(first, 0.05), Robot.toolPose(palletNode.getActualJointPositionVector()));
        // Lowering the counter from 4 to 3 brings the target back to the unlifted first pose.
        host.getInstallation().getVariables().getInstallationVariableByName(counter).setValue("3");
        ItemTest.assertSamePose(first, Robot.toolPose(palletNode.getActualJointPositionVector()));
    }

    /** The user picks the line on the first layer, then adds layers and picks it on each. */
    private void useLineOnLayers(int count) {
        host.select(layers);
        for (int i = 0; i < count; i++) {
            // The first layer already exists, so a layer is added only from the second pass on.
            if (i > 0) {
                PalletTestSupport.button(host, layers, "Add layer"::equals).doClick();
            }
            // Rows are listed last layer first.
            PalletTestSupport.components(host.getView(layers), JComboBox.class).get(0).setSelectedIndex(1);
        }
        assertTrue(PalletTestSupport.as(layers, Layers.class).isDefined());
    }

    private List<Vector3d> points() {
        // Copies the positions into a fresh list that the caller may keep and compare.
        return new ArrayList<>(((VisualizedContribution) host.getContribution(layers)).getPositionsAsVector3d());
    }

    private void teach(TreeNode item, double[] degrees) {
        Position position = PalletTestSupport.open(host, item, Position.class);
        user.joints.add(degrees);
        // The set button's text is "Set " followed by the item's name. Clicking it consumes the
        // joints queued just above.
        ItemTest.named(host, item, null, "Set " + position.getName()).doClick();
    }

    private static void enter(NumberField field, String text) {
        field.setText(text);
        // Fires the field's action listeners as Enter would, which applies the typed text.
        field.postActionEvent();
    }

    private static Pose6d lifted(Pose6d pose, double metres) {
        double[] p = pose.toArray();
        // Index 2 of the pose array is z, so the pose is raised by `metres` along z.
        p[2] += metres;
        return new Pose6d(p);
    }

    private static void assertSamePoints(List<Vector3d> expected, List<Vector3d> actual) {
        // Sorts both lists by z, then x, then y, each rounded to micrometres, so list order does
        // not matter. Points that differ only by float noise still sort alike: z = 0.0500000001
        // and z = 0.05 both round to 50000. Matching pairs are then compared within 1e-7.
        Comparator<Vector3d> order = Comparator.<Vector3d>comparingDouble(v -> Math.round(v.z * 1e6))
                .thenComparingDouble(v -> Math.round(v.x * 1e6)).thenComparingDouble(v -> Math.round(v.y * 1e6));
        List<Vector3d> e = new ArrayList<>(expected);
        List<Vector3d> a = new ArrayList<>(actual);
        e.sort(order);
        a.sort(order);
        // A length mismatch is reported with both full lists before any pairwise check runs.
        assertEquals(e.size(), a.size(), () -> "expected " + e + " but was " + a);
        for (int i = 0; i < e.size(); i++) {
            assertTrue(e.get(i).epsilonEquals(a.get(i), 1e-7), "expected " + e + " but was " + a);
        }
    }
}
