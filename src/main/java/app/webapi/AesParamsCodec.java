/*
 * putKey adds the RSA public key, as XML, to a request map; decodeAesParams RSA-decrypts a base64
 * reply and cuts base64 key, IV and, when present, timestamp and IP from its tail into an
 * AesParams.
 */
package app.webapi;

import android.util.Base64;

import java.util.Map;

import org.apache.http.util.ByteArrayBuffer;

import app.util.AppLogger;
import crypto.RsaCipher;
import codec.Base64Codec;

public class AesParamsCodec
{

	public static void putKey(RsaCipher rsa, Map<String, Object> map)
	{
		map.put("Key", rsa.getPublicKeyXml());
	}

	public static void decodeAesParams(RsaCipher rsa, String b64Data, AesParams result)
	{
		byte[] data = rsa.decrypt(Base64Codec.decode(b64Data));
		String str = new String(data);

		String[] strs = str.split("\\#\\@\\$");
		ByteArrayBuffer key = new ByteArrayBuffer(24);
		ByteArrayBuffer iv = new ByteArrayBuffer(24);

		ByteArrayBuffer time = new ByteArrayBuffer(24);
		ByteArrayBuffer ip = new ByteArrayBuffer(24);

		if (strs.length >= 4)
		{
			// Offsets count back from the end of the bytes past each 3-byte delimiter; e.g. 100
			// bytes with a time part of 12 and an ip part of 8 put ip at 92, time at 77, iv at 50
			// and key at 23.
			key.append(data, data.length - strs[3].length() - 3 - strs[2].length() - 3 - 24 - 3 - 24, 24);
			iv.append(data, data.length - strs[3].length() - 3 - strs[2].length() - 3 - 24, 24);

			time = new ByteArrayBuffer(strs[2].length());
			time.append(data, data.length - strs[3].length() - 3 - strs[2].length(), strs[2].length());

			ip = new ByteArrayBuffer(strs[3].length());
			ip.append(data, data.length - strs[3].length(), strs[3].length());
		}
		else
		{
			// With fewer than four parts, key and IV are the last 51 bytes, and timeStamp and ip
			// keep whatever they held before.
			key.append(data, data.length - 24 - 3 - 24, 24);
			iv.append(data, data.length - 24, 24);
		}

		try
		{
			result.key = new String(Base64.decode(key.toByteArray(), Base64.DEFAULT));
			result.iv = new String(Base64.decode(iv.toByteArray(), Base64.DEFAULT));
			
			if (strs.length >= 4)
			{
				result.timeStamp = new String(Base64.decode(time.toByteArray(), Base64.DEFAULT));
				result.ip = new String(Base64.decode(ip.toByteArray(), Base64.DEFAULT));
			}
		}
		catch (IllegalArgumentException ex)
		{
			ex.printStackTrace();
			// A malformed base64 field blanks all four outputs.
			result.key = result.iv = result.timeStamp = result.ip = "";
		}
		AppLogger.debug("Aes encryptor received - " + "timeStamp: " + result.timeStamp + ", ip: " + result.ip);
	}

	public static final class AesParams
	{
		public String key;
		public String iv;

		public String timeStamp;
		public String ip;
	}
}
