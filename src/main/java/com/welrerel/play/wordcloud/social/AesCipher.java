/*
 * Turns text into AES-CBC ciphertext encoded as unpadded, unwrapped Base64 and back, and supplies
 * a SHA-256-to-Base64 helper that the request code also uses on its own. The constructor fixes the
 * key (the key text's UTF-8 bytes, zero-filled or cut to 32) and the IV (the first 16 characters
 * of the Base64 SHA-256 of the IV text). Encrypt and decrypt on one instance therefore match only
 * an instance built from the same two strings. Both go through the static doCipher, which
 * re-initialises the one shared Cipher on every call.
 */
package com.welrerel.play.wordcloud.social;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// AES in CBC mode with PKCS5 padding
public class AesCipher {

    SecretKeySpec key;
    IvParameterSpec iv;
    Cipher cipher;

    public AesCipher(final String keyText, final String ivText) {
        // A 32-byte key selects AES-256; a 3-byte key text such as "abc" becomes those 3 bytes
        // followed by 29 zero bytes.
        key = new SecretKeySpec(toFixedBytes(keyText, 32), "AES");
        // Hashing first lets an IV text of any length map to exactly 16 bytes, the AES block size.
        iv = new IvParameterSpec(deriveIv(ivText));
        // Obtain the cipher instance
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        } catch (NoSuchAlgorithmException e) {
        } catch (NoSuchPaddingException e) {
        }
    }

    /**
     * Calls init before every doFinal, so one Cipher can alternate between encrypting and
     * decrypting. Because it keeps state between those two calls, calls on the same Cipher must
     * not overlap. Key, parameter, block-size and padding errors are printed and turn into a null
     * return.
     */
    public static byte[] doCipher(int mode, byte[] msg, Cipher cipher, SecretKeySpec aesKey, IvParameterSpec iv) {
        try {

            cipher.init(mode, aesKey, iv);
            return cipher.doFinal(msg);

        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns exactly count bytes: shorter input is right-filled with zeros and longer input is
     * truncated, so a 40-byte string with count 32 keeps its first 32 bytes. The platform charset
     * is used only if UTF-8 is reported unsupported.
     */
    private static byte[] toFixedBytes(String str, int count) {
        byte[] key = new byte[count];

        byte[] strb;
        try {
            strb = str.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            strb = str.getBytes();
        }
        System.arraycopy(strb, 0, key, 0, Math.min(strb.length, count));

        return key;
    }

    /**
     * The 32-byte digest encodes to 43 Base64 characters once the trailing '=' is dropped. The
     * result is null if SHA-256 or UTF-8 is unavailable, and a null msg throws.
     */
    public static String sha256Base64(String msg) {
        MessageDigest digest = null;
        String b64 = null;
        try {
            digest = MessageDigest.getInstance("SHA-256");
            try {
                digest.update(msg.getBytes("UTF-8"));
                byte[] digestBytes = digest.digest();
                b64 = Base64.encodeToString(digestBytes, Base64.NO_PADDING | Base64.NO_WRAP);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } catch (NoSuchAlgorithmException e2) {
            e2.printStackTrace();
        }
        return b64;
    }

    private static byte[] deriveIv(String ivString) {
        // The Base64 characters are single-byte in UTF-8, so the first 16 characters become the 16
        // IV bytes.
        return toFixedBytes(sha256Base64(ivString), 16);
    }

    /**
     * The ciphertext is returned as Base64 with no padding and no line breaks, the same form that
     * decrypt expects.
     */
    public String encrypt(String text) {
        byte[] utf;
        try {
            utf = text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            utf = text.getBytes();
            e.printStackTrace();
        }
        byte[] out = doCipher(Cipher.ENCRYPT_MODE, utf, cipher, key, iv);
        return Base64.encodeToString(out, Base64.NO_PADDING | Base64.NO_WRAP);
    }

    public String decrypt(String cipherTextB64) throws UnsupportedEncodingException {
        byte[] cipheredBytes = cipherTextB64.getBytes("UTF-8");
        // The same flags as in encrypt let the decoder accept the unpadded, single-line text that
        // encrypt produces.
        cipheredBytes = Base64.decode(cipheredBytes, Base64.NO_PADDING | Base64.NO_WRAP);
        byte[] out = doCipher(Cipher.DECRYPT_MODE, cipheredBytes, cipher, key, iv);
        // A message that does not decrypt (corrupted, or made with another key) gives null.
        return out == null ? null : new String(out, "UTF-8");
    }

}
