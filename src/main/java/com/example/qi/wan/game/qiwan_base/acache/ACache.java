/*
 * Stores strings as UTF-8 files under a cache subdirectory, one file per key. get() creates the
 * directory if needed and returns a new instance on each call. put, getAsString and clear are
 * synchronized on the instance, while cacheSize just sums the file lengths.
 */
package com.example.qi.wan.game.qiwan_base.acache;

import com.example.qi.wan.game.qiwan_base.global.SevenWAppGlobals;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** A string cache of one file per key in the app's cache dir ("ACache"). */
public class ACache {
    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
    }

    public static ACache get() {
        File dir = new File(SevenWAppGlobals.getContext().getCacheDir(), "ACache");
        dir.mkdirs();
        return new ACache(dir);
    }

    private File file(String key) {
        // The file name is the key's hashCode as a decimal string; for example, a key hashing to
        // -5 is stored in the file named -5.
        return new File(dir, String.valueOf(key.hashCode()));
    }

    public synchronized void put(String key, String value) {
        // Overwrites any earlier value for the key; an I/O failure is only printed, and nothing is
        // thrown.
        try (OutputStream out = new FileOutputStream(file(key))) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The stored text, or "" when the key has none. */
    public synchronized String getAsString(String key) {
        File f = file(key);
        if (!f.isFile()) return "";
        // The buffer is sized from the file length, and the loop reads until the buffer is full or
        // the stream ends. The string is built from the n bytes actually read.
        byte[] b = new byte[(int) f.length()];
        try (InputStream in = new FileInputStream(f)) {
            int n = 0;
            while (n < b.length) {
                int r = in.read(b, n, b.length - n);
                if (r < 0) break;
                n += r;
            }
            return new String(b, 0, n, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public long cacheSize() {
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) for (File f : files) size += f.length();
        return size;
    }

    public synchronized void clear() {
        File[] files = dir.listFiles();
        if (files != null) for (File f : files) f.delete();
    }
}
