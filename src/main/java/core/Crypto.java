/*
 * Encrypts and decrypts text with AES in CBC mode with PKCS5 padding. The constructor reads a
 * random 32-character secret from the "crypto" preferences, creating and storing one when absent,
 * and takes the package name as salt. getKey derives a 128-bit key from both with PBKDF2-HMAC-SHA1
 * at 1000 iterations, once per instance. encrypt prepends a fresh IV to the ciphertext and
 * Base64-encodes the whole, and decrypt splits it back apart.
 */
package core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import utils.RandomStrings;

/**
 * Encrypts the app's saved data with AES, under a key derived from a secret made at the
 * first start.
 */
public class Crypto {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * AES block size; the IV occupies the first this many bytes of every value encrypt returns.
     */
    private static final int IV_LENGTH = 16;

    private final String secret;
    private final byte[] salt;
    private SecretKey key;

    public Crypto(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("crypto", Context.MODE_PRIVATE);
        String stored = preferences.getString("secret", null);
        if (stored == null) {
            stored = RandomStrings.next(32);
            // Stored so that later instances derive the same key and can read data encrypted
            // earlier; apply writes asynchronously.
            preferences.edit().putString("secret", stored).apply();
        }
        secret = stored;
        salt = context.getPackageName().getBytes(StandardCharsets.UTF_8);
    }

    private SecretKey getKey() throws NoSuchAlgorithmException, InvalidKeySpecException {
        // Derived lazily and cached, since each derivation runs 1000 hash rounds.
        if (key == null) {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            byte[] encoded = factory.generateSecret(new PBEKeySpec(secret.toCharArray(), salt, 1000, 128)).getEncoded();
            key = new SecretKeySpec(encoded, "AES");
        }
        return key;
    }

    /**
     * @return Base64 of a random IV followed by the encrypted text.
     */
    public String encrypt(String text) throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException,
            InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        byte[] iv = new byte[IV_LENGTH];
        // A fresh IV per call makes equal texts encrypt to different outputs.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, getKey(), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        // Example: 5 bytes of text pad to one 16-byte block, so data is 32 bytes before Base64.
        byte[] data = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
        System.arraycopy(encrypted, 0, data, IV_LENGTH, encrypted.length);
        // NO_WRAP keeps the result on one line, matching the flag decrypt decodes with.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public String decrypt(String encrypted) throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException,
            InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        byte[] data;
        try {
            data = Base64.decode(encrypted, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            // Malformed Base64 is reported with the same exception type as too-short data, so
            // callers handle one case.
            throw new IllegalBlockSizeException("Not encrypted data");
        }
        // encrypt always yields the IV plus at least one block, so 16 bytes or fewer cannot be its
        // output.
        if (data.length <= IV_LENGTH) {
            throw new IllegalBlockSizeException("Not encrypted data");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The IV is read back from the first 16 bytes and only the bytes after it are decrypted.
        cipher.init(Cipher.DECRYPT_MODE, getKey(), new IvParameterSpec(data, 0, IV_LENGTH));
        return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
    }
}
