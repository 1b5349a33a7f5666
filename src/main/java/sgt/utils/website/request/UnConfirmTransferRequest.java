/*
 * Posts to the MobileApp UnConfirmTransfer handler, whose reply is a JSON array, and reports the
 * parsed transfer records to a weakly held listener. The Volley callbacks save the array or an
 * error message and call the inherited deliver(). parserAndTellListener reports the error first
 * when one is set; otherwise it turns the array into a list of
 * UnConfirmTransferParser.TransferRecord through parseTransfers. send() needs a WebsiteFacade
 * instance, and terminate() cancels the request it queued.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import app.request.JsonArrayRequest;
import app.util.AppLogger;
import app.webapi.UnConfirmTransferParser;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class UnConfirmTransferRequest extends NativeRequest {
    public UnConfirmTransferRequest(UnConfirmTransferListener listener) {
        super(false);

        this.listenerRef = new WeakReference<UnConfirmTransferListener>(listener);
    }

    @Override
    protected void parserAndTellListener() {
        // With the listener collected, the outcome is dropped after a warning.
        UnConfirmTransferListener listener = this.listenerRef.get();
        if (listener == null) {
            AppLogger.warn("UnConfirmTransferRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        if (this.errorMessage != null && this.errorMessage.length() > 0) {
            listener.onError(this.errorMessage);
        }
        else if (this.response != null) {
            try {
                // parseTransfers returns the list directly; a JSONException from it is reported as
                // an error with the raw array text.
                List<UnConfirmTransferParser.TransferRecord> data = UnConfirmTransferParser.parseTransfers(this.response);
                listener.onSuccess(data);
            }
            catch (JSONException e) {
                listener.onError("got an exception during parsing json object in response:\n" + this.response.toString());
                // Discards the array that failed to parse.
                this.response = null;
            }
        }
    }

    public void send() {
        if (WebsiteFacade.getInstance() == null) {
            AppLogger.warn("website is not ready yet at UnConfirmTransferRequest.send().");
            return;
        }

        // A WebsiteJsonArrayRequest, so the response listener is typed for JSONArray; POST to
        // getValue(1) plus the handler path.
        this.request = new WebsiteJsonArrayRequest(
                Request.Method.POST,
                WebsiteFacade.getInstance().getValue(1) + "/MobileApp/UnConfirmTransfer.ashx",
                this.responseListener,
                this.errorListener);

        ServiceRegistry.getDataService().add(this.request);
    }

    public void terminate() {
        if (this.request != null) {
            this.request.cancel();
        }
    }

    public interface UnConfirmTransferListener {
        void onError(String p);
        void onSuccess(List<UnConfirmTransferParser.TransferRecord> newData);
    }
    /**
     * Weak so a pending request does not keep the listener alive.
     */
    private WeakReference<UnConfirmTransferListener> listenerRef = null;
    private JsonArrayRequest request = null;
    private JSONArray response = null;
    private String errorMessage = null;

    private Response.Listener<JSONArray> responseListener = new Response.Listener<JSONArray>() {
        @Override
        public void onResponse(JSONArray p) {
            AppLogger.debug("UnConfirmTransferRequest response :\n" + p);
            UnConfirmTransferRequest.this.response = p;

            deliver();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError p) {
            // The error text is taken in order: Volley's message, then "Http error code: " with
            // the status (for example "Http error code: 404"), then the error's toString().
            errorMessage = p.getMessage();

            if ((errorMessage == null || errorMessage.isEmpty()) && p.networkResponse != null) {
                errorMessage = "Http error code: " + p.networkResponse.statusCode;
            }
            if (errorMessage == null || errorMessage.isEmpty()) {
                errorMessage = p.toString();
            }

            // Clears a stored array so only this failure is held.
            response = null;
            deliver();
        }
    };
}
