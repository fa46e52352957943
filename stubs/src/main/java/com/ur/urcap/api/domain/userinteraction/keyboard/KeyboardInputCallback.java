/* Stand-in of the host program (not the host itself): told the value accepted on a keyboard. */
package com.ur.urcap.api.domain.userinteraction.keyboard;

/**
 * Told the value the user accepted on a keyboard or keypad.
 *
 * @param <T> the type of the value
 */
public abstract class KeyboardInputCallback<T> {

    public KeyboardInputCallback() {
    }

    public abstract void onOk(T value);
}
