/*
 * Encrypts a string with AES in ECB mode with PKCS5 padding under a fixed key, returning the
 * ciphertext as Base64; each call builds its own Cipher and shares no state.
 */
package com.tornerio.paoke.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 手机号加密后再发给服务器（AES/ECB/PKCS5Padding，Base64），密钥与服务器相同
 */
public class AESUtils {

    private static final String KEY = "PaoKeIS@tornerio";

    public static String encrypt(String content) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"));
        // NO_WRAP keeps the Base64 on one line with no trailing newline.
        return Base64.encodeToString(cipher.doFinal(content.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
