/* Stand-in of the host program (not the host itself): shows confirmation and warning dialogs. */
package gui.tools;

import com.ur.host.ui.Dialogs;
import com.ur.swing.dialog.ConfirmationDialogListener;
import com.ur.swing.dialog.ConfirmationMessage;
import com.ur.swing.dialog.DialogReturnValue;
import com.ur.swing.dialog.OkDialogListener;
import com.ur.swing.dialog.WarningMessage;

/**
 * Shows confirmation and warning dialogs through {@link Dialogs}.
 */
public class URDialogCreator {

    public URDialogCreator() {
    }

    /** Asks the user to confirm; OK when the user chose the message's OK button. */
    public static DialogReturnValue confirmMessageDialog(ConfirmationMessage message) {
        boolean ok = Dialogs.confirm(message.getTitle(), message.getMessage(), message.getOkText(),
                message.getCancelText());
        return ok ? DialogReturnValue.OK : DialogReturnValue.CANCEL;
    }

    /** Asks the user to confirm and tells the listener the answer. */
    public void showConfirmationDialog(ConfirmationMessage message, ConfirmationDialogListener listener) {
        if (confirmMessageDialog(message) == DialogReturnValue.OK) {
            listener.onOkClicked();
        } else {
            listener.onCancelClicked();
        }
    }

    /** Shows the warning; once the user closed it the listener (if any) is told. */
    public void showWarningMessageDialog(WarningMessage message, OkDialogListener listener) {
        Dialogs.warn(message.getTitle(), message.getMessage());
        if (listener != null) {
            listener.onOk();
        }
    }
}
