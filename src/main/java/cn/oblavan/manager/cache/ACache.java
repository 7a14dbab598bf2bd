/*
 * Stores strings on disk, one file per key inside a single directory, and reads them back. get
 * makes an instance whose constructor creates the directory if it is missing. put writes a key's
 * file, getAsString reads it whole and decodes it, and remove deletes it. Keys reach files only
 * through String.hashCode, so instances on the same directory see the same entries.
 */
package cn.oblavan.manager.cache;


import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 简单的文件缓存：一个 key 一个文件（文件名为 key 的 hashCode），内容为 UTF-8 字符串。
 */
public class ACache {

    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
        // The mkdirs result is not checked. If it fails, later writes throw FileNotFoundException,
        // which put catches and prints.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    /**
     * @param cacheDir 缓存目录；为 null（没有外部存储）时用应用的缓存目录
     */
    public static ACache get(File cacheDir) {
        // Builds a fresh instance on each call; no instance is kept between calls.
        return new ACache(cacheDir);
    }

    private File newFile(String key) {
        // The file name is the decimal hashCode of the key. For example, "Aa" and "BB" both hash
        // to 2112 and share the file "2112"; negative hashes give names such as "-5".
        return new File(cacheDir, key.hashCode() + "");
    }

    public void put(String key, String value) {
        OutputStream out = null;
        try {
            // FileOutputStream truncates an existing file, so put replaces the key's previous
            // value.
            out = new FileOutputStream(newFile(key));
            out.write(value.getBytes("UTF-8"));
        } catch (IOException e) {
            // Write errors are printed and swallowed, so the caller gets no signal that the value
            // was not stored.
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * @return 没有缓存时返回 null
     */
    public String getAsString(String key) {
        File file = newFile(key);
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            // Bytes are collected first and decoded once at the end. That way a multi-byte UTF-8
            // character split across two 1024-byte reads still decodes correctly.
            while ((len = in.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            return bos.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            // A read error returns null, the same as a missing key. An existing empty file returns
            // "".
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean remove(String key) {
        // Returns false when the key has no file or the file could not be deleted.
        return newFile(key).delete();
    }
}
