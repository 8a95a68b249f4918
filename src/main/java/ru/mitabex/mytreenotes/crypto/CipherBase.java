/*
 * Declares abstract string encryption and decryption with a byte key, a cipher mode value and
 * password-based key derivation.
 */
package ru.mitabex.mytreenotes.crypto;

public abstract class CipherBase {
    public abstract String encrypt(String str, byte[] key);
    public abstract String decrypt(String str, byte[] key);
    public abstract int getCipherMode();
    public abstract javax.crypto.SecretKey deriveKey(CharSequence password);
}
