/*
 * Static helpers that read, write and remove single values in SharedPreferences files opened in
 * private mode. Each read and write exists twice: one form uses the default file, and the other
 * takes a file name. Every write opens its own editor and commits it, so each value is persisted
 * on its own before the call returns.
 */
package com.lormenia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * SharedPreferences 操作类
 */
public class SharedPrefUtils {

    private static final int MODE = Context.MODE_PRIVATE;
    /**
     * Default file for every overload without a writeFile argument, including getSPEditor.
     */
    private static final String file = "SpicyEyesSP";


    /**
     * A missing key gives an empty string, so a stored empty string and an absent key read the
     * same.
     */
    public static String readStringFromSP(Context ctx, String key) {
        SharedPreferences preferences = ctx.getSharedPreferences(file, MODE);
        return preferences.getString(key, "");
    }

    public static String readStringFromSP(Context ctx, String writeFile, String key) {
        SharedPreferences preferences = ctx.getSharedPreferences(writeFile, MODE);
        return preferences.getString(key, "");
    }

    /**
     * defaultValue is returned only when the key is absent; a value stored under the key as
     * another type makes getInt throw ClassCastException.
     */
    public static int readIntFromSP(Context ctx, String key, int defaultValue) {
        SharedPreferences preferences = ctx.getSharedPreferences(file, MODE);
        return preferences.getInt(key, defaultValue);
    }

    /**
     * Same default and type rule as readIntFromSP, applied to the named file.
     */
    public static int readIntFromSP(Context ctx, String writeFile, String key, int defaultValue) {
        SharedPreferences preferences = ctx.getSharedPreferences(writeFile, MODE);
        return preferences.getInt(key, defaultValue);
    }

    /**
     * Same as readIntFromSP, for long values.
     */
    public static long readLongFromSP(Context ctx, String key, long defaultValue) {
        SharedPreferences preferences = ctx.getSharedPreferences(file, MODE);
        return preferences.getLong(key, defaultValue);
    }

    public static long readLongFromSP(Context ctx, String writeFile, String key, long defaultValue) {
        SharedPreferences preferences = ctx.getSharedPreferences(writeFile, MODE);
        return preferences.getLong(key, defaultValue);
    }

    /**
     * Same rule as readIntFromSP: defaultValue is used only for an absent key.
     */
    public static boolean readBooleanFromSP(Context ctx, String key, boolean defaultValue) {
        SharedPreferences preferences = ctx.getSharedPreferences(file, MODE);
        return preferences.getBoolean(key, defaultValue);
    }

    public static boolean readBooleanFromSP(Context ctx, String writeFile, String key, boolean defaultValue) {
        SharedPreferences preferences = ctx.getSharedPreferences(writeFile, MODE);
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * commit persists synchronously, blocking the calling thread until the value is written.
     */
    public static void writeStringToSP(Context ctx, String key, String value) {
        Editor editor = getSPEditor(ctx);
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * The named file is created on first write if it does not exist.
     */
    public static void writeStringToSP(Context ctx, String writeFile, String key, String value) {
        Editor editor = ctx.getSharedPreferences(writeFile, MODE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void writeIntToSP(Context ctx, String key, int value) {
        Editor editor = getSPEditor(ctx);
        editor.putInt(key, value);
        editor.commit();
    }

    public static void writeIntToSP(Context ctx, String writeFile, String key, int value) {
        Editor editor = ctx.getSharedPreferences(writeFile, MODE).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void writeLongToSP(Context ctx, String key, long value) {
        Editor editor = getSPEditor(ctx);
        editor.putLong(key, value);
        editor.commit();
    }

    public static void writeLongToSP(Context ctx, String writeFile, String key, long value) {
        Editor editor = ctx.getSharedPreferences(writeFile, MODE).edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static void writeBooleanToSP(Context ctx, String key, boolean value) {
        Editor editor = getSPEditor(ctx);
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void writeBooleanToSP(Context ctx, String writeFile, String key, boolean value) {
        Editor editor = ctx.getSharedPreferences(writeFile, MODE).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * 删除 某一个write文件中指定的key
     *
     * @param ctx
     * @param writeFile
     * @param key
     */
    public static void deleteDataToSP(Context ctx, String writeFile, String key) {
        // Removing a key that is not present leaves the file unchanged.
        Editor editor = ctx.getSharedPreferences(writeFile, MODE).edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * 移除 某个文件中生成的所有的数据
     *
     * @param ctx
     * @param writeFile
     */
    public static void deleteAll(Context ctx, String writeFile) {
        // Removes every key in the named file; the default file is cleared only when its name is
        // passed.
        Editor editor = ctx.getSharedPreferences(writeFile, MODE).edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Editor on the default file, used by the write overloads without a file name; each call
     * returns a fresh editor.
     */
    private static Editor getSPEditor(Context ctx) {
        return ctx.getSharedPreferences(file, MODE).edit();
    }

}
