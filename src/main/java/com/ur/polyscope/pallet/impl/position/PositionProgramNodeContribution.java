/*
 * Models one pallet position, such as a line start or end item, a grid corner, an irregular item
 * or a separator, as a program node. Everything it needs is kept in its DataModel: the pattern
 * type and index, a UUID, a global variable and the captured pose data. setPosition stores new
 * data as an undoable change, refreshes the view and then tells the owning Pallet. Script
 * generation and the "actual" getters recompute the tool pose from the stored data, moving it by
 * however far the pallet feature has moved since capture. Joint positions for display come from
 * inverse kinematics.
 */
package com.ur.polyscope.pallet.impl.position;

import com.ur.monitor.RobotState;
import com.ur.monitor.model.JointPositionVector;
import com.ur.monitor.model.Pose6d;
import com.ur.pallet.common.model.PatternType;
import com.ur.polyscope.pallet.impl.pallet.Pallet;
import com.ur.polyscope.pallet.impl.pattern.Pattern;
import com.ur.polyscope.pallet.impl.patterns.Patterns;
import com.ur.polyscope.pallet.impl.util.AbstractCustomProgramNodeContribution;
import com.ur.polyscope.pallet.impl.util.PalletImageResource;
import com.ur.polyscope.pallet.impl.util.TypeConversion;
import com.ur.polyscope.robot.configuration.kinematics.KinematicsCalibration;
import com.ur.polyscope.urcaps.extensions.programnodecontribution.IconContribution;
import com.ur.polyscope.urcaps.extensions.programnodecontribution.lifecycle.ContributionInsertedContext;
import com.ur.polyscope.urcaps.jointposition.JointPositionUtil;
import com.ur.polyscope.viewfacade.visualizer.Pose6dTransformUtils;
import com.ur.polyscope.visualizer.geom.GeomFeature;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.domain.ProgramAPI;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.undoredo.UndoRedoManager;
import com.ur.urcap.api.domain.value.Pose;
import com.ur.urcap.api.domain.value.jointposition.JointPositions;
import com.ur.urcap.api.domain.value.simple.Angle;
import com.ur.urcap.api.domain.value.simple.Length;
import com.ur.urcap.api.domain.variable.GlobalVariable;
import com.ur.urcap.api.domain.variable.Variable;
import com.ur.urcap.api.domain.variable.VariableException;
import com.ur.util.logging.Log;
import com.ur.view.contribution.InternalAPI;
import com.ur.view.hmc.HMC;

import gui.program.position.MeasuredPosition;

import java.util.Optional;
import java.util.UUID;

import javax.media.j3d.Transform3D;
import javax.swing.Icon;
import javax.vecmath.Point3d;

public class PositionProgramNodeContribution extends AbstractCustomProgramNodeContribution implements Position, IconContribution {

    //  Data Model keys
    private static final String KEY_VARIABLE = "variable";
    /**
     * Stored as a string and parsed back by getUUID; the constructor creates one when none is
     * stored.
     */
    private static final String KEY_UUID = "UUID";
    /**
     * Holds the PatternType enum name, which getPatternType turns back into the enum with valueOf.
     */
    private static final String KEY_PATTERN_TYPE = "patternType";
    /**
     * Holds the position's index within its pattern; getIndex falls back to -1 when it is unset.
     */
    private static final String KEY_INDEX = "index";

    /**
     * Pose with NaN in every component, returned by getPose when no position can be calculated, so
     * callers get a non-null Pose.
     */
    private final Pose emptyPose;

    /**
     * Base names that createInitialName combines with a 1-based suffix to build default variable
     * names.
     */
    private static final String ITEM_NAME = "Item";
    private static final String CORNER_ITEM_NAME = "CornerItem";
    private static final String START_ITEM_NAME = "StartItem";
    private static final String END_ITEM_NAME = "EndItem";
    private static final String SEPARATOR_NAME = "Separator";

    private final DataModel model;
    private final UndoRedoManager undoRedoManager;
    private final ProgramAPI programAPI;
    private final PositionProgramNodeView view;
    private final InternalAPI internalAPI;

    /**
     * Key prefix handed to DataModelPosition when reading or writing the stored position data.
     */
    private final String MODEL_KEY_PREFIX = "";

    private final Icon cornerUndefined;
    private final Icon cornerDefined;

    /**
     * The data model may come from a saved program, so a UUID is generated only when it holds
     * none; an existing node keeps its identity across loads.
     */
    PositionProgramNodeContribution(ProgramAPIProvider programAPIProvider, PositionProgramNodeView view,
                                    DataModel dataModel, InternalAPI internalAPI) {
        this.programAPI = programAPIProvider.getProgramAPI();
        this.undoRedoManager = programAPI.getUndoRedoManager();
        this.view = view;
        this.model = dataModel;
        this.internalAPI = internalAPI;

        emptyPose = internalAPI.getPoseFactory().createPose(
                Double.NaN,
                Double.NaN,
                Double.NaN,
                Double.NaN,
                Double.NaN,
                Double.NaN,
                Length.Unit.M,
                Angle.Unit.DEG);

        if(dataModel.get(KEY_UUID, "").equals("")) {
            createUUID();
        }

        cornerUndefined = PalletImageResource.cornerUndefined();
        cornerDefined = PalletImageResource.cornerDefined();
    }

    /**
     * Overwrites any stored UUID with a fresh random one.
     */
    private void createUUID() {
        model.set(KEY_UUID, UUID.randomUUID().toString());
    }

    /**
     * Meant for non-separator positions; getPallet treats a separator's parent as a Patterns
     * rather than a Pattern.
     */
    @Override
    public Pattern getPattern() {
        return (Pattern) getParentContribution();
    }

    /**
     * Copies pattern type, index and, if set, the captured pose, but gives this node its own new
     * variable rather than the source's.
     */
    @Override
    public void duplicate(Position positionToDuplicate) {
        PatternType patternType = positionToDuplicate.getPatternType();
        int index = positionToDuplicate.getIndex();
        // Type and index must be in the model before setPosition below, because getPallet picks
        // the parent chain by reading the pattern type.
        model.set(KEY_PATTERN_TYPE, patternType.name());
        model.set(KEY_INDEX, index);

        try {
            // Unlike setVariableName, this write is not wrapped in recordChanges. On
            // VariableException the error is only logged and no variable is stored.
            GlobalVariable positionVariable = programAPI.getVariableModel().getVariableFactory().createGlobalVariable(createInitialName(patternType, index));
            model.set(KEY_VARIABLE, positionVariable);
        } catch(VariableException e) {
            Log.error("Unable to create variable", e);
        }

        if(positionToDuplicate.isDefined()) {
            DataModelPosition.setPosition(positionToDuplicate.getPose(), positionToDuplicate.getJointPositions(), model, programAPI, internalAPI, getPallet(), "");
        }
    }

    public void openView() {
        updateView();
    }

    public void closeView() {}

    public String getTitle() {
        return getName();
    }

    /**
     * Example: GRID with index 2 stores "GRID" and 2 and names the variable "CornerItem_3".
     */
    @Override
    public void initialize(PatternType patternType, int index) {
        model.set(KEY_PATTERN_TYPE, patternType.name());
        model.set(KEY_INDEX, index);
        setVariableName(createInitialName(patternType, index));
    }

    /**
     * Both parts are needed: a stored TCP offset and joint positions that differ from the
     * empty-joints sentinel.
     */
    @Override
    public boolean isDefined() {
        JointPositions jointPositions = getJointPositions();
        double[] tcpOffset = getTCPOffset();

        return tcpOffset != null && !jointPositions.equals(JointPositionUtil.EMPTY_JOINT_POSITIONS);
    }

    public Icon getIcon(boolean isUndefined) {
        return isUndefined ? cornerUndefined : cornerDefined;
    }

    /**
     * Relies on the constructor having stored a UUID; the stored string is parsed on each call.
     */
    @Override
    public UUID getUUID() {
        return UUID.fromString(model.get(KEY_UUID, ""));
    }

    /**
     * Separators sit directly under Patterns, while other positions sit under a Pattern whose
     * Patterns owns the pallet.
     */
    private Pallet getPallet() {
        if(getPatternType() == PatternType.SEPARATOR) {
            return ((Patterns) getParentContribution()).getPallet();
        } else {
            return getPattern().getPatterns().getPallet();
        }
    }

    public void generateScript(ScriptWriter scriptWriter) {
        // Do nothing here because we always implement the doGenerateScript instead.
    }

    /**
     * The assignment is written only when createPositionPoseForScript returns a non-empty
     * expression; child nodes are written in every case.
     */
    @Override
    public void doGenerateScript(ScriptWriter scriptWriter) {
        String positionPose = createPositionPoseForScript();

        if (!positionPose.isEmpty()) {
            scriptWriter.assign(model.get(KEY_VARIABLE, (Variable)null), positionPose);
        }

        scriptWriter.writeChildren();
    }

    /**
     * Combines the current pallet feature, found by name, the stored base-to-feature pose and the
     * measured position into a script expression. It returns an empty string when no position can
     * be calculated.
     */
    @Override
    public String createPositionPoseForScript() {
        String palletFeatureName = getPallet().getPalletFeatureName();
        GeomFeature geomFeature = TypeConversion.getFeature(palletFeatureName, programAPI, internalAPI.getFeatureWrapService());
        Pose6d pose6d = getBaseToFeature();
        Optional<MeasuredPosition> position = DataModelPosition.calculatePosition(model, MODEL_KEY_PREFIX, internalAPI);
        if (position.isPresent()) {
            return ScriptGeneration.generatePositionProgramNodeScript(geomFeature, Pose6dTransformUtils.getTransform3D(pose6d), position.get());
        } else {
            return "";
        }
    }

    /**
     * Examples: LINE index 0 gives "StartItem_1", index 1 gives "EndItem_1", and other LINE
     * indices leave the result null. IRREGULAR index 0 gives "Item_1". SEPARATOR gives "Separator"
     * for any index.
     */
    private String createInitialName(PatternType patternType, int index) {
        String result = null;
        switch (patternType) {
            case LINE:
                result = onLineSwitch(index, result);
                break;
            case GRID:
                // Default name: grids are 1 indexed, i.e 1..n
                result = CORNER_ITEM_NAME + "_" + (index + 1);
                break;
            case IRREGULAR:
                // Default name: irregular patterns are 1 indexed, i.e. 1..n
                result = ITEM_NAME + "_"  + (index + 1);
                break;
            case SEPARATOR:
                result = SEPARATOR_NAME;
                break;
            default:
                result = "";
                break;
        }
        return result;
    }

    /**
     * Returns the passed-in result unchanged for any index other than 0 or 1.
     */
    private String onLineSwitch(int index, String result) {
        switch (index) {
            case 0:
                result = START_ITEM_NAME + "_1";
                break;
            case 1:
                result = END_ITEM_NAME + "_1";
                break;
        }
        return result;
    }

    /**
     * Reads the base-to-feature pose stored in the model with the position, not the pallet
     * feature's current pose.
     */
    @Override
    public Pose6d getBaseToFeature() {
        return DataModelPosition.getBaseToFeature(model, "");
    }

    /**
     * The model write runs inside recordChanges so it can be undone. If creation throws, the error
     * is logged and the previous variable stays.
     */
    private void setVariableName(String name) {
        try {
            GlobalVariable positionVariable = programAPI.getVariableModel().getVariableFactory().createGlobalVariable(name);

            undoRedoManager.recordChanges(() -> model.set(KEY_VARIABLE, positionVariable));
        } catch(VariableException e) {
            Log.error("Unable to create variable", e);
        }
    }

    /**
     * The joint positions passed here come from inverse kinematics and are null when no position
     * is stored.
     */
    private void updateView() {
        view.updateUI(getActualJointPositions(), getName(), getPatternType(), getIndex());
    }

    @Override
    public String getName() {
        Variable positionVariable = model.get(KEY_VARIABLE, (Variable)null);
        // Empty string when no variable has been stored yet, for example when creation failed.
        return (positionVariable == null) ? "" : positionVariable.getDisplayName();
    }

    public void setName(String name) {
        setVariableName(name);
        updateView();
    }

    /**
     * A null result means no position was captured, which makes isDefined false.
     */
    @Override
    public double[] getTCPOffset() {
        return DataModelPosition.getTCPOffset(model, MODEL_KEY_PREFIX);
    }

    /**
     * Order matters: the data is stored first as one undoable step, then updateView recomputes
     * from it, and only then is the pallet notified. Separators register through setSeparator;
     * other positions report their Pattern as changed.
     */
    void setPosition(final Pose pose, final JointPositions jointPositions) {
        undoRedoManager.recordChanges(() -> DataModelPosition.setPosition(pose, jointPositions, model, programAPI, internalAPI, getPallet(), MODEL_KEY_PREFIX));

        updateView();

        if (getPatternType() == PatternType.SEPARATOR) {
            getPallet().setSeparator(this);
        } else {
            getPallet().patternChanged(getPattern());
        }
    }

    @Override
    public Pose getPose() {
        // Converts the measured tool position and axis-angle into a URCap Pose, or returns the NaN
        // pose when nothing can be calculated.
        Optional<MeasuredPosition> measuredPosition = DataModelPosition.calculatePosition(model, MODEL_KEY_PREFIX, internalAPI);
        if (measuredPosition.isPresent()) {
            Pose6d pose6d = new Pose6d(measuredPosition.get().getToolPosition(), measuredPosition.get().getToolAxisAngle());
            return TypeConversion.getFromPolyScopePose(pose6d, programAPI);
        } else {
            return emptyPose;
        }
    }

    @Override
    public Point3d getToolPosition() {
        Optional<MeasuredPosition> position = DataModelPosition.calculatePosition(model, MODEL_KEY_PREFIX, internalAPI);
        // Null when no position can be calculated from the model.
        return position.map(MeasuredPosition::getToolPosition).orElse(null);
    }

    /**
     * Unlike getToolPosition, the stored tool pose is first moved by the pallet feature's change
     * since capture.
     */
    @Override
    public Point3d getActualToolPosition() {
        Pose6d pose6d = applyRelativeFeatureTransformToToolPose(new Pose6d(getToolPosition(), getToolAxisAngle()));
        return new Point3d(pose6d.getPos());
    }

    /**
     * Rotation part, as an axis-angle vector, of the same feature-adjusted pose used by
     * getActualToolPosition.
     */
    @Override
    public Point3d getActualToolAxisAngle() {
        Pose6d pose6d = applyRelativeFeatureTransformToToolPose(new Pose6d(getToolPosition(), getToolAxisAngle()));
        return new Point3d(pose6d.getRot());
    }

    @Override
    public Point3d getToolAxisAngle() {
        Optional<MeasuredPosition> position = DataModelPosition.calculatePosition(model, MODEL_KEY_PREFIX, internalAPI);
        return position.map(MeasuredPosition::getToolAxisAngle).orElse(null);
    }

    @Override
    public Variable getVariable() {
        return model.get(KEY_VARIABLE, (Variable) null);
    }

    @Override
    public JointPositions getJointPositions() {
        return DataModelPosition.getJointPositions(model, MODEL_KEY_PREFIX);
    }

    /**
     * The stored joints seed the inverse kinematics, and the target is the feature-adjusted tool
     * pose. The robot's latest TCP offset is passed as both offset arguments of
     * getPoseWithModifiedOffset. Returns null when no position can be calculated.
     */
    @Override
    public JointPositionVector getActualJointPositions() {
        JointPositionVector result = null;
        Optional<MeasuredPosition> measuredPosition = DataModelPosition.calculatePosition(model, MODEL_KEY_PREFIX, internalAPI);
        if(measuredPosition.isPresent()) {
            JointPositions jointPositions = getJointPositions();
            JointPositionVector jpv = TypeConversion.getPolyScopeJPV(jointPositions);
            Pose6d tcpOffset = RobotState.getLatestRobotState().tcpOffset;
            Pose6d pose6d = applyRelativeFeatureTransformToToolPose(new Pose6d(measuredPosition.get().getToolPosition(), measuredPosition.get().getToolAxisAngle()));
            Pose6d targetPose = Pose6dTransformUtils.getPoseWithModifiedOffset(pose6d, tcpOffset, tcpOffset);
            result = new HMC().getInverseKinematics(targetPose, jpv);
        }
        return result;
    }

    /**
     * Worked example with no rotation: stored feature at x=0.5, current feature at x=0.6 and tool
     * at x=0.7 in base. That gives x=0.2 in feature coordinates and a new tool x of 0.8. If the
     * named feature is not found, the input pose is returned unchanged.
     */
    private Pose6d applyRelativeFeatureTransformToToolPose(Pose6d baseToTool) {
        String palletFeatureName = getPallet().getPalletFeatureName();
        GeomFeature geomFeature = TypeConversion.getFeature(palletFeatureName, programAPI, internalAPI.getFeatureWrapService());
        if (geomFeature == null) {
            return baseToTool;
        }
        /*
         Here we apply the relative transform between the stored and the current pallet feature
         on the tool position and axis angle. To do so, we first get the tool pose relative to
         the stored feature (T_feature_tool = T_base_feature^-1 * T_base_tool)
         and then get the new tool pose relative to the base (T_base_featurenew * T_feature_tool)
        */
        Transform3D tBaseNewFeature = geomFeature.getTransform();
        Transform3D tFeatureTool = getWaypointInFeatureCoordinates(baseToTool);

        Transform3D tFeatureTransformedBaseToTool = new Transform3D();

        tFeatureTransformedBaseToTool.mul(tBaseNewFeature, tFeatureTool);

        return Pose6dTransformUtils.getPose6dEquivalentOfTransform3D(tFeatureTransformedBaseToTool);
    }

    /**
     * Computes T_feature_tool as the inverse of the stored base-to-feature transform multiplied by
     * the given base-to-tool transform.
     */
    private Transform3D getWaypointInFeatureCoordinates(Pose6d poseInBase) {
        Transform3D tBaseTool = Pose6dTransformUtils.getTransform3D(poseInBase);
        Pose6d baseToFeature = getBaseToFeature();
        Transform3D tFeatureTool = new Transform3D();
        Transform3D tFeatureBase = new Transform3D();

        tFeatureBase.invert(Pose6dTransformUtils.getTransform3D(baseToFeature));
        tFeatureTool.mul(tFeatureBase, tBaseTool);
        return tFeatureTool;
    }

    /**
     * Removes this node from its Pattern first, then asks the pallet to rebuild from the changed
     * pattern; this relies on getPattern, as for non-separator positions.
     */
    void deletePosition() {
        getPattern().deletePosition(this);
        getPallet().patternChanged(getPattern());
    }

    /**
     * Null until initialize or duplicate has stored a type; a stored name that is not an enum
     * constant makes valueOf throw.
     */
    @Override
    public PatternType getPatternType() {
        String patternTypeName = model.get(KEY_PATTERN_TYPE, "");
        if(!patternTypeName.isEmpty()) {
            return PatternType.valueOf(patternTypeName);
        }
        return null;
    }

    @Override
    public int getIndex() {
        return model.get(KEY_INDEX, -1);
    }

    /**
     * Builds the kinematics calibration from data stored under the model key prefix.
     */
    @Override
    public KinematicsCalibration modelToKinematics() {
        return DataModelPosition.modelToKinematics(model, MODEL_KEY_PREFIX, internalAPI.getKinematicsFactory());
    }

    /**
     * For a clone, a new variable named from the stored pattern type and index replaces the stored
     * one, so the clone's script assigns to its own variable.
     */
    @Override
    public void onInserted(ContributionInsertedContext contributionInsertedContext) {
        super.onInserted(contributionInsertedContext);

        if(contributionInsertedContext.isCloning()) {
            setVariableName(createInitialName(getPatternType(), getIndex()));
        }
    }
}
