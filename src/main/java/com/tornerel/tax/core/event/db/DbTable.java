/*
 * Writes and removes event rows through DbOpenHelper's writable database, with the tableName field
 * as the target table. Both methods read helper and tableName, so these must be set before insert
 * or delete is called.
 */
package com.tornerel.tax.core.event.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.tornerel.tax.StringCipher;
import com.tornerel.tax.core.event.Database;

import java.util.List;

public class DbTable {
    public String tableName;
    public DbOpenHelper helper;

    public DbTable() {
        // Result is discarded.
        StringCipher.combine(
                new byte[]{},
                new byte[]{});
    }

    /**
     * Puts the event string into one column named by a StringCipher string and returns the new row
     * ID, or -1 if SQLite rejects the row.
     */
    public long insert(String event) {
        String schema = StringCipher.cipher.decrypt(new byte[]{}, new byte[]{-120, 10});
        SQLiteDatabase writableDatabase = this.helper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(schema, event);
        return writableDatabase.insert(tableName, null, contentValues);
    }

    /**
     * Removes the rows whose ids match the entries, binding each id as a string argument, and
     * returns how many rows were deleted. The where clause gets one leading piece and one more per
     * extra entry, so three entries add two repeats and bind three ids.
     */
    public int delete(List<Database.Entry> list) {
        SQLiteDatabase writableDatabase = this.helper.getWritableDatabase();
        int size = list.size();
        StringBuilder sb = new StringBuilder();
        sb.append(StringCipher.cipher.decrypt(new byte[]{}, new byte[]{-101, 100}));
        // Sized to 2*size-1, so three entries give an initial capacity of 5.
        StringBuilder inner = new StringBuilder((size * 2) - 1);
        inner.append(StringCipher.cipher.decrypt(new byte[]{121}, new byte[]{}));
        for (int i = 1; i < size; i++) {
            inner.append(StringCipher.cipher.decrypt(new byte[]{-128, -53}, new byte[]{-84, -12}));
        }
        sb.append(inner.toString());
        sb.append(StringCipher.cipher.decrypt(new byte[]{-50}, new byte[]{-25, -5}));
        String sb2 = sb.toString();
        String[] strArr = new String[size];
        for (int i = 0; i < size; i++) {
            strArr[i] = String.valueOf((list.get(i)).id);
        }
        return writableDatabase.delete(tableName, sb2, strArr);
    }
}
