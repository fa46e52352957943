/* Stand-in of the host program (not the host itself): the six joint angles of the robot, in radians. */
package com.ur.monitor.model;

/**
 * The six joint angles in radians, base first. Undefined when any angle is NaN.
 */
public class JointPositionVector {

    private final double[] joints;

    public JointPositionVector(double base, double shoulder, double elbow,
                               double wrist1, double wrist2, double wrist3) {
        this.joints = new double[] {base, shoulder, elbow, wrist1, wrist2, wrist3};
    }

    /**
     * @param index 0 (base) to 5 (wrist 3)
     * @return the angle of that joint in radians
     */
    public double getJoint(int index) {
        return joints[index];
    }

    public boolean isUndefined() {
        for (double joint : joints) {
            if (Double.isNaN(joint)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true when every joint of other is within epsilon of this one's (false for null or NaN)
     */
    public boolean epsilonEquals(JointPositionVector other, double epsilon) {
        if (other == null) {
            return false;
        }
        for (int i = 0; i < joints.length; i++) {
            if (!(Math.abs(joints[i] - other.joints[i]) <= epsilon)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return "[" + joints[0] + ", " + joints[1] + ", " + joints[2] + ", "
                + joints[3] + ", " + joints[4] + ", " + joints[5] + "]";
    }
}
