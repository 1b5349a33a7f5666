/*
 * Fetches one page of extra-gift events. send POSTs the page index and size set by setParameter to
 * a fixed path under getValue(1) and expects a JSON array back. The Volley listeners store either
 * that array or an error text and then call deliver(). parserAndTellListener turns the array into
 * Data items through ExtraGift.GetExtraGiftByEvent.parseEvents and calls onResponse2, or else
 * calls onError2. A caller-supplied Callback receives the results, while the private constructor
 * installs NativeCallback instead, which forwards to the native methods.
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
import app.util.AppLogger;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.api.ExtraGift;
import sgt.utils.website.internal.ServiceRegistry;

public final class GetExtraGiftByEvent extends NativeRequest
{
    //<editor-fold desc="request">
    private JsonArrayRequest request = null;
    private JSONArray responseArray = null;
    private String errorMessage = null;

    /**
     * Both values stay 0 unless setParameter runs before send.
     */
    private int pageIndex;
    private int pageSize;

    public GetExtraGiftByEvent(Callback listener) {
        super(false);
        this.listener = listener;
    }

    //<editor-fold desc="create sending request">
    public void send() {
        final HashMap<String, Object> params = new HashMap<String, Object>();
        // The api helper fills the fields, so the wire names are defined there.
        ExtraGift.GetExtraGiftByEvent.putGameAndGroup(pageIndex, pageSize, params);

        // The final argument is null where GetGroupRequest passes its AesCipher.
        request = new WebsiteJsonArrayRequest(Request.Method.POST,
                WebsiteFacade.getInstance().getValue(1)+"/MobileApp/GetExtraGiftByEvent.ashx",
                successListener,
                errorListener,
                params,
                null);

        ServiceRegistry.getDataService().add(request);
    }

    public void setParameter(int pageIndex, int pageSize) {
        this.pageIndex = pageIndex;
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
            AppLogger.debug("Request", response.toString());

            responseArray = response;
            // Clearing any earlier error makes parserAndTellListener take the success branch for
            // this reply.
            errorMessage = null;

            deliver();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error)
        {
            errorMessage = error.getMessage();
            // Volley may give no message, and then the network response's code is used. With no
            // response either, the error's own text is used.
            if (((errorMessage == null) || errorMessage.isEmpty()) && (error.networkResponse != null)) {
                errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            if ((errorMessage == null) || errorMessage.isEmpty()) {
                errorMessage = error.toString();
            }

            // With the array cleared, only the error branch can run.
            responseArray = null;

            deliver();
        }
    };

    @Override
    protected void parserAndTellListener()
    {
        // Only a null check is made, so even an empty error string is reported as an error.
        if (errorMessage != null) {
            listener.onError2(errorMessage);
        } else if (responseArray != null) {
            try {
                ArrayList<ExtraGift.GetExtraGiftByEvent.Data> data = ExtraGift.GetExtraGiftByEvent.parseEvents(responseArray);
                listener.onResponse2(data);
            } catch (JSONException e) {
                e.printStackTrace();
                listener.onError2(e.getMessage());
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="private properties">
    private Callback listener;
    //</editor-fold>

    //<editor-fold desc="public interface">
    public interface Callback {
        void onError2(final String errorMessage);
        void onResponse2(final ArrayList<ExtraGift.GetExtraGiftByEvent.Data> events);
    }
    //</editor-fold>

    protected class NativeCallback implements GetExtraGiftByEvent.Callback {
        @Override
        public void onError2(final String errorMessage) {
            try {
                onError(errorMessage);
            } catch(Throwable e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onResponse2(final ArrayList<ExtraGift.GetExtraGiftByEvent.Data> events) {
            try {
                onResponse(events);
            } catch(Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Not called in this class. It passes true to the superclass and routes results into the
     * native methods below.
     */
    private GetExtraGiftByEvent() {
        super(true);
        listener = new NativeCallback();
    }
    private native void onError(String errorMessage);
    private native void onResponse(final ArrayList<ExtraGift.GetExtraGiftByEvent.Data> events);
}
