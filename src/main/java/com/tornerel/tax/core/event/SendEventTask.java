/*
 * Runnable that stores one event string through the given Database's table, logging the event
 * before the insert and the incremented counter after it.
 */
package com.tornerel.tax.core.event;

import android.util.Log;

import com.tornerel.tax.StringCipher;

public class SendEventTask implements Runnable {
    public final Database database;
    public final String event;

    public SendEventTask(Database database, String event) {
        this.database = database;
        this.event = event;
    }

    /**
     * Any exception or error is printed and swallowed; if insert throws, the counter is not
     * incremented, so it only advances after an insert call returns.
     */
    public void run() {
        try {

            Database database = this.database;
            Log.d(database.tag, StringCipher.cipher.decrypt(new byte[]{}, new byte[]{}) + this.event);
            this.database.table.insert(this.event);
            Database database2 = this.database;
            Log.d(database2.tag, StringCipher.cipher.decrypt(new byte[]{}, new byte[]{70, 70}) + this.database.counter.incrementAndGet());

        } catch (Exception | Error th) {
            th.printStackTrace();
        }
    }
}
