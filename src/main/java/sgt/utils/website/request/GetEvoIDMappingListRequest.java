/*
 * Fetches a mapping list for one interface id from the website as a JSON object and hands the
 * parsed kind result, or an error text, to a weakly held listener. setParameter stores the id, and
 * send posts it without a cipher and queues the request. The Volley callbacks fill the shared body
 * and error fields before calling deliver. parserAndTellListener then reports the error if one was
 * recorded, and otherwise parses the body with KindTypeRequests.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import app.webapi.KindTypeRequests;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class GetEvoIDMappingListRequest extends NativeRequest {

    // notify result to someone
    public interface GetEvoIDMappingListListener {
        /**
         * At most one of these is called per delivery, and none when the listener is gone.
         */
        void onResult(KindTypeRequests.KindResult result);

        void onError(String detail);
    }

    /**
     * Weak so the request does not keep its caller alive; a collected listener makes delivery a
     * logged no-op.
     */
    private WeakReference<GetEvoIDMappingListListener> listener = null;
    private JsonObjectRequest request = null;
    private JSONObject responseBody = null;
    private String errorMessage = null;

    // cache some parameters from setParameter()
    private int interfaceId = 0;

    public GetEvoIDMappingListRequest(GetEvoIDMappingListListener listener) {
        super(false);
        this.listener = new WeakReference<GetEvoIDMappingListListener>(listener);
    }

    @Override
    protected void parserAndTellListener() {
        GetEvoIDMappingListListener theListener = listener.get();
        if (theListener == null) {
            AppLogger.warn("GetEvoIDMappingListRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        // Error text takes priority, and when there is neither an error nor a body the listener is
        // not called at all.
        if (errorMessage != null && errorMessage.length() > 0) {
            theListener.onError(errorMessage);
        } else if (responseBody != null) {
            try {
                KindTypeRequests.KindResult result = new KindTypeRequests.KindResult();
                KindTypeRequests.parseKindResult(responseBody, result);
                theListener.onResult(result);
            } catch (JSONException ex) {
                theListener.onError("got an exception during parsing json object in response:\n" + responseBody.toString());
                // The body is cleared after a failed parse, so a second delivery would reach
                // neither branch and report nothing.
                responseBody = null;
            }
        }
    }

    public void send() {
        WebsiteFacade facade = WebsiteFacade.getInstance();
        // A missing facade is only logged, so the listener is never told in that case.
        if (facade == null) {
            AppLogger.warn("website is not ready yet at GetEvoIDMappingListRequest.send().");
            return;
        }

        HashMap<String, Object> params = new HashMap<String, Object>();
        // interfaceId is 0 unless setParameter ran before send.
        KindTypeRequests.putKindType(params, interfaceId);
        request = new WebsiteJsonObjectRequest(
                Request.Method.POST,
                WebsiteFacade.getInstance().getValue(1) + "/MobileApp/GetInterfaceLicenseGameIDMappingList.ashx",
                responseListener,
                errorListener,
                params,
                null
        );
        ServiceRegistry.getDataService().addRequest(request);
    }

    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(
                JSONObject response) {
            AppLogger.debug("GetEvoIDMappingListRequest response :\n" + response);
            GetEvoIDMappingListRequest.this.responseBody = response;
            GetEvoIDMappingListRequest.this.deliver();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(
                VolleyError error) {
            GetEvoIDMappingListRequest.this.errorMessage = error.getMessage();
            if (GetEvoIDMappingListRequest.this.errorMessage == null || GetEvoIDMappingListRequest.this.errorMessage.isEmpty()) {
                if (error.networkResponse != null) {
                    GetEvoIDMappingListRequest.this.errorMessage = "Http error code: " + error.networkResponse.statusCode;
                } else {
                    GetEvoIDMappingListRequest.this.errorMessage = error.toString();
                }
            }
            // Drops any earlier body so only the error is left for parserAndTellListener.
            GetEvoIDMappingListRequest.this.responseBody = null;
            GetEvoIDMappingListRequest.this.deliver();
        }
    };

    /**
     * Has an effect only once send has queued a request.
     */
    public void terminate() {
        if (this.request != null) {
            this.request.cancel();
        }
    }

    /**
     * Call before send, which reads the cached id when it builds the parameters.
     */
    public void setParameter(int interfaceId) {
        this.interfaceId = interfaceId;
    }

}
