/*
 * Tests AesParamsCodec.decodeAesParams against payloads built as a server would build them.
 * payload takes the RSA public key that putKey writes into a request map as XML, encrypts the
 * joined parts with RSA/ECB/PKCS1Padding, and Base64-encodes the result. The decode is checked for
 * four parts, for two parts, and for a part that is not valid Base64.
 */
package app.webapi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

import crypto.RsaCipher;

import static org.junit.Assert.assertEquals;

/** The GetKey payload: RSA(Base64 parts joined by "#@$"), decoded with the key sent by putKey. */
@RunWith(RobolectricTestRunner.class)
public class AesParamsCodecTest {
    /**
     * One cipher instance serves both putKey and decodeAesParams within a test, so the decode has
     * the key pair that matches the public key the payload was encrypted with.
     */
    private final RsaCipher rsa = new RsaCipher();

    /** Encrypts the parts as the server does, with the public key that putKey puts in the request. */
    private String payload(String... parts) throws Exception {
        Map<String, Object> params = new HashMap<>();
        AesParamsCodec.putKey(rsa, params);
        // The key arrives as XML with Base64 Modulus and Exponent elements, which number reads
        // out.
        String xml = (String) params.get("Key");
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(
                new RSAPublicKeySpec(number(xml, "Modulus"), number(xml, "Exponent"))));
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            if (text.length() > 0) text.append("#@$");
            // A part starting with "!" is appended as it is without the "!"; any other part
            // becomes Base64 of its ASCII bytes, for example "1" becomes "MQ==".
            text.append(part.startsWith("!") ? part.substring(1) : b64(part));
        }
        // The whole joined text is encrypted as one RSA block, so the parts together must fit
        // within the key size less the PKCS#1 padding.
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.toString().getBytes(StandardCharsets.US_ASCII)));
    }

    private static BigInteger number(String xml, String tag) {
        Matcher m = Pattern.compile("<" + tag + ">([^<]+)</" + tag + ">").matcher(xml);
        m.find();
        // Signum 1 reads the bytes as unsigned, so a leading byte of 0x80 or more still gives a
        // positive number.
        return new BigInteger(1, Base64.getDecoder().decode(m.group(1)));
    }

    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.US_ASCII));
    }

    @Test
    public void fourPartsGiveKeyIvTimeAndIp() throws Exception {
        AesParamsCodec.AesParams p = new AesParamsCodec.AesParams();
        AesParamsCodec.decodeAesParams(rsa, payload("K123456789abcdef", "I123456789abcdef", "1700000000000", "10.1.2.3"), p);
        assertEquals("K123456789abcdef", p.key);
        assertEquals("I123456789abcdef", p.iv);
        assertEquals("1700000000000", p.timeStamp);
        assertEquals("10.1.2.3", p.ip);
    }

    /** Fewer than four parts: key and iv are read from the end, timeStamp and ip keep their values. */
    @Test
    public void fewerPartsKeepTimeAndIp() throws Exception {
        AesParamsCodec.AesParams p = new AesParamsCodec.AesParams();
        // Preset so the test can tell kept values from overwritten ones.
        p.timeStamp = "old";
        p.ip = "old ip";
        AesParamsCodec.decodeAesParams(rsa, payload("K123456789abcdef", "I123456789abcdef"), p);
        assertEquals("K123456789abcdef", p.key);
        assertEquals("I123456789abcdef", p.iv);
        assertEquals("old", p.timeStamp);
        assertEquals("old ip", p.ip);
    }

    /** A part that is not Base64 ("!" marks it as sent raw) blanks all four fields, so the commands report a parse error. */
    @Test
    public void badBase64BlanksAll() throws Exception {
        AesParamsCodec.AesParams p = new AesParamsCodec.AesParams();
        // The other three parts are valid, yet all four fields end up blank, so one bad part fails
        // the whole decode.
        AesParamsCodec.decodeAesParams(rsa, payload("!A=======================", "I123456789abcdef", "1", "ip"), p);
        assertEquals("", p.key);
        assertEquals("", p.iv);
        assertEquals("", p.timeStamp);
        assertEquals("", p.ip);
    }
}
