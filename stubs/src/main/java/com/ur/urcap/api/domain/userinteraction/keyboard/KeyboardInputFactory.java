/* Stand-in of the host program (not the host itself): makes keyboards and keypads. */
package com.ur.urcap.api.domain.userinteraction.keyboard;

/**
 * Makes on-screen keyboards and keypads.
 */
public interface KeyboardInputFactory {

    KeyboardTextInput createStringKeyboardInput();

    /** A keypad that accepts only whole numbers above 0. */
    KeyboardNumberInput<Integer> createPositiveIntegerKeypadInput();
}
