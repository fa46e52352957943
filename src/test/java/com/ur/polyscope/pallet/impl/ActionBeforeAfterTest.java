/*
 * Tests the Action Before and Action After children of a pallet node through a booted host and the
 * Swing views it shows. The setup inserts a pallet, opens its contribution and ticks both include
 * check boxes, so both action nodes exist. The first test deletes each action from its own view
 * and checks the pallet's boxes and the order when one is included again. The second builds two
 * taught patterns on two layers, renames the count variable, and checks the guard that each action
 * writes around its children against the layers' total.
 */
package com.ur.polyscope.pallet.impl;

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
import com.ur.host.ui.Dialogs;
import com.ur.polyscope.pallet.impl.actionafter.ActionAfter;
import com.ur.polyscope.pallet.impl.actionbefore.ActionBefore;
import com.ur.polyscope.pallet.impl.layers.Layers;
import com.ur.polyscope.pallet.impl.pallet.PalletProgramNodeContribution;
import com.ur.polyscope.pallet.impl.pattern.Pattern;
import com.ur.polyscope.pallet.impl.patterns.Patterns;
import com.ur.urcap.api.contribution.ProgramNodeContribution;
import com.ur.urcap.api.domain.program.nodes.builtin.FolderNode;
import com.ur.urcap.api.domain.program.structure.TreeNode;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.variable.Variable;
import com.ur.urcap.domain.variable.AbstractVariable;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The Action Before and Action After nodes a pallet includes: their views' Delete and their script.
 */
class ActionBeforeAfterTest {

    /**
     * Shared by both tests and the private helpers, and set up fresh before each test.
     */
    private Host host;
    private TreeNode node;
    private PalletProgramNodeContribution pallet;

    @BeforeEach
    void insertPalletWithBothActions() {
        PalletTestSupport.scriptedUser();
        host = Host.boot();
        node = insertPallet(host);
        pallet = open(host, node, PalletProgramNodeContribution.class);
        // Ticking the two boxes is what gives child(node, kind) an ActionBefore and an ActionAfter
        // to find in both tests.
        includeBox("before").doClick();
        includeBox("after").doClick();
    }

    @AfterEach
    void resetDialogs() {
        // Clears the dialog user so answers queued by one test cannot carry into the next.
        Dialogs.setUser(null);
    }

    @Test
    void deleteOnEachRemovesItThroughThePalletAndClearsItsBox() {
        for (Class<?> kind : List.of(ActionBefore.class, ActionAfter.class)) {
            TreeNode action = child(node, kind);
            host.select(action);
            // The first label in an action's view shows the same title the host gives that node.
            List<JLabel> labels = components(host.getView(action), JLabel.class);
            assertEquals(host.getTitle(action), labels.get(0).getText());
            List<JButton> buttons = components(host.getView(action), JButton.class);
            // The view is expected to hold exactly one button, its Delete, so clicking index 0 is
            // unambiguous.
            assertEquals(1, buttons.size());

            buttons.get(0).doClick();

            assertNull(child(node, kind), kind.getSimpleName() + " is still below the pallet");
        }
        // Once both actions are gone only these three children remain, in this order, compared
        // through each child's toString.
        assertEquals(List.of("Patterns", "Layers", "At each item"), titles(node));

        host.select(node);
        assertFalse(includeBox("before").isSelected());
        assertFalse(includeBox("after").isSelected());
        includeBox("before").doClick();
        // Including Action Before again puts it at index 0, ahead of Patterns, and not at the end.
        assertTrue(PalletTestSupport.is(node.getChildren().get(0), ActionBefore.class), "included again first");
    }

    @Test
    void beforeRunsOnTheFirstItemAndAfterOnTheLastOfThePalletsCounter() throws Exception {
        // A line pattern and a grid, taught and each on one layer.
        TreeNode patterns = child(node, Patterns.class);
        host.select(patterns);
        named(patterns, "PatternsProgramNodeView.LineButton", AbstractButton.class).doClick();
        named(patterns, "PatternsProgramNodeView.GridButton", AbstractButton.class).doClick();
        PalletTestSupport.ScriptedUser user = PalletTestSupport.scriptedUser();
        // Counts the taught items across both patterns so that each item gets different joints.
        // Item k gets {10k, -90-2k, 90+k, -90, -90, 0}; for example, the third item (k = 2) is
        // taught at {20, -94, 92, -90, -90, 0}.
        int k = 0;
        for (TreeNode pattern : patterns.getChildren()) {
            for (TreeNode item : pattern.getChildren()) {
                host.select(item);
                // The joints are queued before the click because the Set button takes the pose
                // from the scripted user's queue.
                user.joints.add(new double[] {10 * k, -90 - 2 * k, 90 + k, -90, -90, 0});
                button(host, item, t -> t.startsWith("Set ")).doClick();
                k++;
            }
        }
        TreeNode layers = child(node, Layers.class);
        host.select(layers);
        button(host, layers, "Add layer"::equals).doClick();
        // The two layers get different entries of their combo boxes, index 1 and index 2, so the
        // total below spans more than one pattern.
        named(layers, "Layer_0", JComboBox.class).setSelectedIndex(1);
        named(layers, "Layer_1", JComboBox.class).setSelectedIndex(2);
        int total = PalletTestSupport.as(layers, Layers.class).getPoints();
        // The check that the total is larger than the first pattern's own count confirms that the
        // second layer adds to it.
        assertTrue(total > PalletTestSupport.as(patterns.getChildren().get(0), Pattern.class).getPoints());

        // The user renames the counter and adds nodes under both actions.
        host.select(node);
        // Queues the new name that the dialog opened by the button below will receive.
        user.texts.add("Boxes");
        // Skips buttons whose parent is a combo box, because a Swing combo box holds its arrow
        // button as a child. The test then clicks the second remaining button, the one that opens
        // the rename dialog.
        components(host.getView(node), JButton.class).stream().filter(b -> !(b.getParent() instanceof JComboBox))
                .skip(1).findFirst().orElseThrow().doClick();
        assertEquals("Boxes", pallet.getCountVariable().getDisplayName());
        addFolder(child(node, ActionBefore.class), "Prepare");
        addFolder(child(node, ActionAfter.class), "Finish");

        // Action Before runs its children only when the counter equals 1, and Action After only
        // when it equals the total. For example, a total of 12 gives "if Boxes == 12:". The guard
        // uses the renamed variable, not its default name.
        assertEquals(List.of("if Boxes == 1:", "# Prepare", "end"), script(child(node, ActionBefore.class)));
        assertEquals(List.of("if Boxes == " + total + ":", "# Finish", "end"), script(child(node, ActionAfter.class)));
        List<String> palletScript = script(node);
        // The pallet writes the same total into its own script, so the count the actions compare
        // against and the pallet's count agree.
        assertTrue(palletScript.contains("Pallet_1_tct = " + total), palletScript::toString);
    }

    private void addFolder(TreeNode parent, String name) throws Exception {
        // The folder comes from the host's program node factory. Its name is the title that the
        // script fake prints for it.
        FolderNode folder = host.getProgramAPI().getProgramModel().getProgramNodeFactory().createFolderNode();
        folder.setName(name);
        parent.addChild(folder);
    }

    /** The node's own script lines, with each child written as a comment of its title. */
    private List<String> script(TreeNode action) {
        // Records each ScriptWriter call as a readable line. writeChildren prints each child only
        // as "# title" and does not generate the child's script, so the lines show the node's own
        // script alone.
        List<String> lines = new ArrayList<>();
        ProgramNodeContribution contribution = host.getContribution(action);
        contribution.generateScript(new ScriptWriter() {
            public void assign(String name, String expression) {
                lines.add(name + " = " + expression);
            }

            public void assign(Variable variable, String expression) {
                assign(getResolvedVariableName(variable), expression);
            }

            public void ifCondition(String expression) {
                lines.add("if " + expression + ":");
            }

            public void elseIfCondition(String expression) {
                lines.add("elif " + expression + ":");
            }

            public void elseCondition() {
                lines.add("else:");
            }

            public void end() {
                lines.add("end");
            }

            public void appendLine(String line) {
                lines.add(line);
            }

            public void writeChildren() {
                action.getChildren().forEach(c -> lines.add("# " + host.getTitle(c)));
            }

            public String getResolvedVariableName(Variable variable) {
                // Assumes each variable passed in is the host's AbstractVariable, whose script
                // name is what a generated assignment would use.
                return ((AbstractVariable) variable).getScriptName();
            }
        });
        return lines;
    }

    private JCheckBox includeBox(String which) {
        // Builds the component name from the word given. For example, "before" becomes
        // "PalletProgramNodeView.actionBefore".
        return named(node, "PalletProgramNodeView.action" + Character.toUpperCase(which.charAt(0)) + which.substring(1), JCheckBox.class);
    }

    /**
     * Returns the first component of the given type whose name matches exactly, and fails with "no
     * " plus the name when there is none.
     */
    private <T extends Component> T named(TreeNode n, String name, Class<T> kind) {
        return components(host.getView(n), kind).stream().filter(c -> name.equals(c.getName())).findFirst()
                .orElseThrow(() -> new AssertionError("no " + name));
    }

    private static List<String> titles(TreeNode n) {
        List<String> titles = new ArrayList<>();
        n.getChildren().forEach(c -> titles.add(c.toString()));
        return titles;
    }
}
