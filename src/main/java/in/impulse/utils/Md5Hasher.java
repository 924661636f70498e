/*
 * Returns the MD5 digest of a string's bytes in the platform default charset as 32 lowercase hex
 * digits, or an empty string if MD5 is unavailable.
 */
package in.impulse.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Hasher {
    public static final String md5Hex(String message) {
        String digest = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");

            md.update(message.getBytes());

            byte[] hash = md.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < hash.length; i++) {
                // Masking with 0xff turns a signed byte such as -1 into 255, giving "ff"; a byte
                // of 10 gives "a", which the loop pads to "0a".
                String hex = Integer.toHexString(0xff & hash[i]);
                // Convert digit to 2 characters if it converts to just 1 character.
                while (hex.length() < 2)
                    hex = "0" + hex;
                hexString.append(hex);
            }

            digest = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return digest;
    }
}
