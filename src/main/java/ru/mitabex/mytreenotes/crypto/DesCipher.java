/*
 * Encrypts and decrypts strings with DES, carrying the ciphertext as Android Base64 text. It
 * derives a DES key from a password by truncating the password, hashing it with MD5 and folding
 * the digest, and it also offers an MD5 hex digest helper. All methods are static and keep no
 * state; callers pass the key from deriveKey into encrypt and decrypt.
 */
package ru.mitabex.mytreenotes.crypto;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesCipher {

    /**
     * Encodes the text as UTF-8, encrypts it with the provider's default DES transformation and
     * returns Base64 text; any failure is rethrown wrapped in a RuntimeException.
     */
    public static String encrypt(String str, SecretKey key) {
        try {
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return base64Encode(cipher.doFinal(str.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reverses encrypt. Base64 decoding runs before the try, so malformed Base64 throws, while a
     * failure inside the try returns an empty string instead of throwing.
     */
    public static String decrypt(String str, SecretKey key) {
        byte[] buf;
        buf = base64Decode(str);
        try {
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] msg = cipher.doFinal(buf);
            return new String(msg, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Decode a string.
     *
     * @param str String to decode.
     * @return Decoded byte array.
     */
    private static byte[] base64Decode(String str) {
        return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
    }

    /**
     * Get the MD5 of a string.
     *
     * @param str to calculate is MD5 sum.
     * @return MD5 checksum as hex string.
     */
    public static String md5(String str) {
        String md5 = "";
        MessageDigest md;
        // If MD5 cannot be obtained, the exception is swallowed and the initial empty string is
        // returned.
        try {
            md = MessageDigest.getInstance("MD5");
            byte[] md5hash = md.digest(str.getBytes());
            // The string's bytes are in the platform default charset; signum 1 reads the digest as
            // unsigned, and %032x pads to 32 hex digits, so a digest starting with byte 0x0a
            // prints as "0a..." rather than "a...".
            md5 = String.format("%032x", new BigInteger(1, md5hash));

        } catch (Exception e) {
        }
        if (md5 == null)
            return "";
        return md5;
    }

    /**
     * Encode a byte array.
     *
     * @param bytes to encode.
     * @return encoded string.
     */
    private static String base64Encode(byte[] bytes) {
        return android.util.Base64.encodeToString(bytes, android.util.Base64.DEFAULT);
    }

    public static SecretKey deriveKey(CharSequence password) {
        SecretKey result=null;
        // The buffer starts zero-filled, so a 3-byte password leaves key bytes 3 to 7 at zero
        // before hashing.
        byte keyBytes[] = new byte[8];
        Arrays.fill(keyBytes,(byte)0x00);
        byte[] temp;
        try{
            temp=password.toString().getBytes("UTF-8");
            // Only the first 8 UTF-8 bytes are used, so passwords such as "abcdefgh1" and
            // "abcdefgh2" yield the same key.
            System.arraycopy(temp, 0, keyBytes, 0, temp.length<keyBytes.length?temp.length:keyBytes.length);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(keyBytes);
            byte[] hash = digest.digest();
            // fold the 16-byte digest into an 8-byte DES key
            for(int i=0;i<8;i++) keyBytes[i]=(byte)(hash[i]^hash[i+8]);
            DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
             result = (SecretKey)keyFactory.generateSecret(desKeySpec);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        // Null when any step failed; the exception is only printed.
        return result;
    }

}
