/*
 * Backs the generated-movements program node, whose children are move nodes found by fixed
 * position. Callers pick a move by role: approach is child 0, tool action is child 1, and exit is
 * child 3. They either get that move node itself or a list of its fixed-position waypoints found
 * by walking its subtree. After the node is loaded or inserted, its child sequence is locked,
 * which keeps those indices pointing at the same moves. Script output is just the children's
 * script.
 */
package com.ur.polyscope.pallet.impl.generated;

import com.ur.lang.adt.Pair;
import com.ur.pallet.common.i18n.TextResource;
import com.ur.polyscope.pallet.impl.util.AbstractCustomProgramNodeContribution;
import com.ur.polyscope.pallet.impl.util.PalletImageResource;
import com.ur.polyscope.urcaps.extensions.programnodecontribution.IconContribution;
import com.ur.polyscope.urcaps.extensions.programnodecontribution.lifecycle.ContributionInsertedContext;
import com.ur.polyscope.urcaps.extensions.programnodecontribution.lifecycle.ContributionInsertedListener;
import com.ur.polyscope.urcaps.extensions.programnodecontribution.lifecycle.ContributionLoadCompleteContext;
import com.ur.polyscope.urcaps.extensions.programnodecontribution.lifecycle.ContributionLoadCompletedListener;
import com.ur.urcap.api.contribution.ProgramNodeContribution;
import com.ur.urcap.api.domain.ProgramAPI;
import com.ur.urcap.api.domain.program.nodes.builtin.MoveNode;
import com.ur.urcap.api.domain.program.nodes.builtin.WaypointNode;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.waypointnode.FixedPositionDefinedWaypointNodeConfig;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.waypointnode.WaypointNodeConfig;
import com.ur.urcap.api.domain.program.structure.ProgramNodeVisitor;
import com.ur.urcap.api.domain.program.structure.TreeNode;
import com.ur.urcap.api.domain.script.ScriptWriter;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

public class GeneratedMovementNodeContribution extends AbstractCustomProgramNodeContribution implements ProgramNodeContribution, GeneratedMovement, IconContribution, ContributionLoadCompletedListener, ContributionInsertedListener {

	private ProgramAPI programAPI;
	private TextResource textResource;
	private final Icon patternsUndefined;
	private final Icon patternsDefined;

	GeneratedMovementNodeContribution(ProgramAPI api, TextResource resource) {
		programAPI = api;
		textResource = resource;
		patternsUndefined = PalletImageResource.patternsUndefined();
		patternsDefined = PalletImageResource.patternsDefined();
	}

	@Override
	public void openView() {
	}

	@Override
	public void closeView() {
	}

	public String getTitle() {
		return textResource.generatedMovements();
	}

	/**
	 * Always reports defined, so the node's own state never blocks program execution.
	 */
	public boolean isDefined() {
		return true;
	}

	public void generateScript(ScriptWriter writer) {
		// The node adds no script of its own, and only its children's script is emitted.
		writer.writeChildren();
	}

	@Override
	public List<Pair<String, WaypointNode>> getWaypointsForMoveNode(MoveNodeFunction type) {
		final List<Pair<String, WaypointNode>> waypoints = new ArrayList<Pair<String, WaypointNode>>();
		// Looks up this contribution's own tree node, whose direct children are the move nodes
		// selected below.
		TreeNode parent = programAPI.getProgramModel().getRootTreeNode(this);

		TreeNode child = null;
		// Child index 2 is not used by any role here. EXIT needs at least four children, otherwise
		// List.get throws an IndexOutOfBoundsException.
		switch (type) {
		case APPROACH:
			child = parent.getChildren().get(0);
			break;
		case TOOL_ACTION:
			child = parent.getChildren().get(1);
			break;
		case EXIT:
			child = parent.getChildren().get(3);
			break;
		}

		// The walk covers the whole subtree of the chosen child. It keeps only waypoints with a
		// fixed-position config, each paired with its toString() text as a label, in visit order.
		child.traverse(new ProgramNodeVisitor() {
			@Override
			public void visit(WaypointNode node, int index, int depth) {
				WaypointNodeConfig config = node.getConfig();
				if (config instanceof FixedPositionDefinedWaypointNodeConfig) {
					Pair<String, WaypointNode> waypoint = new Pair<String, WaypointNode>(node.toString(), node);
					waypoints.add(waypoint);
				}
			}

		});
		return waypoints;
	}

	@Override
	public MoveNode getTopLevelMoveNode(MoveNodeFunction type) {
		TreeNode parent = programAPI.getProgramModel().getRootTreeNode(this);

		TreeNode child = null;
		// The child's program node is cast to MoveNode, which throws ClassCastException if that
		// position holds another node type.
		switch (type) {
		case APPROACH:
			child = parent.getChildren().get(0);
			return (MoveNode) child.getProgramNode();
		case TOOL_ACTION:
			child = parent.getChildren().get(1);
			return (MoveNode) child.getProgramNode();
		case EXIT:
			child = parent.getChildren().get(3);
			return (MoveNode) child.getProgramNode();
		}
		// Reached only if the switch matches no case; a null type throws a NullPointerException in
		// the switch itself.
		return null;
	}

	public Icon getIcon(boolean undefined) {
		return undefined ? patternsUndefined : patternsDefined;
	}

	@Override
	public void loadComplete(ContributionLoadCompleteContext contributionLoadCompleteContext) {
		super.loadComplete(contributionLoadCompleteContext);
		// Locking the child sequence after a load stops the children from being reordered. The
		// fixed indices used above depend on that order.
		programAPI.getProgramModel().getRootTreeNode(this).setChildSequenceLocked(true);
	}

	@Override
	public void onInserted(ContributionInsertedContext contributionInsertedContext) {
		super.onInserted(contributionInsertedContext);
		// The same lock is applied when the node is newly inserted, so the child order is held in
		// both the loaded and the inserted case.
		programAPI.getProgramModel().getRootTreeNode(this).setChildSequenceLocked(true);
	}
}
