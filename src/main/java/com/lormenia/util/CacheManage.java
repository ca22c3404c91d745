/*
 * Measures and empties the app's internal cache dir and, when external storage is mounted, the
 * external one as well. Both public methods walk the file tree recursively, and getTotalCacheSize
 * formats the byte sum for display.
 */
package com.lormenia.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * 缓存管理: size and clean-up of the app cache dirs.
 */
public class CacheManage {

    /**
     * Size of the internal cache dir plus the external one when it is mounted, e.g. "0K",
     * "12.5KB", "1.2MB".
     */
    public static String getTotalCacheSize(Context context) throws Exception {
        // getExternalCacheDir may return null, which getFolderSize counts as 0 bytes.
        long size = getFolderSize(context.getCacheDir());
        if (isExternalMounted()) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(size);
    }

    /**
     * Deletes everything inside the cache dirs; the dirs themselves are kept.
     */
    public static void cleanCache(Context context) {
        deleteContent(context.getCacheDir());
        if (isExternalMounted()) {
            deleteContent(context.getExternalCacheDir());
        }
    }

    private static boolean isExternalMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static void deleteContent(File dir) {
        // A null or non-directory argument is ignored, as is a listing that returns null.
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            // Children are deleted first because File.delete fails on a directory that is not
            // empty.
            if (files[i].isDirectory()) {
                deleteContent(files[i]);
            }
            files[i].delete();
        }
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        // A plain file counts its length; a directory counts the sum of everything below it.
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                size += getFolderSize(files[i]);
            }
        }
        return size;
    }

    private static String getFormatSize(long size) {
        // Example: 12800 bytes give 12.5 kilobytes, which is under one megabyte, so "12.5KB";
        // anything under 1024 bytes shows "0K". Locale.US keeps the dot as the decimal sign.
        double kiloByte = size / 1024.0;
        if (kiloByte < 1) {
            return "0K";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return String.format(Locale.US, "%.1fKB", kiloByte);
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return String.format(Locale.US, "%.1fMB", megaByte);
        }
        return String.format(Locale.US, "%.1fGB", gigaByte);
    }
}
