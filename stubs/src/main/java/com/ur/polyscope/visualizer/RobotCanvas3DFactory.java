/* Stand-in of the host program (not the host itself): builds robot views. */
package com.ur.polyscope.visualizer;

import com.ur.host.robot.JointValuesCanvas;

/**
 * Builds robot views.
 */
public class RobotCanvas3DFactory {

    /**
     * @return a new view for showing one robot position
     */
    public RobotCanvas3D buildPositionRobot() {
        return new JointValuesCanvas();
    }
}
