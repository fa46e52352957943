/* Stand-in of the host program (not the host itself): answer of a confirmation dialog. */
package com.ur.swing.dialog;

/**
 * Told how the user closed a confirmation dialog.
 */
public interface ConfirmationDialogListener {

    void onOkClicked();

    void onCancelClicked();
}
