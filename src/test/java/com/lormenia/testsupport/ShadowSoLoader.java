package com.lormenia.testsupport;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** SoLoader.init needs the native library dir, which the JVM host has not: Fresco runs without it. */
@Implements(SoLoader.class)
public class ShadowSoLoader {
    /**
     * Does nothing, so no native library directory is looked up.
     */
    @Implementation
    public static void init(Context context, int flags) {
    }

    /**
     * Reports success without loading anything, so callers go on as if the library were present.
     */
    @Implementation
    public static boolean loadLibrary(String name) {
        return true;
    }
}
