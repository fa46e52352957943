/*
 * Keeps the per-layer setup of a pallet program and turns it into robot script and preview
 * positions. The setup is stored in the node's DataModel as two parallel arrays: pattern UUID
 * strings and separator flags. The methods here grow and shrink both arrays together. The owning
 * Pallet comes from the parent contribution and supplies patterns, the separator, script variables
 * and the pallet feature. A PalletLayersTraverse built from the Pallet's mode and the selections
 * orders the layers and gives each layer and separator its height offset. Script generation,
 * preview positions and the joint-position estimate all read from that traverse.
 */
package com.ur.polyscope.pallet.impl.layers;

import com.ur.lang.adt.Pair;
import com.ur.monitor.model.JointPositionVector;
import com.ur.monitor.model.Pose6d;
import com.ur.pallet.common.i18n.TextResource;
import com.ur.pallet.common.model.NamedUUID;
import com.ur.polyscope.pallet.impl.generated.GeneratedMovement;
import com.ur.polyscope.pallet.impl.layers.layertraversal.PalletLayersTraverse;
import com.ur.polyscope.pallet.impl.pallet.Pallet;
import com.ur.polyscope.pallet.impl.pallet.PalletProgramFeature;
import com.ur.polyscope.pallet.impl.pattern.Pattern;
import com.ur.polyscope.pallet.impl.position.Position;
import com.ur.polyscope.pallet.impl.util.AbstractCustomProgramNodeContribution;
import com.ur.polyscope.pallet.impl.util.PalletImageResource;
import com.ur.polyscope.pallet.impl.util.TypeConversion;
import com.ur.polyscope.program.nodes.NonVisitable;
import com.ur.polyscope.urcaps.extensions.programnodecontribution.IconContribution;
import com.ur.polyscope.urcaps.extensions.programnodecontribution.VisualizedContribution;
import com.ur.polyscope.urcaps.programnodes.ProgramNodeProxy;
import com.ur.polyscope.viewfacade.visualizer.Pose6dTransformUtils;
import com.ur.polyscope.visualizer.geom.GeomFeature;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.program.nodes.builtin.MoveNode;
import com.ur.urcap.api.domain.program.nodes.builtin.WaypointNode;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.undoredo.UndoRedoManager;
import com.ur.view.contribution.InternalAPI;
import com.ur.view.hmc.HMC;

import gui.program.position.MeasuredWaypointNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.media.j3d.Transform3D;
import javax.swing.Icon;
import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

import org.apache.commons.lang3.ArrayUtils;

public class LayersProgramNodeContribution extends AbstractCustomProgramNodeContribution implements Layers,
    IconContribution, VisualizedContribution, NonVisitable {

    /**
     * Holds a String[] with one entry per layer: a pattern UUID string, or null while no pattern
     * has been chosen for that layer.
     */
    private static final String KEY_PATTERN_SELECTION = "selectedPatterns";
    /**
     * Holds a boolean[] matched by index to the pattern selections; true means a separator is
     * handled for that layer.
     */
    private static final String KEY_SELECTED_SEPARATORS = "separators";

    private final UndoRedoManager undoRedoManager;
    private final TextResource textResource;
    private final LayersProgramNodeView view;
    private final DataModel model;
    private final ProgramAPIProvider apiProvider;
    /**
     * Supplies the feature wrap service needed to turn the pallet feature name into a GeomFeature
     * for displacing positions.
     */
    private InternalAPI internalAPI;

    public LayersProgramNodeContribution(final ProgramAPIProvider apiProvider, final TextResource textResource,
        final LayersProgramNodeView view, final DataModel model, final InternalAPI internalAPI) {
        // Every DataModel write in the layer-editing methods below goes through this manager's
        // recordChanges, so each edit becomes a single undoable step.
        this.undoRedoManager = apiProvider.getProgramAPI().getUndoRedoManager();
        this.textResource = textResource;
        this.view = view;
        this.model = model;
        this.apiProvider = apiProvider;
        this.internalAPI = internalAPI;
    }

    /**
     * Seeds one empty layer the first time the view opens, when the pattern key is still unset,
     * and then pushes the stored layers and the illustration state into the view.
     */
    public void openView() {
        if (!this.model.isSet(KEY_PATTERN_SELECTION)) {
            initializePatternAndSeparator();
        }
        updateLayers();

        view.updateIllustration(getPallet().isPalletizing(), getPallet().getPalletFeatureName());
    }

    /**
     * The starting state is a single layer with no pattern and its separator off; this write is
     * not wrapped in an undo step.
     */
    private void initializePatternAndSeparator() {
        String[] patternIds = { null };
        model.set(KEY_PATTERN_SELECTION, patternIds);

        boolean[] separators = { false };
        model.set(KEY_SELECTED_SEPARATORS, separators);
    }

    public void closeView() {
    }

    /**
     * The separator control is enabled only when the pallet has a separator. The view receives the
     * resolved layer patterns (null where unresolved), the patterns it may offer, and the
     * separator flags.
     */
    private void updateLayers() {
        view.setSeparatorEnabled(getPallet().getSeparator() != null);
        String[] patternIds = getPatternSelections();
        view.setLayers(getPatternsWithIDs(patternIds), getDefinedPatterns(), getSeparators());

    }

    /**
     * The result stays aligned by index with ids. A null id, or a UUID matching no pattern, gives
     * a null entry. With no pallet the list is empty. A malformed id makes UUID.fromString throw
     * IllegalArgumentException.
     */
    private List<Pattern> getPatternsWithIDs(final String[] ids) {
        List<Pattern> list = new ArrayList<>();
        final Pallet pallet = getPallet();
        if (pallet != null) {
            List<Pattern> patterns = pallet.getPatterns().getDefinedPatterns();

            for (String id : ids) {
                if (id == null) {
                    list.add(null);
                } else {
                    UUID uuid = UUID.fromString(id);
                    Pattern patternFromList = getPatternFromList(uuid, patterns);
                    list.add(patternFromList);
                }
            }
        }

        return list;
    }

    /**
     * Linear search that returns the first pattern whose UUID equals the one given, or null when
     * none matches.
     */
    private Pattern getPatternFromList(final UUID uuid, final List<Pattern> patterns) {
        for (Pattern pattern : patterns) {
            if (pattern.getUUID().equals(uuid)) {
                return pattern;
            }
        }

        return null;
    }

    /**
     * Narrows the pallet's pattern list to those whose isDefined is true; only these are offered
     * to the view as choices.
     */
    private List<Pattern> getDefinedPatterns() {
        final List<Pattern> patterns = getPallet().getPatterns().getDefinedPatterns();
        final ArrayList<Pattern> list = new ArrayList<>();
        for (Pattern pattern : patterns) {
            if (pattern.isDefined()) {
                list.add(pattern);
            }
        }

        return list;
    }

    /**
     * Casts the parent contribution to Pallet; a null parent gives null, and a parent of another
     * type makes the cast fail.
     */
    private Pallet getPallet() {
        return (Pallet) this.getParentContribution();
    }

    public String getTitle() {
        return textResource.layers();
    }

    @Override
    public boolean isDefined() {
        // The node counts as defined only when at least one layer exists and every layer resolves
        // to a pattern. For example, selections of [some id, null] give false.
        String[] patternIds = getPatternSelections();

        if (patternIds.length == 0) {
            return false;
        }

        final List<Pattern> patternsWithIDs = getPatternsWithIDs(patternIds);
        for (Pattern pattern : patternsWithIDs) {
            if (pattern == null) {
                return false;
            }
        }

        return true;
    }

    @Override
    public Pattern getFirstLayerPattern() {
        // Returns null when there are no layers, when the first layer has no choice, or when its
        // UUID matches no pattern.
        String[] patternIds = getPatternSelections();

        if (patternIds.length > 0) {
            String patternId = patternIds[0];
            if (patternId != null) {
                return getPatternFromList(UUID.fromString(patternId), getPallet().getPatterns().getDefinedPatterns());
            }
        }

        return null;
    }

    private String[] getPatternSelections() {
        // An empty array is the default, so before initialization callers see zero layers rather
        // than null.
        return model.get(KEY_PATTERN_SELECTION, new String[0]);
    }

    private boolean[] getSeparators() {
        return model.get(KEY_SELECTED_SEPARATORS, new boolean[0]);
    }

    // Displaces the pose variable along the z axis of the pallet feature
    private void generatePoseDisplacement(final ScriptWriter writer, String palletFeatureName, final String toDisplace,
        final double displacementInMm) {

        // On the base feature the offset direction is the plain z axis. Otherwise the unit z pose
        // is rotated by the feature's rotation part (indices 3 to 5), which gives the feature's z
        // direction in base coordinates. The feature's translation is left out because only a
        // direction is needed.
        if (palletFeatureName.equals(this.apiProvider.getProgramAPI().getFeatureModel().getBaseFeature().getName())) {
            writer.assign("direction", "p[0,0,1,0,0,0]");
        } else {
            // The feature name is converted to its script identifier form before it is placed into
            // the expression.
            palletFeatureName = TypeConversion.toScriptCode(palletFeatureName);
            writer.assign("direction", "pose_trans(p[0,0,0," + palletFeatureName + "[3]," + palletFeatureName + "[4]," + palletFeatureName
                + "[5]], p[0,0,1,0,0,0])");
        }

        // The displacement is in millimetres and the script offset in metres, so it is multiplied
        // by 0.001 before it goes into the script; 25 becomes 0.025.
        final String displ = ( 0.001 * displacementInMm ) + "";

        // pose_add adds displ times the direction vector to the position of the pose variable. The
        // rotation part of the added pose is zero, so the orientation is kept. The script variable
        // "direction" is overwritten on each call.
        writer.assign(toDisplace, "pose_add (" + toDisplace + ",p[" + displ + "*direction[0]," + displ + "*direction[1]," + displ
            + "*direction[2],0,0,0])");

    }

    public void generateScript(final ScriptWriter writer) {

        final Pallet pallet = getPallet();
        String[] patternIds = getPatternSelections();
        // The traverse may reorder layers depending on palletizing or depalletizing. The rest of
        // this method reads the ordered patterns and separators from it, not the raw selections.
        final PalletLayersTraverse palletTraverse =
            PalletLayersTraverse.createPalletLayersTraverse(pallet.isPalletizing(), pallet, getPatternsWithIDs(patternIds), getSeparators());
        final List<Pattern> patternsWithIDs = palletTraverse.getOrderedPatterns();
        boolean[] separators = palletTraverse.getOrderedSeparators();

        final String countVariableScriptName = writer.getResolvedVariableName(pallet.getCountVariable());
        final String layerNoVariableScriptName = writer.getResolvedVariableName(pallet.getLayerNumberVariable());
        final String layerCountVariableScriptName = writer.getResolvedVariableName(pallet.getLayerCountVariable());
        final String referencePointName = writer.getResolvedVariableName(pallet.getReferencePointVariable());
        final String handleSeparatorVariableScriptName = writer.getResolvedVariableName(pallet.getHandleSeparatorVariable());
        final String separatorFeaturePointName = writer.getResolvedVariableName(pallet.getSeparatorPointVariable());

        final Position separator = pallet.getPatterns().getSeparator();
        if (separator != null) {

            final String separatorPositionPoseForScript = separator.createPositionPoseForScript();

            // sepCount counts the branches emitted so far. The first enabled separator opens the
            // chain with ifCondition and later ones use elseIfCondition.
            int sepCount = 1;
            for (int i = 0; i < separators.length; i++) {
                if (separators[i]) {

                    // The branch fires when the item counter equals the item count the traverse
                    // assigns to this layer's separator. Only True is written to the handle flag
                    // here.
                    final int countValue = palletTraverse.getItemCountForSeparatorOnLayer(i);
                    if (sepCount == 1) {
                        writer.ifCondition(countVariableScriptName + " == " + countValue);
                        writer.assign(handleSeparatorVariableScriptName, "True");
                    } else {
                        writer.elseIfCondition(countVariableScriptName + " == " + countValue);
                        writer.assign(handleSeparatorVariableScriptName, "True");
                    }
                    // The separator point is first reset to the taught separator pose and then
                    // lifted by this separator's height, so each branch starts from the same base
                    // pose.
                    writer.assign(separatorFeaturePointName, separatorPositionPoseForScript);

                    final double totalHeight = palletTraverse.getDisplacementForSeparator(i);
                    generatePoseDisplacement(writer, pallet.getPalletFeatureName(), separatorFeaturePointName, totalHeight);
                    sepCount++;

                }
            }

            // end is written only if at least one branch was opened, so no unmatched end reaches
            // the script.
            if (sepCount > 1) {
                writer.end();
            }
        }

        // startCount is the running total of items in earlier layers. For example, with layers of
        // 4 and 6 points, the first branch tests count < 5 and sets the layer count to count. The
        // second tests count < 11, sets the layer number to 2 and the layer count to count - 4.
        // The item counter is therefore treated as 1-based.
        int startCount = 0;
        int layerIndex = 0;
        for (Pattern p : patternsWithIDs) {

            final int countMax = startCount + p.getPoints();

            if (startCount == 0) {

                writer.ifCondition(countVariableScriptName + " < " + ( countMax + 1 ));
                writer.assign(layerNoVariableScriptName, "1");
                writer.assign(layerCountVariableScriptName, countVariableScriptName);

            } else {

                writer.elseIfCondition(countVariableScriptName + " < " + ( countMax + 1 ));
                writer.assign(layerNoVariableScriptName, ( layerIndex + 1 ) + "");
                writer.assign(layerCountVariableScriptName, countVariableScriptName + " - " + startCount);

            }

            startCount = countMax;
            // The pattern's script is written inside the layer's branch using the per-layer count.
            // The displacement follows it, so it acts on whatever the pattern assigned to the
            // reference point variable.
            p.doGenerateScript(writer, layerCountVariableScriptName, countVariableScriptName, referencePointName);
            final double displacementForLayer = palletTraverse.getDisplacementForLayer(layerIndex);
            generatePoseDisplacement(writer, pallet.getPalletFeatureName(), referencePointName, displacementForLayer);

            layerIndex++;

        }

        // Closes the layer-selection chain that was opened by the first pattern.
        writer.end();

        // The generated movement waypoints use the reference point computed above, so their script
        // has to come after the layer chain.
        handleGeneratedMovement(writer, referencePointName);
    }

    /**
     * For every generated waypoint this writes two assignments to its name plus "_p". The first
     * calls the pallet's waypoint function. The second re-expresses that result through the
     * waypoint's own feature transform and the inverse of its move node's feature. Nothing is
     * written when the pallet has no generated movement.
     */
    private void handleGeneratedMovement(final ScriptWriter writer, final String refVar) {
        final Pallet pallet = getPallet();
        String pfn = pallet.getPalletFeatureName();
        final GeneratedMovement generatedMovement = pallet.getGeneratedMovement();
        if (generatedMovement != null) {

            final PalletProgramFeature referencePointFeature = pallet.getReferencePointFeature();
            final Pose6d baseToFeature = referencePointFeature.getBaseToFeature();
            // Builds the base-to-reference pose from the taught tool position and axis-angle of
            // the reference point feature.
            final Pose6d baseToReferencePoint = new Pose6d(referencePointFeature.getToolPosition(), referencePointFeature.getToolAxisAngle());

            final String funcName = pallet.getComputePalletWaypointFunctionName();

            for (GeneratedMovement.MoveNodeFunction mnf : GeneratedMovement.MoveNodeFunction.values()) {

                final String moveNodeFeature = getFeatureName(generatedMovement.getTopLevelMoveNode(mnf));

                for (Pair<String, WaypointNode> pair : generatedMovement.getWaypointsForMoveNode(mnf)) {

                    final WaypointNode waypointNode = pair.getSecond();

                    @SuppressWarnings("unchecked")
                    final
                    ProgramNodeProxy<MeasuredWaypointNode> mwpn = (ProgramNodeProxy<MeasuredWaypointNode>) waypointNode;
                    final MeasuredWaypointNode measuredWaypointNode = mwpn.getRealProgramNode();
                    final Pose6d featureToWaypoint = measuredWaypointNode.getWaypointPoseInFeatureCoordinates();

                    final Transform3D baseToFeatureWaypointTransform = measuredWaypointNode.getBaseToFeatureTransform();
                    final Pose6d baseToFeatureWaypoint = Pose6dTransformUtils.getPose6dEquivalentOfTransform3D(baseToFeatureWaypointTransform);

                    // Gives the reference point in pallet feature coordinates: the inverse of
                    // base-to-feature composed with base-to-reference. Pose6d values enter the
                    // script through their string form.
                    final String featToRef = "pose_trans(pose_inv(" + baseToFeature + "), " + baseToReferencePoint + ")";

                    // When the pallet sits on the base feature, an identity pose literal is passed
                    // in place of a feature variable name.
                    if (pallet.getPalletFeatureName().equals(this.apiProvider.getProgramAPI().getFeatureModel().getBaseFeature().getName())) {
                        pfn = "p[0.0,0.0,0.0,0.0,0.0,0.0]";
                    }

                    pfn = TypeConversion.toScriptCode(pfn);
                    final String params = baseToFeature + ", " + featToRef + ", " + featureToWaypoint + ", " + pfn + ", " + refVar;

                    writer.assign(pair.getFirst() + "_p", funcName + "(" + params + ")");
                    writer.assign(pair.getFirst() + "_p",
                        "pose_trans(" + baseToFeatureWaypoint + ", pose_trans(pose_inv(" + moveNodeFeature + "), " + pair.getFirst() + "_p" + "))");

                }

            }
        }

    }

    /**
     * Unwraps the MoveNode proxy and returns its feature reference as text, which is used as a
     * script identifier inside pose_inv.
     */
    private String getFeatureName(final MoveNode moveNode) {
        @SuppressWarnings("unchecked")
        final
        ProgramNodeProxy<gui.program.MoveNode> mn = (ProgramNodeProxy<gui.program.MoveNode>) moveNode;
        final gui.program.MoveNode realMoveNode = mn.getRealProgramNode();
        return realMoveNode.getFeatureReference().toString();
    }

    @Override
    public int getPoints() {
        // Sums the point counts of all layer patterns; for example, layers of 4 and 6 points give
        // 10. Every layer must resolve to a pattern, as isDefined checks, because null entries are
        // dereferenced.
        int count = 0;
        String[] patternIds = getPatternSelections();
        List<Pattern> patternsWithIDs =
            getPatternsWithIDs(patternIds);
        for (Pattern p : patternsWithIDs) {
            count += p.getPoints();
        }

        return count;
    }

    /**
     * A null new choice counts as a change only if a pattern was selected before. A non-null
     * choice after null is a change. Otherwise the stored string is compared with the new UUID's
     * string.
     */
    private boolean hasSelectionChanged(final NamedUUID newPatternId, final String oldId) {
        if (newPatternId == null) {
            return oldId != null;
        } else if (oldId == null && newPatternId != null) {
            return true;
        } else if (!oldId.equals(newPatternId.getUUID().toString())) {
            return true;
        }
        return false;
    }

    /**
     * layerIndex must be within the selection array. Only a real change is recorded, which avoids
     * empty undo steps. The pallet's item counter is then reset.
     */
    void patternSelectedForLayer(final NamedUUID newPatternId, final int layerIndex) {
        String[] patternIDs = getPatternSelections();
        String oldPatternID = patternIDs[layerIndex];
        if (hasSelectionChanged(newPatternId, oldPatternID)) {
            undoRedoManager.recordChanges(() -> {
                patternIDs[layerIndex] = newPatternId == null ? null : newPatternId.getUUID().toString();
                this.model.set(KEY_PATTERN_SELECTION, patternIDs);
            });
            getPallet().resetItemCounter();

        }
    }

    /**
     * Appends one slot and copies the old entries in front of it; the slot would also default to
     * null in a new Java array.
     */
    private String[] extendArrayWithNull(final String[] array) {
        String[] extended = new String[array.length + 1];
        extended[array.length] = null;
        System.arraycopy(array, 0, extended, 0, array.length);
        return extended;
    }

    /**
     * Appends one flag with the given value and copies the old flags in front of it; used so the
     * separator array grows in step with the pattern array.
     */
    private boolean[] extendArrayWithBoolean(final boolean[] array, final boolean value) {
        boolean[] extended = new boolean[array.length + 1];
        extended[array.length] = value;
        System.arraycopy(array, 0, extended, 0, array.length);
        return extended;
    }

    void addLayer() {
        // Both arrays grow inside one recordChanges call, so one undo removes the layer's pattern
        // slot and its flag together. The new flag is on only when the pallet has a separator.
        undoRedoManager.recordChanges(() -> {
            String[] selectedPatternIds = getPatternSelections();
            boolean[] separators = getSeparators();

            boolean isEnabled = getPallet().getSeparator() != null;
            separators = extendArrayWithBoolean(separators, isEnabled);

            this.model.set(KEY_SELECTED_SEPARATORS, separators);

            selectedPatternIds = extendArrayWithNull(selectedPatternIds);
            this.model.set(KEY_PATTERN_SELECTION, selectedPatternIds);

        });
        updateLayers();
        getPallet().resetItemCounter();
    }

    /**
     * ArrayUtils.remove returns new arrays without the element at index, and throws
     * IndexOutOfBoundsException for an index outside them. Both arrays shrink in the same undo
     * step.
     */
    void deleteLayer(final int index) {
        undoRedoManager.recordChanges(() -> {
            String[] selectedPatternIds = getPatternSelections();
            boolean[] separators = getSeparators();

            separators = ArrayUtils.remove(separators, index);
            selectedPatternIds = ArrayUtils.remove(selectedPatternIds, index);
            this.model.set(KEY_PATTERN_SELECTION, selectedPatternIds);
            this.model.set(KEY_SELECTED_SEPARATORS, separators);
        });
        updateLayers();
        getPallet().resetItemCounter();
    }

    /**
     * The flag is changed on the fetched array before recordChanges stores it. The view is not
     * refreshed here, but the item counter is reset.
     */
    void separatorChanged(final int layerIndex, final boolean isSeparator) {
        boolean[] separators = getSeparators();
        separators[layerIndex] = isSeparator;

        undoRedoManager.recordChanges(() -> {
            this.model.set(KEY_SELECTED_SEPARATORS, separators);
        });
        getPallet().resetItemCounter();
    }

    @Override
    public void setSeparatorEnabled(final boolean isEnabled) {
        // Initializes first so that at least one layer flag exists to update; every flag then
        // takes isEnabled in one undo step.
        if (!model.isSet(KEY_PATTERN_SELECTION)) {
            initializePatternAndSeparator();
        }
        boolean[] separators = getSeparators();
        for (int i = 0; i < separators.length; i++) {
            separators[i] = isEnabled;
        }

        undoRedoManager.recordChanges(() -> {
            this.model.set(KEY_SELECTED_SEPARATORS, separators);
        });
        view.setSeparatorEnabled(isEnabled);

    }

    /**
     * Matches by UUID string against the layer selections; null entries never match.
     */
    @Override
    public boolean isPatternUsed(final Pattern pattern) {
        List<String> ids = Arrays.asList(getPatternSelections());
        return ids.contains(pattern.getUUID().toString());
    }

    @Override
    public boolean isSeparatorUsed() {
        // True when any layer has its separator flag set.
        return !getEnabledSeparators().isEmpty();
    }

    public Icon getIcon(final boolean isUndefined) {
        return isUndefined ? PalletImageResource.layerUndefined() : PalletImageResource.layerDefined();
    }

    /**
     * Estimates joint positions for the start item. When the start item count is above 1, the
     * layer holding that item gives the pattern and height. Otherwise the start displacement and
     * the first ordered pattern are used. The pattern's first taught position is lifted along the
     * pallet feature, and inverse kinematics is solved using that position's taught joint
     * positions.
     */
    @Override
    public JointPositionVector getActualJointPositionVector() {
        final Pallet pallet = getPallet();
        final PalletLayersTraverse palletTraverse =
            PalletLayersTraverse.createPalletLayersTraverse(pallet.isPalletizing(), pallet, getPatternsWithIDs(getPatternSelections()), getSeparators());

        final int startItemCount = pallet.getStartItemCount();

        final double displacement;
        final Pattern pattern;
        if (startItemCount > 1) {
            final Pair<Integer, Pattern> layerForItem = palletTraverse.getLayerForItem(startItemCount);
            displacement = palletTraverse.getDisplacementForLayer(layerForItem.getFirst());
            pattern = layerForItem.getSecond();
        } else {
            displacement = palletTraverse.getStartDisplacement();
            pattern = palletTraverse.getOrderedPatterns().get(0);
        }

        final Position position = pattern.getPositions().get(0);
        final Point3d toolPosition = position.getActualToolPosition();
        final Point3d toolAxisAngle = position.getActualToolAxisAngle();

        final GeomFeature palletGeomFeature =
            TypeConversion.getFeature(pallet.getPalletFeatureName(), this.apiProvider.getProgramAPI(), internalAPI.getFeatureWrapService());

        final Tuple3d newToolPosition = LayeredPositions.displacePose(toolPosition, displacement, palletGeomFeature);

        return new HMC().getInverseKinematics(new Point3d(newToolPosition), toolAxisAngle, position.getActualJointPositions());
    }

    /**
     * Gathers preview points for the visualizer and returns an empty set when there is no pallet.
     * Because the set merges equal vectors, coinciding points appear once.
     */
    public Set<Vector3d> getPositionsAsVector3d() {
        final Set<Vector3d> allPositions = new HashSet<>();
        final Pallet pallet = getPallet();
        if (pallet == null) {
            return allPositions;
        }

        final GeomFeature palletGeomFeature =
            TypeConversion.getFeature(pallet.getPalletFeatureName(), this.apiProvider.getProgramAPI(), internalAPI.getFeatureWrapService());

        final List<Pattern> patternsWithIDs = getPatternsWithIDs(getPatternSelections());

        boolean[] separators = getSeparators();
        // The traverse is always built in palletizing mode here, whatever mode the pallet uses, so
        // the layer indices below follow palletizing order.
        final PalletLayersTraverse palletTraverse = PalletLayersTraverse.createPalletLayersTraverse(true, getPallet(), patternsWithIDs, separators);

        for (int i = 0; i < patternsWithIDs.size(); i++) {

            final Pattern p = patternsWithIDs.get(i);
            // The first layer keeps its taught positions; every later layer is shifted by its own
            // height along the pallet feature.
            if (i != 0) {
                final double displacementForLayer = palletTraverse.getDisplacementForLayer(i);
                allPositions.addAll(LayeredPositions.displacePoses(p.getPositionsAsVector3d(), displacementForLayer, palletGeomFeature));
            } else {
                allPositions.addAll(p.getPositionsAsVector3d());
            }
        }

        if (pallet.getSeparator() != null) {
            final Set<Integer> sepIndexes = getEnabledSeparators();

            final Point3d toolPosition = pallet.getSeparator().getActualToolPosition();
            // Separator points are added only when the separator has a taught tool position and at
            // least one layer uses it.
            if (toolPosition != null && !sepIndexes.isEmpty()) {
                final Vector3d sepPositionAsVector3d = new Vector3d(toolPosition);

                for (Integer index : sepIndexes) {
                    final double displacementForSeparator = palletTraverse.getDisplacementForSeparator(index);
                    // Each separator height is applied to a fresh copy of the taught position, so
                    // offsets do not accumulate. The cast relies on displacePose returning a
                    // Vector3d for this input.
                    final Tuple3d v = new Vector3d(sepPositionAsVector3d);
                    allPositions.add((Vector3d) LayeredPositions.displacePose(v, displacementForSeparator, palletGeomFeature));
                }
            }
        }

        return allPositions;
    }

    /**
     * Collects the indices of layers whose separator flag is true; the set is empty when no flags
     * are stored.
     */
    private Set<Integer> getEnabledSeparators() {
        final Set<Integer> set = new HashSet<>();
        boolean[] separators = getSeparators();
        for (int i = 0; i < separators.length; i++) {
            if (separators[i]) {

                set.add(i);

            }
        }
        return set;
    }
}
