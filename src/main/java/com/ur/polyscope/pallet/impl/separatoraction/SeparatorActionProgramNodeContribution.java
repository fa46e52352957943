/*
 * Drives a separator action node that belongs to a pallet. A wizard teaches approach and exit
 * positions around the pallet's separator point, and the node's subtree of move nodes, fixed
 * waypoints and folders is built from that point. Wizard state is kept in the data model under
 * currentWizardState. setWizardState writes that state and locks or unlocks the subtree, and
 * updateView reads it to drive the view and to allow or block forward navigation. The next,
 * previous and cancel methods change the state and then refresh the view. In the generated script,
 * the children run only while the pallet's handle-separator variable is true.
 */
package com.ur.polyscope.pallet.impl.separatoraction;

import com.ur.monitor.model.JointPositionVector;
import com.ur.monitor.model.Pose6d;
import com.ur.pallet.common.i18n.TextResource;
import com.ur.polyscope.pallet.impl.pallet.Pallet;
import com.ur.polyscope.pallet.impl.pallet.PalletProgramFeature;
import com.ur.polyscope.pallet.impl.position.DataModelPosition;
import com.ur.polyscope.pallet.impl.position.Position;
import com.ur.polyscope.pallet.impl.util.TypeConversion;
import com.ur.polyscope.pallet.impl.wizard.AbstractPalletWizardContribution;
import com.ur.polyscope.pallet.impl.wizard.MoveDefinition;
import com.ur.polyscope.pallet.impl.wizard.WizardAction;
import com.ur.polyscope.urcaps.extensions.programnodecontribution.lifecycle.ContributionInsertedContext;
import com.ur.polyscope.urcaps.extensions.programnodecontribution.lifecycle.ContributionLoadCompleteContext;
import com.ur.polyscope.urcaps.programnodes.ProgramNodeProxy;
import com.ur.swing.SwingUtil;
import com.ur.urcap.api.domain.ProgramAPI;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.feature.Feature;
import com.ur.urcap.api.domain.program.nodes.builtin.FolderNode;
import com.ur.urcap.api.domain.program.nodes.builtin.MoveNode;
import com.ur.urcap.api.domain.program.nodes.builtin.WaypointNode;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.movenode.MoveLMoveNodeConfig;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.movenode.MoveNodeConfig;
import com.ur.urcap.api.domain.program.structure.ProgramNodeVisitor;
import com.ur.urcap.api.domain.program.structure.TreeNode;
import com.ur.urcap.api.domain.program.structure.TreeStructureException;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.value.Pose;
import com.ur.urcap.api.domain.value.jointposition.JointPositions;
import com.ur.util.logging.Log;
import com.ur.view.contribution.InternalAPI;

import gui.program.position.MeasuredPosition;
import gui.program.services.geom.GeomFeatureReferenceBase;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class SeparatorActionProgramNodeContribution extends AbstractPalletWizardContribution implements SeparatorAction {

    /**
     * Names given to the three fixed waypoints this node creates, in tree order approach, action
     * and exit.
     */
    private static final String SEPARATOR_APPROACH_NAME = "Sep_Approach";
    private static final String SEPARATOR_ACTION_WAYPOINT_NAME = "Sep_Action";
    private static final String SEPARATOR_EXIT_NAME = "Sep_Exit";

    private final SeparatorActionProgramNodeView view;
    /**
     * Set through the SeparatorAction interface; while it is true, onInserted ignores insertions.
     */
    private boolean movingNodeInProgramTree = false;
    /**
     * Read once by openView to choose whether a MANUAL state may be shown as LANDING, then
     * cleared.
     */
    private boolean inManualMode = false;
    /**
     * Starts as true, so the first isDefined call relocks the tree only when the wizard is not
     * selected.
     */
    private boolean wasWizardSelectedLastTime = true;


    SeparatorActionProgramNodeContribution(TextResource textResource,
                                           ProgramAPI programAPI,
                                           InternalAPI internalAPI,
                                           SeparatorActionProgramNodeView view,
                                           DataModel model) {
        super(internalAPI, programAPI, programAPI.getUndoRedoManager(), model, textResource);
        this.view = view;

        TreeNode rootTreeNode = programAPI.getProgramModel().getRootTreeNode(this);
        // The child sequence is locked from creation; initializeChildren unlocks it once the
        // default subtree is built.
        rootTreeNode.setChildSequenceLocked(true);
    }

    @Override
    public void openView() {
        // When the node was not put into manual mode, a stored MANUAL state is displayed as
        // LANDING; the flag is then reset so the next open starts from false.
        updateView(!inManualMode);
        setInManualMode(false);
    }

    @Override
    public void closeView() {
    }

    public String getTitle() {
        return textResource.separatorAction();
    }

    public boolean isDefined() {
        // Reapplies the tree lock only when the wizard selection changed since the last call,
        // which avoids walking the tree on every call.
        if(this.wasWizardSelectedLastTime != isWizardSelected()) {
            toggleTreeLock(programAPI.getProgramModel().getRootTreeNode(this), isWizardSelected());
            this.wasWizardSelectedLastTime = isWizardSelected();
        }
        // The node always reports itself as defined, whatever its wizard state or positions.
        return true;
    }

    public void generateScript(ScriptWriter writer) {
        String handleSeparatorVariableScriptName = writer.getResolvedVariableName(getPallet().getHandleSeparatorVariable());
        // Wraps every child in an if block, so the whole separator sequence is skipped at run time
        // unless the variable is True.
        writer.ifCondition(handleSeparatorVariableScriptName + " == True");
        writer.writeChildren();
        writer.end();
    }


    /**
     * Builds the default subtree at the given separator position. For palletizing the order is
     * before-action folder, MoveJ to approach, MoveL to action, tool action folder, then MoveL to
     * exit; for depalletizing the after-action folder comes last instead of the before-action
     * folder first.
     */
    private void initializeChildren(Position separatorPosition) {
        TreeNode root = programAPI.getProgramModel().getRootTreeNode(this);
        boolean isPalletizing = getPallet().isPalletizing();

        Feature f =createFeature();
        MoveNode approachMoveNode = createMoveJNode();
        WaypointNode approach = createFixedWaypoint(SEPARATOR_APPROACH_NAME);
        MoveNode actionMoveNode = createMoveLNode(f);
        WaypointNode actionWaypoint = createFixedWaypoint(SEPARATOR_ACTION_WAYPOINT_NAME);
        MoveNode exitMoveNode = createMoveLNode(f);
        WaypointNode exit = createFixedWaypoint(SEPARATOR_EXIT_NAME);
        try{
            if(isPalletizing) {
                addFolder(root, textResource.beforeAction());
            }
            TreeNode approachTreeNode = root.addChild(approachMoveNode);
            approachTreeNode.addChild(approach);
            // Sets the separator feature on the MoveJ node after the node is placed in the tree.
            setFeatureOnMoveJHack(f, approachMoveNode);

            TreeNode actionTreeNode = root.addChild(actionMoveNode);
            actionTreeNode.addChild(actionWaypoint);
            // Only the action waypoint is placed from the separator position; approach and exit
            // keep their defaults.
            initializeActionPoint(actionWaypoint, separatorPosition);

            addFolder(root, "Tool action");

            TreeNode exitTreeNode = root.addChild(exitMoveNode);
            exitTreeNode.addChild(exit);

            if (!isPalletizing) {
                addFolder(root, textResource.afterAction());
            }

            // Unlocked so the user can edit the freshly built subtree.
            root.setChildSequenceLocked(false);
        } catch (TreeStructureException e) {
            // On failure the subtree may be left partly built, and the root stays locked because
            // the unlock above is skipped.
            Log.error("Failed to initialize children", e);
        }

    }

    /**
     * Creates a folder with the given name and appends it as the last child of root.
     */
    private void addFolder(TreeNode root, String name) throws TreeStructureException {
        FolderNode folder = programAPI.getProgramModel().getProgramNodeFactory().createFolderNode();
        folder.setName(name);
        root.addChild(folder);
    }

    @Override
    protected Feature createFeature() {
        // Wraps the pallet's separator feature so move nodes can reference it as a program
        // feature.
        PalletProgramFeature referencePointFeature = getPallet().getSeparatorFeature();
        return internalAPI.getFeatureWrapService().wrapFeature(referencePointFeature);
    }

    @Override
    public Pallet getPallet() {
        // Precondition: the parent contribution must be a Pallet, otherwise the cast throws
        // ClassCastException.
        return (Pallet) getParentContribution();
    }

    @Override
    public void loadComplete(ContributionLoadCompleteContext contributionLoadCompleteContext) {
        super.loadComplete(contributionLoadCompleteContext);
        // After loading, the lock follows only whether the wizard is selected, not the wizard
        // state.
        toggleTreeLock(programAPI.getProgramModel().getRootTreeNode(this), isWizardSelected());
        // Loaded move nodes get the current separator feature again.
        updateFeatureOnMoveNodes();
    }

    @Override
    public void setMovingNodeInProgramTree(boolean movingNodeInProgramTree) {
        this.movingNodeInProgramTree = movingNodeInProgramTree;
    }

    @Override
    public void onInserted(ContributionInsertedContext contributionInsertedContext) {
        // Insertions caused by moving the node in the program tree are ignored.
        if (movingNodeInProgramTree){
            // Returns before the superclass handler, so neither the lock nor the wizard state is
            // touched.
            return;
        }

        super.onInserted(contributionInsertedContext);
        // Each real insertion, including a clone, resets the lock to match the wizard selection.
        toggleTreeLock(programAPI.getProgramModel().getRootTreeNode(this), isWizardSelected());

        // When this node is cloned, update the feature on move nodes without changing its wizard state.
        if (contributionInsertedContext.isCloning())
        {
            updateFeatureOnMoveNodes();
        }
        else
        {
            // Only a node without a stored wizard state starts at SHOW_INFO.
            String wizardState = model.get("currentWizardState", "");
            // A missing key reads as the empty string, which marks a newly created node rather
            // than a loaded or copied one.
            if (wizardState.isEmpty())
            {
                // Not undoable, so undoing does not return to a state with no wizard state stored.
                setWizardState(WizardAction.SHOW_INFO, false);
            }
        }
    }

    /**
     * Re-applies the separator feature to all move nodes below this node that reference the separator point feature.
     */
    private void updateFeatureOnMoveNodes()
    {
        // Does nothing while the separator feature is missing or not yet defined.
        final PalletProgramFeature separatorFeature = getPallet().getSeparatorFeature();
        if (separatorFeature != null && separatorFeature.isDefined())
        {
            final Feature feature = internalAPI.getFeatureWrapService().wrapFeature(separatorFeature);

            TreeNode root = programAPI.getProgramModel().getRootTreeNode(this);
            // The traverse reaches move nodes at any depth below this node, including those inside
            // folders.
            root.traverse(new ProgramNodeVisitor() {
                @Override
                public void visit(final MoveNode moveNode, final int index, final int depth) {
                    // Get 'hidden' reference to the program node, it must be a move node.
                    @SuppressWarnings("unchecked")
                    final ProgramNodeProxy<gui.program.MoveNode> mn = (ProgramNodeProxy<gui.program.MoveNode
                            >) moveNode;
                    // Every visited MoveNode is cast to ProgramNodeProxy to reach the underlying
                    // node and its feature reference.
                    final gui.program.MoveNode realProgramNode = mn.getRealProgramNode();
                    // See if it has a reference to a feature.
                    final GeomFeatureReferenceBase featureReference = realProgramNode.getFeatureReference();
                    if (featureReference != null) {
                        // It does, see what the feature is.
                        final String featureRefStr = featureReference.toString();
                        final int commonPrefixLength = commonPrefixLength(featureRefStr, "separatorPoint");
                        // Is it the feature we're interested in?
                        final boolean isUsingSeparatorPointFeature = commonPrefixLength >= 13;
                        // Only references that reach 13 on this prefix count are updated; all
                        // other move nodes keep their feature.
                        if (isUsingSeparatorPointFeature) {
                            // If so configure the node to operate in the feature's frame.
                            final MoveNodeConfig.ConfigType moveType = moveNode.getConfig().getConfigType();
                            // MoveJ nodes use the hack helper, and MoveL nodes get a rebuilt
                            // config; other move types are left alone.
                            if (moveType == MoveNodeConfig.ConfigType.MOVE_J) {
                                setFeatureOnMoveJHack(feature, moveNode);
                            } else if (moveType == MoveNodeConfig.ConfigType.MOVE_L) {
                                final MoveLMoveNodeConfig moveLConfig = createMoveLConfig(feature, moveNode);
                                // The config change runs on the Swing thread and waits for it, so
                                // each MoveL update is recorded as an undoable change before the
                                // traversal goes on.
                                SwingUtil.invokeAndWait(() -> undoRedoManager.recordChanges(() -> moveNode.setConfig(moveLConfig)));
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void updateView(boolean allowWizardOverride) {
        WizardAction wizard = getWizardState();

        // Only the local value changes; the stored wizard state stays MANUAL.
        if(wizard == WizardAction.MANUAL && allowWizardOverride) {
            wizard = WizardAction.LANDING;
        }

        Optional<Position> separator = getSeparatorPosition();
        boolean enableMoveHere = false;

        if(separator.isPresent()) {
            // The move-here control is enabled only when a separator is defined and the robot is
            // not already at it.
            enableMoveHere = !isAtlocation(separator.get());
        }

        view.updateReferencePointSelection(enableMoveHere);
        view.navigate(wizard, this::positionSet, getMoveDefinition(), getPallet().isPalletizing());

        if(wizard.hasGraphics()) {
            JointPositionVector jpv = null;
            // For the teach steps the graphics show the stored Approach or Exit joints; every
            // other graphic step shows the separator's actual joints, or null when no separator is
            // defined.
            if(wizard == WizardAction.TEACH_APPROACH || wizard == WizardAction.TEACH_EXIT) {
                String waypointName = wizard == WizardAction.TEACH_APPROACH ? "Approach" : "Exit";
                jpv = TypeConversion.getPolyScopeJPV(DataModelPosition.getJointPositions(model, waypointName));
            }
            else {
                if (separator.isPresent()) {
                    jpv = separator.get().getActualJointPositions();
                }
            }
            view.updateGraphics(jpv);
        }

        // The final state has no next step, so its forward button is left as it is.
        if(wizard != WizardAction.SHOW_DONE) {
            boolean navigationAllowed = allowNavigation(wizard.nextState());
            if(!navigationAllowed) {
                // Only a blocked MOVE_APPROACH step has a warning text; other blocked steps pass
                // an empty message.
                view.disableForwardNavigation(getDisallowedNavigationMessage(wizard.nextState()));
            }
            else {
                view.enableForwardNavigation();
            }
        }

        if(wizard == WizardAction.LANDING) {
            // Landing on an empty node builds the default subtree, but only when a separator is
            // defined.
            if(!hasChildren()) {
                separator.ifPresent(this::initializeChildren);
            }
        }
    }

    private boolean hasChildren() {
        return !programAPI.getProgramModel().getRootTreeNode(this).getChildren().isEmpty();
    }

    private void positionSet(String waypointName, Pose pose, JointPositions jointPositions) {
        // Storing the position is recorded as one undoable change, and the view is then refreshed
        // without the manual override.
        undoRedoManager.recordChanges(() -> {
            DataModelPosition.setPosition(pose, jointPositions, model, programAPI, internalAPI, getPallet(), waypointName);
        });
        updateView(false);
    }

    private boolean allowNavigation(WizardAction nextState) {
        // Defaults to allowed, which covers a null next state and any state not listed in the
        // switch.
        boolean result = true;
        Optional<Position> separatorPosition = getSeparatorPosition();
        boolean separatorDefined = separatorPosition.isPresent();
        if(nextState != null) {
            Optional<MeasuredPosition> approach;
            Optional<MeasuredPosition> exit;
            switch (nextState) {
                case MOVE_APPROACH:
                    result = separatorDefined;
                    break;
                case TEACH_EXIT:
                case TEACH_APPROACH:
                    // Teaching approach or exit requires the robot to stand at the defined
                    // separator; get() is reached only when the separator is present, because of
                    // the short-circuit.
                    result = separatorDefined && isAtlocation(separatorPosition.get());
                    break;
                case MOVE_EXIT:
                    // Moving to the exit requires an Approach position already stored in the
                    // model, and finishing requires a stored Exit position.
                    approach = DataModelPosition.calculatePosition(model, "Approach", internalAPI);
                    result = approach.isPresent();
                    break;
                case SHOW_DONE:
                    exit = DataModelPosition.calculatePosition(model, "Exit", internalAPI);
                    result = exit.isPresent();
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    private String getDisallowedNavigationMessage(WizardAction nextState) {
        // Gives the separator warning only for MOVE_APPROACH and an empty string for every other
        // state.
        return nextState == WizardAction.MOVE_APPROACH ? textResource.warningDefineSeparator() : "";
    }

    private MoveDefinition getMoveDefinition() {
        // A null waypoint name stands for the separator itself; any other name is looked up in the
        // data model.
        return new MoveDefinition() {
            @Override
            public Pose getMovePose(String waypointName) {
                Pose result = null;
                if(waypointName != null) {
                    Optional<MeasuredPosition> position = DataModelPosition.calculatePosition(model, waypointName, internalAPI);
                    if (position.isPresent()) {
                        MeasuredPosition measuredPosition = position.get();
                        result = TypeConversion.getFromPolyScopePose(new Pose6d(measuredPosition.getToolPosition(), measuredPosition.getToolAxisAngle()), programAPI);
                    }
                }
                else {
                    // Returns null when the named position or the separator is not available.
                    Optional<Position> separator = getSeparatorPosition();
                    if (separator.isPresent()) {
                        result = separator.get().getPose();
                    }
                }
                return result;
            }

            @Override
            public boolean isAtPosition(String waypointName) {
                JointPositionVector result = null;
                if(waypointName != null) {
                    Optional<MeasuredPosition> position = DataModelPosition.calculatePosition(model, waypointName, internalAPI);
                    if(position.isPresent()) {
                        result = position.get().getJointPositionVector();
                    }
                }
                else {
                    Optional<Position> separator = getSeparatorPosition();
                    if(separator.isPresent()) {
                        result = separator.get().getActualJointPositions();
                    }
                }
                // Reports false when no joint positions could be found, instead of comparing
                // against null.
                return result != null && isAtlocation(result);
            }
        };
    }

    @Override
    protected Map<String, WaypointNode> createChildren(Feature feature) {
        // Keys Approach, ToolActionPoint and Exit map to the fixed waypoints, so the caller can
        // find each waypoint by role.
        Map<String, WaypointNode> waypointMap = new HashMap<>();
        TreeNode rootTreeNode = programAPI.getProgramModel().getRootTreeNode(this);

        MoveNode approachMoveNode = createMoveJNode();
        WaypointNode approachFixedWaypoint = createFixedWaypoint(SEPARATOR_APPROACH_NAME);
        waypointMap.put("Approach", approachFixedWaypoint);

        MoveNode actionMoveNode = createMoveLNode(feature);
        WaypointNode actionFixedWaypoint = createFixedWaypoint(SEPARATOR_ACTION_WAYPOINT_NAME);
        waypointMap.put("ToolActionPoint", actionFixedWaypoint);

        FolderNode gripperActionNode = programAPI.getProgramModel().getProgramNodeFactory().createFolderNode();
        gripperActionNode.setName("Tool action");

        MoveNode exitMoveNode = createMoveLNode(feature);
        WaypointNode exitFixedWaypoint = createFixedWaypoint(SEPARATOR_EXIT_NAME);
        waypointMap.put("Exit", exitFixedWaypoint);

        // The tree order matches initializeChildren, but the action waypoint is not placed and the
        // root lock is left unchanged here.
        boolean isPalletizing = getPallet().isPalletizing();
        try {
            if(isPalletizing) {
                addFolder(rootTreeNode, textResource.beforeAction());
            }
            TreeNode approachTreeNode = rootTreeNode.addChild(approachMoveNode);
            approachTreeNode.addChild(approachFixedWaypoint);
            setFeatureOnMoveJHack(feature, approachMoveNode);

            TreeNode actionTreeNode = rootTreeNode.addChild(actionMoveNode);
            actionTreeNode.addChild(actionFixedWaypoint);

            rootTreeNode.addChild(gripperActionNode);

            TreeNode exitTreeNode = rootTreeNode.addChild(exitMoveNode);
            exitTreeNode.addChild(exitFixedWaypoint);
            if(!isPalletizing) {
                addFolder(rootTreeNode, textResource.afterAction());
            }
        }
        catch (TreeStructureException e) {
            // The map is returned even after a failure, so it can hold waypoints that were never
            // added to the tree.
            Log.error("Unable to create child nodes", e);
        }

        return waypointMap;
    }

    void next() {
        // Advancing the state and finishing the subtree form a single undo step; the view refresh
        // runs outside it.
        undoRedoManager.recordChanges(() -> {
            WizardAction wizard = getWizardState();
            wizard = setWizardState(wizard.nextState(), false);
            // On reaching SHOW_DONE the subtree is finished at the separator position, if a
            // separator is defined.
            if(wizard == WizardAction.SHOW_DONE) {
                getSeparatorPosition().ifPresent(this::finalizeSubTree);
            }
        });
        updateView(false);
    }

    Optional<Position> getSeparatorPosition() {
        Position separator = getPallet().getSeparator();
        // A separator that exists but is not defined is treated the same as no separator.
        if(separator != null && separator.isDefined()) {
            return Optional.of(separator);
        }
        return Optional.empty();
    }

    void previous() {
        // Stepping back is recorded as its own undoable change.
        setWizardState(getWizardState().previousState(), true);
        updateView(false);
    }

    void cancel() {
        // From SHOW_INFO, cancel switches to manual mode; from any other state it returns to
        // LANDING. Either way the stored positions and children are cleared and the default
        // subtree is rebuilt, all in one undo step.
        undoRedoManager.recordChanges(() -> {
            WizardAction wizard = getWizardState();
            if(wizard == WizardAction.SHOW_INFO) {
                setWizardState(WizardAction.MANUAL, false);
            }
            else {
                setWizardState(WizardAction.LANDING, false);
            }
            resetNode();
            // When no separator is defined, the node is left with no children.
            getSeparatorPosition().ifPresent(this::initializeChildren);
        });
        updateView(false);
    }

    void setInManualMode(boolean inManualMode) {
        // Package-private setter; openView reads this flag and then clears it.
        this.inManualMode = inManualMode;
    }

    @Override
    protected WizardAction setWizardState(WizardAction newState, boolean isUndoable) {
        // The same key that onInserted checks to tell whether a node is new.
        if (isUndoable) {
            undoRedoManager.recordChanges(()->model.set("currentWizardState", newState.name()));
        } else {
            model.set("currentWizardState", newState.name());
        }

        TreeNode root = programAPI.getProgramModel().getRootTreeNode(this);
        // The subtree is locked in every state except LANDING, MANUAL and SHOW_DONE, so the user
        // cannot rearrange it while the wizard is in progress.
        toggleTreeLock(root, newState != WizardAction.LANDING && newState != WizardAction.MANUAL && newState != WizardAction.SHOW_DONE);

        return newState;
    }

    @Override
    protected void resetNode() {
        //Remove stored data
        DataModelPosition.removePosition(model, "Approach");
        // Only the Approach and Exit entries are removed; the separator belongs to the pallet and
        // is kept.
        DataModelPosition.removePosition(model, "Exit");

        //Remove children
        TreeNode root = programAPI.getProgramModel().getRootTreeNode(this);
        // Each removal is tried on its own, so a failing child is logged and the rest are still
        // removed.
        root.getChildren().forEach(child -> {
            try {
                root.removeChild(child);
            } catch (TreeStructureException e) {
                Log.error("Unable to remove child");
            }
        });
    }

    private void toggleTreeLock(TreeNode root, boolean lock) {
        // The root is always set, even when every child is a folder.
        root.setChildSequenceLocked(lock);

        Collection<TreeNode> children = root.getChildren();
        for (TreeNode child : children) {
            // Folders and everything below them are skipped, so their lock is never changed here.
            if (child.getProgramNode() instanceof FolderNode){
                continue;
            }
            // Sets the child's own lock, then recurses so the nested waypoints follow the same
            // lock.
            child.setChildSequenceLocked(lock);
            toggleTreeLock(child, lock);
        }
    }
}
