/* Stand-in of the host program (not the host itself): how a dialog was closed. */
package com.ur.swing.dialog;

/**
 * How the user closed a dialog.
 */
public enum DialogReturnValue {
    OK,
    CANCEL
}
