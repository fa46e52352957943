/*
 * Runs a step-by-step wizard in a pallet program node. It picks a reference position from the
 * first layer's pattern, teaches Approach and Exit waypoints, and builds a generated movement
 * subtree under the node. The node's DataModel holds the shared state: the selected pattern and
 * position ids, the saved base-to-feature and reference poses, the wizard state and the taught
 * waypoints. View callbacks such as next, previous, cancel and positionSet change the model,
 * mostly inside one undo record, then call updateView to redraw and gate forward navigation. The
 * parent pallet's reference-point feature is moved onto the chosen position, and move nodes bound
 * to it are reconfigured; on load or insert the feature is rebuilt from the saved poses.
 */
package com.ur.polyscope.pallet.impl.ateachposition;

import com.ur.monitor.model.JointPositionVector;
import com.ur.monitor.model.Pose6d;
import com.ur.pallet.common.i18n.TextResource;
import com.ur.pallet.common.model.NamedUUID;
import com.ur.polyscope.pallet.impl.generated.GenerateMovementNodeService;
import com.ur.polyscope.pallet.impl.generated.GeneratedMovement;
import com.ur.polyscope.pallet.impl.pallet.Pallet;
import com.ur.polyscope.pallet.impl.pallet.PalletProgramFeature;
import com.ur.polyscope.pallet.impl.pattern.Pattern;
import com.ur.polyscope.pallet.impl.position.DataModelPosition;
import com.ur.polyscope.pallet.impl.position.Position;
import com.ur.polyscope.pallet.impl.util.PalletImageResource;
import com.ur.polyscope.pallet.impl.util.TypeConversion;
import com.ur.polyscope.pallet.impl.wizard.AbstractPalletWizardContribution;
import com.ur.polyscope.pallet.impl.wizard.MoveDefinition;
import com.ur.polyscope.pallet.impl.wizard.UpdateChildrenStrategy;
import com.ur.polyscope.pallet.impl.wizard.WizardAction;
import com.ur.polyscope.program.nodes.NonVisitable;
import com.ur.polyscope.urcaps.extensions.programnodecontribution.IconContribution;
import com.ur.polyscope.urcaps.extensions.programnodecontribution.lifecycle.ContributionInsertedContext;
import com.ur.polyscope.urcaps.extensions.programnodecontribution.lifecycle.ContributionLoadCompleteContext;
import com.ur.polyscope.urcaps.programnodes.ProgramNodeProxy;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.feature.Feature;
import com.ur.urcap.api.domain.program.nodes.builtin.FolderNode;
import com.ur.urcap.api.domain.program.nodes.builtin.MoveNode;
import com.ur.urcap.api.domain.program.nodes.builtin.WaypointNode;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.movenode.MoveLMoveNodeConfig;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.movenode.MoveNodeConfig;
import com.ur.urcap.api.domain.program.nodes.contributable.URCapProgramNode;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.swing.Icon;

/**
 * The parent contribution must be a Pallet, because getPallet casts to it and nearly every method
 * reads the pallet's patterns, layers or reference-point feature.
 */
public class AtEachPositionProgramNodeContribution extends AbstractPalletWizardContribution
        implements AtEach, IconContribution, NonVisitable {

    /**
     * DataModel keys holding UUID strings of the chosen position and pattern; an absent or empty
     * value means nothing is selected.
     */
    private static final String KEY_SELECTED_POSITION_ID = "selectedPosition";
    private static final String KEY_SELECTED_PATTERN_ID = "selectedPattern";

    /**
     * Keys for the selected position's base-to-feature pose and tool pose, written in
     * setFeaturePositionFromPosition and read back in setFeaturePositionFromDataModel to rebuild
     * the reference-point feature after load or insert.
     */
    private static final String KEY_REF_BASE_TO_FEATURE = "refBaseToFeature";
    private static final String KEY_REF_POSE = "refPose";

    private final AtEachPositionProgramNodeView view;
    /**
     * Set by the view through setInManualMode; while true, openView keeps a stored MANUAL wizard
     * state instead of showing LANDING.
     */
    private boolean inManualMode = false;

    AtEachPositionProgramNodeContribution(ProgramAPIProvider apiProvider, TextResource textResource, AtEachPositionProgramNodeView view, DataModel model, InternalAPI internalAPI) {
        super(internalAPI, apiProvider.getProgramAPI(), apiProvider.getProgramAPI().getUndoRedoManager(), model, textResource);
        this.view = view;
    }

    public void openView() {
        // Update the view to ensure that contents of the pallet are up to date
        updateView(!inManualMode);
        // Cleared so that a later openView, without a new setInManualMode(true), again shows
        // LANDING in place of MANUAL.
        setInManualMode(false);
    }

    @Override
    protected void updateView(final boolean allowWizardOverride) {
        WizardAction wizard = getWizardState();
        // With allowWizardOverride, a stored MANUAL state is shown as LANDING; only the local
        // variable changes, and the model keeps MANUAL.
        if (wizard == WizardAction.MANUAL && allowWizardOverride) {
            wizard = WizardAction.LANDING;
        }

        // Review: Do these on setFeature?
        PatternPosition selectedPatternAndPosition = getSelectedPatternAndPosition();
        Position selectedPosition = selectedPatternAndPosition.getPosition();
        PalletProgramFeature referencePointFeature = getPallet().getReferencePointFeature();
        if (selectedPosition != null && referencePointFeature != null && referencePointFeature.isUndefined()) {
            // A position is selected but the reference point feature is undefined, so restore it from the position.
            setFeaturePositionFromPosition(selectedPosition, UpdateChildrenStrategy.FORCE_UPDATE);
        }
        view.updateReferencePointSelection(selectedPatternAndPosition.getPattern(), selectedPosition,
                getPallet().getPatterns().getDefinedPatterns(), getPositionsByPattern());
        view.navigate(wizard, this::positionSet, getMoveDefinition());
        if (wizard.hasGraphics()) {
            JointPositionVector jpv = null;
            // Teach steps show the stored joints of the waypoint being taught; other graphics
            // steps show the first position of the first layer's pattern, but only when a position
            // is selected. Otherwise jpv stays null.
            if (wizard == WizardAction.TEACH_APPROACH || wizard == WizardAction.TEACH_EXIT) {
                String waypointName = wizard == WizardAction.TEACH_APPROACH ? "Approach" : "Exit";
                jpv = TypeConversion.getPolyScopeJPV(DataModelPosition.getJointPositions(model, waypointName));
            } else if (selectedPosition != null) {
                PatternPosition wizardReferencePoint = getWizardReferencePoint();
                if (wizardReferencePoint != null) {
                    Position position = wizardReferencePoint.getPosition();
                    jpv = position.getActualJointPositions();
                }
            }
            view.updateGraphics(jpv);
        }
        if (wizard != WizardAction.SHOW_DONE) {
            // Forward navigation is enabled only when allowNavigation accepts the next step; the
            // disable message is empty for every step except MOVE_APPROACH.
            boolean navigationAllowed = allowNavigation(wizard.nextState());
            if (!navigationAllowed) {
                view.disableForwardNavigation(getDisallowedNavigationMessage(wizard.nextState()));
            } else {
                view.enableForwardNavigation();
            }
        }
    }

    /**
     * Refreshes only the selection lists with what the user picked in the view; nothing is written
     * to the model here.
     */
    private void updateView(Pattern selectedPattern, Position selectedPosition) {
        view.updateReferencePointSelection(selectedPattern, selectedPosition,
                getPallet().getPatterns().getDefinedPatterns(), getPositionsByPattern());
    }

    /**
     * Maps each defined pattern to its positions; Collectors.toMap throws IllegalStateException if
     * two patterns are equal keys.
     */
    private Map<Pattern, List<Position>> getPositionsByPattern() {
        return getPallet().getPatterns().getDefinedPatterns().stream()
                .collect(Collectors.toMap(pattern -> pattern, Pattern::getPositions));
    }

    /**
     * Resolves the stored ids against the pallet's current patterns. The position is looked up
     * only inside the found pattern, and either part is null when its id is empty or no longer
     * matches. A malformed id makes UUID.fromString throw IllegalArgumentException.
     */
    private PatternPosition getSelectedPatternAndPosition() {
        String selectedPatternId = model.get(KEY_SELECTED_PATTERN_ID, "");
        String selectedPositionId = model.get(KEY_SELECTED_POSITION_ID, "");

        Pattern selectedPattern = null;
        Position selectedPosition = null;
        if (!selectedPatternId.isEmpty()) {
            selectedPattern = getNamedItem(UUID.fromString(selectedPatternId), getPallet().getPatterns().getDefinedPatterns());
            if (selectedPattern != null && !selectedPositionId.isEmpty()) {
                selectedPosition = getNamedItem(UUID.fromString(selectedPositionId), selectedPattern.getPositions());
            }
        }
        return new PatternPosition(selectedPattern, selectedPosition);
    }

    @Override
    public Position getSelectedPosition() {
        return getSelectedPatternAndPosition().getPosition();
    }

    /**
     * Linear search by UUID; returns the first match, or null when the list has none.
     */
    private <T extends NamedUUID> T getNamedItem(UUID id, List<T> items) {
        return items.stream().filter(item -> item.getUUID().equals(id)).findFirst().orElse(null);
    }

    public void closeView() {
    }

    public String getTitle() {
        return textResource.atEachItem();
    }

    /**
     * Reported as defined at every wizard step, even before any position is chosen.
     */
    public boolean isDefined() {
        return true;
    }

    /**
     * The node writes no script of its own, only that of its children, which are the generated
     * movement subtree.
     */
    public void generateScript(ScriptWriter scriptWriter) {
        scriptWriter.writeChildren();
    }

    /**
     * Advances one wizard step inside a single undo record. Leaving SHOW_INFO first binds the
     * feature to the wizard reference point without building children; reaching SHOW_DONE then
     * finalizes the subtree for the selected position. The view is redrawn after the record
     * closes.
     */
    void next() {
        undoRedoManager.recordChanges(() -> {
            WizardAction wizard = getWizardState();
            // Review: Move this to selection?
            if (wizard == WizardAction.SHOW_INFO) {
                PatternPosition wizardReferencePoint = getWizardReferencePoint();
                if (wizardReferencePoint != null) {
                    setFeature(wizardReferencePoint.getPosition(), wizardReferencePoint.getPattern(), UpdateChildrenStrategy.SKIP_UPDATE);
                }
            }
            // Written without its own undo entry because the surrounding recordChanges already
            // covers it.
            wizard = setWizardState(wizard.nextState(), false);

            if (wizard == WizardAction.SHOW_DONE) {
                finalizeSubTree(getSelectedPatternAndPosition().getPosition());
            }
        });
        updateView(false);

    }

    void previous() {
        // Going back is recorded as a separate undoable change through the undoable flag.
        setWizardState(getWizardState().previousState(), true);
        updateView(false);
    }

    void cancel() {
        // Cancel from SHOW_INFO falls back to MANUAL, and from any other step to LANDING; in both
        // cases resetNode clears the selection, the taught waypoints and the subtree, all in the
        // same undo record.
        undoRedoManager.recordChanges(() -> {
            WizardAction wizard = getWizardState();
            if (wizard == WizardAction.SHOW_INFO) {
                setWizardState(WizardAction.MANUAL, false);
            } else {
                setWizardState(WizardAction.LANDING, false);
            }
            resetNode();
        });
        updateView(false);
    }

    void setInManualMode(boolean inManualMode) {
        this.inManualMode = inManualMode;
    }

    /**
     * Rules for moving to nextState: MOVE_APPROACH needs a first-layer pattern, both teach steps
     * need the robot at the wizard reference point, MOVE_EXIT needs a computable Approach and
     * SHOW_DONE a computable Exit. A null state or any other step is allowed.
     */
    private boolean allowNavigation(WizardAction nextState) {
        boolean result = true;
        if (nextState != null) {
            switch (nextState) {
            case MOVE_APPROACH:
                final Pattern pattern = getPallet().getLayers().getFirstLayerPattern();
                result = pattern != null;
                break;
            case TEACH_APPROACH:
            case TEACH_EXIT:
                PatternPosition wizardReferencePoint = getWizardReferencePoint();
                result = wizardReferencePoint != null && isAtlocation(wizardReferencePoint.getPosition());
                break;
            case MOVE_EXIT:
                Optional<MeasuredPosition> approach = DataModelPosition.calculatePosition(model, "Approach", internalAPI);
                result = approach.isPresent();
                break;
            case SHOW_DONE:
                Optional<MeasuredPosition> exit = DataModelPosition.calculatePosition(model, "Exit", internalAPI);
                result = exit.isPresent();
                break;
            default:
                result = true;
            }
        }
        return result;
    }

    private String getDisallowedNavigationMessage(WizardAction nextState) {
        return nextState == WizardAction.MOVE_APPROACH ? textResource.warningDefineLayer() : "";
    }

    /**
     * Returns the first position of the first layer's pattern, or null when no layer has a
     * pattern. That pattern must be among the defined patterns and hold at least one position, or
     * get(0) fails.
     */
    private PatternPosition getWizardReferencePoint() {
        PatternPosition result = null;
        Pattern pattern = getPallet().getLayers().getFirstLayerPattern();
        if (pattern != null) {
            Position position = getPositionsByPattern().get(pattern).get(0);
            result = new PatternPosition(pattern, position);
        }
        return result;
    }

    @Override
    protected Map<String, WaypointNode> createChildren(Feature feature) {
        Map<String, WaypointNode> waypointMap = new HashMap<>();
        TreeNode rootTreeNode = programAPI.getProgramModel().getRootTreeNode(this);

        MoveNode approachMoveNode = createMoveJNode();
        WaypointNode approachFixedWaypoint = createFixedWaypoint("Approach");
        waypointMap.put("Approach", approachFixedWaypoint);

        MoveNode actionMoveNode = createMoveLNode(feature);
        WaypointNode actionFixedWaypoint = createFixedWaypoint("ToolActionPoint");
        waypointMap.put("ToolActionPoint", actionFixedWaypoint);

        FolderNode gripperActionNode = programAPI.getProgramModel().getProgramNodeFactory().createFolderNode();
        gripperActionNode.setName("Tool action");

        MoveNode exitMoveNode = createMoveLNode(feature);
        WaypointNode exitFixedWaypoint = createFixedWaypoint("Exit");
        waypointMap.put("Exit", exitFixedWaypoint);

        TreeNode genMoveTreeNode = findGeneratedMovementNode();

        try {
            // Reuse an existing generated movement node if there is one.
            if (genMoveTreeNode == null) {
                URCapProgramNode genMoveURCapNode = programAPI.getProgramModel().getProgramNodeFactory()
                        .createURCapProgramNode(GenerateMovementNodeService.class);
                genMoveTreeNode = rootTreeNode.addChild(genMoveURCapNode);
            }
            TreeNode approachTreeNode = genMoveTreeNode.addChild(approachMoveNode);
            approachTreeNode.addChild(approachFixedWaypoint);
            // The MoveJ gets the feature only after it is in the tree, while both MoveL nodes
            // receive it when created.
            setFeatureOnMoveJHack(feature, approachMoveNode);

            TreeNode actionTreeNode = genMoveTreeNode.addChild(actionMoveNode);
            actionTreeNode.addChild(actionFixedWaypoint);

            genMoveTreeNode.addChild(gripperActionNode);
            TreeNode exitTreeNode = genMoveTreeNode.addChild(exitMoveNode);
            exitTreeNode.addChild(exitFixedWaypoint);

        } catch (TreeStructureException e) {
            Log.error("Unable to create child nodes", e);
        }
        return waypointMap;
    }

    /**
     * Scans only direct children of this node and returns the last URCap child that can be viewed
     * as GeneratedMovement, or null.
     */
    private TreeNode findGeneratedMovementNode() {
        TreeNode result = null;
        TreeNode rootTreeNode = programAPI.getProgramModel().getRootTreeNode(this);
        for (TreeNode child : rootTreeNode.getChildren()) {
            if (child.getProgramNode() instanceof URCapProgramNode && ((URCapProgramNode) child.getProgramNode()).canGetAs(GeneratedMovement.class)) {
                result = child;
            }
        }
        return result;
    }

    /**
     * Entry point for choosing a reference position: it clears the previous selection, waypoints
     * and subtree, then binds the feature; with undoable both happen in one undo record. A null
     * position is ignored, and selectedPattern must not be null because setFeature reads its UUID.
     */
    void setFeatureToBasePosition(Position selectedPosition, Pattern selectedPattern, UpdateChildrenStrategy updateStrategy, boolean undoable) {
        if (selectedPosition == null) {
            return; // TODO: Launch warning?
        }
        if (undoable) {
            undoRedoManager.recordChanges(() -> {
                resetNode();
                setFeature(selectedPosition, selectedPattern, updateStrategy);
            });
        } else {
            resetNode();
            setFeature(selectedPosition, selectedPattern, updateStrategy);
        }
    }

    /**
     * Moves the reference feature onto the position and builds the subtree only when none exists
     * and the strategy is not SKIP_UPDATE; it then saves the selection ids. A popup is shown when
     * the robot is away from the position and no wizard step is selected.
     */
    private void setFeature(Position selectedPosition, Pattern selectedPattern, UpdateChildrenStrategy updateStrategy) {
        setFeaturePositionFromPosition(selectedPosition, updateStrategy);
        if (findGeneratedMovementNode() == null) {
            Feature f = createFeature();
            if (updateStrategy != UpdateChildrenStrategy.SKIP_UPDATE) {
                Map<String, WaypointNode> wps = createChildren(f);
                // Only ToolActionPoint is seeded here, from the selected position.
                initializeActionPoint(wps.get("ToolActionPoint"), selectedPosition);
            }
        }
        model.set(KEY_SELECTED_PATTERN_ID, selectedPattern.getUUID().toString());
        model.set(KEY_SELECTED_POSITION_ID, selectedPosition.getUUID().toString());

        if (!isAtlocation(selectedPosition) && !isWizardSelected()) {
            view.showPopup();
        }
        updateView(false);
    }

    /**
     * Teach callback passed to the view: it stores the taught pose and joints under waypointName
     * in one undo record, then redraws so that allowNavigation sees the new value.
     */
    private void positionSet(String waypointName, Pose pose, JointPositions jointPositions) {
        undoRedoManager.recordChanges(() -> {
            DataModelPosition.setPosition(pose, jointPositions, model, programAPI, internalAPI, getPallet(), waypointName);
        });
        updateView(false);
    }
    
    /**
     * Moves the pallet's reference-point feature onto the position and saves its base-to-feature
     * and tool pose, so the feature can later be rebuilt from the model alone. Nothing happens
     * when the pallet has no reference-point feature.
     */
    private void setFeaturePositionFromPosition(Position selectedPosition, UpdateChildrenStrategy updateStrategy ) {
        PalletProgramFeature referencePointFeature = getPallet().getReferencePointFeature();
        if (referencePointFeature != null) {
            referencePointFeature.setPosition(selectedPosition, getPallet(), programAPI, internalAPI);

            model.set(KEY_REF_BASE_TO_FEATURE, TypeConversion.getFromPolyScopePose(selectedPosition.getBaseToFeature(), programAPI));
            model.set(KEY_REF_POSE, TypeConversion.getFromPolyScopePose(new Pose6d(selectedPosition.getToolPosition(), selectedPosition.getToolAxisAngle()), programAPI));
            updateMoveNodes(updateStrategy, referencePointFeature);
        }
    }

    /**
     * Rebuilds the feature from the poses saved by setFeaturePositionFromPosition; if they were
     * never stored, null poses are passed on.
     */
    private void setFeaturePositionFromDataModel(UpdateChildrenStrategy updateStrategy) {
        Pallet pallet = getPallet();
        if (pallet != null) {
            PalletProgramFeature referencePointFeature = pallet.getReferencePointFeature();
            if (referencePointFeature != null) {
                Pose baseToFeature = model.get(KEY_REF_BASE_TO_FEATURE, (Pose) null);
                Pose refPose = model.get(KEY_REF_POSE, (Pose) null);
                referencePointFeature.setPosition(baseToFeature, refPose, pallet, programAPI, internalAPI);
                updateMoveNodes(updateStrategy, referencePointFeature);
            }
        }
    }

    /**
     * SKIP_UPDATE leaves move nodes untouched. Otherwise each MoveJ or MoveL in the generated
     * subtree that has a feature reference is rebound to the new feature: under UPDATE only when
     * it references the reference point, under FORCE_UPDATE regardless.
     */
    private void updateMoveNodes(final UpdateChildrenStrategy updateStrategy, PalletProgramFeature referencePointFeature) {
        if (updateStrategy == UpdateChildrenStrategy.UPDATE || updateStrategy == UpdateChildrenStrategy.FORCE_UPDATE) {
            final Feature feature = internalAPI.getFeatureWrapService().wrapFeature(referencePointFeature);

            TreeNode generatedMovementNode = findGeneratedMovementNode();
            if (generatedMovementNode != null) {
                generatedMovementNode.traverse(new ProgramNodeVisitor() {
                    @Override
                    public void visit(MoveNode moveNode, int index, int depth) {
                        // Unwraps the proxy to read the internal move node's feature reference.
                        ProgramNodeProxy<gui.program.MoveNode> mn = (ProgramNodeProxy) moveNode;
                        gui.program.MoveNode realProgramNode = mn.getRealProgramNode();
                        GeomFeatureReferenceBase featureReference = realProgramNode.getFeatureReference();
                        if (featureReference != null) {
                            // A name counts as the reference point when it shares at least 13
                            // leading characters with "referencePoint" (14 characters). For
                            // example, "referencePoint_2" and "referencePoin" match, but
                            // "referenceP" shares only 10 and does not.
                            int commonPrefixLength = commonPrefixLength(featureReference.toString(), "referencePoint");
                            boolean isUsingReferencePointFeature = commonPrefixLength >= 13;
                            if (isUsingReferencePointFeature || updateStrategy == UpdateChildrenStrategy.FORCE_UPDATE) {
                                MoveNodeConfig.ConfigType moveType = moveNode.getConfig().getConfigType();
                                // Move types other than MoveJ and MoveL keep their configuration.
                                if (moveType == MoveNodeConfig.ConfigType.MOVE_J) {
                                    setFeatureOnMoveJHack(feature, moveNode);
                                } else if (moveType == MoveNodeConfig.ConfigType.MOVE_L) {
                                    MoveLMoveNodeConfig moveLConfig = createMoveLConfig(feature, moveNode);
                                    moveNode.setConfig(moveLConfig);
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    protected Feature createFeature() {
        PalletProgramFeature referencePointFeature = getPallet().getReferencePointFeature();
        return internalAPI.getFeatureWrapService().wrapFeature(referencePointFeature);
    }

    /**
     * A parent that is not a Pallet throws ClassCastException.
     */
    private Pallet getPallet() {
        return (Pallet) getParentContribution();
    }

    /**
     * Browsing only; the choice is shown but not written to the model.
     */
    void patternSelected(Pattern selectedPattern) {
        updateView(selectedPattern, null);
    }

    void positionSelected(Pattern selectedPattern, Position selectedPosition) {
        updateView(selectedPattern, selectedPosition);
    }

    /**
     * Clears the selection and the taught Approach and Exit, and detaches the generated movement
     * subtree; the wizard state and the saved reference poses are kept. A failed removal is logged
     * without the exception.
     */
    @Override
    protected void resetNode() {
        model.remove(KEY_SELECTED_PATTERN_ID);
        model.remove(KEY_SELECTED_POSITION_ID);
        DataModelPosition.removePosition(model, "Approach");
        DataModelPosition.removePosition(model, "Exit");
        TreeNode generatedMovementNode = findGeneratedMovementNode();
        if (generatedMovementNode != null) {
            try {
                programAPI.getProgramModel().getRootTreeNode(this).removeChild(generatedMovementNode);
            } catch (TreeStructureException e) {
                Log.error("Unable to remove child");
            }
        }
    }

    /**
     * Lets the view drive the robot: a named waypoint resolves through its stored measured
     * position, while a null name means the selected reference position. getMovePose returns null
     * and isAtPosition returns false when the target cannot be resolved.
     */
    private MoveDefinition getMoveDefinition() {
        return new MoveDefinition() {
            @Override
            public Pose getMovePose(String waypointName) {
                Pose result = null;
                if (waypointName != null) {
                    Optional<MeasuredPosition> position = DataModelPosition.calculatePosition(model, waypointName, internalAPI);
                    if (position.isPresent()) {
                        MeasuredPosition measuredPosition = position.get();
                        result = TypeConversion.getFromPolyScopePose(new Pose6d(measuredPosition.getToolPosition(), measuredPosition.getToolAxisAngle()), programAPI);
                    }
                } else {
                    PatternPosition selectedPatternPosition = getSelectedPatternAndPosition();
                    if (selectedPatternPosition.getPosition() != null) {
                        result = selectedPatternPosition.getPosition().getPose();
                    }
                }
                return result;
            }

            @Override
            public boolean isAtPosition(String waypointName) {
                JointPositionVector jpv = null;
                if (waypointName != null) {
                    Optional<MeasuredPosition> position = DataModelPosition.calculatePosition(model, waypointName, internalAPI);
                    if (position.isPresent()) {
                        MeasuredPosition measuredPosition = position.get();
                        jpv = measuredPosition.getJointPositionVector();
                    }
                } else {
                    PatternPosition selectedPatternPosition = getSelectedPatternAndPosition();
                    if (selectedPatternPosition.getPosition() != null) {
                        jpv = selectedPatternPosition.getPosition().getActualJointPositions();
                    }
                }
                return jpv != null && isAtlocation(jpv);
            }
        };
    }

    @Override
    public Icon getIcon(boolean isUndefined) {
        return isUndefined ? PalletImageResource.atEachUndefined() : PalletImageResource.atEachDefined();
    }

    @Override
    public void loadComplete(ContributionLoadCompleteContext contributionLoadCompleteContext) {
        super.loadComplete(contributionLoadCompleteContext);
        initialize(UpdateChildrenStrategy.SKIP_UPDATE);
    }

    @Override
    public void onInserted(ContributionInsertedContext contributionInsertedContext) {
        super.onInserted(contributionInsertedContext);
        if (contributionInsertedContext.isCloning()) {
            initialize(UpdateChildrenStrategy.FORCE_UPDATE);
        } else if (model.isSet(KEY_REF_BASE_TO_FEATURE)) {
            initialize(UpdateChildrenStrategy.FORCE_UPDATE);
        } else {
            setWizardState(WizardAction.SHOW_INFO, false);
        }
    }

    @Override
    protected WizardAction setWizardState(WizardAction newState, boolean undoable) {
        if (undoable) {
            undoRedoManager.recordChanges(() -> {
                model.set("currentWizardState", newState.name());
            });
        } else {
            model.set("currentWizardState", newState.name());
        }
        return newState;
    }

    private void initialize(UpdateChildrenStrategy updateStrategy) {
        setFeaturePositionFromDataModel(updateStrategy);
    }
}
