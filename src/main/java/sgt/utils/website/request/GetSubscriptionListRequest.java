/*
 * Fetches reward subscription information from the website as plain text and hands the parsed
 * RewardApi response, or an error text, to a weakly held listener. send posts with no parameters,
 * and both Volley callbacks set the shared body and error fields before calling deliver. A missing
 * facade goes through the same error path, because send sets the error text and calls deliver
 * directly.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.request.StringRequest;
import app.util.AppLogger;
import app.webapi.RewardApi;

import java.lang.ref.WeakReference;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class GetSubscriptionListRequest extends NativeRequest {
    public interface SubscriptionListListener {
        /**
         * At most one of these is called per delivery, and none once the listener has been
         * collected.
         */
        void onResult(RewardApi.RewardResponse response);
        void onError(String detail);
    }

    private WeakReference<SubscriptionListListener> listener = null;
    private StringRequest request = null;
    private String responseBody = null;
    private String errorMessage = null;


    public GetSubscriptionListRequest(SubscriptionListListener listener) {
        super(false);
        this.listener = new WeakReference<SubscriptionListListener>(listener);
    }

    @Override
    protected void parserAndTellListener() {
        SubscriptionListListener theListener = this.listener.get();
        if (theListener == null) {
            AppLogger.warn("GetSubscriptionList::parserAndTellListener listener no longer existed.");
            return;
        }

        // Any non-empty error text wins; otherwise the stored body goes to the parser.
        if (errorMessage != null && errorMessage.length() > 0) {
            theListener.onError(errorMessage);
        } else {
            try {
                RewardApi.RewardResponse response = RewardApi.parseRewardResponse(responseBody);
                theListener.onResult(response);
            } catch (Exception ex) {
                theListener.onError("got an exception during parsing json object in response:\n" + responseBody);
                responseBody = null;
            }
        }
    }

    public void send() {
        WebsiteFacade facade = WebsiteFacade.getInstance();
        if (facade == null) {
            // Recording the error and delivering at once tells the listener that no request was
            // sent.
            errorMessage = "website is not ready yet at GetSubscriptionListRequest.send().";
            deliver();
            return;
        }

        this.request = new WebsiteRequest(
                Request.Method.POST,
                WebsiteFacade.getInstance().getValue(1) + "/MobileApp/GetRewardSubscribeInfo.ashx",
                responseListener,
                errorListener
        );
        ServiceRegistry.getDataService().addRequest(this.request);
    }

    Response.Listener<String> responseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            AppLogger.debug("GetSubscriptionListRequest response : \n" + response);
            GetSubscriptionListRequest.this.responseBody = response;
            // Resets any earlier error so a reused request takes the success branch.
            GetSubscriptionListRequest.this.errorMessage = null;
            GetSubscriptionListRequest.this.deliver();
        }
    };
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            GetSubscriptionListRequest.this.errorMessage = error.getMessage();
            if (GetSubscriptionListRequest.this.errorMessage == null || GetSubscriptionListRequest.this.errorMessage.isEmpty()) {
                if (error.networkResponse != null) {
                    GetSubscriptionListRequest.this.errorMessage = "Http error code: " + error.networkResponse.statusCode;
                } else {
                    GetSubscriptionListRequest.this.errorMessage = error.toString();
                }
            }
            // Drops any earlier body so only the error is left for parserAndTellListener.
            GetSubscriptionListRequest.this.responseBody = null;
            GetSubscriptionListRequest.this.deliver();
        }
    };

    /**
     * Has an effect only after send has built a request.
     */
    public void terminate() {
        if (this.request != null) {
            this.request.cancel();
        }
    }

}
