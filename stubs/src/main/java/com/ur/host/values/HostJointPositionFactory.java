/* Stand-in of the host program (not the host itself): the host's joint position factory. */
package com.ur.host.values;

import com.ur.urcap.api.domain.value.jointposition.JointPositionFactory;
import com.ur.urcap.api.domain.value.jointposition.JointPositions;
import com.ur.urcap.api.domain.value.simple.Angle;

/**
 * Creates joint positions, converting to radians.
 */
public class HostJointPositionFactory implements JointPositionFactory {

    @Override
    public JointPositions createJointPositions(double base, double shoulder, double elbow,
                                              double wrist1, double wrist2, double wrist3, Angle.Unit unit) {
        return new JointPositionsValue(new double[] {Doubles.toRadians(base, unit), Doubles.toRadians(shoulder, unit),
            Doubles.toRadians(elbow, unit), Doubles.toRadians(wrist1, unit), Doubles.toRadians(wrist2, unit),
            Doubles.toRadians(wrist3, unit)});
    }
}
