/*
 * Fetches gift information by POST, using optional ValueItem filters, and hands the whole
 * GiftInfoResult to a weakly held listener. setParameter stores the filters. send() writes them
 * into a fresh parameter map through GiftInfoApi.putGiftInfoList and queues a
 * WebsiteJsonObjectRequest on the data service. The Volley callbacks store the response or an
 * error text and call the inherited deliver(). parserAndTellListener then reports the error text
 * first, or otherwise parses the response with GiftInfoApi.parseGiftInfo.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import app.webapi.GiftInfoApi;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;
import sgt.utils.website.model.ValueItem;

public class GetGiftsRequest extends NativeRequest {
    public interface GetGiftsListener {
        void onSuccess(GiftInfoApi.GiftInfoResult result);
        void onFailure(String message);
    }

    // strong reference:  to keep it.
    private JsonObjectRequest request = null;

    // weak reference: the listener may be disappeared at anytime due to application state changed.
    private WeakReference<GetGiftsListener> listener = null;

    // received response
    private JSONObject response = null;
    private String errorMessage = null;
    /**
     * Null until setParameter supplies a list. send() passes it as it stands, null included, to
     * putGiftInfoList.
     */
    private List<ValueItem> filters;

    public GetGiftsRequest(GetGiftsListener listener) {
        super(false);
        this.listener = new WeakReference<>(listener);
    }

    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>(){
        @Override
        public void onResponse(JSONObject response) {
            AppLogger.debug("GetGiftsRequest response :\n" + response);

            GetGiftsRequest.this.response = response;
            deliver();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // The HTTP status is used only when there is no message and a network response exists.
            // Otherwise the error's own text is used.
            errorMessage = error.getMessage();
            // Example: with no message and status 502 the text becomes "Http error code: 502". If
            // there is no network response either, error.toString() is used.
            if ((errorMessage == null || errorMessage.isEmpty())&&
                    error.networkResponse != null){
                errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            if (errorMessage == null || errorMessage.isEmpty()) {
                errorMessage = error.toString();
            }
            response = null;
            deliver();
        }
    };

    @Override
    protected void parserAndTellListener() {
        GetGiftsListener tmp = listener.get();

        // listener is gone. Do nothing.
        if (tmp == null) {
            AppLogger.warn("GetGiftsRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        // Error text comes first. With no error text and no response, no callback happens.
        if (errorMessage != null && errorMessage.length() > 0) {
            tmp.onFailure(errorMessage);
            return;
        }

        if (response != null){
            try {
                GiftInfoApi.GiftInfoResult result = new GiftInfoApi.GiftInfoResult();
                GiftInfoApi.parseGiftInfo(response, result);
                // The listener receives the whole GiftInfoResult filled by parseGiftInfo rather
                // than single fields.
                tmp.onSuccess(result);
            }catch (JSONException ex){
                // parse json error, notify failure
                String msg = "got an exception during parsing json object in response:\n" +
                        response.toString();
                tmp.onFailure(msg);
                response = null;
            }
        }
    }

    public void send(){
        // Without a WebsiteFacade the error text is set and delivered, so a live listener still
        // gets onFailure carrying this message.
        if (WebsiteFacade.getInstance() == null) {
            errorMessage = "website is not ready yet at GetGiftsRequest.send().";
            deliver();
            return;
        }

        // A new map is built on each send(), so it reflects the filters set at that time.
        Map<String, Object> params= new HashMap<>();
        GiftInfoApi.putGiftInfoList(params, filters);

        String api = WebsiteFacade.getInstance().getValue(1) + "/MobileApp/GetGifts.ashx";
        request = new WebsiteJsonObjectRequest(
                Request.Method.POST,
                api,
                responseListener,
                errorListener,
                params,
                null);

        ServiceRegistry.getDataService().add(request);
    }

    /**
     * Cancels the request built by send(). It does nothing if no request was built.
     */
    public void terminate() {
        if (request != null)
            request.cancel();
    }

    // provide parameter before send() is called.
    public void setParameter(List<ValueItem> filters){
        this.filters = filters;
    }
}
