/* Stand-in of the host program (not the host itself): every dialog the stand-in shows. */
package com.ur.host.ui;

import com.ur.swing.SwingUtil;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.KeyboardFocusManager;
import java.util.function.Supplier;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Every dialog of the stand-in goes through the current {@link User}: by default one that shows
 * option panes (and, without a display, confirms nothing, prints warnings to standard error and
 * cancels every question); tests set a scripted user.
 */
public final class Dialogs {

    /** The person answering the dialogs. */
    public interface User {
        /** True when the user chose OK. */
        boolean confirm(String title, String message, String okText, String cancelText);

        void warn(String title, String message);

        /** The text the user entered, or null when cancelled. */
        String askText(String title, String initialValue);

        /** Six joint values in degrees, or null when cancelled. */
        double[] askJoints(String title, double[] initialDegrees);
    }

    private static final User DEFAULT_USER = new OptionPaneUser();
    private static volatile User user = DEFAULT_USER;

    private Dialogs() {
    }

    /** Sets who answers the dialogs; null puts back the default, option-pane user. */
    public static void setUser(User newUser) {
        user = newUser == null ? DEFAULT_USER : newUser;
    }

    public static boolean confirm(String title, String message, String okText, String cancelText) {
        return user.confirm(title, message, okText, cancelText);
    }

    public static void warn(String title, String message) {
        user.warn(title, message);
    }

    public static String askText(String title, String initialValue) {
        return user.askText(title, initialValue);
    }

    public static double[] askJoints(String title, double[] initialDegrees) {
        return user.askJoints(title, initialDegrees);
    }

    /** Answers through option panes on the Swing thread; without a display it never waits. */
    private static final class OptionPaneUser implements User {
        private static final int JOINTS = 6;

        @Override
        public boolean confirm(String title, String message, String okText, String cancelText) {
            if (GraphicsEnvironment.isHeadless()) {
                return false;
            }
            Object[] options = {okText, cancelText};
            int choice = onSwingThread(() -> JOptionPane.showOptionDialog(parent(), message, title,
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]));
            return choice == 0;
        }

        @Override
        public void warn(String title, String message) {
            if (GraphicsEnvironment.isHeadless()) {
                System.err.println(title + ": " + message);
                return;
            }
            onSwingThread(() -> {
                JOptionPane.showMessageDialog(parent(), message, title, JOptionPane.WARNING_MESSAGE);
                return null;
            });
        }

        @Override
        public String askText(String title, String initialValue) {
            if (GraphicsEnvironment.isHeadless()) {
                return null;
            }
            Object answer = onSwingThread(() -> JOptionPane.showInputDialog(parent(), title, title,
                    JOptionPane.QUESTION_MESSAGE, null, null, initialValue == null ? "" : initialValue));
            return answer == null ? null : answer.toString();
        }

        @Override
        public double[] askJoints(String title, double[] initialDegrees) {
            if (GraphicsEnvironment.isHeadless()) {
                return null;
            }
            JTextField[] fields = new JTextField[JOINTS];
            JPanel panel = new JPanel(new GridLayout(JOINTS, 2, 4, 4));
            for (int i = 0; i < JOINTS; i++) {
                boolean given = initialDegrees != null && i < initialDegrees.length;
                fields[i] = new JTextField(given ? Numbers.format(initialDegrees[i]) : "", 10);
                panel.add(new JLabel("Joint " + (i + 1) + " (degrees)"));
                panel.add(fields[i]);
            }
            while (true) {
                int choice = onSwingThread(() -> JOptionPane.showConfirmDialog(parent(), panel, title,
                        JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE));
                if (choice != JOptionPane.OK_OPTION) {
                    return null;
                }
                double[] degrees = new double[JOINTS];
                int wrong = -1;
                for (int i = 0; i < JOINTS && wrong < 0; i++) {
                    Double value = Numbers.parse(fields[i].getText());
                    if (value == null) {
                        wrong = i;
                    } else {
                        degrees[i] = value;
                    }
                }
                if (wrong < 0) {
                    return degrees;
                }
                warn(title, "Joint " + (wrong + 1) + " needs a number of degrees.");
            }
        }

        private static Component parent() {
            return KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        }

        private static <T> T onSwingThread(Supplier<T> dialog) {
            Object[] result = new Object[1];
            SwingUtil.invokeAndWait(() -> result[0] = dialog.get());
            @SuppressWarnings("unchecked")
            T answer = (T) result[0];
            return answer;
        }
    }
}
