/* Stand-in of the host program (not the host itself): a keypad for numbers. */
package com.ur.urcap.api.domain.userinteraction.keyboard;

import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidator;

import javax.swing.JComponent;

/**
 * A keypad for numbers.
 *
 * @param <T> the type of the number
 */
public interface KeyboardNumberInput<T> {

    void setErrorValidator(InputValidator<T> validator);

    void setInitialValue(T value);

    /** Asks the user; an accepted number goes to the callback, cancel does not call it. */
    void show(JComponent component, KeyboardInputCallback<T> callback);
}
