/* Stand-in of the host program (not the host itself): keyboards and keypads as input dialogs. */
package com.ur.host.ui;

import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidator;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputCallback;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputFactory;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardNumberInput;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardTextInput;

import javax.swing.JComponent;

/**
 * Keyboards and keypads as input dialogs ({@link Dialogs#askText}): the dialog starts with the
 * initial value; an answer the input refuses is warned about and asked again, then the error
 * validator does the same, and an accepted answer goes to the callback. Cancel ends without
 * calling it.
 */
public class HostKeyboardInputFactory implements KeyboardInputFactory {

    static final String TEXT_TITLE = "Enter text";
    static final String NUMBER_TITLE = "Enter a whole number";
    static final String INVALID_TITLE = "Invalid input";
    static final String NOT_POSITIVE_INTEGER = "Enter a whole number above 0.";

    public HostKeyboardInputFactory() {
    }

    @Override
    public KeyboardTextInput createStringKeyboardInput() {
        return new TextInput();
    }

    @Override
    public KeyboardNumberInput<Integer> createPositiveIntegerKeypadInput() {
        return new PositiveIntegerInput();
    }

    /** The dialog loop shared by all inputs. */
    private abstract static class Input<T> {
        private final String title;
        private InputValidator<T> errorValidator;
        private T initialValue;

        Input(String title) {
            this.title = title;
        }

        /** The value the answer holds, or null when this input does not accept it. */
        abstract T read(String answer);

        /** Why {@link #read} refused the answer. */
        abstract String refusal(String answer);

        public void setErrorValidator(InputValidator<T> validator) {
            errorValidator = validator;
        }

        public void setInitialValue(T value) {
            initialValue = value;
        }

        public void show(JComponent component, KeyboardInputCallback<T> callback) {
            String text = initialValue == null ? "" : String.valueOf(initialValue);
            while (true) {
                String answer = Dialogs.askText(title, text);
                if (answer == null) {
                    return;
                }
                text = answer;
                T value = read(answer);
                if (value == null) {
                    Dialogs.warn(INVALID_TITLE, refusal(answer));
                } else if (errorValidator != null && !errorValidator.isValid(value)) {
                    Dialogs.warn(INVALID_TITLE, errorValidator.getMessage(value));
                } else {
                    callback.onOk(value);
                    return;
                }
            }
        }
    }

    private static final class TextInput extends Input<String> implements KeyboardTextInput {
        TextInput() {
            super(TEXT_TITLE);
        }

        @Override
        String read(String answer) {
            return answer;
        }

        @Override
        String refusal(String answer) {
            return "";
        }
    }

    private static final class PositiveIntegerInput extends Input<Integer> implements KeyboardNumberInput<Integer> {
        PositiveIntegerInput() {
            super(NUMBER_TITLE);
        }

        @Override
        Integer read(String answer) {
            String trimmed = answer.trim();
            if (!trimmed.matches("\\+?\\d{1,9}")) {
                return null;
            }
            int value = Integer.parseInt(trimmed);
            return value > 0 ? value : null;
        }

        @Override
        String refusal(String answer) {
            return NOT_POSITIVE_INTEGER;
        }
    }
}
