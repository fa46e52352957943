/* Stand-in of the host program (not the host itself): joint position constants. */
package com.ur.polyscope.urcaps.jointposition;

import com.ur.host.Values;
import com.ur.monitor.model.JointPositionVector;
import com.ur.urcap.api.domain.value.jointposition.JointPositions;

/**
 * Joint position constants.
 */
public final class JointPositionUtil {

    /**
     * Six undefined (NaN) joints; equal to any other all-NaN set.
     */
    public static final JointPositions EMPTY_JOINT_POSITIONS = Values.joints(new JointPositionVector(
            Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN));

    private JointPositionUtil() {
    }
}
