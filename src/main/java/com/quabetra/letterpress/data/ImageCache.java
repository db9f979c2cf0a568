/*
 * Keeps downloaded image bytes in memory, keyed by the last path segment of their URL, within a
 * byte budget sized from the heap. Reads check memory first, then a file of the same name in the
 * app's private files directory, and a file that decodes is put back in memory. currentSize holds
 * the summed lengths of the stored arrays and must change with every put, replace and removal. All
 * map access is synchronized on the map itself.
 */
package com.quabetra.letterpress.data;

import android.graphics.Bitmap;

import com.quabetra.letterpress.Debugging;
import com.quabetra.letterpress.QuabetraApp;
import com.quabetra.letterpress.Utils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ImageCache {
    private static ImageCache instance;
    // Access-ordered, so iteration starts at the least recently used entry
    private final LinkedHashMap<String, byte[]> cache = new LinkedHashMap<>(64, 0.75f, true);
    /**
     * An eighth of the heap, held between 10 MB and 32 MB: a 256 MB heap gives 32 MB, a 128 MB
     * heap gives 16 MB and a 64 MB heap gives 10 MB.
     */
    private final long maxSize;
    private long currentSize = 0;

    public static ImageCache getInstance() {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    private ImageCache() {
        long maxMem = Runtime.getRuntime().maxMemory();
        maxSize = Math.max(10 * 1024 * 1024, Math.min(maxMem / 8, 32 * 1024 * 1024));
        Debugging.log("ImageCache", "cache size=" + (maxSize / 1024 / 1024) + "MB (heap=" + (maxMem / 1024 / 1024) + "MB)");
    }

    /**
     * Once over budget, evicts down to half of it, so several later puts fit before the next
     * eviction.
     */
    private void evictIfOverLimit() {
        if (currentSize <= maxSize) return;
        evictTo(maxSize / 2);
    }

    /**
     * Removes least recently used entries until currentSize is at or below target or the map is
     * empty.
     */
    private void evictTo(long target) {
        Iterator<Map.Entry<String, byte[]>> it = cache.entrySet().iterator();
        while (currentSize > target && it.hasNext()) {
            byte[] val = it.next().getValue();
            if (val != null) currentSize -= val.length;
            it.remove();
        }
    }

    /**
     * A URL with no slash gives lastIndexOf -1, so the whole string becomes the key; URLs that end
     * in the same file name share one entry.
     */
    private String fileNameOf(String url) {
        return url.substring(url.lastIndexOf("/") + 1);
    }

    private static byte[] readFileBytes(File file) {
        try {
            try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
                byte[] buffer = new byte[(int) raf.length()];
                raf.readFully(buffer);
                return buffer;
            }
        } catch (IOException e) {
            Debugging.logException("ImageCache", e);
            return null;
        }
    }

    public void storeImage(String imageUrl, byte[] image) {
        putImage(imageUrl, image, true);
    }

    /**
     * When modify is false an existing entry is kept unchanged; otherwise the old entry's length
     * is subtracted before the new bytes are counted.
     */
    public void putImage(String imageUrl, byte[] image, boolean modify) {
        if (image == null) return;
        synchronized (cache) {
            String imageName = fileNameOf(imageUrl);
            byte[] previousValue = cache.get(imageName);
            if (previousValue != null && !modify) return;

            if (previousValue != null) currentSize -= previousValue.length;

            cache.put(imageName, image);
            currentSize += image.length;
            evictIfOverLimit();
        }
    }

    public Bitmap loadBitmap(String imageUrl) {
        if (imageUrl == null || imageUrl.isEmpty()) return null;

        byte[] bytes = getImageBytes(imageUrl);
        if (bytes != null) return Utils.decodeBitmap(bytes);

        File file = QuabetraApp.getAppContext().getFileStreamPath(fileNameOf(imageUrl));
        if (!file.exists()) return null;

        bytes = readFileBytes(file);
        if (bytes == null) return null;

        Bitmap bm = Utils.decodeBitmap(bytes);
        // Only bytes that decode to a Bitmap are cached.
        if (bm != null) putImage(imageUrl, bytes, true);
        return bm;
    }

    /**
     * Another name for loadBitmap.
     */
    public Bitmap getBitmap(String imageUrl) {
        return loadBitmap(imageUrl);
    }

    public byte[] getImageBytes(String imageUrl) {
        if (imageUrl == null || imageUrl.isEmpty()) return null;
        synchronized (cache) {
            return cache.get(fileNameOf(imageUrl));
        }
    }

    public void removeImage(String imageUrl) {
        synchronized (cache) {
            byte[] removed = cache.remove(fileNameOf(imageUrl));
            if (removed != null) currentSize -= removed.length;
        }
    }

    public void trimMemory(int level) {
        synchronized (cache) {
            // TRIM_MEMORY_MODERATE and above empty the cache, levels from TRIM_MEMORY_UI_HIDDEN up
            // to that evict to a quarter of the budget, and lower levels change nothing.
            if (level >= android.content.ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
                cache.clear();
                currentSize = 0;
            } else if (level >= android.content.ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
                evictTo(maxSize / 4);
            }
        }
    }
}
