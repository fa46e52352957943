/* Stand-in of the host program (not the host itself): a tool position (x, y, z and rotation vector). */
package com.ur.polyscope.valueobjects.value;

/**
 * A tool position: x, y, z in metres and a rotation vector rx, ry, rz in radians.
 */
public class ToolPosition {

    private final double[] values;

    public ToolPosition(double x, double y, double z, double rx, double ry, double rz) {
        this.values = new double[] {x, y, z, rx, ry, rz};
    }

    @Override
    public String toString() {
        return "ToolPosition[" + values[0] + ", " + values[1] + ", " + values[2] + ", "
                + values[3] + ", " + values[4] + ", " + values[5] + "]";
    }
}
