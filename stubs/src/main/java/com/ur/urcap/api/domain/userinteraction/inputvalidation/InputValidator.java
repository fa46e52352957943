/* Stand-in of the host program (not the host itself): checks a value typed on a keyboard. */
package com.ur.urcap.api.domain.userinteraction.inputvalidation;

/**
 * Checks a value the user entered and says what is wrong with it.
 *
 * @param <T> the type of the value
 */
public interface InputValidator<T> {

    boolean isValid(T value);

    String getMessage(T value);
}
