/*
 * Encrypts strings and byte ranges with AES under one key derived from the configured local-data
 * protection key, carrying the ciphertext as Base64 text on the string side. The constructor
 * builds one encrypt Cipher and one decrypt Cipher that every later call reuses, and the string
 * methods wrap the byte methods. Every failure, and every null or empty input, comes back as null
 * rather than as an exception.
 */
package com.welnemex.sdk.core.util;

import android.util.Base64;

import com.ixbevia.tools.algorithm.Encryption;
import com.welnemex.sdk.frame.IConfig;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    private SecretKeySpec keySpec;
    private Cipher encryptCipher;
    private Cipher decryptCipher;

    public AesCipher() {
        initCiphers();
    }

    private void initCiphers() {
        try {
            // The key is the ASCII bytes of the string Encryption.encodeMD5 returns. If this block
            // throws, both ciphers stay null, and each later call then fails inside its own try
            // and returns null.
            byte[] key = Encryption.encodeMD5(IConfig.getLocaldataProtectionKey()).getBytes("ASCII");
            keySpec = new SecretKeySpec(key, "AES");

            encryptCipher = Cipher.getInstance("AES");
            encryptCipher.init(Cipher.ENCRYPT_MODE, keySpec);
            decryptCipher = Cipher.getInstance("AES");
            decryptCipher.init(Cipher.DECRYPT_MODE, keySpec);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String encrypt(String plainText) {
        if (plainText == null) {
            return null;
        }
        try {
            byte[] byteTextEncrypted = encryptBytes(plainText.getBytes("utf-8"));
            if (byteTextEncrypted != null && byteTextEncrypted.length > 0) {
                return Base64.encodeToString(byteTextEncrypted, Base64.DEFAULT);
            }
            // Also reached for "", because encryptBytes rejects empty input, so "" encrypts to
            // null.
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public byte[] encryptBytes(byte[] plainBytes) {
        try {
            if (plainBytes == null || plainBytes.length <= 0) {
                return null;
            }
            return encryptCipher.doFinal(plainBytes);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public byte[] decryptBytes(byte[] cipherText, int offset, int length) {
        try {
            if (cipherText == null || length <= 0) {
                return null;
            }

            return decryptCipher.doFinal(cipherText, offset, length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String decrypt(String encryptedText) {
        if (encryptedText == null) {
            return null;
        }

        try {
            byte[] cipherText = Base64.decode(encryptedText, Base64.DEFAULT);

            // Base64.DEFAULT decoding accepts the line breaks that encrypt's DEFAULT output
            // inserts, so encrypt and decrypt round-trip. Malformed Base64 throws and lands in the
            // catch.
            byte[] plainBytes = decryptBytes(cipherText, 0, cipherText.length);
            if (plainBytes != null && plainBytes.length > 0) {
                return new String(plainBytes, "utf-8");
            }

            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
