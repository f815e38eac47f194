package com.lantenor.androidhelper;

import android.util.Base64;

/**
 * Base64 for the picture sent to Unity.
 */
public class Base64Coder {

    /**
     * The Base64 text of in, broken into lines of 76 characters.
     */
    public static String encodeLines(byte[] in) {
        return Base64.encodeToString(in, Base64.DEFAULT);
    }
}
