/*
 * Accepts a log message and does nothing with it.
 */
package co.braremex.tool;

public class Logger {

    public static void log(String message) {
    }
}
