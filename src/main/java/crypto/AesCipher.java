/*
 * Encrypts and decrypts byte arrays with AES in CBC mode once setKey has supplied a key and an IV
 * as strings. encrypt and decrypt both go through run, which builds a fresh Cipher on every call,
 * so no cipher state carries over from one call to the next. Calls made before setKey, or with
 * null data, return null without creating a cipher.
 */
package crypto;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The session cipher: AES/CBC/PKCS5Padding, with key and IV being the UTF-8 bytes of the strings
 * handed out by GetKey (16 characters each, so AES-128). Until setKey runs it has no key, and
 * encrypt and decrypt return null.
 */
public class AesCipher implements Encryptor {
    private SecretKeySpec key = null;
    private IvParameterSpec iv = null;

    public AesCipher() {
    }

    public void setKey(String key, String iv) {
        // The key length comes from the UTF-8 byte count, not the character count: 16 ASCII
        // characters give 16 bytes, but a non-ASCII character adds bytes, and then run gets a
        // failure from the cipher.
        this.key = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
        this.iv = new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public byte[] encrypt(byte[] data) {
        return run(Cipher.ENCRYPT_MODE, data);
    }

    @Override
    public byte[] decrypt(byte[] data) {
        return run(Cipher.DECRYPT_MODE, data);
    }

    private byte[] run(int mode, byte[] data) {
        // Only key is checked because setKey always sets key and iv together, so a non-null key
        // means iv is set as well.
        if (key == null || data == null) return null;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, key, iv);
            return cipher.doFinal(data);
        } catch (Exception e) {
            // A wrong key, a bad length or bad padding all come back as null; the callers report it.
            e.printStackTrace();
            return null;
        }
    }
}
