/*
 * SQLite helper for the event database at schema version 1: onCreate joins StringCipher strings
 * around DbStrategy.tableName() into one SQL statement, and onUpgrade does nothing.
 */
package com.tornerel.tax.core.event.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tornerel.tax.StringCipher;

public class DbOpenHelper extends SQLiteOpenHelper {

    public DbOpenHelper(Context context, String dbName) {
        // A null factory selects the default cursor factory; onUpgrade runs only after the version
        // number 1 is raised.
        super(context, dbName, null, 1);
    }

    public static String schema() {
        return StringCipher.cipher.decrypt(new byte[]{}, new byte[]{0, 60});
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Runs only when the database file is first created, so a changed statement here does not
        // reach databases that already exist while the version stays 1.
        database.execSQL(
                StringCipher.cipher.decrypt(new byte[]{}, new byte[]{-113, 20}) +
                        DbStrategy.tableName() +
                        StringCipher.cipher.decrypt(new byte[]{22, -31}, new byte[]{}) +
                        StringCipher.cipher.decrypt(new byte[]{}, new byte[]{}) +
                        StringCipher.cipher.decrypt(new byte[]{}, new byte[]{}) +
                        StringCipher.cipher.decrypt(new byte[]{}, new byte[]{-61, -52}) +
                        StringCipher.cipher.decrypt(new byte[]{}, new byte[]{-74, 71}));
    }

    /**
     * Empty, so raising the version would leave existing tables unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }
}
