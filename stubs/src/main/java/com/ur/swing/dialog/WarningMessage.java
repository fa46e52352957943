/* Stand-in of the host program (not the host itself): content of a warning dialog. */
package com.ur.swing.dialog;

/**
 * Title and message of a warning dialog.
 */
public class WarningMessage {
    private final String title;
    private final String message;

    public WarningMessage(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
