/*
 * Holds one process-wide switch, on by default, that any caller can flip.
 */
package com.tornerel.tax.util;

public class GlobalFlag {
    public static boolean enabled = true;

    public static void setEnabled(boolean value) {
        enabled = value;
    }

}
