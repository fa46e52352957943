/* Stand-in of the host program (not the host itself): the program editor window. */
package com.ur.host.window;


import com.ur.host.Host;
import com.ur.host.Robot;
import com.ur.host.program.HostTreeNode;
import com.ur.host.ui.Dialogs;
import com.ur.monitor.model.JointPositionVector;
import com.ur.polyscope.program.nodes.move.Positional;
import com.ur.polyscope.urcaps.extensions.programnodecontribution.VisualizedContribution;
import com.ur.urcap.api.contribution.ProgramNodeContribution;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.domain.program.structure.TreeNode;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.vecmath.Vector3d;

/**
 * The program editor: the program tree on the left, the selected node's view on the right with a
 * plain 3D-view stand-in (the points of a visualized node) below it, and the editor's buttons.
 * The tree is rebuilt whenever the program's structure, titles or definedness change (also when
 * the plug-in changes them from its views), keeping the selection.
 */
public class EditorWindow extends JFrame {

    private static final String UNDEFINED_MARK = " (undefined)";

    private final Host host;

    private final JTree tree = new JTree(new DefaultTreeModel(new DefaultMutableTreeNode()));

    private final JPanel viewHolder = new JPanel(new BorderLayout());

    private final DefaultListModel<String> points = new DefaultListModel<>();

    private final JPanel pointPanel = new JPanel(new BorderLayout());

    private final JButton copyButton = new JButton("Copy");

    private final JButton pasteButton = new JButton("Paste");

    private final JButton moveButton = new JButton("Move here");

    private String shownStructure = "";

    /** The view (or, without one, the node) the right side shows. */
    private Object shownFor;

    private TreeNode copied;

    /** The last failure of the 3D view, printed once. */
    private String pointError;

    private boolean rebuilding;

    public EditorWindow(Host host) {
        super("Program editor (host stand-in)");
        this.host = host;
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

        tree.setCellRenderer(new NodeRenderer());
        tree.setRootVisible(true);
        tree.addTreeSelectionListener(event -> {
            if (!rebuilding) {
                host.select(selectedNode());
                refresh();
            }
        });

        JList<String> pointList = new JList<>(points);
        pointList.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        pointList.setVisibleRowCount(6);
        pointPanel.add(new JScrollPane(pointList), BorderLayout.CENTER);
        pointPanel.setBorder(BorderFactory.createTitledBorder("3D view: points (x, y, z in m)"));

        JPanel right = new JPanel(new BorderLayout());
        right.add(viewHolder, BorderLayout.CENTER);
        right.add(pointPanel, BorderLayout.SOUTH);
        JScrollPane treeScroll = new JScrollPane(tree);
        treeScroll.setPreferredSize(new Dimension(300, 600));
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treeScroll, right);

        getContentPane().add(buttons(), BorderLayout.NORTH);
        getContentPane().add(split, BorderLayout.CENTER);
        setSize(1200, 800);
        setLocationRelativeTo(null);

        refresh();
        tree.setSelectionRow(0);
        // The plug-in changes the tree and the titles from its own views: follow it.
        new Timer(300, event -> refresh()).start();
    }

    private JPanel buttons() {
        JPanel bar = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JButton insert = new JButton("Insert");
        insert.addActionListener(event -> {
            JPopupMenu menu = new JPopupMenu();
            for (SwingProgramNodeService<?, ?> service : host.getInsertableServices()) {
                JMenuItem item = new JMenuItem(service.getTitle(Locale.ENGLISH));
                item.addActionListener(e -> act(() -> selectInTree(host.insert(service))));
                menu.add(item);
            }
            menu.show(insert, 0, insert.getHeight());
        });
        copyButton.addActionListener(event -> act(() -> copied = selectedNode()));
        pasteButton.addActionListener(event -> act(() -> selectInTree(host.copyPaste(copied))));
        JButton reload = new JButton("Reload");
        reload.addActionListener(event -> act(() -> {
            TreeNode selection = selectedNode();
            host.reload();
            host.select(selection);
        }));
        JButton script = new JButton("Script");
        script.addActionListener(event -> act(this::showScript));
        moveButton.addActionListener(event -> act(this::moveHere));
        bar.add(insert);
        bar.add(copyButton);
        bar.add(pasteButton);
        bar.add(reload);
        bar.add(script);
        bar.add(moveButton);
        return bar;
    }

    /** Runs a user action, warns of what went wrong, then refreshes. */
    private void act(Runnable action) {
        try {
            action.run();
        } catch (RuntimeException e) {
            e.printStackTrace();
            Dialogs.warn("Error", String.valueOf(e.getMessage()));
        }
        refresh();
    }

    private void showScript() {
        JTextArea text = new JTextArea(host.generateScript());
        text.setEditable(false);
        text.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        JDialog dialog = new JDialog(this, "Script", true);
        JButton close = new JButton("Close");
        close.addActionListener(event -> dialog.dispose());
        JPanel south = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        south.add(close);
        dialog.getContentPane().add(new JScrollPane(text), BorderLayout.CENTER);
        dialog.getContentPane().add(south, BorderLayout.SOUTH);
        dialog.setSize(800, 600);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }

    private void moveHere() {
        ProgramNodeContribution contribution = host.getContribution(selectedNode());
        JointPositionVector joints = ((Positional) contribution).getActualJointPositionVector();
        if (joints == null || joints.isUndefined()) {
            Dialogs.warn("Move here", "The node has no robot position.");
        } else if (Dialogs.confirm("Move here", "Move the robot to " + contribution.getTitle() + "?", "Move", "Cancel")) {
            Robot.moveTo(joints);
        }
    }

    private TreeNode selectedNode() {
        TreePath path = tree.getSelectionPath();
        return path == null ? null : (TreeNode) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
    }

    private void selectInTree(TreeNode node) {
        refresh();
        DefaultMutableTreeNode found = find((DefaultMutableTreeNode) tree.getModel().getRoot(), node);
        if (found != null) {
            TreePath path = new TreePath(found.getPath());
            tree.setSelectionPath(path);
            tree.scrollPathToVisible(path);
        }
    }

    /** Rebuilds the tree when the program changed, then shows the selected node's view, points and buttons. */
    private void refresh() {
        String structure = describe(host.getProgram());
        if (!structure.equals(shownStructure)) {
            rebuildTree();
            shownStructure = structure;
        }
        TreeNode selection = selectedNode();
        ProgramNodeContribution contribution = selection == null ? null : host.getContribution(selection);
        Component view = selection == null ? null : host.getView(selection);
        Object shown = view != null ? view : selection;
        if (shown != shownFor || viewHolder.getComponentCount() == 0) {
            if (view == null) {
                view = new JLabel(selection == null ? "Select a node" : "No view for " + host.getTitle(selection));
            }
            viewHolder.removeAll();
            viewHolder.add(new JScrollPane(view), BorderLayout.CENTER);
            viewHolder.revalidate();
            viewHolder.repaint();
            shownFor = shown;
        } else if (view != null && !view.isValid()) {
            // The views add and remove their own rows; show them as they now are.
            view.revalidate();
            view.repaint();
        }
        showPoints(contribution);
        HostTreeNode hostNode = (HostTreeNode) selection;
        copyButton.setEnabled(hostNode != null && hostNode.getParent() != null && !hostNode.getParent().isChildSequenceLocked());
        pasteButton.setEnabled(copied != null && ((HostTreeNode) copied).getParent() != null);
        moveButton.setEnabled(contribution instanceof Positional && !((Positional) contribution).isUndefined());
    }

    private void showPoints(ProgramNodeContribution contribution) {
        pointPanel.setVisible(contribution instanceof VisualizedContribution);
        List<String> lines = new ArrayList<>();
        if (contribution instanceof VisualizedContribution && !contribution.isDefined()) {
            lines.add("(the node is not defined: no points)");
        } else if (contribution instanceof VisualizedContribution) {
            try {
                List<Vector3d> sorted = new ArrayList<>(((VisualizedContribution) contribution).getPositionsAsVector3d());
                sorted.sort(Comparator.comparingDouble((Vector3d v) -> v.z).thenComparingDouble(v -> v.x).thenComparingDouble(v -> v.y));
                for (Vector3d v : sorted) {
                    lines.add(String.format(Locale.ROOT, "%9.4f %9.4f %9.4f", v.x, v.y, v.z));
                }
            } catch (RuntimeException e) {
                lines.add("(the points could not be had: " + e + ")");
                if (!e.toString().equals(pointError)) {
                    e.printStackTrace();
                }
                pointError = e.toString();
            }
        }
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            shown.add(points.get(i));
        }
        if (!lines.equals(shown)) {
            points.clear();
            lines.forEach(points::addElement);
        }
    }

    /** The tree's identity, titles and definedness, to see whether it changed. */
    private String describe(TreeNode node) {
        ProgramNodeContribution contribution = host.getContribution(node);
        StringBuilder text = new StringBuilder().append(System.identityHashCode(node)).append(':').append(host.getTitle(node))
                .append(contribution != null && !contribution.isDefined() ? "!" : "").append('[');
        for (TreeNode child : node.getChildren()) {
            text.append(describe(child)).append(',');
        }
        return text.append(']').toString();
    }

    private void rebuildTree() {
        TreeNode selection = selectedNode();
        Set<TreeNode> collapsed = new HashSet<>();
        DefaultMutableTreeNode oldRoot = (DefaultMutableTreeNode) tree.getModel().getRoot();
        collectCollapsed(oldRoot, collapsed);
        DefaultMutableTreeNode root = mirror(host.getProgram());
        rebuilding = true;
        try {
            ((DefaultTreeModel) tree.getModel()).setRoot(root);
            expand(root, collapsed);
            DefaultMutableTreeNode found = selection == null ? null : find(root, selection);
            if (found != null) {
                tree.setSelectionPath(new TreePath(found.getPath()));
            }
        } finally {
            rebuilding = false;
        }
        if (selection != null && selectedNode() == null) {
            host.select(null);  // the selected node left the program
        }
    }

    private void collectCollapsed(DefaultMutableTreeNode node, Set<TreeNode> collapsed) {
        if (node.getUserObject() != null && !node.isLeaf() && !tree.isExpanded(new TreePath(node.getPath()))) {
            collapsed.add((TreeNode) node.getUserObject());
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            collectCollapsed((DefaultMutableTreeNode) node.getChildAt(i), collapsed);
        }
    }

    private void expand(DefaultMutableTreeNode node, Set<TreeNode> collapsed) {
        if (!collapsed.contains((TreeNode) node.getUserObject())) {
            tree.expandPath(new TreePath(node.getPath()));
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            expand((DefaultMutableTreeNode) node.getChildAt(i), collapsed);
        }
    }

    private static DefaultMutableTreeNode mirror(TreeNode node) {
        DefaultMutableTreeNode mirror = new DefaultMutableTreeNode(node);
        for (TreeNode child : node.getChildren()) {
            mirror.add(mirror(child));
        }
        return mirror;
    }

    private static DefaultMutableTreeNode find(DefaultMutableTreeNode node, TreeNode wanted) {
        if (node.getUserObject() == wanted) {
            return node;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            DefaultMutableTreeNode found = find((DefaultMutableTreeNode) node.getChildAt(i), wanted);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Shows each node with its contribution's icon and title; undefined plug-in nodes are marked. */
    private final class NodeRenderer extends DefaultTreeCellRenderer {
        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                boolean leaf, int row, boolean hasFocus) {
            super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
            Object object = ((DefaultMutableTreeNode) value).getUserObject();
            if (object instanceof TreeNode) {
                TreeNode node = (TreeNode) object;
                ProgramNodeContribution contribution = host.getContribution(node);
                boolean undefined = contribution != null && !contribution.isDefined();
                setText(host.getTitle(node) + (undefined ? UNDEFINED_MARK : ""));
                if (host.getIcon(node) != null) {
                    setIcon(host.getIcon(node));
                }
            }
            return this;
        }
    }
}
