/*
 * Loads two integer rules from the GetUploadHallOfFameLogRule handler and passes them to a weakly
 * held listener. send() either queues a POST JSON request or, when the WebsiteFacade is missing,
 * stores an error message and delivers at once. The callbacks store the JSON response or an error
 * message and call deliver(). parserAndTellListener checks ResultCode and reads BetRule and
 * WinRateRule from the Data object. A missing key or wrong type raises a JSONException, which
 * becomes an onError call.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLogger;
import app.request.JsonObjectRequest;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class GetGameScreenshotRuleRequest extends NativeRequest
{
    // -- public definitions
    // --------------------------------------------------
    // -- [interface] GetGameScreenshotRuleListener
    // --------------------------------------------------
        public interface GetGameScreenshotRuleListener
        {
            /**
             * The arguments come from Data.BetRule and Data.WinRateRule, in that order.
             */
            void onRulesLoaded(int hallOfFameRule, int winRankRule);
            /**
             * Also called when ResultCode is anything other than 1, and when send() finds no
             * facade.
             */
            void onError(String message);
        }

    // -- private definitions
    // --------------------------------------------------
        private WeakReference<GetGameScreenshotRuleListener> listener = null;
        /**
         * Held for terminate(); it stays null if send() took the missing-facade branch.
         */
        private JsonObjectRequest request                = null;

        private JSONObject response       = null;
        private String errorMessage      = null;

    // -- public methods
    // --------------------------------------------------
        public GetGameScreenshotRuleRequest(GetGameScreenshotRuleListener caller)
        {
           super(false);
           listener = new WeakReference<GetGameScreenshotRuleListener>(caller);
        } // GetGameScreenshotRuleRequest();

        public void terminate()
        {
            // Has no effect when send() never created a request.
            if (request != null) request.cancel();
        } // terminate()

    // -- protected methods
    // --------------------------------------------------
        @Override
        protected void parserAndTellListener()
        {
            // A collected listener means the outcome is only logged.
            GetGameScreenshotRuleListener caller = listener.get();
            if (caller == null)
            {
                AppLogger.warn("GetGameScreenshotRuleRequest::parserAndTellListener listener no longer existed.");
                return;
            }

            // A stored error message wins over any response.
            if (errorMessage != null && errorMessage.length() > 0)
            {
                caller.onError(errorMessage);
            }
            else if (response != null)
            {
                try {
                    // Data is read before ResultCode is checked, so a response without a Data
                    // object goes to the catch whatever its ResultCode.
                    JSONObject data = response.getJSONObject("Data");
                    // Only ResultCode 1 counts as success. For example, ResultCode 0 with Data
                    // {"ResultMsg":"x"} gives onError("GetGameScreenshotRuleRequest error :x").
                    if (response.getInt("ResultCode") == 1)
                    {
                        caller.onRulesLoaded(
                            data.getInt("BetRule"),
                            data.getInt("WinRateRule")
                        );
                    }
                    else
                    {
                        // The message is read from inside the Data object, not from the top level
                        // of the response.
                        caller.onError("GetGameScreenshotRuleRequest error :" + data.getString("ResultMsg"));
                    }
                }
                catch (JSONException ex)
                {
                    caller.onError("got an exception during parsing json object in response:\n" + response.toString());
                    // Clears the response so a repeated call does not report the same bad JSON
                    // again.
                    response = null;
                }

            }
        } // parserAndTellListener()

        public void send()
        {
            if (WebsiteFacade.getInstance() == null)
            {
                // This error goes through deliver() just like a network failure, so the listener
                // still receives onError.
                errorMessage = "website is not ready yet at GetGameScreenshotRuleRequest.send().";
                deliver();
            }
            else
            {
                // Passes null for both the parameter map and the last constructor argument, so the
                // POST has no parameters.
                request = new WebsiteJsonObjectRequest(
                        Request.Method.POST,
                        WebsiteFacade.getInstance().getValue(1) + "/MobileApp/GetUploadHallOfFameLogRule.ashx",
                        responseListener,
                        errorListener,
                        null,
                        null
                        );
                ServiceRegistry.getDataService().addRequest(request);
            }
        } // send()

        // -- request response listener
        private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    AppLogger.debug("GetGameScreenshotRuleRequest response :\n" + response);

                    // The response is stored as received; the rules are read from it later in
                    // parserAndTellListener.
                    GetGameScreenshotRuleRequest.this.response  = response;
                    GetGameScreenshotRuleRequest.this.deliver();
                }
        };

        // -- request error listener
        private Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    errorMessage = error.getMessage();
                    // Falls back to a message built from networkResponse.statusCode only when the error has
                    // no message and a network response exists.
                    if ((errorMessage == null || errorMessage.isEmpty()) && error.networkResponse != null) {
                        errorMessage = "Http error code: " + error.networkResponse.statusCode;
                    }
                    if (errorMessage == null || errorMessage.isEmpty()) {
                        // The final fallback uses error.toString(), so the message is normally
                        // non-empty.
                        errorMessage = error.toString();
                    }
                    // Clears any earlier response so the error branch is the only outcome.
                    response = null;
                    GetGameScreenshotRuleRequest.this.deliver();
                }
        };
}
