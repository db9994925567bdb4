/*
 * Encrypts bytes and decrypts text with one key derived when the object is built. Every encrypt
 * draws a fresh random IV, so the same input gives a different string each time, and decrypt reads
 * that IV back from the front of its input. Errors are printed and never thrown to the caller.
 */
package ir.evrerex.mardaninobatdehi.Helpers;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (Rijndael) with a 256-bit key made by SHA-256 from the given string. encrypt gives Base64 of
 * a random 16-byte IV followed by the CBC/PKCS5 cipher text; decrypt reverses it. Both give "" on failure.
 */
public class RijndaelCrypt {
    private SecretKeySpec key;

    public RijndaelCrypt(String key) {
        try {
            // getBytes with a named charset can throw, so the digest sits inside the try. If
            // anything here fails, key stays null, and later encrypt and decrypt calls fail inside
            // their own try and return an empty string.
            this.key = new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8")), "AES");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String encrypt(byte[] data) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(data);
            // Example: 20 input bytes pad to 32 cipher bytes, so result is 48 bytes, which Base64
            // writes as 64 characters without line breaks.
            byte[] result = new byte[16 + encrypted.length];
            System.arraycopy(iv, 0, result, 0, 16);
            System.arraycopy(encrypted, 0, result, 16, encrypted.length);
            return Base64.encodeToString(result, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public String decrypt(String text) {
        try {
            byte[] data = Base64.decode(text, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The first 16 decoded bytes are the IV and the rest is cipher text. Input shorter
            // than 16 bytes, a wrong key or bad padding throws here and ends in an empty string.
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, 0, 16));
            // The plain text is decoded as UTF-8, so decrypt suits data that was UTF-8 text before
            // it was encrypted.
            return new String(cipher.doFinal(data, 16, data.length - 16), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
