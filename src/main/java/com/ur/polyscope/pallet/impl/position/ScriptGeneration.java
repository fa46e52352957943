package com.ur.polyscope.pallet.impl.position;

import com.ur.monitor.model.Pose6d;
import com.ur.polyscope.pallet.impl.util.TypeConversion;
import com.ur.polyscope.viewfacade.visualizer.Pose6dTransformUtils;
import com.ur.polyscope.visualizer.geom.GeomFeature;

import gui.program.position.MeasuredPosition;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.media.j3d.Transform3D;
import javax.vecmath.Tuple3d;

/**
 * Builds the URScript expression for a taught position expressed relative to a feature. The result
 * has the form pose_trans(feature, pose_trans(inverse(baseToFeature), tool pose)).
 */
class ScriptGeneration {
    /**
     * Use joint 0 to represent the base feature
     */
    private final static String BASE_VIEW_NAME = "Joint_0_name";
    /**
     * Use joint 6 to represent the tool feature
     */
    private final static String TOOL_VIEW_NAME = "Joint_6_name";
    private static final Pose6d ZERO_POSE_6D = new Pose6d();
    /**
     * Uses twelve fixed decimals and an English locale, so the decimal separator is always '.'
     * whatever the default locale is. For example, 0.5 becomes "0.500000000000" and 1.0 becomes
     * "1.000000000000". A zero integer part is not printed, so 0.5 is written ".500000000000".
     */
    private final static DecimalFormat df = new DecimalFormat("#.000000000000", new DecimalFormatSymbols(Locale.ENGLISH));

    private ScriptGeneration() {
    }

    /**
     * baseToFeatureTransform is inverted, and that inverse is applied before the measured tool
     * pose. This turns the recorded tool pose into an offset from the feature, and the final
     * expression reapplies it on top of the feature's current pose.
     */
    static String generatePositionProgramNodeScript(GeomFeature geomFeature, Transform3D baseToFeatureTransform,
                                                     MeasuredPosition measuredPosition) {
        StringBuilder s = new StringBuilder();
        String featurePose = getFeatureScript(geomFeature);


        Transform3D featureToBaseTransform = new Transform3D();
        // invert writes into featureToBaseTransform and leaves the input untouched. A singular
        // input transform cannot be inverted.
        featureToBaseTransform.invert(baseToFeatureTransform);
        Pose6d pose6d = Pose6dTransformUtils.getPose6dEquivalentOfTransform3D(featureToBaseTransform);
        //Now use our feature to compute the new toolPose
        String featureInverse = generatePose(pose6d.getPos(), pose6d.getRot());
        String pose = generatePose(measuredPosition.getToolPosition(), measuredPosition.getToolAxisAngle());

        String featureToTCP = "pose_trans(" + featureInverse + ", " + pose + ")";

        appendPoseTransformation(s, featurePose, featureToTCP);
        return s.toString();
    }

    /**
     * Get the pose of a feature.
     *
     * @param geomFeature feature
     * @return script representing the features pose
     */
    private static String getFeatureScript(GeomFeature geomFeature) {
        String featureName = geomFeature.getName();
        String featureStr = geomFeature.toString();
        // regard joint_0 as the base feature and joint_6 as the tool feature
        if (featureName.equals(BASE_VIEW_NAME)) {
            featureStr = ZERO_POSE_6D.toString();
        } else if (featureName.equals(TOOL_VIEW_NAME)) {
            featureStr = "get_forward_kin()";
        }
        return featureStr;
    }

    /**
     * Appends a pose transformation from a base and feature transformation.
     *
     * @param s                 generated script
     * @param baseFeatureName   base feature name
     * @param featureTransform  local coordinate system transformations
     */
    private static void appendPoseTransformation(StringBuilder s, String baseFeatureName,
                                                 String featureTransform) {
        s.append("pose_trans(");
        // Only the base feature string goes through toScriptCode. featureTransform is appended
        // exactly as built.
        s.append(TypeConversion.toScriptCode(baseFeatureName));
        s.append(", ");
        s.append(featureTransform);
        s.append(")");
    }

    /**
     * Formats a position and a rotation vector as a URScript pose literal p[x, y, z, rx, ry, rz].
     */
    private static String generatePose(Tuple3d pos, Tuple3d rot) {
        return "p[" + df.format(pos.x) + ", " + df.format(pos.y) + ", " + df.format(pos.z) + ", " +
                df.format(rot.x) + ", " + df.format(rot.y) + ", " + df.format(rot.z) + "]";
    }
}
