package com.ur.polyscope.pallet.impl.util;

import com.ur.monitor.model.JointPositionVector;
import com.ur.monitor.model.Pose6d;
import com.ur.polyscope.geomfeature.urcaps.FeatureWrapService;
import com.ur.polyscope.scriptconverter.ScriptConverter;
import com.ur.polyscope.visualizer.geom.GeomFeature;
import com.ur.urcap.api.domain.ProgramAPI;
import com.ur.urcap.api.domain.URCapAPIFacade;
import com.ur.urcap.api.domain.feature.Feature;
import com.ur.urcap.api.domain.value.Pose;
import com.ur.urcap.api.domain.value.jointposition.JointPosition;
import com.ur.urcap.api.domain.value.jointposition.JointPositionFactory;
import com.ur.urcap.api.domain.value.jointposition.JointPositions;
import com.ur.urcap.api.domain.value.simple.Angle;
import com.ur.urcap.api.domain.value.simple.Length;
import com.ur.util.logging.Log;

import java.util.Collection;

/**
 * Shared conversion methods between PolyScope types and URCap API types.
 */
public class TypeConversion {

    /**
     * As we never want an instance of the class, the constructor is set to private.
     */
    private TypeConversion() {
    }

    /**
     * Null when the URCap API was not ready as the class loaded, and then getURCapJPV throws
     * NullPointerException.
     */
    private final static JointPositionFactory FACTORY;

    static {
        JointPositionFactory instance = null;
        try {
            instance = URCapAPIFacade.getURCapAPI().getValueFactoryProvider().getJointPositionFactory();
        } catch (NullPointerException npe) {
            Log.error("Was never initialized!");
        } finally {
            // The final field is assigned in finally so it is set exactly once on every path.
            FACTORY = instance;
        }
    }

    /**
     * Converts a {@link JointPositions} to a {@link JointPositionVector}
     *
     * @param jointPositions The {@link JointPositions} to be converted
     * @return The new {@link JointPositionVector}
     */
    public static JointPositionVector getPolyScopeJPV(final JointPositions jointPositions) {
        // At least six joints are expected, in order. A shorter array throws
        // ArrayIndexOutOfBoundsException.
        JointPosition[] allJointPositions = jointPositions.getAllJointPositions();

        // PolyScope vectors hold radians, so every joint is read in RAD.
        return new JointPositionVector(allJointPositions[0].getPosition(Angle.Unit.RAD),
                allJointPositions[1].getPosition(Angle.Unit.RAD),
                allJointPositions[2].getPosition(Angle.Unit.RAD),
                allJointPositions[3].getPosition(Angle.Unit.RAD),
                allJointPositions[4].getPosition(Angle.Unit.RAD),
                allJointPositions[5].getPosition(Angle.Unit.RAD));
    }

    /**
     * Converts a {@link JointPositionVector} to a {@link JointPositions}
     *
     * @param jointPositionVector The {@link JointPositionVector} to be converted
     * @return The new {@link JointPositions}
     */
    public static JointPositions getURCapJPV(final JointPositionVector jointPositionVector) {
        // The joint values are passed as radians, matching getPolyScopePose and getPolyScopeJPV.
        return FACTORY.createJointPositions(jointPositionVector.getJoint(0),
                jointPositionVector.getJoint(1),
                jointPositionVector.getJoint(2),
                jointPositionVector.getJoint(3),
                jointPositionVector.getJoint(4),
                jointPositionVector.getJoint(5),
                Angle.Unit.RAD);
    }

    /**
     * @param featureName         String name of the feature
     * @param programAPI          API
     * @param featureWrapService  service
     * @return The {@link GeomFeature} with given name, the base feature if its name matches,
     *         otherwise the tool feature
     */
    public static GeomFeature getFeature(String featureName, ProgramAPI programAPI, FeatureWrapService featureWrapService) {

        // All geometric features with that exact name are matched, and when there are duplicates
        // the first one the collection iterates is used.
        Collection<Feature> geomFeatures = programAPI.getFeatureModel().getGeomFeatures(feature -> feature.getName().equals(featureName));
        final Feature feature;

        if (!geomFeatures.isEmpty()){
            feature = geomFeatures.iterator().next();
        } else {
            if (programAPI.getFeatureModel().getBaseFeature().getName().equals(featureName)){
                feature = programAPI.getFeatureModel().getBaseFeature();
            } else {
                feature = programAPI.getFeatureModel().getToolFeature();
            }
        }

        return (GeomFeature) featureWrapService.unwrapFeature(feature);
    }

    /**
     * This method converts a {@link Pose6d} to a {@link Pose}
     *
     * @param pose6d The {@link Pose6d} to be converted
     * @param programAPI The {@link ProgramAPI}
     * @return The new {@link Pose}
     */
    public static Pose getFromPolyScopePose(Pose6d pose6d, ProgramAPI programAPI) {
        // Pose6d is treated as metres and radians, the same units that getPolyScopePose reads
        // back.
        return programAPI.getValueFactoryProvider().getPoseFactory().createPose(pose6d.getX(), pose6d.getY(), pose6d.getZ(),
                pose6d.getRX(), pose6d.getRY(), pose6d.getRZ(), Length.Unit.M, Angle.Unit.RAD);
    }

    /**
     * This method converts a given {@link Pose} to a {@link Pose6d}.
     *
     * @param pose A Pose to be converted
     * @return The new {@link Pose6d}
     */
    public static Pose6d getPolyScopePose(Pose pose) {
        // The array holds x, y, z, rx, ry and rz in metres and radians.
        double[] doubles = pose.toArray(Length.Unit.M, Angle.Unit.RAD);
        return new Pose6d(doubles);
    }

    /**
     * Convert a given String to valid script code.
     *
     * @param name The String to be converted
     * @return The new String.
     */
    public static String toScriptCode(final String name) {
        return ScriptConverter.toScriptCode(name, false);
    }
}
