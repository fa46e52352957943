/* Stand-in of the host program (not the host itself): the host's own name checks. */
package com.ur.view.contribution;


import com.ur.swing.validation.ValidationStrategy;

/**
 * The host's own name checks.
 */
public interface ValidationStrategyProvider {

    ValidationStrategy getWaypointNameValidator();
}
