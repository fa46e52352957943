/* Stand-in of the host program (not the host itself): the plug-in API's pose value. */
package com.ur.urcap.api.domain.value;

import com.ur.urcap.api.domain.value.simple.Angle;
import com.ur.urcap.api.domain.value.simple.Length;

/**
 * A pose: position x, y, z and a rotation vector rx, ry, rz.
 */
public interface Pose {

    /**
     * @return x, y, z in the given length unit and rx, ry, rz in the given angle unit
     */
    double[] toArray(Length.Unit lengthUnit, Angle.Unit angleUnit);
}
