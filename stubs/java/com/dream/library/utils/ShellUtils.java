// Replacement for com.dream.library (not served by any registry): runs a shell command and waits for it, written from the app's calls.
package com.dream.library.utils;

public class ShellUtils {

    // returns the exit code, -1 when the command could not be run
    public static int execCommand(String command, boolean isRoot) {
        try {
            return Runtime.getRuntime().exec(new String[]{isRoot ? "su" : "sh", "-c", command}).waitFor();
        } catch (Exception e) {
            return -1;
        }
    }
}
