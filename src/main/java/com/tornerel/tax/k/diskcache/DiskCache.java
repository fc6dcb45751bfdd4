/*
 * Wraps a DiskLruCache so callers can edit, look up, remove and check entries through one object.
 * An edit runs as edit(key), then writing through the Editor's output streams, then completeEdit,
 * which commits or aborts the edit. getFile turns a stored entry into the path of its first value
 * file. Each Editor keeps the raw DiskLruCache editor for the commit or abort, plus an Entry
 * naming its key.
 */
package com.tornerel.tax.k.diskcache;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.Flushable;
import java.io.IOException;
import java.io.OutputStream;

/** The journal-based LRU disk cache DiskCacheHelper uses, over DiskLruCache. */
public class DiskCache {
    public final DiskLruCache cache;
    public final Flushable writer;

    public DiskCache(DiskLruCache cache) {
        this.cache = cache;
        // Flushing through this field flushes the wrapped cache's journal.
        this.writer = cache::flush;
    }

    public static DiskCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        return new DiskCache(DiskLruCache.open(directory, appVersion, valueCount, maxSize));
    }

    public Editor edit(String key) throws IOException {
        DiskLruCache.Editor editor = cache.edit(key);
        // DiskLruCache returns null while another edit on the same key is still open, so callers
        // must handle a null Editor.
        return editor == null ? null : new Editor(editor, key);
    }

    public void checkOpen() {
        if (cache.isClosed()) {
            throw new IllegalStateException("cache is closed");
        }
    }

    /** DiskLruCache trims itself to its size after each edit. */
    public void trim() {
    }

    public boolean remove(String key) throws IOException {
        return cache.remove(key);
    }

    /** The cached file of a key (value 0), or null. */
    public File getFile(String key) throws IOException {
        // The snapshot only proves the entry exists and is readable. It is closed at once so its
        // open streams are released.
        DiskLruCache.Snapshot snapshot = cache.get(key);
        if (snapshot == null) {
            return null;
        }
        snapshot.close();
        // The path follows DiskLruCache's naming of clean value files, key plus "." plus the value
        // index, so index 0 gives "key.0".
        return new File(cache.getDirectory(), key + ".0");
    }

    public static void completeEdit(DiskCache diskCache, Editor editor, boolean success) throws IOException {
        if (success) {
            // Commit publishes the written values under the key. Abort discards them and leaves
            // any earlier value in place.
            editor.editor.commit();
        } else {
            editor.editor.abort();
        }
    }

    public static class Editor {
        public final DiskLruCache.Editor editor;
        public final Entry entry;
        public boolean hasErrors;

        public Editor(DiskLruCache.Editor editor, String key) {
            this.editor = editor;
            this.entry = new Entry(key);
        }

        public OutputStream newOutputStream(int index) throws IOException {
            return editor.newOutputStream(index);
        }

        public void abort() throws IOException {
            editor.abort();
        }
    }

    public static class Entry {
        public final String key;

        public Entry(String key) {
            this.key = key;
        }
    }
}
