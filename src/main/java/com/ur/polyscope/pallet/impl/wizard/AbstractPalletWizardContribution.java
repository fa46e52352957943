/*
 * Base for pallet program node contributions that guide the user through a wizard to teach
 * approach and exit waypoints around a tool action point. The current step is stored in the data
 * model as a WizardAction name, and subclasses change it through setWizardState and redraw through
 * updateView. finish, manual and wizard switch the step and then refresh the view. finalizeSubTree
 * builds the node's subtree in one undoable change. It asks the subclass for a feature and for
 * named waypoint children, then fills those waypoints from positions stored in the model and from
 * the chosen action position. Helpers create MoveL, MoveJ and fixed waypoint nodes and compare the
 * live joint positions with a target.
 */
package com.ur.polyscope.pallet.impl.wizard;

import com.ur.monitor.RobotState;
import com.ur.monitor.model.JointPositionVector;
import com.ur.monitor.model.Pose6d;
import com.ur.pallet.common.i18n.TextResource;
import com.ur.polyscope.pallet.impl.position.DataModelPosition;
import com.ur.polyscope.pallet.impl.position.Position;
import com.ur.polyscope.pallet.impl.util.AbstractCustomProgramNodeContribution;
import com.ur.polyscope.pallet.impl.util.TypeConversion;
import com.ur.polyscope.urcaps.programnodes.ProgramNodeProxy;
import com.ur.urcap.api.domain.ProgramAPI;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.feature.Feature;
import com.ur.urcap.api.domain.program.nodes.ProgramNodeFactory;
import com.ur.urcap.api.domain.program.nodes.builtin.MoveNode;
import com.ur.urcap.api.domain.program.nodes.builtin.WaypointNode;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.movenode.MoveJMoveNodeConfig;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.movenode.MoveLMoveNodeConfig;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.movenode.builder.MoveLConfigBuilder;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.waypointnode.FixedPositionDefinedWaypointNodeConfig;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.waypointnode.FixedPositionWaypointNodeConfig;
import com.ur.urcap.api.domain.undoredo.UndoRedoManager;
import com.ur.urcap.api.domain.validation.ErrorHandler;
import com.ur.urcap.api.domain.value.Pose;
import com.ur.urcap.api.domain.value.jointposition.JointPositions;
import com.ur.urcap.api.domain.value.simple.Acceleration;
import com.ur.urcap.api.domain.value.simple.SimpleValueFactory;
import com.ur.urcap.api.domain.value.simple.Speed;
import com.ur.view.contribution.InternalAPI;

import gui.program.position.MeasuredPosition;

import java.util.Map;
import java.util.Optional;

public abstract class AbstractPalletWizardContribution extends AbstractCustomProgramNodeContribution {

    /**
     * Serves as the key into the map returned by createChildren and as the name of the approach
     * position stored in the data model; EXIT_NAME plays the same two roles for the exit.
     */
    public static final String APPROACH_NAME = "Approach";
    public static final String EXIT_NAME = "Exit";
    protected static final String KEY_CURRENT_WIZARD_STATE = "currentWizardState";
    protected static final String ACTION_POINT_NAME = "ToolActionPoint";
    protected static final String TOOL_ACTION_NAME = "Tool action";

    /**
     * Tolerance given to epsilonEquals when isAtlocation compares the current joint positions with
     * a target.
     */
    private static final double AUTO_MOVE_EPSILON = 0.05;

    protected InternalAPI internalAPI;
    protected ProgramAPI programAPI;
    protected UndoRedoManager undoRedoManager;
    protected DataModel model;
    protected TextResource textResource;

    protected AbstractPalletWizardContribution(InternalAPI internalAPI, ProgramAPI programAPI, UndoRedoManager undoRedoManager, DataModel model, TextResource textResource) {
        this.internalAPI = internalAPI;
        this.programAPI = programAPI;
        this.undoRedoManager = undoRedoManager;
        this.model = model;
        this.textResource = textResource;
    }

    protected WizardAction getWizardState() {
        // An absent value comes back as the empty default and maps to LANDING. Any stored text
        // must be the exact name of a WizardAction constant, because valueOf throws
        // IllegalArgumentException otherwise.
        String wizardState = model.get(KEY_CURRENT_WIZARD_STATE, "");
        if (!wizardState.isEmpty()) {
            return WizardAction.valueOf(wizardState);
        } else {
            return WizardAction.LANDING;
        }
    }

    /**
     * finish and manual pass true for undoable, while wizard passes false because its call already
     * runs inside a recordChanges block.
     */
    protected abstract WizardAction setWizardState(WizardAction newState, boolean undoable);

    /**
     * Creates a move node without a template and replaces its configuration with the MoveL config
     * from createMoveLConfig.
     */
    protected MoveNode createMoveLNode(Feature feature) {
        ProgramNodeFactory factory = programAPI.getProgramModel().getProgramNodeFactory();
        MoveNode moveNode = factory.createMoveNodeNoTemplate();
        moveNode.setConfig(createMoveLConfig(feature, moveNode));
        return moveNode;
    }

    /**
     * Sets tool speed to 250 mm/s and acceleration to 1200 mm/s², with AUTO_CORRECT passed as the
     * error handler. A null feature leaves the builder's default feature unchanged.
     */
    protected MoveLMoveNodeConfig createMoveLConfig(Feature feature, MoveNode moveNode) {
        SimpleValueFactory simpleValueFactory = programAPI.getValueFactoryProvider().getSimpleValueFactory();
        Speed toolSpeed = simpleValueFactory.createSpeed(250, Speed.Unit.MM_S);
        Acceleration toolAcceleration = simpleValueFactory.createAcceleration(1200, Acceleration.Unit.MM_S2);

        MoveLConfigBuilder builder = moveNode.getConfigBuilders().createMoveLConfigBuilder()
                .setToolSpeed(toolSpeed, ErrorHandler.AUTO_CORRECT)
                .setToolAcceleration(toolAcceleration, ErrorHandler.AUTO_CORRECT);
        if (feature != null) {
            builder.setFeature(feature);
        }

        return builder.build();
    }

    /**
     * The MoveJ config uses the builder defaults and sets no feature; setFeatureOnMoveJHack can
     * attach one afterwards.
     */
    protected MoveNode createMoveJNode() {
        ProgramNodeFactory factory = programAPI.getProgramModel().getProgramNodeFactory();
        MoveNode moveNode = factory.createMoveNodeNoTemplate();
        MoveJMoveNodeConfig moveJConfig = moveNode.getConfigBuilders().createMoveJConfigBuilder().build();
        moveNode.setConfig(moveJConfig);
        return moveNode;
    }

    /**
     * setWaypoint later casts the config of waypoints like this one to
     * FixedPositionWaypointNodeConfig.
     */
    protected WaypointNode createFixedWaypoint(String name) {
        ProgramNodeFactory factory = programAPI.getProgramModel().getProgramNodeFactory();
        WaypointNode waypointNode = factory.createWaypointNode(name);
        waypointNode.getConfigFactory().createFixedPositionConfig();
        return waypointNode;
    }

    /**
     * Works below the public API. The node must be a ProgramNodeProxy over a gui MoveNode, or the
     * cast throws ClassCastException. The feature reference is looked up by the feature's name.
     */
    protected void setFeatureOnMoveJHack(Feature feature, MoveNode moveNode) {
        ProgramNodeProxy<gui.program.MoveNode> mn = (ProgramNodeProxy<gui.program.MoveNode>) moveNode;
        gui.program.MoveNode realProgramNode = mn.getRealProgramNode();
        realProgramNode.setFeatureReference(internalAPI.getProgramReferenceService().getGeomFeatureReference(feature.getName()));
    }

    //////////////////////////////
    //Specific subtree generation//
    //////////////////////////////
    protected void initializeActionPoint(WaypointNode waypointNode, Position selectedPosition) {
        // The default copies both the pose and the joint positions of the selected position onto
        // the action point waypoint. Subclasses can override this.
        setWaypoint(waypointNode, selectedPosition.getPose(), selectedPosition.getJointPositions());
    }

    /**
     * wizard() calls this inside the same undo step that moves the state to SHOW_INFO.
     */
    protected abstract void resetNode();

    protected void finalizeSubTree(Position actionPosition) {
        // Everything below runs inside one recordChanges call, so a single undo reverts the
        // feature, the children and all the positions set on them. The map from createChildren
        // must hold nodes under APPROACH_NAME, EXIT_NAME and ACTION_POINT_NAME, because
        // setWaypoint dereferences each of them.
        undoRedoManager.recordChanges(() -> {
            Feature feature = createFeature();

            Map<String, WaypointNode> children = createChildren(feature);
            // Position the approach point and the exit point, if available.
            Optional<MeasuredPosition> measuredPositionOptional = DataModelPosition.calculatePosition(model, APPROACH_NAME, internalAPI);
            // If no approach position can be calculated from the model, the approach waypoint
            // keeps the config it was created with.
            if (measuredPositionOptional.isPresent()) {
                // The measured tool position and axis-angle are combined into a PolyScope pose and
                // converted to the URCap Pose type. The joint positions are read from the model
                // separately under the same key.
                Pose6d pose6d = new Pose6d(measuredPositionOptional.get().getToolPosition(), measuredPositionOptional.get().getToolAxisAngle());
                setWaypoint(children.get(APPROACH_NAME), TypeConversion.getFromPolyScopePose(pose6d, programAPI), DataModelPosition.getJointPositions(model, APPROACH_NAME));
            }

            // The same variable is reused for the exit position, which follows the same
            // skip-if-absent rule.
            measuredPositionOptional = DataModelPosition.calculatePosition(model, EXIT_NAME, internalAPI);
            if (measuredPositionOptional.isPresent()) {
                Pose6d pose6d = new Pose6d(measuredPositionOptional.get().getToolPosition(), measuredPositionOptional.get().getToolAxisAngle());
                setWaypoint(children.get(EXIT_NAME), TypeConversion.getFromPolyScopePose(pose6d, programAPI), DataModelPosition.getJointPositions(model, EXIT_NAME));
            }

            //Initialize action point based on the last selected position
            initializeActionPoint(children.get(ACTION_POINT_NAME), actionPosition);
        });
    }

    /**
     * Returns true for the six step states from SHOW_INFO through SHOW_DONE.
     */
    protected boolean isWizardSelected() {
        WizardAction wizardAction = getWizardState();
        // Landing and Manual are used to show text-based feedback.
        return WizardAction.LANDING != wizardAction
                && WizardAction.MANUAL != wizardAction;
    }

    public void finish() {
        // Returning to LANDING is recorded as its own undo step, and then the view is redrawn with
        // allowWizardOverride set to false.
        setWizardState(WizardAction.LANDING, true);
        updateView(false);
    }

    public void manual() {
        // Same as finish, but the node is left in the MANUAL text state instead of LANDING.
        setWizardState(WizardAction.MANUAL, true);
        updateView(false);
    }

    public void wizard() {
        // resetNode and the change to SHOW_INFO share one undo step. updateView runs after that
        // recorded block has closed.
        undoRedoManager.recordChanges(() -> {
            resetNode();
            setWizardState(WizardAction.SHOW_INFO, false);
        });
        updateView(false);
    }

    protected abstract Map<String, WaypointNode> createChildren(Feature feature);

    protected abstract Feature createFeature();

    protected abstract void updateView(boolean allowWizardOverride);

    /**
     * Returns the length of the common prefix of two Strings.
     *
     * @return the length of the common prefix.
     */
    protected int commonPrefixLength(String a, String b) {
        // Example: "Approach1" and "Approach2" first differ at index 8, so the result is 8. Equal
        // strings such as "Exit" and "Exit" return the shorter length, 4. An empty string gives 0.
        int minLength = Math.min(a.length(), b.length());
        for (int i = 0; i < minLength; i++) {
            if (a.charAt(i) != b.charAt(i)) {
                return i;
            }
        }
        return minLength;
    }

    protected boolean isAtlocation(Position selectedPosition) {
        // Compares against the position's actual joint positions rather than a pose.
        return isAtlocation(selectedPosition.getActualJointPositions());
    }

    protected boolean isAtlocation(JointPositionVector jointPosition) {
        // Reads the latest robot state snapshot, so the answer reflects the robot at the moment of
        // the call.
        JointPositionVector currentJointPosition = RobotState.getLatestRobotState().jointPosition;
        return currentJointPosition.epsilonEquals(jointPosition, AUTO_MOVE_EPSILON);
    }

    private void setWaypoint(WaypointNode waypointNode, Pose pose, JointPositions jointPositions) {
        // The cast requires the waypoint to already carry a FixedPositionWaypointNodeConfig. Its
        // blend and motion parameters are copied into the new defined config, so only the position
        // changes.
        FixedPositionWaypointNodeConfig config = (FixedPositionWaypointNodeConfig) waypointNode.getConfig();
        FixedPositionDefinedWaypointNodeConfig fixedPositionConfig = waypointNode.getConfigFactory().createFixedPositionConfig(pose, jointPositions, config.getBlendParameters(), config.getMotionParameters());
        waypointNode.setConfig(fixedPositionConfig);
    }
}
