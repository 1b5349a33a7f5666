package app.request;

import com.android.volley.Request;
import com.android.volley.f_2;

import crypto.Encryptor;
import net.NetworkResponse;
import toolbox.HeaderParser;
import app.util.LogStubs;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class StringRequest extends Request<String> {
    private final f_2.b_2<String> listener;

    public StringRequest(int method, String url, f_2.b_2<String> listener,
                         f_2.a_2 errorListener, Map<String, Object> jsonRequest, Encryptor requestEncrypter, Encryptor responseDecrypter
    ) {
        super(method, url, errorListener, jsonRequest, requestEncrypter, responseDecrypter);
        this.listener = listener;

        // String concatenation turns a missing body into the text "null" in the log.
        LogStubs.logEvent(LogStubs.getZero(), url, jsonRequest + "");
    }

    @Override
    protected f_2<String> K(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, HeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // An unknown charset falls back to the platform default instead of failing, so this
            // parse never returns an error.
            parsed = new String(response.data);
        }
        // Any byte sequence is accepted, so even an empty body is a successful response.
        return f_2.c(parsed, HeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void q(String response) {
        listener.a(response);
    }
}
