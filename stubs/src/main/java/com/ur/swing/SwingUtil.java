/* Stand-in of the host program (not the host itself): Swing thread helpers. */
package com.ur.swing;

import java.awt.GraphicsEnvironment;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

/**
 * Swing thread helpers.
 */
public final class SwingUtil {

    private SwingUtil() {
    }

    /**
     * Runs the block on the Swing event thread and waits for it. It runs directly when the caller
     * already is on that thread or when there is no display. A runtime exception or error of the
     * block is thrown again to the caller.
     */
    public static void invokeAndWait(Runnable block) {
        if (SwingUtilities.isEventDispatchThread() || GraphicsEnvironment.isHeadless()) {
            block.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(block);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted while waiting for the Swing thread", e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        }
    }
}
