/*
 * Sends a list of purchase orders for reconfirmation and returns the unconfirmed order items
 * parsed from an encrypted reply. setParameter supplies the list. send() writes that list into the
 * form map through ReconfirmOrderApi.fillPurchaseList, keeps the facade's cipher and queues the
 * request. The callbacks store the Base64 reply or an error and call deliver().
 * parserAndTellListener then decodes and decrypts the reply with the cipher saved in send(),
 * parses the JSON and passes the result to the weakly held listener.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.request.StringRequest;
import app.util.AppLogger;
import app.webapi.ReconfirmOrderApi;
import crypto.AesCipher;
import codec.Base64Codec;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class ReconfirmOrderRequest extends NativeRequest {
    public interface ReconfirmOrderListener {

        public void onSuccess(List<ReconfirmOrderApi.OrderItem> orderItems);

        public void onError(String message);
    }

    private WeakReference<ReconfirmOrderListener> listenerRef;

    /**
     * Set in send() and needed again in parserAndTellListener to decrypt the reply.
     */
    private AesCipher cipher = null;
    private StringRequest volleyRequest = null;

    private String responseBody = null;
    private String errorMessage = null;

    /**
     * Null until setParameter runs; send() passes whatever is held here to fillPurchaseList.
     */
    private List<ReconfirmOrderApi.PurchaseOrder> orderItems = null;


    public ReconfirmOrderRequest(ReconfirmOrderListener listener) {
        super(false);
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    protected void parserAndTellListener() {

        ReconfirmOrderListener l = listenerRef.get();

        if (l == null) {
            AppLogger.warn("ReconfirmOrderRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        // Without error text, the body is decoded directly; this request has no separate
        // empty-body branch.
        if (errorMessage != null && errorMessage.length() > 0) {
            l.onError(errorMessage);
        } else {

            // Base64 decode, then decrypt. A null result counts as a failed decryption and is
            // reported with the raw body.
            byte[] decrypt_bytes = cipher.decrypt(Base64Codec.decode(responseBody));

            if (decrypt_bytes != null) {
                String responseJsonStr = new String(decrypt_bytes);
                AppLogger.debug("ReconfirmOrderRequest response decryption: \n" + responseJsonStr);

                try {
                    JSONObject obj = new JSONObject(responseJsonStr);
                    // parseUnconfirmedOrders builds the list for onSuccess; a JSONException from
                    // it or from the constructor reaches onError with only its message.
                    l.onSuccess(ReconfirmOrderApi.parseUnconfirmedOrders(obj));

                } catch (JSONException ex) {
                    l.onError(ex.getMessage());
                }

            } else {
                l.onError("got an exception during doing decryption from response string -\n" + responseBody);
            }
        }
    }

    public void send() {
        WebsiteFacade wf = WebsiteFacade.getInstance();

        if (wf != null) {

            cipher = wf.getConfig();

            HashMap<String, Object> map = new HashMap<>();
            ReconfirmOrderApi.fillPurchaseList(map, orderItems);
            // The cipher goes into the request as well as staying in the field for the reply.
            volleyRequest = new WebsiteRequest(Request.Method.POST, wf.getValue(1) + "/MobileApp/ReconfirmOrder.ashx", responseListener, errorListener, map, cipher);
            ServiceRegistry.getDataService().add(volleyRequest);

        } else {
            errorMessage = "website is not ready yet at ReconfirmOrderRequest.send().";
            deliver();
        }
    }

    public void terminate() {
        if (volleyRequest != null) {
            volleyRequest.cancel();
        }
    }

    public void setParameter(List<ReconfirmOrderApi.PurchaseOrder> list) {
        orderItems = list;
    }

    Response.Listener<String> responseListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            AppLogger.debug("ReconfirmOrderRequest response : \n" + response);
            responseBody = response;
            // Clears an earlier error so a success on a reused instance is decoded instead of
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
            // Final fallback to error.toString(), so errorMessage is non-empty by the time
            // deliver() runs.
            if (errorMessage == null || errorMessage.isEmpty()) {
                errorMessage = error.toString();
            }
            // Cleared so no earlier body survives an error.
            responseBody = null;

            deliver();
        }
    };

}
