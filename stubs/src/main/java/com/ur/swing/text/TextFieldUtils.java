/* Stand-in of the host program (not the host itself): text picker bound to a component. */
package com.ur.swing.text;

import com.ur.host.ui.Dialogs;
import com.ur.swing.validation.ValidationStrategy;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

/**
 * Text helpers.
 */
public final class TextFieldUtils {

    static final String TITLE = "Enter text";
    static final String INVALID_TITLE = "Invalid text";
    static final String INVALID_MESSAGE = "This text is not accepted.";

    private TextFieldUtils() {
    }

    /**
     * Clicking the component (a button's action, or a mouse click on any other component) asks the
     * user for a text, starting from the holder's text. While the validator refuses the answer the
     * user is warned and asked again; an accepted answer goes to the holder. Cancel changes nothing.
     */
    public static void bindTextPicker(JComponent component, TextHolder holder, ValidationStrategy validator) {
        if (component instanceof AbstractButton) {
            ((AbstractButton) component).addActionListener(e -> pickText(holder, validator));
        } else {
            component.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    if (component.isEnabled()) {
                        pickText(holder, validator);
                    }
                }
            });
        }
    }

    private static void pickText(TextHolder holder, ValidationStrategy validator) {
        String text = holder.getText();
        while (true) {
            String answer = Dialogs.askText(TITLE, text);
            if (answer == null) {
                return;
            }
            if (validator == null || validator.isValid(answer)) {
                holder.setText(answer);
                return;
            }
            String message = validator.getErrorMessage(answer);
            Dialogs.warn(INVALID_TITLE, message == null || message.isEmpty() ? INVALID_MESSAGE : message);
            text = answer;
        }
    }
}
