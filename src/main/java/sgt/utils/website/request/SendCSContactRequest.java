/*
 * Sends a customer-service contact message. setParameter stores the name, phone, email, message
 * and, optionally, photo ids. send() turns these into POST parameters and queues a JSON request,
 * and the Volley callbacks store the reply or an error text before calling deliver().
 * parserAndTellListener then passes the error or a parsed FeedbackResult to the listener. Whether
 * contactIds is null decides between the plain feedback parameters and the form with photos.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import app.webapi.FeedbackRequests;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

/**
 * Send Contact Request.
 *
 */
public class SendCSContactRequest extends NativeRequest {
    public interface SendCSContactListener {
        void onSuccess(FeedbackRequests.FeedbackResult result);
        void onError(String serverMsg);
    }

    private WeakReference<SendCSContactListener> listener = null;
    private JsonObjectRequest request = null;

    private JSONObject response = null;
    private String errorMessage = null;
    private String contactName = null;
    private String contactPhone = null;
    private String contactEmail = null;
    private String contactMessage = null;
    /**
     * Null selects the plain form in send(); only the five-argument setParameter sets it.
     */
    private List<String> contactIds = null;

    private com.android.volley.Response.Listener<JSONObject> responseListener = new com.android.volley.Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            AppLogger.debug("SendCSContactRequest response :\n" + response);
            SendCSContactRequest.this.response = response;
            deliver();
        }
    };

    private com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Message fallback order: Volley's text, then status text such as "Http error code:
            // 500", then toString(), so an error reply leaves errorMessage non-empty.
            errorMessage = error.getMessage();
            if ((errorMessage == null || errorMessage.isEmpty())
                    && error.networkResponse != null) {
                errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            if (errorMessage == null || errorMessage.isEmpty()) {
                errorMessage = error.toString();
            }
            response = null;
            deliver();
        }
    };

    public SendCSContactRequest(SendCSContactListener listener) {
        super(false);
        this.listener = new WeakReference<>(listener);
    }

    @Override
    protected void parserAndTellListener() {
        SendCSContactListener listener = this.listener.get();
        if ( listener == null ) {
            AppLogger.warn("SendCSContactRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        if ( errorMessage != null && errorMessage.length() > 0 ) {
            listener.onError(errorMessage);
        } else {
            // A null reply without an error leads to no callback.
            if ( response != null ) {
                try{
                    FeedbackRequests.FeedbackResult result = new FeedbackRequests.FeedbackResult();
                    // Fills result in place; on a JSONException, the raw reply is reported and the
                    // stored reply cleared.
                    FeedbackRequests.parseFeedbackResult(response, result);
                    listener.onSuccess( result );
                } catch (JSONException e) {
                    listener.onError( "got an exception during parsing json object in response:\n"
                                        + response.toString() );
                    response = null;
                }
            }
        }
    }

    public void send() {
        if (WebsiteFacade.getInstance() == null) {
            // Only logs when the facade is missing; no request is queued and the listener is not
            // called.
            AppLogger.warn("website is not ready yet at " +
                    "SendCSContactRequest.send().");
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        // The branch depends only on null, so an empty photo list still takes the photo form.
        if (contactIds == null) {
            FeedbackRequests.putFeedbackParams(params,
                    contactName, contactPhone, contactEmail, contactMessage);
        }
        else {
            FeedbackRequests.putFeedbackWithPhotos(params,
                    contactName, contactPhone, contactEmail, contactMessage, contactIds);
        }
        request = new WebsiteJsonObjectRequest(Request.Method.POST,
                WebsiteFacade.getInstance().getValue( 1 )
                        + "/MobileApp/SendCSContact.ashx",
                responseListener, errorListener, params, null);

        ServiceRegistry.getDataService().addRequest( request );
    }

    /**
     * Leaves contactIds as it is, so after an earlier five-argument call on the same instance,
     * send() still uses the photo form.
     */
    public void setParameter(String name, String phone, String email, String message) {
        contactName = name;
        contactPhone = phone;
        contactEmail = email;
        contactMessage = message;
    }

    public void terminate() {
        // Null until send() queues a request.
        if ( request != null ) {
            request.cancel();
        }
    }

    /**
     * Stores the list reference itself; send() reads it when building the parameters.
     */
    public void setParameter(
            String name, String phone, String email, String message, List<String> photoIds) {
        contactName = name;
        contactPhone = phone;
        contactEmail = email;
        contactMessage = message;
        contactIds = photoIds;
    }
}
