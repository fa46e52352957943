/* Stand-in of the host program (not the host itself): where the kinematics calibration comes from. */
package com.ur.view.contribution;


/**
 * Where the kinematics calibration comes from.
 */
public interface CalibrationRecipe {

    CalibrationProvider lastProvider();
}
