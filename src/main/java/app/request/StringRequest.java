/*
 * Turns a response body into text and hands it to a listener, with the same constructor arguments
 * and logging as the JSON requests.
 */
package app.request;

import com.android.volley.Request;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import crypto.Encryptor;
import com.android.volley.toolbox.HttpHeaderParser;
import app.util.LogStubs;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class StringRequest extends BaseJsonRequest<String> {
    private final Response.Listener<String> listener;

    public StringRequest(int method, String url, Response.Listener<String> listener,
                         Response.ErrorListener errorListener, Map<String, ?> jsonRequest, Encryptor requestEncrypter, Encryptor responseDecrypter
    ) {
        super(method, url, errorListener, jsonRequest, requestEncrypter, responseDecrypter);
        this.listener = listener;

        LogStubs.logEvent(LogStubs.getZero(), url, jsonRequest + "");
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // The charset named in the Content-Type header is used, with Volley's default when
            // none is given.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name falls back to the platform default charset, so decoding
            // never fails.
            parsed = new String(response.data);
        }
        // Success is returned for every body, including an empty one, which gives "".
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
