/* Stand-in of the host program (not the host itself): what to do with an out-of-range value. */
package com.ur.urcap.api.domain.validation;


/**
 * What a builder does with an out-of-range value.
 */
public enum ErrorHandler {
    /** Move the value into its range. */
    AUTO_CORRECT
}
