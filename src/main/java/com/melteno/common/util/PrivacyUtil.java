/*
 * Tells whether a country code belongs to a fixed set of European privacy-regulated countries.
 */
package com.melteno.common.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class PrivacyUtil {
    /**
     * The EEA (EU, Iceland, Liechtenstein, Norway), the UK and Switzerland.
     */
    private static final Set<String> EEA_COUNTRIES = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE",
            "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE",
            "IS", "LI", "NO", "GB", "CH"));

    public static boolean isEEAUser(String countryCode) {
        // Null gives false; the code is upper-cased with Locale.US, so "de" matches, but spaces
        // are not trimmed, so " DE" does not.
        return countryCode != null && EEA_COUNTRIES.contains(countryCode.toUpperCase(Locale.US));
    }
}
