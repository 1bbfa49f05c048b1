/*
 * File and asset helpers. Every read goes through readAll, which buffers the whole stream in
 * memory, and every write through writeBytes, which first creates any missing parent folders.
 * Failures are reported by return values ("" or false), not exceptions. copyFile and writeAsset
 * pair a read with writeBytes, and delete works recursively and ignores missing paths.
 */
package com.pelsatra.reader.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File reads give "" for a missing or unreadable file.
 */
public class FileUtil {

    /**
     * An unsupported charset name throws UnsupportedEncodingException, which is an IOException, so
     * it also gives "".
     */
    public static String readFile(String path, String charset) {
        if (path == null) {
            return "";
        }
        File file = new File(path);
        // isFile is false both for a missing path and for a folder.
        if (!file.isFile()) {
            return "";
        }
        // try-with-resources closes the stream on both the success and the failure path.
        try (InputStream in = new FileInputStream(file)) {
            return new String(readAll(in), charset);
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Writes the bytes, creating the parent folders; false when it fails.
     */
    public static boolean writeBytes(String path, byte[] bytes) {
        if (path == null || bytes == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        // The mkdirs result is not checked; if it fails, the FileOutputStream below throws and the
        // method returns false.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // FileOutputStream truncates an existing file, so the file ends up holding exactly these
        // bytes.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes a file or a folder with everything in it.
     */
    public static void delete(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // listFiles is null for a plain file, so only folders recurse. Children go first because
        // File.delete fails on a non-empty folder.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    public static void delete(String path) {
        if (path != null) {
            delete(new File(path));
        }
    }

    public static void createDir(String path) {
        if (path == null) {
            return;
        }
        File dir = new File(path);
        if (!dir.exists()) {
            // mkdirs also creates every missing ancestor folder.
            dir.mkdirs();
        }
    }

    /**
     * Copies srcPath to dir/name; false when the source is missing or the copy fails.
     */
    public static boolean copyFile(String srcPath, String dir, String name) {
        File src = new File(srcPath);
        if (!src.isFile()) {
            return false;
        }
        createDir(dir);
        try (InputStream in = new FileInputStream(src)) {
            // The whole source is read into memory before writing. new File(dir, name) joins the
            // folder and file name.
            return writeBytes(new File(dir, name).getPath(), readAll(in));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String readAsset(Context context, String assetPath) {
        // assetPath is relative to the assets folder; a missing asset throws
        // FileNotFoundException, so "" is returned.
        try (InputStream in = context.getAssets().open(assetPath)) {
            return new String(readAll(in), "utf-8");
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Copies the asset at assetPath to the file destPath.
     */
    public static boolean writeAsset(Context context, String assetPath, String destPath) {
        if (destPath == null) {
            return false;
        }
        try (InputStream in = context.getAssets().open(assetPath)) {
            return writeBytes(destPath, readAll(in));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads 8 KB chunks until read returns -1 and holds the whole stream in memory, so it suits
     * small files.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
