/*
 * Shows a failed tracker report being written to the cache directory, and a retry task deleting it
 * after sending it again. The static context and the singleton are reset first, so getInstance
 * builds a manager for this test's application. The report is addressed to LocalServer.
 */
package com.tornerel.tax.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tornerel.tax.LocalServer;
import com.tornerel.tax.api.TorneRelAds;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {
    @Test
    public void aFailedTrackerRequestIsKeptForRetryAndDeletedOnceResent() throws Exception {
        TorneRelAds.context = RuntimeEnvironment.getApplication();
        CacheManager.instance = null;
        CacheManager cache = CacheManager.getInstance(RuntimeEnvironment.getApplication());
        LocalServer server = new LocalServer();
        try {
            // A 500 result makes the callback store the JSON body. The write may finish after
            // onResult returns, hence the polling below.
            new ReportResultCallback("", null, server.url("/track"), new JSONObject().put("n", 1))
                    .onResult(500, "Server Error", null);
            List<CacheManager.CachedItem> items = waitForItems(cache, 1);
            assertEquals(1, new JSONObject(items.get(0).content).getInt("n"));

            // The retry runs on the test thread, so the file check can follow at once.
            new CacheRetryTask(cache, items.get(0)).run();
            assertFalse(new File(cache.cacheDir, items.get(0).fileName).exists());
            assertTrue(cache.readCachedItems().isEmpty());
        } finally {
            server.stop();
        }
    }

    /**
     * Polls up to 200 times at 10 ms intervals, then requires exactly count items.
     */
    static List<CacheManager.CachedItem> waitForItems(CacheManager cache, int count) throws InterruptedException {
        for (int i = 0; i < 200 && cache.readCachedItems().size() < count; i++) {
            Thread.sleep(10);
        }
        List<CacheManager.CachedItem> items = cache.readCachedItems();
        assertEquals(count, items.size());
        return items;
    }
}
