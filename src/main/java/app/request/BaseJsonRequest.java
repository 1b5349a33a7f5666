/*
 * Volley request base that builds its body from a parameter map, encrypted or not. Subclasses
 * still supply volley's response parsing and delivery.
 */
package app.request;

import android.util.Base64;

import com.android.volley.Request;
import com.android.volley.Response;

import crypto.Encryptor;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base of the app's volley requests. The parameter map goes out as a JSON text body; with a request
 * encrypter the body is Base64(encrypt(JSON)) instead. A null map sends no body.
 */
public abstract class BaseJsonRequest<T> extends Request<T>
{
	private final Map<String, ?> jsonRequest;
	private final Encryptor requestEncrypter;
	/** Replies reach the listeners as sent; callers that get Base64(AES) replies decrypt them with this same cipher. */
	private final Encryptor responseDecrypter;

	public BaseJsonRequest(int method, String url, Response.ErrorListener errorListener, Map<String, ?> jsonRequest, Encryptor requestEncrypter, Encryptor responseDecrypter)
	{
		super(method, url, errorListener);
		this.jsonRequest = jsonRequest;
		this.requestEncrypter = requestEncrypter;
		this.responseDecrypter = responseDecrypter;
	}

	@Override
	public byte[] getBody()
	{
		if (jsonRequest == null)
			return null;

		// The map is serialised with org.json, so a map holding A=1 sends the UTF-8 bytes of
		// {"A":1}.
		byte[] body = new JSONObject(jsonRequest).toString().getBytes(StandardCharsets.UTF_8);
		if (requestEncrypter == null)
			return body;
		// NO_WRAP keeps the Base64 text on one line, with no line breaks inside the body.
		return Base64.encode(requestEncrypter.encrypt(body), Base64.NO_WRAP);
	}
}
