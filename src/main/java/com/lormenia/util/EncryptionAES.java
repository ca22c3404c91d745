package com.lormenia.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密: AES/ECB/PKCS5Padding, UTF-8 text, Base64 without line breaks.
 */
public class EncryptionAES {

    /**
     * 16-character key shared with the backend.
     */
    private static final String KEY = "YOUR_AES_KEY_16C";

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /**
     * Encrypts plain text and returns it as Base64; never returns null.
     */
    public static String Encrypt(String content) throws Exception {
        // A new Cipher is made on each call, because Cipher instances keep state and are not safe
        // to share between threads.
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, getKey());
        byte[] encrypted = cipher.doFinal(content.getBytes("UTF-8"));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    /**
     * Decrypts Base64 text made by Encrypt (or the backend) back to plain text.
     */
    public static String Decrypt(String content) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, getKey());
        // Surrounding whitespace is trimmed before decoding. A wrong key or damaged text makes
        // doFinal throw, and the exception leaves Decrypt.
        byte[] decrypted = cipher.doFinal(Base64.decode(content.trim(), Base64.NO_WRAP));
        return new String(decrypted, "UTF-8");
    }

    private static SecretKeySpec getKey() throws Exception {
        // The key is the UTF-8 bytes of KEY. AES accepts only 16, 24 or 32 bytes, so 16
        // single-byte characters give AES-128 and any other byte length makes init throw.
        return new SecretKeySpec(KEY.getBytes("UTF-8"), "AES");
    }
}
