/*
 * Drives a pallet node's own view on a freshly booted host. It checks what each action changes in
 * the program variables, the installation variables, the node's data model and its child order.
 * Every test inserts a pallet and selects it, so its view exists before components are looked up.
 * A scripted user answers the dialogs: its queued texts feed the rename keyboards in order, and
 * its recorded warnings show which names were refused. Helpers find view components by component
 * name, list variable names by type and read child titles, so the assertions compare plain
 * strings.
 */
package com.ur.polyscope.pallet.impl;

import static com.ur.polyscope.pallet.impl.PalletTestSupport.as;
import static com.ur.polyscope.pallet.impl.PalletTestSupport.button;
import static com.ur.polyscope.pallet.impl.PalletTestSupport.child;
import static com.ur.polyscope.pallet.impl.PalletTestSupport.components;
import static com.ur.polyscope.pallet.impl.PalletTestSupport.insertPallet;
import static com.ur.polyscope.pallet.impl.PalletTestSupport.open;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ur.host.Host;
import com.ur.host.program.HostTreeNode;
import com.ur.host.program.HostURCapNode;
import com.ur.host.ui.Dialogs;
import com.ur.polyscope.pallet.impl.pallet.PalletProgramFeature;
import com.ur.polyscope.pallet.impl.pallet.PalletProgramNodeContribution;
import com.ur.polyscope.pallet.impl.patterns.Patterns;
import com.ur.swing.number.NumberField;
import com.ur.urcap.api.domain.program.nodes.ProgramNodeFactory;
import com.ur.urcap.api.domain.program.structure.TreeNode;
import com.ur.urcap.api.domain.variable.Variable;
import com.ur.view.variables.core.InstallationVariable;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The pallet's own view: inserting a pallet, renaming it and its counter, its object height,
 * feature and direction, and the remembered traversal.
 */
class PalletPropertiesTest {

    /**
     * The warning for a name that is too long. The 16-letter answer "abcdefghijklmnop" triggers
     * it, since the limit is 15.
     */
    private static final String CHARACTERS = "Start with a letter; use only letters, digits and _ (at most 15 characters)";

    private PalletTestSupport.ScriptedUser user;
    private Host host;
    private TreeNode node;
    private PalletProgramNodeContribution pallet;

    @BeforeEach
    void insertAndOpen() {
        user = PalletTestSupport.scriptedUser();
        host = Host.boot();
        node = insertPallet(host);
        // Selecting the node builds its view, which the helpers search for labels, fields and
        // buttons.
        pallet = open(host, node, PalletProgramNodeContribution.class);
    }

    @AfterEach
    void resetDialogs() {
        Dialogs.setUser(null);
    }

    @Test
    void insertingMakesTheVariablesTheFeaturesAndTheLockedChildren() {
        List<String> names = variables(Variable.Type.GLOBAL);
        // Inserting a pallet creates one global variable with the pallet's name plus five more
        // with these suffixes.
        for (String suffix : List.of("", "_cnt", "_lno", "_lct", "_sep", "_tct")) {
            assertTrue(names.contains("Pallet_1" + suffix), names::toString);
        }
        assertEquals("Pallet_1", label("palletName").getText());
        assertEquals("Pallet_1_cnt", label("countingVariable").getText());
        // The first pallet's two feature variables are named referencePoint and separatorPoint.
        // `assertFeature` ties each variable to its feature and to the naming service.
        assertFeature(pallet.getReferencePointVariable(), pallet.getReferencePointFeature(), "referencePoint");
        assertFeature(pallet.getSeparatorPointVariable(), pallet.getSeparatorFeature(), "separatorPoint");
        assertEquals(List.of("Patterns", "Layers", "At each item"), titles(node));
        assertTrue(((HostTreeNode) node).isChildSequenceLocked());

        // A second insert gets the next number and its own feature objects. It cannot reuse the
        // name referencePoint, which the first pallet already holds.
        PalletProgramNodeContribution second = as(insertPallet(host), PalletProgramNodeContribution.class);
        assertEquals("Pallet_2", second.getTitle());
        assertEquals("Pallet_2_cnt", second.getCountVariable().getDisplayName());
        assertTrue(variables(Variable.Type.GLOBAL).contains("Pallet_2_tct"));
        assertTrue(second.getReferencePointFeature() != pallet.getReferencePointFeature());
        assertTrue(second.getSeparatorFeature() != pallet.getSeparatorFeature());
        assertFalse(second.getReferencePointVariable().getDisplayName().equals("referencePoint"));
    }

    private void assertFeature(Variable variable, PalletProgramFeature feature, String name) {
        assertEquals(name, variable.getDisplayName());
        assertEquals(Variable.Type.FEATURE, variable.getType());
        assertEquals(name, feature.getName());
        // The naming service must hold exactly one entity, this feature, under the name.
        assertEquals(List.of(feature), host.getInternalAPI().getNamingService().getEntitiesWithName(name));
    }

    @Test
    void theNameKeyboardsApplyValidNamesAndRefuseTheOthersWithTheirMessage() throws Exception {
        addWaypoint("wp");
        String identifier = "A name must start with a letter and hold only letters, digits and underscores";
        // The rename keyboard takes answers in order until one is accepted. Each refused answer
        // adds one warning. The five refused are the empty name, the spaced name, the leading
        // digit, the 16 letters and "wp", which a waypoint already uses. "Box" is then accepted.
        rename(0, "", "a b", "1abc", "abcdefghijklmnop", "wp", "Box");
        assertEquals(List.of(identifier, "Spaces are not allowed", identifier, CHARACTERS,
                "A variable with this name already exists"), user.warnings);
        assertEquals("Box", label("palletName").getText());
        assertEquals("Box", pallet.getTitle());
        assertTrue(variables(Variable.Type.GLOBAL).contains("Box"));
        assertFalse(variables(Variable.Type.GLOBAL).contains("Pallet_1"));

        // A waypoint now has the pallet's name: the pallet's current name is still accepted.
        addWaypoint("Box");
        user.warnings.clear();
        rename(0, "Box");
        assertEquals(List.of(), user.warnings);
        // An empty queue shows that the single answer was accepted and the user was not asked
        // again.
        assertTrue(user.texts.isEmpty(), "asked again");

        // Index 1 picks the counter's rename button. The spaced answer is refused before "Count"
        // is applied.
        rename(1, "my count", "Count");
        assertEquals(List.of("Spaces are not allowed"), user.warnings);
        assertEquals("Count", label("countingVariable").getText());
        assertEquals("Count", pallet.getCountVariable().getDisplayName());
        addWaypoint("Count");
        user.warnings.clear();
        rename(1, "Count");
        assertEquals(List.of(), user.warnings);
    }

    @Test
    void heightAndFeatureAreStoredAndShown() throws Exception {
        NumberField height = components(host.getView(node), NumberField.class).get(0);
        // The first number field in the pallet's view is the object height. Posting an action
        // event applies it to the model.
        height.setText("25");
        height.postActionEvent();
        assertEquals(25.0, pallet.getObjectHeight(), 1e-9);
        assertTrue(pallet.isDefined());
        host.select(node);
        // Reselecting the node rebuilds the shown value from the stored 25.0, which appears as
        // "25".
        assertEquals("25", height.getText());
        // Emptying the field removes the objectHeight key from the model, which leaves the pallet
        // undefined.
        height.setText("");
        height.postActionEvent();
        assertFalse(model().isSet("objectHeight"));
        assertFalse(pallet.isDefined());

        JComboBox<?> feature = named(JComboBox.class, "PalletProgramNodeView.feature");
        List<Object> offered = new ArrayList<>();
        for (int i = 0; i < feature.getItemCount(); i++) {
            offered.add(feature.getItemAt(i));
        }
        // The feature combo box offers Plane_1 and Base in this order, with Base selected by
        // default.
        assertEquals(List.of("Plane_1", "Base"), offered);
        assertEquals("Base", feature.getSelectedItem());
        feature.setSelectedItem("Plane_1");
        assertEquals("Plane_1", pallet.getPalletFeatureName());
        assertEquals("Plane_1", model().get("palletFeature", ""));

        // Tilts the robot's mounting before reselecting Base, which brings up the tilt warning as
        // a tooltip.
        host.getInstallation().setMountingTiltAngle(0.5);
        feature.setSelectedItem("Base");
        // Running an empty task on the event thread and waiting lets any queued Swing events
        // finish before the asserts.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals("Base", model().get("palletFeature", ""));
        assertEquals("The robot is not mounted upright. Check the direction of the pallet feature.", feature.getToolTipText());
    }

    @Test
    void theDirectionPutsTheSeparatorActionAfterOrBeforeAtEachItem() {
        TreeNode patterns = child(node, Patterns.class);
        host.select(patterns);
        // Switches the separator on from the Patterns view by finding its checkbox by name.
        components(host.getView(patterns), JCheckBox.class).stream()
                .filter(c -> "PatternsProgramNodeView.SeparatorCheckbox".equals(c.getName())).findFirst().orElseThrow().doClick();
        // While palletizing, the Separator action follows At each item.
        assertEquals(List.of("Patterns", "Layers", "At each item", "Separator action"), titles(node));

        host.select(node);
        // Depalletizing moves Separator action before At each item, and Palletizing moves it back.
        button(host, node, "Depalletizing"::equals).doClick();
        assertFalse(pallet.isPalletizing());
        assertEquals(List.of("Patterns", "Layers", "Separator action", "At each item"), titles(node));
        button(host, node, "Palletizing"::equals).doClick();
        assertTrue(pallet.isPalletizing());
        assertEquals(List.of("Patterns", "Layers", "At each item", "Separator action"), titles(node));
    }

    @Test
    void rememberTraversalMovesTheCounterToTheInstallationAndBack() {
        JCheckBox remember = named(JCheckBox.class, "PalletProgramNodeView.rememberTraversal");
        // Remembering traversal turns the counter into a persisted installation variable with the
        // same name. It also drops the counter from the program's global variables.
        remember.doClick();
        Variable counter = pallet.getCountVariable();
        assertEquals(Variable.Type.VALUE_PERSISTED, counter.getType());
        assertEquals("Pallet_1_cnt", counter.getDisplayName());
        assertFalse(variables(Variable.Type.GLOBAL).contains("Pallet_1_cnt"));
        InstallationVariable installed = host.getInstallation().getVariables().getInstallationVariableByName("Pallet_1_cnt");
        installed.setValue("7");
        // The pallet's start item count follows the installation value, here 7.
        assertEquals(7, pallet.getStartItemCount());
        NumberField height = components(host.getView(node), NumberField.class).get(0);
        height.setText("30");
        height.postActionEvent();
        assertTrue(pallet.isDefined());
        // An installation that lost the counter leaves the pallet undefined until it is opened.
        host.getInstallation().getVariables().removeInstallationVariable("Pallet_1_cnt");
        assertFalse(pallet.isDefined());
        host.select(node);
        assertTrue(pallet.isDefined());
        assertEquals("Pallet_1_cnt", label("countingVariable").getText());
        assertEquals(1, pallet.getStartItemCount());
        // Sets the value back to 7 so the rename below can show that the value survives.
        host.getInstallation().getVariables().getInstallationVariableByName("Pallet_1_cnt").setValue("7");

        // Renaming the remembered counter renames the installation variable.
        rename(1, "Stack");
        assertEquals("Stack", pallet.getCountVariable().getDisplayName());
        assertEquals(7, pallet.getStartItemCount());

        // Unchecking makes the counter global again under the current name "Stack". It removes the
        // installation variable, and the start count falls back to 1.
        remember.doClick();
        assertEquals(Variable.Type.GLOBAL, pallet.getCountVariable().getType());
        assertEquals("Stack", pallet.getCountVariable().getDisplayName());
        assertNull(host.getInstallation().getVariables().getInstallationVariableByName("Stack"));
        assertEquals(1, pallet.getStartItemCount());
    }

    /** The user clicks the pallet's (0) or counter's (1) rename button and types the answers. */
    private void rename(int which, String... answers) {
        // Queues every answer first, because the keyboard may ask several times inside the single
        // click below.
        user.texts.addAll(List.of(answers));
        // Skips buttons inside a JComboBox, such as a combo box's arrow button. `which` then
        // counts only the rename buttons.
        components(host.getView(node), JButton.class).stream().filter(b -> !(b.getParent() instanceof JComboBox))
                .skip(which).findFirst().orElseThrow().doClick();
    }

    private void addWaypoint(String name) throws Exception {
        ProgramNodeFactory factory = host.getProgramAPI().getProgramModel().getProgramNodeFactory();
        // Adds a Move node holding a named waypoint at the program's top level. Its name then
        // competes with the pallet's names.
        host.getProgram().addChild(factory.createMoveNodeNoTemplate()).addChild(factory.createWaypointNode(name));
    }

    private com.ur.urcap.api.domain.data.DataModel model() {
        // The pallet's stored values are read straight from the host node's data model.
        return ((HostURCapNode) node.getProgramNode()).getModel();
    }

    private List<String> variables(Variable.Type type) {
        // Lists only the display names of variables of the given type.
        return host.getProgramAPI().getVariableModel().get(v -> v.getType() == type).stream()
                .map(Variable::getDisplayName).collect(Collectors.toList());
    }

    private static List<String> titles(TreeNode n) {
        // Child titles come from each tree node's toString.
        return n.getChildren().stream().map(Object::toString).collect(Collectors.toList());
    }

    private JLabel label(String name) {
        return named(JLabel.class, "PalletProgramNodeView." + name);
    }

    private <T extends Component> T named(Class<T> kind, String name) {
        // Returns the first component of the kind with this exact component name. If none exists,
        // `orElseThrow` fails the test.
        return components(host.getView(node), kind).stream().filter(c -> name.equals(c.getName())).findFirst().orElseThrow();
    }
}
