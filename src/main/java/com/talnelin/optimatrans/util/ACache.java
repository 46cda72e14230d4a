/*
 * Persists string values as UTF-8 files under the app's files/ACache directory, one file per key,
 * named by the key's hashCode. get hands out one shared instance, and put and getAsString are
 * synchronized on it; putting null deletes the entry.
 */
package com.talnelin.optimatrans.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 键值缓存：每个 key 一个文件，存于应用的 files/ACache 目录
 */
public class ACache {
    private static ACache instance;
    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    public static synchronized ACache get(Context ctx) {
        File dir = new File(ctx.getApplicationContext().getFilesDir(), "ACache");
        // A new instance is made only on first use or if the resolved directory differs from the
        // cached one.
        if (instance == null || !instance.dir.equals(dir)) {
            instance = new ACache(dir);
        }
        return instance;
    }

    private File file(String key) {
        // Keys with equal hashCode map to the same file and overwrite each other.
        return new File(dir, String.valueOf(key.hashCode()));
    }

    public synchronized void put(String key, String value) {
        File f = file(key);
        if (value == null) {
            // Deleting a missing file does nothing; a later read then returns null.
            f.delete();
            return;
        }
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized String getAsString(String key) {
        File f = file(key);
        if (!f.exists()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(f)) {
            // Buffer sized from the file length; an empty file yields an empty string.
            byte[] buf = new byte[(int) f.length()];
            int n = 0;
            while (n < buf.length) {
                // read may return fewer bytes than requested, so it loops until the buffer is
                // full.
                n += in.read(buf, n, buf.length - n);
            }
            return new String(buf, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
