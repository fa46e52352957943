/* Stand-in of the host program (not the host itself): the tool feature. */
package com.ur.host.installation;


import com.ur.host.Robot;
import com.ur.polyscope.viewfacade.visualizer.Pose6dTransformUtils;

import javax.media.j3d.Transform3D;

/**
 * The tool feature: it follows the robot's current tool pose.
 */
public class HostToolFeature extends HostFeature {

    public HostToolFeature(String name, String apiName) {
        super(name, apiName, new Transform3D());
    }

    @Override
    public Transform3D getTransform() {
        return Pose6dTransformUtils.getTransform3D(Robot.toolPose(Robot.getJoints()));
    }
}
