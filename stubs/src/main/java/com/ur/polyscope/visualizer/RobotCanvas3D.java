/* Stand-in of the host program (not the host itself): a view of the robot at given joints. */
package com.ur.polyscope.visualizer;

import com.ur.monitor.model.JointPositionVector;

import java.awt.Component;

/**
 * A view of the robot at given joints.
 */
public interface RobotCanvas3D {

    /**
     * @return the component to add to a panel
     */
    Component getComponent();

    /**
     * Runs the update on the view.
     */
    void addQueue(Runnable update);

    void setDebugName(String name);

    void setJointAngleVector(JointPositionVector joints);

    void setRobotAttached(boolean attached);

    void setVisible(boolean visible);
}
