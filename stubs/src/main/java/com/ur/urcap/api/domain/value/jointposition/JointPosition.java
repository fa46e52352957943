/* Stand-in of the host program (not the host itself): the plug-in API's single joint position. */
package com.ur.urcap.api.domain.value.jointposition;

import com.ur.urcap.api.domain.value.simple.Angle;

/**
 * The angle of one joint.
 */
public interface JointPosition {

    double getPosition(Angle.Unit unit);
}
