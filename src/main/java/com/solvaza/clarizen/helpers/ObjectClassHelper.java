/*
 * Holds StringHelper, which turns strings into Base64 text and back with AES in CBC mode. encrypt
 * draws a fresh IV, encrypts the UTF-8 bytes and puts the IV in front; decrypt splits that IV off
 * again. The two only match while they share TRANSFORMATION, IV_LENGTH and the key that key()
 * derives anew on each call.
 */
package com.solvaza.clarizen.helpers;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ObjectClassHelper {

    /**
     * Reversible encryption of strings kept on the device (stored password, username and token).
     * AES/CBC with a fixed application key and a random IV per value; the text written is
     * Base64 of IV followed by the cipher text. decrypt returns null for null or unreadable input.
     */
    public static class StringHelper {
        private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
        private static final String APP_KEY = "com.solvaza.clarizen.StringHelper";
        private static final int IV_LENGTH = 16;

        public static String encrypt(String value) {
            if (value == null)
                return null;
            try {
                byte[] iv = new byte[IV_LENGTH];
                new SecureRandom().nextBytes(iv);
                Cipher cipher = Cipher.getInstance(TRANSFORMATION);
                cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
                byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
                // Layout is IV then cipher text; for "abc" (3 bytes) padding gives one 16-byte
                // block, so 32 bytes, which become 44 Base64 characters.
                byte[] result = new byte[iv.length + encrypted.length];
                System.arraycopy(iv, 0, result, 0, iv.length);
                System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
                return Base64.encodeToString(result, Base64.NO_WRAP);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        public static String decrypt(String value) {
            if (value == null)
                return null;
            try {
                byte[] data = Base64.decode(value, Base64.NO_WRAP);
                // Sixteen bytes or fewer hold no cipher block after the IV, so there is nothing to
                // decrypt.
                if (data.length <= IV_LENGTH)
                    return null;
                Cipher cipher = Cipher.getInstance(TRANSFORMATION);
                // The first IV_LENGTH bytes are the IV that encrypt wrote in front.
                cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(data, 0, IV_LENGTH));
                byte[] decrypted = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
                return new String(decrypted, StandardCharsets.UTF_8);
            } catch (Exception e) {
                // Bad Base64, a wrong key or broken padding all end here as null, without the
                // stack trace encrypt prints.
                return null;
            }
        }

        private static SecretKeySpec key() throws Exception {
            byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(APP_KEY.getBytes(StandardCharsets.UTF_8));
            // SHA-256 yields 32 bytes; only the first 16 are used, so the key is AES-128.
            return new SecretKeySpec(keyBytes, 0, 16, "AES");
        }
    }
}
