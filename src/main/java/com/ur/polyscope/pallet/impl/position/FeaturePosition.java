package com.ur.polyscope.pallet.impl.position;

import com.ur.monitor.model.Pose6d;
import com.ur.polyscope.pallet.impl.pallet.Pallet;
import com.ur.polyscope.pallet.impl.util.TypeConversion;
import com.ur.polyscope.viewfacade.visualizer.Pose6dTransformUtils;
import com.ur.polyscope.visualizer.geom.GeomFeature;
import com.ur.urcap.api.domain.ProgramAPI;
import com.ur.urcap.api.domain.value.Pose;
import com.ur.view.contribution.InternalAPI;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3d;

/**
 * Provides support for feature-based positions
 */
public class FeaturePosition
{
  private Pallet pallet;
  private Point3d toolPosition;
  private Point3d toolAxisAngle;
  private Pose6d baseToFeature;
  private ProgramAPI programAPI;
  private InternalAPI internalAPI;

  /**
   * Null values are stored as given; isDefined then reports false.
   */
  public FeaturePosition( Pallet pallet, Point3d toolPosition, Point3d toolAxisAngle,
                   Pose6d baseToFeature, ProgramAPI programAPI, InternalAPI internalAPI )
  {
    this.pallet        = pallet;
    this.toolPosition  = toolPosition;
    this.toolAxisAngle = toolAxisAngle;
    this.baseToFeature = baseToFeature;
    this.programAPI    = programAPI;
    this.internalAPI   = internalAPI;
  }

  /**
   * construct a feature-based position from a reference position taken by the tool and the
   * feature coordinate system in use at the time the reference position was taken
   *
   * @param pallet - the pallet to associate the position with
   * @param baseToFeature - a feature-coordinate system in use at the time refPosition was taken
   * @param refPose  - the reference pose of the tool
   *        programAPI - used for looking up the pallet feature
   *        internalAPI - same as programAPI
   */
  public FeaturePosition( Pallet pallet, Pose baseToFeature, Pose refPose, ProgramAPI programAPI, InternalAPI internalAPI )
  {
    this.internalAPI = internalAPI;
    this.pallet = pallet;
    this.programAPI = programAPI;
    // If either pose is null, toolPosition, toolAxisAngle and baseToFeature stay null, leaving the
    // position undefined.
    if( ( baseToFeature!=null && refPose!=null ) )
    {
      this.baseToFeature = TypeConversion.getPolyScopePose( baseToFeature );
      Pose6d pose = TypeConversion.getPolyScopePose( refPose );
      toolPosition  = new Point3d( pose.getPos() );
      toolAxisAngle = new Point3d( pose.getRot() );
    }
  }

  /**
   * Re-expresses the stored tool pose relative to the current pallet feature; both getters redo
   * the full feature lookup on each call.
   */
  public Point3d getActualToolPosition()
  {
    Pose6d poseInBase =  applyRelativeFeatureTransformToToolPose( new Pose6d(toolPosition,toolAxisAngle) );
    return new Point3d( poseInBase.getPos() );
  }
  public Point3d getActualToolAxisAngle()
  {
    Pose6d poseInBase =  applyRelativeFeatureTransformToToolPose( new Pose6d(toolPosition,toolAxisAngle) );
    return new Point3d( poseInBase.getRot() );
  }
  /**
   * Returns the stored pose in base coordinates as taken, without applying any feature change.
   */
  public Point3d getToolPosition()
  {
    return toolPosition;
  }

  public Point3d getToolAxisAngle()
  {
    return toolAxisAngle;
  }

  /**
   * Computes currentFeature * inverse(storedFeature) * baseToTool, so the tool follows the feature
   * if it has moved since the position was taken. Requires baseToFeature to be set when the
   * feature is found.
   */
  private Pose6d applyRelativeFeatureTransformToToolPose(Pose6d baseToTool )
  {
      String palletFeatureName = pallet.getPalletFeatureName();

      GeomFeature ft = TypeConversion.getFeature( palletFeatureName, programAPI, internalAPI.getFeatureWrapService() );
      if (ft == null )
      {
        // if we could for some reason not find the feature used at the time of acquisition, we just use
        // the tool pose in base coordinates instead
        return baseToTool;
      }

      Transform3D tBaseNewFeature = ft.getTransform();

    // express the tool pose relative to the stored feature, then place it on the current feature
    Transform3D tFT = getWaypointInFeatureCoordinates( baseToTool );
    Transform3D tNTTransformed = new Transform3D();
    tNTTransformed.mul( tBaseNewFeature, tFT );
    return Pose6dTransformUtils.getPose6dEquivalentOfTransform3D( tNTTransformed );
  }

  /**
   * returns the transform between the stored feature and the given pose
   *
   * @param poseInBase  - tool pose in base coordinates
   * @return        - transform from the stored feature to the given pose
   */
  private Transform3D getWaypointInFeatureCoordinates( Pose6d poseInBase )
  {
    Transform3D tBaseTool = Pose6dTransformUtils.getTransform3D(poseInBase );
    Transform3D tFT = new Transform3D();
    Transform3D tFB = new Transform3D();
    // inverse(baseToFeature) gives feature-to-base; multiplied by base-to-tool it yields the tool
    // pose in the stored feature frame.
    tFB.invert(Pose6dTransformUtils.getTransform3D( baseToFeature ));
    tFT.mul( tFB, tBaseTool );
    return tFT;
  }

  /**
   * Tells whether tool position, tool axis angle and feature are all set
   *
   * @return - true if this has been instantiated as a FeaturePosition
   */
  public boolean isDefined()
  {
    // False if constructed with a null pose, so callers must check this before using the
    // actual-pose getters.
    return  !(toolPosition==null || toolAxisAngle==null || baseToFeature==null);
  }

  public Pose6d getBaseToFeature()
  {
    return baseToFeature;
  }

  @Override
  public String toString()
  {
    return "FeaturePosition{" +
        "pallet=" + pallet +
        ", toolPosition=" + toolPosition +
        ", toolAxisAngle=" + toolAxisAngle +
        ", baseToFeature=" + baseToFeature +
        ", programAPI=" + programAPI +
        '}';
  }
}
