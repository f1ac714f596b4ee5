/*
 * Path-based helpers to create directories, delete files or whole trees, and read a file as UTF-8
 * text; each returns false or null for an empty path instead of throwing.
 */
package com.selmero.reader.util;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class FileUtil {

    public static boolean createDir(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        // True if the directory already exists or mkdirs made it; false if a regular file occupies
        // the path.
        return dir.isDirectory() || dir.mkdirs();
    }

    // 删除文件或整个目录
    public static boolean delete(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        if (!file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Children are deleted depth first and their results ignored; the return value
                    // reflects only this file, whose delete fails if the directory still holds
                    // anything.
                    delete(child);
                }
            }
        }
        return file.delete();
    }

    // 按 UTF-8 读出整个文件，不存在或读取失败时返回 null
    public static String readPathContent(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file);
             ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // All bytes are collected before decoding, so multi-byte characters split across
            // 8192-byte reads still decode correctly.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.e(e);
            return null;
        }
    }
}
