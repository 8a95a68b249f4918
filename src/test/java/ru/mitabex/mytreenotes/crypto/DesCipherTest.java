/*
 * Checks that DesCipher.encrypt changes the text. A key derived again from the same password
 * decrypts it back. A key derived from another password gives an empty string instead of an
 * exception.
 */
package ru.mitabex.mytreenotes.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.crypto.SecretKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DesCipherTest {

    @Test
    public void encryptedTextComesBackOnlyWithTheSameKey() {
        SecretKey key = DesCipher.deriveKey("secret");
        String cipherText = DesCipher.encrypt("<DB ver=\"8\">notes</DB>", key);
        assertNotEquals("<DB ver=\"8\">notes</DB>", cipherText);
        assertEquals("<DB ver=\"8\">notes</DB>", DesCipher.decrypt(cipherText, DesCipher.deriveKey("secret")));
        assertEquals("", DesCipher.decrypt(cipherText, DesCipher.deriveKey("other")));
    }
}
