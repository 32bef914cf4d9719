/*
 * Creates RSA key pairs and decrypts RSA cipher text, carrying every key and cipher text as Base64
 * text. generateKeyPairRSA gives both halves as strings. The private half must go back through
 * getPrivateKeyRSA before decryptRSA can use it. The public half is written by encode, so it has
 * no line breaks. Each method builds its own generator, key factory or cipher on every call, so no
 * state is shared between calls.
 */
package com.fenvizo.monitor.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * RSA for the stream key: the app sends a fresh public key with the RTSP request, and the service
 * answers with the key encrypted under it. Keys and cipher text travel as Base64 without line
 * breaks. No exception reaches the callers: a failure is printed and gives null.
 */
public class EncryptTools {

    /**
     * Names the algorithm for both the generator and the key factory, so a generated private key
     * can be read back by getPrivateKeyRSA.
     */
    private static final String KEY_ALGORITHM = "RSA";
    /**
     * Key length in bits. It fixes the block size decryptRSA works in: (1024 + 7) / 8 = 128 bytes.
     */
    private static final int KEY_SIZE = 1024;

    /**
     * A new 1024-bit key pair: "publicKey" holds the X.509 encoding, "privateKey" the PKCS#8
     * encoding, both in Base64. On a failure the map is returned empty.
     */
    public static Map<String, String> generateKeyPairRSA() {
        Map<String, String> keyMap = new HashMap<String, String>();
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance(KEY_ALGORITHM);
            generator.initialize(KEY_SIZE);
            KeyPair pair = generator.generateKeyPair();
            keyMap.put("publicKey", encode(pair.getPublic().getEncoded()));
            keyMap.put("privateKey", encode(pair.getPrivate().getEncoded()));
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing matters when the failure comes after the first put: callers then never get
            // a public key without its private key.
            keyMap.clear();
        }
        return keyMap;
    }

    /**
     * The private key from its Base64 PKCS#8 encoding, or null.
     */
    public static PrivateKey getPrivateKeyRSA(String key) {
        if (StringUtils.isEmpty(key)) {
            return null;
        }
        try {
            // Any Base64 or key-format error lands in the catch, so a malformed key gives null
            // rather than an exception.
            PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.decode(key, Base64.DEFAULT));
            return KeyFactory.getInstance(KEY_ALGORITHM).generatePrivate(spec);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decrypts Base64 cipher text into UTF-8 text. Cipher text longer than one key block is
     * taken as blocks of the key's size, each decrypted in turn. Null on any failure.
     */
    public static String decryptRSA(String data, PrivateKey key) {
        if (data == null || key == null) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            // PKCS#1 v1.5 padding: each block decrypts to at most the modulus length minus 11
            // bytes of plain text, and the blocks' plain texts are joined in order.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            // Without an RSAKey the whole input is treated as one block.
            int block = bytes.length;
            if (key instanceof RSAKey) {
                // The modulus length is rounded up to whole bytes: a 1024-bit key gives 128, so
                // 256 bytes of cipher text are decrypted as two blocks.
                block = (((RSAKey) key).getModulus().bitLength() + 7) / 8;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Each block goes through doFinal on its own. Empty input skips the loop and returns
            // an empty string.
            for (int off = 0; off < bytes.length; off += block) {
                out.write(cipher.doFinal(bytes, off, Math.min(block, bytes.length - off)));
            }
            return new String(out.toByteArray(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * NO_WRAP keeps the key on one line, so it can travel as a single text value.
     */
    private static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
