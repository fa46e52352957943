/* Stand-in of the host program (not the host itself): a text field for a number with a unit. */
package com.ur.swing.number;

import com.ur.host.ui.Dialogs;
import com.ur.host.ui.Numbers;
import com.ur.polyscope.valueobjects.converters.UnitsValueConverter;
import com.ur.swing.validation.ValidationStrategy;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A text field holding a number in the display unit of its converter (millimetres for lengths).
 * The text is checked by the error and warning validators while it changes: a failing error
 * validator gives a red border, a failing warning validator an orange one, with the message as
 * tooltip. Enter, focus loss or a keypad answer commits the text: the action listeners are told
 * only when no error validator fails; otherwise the value is not accepted and the listeners are
 * not called.
 */
public class NumberField extends JTextField {

    static final Color ERROR_COLOR = Color.RED;
    static final Color WARNING_COLOR = Color.ORANGE;
    static final String KEYPAD_TITLE = "Enter a number";

    private static final ValidationStrategy[] NONE = new ValidationStrategy[0];

    private final UnitsValueConverter converter;
    private final Border normalBorder;
    private ValidationStrategy[] errorValidators = NONE;
    private ValidationStrategy[] warningValidators = NONE;
    private String committedText = "";

    /**
     * @param converter     converts between the value object and the displayed number
     * @param keypadOnClick when true, pressing the mouse on the enabled field asks for the number
     *                      in a dialog (so the field works even when it is not focusable)
     */
    public NumberField(UnitsValueConverter converter, boolean keypadOnClick) {
        this.converter = converter;
        this.normalBorder = getBorder();
        getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                showValidation();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                showValidation();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                showValidation();
            }
        });
        addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                if (!getText().equals(committedText)) {
                    postActionEvent();
                }
            }
        });
        if (keypadOnClick) {
            addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    askWithKeypad();
                }
            });
        }
    }

    /**
     * The value object of the displayed number, or null when the field is empty, holds no number
     * or an error validator refuses the text.
     */
    public Object getValue() {
        String text = getText();
        Double number = Numbers.parse(text);
        if (number == null || failing(errorValidators, text.trim()) != null) {
            return null;
        }
        return converter.fromDisplay(number);
    }

    /** Shows the value in the display unit; null empties the field. */
    public void setValue(Object value) {
        setText(value == null ? "" : Numbers.format(converter.toDisplay(value)));
    }

    /** Sets the text; the field counts it as committed. */
    @Override
    public void setText(String text) {
        super.setText(text);
        committedText = getText();
    }

    public void setErrorValidationStrategy(ValidationStrategy[] validators) {
        errorValidators = validators == null ? NONE : validators.clone();
        showValidation();
    }

    public void setWarningValidationStrategy(ValidationStrategy[] validators) {
        warningValidators = validators == null ? NONE : validators.clone();
        showValidation();
    }

    /** Commits the text: listeners are told only when no error validator refuses it. */
    @Override
    protected void fireActionPerformed() {
        showValidation();
        if (failing(errorValidators, getText().trim()) != null) {
            return;
        }
        committedText = getText();
        super.fireActionPerformed();
    }

    private void askWithKeypad() {
        if (!isEnabled()) {
            return;
        }
        String answer = Dialogs.askText(KEYPAD_TITLE, getText());
        if (answer != null) {
            super.setText(answer.trim());
            postActionEvent();
        }
    }

    private void showValidation() {
        String text = getText().trim();
        ValidationStrategy error = failing(errorValidators, text);
        ValidationStrategy warning = error == null ? failing(warningValidators, text) : null;
        if (error != null) {
            setBorder(BorderFactory.createLineBorder(ERROR_COLOR, 2));
            setToolTipText(emptyToNull(error.getErrorMessage(text)));
        } else if (warning != null) {
            setBorder(BorderFactory.createLineBorder(WARNING_COLOR, 2));
            setToolTipText(emptyToNull(warning.getErrorMessage(text)));
        } else {
            setBorder(normalBorder);
            setToolTipText(null);
        }
    }

    private static ValidationStrategy failing(ValidationStrategy[] validators, String text) {
        for (ValidationStrategy validator : validators) {
            if (!validator.isValid(text)) {
                return validator;
            }
        }
        return null;
    }

    private static String emptyToNull(String text) {
        return text == null || text.isEmpty() ? null : text;
    }
}
