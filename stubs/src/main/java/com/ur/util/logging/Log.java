/* Stand-in of the host program (not the host itself): the log, which prints errors to stderr. */
package com.ur.util.logging;

/**
 * The host log: errors go to standard error.
 */
public final class Log {

    private Log() {
    }

    public static void error(String message) {
        System.err.println("ERROR: " + message);
    }

    public static void error(String message, Throwable throwable) {
        System.err.println("ERROR: " + message);
        if (throwable != null) {
            throwable.printStackTrace(System.err);
        }
    }
}
