/* Stand-in of the host program (not the host itself): told when a message dialog is closed. */
package com.ur.swing.dialog;

/**
 * Told when the user closes a message dialog with OK; does nothing unless {@link #onOk()} is
 * overridden.
 */
public class OkDialogListener {

    public OkDialogListener() {
    }

    public void onOk() {
    }
}
