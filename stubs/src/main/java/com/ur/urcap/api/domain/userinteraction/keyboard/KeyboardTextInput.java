/* Stand-in of the host program (not the host itself): a keyboard for text. */
package com.ur.urcap.api.domain.userinteraction.keyboard;

import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidator;

import javax.swing.JComponent;

/**
 * A keyboard for text.
 */
public interface KeyboardTextInput {

    void setErrorValidator(InputValidator<String> validator);

    void setInitialValue(String value);

    /** Asks the user; an accepted text goes to the callback, cancel does not call it. */
    void show(JComponent component, KeyboardInputCallback<String> callback);
}
