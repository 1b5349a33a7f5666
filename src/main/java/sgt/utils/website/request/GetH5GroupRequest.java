/*
 * Looks up a URL for a game and group. send issues a GET to a fixed path under getValue(1), with
 * both ids joined into the query string. The success listener parses the reply as JSON and calls
 * deliver() only when the parse succeeds, and the error listener stores a message and calls
 * deliver(). parserAndTellListener extracts the url field through H5GameUrlApi.parseResponse and
 * calls onResponse, or calls onError6. NativeCallback, installed by the private constructor,
 * forwards both results to native methods.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import app.request.StringRequest;
import app.util.AppLogger;
import app.webapi.H5GameUrlApi;
import crypto.AesCipher;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public final class GetH5GroupRequest extends NativeRequest
{
    //<editor-fold desc="request">
    private AesCipher cipher = null;
    private StringRequest request = null;
    private JSONObject responseObject = null;
    private String errorMessage = null;

    /**
     * Both ids are 0 unless setParameter runs before send.
     */
    private int gameId;
    private int groupId;

    public GetH5GroupRequest(Callback listener) {
        super(false);
        this.listener = listener;
    }

    //<editor-fold desc="create sending request">
    public void send() {
        final WebsiteFacade website = WebsiteFacade.getInstance();
        if (website == null) {
            // A missing facade is reported as an error through deliver, and no request is built.
            errorMessage = "website is not ready yet at GetGroupRequest.send().";
            deliver();
        } else {
            // The ids are joined by a fixed percent-encoded separator inside the query. No body
            // fields or cipher are sent.
            String url = "/Datainfo/GetH5Group.ashx?Data="+gameId+"%23%40%24"+groupId;
            request = new WebsiteRequest(Request.Method.GET,
                    WebsiteFacade.getInstance().getValue(1)+url,
                    successListener,
                    errorListener);

            ServiceRegistry.getDataService().add(request);
        }
    }

    public void setParameter(int gameId, int groupId) {
        this.gameId = gameId;
        this.groupId = groupId;
    }
    //</editor-fold>

    public void terminate() {
        if (request != null) {
            request.cancel();
        }
    }
    //</editor-fold>

    //<editor-fold desc="response handling">
    Response.Listener<String> successListener = new Response.Listener<String>() {
        @Override
        public void onResponse(final String response)
        {
            AppLogger.debug("GetH5GroupRequest response : \n" + response);

            try {
                // A parse error goes straight to onError6 without deliver, so
                // parserAndTellListener does not run for that reply.
                responseObject = new JSONObject(response);

                deliver();
            } catch (JSONException e) {
                listener.onError6(e.getMessage());
            }
        }
    };

    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error)
        {
            // Falls back from Volley's message to the HTTP status code, and then to the error's
            // own string.
            errorMessage = error.getMessage();
            if (((errorMessage == null) || errorMessage.isEmpty()) && (error.networkResponse != null)) {
                errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            if ((errorMessage == null) || errorMessage.isEmpty()) {
                errorMessage = error.toString();
            }

            // Clearing the object leaves only the error branch for parserAndTellListener.
            responseObject = null;

            deliver();
        }
    };

    @Override
    protected void parserAndTellListener()
    {
        if ((errorMessage != null) && (errorMessage.length() > 0)) {
            listener.onError6(errorMessage);
        } else {
            try {
                H5GameUrlApi.H5GameUrlResult result = new H5GameUrlApi.H5GameUrlResult();

                H5GameUrlApi.parseResponse(responseObject, result);

                // Only the url field of the parsed result is passed on.
                listener.onResponse(result.url);
            } catch (JSONException e) {
                e.printStackTrace();
                listener.onError6(e.getMessage());
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="private properties">
    private Callback listener;
    //</editor-fold>

    //<editor-fold desc="public interface">
    public interface Callback {
        void onError6(final String errorMessage);
        void onResponse(final String response);
    }
    //</editor-fold>

    protected class NativeCallback implements Callback {

        @Override
        public void onError6(final String errorMessage) {
            try {
                onError(errorMessage);
            } catch(Throwable e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onResponse(final String response) {
            try {
                // Qualified with the outer class because this inner method has the same name and
                // parameter type; without the qualifier it would call itself.
                GetH5GroupRequest.this.onResponse(response);
            } catch(Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Not called in this class. It passes true to the superclass and makes NativeCallback the
     * listener.
     */
    private GetH5GroupRequest() {
        super(true);
        listener = new GetH5GroupRequest.NativeCallback();
    }
    private native void onError(String errorMessage);
    private native void onResponse(final String data);
    //</editor-fold>
}
