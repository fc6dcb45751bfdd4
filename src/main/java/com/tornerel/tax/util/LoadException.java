/*
 * Checked exception that carries only a detail message.
 */
package com.tornerel.tax.util;

public class LoadException extends Exception {
    public LoadException(String detailMessage) {
        super(detailMessage);
    }
}
