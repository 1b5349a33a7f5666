/*
 * Downloads the shielded word list, a JSON array file under the facade's address, and gives the
 * parsed words or an error to a weakly held listener. send() queues a GET. The success callback
 * stores the array, while the error callback stores non-empty error text and clears the array;
 * both then call deliver(). parserAndTellListener checks the error first and otherwise converts
 * the array with ShieldedWordParser. If the facade is not ready, send() only logs and no callback
 * follows.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.request.JsonArrayRequest;
import app.util.AppLogger;
import webapi.ShieldedWordParser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public final class ShieldedWordRequest extends NativeRequest {
    private WeakReference<ShieldedWordListener> listener = null;
    /**
     * An array-typed request, matching the JSONArray that the response listener and parser expect.
     */
    private JsonArrayRequest request = null;
    private JSONArray response = null;
    private String error = null;

    private Response.Listener<JSONArray> responseListener = new Response.Listener<JSONArray>() {
        @Override
        public void onResponse(JSONArray response) {
            AppLogger.debug("ShieldedWordRequest response :\n" + response.toString());
            ShieldedWordRequest.this.response = response;
            deliver();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener(){
        @Override
        public void onErrorResponse(VolleyError err) {
            // The order is the message, then the status (404 gives "Http error code: 404"), then
            // err.toString().
            error = err.getMessage();
            if((error == null || error.isEmpty()) && err.networkResponse != null) {
                error = "Http error code: " + err.networkResponse.statusCode;
            }
            if(error == null || error.isEmpty()) {
                error = err.toString();
            }
            response = null;
            deliver();
        }
    };

    public ShieldedWordRequest(ShieldedWordListener ml) {
        super(false);
        listener = new WeakReference<>(ml);
    }


    @Override
    protected void parserAndTellListener() {
        ShieldedWordListener l = listener.get();
        if (l == null) {
            AppLogger.warn("ShieldedWordRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        if (error != null && error.length() > 0) {
            l.onError(error);
        } else if (response != null){
            try {
                // The parser returns the word list directly; a JSONException reports the raw array
                // instead.
                l.onSuccess(ShieldedWordParser.parse(response));
            } catch (JSONException e) {
                l.onError("got an exception during parsing json object in response:\n" + response.toString());
                response = null;
            }
        }
    }

    public void send() {
        if (WebsiteFacade.getInstance() == null) {
            AppLogger.warn("website is not ready yet at ShieldedWordRequest.send().");
        } else {
            // The file is fetched with GET from a fixed path under the facade's address.
            final String url = WebsiteFacade.getInstance().getValue(2) + "/Html/UploadFiles/MiscData/ShieldedWord.json";
            request = new WebsiteJsonArrayRequest(Request.Method.GET, url,
                    responseListener,
                    errorListener);

            ServiceRegistry.getDataService().add(request);
        }
    }

    public void terminate() {
        if (request != null) {
            request.cancel();
        }
    }

    public interface ShieldedWordListener {
        void onSuccess(ArrayList<String> shieldedWords);
        void onError(String error);
    }
}
