/*
 * Requests a friend list as JSON and passes the result code and friend entries produced by
 * FriendListParser to the caller. send() queues a POST to GetFriendListForbidden.ashx under the
 * facade's value 1, or stores an error and delivers immediately when the facade is absent. The
 * callbacks set responseJson or errorMessage, each clearing the other, before calling deliver().
 * parserAndTellListener reports the error when error text exists and otherwise hands responseJson
 * to the parser.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.request.BaseJsonRequest;
import app.util.AppLogger;
import app.webapi.FriendListParser;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public final class GetFriendListForbiddenRequest extends NativeRequest {
    public interface GetFriendListForbiddenListener {

        public void onSuccess(int resultVal, List<FriendListParser.Friend> friends);

        public void onError(String message);
    }

    private WeakReference<GetFriendListForbiddenListener> listenerRef;

    /**
     * Kept so terminate() can cancel the queued request; it stays null when send() found no
     * facade.
     */
    private BaseJsonRequest volleyRequest = null;

    private JSONObject responseJson = null;
    private String errorMessage = null;

    public GetFriendListForbiddenRequest(GetFriendListForbiddenListener listener) {
        super(false);
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    protected void parserAndTellListener() {

        GetFriendListForbiddenListener l = listenerRef.get();

        if (l == null) {
            AppLogger.warn("GetFriendListForbiddenRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        // Without error text, the stored object goes straight to the parser; this request has no
        // separate empty-response branch.
        if (errorMessage != null && errorMessage.length() > 0) {
            l.onError(errorMessage);
        } else {
            try {
                // The parser fills this result in place; resultCode and friends are then read from
                // it for onSuccess.
                FriendListParser.FriendListResult result = new FriendListParser.FriendListResult();
                FriendListParser.parseFriendList(responseJson, result);
                l.onSuccess(result.resultCode, result.friends);

            } catch (JSONException ex) {
                ex.printStackTrace();
                AppLogger.error("got an exception during parsing json object in response:\n" + responseJson.toString());
                // The caller gets only the exception message, while the full response text goes to
                // the error log.
                l.onError(ex.getMessage());
            }
        }
    }

    public void send() {
        WebsiteFacade wf = WebsiteFacade.getInstance();

        if (wf != null) {
            volleyRequest = new WebsiteJsonObjectRequest(Request.Method.POST,
                    wf.getValue(1) + "/MobileApp/GetFriendListForbidden.ashx",
                    responseListener, errorListener);

            ServiceRegistry.getDataService().add(volleyRequest);

        } else {
            errorMessage = "website is not ready yet at GetFriendListForbiddenRequest.send().";
            deliver();
        }
    }

    public void terminate() {
        if (volleyRequest != null) {
            volleyRequest.cancel();
        }
    }


    /**
     * Package-visible and created with the object, so the same pair is used for every send() on
     * this instance.
     */
    Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
            AppLogger.debug("GetFriendListForbiddenRequest response : \n" + response);
            responseJson = response;
            // Clears an earlier error so a success after a failure on the same instance is not
            // reported as that error.
            errorMessage = null;

            deliver();
        }
    };

    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            errorMessage = error.getMessage();
            if ((errorMessage == null || errorMessage.isEmpty()) && error.networkResponse != null) {
                errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            // Last fallback: with neither a message nor an HTTP status, error.toString() is used,
            // so the error branch is taken at delivery.
            if (errorMessage == null || errorMessage.isEmpty()) {
                errorMessage = error.toString();
            }
            responseJson = null;

            deliver();
        }
    };
}
