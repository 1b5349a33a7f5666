/*
 * Decodes a response body as a JSON array and hands it to a listener. The constructor passes
 * everything but the listener to BaseJsonRequest and logs the URL with the request map. Volley
 * calls parseNetworkResponse first and, when it succeeds, deliverResponse with the parsed array.
 */
package app.request;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import crypto.Encryptor;
import com.android.volley.toolbox.HttpHeaderParser;
import app.util.LogStubs;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonArrayRequest extends BaseJsonRequest<JSONArray>
{
	/** Content type for request. */
	private static final String PROTOCOL_CONTENT_TYPE = String.format("application/json; charset=%s", "utf-8");

	private final Response.Listener<JSONArray> listener;

	public JsonArrayRequest(int method, String url, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener, Map<String, ?> jsonRequest, Encryptor requestEncrypter, Encryptor responseDecrypter)
	{
		super(method, url, errorListener, jsonRequest, requestEncrypter, responseDecrypter);
		this.listener = listener;

		String[] substrings = url.split("/");
		// Concatenating with "" turns a null request map into the text "null" instead of throwing.
		LogStubs.logEvent(LogStubs.getZero(), url, jsonRequest + "");
	}

	@Override
	public String getBodyContentType()
	{
		return PROTOCOL_CONTENT_TYPE;
	}

	@Override
	protected Response<JSONArray> parseNetworkResponse(NetworkResponse response)
	{
		try
		{
			// The charset comes from the Content-Type header, and Volley's default is used when no
			// charset is given.
			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			// A body that is valid JSON but is an object, not an array, throws here and becomes a
			// ParseError.
			return Response.success(new JSONArray(jsonString), HttpHeaderParser.parseCacheHeaders(response));
		}
		catch (UnsupportedEncodingException e)
		{
			return Response.error(new ParseError(e));
		}
		catch (JSONException je)
		{
			return Response.error(new ParseError(je));
		}
	}

	@Override
	protected void deliverResponse(JSONArray response)
	{
		// There is no null check, so every caller must pass a listener.
		listener.onResponse(response);
	}
}
