/*
 * Supplies the event table name, derived from StringCipher again on each tableName() call;
 * implementing BaseColumns adds the standard _ID and _COUNT constants.
 */
package com.tornerel.tax.core.event.db;

import android.provider.BaseColumns;

import com.tornerel.tax.StringCipher;

public class DbStrategy implements BaseColumns {
    static {
        // Result is discarded.
        StringCipher.cipher.decrypt(new byte[]{}, new byte[]{});
    }

    public static String tableName() {
        return StringCipher.cipher.decrypt(new byte[]{}, new byte[]{-113, 57});
    }
}
