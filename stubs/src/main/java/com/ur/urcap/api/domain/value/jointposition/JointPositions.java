/* Stand-in of the host program (not the host itself): the plug-in API's six joint positions. */
package com.ur.urcap.api.domain.value.jointposition;

/**
 * The angles of the six joints, base first. Equal when all six angles are equal (NaN equals NaN).
 */
public interface JointPositions {

    /**
     * @return a new array of the six joint positions, base first
     */
    JointPosition[] getAllJointPositions();
}
