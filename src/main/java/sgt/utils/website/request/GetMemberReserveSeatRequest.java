/*
 * Loads reserved seat records from the website as a JSON array and hands the parsed seat list, or
 * an error text, to a weakly held listener. send posts to the endpoint with no parameters and no
 * cipher. The Volley callbacks store the array or an error text in shared fields and call deliver.
 * parserAndTellListener then turns the stored array into a list through GameSeatApi. There is no
 * setParameter, so a request can be sent right after construction.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.request.JsonArrayRequest;
import app.util.AppLogger;
import app.webapi.GameSeatApi;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public final class GetMemberReserveSeatRequest extends NativeRequest {

    // notify result to someone
    public interface MemberReserveSeatListener {
        /**
         * At most one of these is called per delivery; none is called once the listener is
         * collected or when neither an error nor an array is stored.
         */
        void onResult(List<GameSeatApi.SeatInfo> seatInfoList);

        void onError(String detail);
    }

    /**
     * Weak so a pending request does not pin its caller; if it is gone, delivery only logs a
     * warning.
     */
    private WeakReference<MemberReserveSeatListener> listener = null;
    private JsonArrayRequest request = null;
    private JSONArray responseBody = null;
    private String errorMessage = null;

    public GetMemberReserveSeatRequest(MemberReserveSeatListener listener) {
        super(false);
        this.listener = new WeakReference<MemberReserveSeatListener>(listener);
    }

    @Override
    protected void parserAndTellListener() {
        MemberReserveSeatListener theListener = listener.get();
        if (theListener == null) {
            AppLogger.warn("GetMemberReserveSeatRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        // Error text takes priority over any stored array.
        if (errorMessage != null && errorMessage.length() > 0) {
            theListener.onError(errorMessage);
        } else if (responseBody != null) {
            try {
                List<GameSeatApi.SeatInfo> result = GameSeatApi.parseSeatList(responseBody);
                theListener.onResult(result);
            } catch (JSONException ex) {
                theListener.onError("got an exception during parsing json object in response:\n" + responseBody.toString());
                // The array is dropped after a failed parse, so a later delivery would report
                // nothing.
                responseBody = null;
            }
        }
    }

    public void send() {
        WebsiteFacade facade = WebsiteFacade.getInstance();
        // A missing facade is only logged; no request is queued and the listener hears nothing.
        if (facade == null) {
            AppLogger.warn("website is not ready yet at GetMemberReserveSeatRequest.send().");
            return;
        }

        // Built with only the method, URL and the two callbacks: no parameter map and no cipher.
        request = new WebsiteJsonArrayRequest(
                Request.Method.POST,
                WebsiteFacade.getInstance().getValue(1) + "/MobileApp/GetMemberReserveSeat.ashx",
                responseListener,
                errorListener
        );
        ServiceRegistry.getDataService().addRequest(request);
    }

    private Response.Listener<JSONArray> responseListener = new Response.Listener<JSONArray>() {
        @Override
        public void onResponse(
                JSONArray response) {
            AppLogger.debug("GetMemberReserveSeatRequest response :\n" + response.toString());
            GetMemberReserveSeatRequest.this.responseBody = response;
            GetMemberReserveSeatRequest.this.deliver();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(
                VolleyError error) {
            GetMemberReserveSeatRequest.this.errorMessage = error.getMessage();
            if (GetMemberReserveSeatRequest.this.errorMessage == null || GetMemberReserveSeatRequest.this.errorMessage.isEmpty()) {
                if (error.networkResponse != null) {
                    GetMemberReserveSeatRequest.this.errorMessage = "Http error code: " + error.networkResponse.statusCode;
                } else {
                    GetMemberReserveSeatRequest.this.errorMessage = error.toString();
                }
            }
            // Drops any earlier array so only the error reaches parserAndTellListener.
            GetMemberReserveSeatRequest.this.responseBody = null;
            GetMemberReserveSeatRequest.this.deliver();
        }
    };

    /**
     * Does nothing unless send has queued a request.
     */
    public void terminate() {
        if (this.request != null) {
            this.request.cancel();
        }
    }

}
