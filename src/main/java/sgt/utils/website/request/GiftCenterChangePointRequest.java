/*
 * Submits a point change, given as an amount and a change type, and returns the parsed
 * ActParamsParser.ActResult. setParameter has to be called before send(), because send() reads
 * pointAmount and changeType when it builds the form map. send() queues a JSON POST under the
 * facade's value 1, or stores an error and delivers at once when the facade is missing. The
 * callbacks store the reply or an error and call deliver(), and parserAndTellListener gives the
 * weakly held listener either the error text or the parsed result.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.request.BaseJsonRequest;
import app.util.AppLogger;
import app.webapi.ActParamsParser;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class GiftCenterChangePointRequest extends NativeRequest {
    public interface GiftCenterChangePointListener {

        public void onSuccess(ActParamsParser.ActResult result);

        public void onError(String message);
    }

    private WeakReference<GiftCenterChangePointListener> listenerRef;

    private BaseJsonRequest volleyRequest = null;

    private JSONObject responseJson = null;
    private String errorMessage = null;

    /**
     * Both default to zero, and those zeros are sent if setParameter was never called.
     */
    private long pointAmount = 0;
    private int changeType = 0;


    public GiftCenterChangePointRequest(GiftCenterChangePointListener listener) {
        super(false);
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    protected void parserAndTellListener() {

        GiftCenterChangePointListener l = listenerRef.get();

        if (l == null) {
            AppLogger.warn("GiftCenterChangePointRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        // Error text takes priority; otherwise the stored object is parsed even when it is null.
        if (errorMessage != null && errorMessage.length() > 0) {
            l.onError(errorMessage);
        } else {
            try {
                // Filled in place by parseActResult, then handed to onSuccess as is.
                ActParamsParser.ActResult result = new ActParamsParser.ActResult();
                ActParamsParser.parseActResult(responseJson, result);
                l.onSuccess(result);

            } catch (JSONException ex) {
                // Only the exception message reaches the caller; the response is not logged here.
                l.onError(ex.getMessage());
            }
        }
    }

    public void send() {
        WebsiteFacade wf = WebsiteFacade.getInstance();

        if (wf != null) {

            HashMap<String, Object> map = new HashMap<>();
            // The amount and type are written into the form map through ActParamsParser rather
            // than added here by key.
            ActParamsParser.putActParams(map, pointAmount, changeType);
            // The map travels with the request, and the reply arrives as a JSON object in
            // responseListener.
            volleyRequest = new WebsiteJsonObjectRequest(Request.Method.POST, wf.getValue(1) + "/MobileApp/GiftCenterChangePoint.ashx", responseListener, errorListener, map, null);
            ServiceRegistry.getDataService().add(volleyRequest);

        } else {
            errorMessage = "website is not ready yet at GiftCenterChangePointRequest.send().";
            deliver();
        }
    }

    public void setParameter(long pointAmount, int changeType) {
        this.pointAmount = pointAmount;
        this.changeType = changeType;
    }

    public void terminate() {
        if (volleyRequest != null) {
            volleyRequest.cancel();
        }
    }


    Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
            AppLogger.debug("GiftCenterChangePointRequest response : \n" + response);
            responseJson = response;
            // Clears an earlier error so a success on a reused instance reaches onSuccess.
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
            // With neither a message nor an HTTP status, error.toString() supplies the text, so
            // delivery takes the error branch.
            if (errorMessage == null || errorMessage.isEmpty()) {
                errorMessage = error.toString();
            }
            responseJson = null;

            deliver();
        }
    };
}
