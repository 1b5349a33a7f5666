package app.request;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.f_2;

import crypto.Encryptor;
import net.NetworkResponse;
import toolbox.HeaderParser;
import app.util.LogStubs;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectRequest extends Request<JSONObject>
{
	/** Content type for request. */
	private static final String PROTOCOL_CONTENT_TYPE = String.format("application/json; charset=%s", "utf-8");

	private final f_2.b_2<JSONObject> listener;

	public JsonObjectRequest(int method, String url, f_2.b_2<JSONObject> listener, f_2.a_2 errorListener, Map<String, Object> jsonRequest, Encryptor requestEncrypter, Encryptor responseDecrypter)
	{
		super(method, url, errorListener, jsonRequest, requestEncrypter, responseDecrypter);
		this.listener = listener;

		// String concatenation turns a missing body into the text "null" in the log.
		LogStubs.logEvent(LogStubs.getZero(), url, jsonRequest + "");
	}

	public JsonObjectRequest(int method, String url, f_2.b_2<JSONObject> listener, f_2.a_2 errorListener, Map<String, Object> jsonRequest, Encryptor requestEncrypter)
	{
		// Without a response decrypter, the response is passed on with null in its place.
		this(method, url, listener, errorListener, jsonRequest, requestEncrypter, null);
	}

	public JsonObjectRequest(int method, String url, f_2.b_2<JSONObject> listener, f_2.a_2 errorListener)
	{
		// Sends no body and passes no encrypter or decrypter.
		this(method, url, listener, errorListener, null, null);
	}

	@Override
	public String u()
	{
		return PROTOCOL_CONTENT_TYPE;
	}

	@Override
	protected f_2<JSONObject> K(NetworkResponse response)
	{
		try
		{
			// The body is decoded with the charset named in the response headers.
			String jsonString = new String(response.data, HeaderParser.parseCharset(response.headers));
			// The parsed object travels with a cache entry built from the same response headers.
			return f_2.c(new JSONObject(jsonString), HeaderParser.parseCacheHeaders(response));
		}
		catch (UnsupportedEncodingException e)
		{
			// A charset that cannot be decoded and malformed JSON both end as a ParseError
			// failure, never as a partial object.
			return f_2.a(new ParseError(e));
		}
		catch (JSONException je)
		{
			return f_2.a(new ParseError(je));
		}
	}

	@Override
	protected void q(JSONObject response)
	{
		// There is no null check here, so listener must be non-null.
		listener.a(response);
	}
}
