/*
 * Drives item nodes (Position) of a pallet through their views. Items are taught through a
 * scripted robot position dialog, and the tests check their defined state, their actual pose
 * relative to the pallet's feature, Move here, renaming and deleting, and how teaching changes the
 * pallet's counter and separator feature. Before each test a host is booted, a scripted user
 * created and a pallet inserted, and its Patterns child is kept. Patterns are added by clicking
 * the Patterns view's buttons. The user's queued joints, texts and confirms are taken up by the
 * dialogs the clicked buttons open, so each answer has to be queued before its click.
 */
package com.ur.polyscope.pallet.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ur.host.Host;
import com.ur.host.Robot;
import com.ur.host.installation.HostInstallation;
import com.ur.host.ui.Dialogs;
import com.ur.monitor.model.JointPositionVector;
import com.ur.monitor.model.Pose6d;
import com.ur.polyscope.pallet.impl.layers.Layers;
import com.ur.polyscope.pallet.impl.pallet.Pallet;
import com.ur.polyscope.pallet.impl.pattern.Pattern;
import com.ur.polyscope.pallet.impl.patterns.Patterns;
import com.ur.polyscope.pallet.impl.position.Position;
import com.ur.polyscope.viewfacade.visualizer.Pose6dTransformUtils;
import com.ur.urcap.api.domain.program.structure.TreeNode;

import java.awt.Component;
import java.util.List;
import java.util.stream.Collectors;

import javax.media.j3d.Transform3D;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.vecmath.Matrix4d;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Job 6: an item node taught from the robot, the robot moved to it, renamed and deleted.
 */
class ItemTest {

    /**
     * Joint angles in degrees; joints() turns them into radians.
     */
    private static final double[] FIRST = {10, -80, 90, -100, -90, 0};
    private static final double[] SECOND = {30, -70, 80, -100, -90, 20};

    private Host host;
    private PalletTestSupport.ScriptedUser user;
    private TreeNode pallet;
    private TreeNode patterns;

    @BeforeEach
    void insertPallet() {
        host = Host.boot();
        user = PalletTestSupport.scriptedUser();
        pallet = PalletTestSupport.insertPallet(host);
        // Kept so addPattern and the separator checkbox can reach the Patterns view.
        patterns = PalletTestSupport.child(pallet, Patterns.class);
    }

    @AfterEach
    void reset() {
        Dialogs.setUser(null);
    }

    @Test
    void teachingTheItemsDefinesThemAndTheLinePattern() {
        // A line pattern has two items: index 0 is the start and index 1 the end.
        TreeNode line = addPattern("PatternsProgramNodeView.LineButton");
        List<TreeNode> items = line.getChildren();
        Position start = PalletTestSupport.open(host, items.get(0), Position.class);
        assertFalse(start.isDefined());
        // Move here stays disabled until the item is taught.
        assertFalse(named(host, items.get(0), null, "Move here").isEnabled());

        // Cancelling the robot position dialog keeps the item untaught.
        named(host, items.get(0), null, "Set StartItem_1").doClick();
        assertFalse(start.isDefined());

        teach(items.get(0), FIRST);
        assertTrue(start.isDefined());
        // Teaching leaves the robot at the entered joints, which are compared in radians.
        assertTrue(joints(FIRST).epsilonEquals(Robot.getJoints(), 1e-12));
        assertTrue(named(host, items.get(0), null, "Move here").isEnabled());
        String shown = labels(items.get(0));
        // The view shows joints in degrees: Base 10 is FIRST[0] and Elbow 90 is FIRST[2].
        assertTrue(shown.contains("Base: 10") && shown.contains("Elbow: 90"), shown);
        Patterns patternsNode = PalletTestSupport.as(patterns, Patterns.class);
        assertTrue(patternsNode.getDefinedPatterns().isEmpty(), "a line with one taught end is not defined");

        teach(items.get(1), SECOND);
        // With both ends taught, the line is the only defined pattern.
        assertEquals(List.of(PalletTestSupport.as(line, Pattern.class)), patternsNode.getDefinedPatterns());
    }

    @Test
    void theActualPositionIsTheTaughtPoseAndFollowsThePalletFeature() {
        // A new irregular pattern starts with a single item.
        TreeNode item = addPattern("PatternsProgramNodeView.IrregularButton").getChildren().get(0);
        teach(item, FIRST);
        Position position = PalletTestSupport.as(item, Position.class);
        Pose6d taught = Robot.toolPose(joints(FIRST));
        // On Base, the actual pose is the forward kinematics of the taught joints.
        assertSamePose(taught, actualPose(position));
        assertTrue(joints(FIRST).epsilonEquals(position.getActualJointPositions(), 1e-9));

        // Choosing the plane feature carries the item with it: plane * (taught pose on Base).
        HostInstallation installation = host.getInstallation();
        selectFeature(HostInstallation.PLANE_NAME);
        // The installation's first user feature is used as the plane's frame. Multiplying on the
        // right gives plane * taught, the item's pose carried onto the plane.
        Transform3D expected = installation.getUserFeatures().get(0).getTransform();
        expected.mul(Pose6dTransformUtils.getTransform3D(taught));
        Pose6d onPlane = Pose6dTransformUtils.getPose6dEquivalentOfTransform3D(expected);
        assertSamePose(onPlane, actualPose(position));

        // Inverse kinematics near the taught joints gives joints whose tool pose is that pose.
        JointPositionVector actual = position.getActualJointPositions();
        // The actual joints differ from FIRST by more than 1e-3, so they were recomputed and not
        // reused.
        assertFalse(joints(FIRST).epsilonEquals(actual, 1e-3));
        assertSamePose(onPlane, Robot.toolPose(actual));

        // Move here: refused leaves the robot, confirmed moves it to the item.
        PalletTestSupport.open(host, item, Position.class);
        // The queued false refuses Move here's confirmation, so the robot stays at FIRST, where
        // the teach above left it.
        user.confirms.add(false);
        named(host, item, null, "Move here").doClick();
        assertTrue(joints(FIRST).epsilonEquals(Robot.getJoints(), 1e-12));
        // No refusal is queued now, and the click moves the robot to the item's actual joints.
        named(host, item, null, "Move here").doClick();
        assertTrue(actual.epsilonEquals(Robot.getJoints(), 1e-12));
        assertSamePose(onPlane, Robot.toolPose(Robot.getJoints()));

        // Taught again on the plane and Base chosen back: inverse(plane) * (taught pose).
        teach(item, SECOND);
        Pose6d taughtOnPlane = Robot.toolPose(joints(SECOND));
        // Taught while the plane is chosen, so the actual pose is the tool pose itself with no
        // further transform.
        assertSamePose(taughtOnPlane, actualPose(position));
        selectFeature("Base");
        Transform3D back = installation.getUserFeatures().get(0).getTransform();
        back.invert();
        back.mul(Pose6dTransformUtils.getTransform3D(taughtOnPlane));
        assertSamePose(Pose6dTransformUtils.getPose6dEquivalentOfTransform3D(back), actualPose(position));
    }

    @Test
    void renameFollowsTheNameRulesAndOnlyIrregularItemsAreDeleted() {
        TreeNode line = addPattern("PatternsProgramNodeView.LineButton");
        TreeNode end = line.getChildren().get(1);
        Position endItem = PalletTestSupport.open(host, end, Position.class);
        // Relies on component order in the item's view: index 0 is rename and index 1 is delete.
        AbstractButton rename = buttons(end).get(0);

        // Four answers for one rename. The three warnings show the first three names are refused
        // one after another and only "Drop_A" is taken.
        user.texts.addAll(List.of("has space", "9lives", "ThisNameIsTooLong", "Drop_A"));
        rename.doClick();
        assertEquals(3, user.warnings.size(), user.warnings::toString);
        assertEquals("Drop_A", endItem.getName());
        assertEquals("Drop_A", host.getTitle(end));
        assertTrue(labels(end).contains("Drop_A"));
        // The Set button's text follows the new name, which is why teach builds it from getName().
        assertEquals("Set Drop_A", named(host, end, null, "Set Drop_A").getText());
        // The text queue is empty now, so this rename gets no answer.
        rename.doClick();
        assertEquals("Drop_A", endItem.getName(), "cancel keeps the name");
        assertFalse(buttons(end).get(1).isVisible(), "a line end cannot be deleted");

        TreeNode irregular = addPattern("PatternsProgramNodeView.IrregularButton");
        host.select(irregular);
        named(host, irregular, null, "Add item").doClick();
        // Add item appends a second item named Item_2.
        assertEquals(2, irregular.getChildren().size());
        TreeNode second = irregular.getChildren().get(1);
        Position secondItem = PalletTestSupport.open(host, second, Position.class);
        assertEquals("Item_2", secondItem.getName());
        assertTrue(buttons(second).get(1).isVisible());
        // The delete button is visible for irregular items, and clicking it removes Item_2.
        buttons(second).get(1).doClick();
        assertEquals(List.of("Item_1"), irregular.getChildren().stream()
                .map(n -> PalletTestSupport.as(n, Position.class).getName()).collect(Collectors.toList()));
    }

    @Test
    void teachingTellsThePallet() {
        TreeNode line = addPattern("PatternsProgramNodeView.LineButton");
        TreeNode irregular = addPattern("PatternsProgramNodeView.IrregularButton");
        teach(line.getChildren().get(0), FIRST);
        teach(line.getChildren().get(1), SECOND);
        host.select(pallet);
        named(host, pallet, "PalletProgramNodeView.rememberTraversal", null).doClick();
        TreeNode layers = PalletTestSupport.child(pallet, Layers.class);
        host.select(layers);
        // Index 1 is the first defined pattern; only the line qualifies, since the irregular item
        // is not taught.
        PalletTestSupport.components(host.getView(layers), JComboBox.class).get(0).setSelectedIndex(1);
        assertTrue(PalletTestSupport.as(layers, Layers.class).isPatternUsed(PalletTestSupport.as(line, Pattern.class)));
        Pallet palletNode = PalletTestSupport.as(pallet, Pallet.class);

        // Teaching an item of an unused pattern keeps the remembered counter, of a used one resets it.
        counter().setValue("4");
        teach(irregular.getChildren().get(0), SECOND);
        assertEquals(4, palletNode.getStartItemCount());
        teach(line.getChildren().get(1), SECOND);
        // The line is used by a layer, so teaching its end resets the start count to 1.
        assertEquals(1, palletNode.getStartItemCount());
        // An installation that lost the counter: teaching an item of a used pattern still works.
        host.getInstallation().getVariables().removeInstallationVariable(palletNode.getCountVariable().getDisplayName());
        teach(line.getChildren().get(1), FIRST);
        assertEquals(1, palletNode.getStartItemCount());

        // The separator item sets the pallet's separator feature at its taught pose.
        host.select(patterns);
        named(host, patterns, "PatternsProgramNodeView.SeparatorCheckbox", null).doClick();
        // The checkbox adds a Separator item as the last child of Patterns.
        TreeNode separator = patterns.getChildren().get(patterns.getChildren().size() - 1);
        assertEquals("Separator", PalletTestSupport.as(separator, Position.class).getName());
        assertTrue(palletNode.getSeparatorFeature().isUndefined());
        teach(separator, FIRST);
        assertFalse(palletNode.getSeparatorFeature().isUndefined());
        // The separator feature's transform equals the tool pose of the joints it was taught with.
        assertSamePose(Robot.toolPose(joints(FIRST)),
                Pose6dTransformUtils.getPose6dEquivalentOfTransform3D(palletNode.getSeparatorFeature().getTransform()));
    }

    private com.ur.view.variables.core.InstallationVariable counter() {
        // Looks up the installation variable whose name is the display name of the pallet's count
        // variable.
        String name = PalletTestSupport.as(pallet, Pallet.class).getCountVariable().getDisplayName();
        return host.getInstallation().getVariables().getInstallationVariableByName(name);
    }

    private TreeNode addPattern(String buttonName) {
        host.select(patterns);
        named(host, patterns, buttonName, null).doClick();
        List<TreeNode> all = patterns.getChildren().stream().filter(n -> PalletTestSupport.is(n, Pattern.class))
                .collect(Collectors.toList());
        // Patterns can also hold the separator item, so only Pattern children are counted, and the
        // newest pattern is the last one.
        return all.get(all.size() - 1);
    }

    /** The user opens the item, clicks Set and enters the joints (degrees) in the robot position dialog. */
    private void teach(TreeNode item, double[] degrees) {
        Position position = PalletTestSupport.open(host, item, Position.class);
        // Queued before the click, because the dialog that the Set click opens reads it during
        // that click.
        user.joints.add(degrees);
        named(host, item, null, "Set " + position.getName()).doClick();
    }

    private void selectFeature(String name) {
        host.select(pallet);
        // The feature combo is found by its component name; if it is missing, orElseThrow fails
        // the test.
        PalletTestSupport.components(host.getView(pallet), JComboBox.class).stream()
                .filter(c -> "PalletProgramNodeView.feature".equals(c.getName())).findFirst().orElseThrow()
                .setSelectedItem(name);
        // Choosing an entry in the view must update the pallet's feature name.
        assertEquals(name, PalletTestSupport.as(pallet, Pallet.class).getPalletFeatureName());
    }

    private List<AbstractButton> buttons(TreeNode node) {
        return PalletTestSupport.components(host.getView(node), AbstractButton.class);
    }

    private String labels(TreeNode node) {
        // Hidden labels are dropped, and the visible texts are joined with "|" so assertions can
        // search one string.
        return PalletTestSupport.components(host.getView(node), JLabel.class).stream()
                .filter(l -> isVisibleUpTo(l, host.getView(node))).map(JLabel::getText).collect(Collectors.joining("|"));
    }

    private static boolean isVisibleUpTo(Component c, Component top) {
        // Walks up the parents up to, but not including, top. If top is not an ancestor, the walk
        // checks every parent up to the root.
        for (Component at = c; at != null && at != top; at = at.getParent()) {
            if (!at.isVisible()) {
                return false;
            }
        }
        return true;
    }

    /** The component of the node's view with the given name, or else the button with the given text. */
    static AbstractButton named(Host host, TreeNode node, String name, String text) {
        // A non-null name is matched against component names; otherwise text is matched against
        // button text, which must then be non-null. The first match wins, and an AssertionError is
        // thrown if there is none.
        return PalletTestSupport.components(host.getView(node), AbstractButton.class).stream()
                .filter(b -> name != null ? name.equals(b.getName()) : text.equals(b.getText())).findFirst()
                .orElseThrow(() -> new AssertionError("no " + (name != null ? name : text)));
    }

    static JointPositionVector joints(double[] degrees) {
        // For example, 90 degrees becomes pi/2.
        return new JointPositionVector(Math.toRadians(degrees[0]), Math.toRadians(degrees[1]), Math.toRadians(degrees[2]),
                Math.toRadians(degrees[3]), Math.toRadians(degrees[4]), Math.toRadians(degrees[5]));
    }

    static Pose6d actualPose(Position position) {
        return new Pose6d(position.getActualToolPosition(), position.getActualToolAxisAngle());
    }

    /** Same frame: compared as transforms, as a rotation vector near pi has two forms. */
    static void assertSamePose(Pose6d expected, Pose6d actual) {
        // Both poses are turned into 4x4 matrices and compared entry by entry within 1e-7.
        Matrix4d e = new Matrix4d();
        Matrix4d a = new Matrix4d();
        Pose6dTransformUtils.getTransform3D(expected).get(e);
        Pose6dTransformUtils.getTransform3D(actual).get(a);
        assertTrue(e.epsilonEquals(a, 1e-7), () -> "expected " + expected + " but was " + actual);
    }
}
