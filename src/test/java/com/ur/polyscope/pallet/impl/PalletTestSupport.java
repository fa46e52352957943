package com.ur.polyscope.pallet.impl;

import com.ur.host.Host;
import com.ur.host.ui.Dialogs;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.domain.program.nodes.contributable.URCapProgramNode;
import com.ur.urcap.api.domain.program.structure.TreeNode;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;

/**
 * What the tests share: the host booted as it boots the plug-in, a scripted user answering the
 * host's dialogs, and lookups in the program tree and in a node's view.
 */
public final class PalletTestSupport {

    private PalletTestSupport() {
    }

    /**
     * A user whose answers are queued by the test; with nothing queued it confirms and cancels
     * every question. Warnings are recorded.
     */
    public static final class ScriptedUser implements Dialogs.User {
        public final Deque<Boolean> confirms = new ArrayDeque<>();
        public final Deque<String> texts = new ArrayDeque<>();
        public final Deque<double[]> joints = new ArrayDeque<>();
        public final List<String> warnings = new ArrayList<>();

        @Override
        public boolean confirm(String title, String message, String okText, String cancelText) {
            // A queued false cancels once; with nothing queued every question is confirmed.
            return confirms.isEmpty() || confirms.poll();
        }

        @Override
        public void warn(String title, String message) {
            warnings.add(message);
        }

        @Override
        public String askText(String title, String initialValue) {
            // Null when no answer is queued.
            return texts.poll();
        }

        @Override
        public double[] askJoints(String title, double[] initialDegrees) {
            // Null when no joints are queued.
            return joints.poll();
        }
    }

    /** Sets a fresh scripted user as the one answering the host's dialogs. */
    public static ScriptedUser scriptedUser() {
        ScriptedUser user = new ScriptedUser();
        Dialogs.setUser(user);
        return user;
    }

    /** The user's Insert of a Pallet node. */
    public static TreeNode insertPallet(Host host) {
        // Relies on the pallet being the first insertable service.
        return host.insert(host.getInsertableServices().get(0));
    }

    /** The registered service of the given class. */
    public static SwingProgramNodeService<?, ?> service(Host host, Class<?> serviceClass) {
        return host.getServices().stream().filter(serviceClass::isInstance).findFirst().orElseThrow();
    }

    /** The first child of the node whose plug-in node is of the given kind, or null. */
    public static TreeNode child(TreeNode parent, Class<?> kind) {
        // Null when no child is of that kind, so callers can assert on absence.
        return parent.getChildren().stream().filter(c -> is(c, kind)).findFirst().orElse(null);
    }

    /** Whether the tree node holds a plug-in node of the given kind. */
    public static boolean is(TreeNode node, Class<?> kind) {
        // The instanceof check comes first so a node that is not a plug-in node gives false
        // instead of a ClassCastException.
        return node.getProgramNode() instanceof URCapProgramNode && ((URCapProgramNode) node.getProgramNode()).canGetAs(kind);
    }

    /** The plug-in node of the tree node as the given kind. */
    public static <T> T as(TreeNode node, Class<T> kind) {
        // Throws ClassCastException if the tree node does not hold a plug-in node.
        return ((URCapProgramNode) node.getProgramNode()).getAs(kind);
    }

    /** The node selected in the editor, as the user clicks it: its view opens. */
    public static <T> T open(Host host, TreeNode node, Class<T> kind) {
        // Selecting first opens the view, which the returned node's state may depend on.
        host.select(node);
        return as(node, kind);
    }

    /** The first button in the node's view whose text satisfies the test. */
    public static AbstractButton button(Host host, TreeNode node, Predicate<String> text) {
        List<AbstractButton> found = new ArrayList<>();
        collect(host.getView(node), AbstractButton.class, found);
        // Buttons with no text are skipped before the test sees them.
        return found.stream().filter(b -> b.getText() != null && text.test(b.getText())).findFirst()
                .orElseThrow(() -> new AssertionError("no such button in the view"));
    }

    /** The button in the node's view with the given component name or action "InternalName". */
    public static AbstractButton named(Host host, TreeNode node, String name) {
        return components(host.getView(node), AbstractButton.class).stream()
                .filter(b -> name.equals(b.getName())
                        || (b.getAction() != null && name.equals(b.getAction().getValue("InternalName"))))
                .findFirst().orElseThrow(() -> new AssertionError("no button " + name + " in the view"));
    }

    /**
     * A pallet built as the user builds it: a Line pattern on Patterns whose two items are taught
     * through the items' set-position button at the given joints (degrees), and an object height of
     * 100 mm. The layer is left without a pattern.
     */
    public static TreeNode palletWithTaughtLine(Host host, ScriptedUser user, double[]... itemJoints) {
        TreeNode pallet = insertPallet(host);
        TreeNode patterns = child(pallet, com.ur.polyscope.pallet.impl.patterns.Patterns.class);
        host.select(patterns);
        named(host, patterns, "PatternsProgramNodeView.LineButton").doClick();
        TreeNode line = child(patterns, com.ur.polyscope.pallet.impl.pattern.Pattern.class);
        // One joint array per item, in order; fewer arrays than items throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < line.getChildren().size(); i++) {
            TreeNode item = line.getChildren().get(i);
            host.select(item);
            // Queued before the click because the button's dialog takes the next joints.
            user.joints.add(itemJoints[i]);
            named(host, item, "PositionProgramNodeView.setPosition").doClick();
        }
        host.select(pallet);
        com.ur.swing.number.NumberField height =
                components(host.getView(pallet), com.ur.swing.number.NumberField.class).get(0);
        height.setText("100");
        // The action event stores the height; setText alone does not.
        height.postActionEvent();
        return pallet;
    }

    /** The user's choice, on Layers, of the first pattern for layer 1. */
    public static void chooseFirstPatternForLayer1(Host host, TreeNode pallet) {
        TreeNode layers = child(pallet, com.ur.polyscope.pallet.impl.layers.Layers.class);
        host.select(layers);
        // Index 1 is the first pattern offered for the layer.
        components(host.getView(layers), javax.swing.JComboBox.class).get(0).setSelectedIndex(1);
    }

    /** Every component of the given kind in the container, depth first. */
    public static <T> List<T> components(Container container, Class<T> kind) {
        List<T> found = new ArrayList<>();
        collect(container, kind, found);
        return found;
    }

    /**
     * Pre-order: the container itself is added before its children.
     */
    private static <T> void collect(Component component, Class<T> kind, List<T> found) {
        if (kind.isInstance(component)) {
            found.add(kind.cast(component));
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                collect(child, kind, found);
            }
        }
    }
}
