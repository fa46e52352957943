/*
 * Writes URScript helper functions for one pallet, each named with the pallet name as a prefix.
 * generateComputePalletWaypointFunction writes two helpers first, one keeping only a pose's
 * translation and one keeping only its rotation. It then writes the main function, which
 * re-expresses a taught approach pose relative to a reference point in the current feature and
 * returns it in base coordinates. Every definition opens with a def header and is closed by
 * writer.end(). The same name getters let callers invoke the generated function.
 */
package com.ur.polyscope.pallet.impl.pallet;

import com.ur.urcap.api.domain.script.ScriptWriter;

public class ScriptFunctions {
    /**
     * The postfixes are joined to the pallet name with an underscore. For example, "Pallet_1"
     * gives "Pallet_1_trans", "Pallet_1_rot" and "Pallet_1_compute_pallet_waypoint".
     */
    private static final String TRANSLATION_NAME_POSTFIX = "trans";
    private static final String ROTATION_NAME_POSTFIX = "rot";
    private static final String CPW_NAME_POSTFIX = "compute_pallet_waypoint";

    private static void generateTranslationFunction(final ScriptWriter writer, String palletName) {
        functionWithParameters(writer, getTranslationFunctionName(palletName), "pose");
        writer.appendLine("return p[pose[0], pose[1], pose[2], 0, 0, 0]");
        writer.end();
    }

    private static String getTranslationFunctionName(String palletName) {
        return palletName + "_" + TRANSLATION_NAME_POSTFIX;
    }

    private static void generateRotationFunction(final ScriptWriter writer, String palletName) {
        functionWithParameters(writer, getRotationFunctionName(palletName), "pose");
        writer.appendLine("return p[0, 0, 0, pose[3], pose[4], pose[5]]");
        writer.end();
    }

    private static String getRotationFunctionName(String palletName) {
        return palletName + "_" + ROTATION_NAME_POSTFIX;
    }

    static void generateComputePalletWaypointFunction(final ScriptWriter writer, String palletName) {
        // The helpers are written first so that they are defined before the main function body
        // calls them.
        generateTranslationFunction(writer, palletName);
        generateRotationFunction(writer, palletName);

        final String rot = getRotationFunctionName(palletName);
        final String trans = getTranslationFunctionName(palletName);
        functionWithParameters(
                writer,
                getComputePalletWaypointFunctionName(palletName),
                "T_base_feature_taught, T_feature_referencePoint_taught, T_referencePoint_approach_taught, T_base_feature, T_base_referencePoint");
        // The approach offset's translation is taken as the difference between the translation
        // parts of the taught approach and the taught reference point.
        writer.appendLine("local trans_referencePoint_approach_in_feature_taught = pose_sub(" + trans + "(pose_trans(T_feature_referencePoint_taught, T_referencePoint_approach_taught)), " + trans + "(T_feature_referencePoint_taught))");
        // The taught approach rotation is conjugated by the taught reference rotation, which
        // expresses it in feature axes.
        writer.appendLine("local rot_referencePoint_approach_in_feature_taught = pose_trans(" + rot + "(T_feature_referencePoint_taught), pose_trans(" + rot + "(T_referencePoint_approach_taught), pose_inv(" + rot + "(T_feature_referencePoint_taught))))");
        // The reference point is re-expressed in the current feature. The stored rotation is
        // conjugated back through its rotation, and the taught translation offset is then applied.
        writer.appendLine("T_feature_referencePoint = pose_trans(pose_inv(T_base_feature), T_base_referencePoint)");
        writer.appendLine("rot_referencePoint_approach = pose_trans(pose_inv(" + rot + "(T_feature_referencePoint)), pose_trans(rot_referencePoint_approach_in_feature_taught, " + rot + "(T_feature_referencePoint)))");
        writer.appendLine("T_feature_approach = pose_trans(trans_referencePoint_approach_in_feature_taught, pose_trans(T_feature_referencePoint, rot_referencePoint_approach))");
        writer.appendLine("T_base_approach = pose_trans(T_base_feature, T_feature_approach)");
        writer.appendLine("return T_base_approach");
        writer.end();
    }

    static String getComputePalletWaypointFunctionName(String palletName) {
        return palletName + "_" + CPW_NAME_POSTFIX;
    }

    /**
     * Writes only the def header line, so the caller must append the body and call writer.end()
     * itself.
     */
    private static void functionWithParameters(ScriptWriter writer, String name, String args) {
        writer.appendLine("def " + name + "(" + args + "):");
    }
}
