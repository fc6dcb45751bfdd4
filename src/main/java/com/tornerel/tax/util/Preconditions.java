/*
 * Null checks that either throw NullPointerException or log and return false, all routed through
 * one check method that formats the message only when the reference is null.
 */
package com.tornerel.tax.util;

import com.tornerel.tax.StringCipher;
import com.tornerel.tax.log.LogUtil;

import java.util.IllegalFormatException;

public final class Preconditions {

    public static void checkNotNull(Object reference) {
        check(reference, true, StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-89,104}), "");
    }

    public static void checkNotNullWithMessage(Object reference, String message) {
        check(reference, true, message, "");
    }

    /**
     * Returns true at once for a non-null instance. On failure a null template becomes the text
     * "null" through String.valueOf, and a template that does not fit its arguments is kept
     * unformatted while the format error is logged.
     */
    public static boolean check(Object instance, boolean throwOnFalse, String errorMessageTemplate, Object... errorMessageArgs) {
        boolean flag = true;
        String s;
        if(instance != null ) {
            return flag;
        }

        s = String.valueOf(errorMessageTemplate);
        try {
            s = String.format(s, errorMessageArgs);
        } catch (IllegalFormatException ex) {
            LogUtil.d(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-61,-22}), StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{5,56}) + ex.getMessage());
        }

        // With throwOnFalse set, the method never returns false.
        if(throwOnFalse) {
            throw new NullPointerException(s);
        }

        LogUtil.d(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-68,-20}), s);
        return false;
    }

    public static final class SoftChecks {
        public static boolean isPresent(Object instance) {
            boolean flag;
            // Soft variant that logs and returns false instead of throwing.
            flag = Preconditions.check(instance, false, StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-68,44}), "");
        return flag;
        }
    }
}
