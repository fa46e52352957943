package com.ur.polyscope.pallet.impl.position;

import com.ur.monitor.model.JointPositionVector;
import com.ur.monitor.model.Pose6d;
import com.ur.pallet.common.model.NamedWithVariable;
import com.ur.pallet.common.model.PatternType;
import com.ur.polyscope.pallet.impl.pattern.Pattern;
import com.ur.polyscope.robot.configuration.kinematics.KinematicsCalibration;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.value.Pose;
import com.ur.urcap.api.domain.value.jointposition.JointPositions;

import javax.vecmath.Point3d;

/**
 * A taught pallet position identified by pattern type and index, keeping both the stored values
 * and the values actually reached after the feature transform.
 */
public interface Position extends NamedWithVariable
{
  /**
   * Initializes this position with its pattern type and index
   */
  void initialize( PatternType patternType, int index );

  /**
   * True only when all data needed to compute the position has been stored.
   */
  boolean isDefined();

  /**
   *
   * @return - the stored joint configuration.
   * Use getActualJointPositions() to get the positions actually reached.
   */
  JointPositions getJointPositions();


  /**
   * @return - JointPositionVector with the joint configuration actually reached
   */
  JointPositionVector getActualJointPositions();

  void doGenerateScript( ScriptWriter writer );

  String createPositionPoseForScript();

  /**
   * get the value of the feature that this position was taken with
   */
  Pose6d getBaseToFeature();


  /**
   *@return - the TCP offset value at the point the position was created
   */
  double[] getTCPOffset();

  Pose getPose();

  Point3d getActualToolAxisAngle();

  Point3d getToolAxisAngle();

  Point3d getToolPosition();

  Point3d getActualToolPosition();

  Pattern getPattern();

  /**
   * Copies the data of p into this position.
   */
  void duplicate( Position p );

  PatternType getPatternType();

  int getIndex();

  /**
   * Create a kinematic calibration based on the values stored in this instance
   */
  KinematicsCalibration modelToKinematics();
}
