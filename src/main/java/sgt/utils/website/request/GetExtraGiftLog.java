/*
 * Fetches one page of extra-gift log entries for an event. send POSTs the event id, start and end
 * indexes and page size, filled by ExtraGift.GetExtraGiftLog.putLogParams, to a fixed path under
 * getValue(1) and expects a JSON array. The success listener stores that array and clears the
 * error, while the error listener does the reverse; both then call deliver().
 * parserAndTellListener parses the stored array with parseLogs and calls onResponse3, or calls
 * onError3. NativeCallback, installed only by the private constructor, passes both outcomes to
 * native methods and prints anything they throw.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

import app.request.JsonArrayRequest;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.api.ExtraGift;
import sgt.utils.website.internal.ServiceRegistry;

public final class GetExtraGiftLog extends NativeRequest
{
    //<editor-fold desc="request">
    private JsonArrayRequest request = null;
    private JSONArray responseArray = null;
    private String errorMessage = null;

    /**
     * All four values are 0 unless setParameter runs before send.
     */
    private int eventId;
    private int startIndex;
    private int endIndex;
    private int pageSize;

    public GetExtraGiftLog(Callback listener1) {
        super(false);
        this.listener = listener1;
    }

    //<editor-fold desc="create sending request">
    public void send() {
        final HashMap<String, Object> params = new HashMap<String, Object>();
        ExtraGift.GetExtraGiftLog.putLogParams(eventId, startIndex, endIndex, pageSize, params);

        // No cipher is given, so the array is parsed exactly as received.
        request = new WebsiteJsonArrayRequest(Request.Method.POST,
                WebsiteFacade.getInstance().getValue(1)+"/MobileApp/GetExtraGiftLog.ashx",
                successListener,
                errorListener,
                params,
                null);

        ServiceRegistry.getDataService().add(request);
    }

    public void setParameter(int eventId, int startIndex, int endIndex, int pageSize) {
        this.eventId = eventId;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.pageSize = pageSize;
    }
    //</editor-fold>

    public void terminate() {
        if (request != null) {
            request.cancel();
        }
    }
    //</editor-fold>

    //<editor-fold desc="response handling">
    private Response.Listener<JSONArray> successListener = new Response.Listener<JSONArray>() {
        @Override
        public void onResponse(JSONArray response) {
            responseArray = response;
            // Clearing the error makes sure a successful reply is not masked by an earlier failure
            // stored on the same object.
            errorMessage = null;
            deliver();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error)
        {
            // The error text falls back in three steps: Volley's message, then the HTTP status
            // code, then the error's own string. Example: no message and status 503 give "Http
            // error code: 503".
            errorMessage = error.getMessage();
            // Volley may give no message, and then the network response's code is used. With no
            // response either, the error's own text is used.
            if (((errorMessage == null) || errorMessage.isEmpty()) && (error.networkResponse != null)) {
                errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            if ((errorMessage == null) || errorMessage.isEmpty()) {
                errorMessage = error.toString();
            }

            // Dropping the array leaves only the error branch open in parserAndTellListener.
            responseArray = null;

            deliver();
        }
    };

    @Override
    protected void parserAndTellListener()
    {
        // Any non-null message, including an empty one, counts as an error. When both fields are
        // null, no callback is made.
        if (errorMessage != null) {
            listener.onError3(errorMessage);
        } else if (responseArray != null) {
            try {
                ArrayList<ExtraGift.GetExtraGiftLog.Data> data = ExtraGift.GetExtraGiftLog.parseLogs(responseArray);
                listener.onResponse3(data);
            } catch (JSONException e) {
                // Parse errors are printed and reported through onError3, the same path used for
                // network errors.
                e.printStackTrace();
                listener.onError3(e.getMessage());
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="private properties">
    private Callback listener;
    //</editor-fold>

    //<editor-fold desc="public interface">
    public interface Callback {
        void onError3(final String errorMessage);
        void onResponse3(final ArrayList<ExtraGift.GetExtraGiftLog.Data> events);
    }
    //</editor-fold>

    protected class NativeCallback implements GetExtraGiftLog.Callback {
        /**
         * Throwable is caught so a failing native handler is printed and cannot escape into the
         * caller.
         */
        @Override
        public void onError3(final String errorMessage) {
            try {
                onError(errorMessage);
            } catch(Throwable e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onResponse3(final ArrayList<ExtraGift.GetExtraGiftLog.Data> events) {
            try {
                onResponse(events);
            } catch(Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Not called in this class. It passes true to the superclass and makes NativeCallback the
     * listener.
     */
    private GetExtraGiftLog() {
        super(true);
        listener = new NativeCallback();
    }
    private native void onError(String errorMessage);
    private native void onResponse(final ArrayList<ExtraGift.GetExtraGiftLog.Data> events);
}
