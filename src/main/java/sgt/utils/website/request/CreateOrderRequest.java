/*
 * Creates an in-app billing order on the website and hands the parsed store result, or an error
 * text, to a weakly held listener. The caller picks one of two parameter sets with a setParameter
 * overload, then calls send, which takes the cipher from WebsiteFacade, builds an encrypted POST
 * and queues it with the data service. Each Volley callback stores the body or an error text in
 * shared fields and calls deliver, after which parserAndTellListener reads those fields. The body
 * is Base64-decoded and decrypted with that same cipher before JSON parsing, so send must run
 * before a body is parsed.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.request.StringRequest;
import app.util.AppLogger;
import app.webapi.StoreProductApi;
import crypto.AesCipher;
import codec.Base64Codec;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class CreateOrderRequest extends NativeRequest {

    /**
     * At most one of these is called per delivery, and none once the listener has been collected.
     */
    public interface CreateOrderListener {
        void onResult(StoreProductApi.StoreResult result);
        void onError(String detail);
    }

    /**
     * Held weakly so a pending request does not keep the caller alive; once the referent is gone,
     * results are dropped with a warning.
     */
    private WeakReference<CreateOrderListener> listener = null;
    /**
     * Set in send and reused by parserAndTellListener to decrypt the response.
     */
    private AesCipher cipher = null;
    private StringRequest request = null;
    private String responseBody = null;
    private String errorMessage = null;

    // cache some parameters from setParameter()
    private String userId = null;
    private int quantity = 0;
    private String currency = null;
    private String billingKey;

    private String productId;
    private String productType;

    // 1: billing key parameters, 4: product id and type parameters
    private int orderType;

    public CreateOrderRequest(CreateOrderListener listener) {
        super(false);
        this.listener = new WeakReference<CreateOrderListener>(listener);
    }

    @Override
    protected void parserAndTellListener() {
        CreateOrderListener theListener = this.listener.get();
        if (theListener == null) {
            AppLogger.warn("CreateOrderRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        // An error text wins over any body; the facade-not-ready path always lands here, so the
        // cipher, still null then, is never used.
        if (errorMessage != null && errorMessage.length() > 0) {
            theListener.onError(errorMessage);
        } else {
            // A null result from decrypt counts as a decryption failure, and the raw body is
            // reported instead.
            byte[] decryptData = this.cipher.decrypt(Base64Codec.decode(responseBody));
            if (decryptData == null) {
                theListener.onError("got an exception during doing decryption from response string -\n" + responseBody);
            } else {
                String jsonString = new String(decryptData);
                AppLogger.debug("CreateOrderRequest response decryption: \n" + jsonString);
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    StoreProductApi.StoreResult result = new StoreProductApi.StoreResult();
                    StoreProductApi.parseResponse(jsonObject, result);
                    theListener.onResult(result);
                } catch (JSONException ex) {
                    theListener.onError(ex.getMessage());
                }
            }
        }
    }

    public void send() {
        WebsiteFacade facade = WebsiteFacade.getInstance();
        // Without the facade no request can be built, so the error is delivered at once rather
        // than through a Volley callback.
        if (facade == null) {
            errorMessage = "website is not ready yet at CreateOrderRequest.send().";
            deliver();
            return;
        }

        this.cipher = facade.getConfig();
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (orderType == 1) {
            StoreProductApi.fillStoreParams(params, userId, quantity, currency, billingKey);
        } else {
            StoreProductApi.fillLimitedParams(params, userId, quantity, currency, productId, productType);
        }
        this.request = new WebsiteRequest(
                Request.Method.POST,
                WebsiteFacade.getInstance().getValue(1) + "/WebAPI/Android/InAppBillingCreateOrder.aspx",
                responseListener,
                errorListener,
                params,
                this.cipher
        );
        ServiceRegistry.getDataService().addRequest(this.request);
    }

    Response.Listener<String> responseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            AppLogger.debug("CreateOrderRequest response : \n" + response);
            CreateOrderRequest.this.responseBody = response;
            // Clears any earlier error so a reused request takes the success branch in
            // parserAndTellListener.
            CreateOrderRequest.this.errorMessage = null;
            CreateOrderRequest.this.deliver();
        }
    };
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Falls back to "Http error code: " when Volley gives no message and a network
            // response exists, otherwise to the error's own description. The body is cleared so
            // no stale body is parsed.
            CreateOrderRequest.this.errorMessage = error.getMessage();
            if (CreateOrderRequest.this.errorMessage == null || CreateOrderRequest.this.errorMessage.isEmpty()) {
                if (error.networkResponse != null) {
                    CreateOrderRequest.this.errorMessage = "Http error code: " + error.networkResponse.statusCode;
                } else {
                    CreateOrderRequest.this.errorMessage = error.toString();
                }
            }
            CreateOrderRequest.this.responseBody = null;
            CreateOrderRequest.this.deliver();
        }
    };

    public void setParameter(String userId, int quantity, String currency, String billingKey) {
        this.userId = userId;
        this.quantity = quantity;
        this.currency = currency;
        // Selects the billing key set; product fields left by the other overload stay as they
        // were, but send ignores them on this path.
        this.orderType = 1;
        this.billingKey = billingKey;

    }

    public void setParameter(String userId, int quantity, String currency, String productId, String productType) {
        this.userId = userId;
        this.quantity = quantity;
        this.currency = currency;
        // Selects the product set; billingKey keeps any earlier value, but send does not pass it
        // on this path.
        this.orderType = 4;
        this.productId = productId;
        this.productType = productType;

    }

    /**
     * Has an effect only after send has built a request; before send, or after send returned
     * early, nothing is cancelled.
     */
    public void terminate() {
        if (this.request != null) {
            this.request.cancel();
        }
    }

}
