/*
 * Generates an RSA key pair when constructed, publishes the public half as XML text and decrypts
 * incoming bytes with the private half. The pair is fixed for the life of the instance, so the XML
 * sent out and the key that decrypt uses always belong together, and a new instance means a new
 * pair. If key generation fails, keyPair stays null and decrypt returns null.
 */
package crypto;

import android.util.Base64;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;

/**
 * The key-exchange cipher of GetKey: each instance makes its own RSA key pair (1024 bits). The
 * public half goes to the server as .NET RSAKeyValue XML (Modulus and Exponent as Base64 of their
 * unsigned big-endian bytes); the server's reply is decrypted with the private half
 * (RSA/ECB/PKCS1Padding). decrypt returns null when the data cannot be decrypted.
 */
public class RsaCipher {
    private final KeyPair keyPair;

    public RsaCipher() {
        KeyPair pair = null;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            pair = generator.generateKeyPair();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The field is assigned once, through the local, so the final field is also set on the
        // failure path, where it is null.
        keyPair = pair;
    }

    public String getPublicKeyXml() {
        RSAPublicKey key = (RSAPublicKey) keyPair.getPublic();
        return "<RSAKeyValue><Modulus>" + toBase64(key.getModulus())
                + "</Modulus><Exponent>" + toBase64(key.getPublicExponent())
                + "</Exponent></RSAKeyValue>";
    }

    public byte[] decrypt(byte[] data) {
        if (keyPair == null || data == null) return null;
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String toBase64(BigInteger value) {
        byte[] bytes = value.toByteArray();
        // BigInteger adds a leading zero byte when the top bit is set; .NET writes the bytes unsigned.
        if (bytes.length > 1 && bytes[0] == 0) {
            byte[] unsigned = new byte[bytes.length - 1];
            System.arraycopy(bytes, 1, unsigned, 0, unsigned.length);
            bytes = unsigned;
        }
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
