/*
 * Saves a taught position into a DataModel and rebuilds it later. setPosition reads the pallet
 * feature's current transform, takes the current kinematics calibration, and computes the TCP
 * offset as the inverse of the calibrated base-to-flange transform times the base-to-TCP pose. It
 * then writes the joints, the feature pose, the offset and seven calibration values.
 * calculatePosition reads back the joints and offset (empty if either is missing) and rebuilds the
 * calibration, while removePosition deletes all ten keys. Every key goes through getKey, so a
 * prefix keeps several positions apart in one model.
 */
package com.ur.polyscope.pallet.impl.position;

import com.ur.monitor.model.JointPositionVector;
import com.ur.monitor.model.Pose6d;
import com.ur.polyscope.pallet.impl.pallet.Pallet;
import com.ur.polyscope.pallet.impl.util.TypeConversion;
import com.ur.polyscope.robot.configuration.kinematics.KinematicsCalibration;
import com.ur.polyscope.robot.configuration.kinematics.KinematicsFactory;
import com.ur.polyscope.urcaps.jointposition.JointPositionUtil;
import com.ur.polyscope.viewfacade.visualizer.Pose6dTransformUtils;
import com.ur.polyscope.visualizer.geom.GeomFeature;
import com.ur.urcap.api.domain.ProgramAPI;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.value.Pose;
import com.ur.urcap.api.domain.value.jointposition.JointPositions;
import com.ur.util.logging.Log;
import com.ur.view.constants.dev.CalibrationStatus;
import com.ur.view.contribution.InternalAPI;

import gui.program.position.MeasuredPosition;

import java.util.Optional;

import javax.media.j3d.Transform3D;

public class DataModelPosition
{
  /**
   * Base key names; with prefix "test" the stored key is "test_jointpositions". setPosition writes
   * each of these ten keys (seven through kinematicsToModel), and removePosition removes each one.
   */
  private static final String      KEY_JOINT_POSITIONS           = "jointpositions";
  private static final String      KEY_BASE_TO_FEATURE           = "baseToFeature";
  private static final String      KEY_TCP_OFFSET                = "TCPOffset";
  private static final String      KEY_CALIBRATION_DELTA_THETA   = "calibrationDeltaTheta";
  private static final String      KEY_CALIBRATION_A             = "calibrationA";
  private static final String      KEY_CALIBRATION_D             = "calibrationD";
  private static final String      KEY_CALIBRATION_ALPHA         = "calibrationAlpha";
  private static final String      KEY_CALIBRATION_JOINT_CHECKSUM = "calibrationJointChecksum";
  private static final String      KEY_CALIBRATION_STATUS        = "calibrationStatus";
  private static final String      KEY_CALIBRATION_VALID_CHECKSUM = "calibrationValidChecksum";


  /**
   * @param pose        - pattern/test pattern pose to be store
   * @param p_jps       - pattern/test pattern joint position to be stored
   * @param prefix      - in order to support multiple positions for one waypoint
   */
  public static void setPosition ( Pose pose, JointPositions p_jps,
                                   DataModel model, ProgramAPI programAPI,
                                   InternalAPI api, Pallet pallet,
                                   String prefix )
  {
    Transform3D baseToFeatTransform;
    String palletFeatureName = pallet.getPalletFeatureName();

    // The feature is found by the pallet's feature name, and its transform at this moment is what
    // gets stored under baseToFeature.
    GeomFeature ft = TypeConversion.getFeature ( palletFeatureName, programAPI, api.getFeatureWrapService() );
    baseToFeatTransform = ft.getTransform();

    Pose6d baseFeatT = Pose6dTransformUtils.getPose6dEquivalentOfTransform3D ( baseToFeatTransform );
    // The calibration taken here is used for the flange computation and is also saved, so the
    // offset can later be paired with the kinematics it was computed from.
    KinematicsCalibration kinematicsCalibration = (KinematicsCalibration) api.
        getCalibrationRecipe().lastProvider().get();
    // The result is the flange-to-TCP transform for this pose and joint set.
    Transform3D TCPoffset = calculateTCPOffset ( pose, p_jps, kinematicsCalibration );
    Pose6d tcpPose = Pose6dTransformUtils.getPose6dEquivalentOfTransform3D ( TCPoffset );

    kinematicsToModel ( kinematicsCalibration, model, prefix );

    // Joints are stored as a JointPositions value, while both poses are stored as plain double
    // arrays from toArray.
    model.set ( getKey ( KEY_JOINT_POSITIONS, prefix ), p_jps );
    model.set ( getKey ( KEY_BASE_TO_FEATURE, prefix ), baseFeatT.toArray() );
    model.set ( getKey ( KEY_TCP_OFFSET, prefix ), tcpPose.toArray() );
  }

  public static Optional<MeasuredPosition> calculatePosition( DataModel model,
                                                              String prefix,
                                                              InternalAPI internalApi )
  {
    // A null default makes a missing key detectable instead of giving a placeholder value.
    JointPositions jointPositions = model.get ( getKey ( KEY_JOINT_POSITIONS, prefix ), ( JointPositions ) null );
    double[] tcpOffsetValues      = getTCPOffset(model, prefix );

    // Only the joints and the offset are required here. The calibration from modelToKinematics can
    // still be null, and it is passed on to MeasuredPosition as it is.
    if( jointPositions == null || tcpOffsetValues == null )
    {
      return Optional.empty();
    }

    Pose6d offset = new Pose6d( tcpOffsetValues );
    Transform3D tcpOffset = Pose6dTransformUtils.getTransform3D(offset );

    KinematicsCalibration kinematicsCalibration = modelToKinematics( model, prefix, internalApi.getKinematicsFactory() );
    return Optional.of ( new MeasuredPosition( TypeConversion.getPolyScopeJPV ( jointPositions),
                                               tcpOffset,
                                               kinematicsCalibration ) );
  }

  public static void removePosition( DataModel model, String prefix )
  {
    // All ten keys are removed, including the calibration values, so none of them is left behind
    // under this prefix.
    model.remove( getKey( KEY_JOINT_POSITIONS, prefix ));
    model.remove( getKey( KEY_BASE_TO_FEATURE, prefix ));
    model.remove( getKey( KEY_TCP_OFFSET, prefix) );
    model.remove( getKey( KEY_CALIBRATION_DELTA_THETA, prefix ));
    model.remove( getKey( KEY_CALIBRATION_A, prefix ));
    model.remove ( getKey( KEY_CALIBRATION_D, prefix ));
    model.remove ( getKey(KEY_CALIBRATION_ALPHA, prefix ));
    model.remove ( getKey(KEY_CALIBRATION_JOINT_CHECKSUM, prefix ));
    model.remove ( getKey( KEY_CALIBRATION_STATUS, prefix ));
    model.remove ( getKey( KEY_CALIBRATION_VALID_CHECKSUM, prefix ));
  }



  /**
   * Fetch (x,y,z,rx,ry,rz) data given position type (pattern or test pattern)
   */
  static Pose6d getBaseToFeature( DataModel model, String prefix )
  {
    // The array read here is the one setPosition wrote from baseFeatT.toArray(), turned back into
    // a Pose6d.
    double[] baseToFeatureValues =  model.get ( getKey(KEY_BASE_TO_FEATURE, prefix ),(double[]) null );

    return new Pose6d(baseToFeatureValues );
  }

  /**
   * Fetch TCPOffset data given position type (pattern or test pattern)
   * @return           - null if no position data found
   */
  static double[] getTCPOffset( DataModel model, String prefix )
  {
    return model.get ( getKey(KEY_TCP_OFFSET, prefix ),(double[]) null );
  }

  static KinematicsCalibration modelToKinematics( DataModel model,
                                                  String prefix ,
                                                  KinematicsFactory kinematicsFactory )
  {
    // These four arrays are all required. If any one is missing, the method returns null instead
    // of building a partial calibration.
    double[] deltaTheta = model.get( getKey( DataModelPosition.KEY_CALIBRATION_DELTA_THETA, prefix ),(double[]) null );
    double[] calibrationA = model.get( getKey( DataModelPosition.KEY_CALIBRATION_A, prefix ), (double[])null );
    double[] calibrationD = model.get( getKey( DataModelPosition.KEY_CALIBRATION_D, prefix ), (double[])null );
    double[] calibrationAlpha = model.get( getKey( DataModelPosition.KEY_CALIBRATION_ALPHA, prefix ) , (double[]) null);

    if ( deltaTheta == null ||
         calibrationA == null ||
         calibrationD == null ||
         calibrationAlpha == null)
    {
      return null;
    }

    // The last three values are optional. A missing checksum is passed as null, a missing status
    // falls back to id 0, and a missing valid-checksum flag falls back to false.
    return kinematicsFactory.createKinematicsCalibration (
        deltaTheta,
        calibrationA,
        calibrationD,
        calibrationAlpha,
        model.get ( getKey( DataModelPosition.KEY_CALIBRATION_JOINT_CHECKSUM, prefix) , (int[]) null),
        CalibrationStatus.byId ( model.get ( getKey( DataModelPosition.KEY_CALIBRATION_STATUS, prefix ), 0 ) ),
        model.get ( getKey ( DataModelPosition.KEY_CALIBRATION_VALID_CHECKSUM, prefix ), false )
    );
  }


  /**
   * Fetch JointPositions data given position type (pattern or test pattern)
   * @return           - empty joint positions if no position data found
   */
  public static JointPositions getJointPositions( DataModel model, String prefix )
  {
    // A missing key yields the shared empty value instead of null, which differs from
    // calculatePosition.
    return model.get( getKey(KEY_JOINT_POSITIONS, prefix), JointPositionUtil.EMPTY_JOINT_POSITIONS );
  }

  private static Transform3D calculateTCPOffset( Pose p_pose, JointPositions jps,
                                                 KinematicsCalibration kinematicsCalibration )

  {
    Pose6d pose6d = TypeConversion.getPolyScopePose ( p_pose );
    Transform3D baseToTcpPose = Pose6dTransformUtils.getTransform3D ( pose6d );

    JointPositionVector j = TypeConversion.getPolyScopeJPV ( jps );
    // Forward kinematics with the calibrated model gives the output flange pose in base
    // coordinates for these joints.
    Transform3D baseToOutputFlange = kinematicsCalibration.getBaseToEnd ( j );

    Transform3D tcpOffset;
    try {
      // Working on a copy keeps the in-place invert from changing the transform that the
      // calibration returned.
      tcpOffset = new Transform3D ( baseToOutputFlange );
      // The offset is inverse(baseToFlange) · baseToTcp, so baseToFlange · offset reproduces the
      // taught TCP pose.
      tcpOffset.invert();
      tcpOffset.mul( baseToTcpPose );
    } catch ( Exception e ) {
      // If the inversion throws, for example on a singular matrix, the offset falls back to a new
      // Transform3D, which is the identity.
      Log.error ( "Inversion of baseToOutputFlange transform failed in TCP computation", e );
      tcpOffset = new Transform3D();
    }
    return tcpOffset;
  }

  private static void kinematicsToModel(KinematicsCalibration kinematicsCalibration,
                                        DataModel model, String prefix )
  {
    model.set( getKey(KEY_CALIBRATION_DELTA_THETA, prefix), kinematicsCalibration.getDeltaTheta() );
    model.set( getKey(KEY_CALIBRATION_A, prefix), kinematicsCalibration.getA() );
    model.set( getKey(KEY_CALIBRATION_D, prefix), kinematicsCalibration.getD() );
    model.set( getKey(KEY_CALIBRATION_ALPHA, prefix), kinematicsCalibration.getAlpha() );
    model.set( getKey(KEY_CALIBRATION_JOINT_CHECKSUM, prefix), kinematicsCalibration.getJointChecksum() );
    // The status is stored as its numeric id, and modelToKinematics maps it back with
    // CalibrationStatus.byId.
    model.set( getKey(KEY_CALIBRATION_STATUS, prefix), kinematicsCalibration.getStatus().getId() );
    model.set( getKey(KEY_CALIBRATION_VALID_CHECKSUM, prefix), kinematicsCalibration.isValidChecksum() );
  }

  /**
   * Concatenates the prefix and the regular key (if present)
   * @param baseKey The base key to get the data
   * @param prefix The prefix to add in front of the baseKey. Empty if there is none
   * @return the passed baseKey if the prefix is empty, otherwise a concatenated string.
   */
  private static String getKey( String baseKey, String prefix )
  {
    // The prefix must not be null. An empty prefix leaves the key unchanged, while "test" with
    // "TCPOffset" gives "test_TCPOffset".
    if( !prefix.isEmpty() )
    {
      return prefix + "_" + baseKey;
    }
    return baseKey;
  }
}
