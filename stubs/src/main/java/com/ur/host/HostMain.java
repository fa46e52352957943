/* Stand-in of the host program (not the host itself): the main class that starts the host and opens its editor window. */
package com.ur.host;


import com.ur.host.window.EditorWindow;

import javax.swing.SwingUtilities;

/**
 * Starts the host: boots the plug-in, then opens the editor window on the Swing thread.
 */
public final class HostMain {

    private HostMain() {
    }

    public static void main(String[] args) {
        Host host = Host.boot();
        SwingUtilities.invokeLater(() -> {
            // Print what fails on the Swing thread (a launcher's thread group may otherwise keep it quiet).
            Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
            new EditorWindow(host).setVisible(true);
        });
    }
}
