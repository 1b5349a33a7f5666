/*
 * A single byte-array cipher contract with matching encrypt and decrypt; AesCipher implements it.
 */
package crypto;

/**
 * A cipher the web requests are given: the request body is encrypted with it, and the callers
 * decrypt Base64-decoded replies with it. Both methods return null when the data cannot be
 * processed.
 */
public interface Encryptor {
    byte[] encrypt(byte[] data);

    byte[] decrypt(byte[] data);
}
