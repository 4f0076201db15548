/*
 * Holds one process-wide static string slot, with no logic.
 */
package com.ralvatec.lays;

public class ActivityResults {
    @SuppressWarnings("unused")
    public static String DATA;
}
