/* Stand-in of the host program (not the host itself): the plug-in API's factory of poses. */
package com.ur.urcap.api.domain;

import com.ur.urcap.api.domain.value.Pose;
import com.ur.urcap.api.domain.value.simple.Angle;
import com.ur.urcap.api.domain.value.simple.Length;

/**
 * Creates poses from a position and a rotation vector in the given units.
 */
public interface PoseFactory {

    Pose createPose(double x, double y, double z, double rx, double ry, double rz,
                    Length.Unit lengthUnit, Angle.Unit angleUnit);
}
