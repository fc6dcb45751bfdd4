/*
 * Holds the shared pieces of event storage: a log tag, a bounded thread pool for background work,
 * the table that writes events, and a counter. SendEventTask reads these public fields directly,
 * so table and counter must be set before such a task runs.
 */
package com.tornerel.tax.core.event;

import android.util.Log;

import com.tornerel.tax.StringCipher;
import com.tornerel.tax.core.event.db.DbTable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class Database {
    public final String tag = StringCipher.combine(
            new byte[]{},
            new byte[]{});
    public ExecutorService executor;
    public DbTable table;
    public AtomicInteger counter;

    public static class Entry {
        public int id;
        public String value;
    }

    public Database() {
        // Four core threads grow to eight only once the 200-slot queue is full, and idle extra
        // threads end after 30 seconds.
        this.executor = new ThreadPoolExecutor(
                4,
                8,
                30,
                TimeUnit.SECONDS,
                new LinkedBlockingDeque(200),
                new RejectedExecutionHandler() {
                    // A task that arrives while eight threads are busy and 200 tasks wait is
                    // dropped and only logged, never run.
                    public void rejectedExecution(Runnable runnable, ThreadPoolExecutor threadPoolExecutor) {
                        Database database = Database.this;
                        Log.e(database.tag, StringCipher.cipher.decrypt(new byte[]{}, new byte[]{-113, 32}));
                    }
                });
        this.table = new DbTable();
    }
}
