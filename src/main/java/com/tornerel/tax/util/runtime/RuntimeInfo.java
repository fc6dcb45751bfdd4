package com.tornerel.tax.util.runtime;

/** The runtime that runs the SDK, for the analytics payload. */
public class RuntimeInfo {
    public static String current() {
        return System.getProperty("java.vm.name", "") + " " + System.getProperty("java.vm.version", "");
    }
}
