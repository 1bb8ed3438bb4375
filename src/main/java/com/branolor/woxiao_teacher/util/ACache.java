/*
 * Stores strings as files, one per key, in an "ACache" subfolder of the app's cache directory. A
 * single shared instance is made from the application context. put and getAsString are
 * synchronized on that instance, so calls within one process do not interleave. Text is written
 * and read as UTF-8.
 */
package com.branolor.woxiao_teacher.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文本缓存: one file per key in the app's cache folder, so a value outlives the process.
 */
public class ACache {

    private static ACache instance;

    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static synchronized ACache get(Context ctx) {
        if (instance == null) {
            // Only the folder is kept, taken from the application context, so no caller's context
            // is held.
            instance = new ACache(new File(ctx.getApplicationContext().getCacheDir(), "ACache"));
        }
        return instance;
    }

    private File fileOf(String key) {
        // The file name is MD5Util.stringToMD5 of the key, never the key itself.
        return new File(cacheDir, MD5Util.stringToMD5(key));
    }

    public synchronized void put(String key, String value) {
        // The folder is created on the first write. If that fails, the value is dropped and a log
        // line is written.
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            LogUtil.e("ACache", "cannot create " + cacheDir);
            return;
        }
        OutputStream out = null;
        try {
            // Opening the stream truncates an existing file, so a new value replaces the old one.
            // value must be non-null.
            out = new FileOutputStream(fileOf(key));
            out.write(value.getBytes("UTF-8"));
        } catch (IOException e) {
            LogUtil.e("ACache", "put " + key + ": " + e);
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * @return the stored text, or null when nothing was stored under key
     */
    public synchronized String getAsString(String key) {
        File file = fileOf(key);
        // An empty stored string reads back as "", which is distinct from the null returned for a
        // missing key. A read error also returns null.
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
            return bytes.toString("UTF-8");
        } catch (IOException e) {
            LogUtil.e("ACache", "get " + key + ": " + e);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
                // nothing more to do with a stream that will not close
            }
        }
    }
}
