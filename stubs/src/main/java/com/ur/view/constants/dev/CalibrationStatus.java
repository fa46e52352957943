/* Stand-in of the host program (not the host itself): the calibration status of the robot's kinematics. */
package com.ur.view.constants.dev;

/**
 * The calibration status of a kinematics calibration.
 */
public enum CalibrationStatus {
    /** Not known (also for ids no status has). */
    UNKNOWN(0),
    /** The nominal values of the arm, not calibrated. */
    NOMINAL(1),
    /** Calibrated values of this arm. */
    CALIBRATED(2);

    private final int id;

    CalibrationStatus(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * @return the status with the id; UNKNOWN for an id no status has
     */
    public static CalibrationStatus byId(int id) {
        for (CalibrationStatus status : values()) {
            if (status.id == id) {
                return status;
            }
        }
        return UNKNOWN;
    }
}
