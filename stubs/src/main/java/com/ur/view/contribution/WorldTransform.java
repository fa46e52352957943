/* Stand-in of the host program (not the host itself): how the robot is mounted. */
package com.ur.view.contribution;


/**
 * How the robot is mounted in the world.
 */
public interface WorldTransform {

    /**
     * @return the mounting tilt in radians (0 for an upright robot)
     */
    double getMountingTiltAngle();
}
