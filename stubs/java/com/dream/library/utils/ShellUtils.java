// Replacement for com.dream.library (not served by any registry): runs a shell command and waits for it, written from the app's
// call (which passes isRoot false and ignores the result).
package com.dream.library.utils;

public class ShellUtils {

    public static void execCommand(String command, boolean isRoot) {
        try {
            Runtime.getRuntime().exec(new String[]{"sh", "-c", command}).waitFor();
        } catch (Exception ignored) {
        }
    }
}
