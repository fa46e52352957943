/* Stand-in of the host program (not the host itself): the program drawing shown on a robot view. */
package com.ur.polyscope.visualizer;

import com.ur.host.robot.JointValuesCanvas;

/**
 * The program drawing (paths and points) shown on a robot view.
 */
public class ProgramVisualization {

    private final RobotCanvas3D canvas;

    public ProgramVisualization(RobotCanvas3D canvas) {
        this.canvas = canvas;
    }

    /**
     * Removes the program drawing from the view, leaving the robot.
     */
    public void clearVisualization() {
        if (canvas instanceof JointValuesCanvas) {
            ((JointValuesCanvas) canvas).setProgramText("");
        }
    }
}
