/*
 * Fetches a water level from the GetFishKingEX1WL handler with a POST that has no parameters, and
 * hands the parsed WaterLevel to a weakly held listener. send() checks for the WebsiteFacade,
 * builds the JSON request and queues it. The response and error callbacks store the JSONObject or
 * an error message and call deliver(). parserAndTellListener reports the error message if one is
 * set; otherwise it parses the stored object with WaterLevelParser.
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
import app.webapi.WaterLevelParser;
import app.webapi.WaterLevelParser.WaterLevel;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class FishKingJpLevelRequest extends NativeRequest
{
    // -- public definitions
    // --------------------------------------------------
    // -- [interface] FishKingJpLevelListener
    // --------------------------------------------------
        public interface FishKingJpLevelListener
        {
            /**
             * Receives a WaterLevel filled by WaterLevelParser.parseWaterLevel.
             */
            void onResult(WaterLevel level);
            /**
             * Receives either the transport error text or a parse-failure note that includes the
             * JSON response.
             */
            void onError(String message);
        }

    // -- private definitions
    // --------------------------------------------------
        private WeakReference<FishKingJpLevelListener> listener = null;
        /**
         * Held for terminate(); it stays null until send() gets past the facade check.
         */
        private JsonObjectRequest request              = null;

        private JSONObject response     = null;
        private String errorMessage    = null;

    // -- public methods
    // --------------------------------------------------
        public FishKingJpLevelRequest(FishKingJpLevelListener caller)
        {
           super(false);
           listener = new WeakReference<FishKingJpLevelListener>(caller);
        } // FishKingJpLevelRequest()

        public void terminate()
        {
            // Has no effect if send() never built a request.
            if (request != null) request.cancel();
        } // terminate()

    // -- protected methods
    // --------------------------------------------------
        @Override
        protected void parserAndTellListener()
        {
            // The listener is weakly referenced, so a collected caller only produces a warning.
            FishKingJpLevelListener caller = listener.get();
            if (caller == null)
            {
                AppLogger.warn("FishKingJpLevelRequest::parserAndTellListener listener no longer existed.");
                return;
            }

            // Error text is checked first. When there is no error text and no stored response,
            // neither branch runs and no listener method is called.
            if (errorMessage != null && errorMessage.length() > 0)
            {
                caller.onError(errorMessage);
            }
            else if (response != null)
            {
                try {
                    WaterLevel level = new WaterLevel();
                    WaterLevelParser.parseWaterLevel(response, level);
                    caller.onResult(level);
                }
                catch (JSONException ex)
                {
                    // Clearing the field means a later call of this method, with nothing new
                    // stored, notifies nobody.
                    caller.onError("got an exception during parsing json object in response:\n" + response.toString());
                    response = null;
                }
            }
        } // parserAndTellListener()

        public void send()
        {
            // Without a facade, send() only logs and returns, so the listener hears nothing.
            if (WebsiteFacade.getInstance() == null)
            {
                AppLogger.warn("website is not ready yet at FishKingJpLevelRequest.send().");
                return;
            }

        // The URL is the facade's getValue(1) plus the handler path; no parameters are passed.
        request = new WebsiteJsonObjectRequest(
                    Request.Method.POST,
                    WebsiteFacade.getInstance().getValue(1) + "/MobileApp/GetFishKingEX1WL.ashx",
                    responseListener,
                    errorListener
            );
            ServiceRegistry.getDataService().addRequest(request);
        } // send()

        // -- request response listener
        private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    AppLogger.debug("FishKingJpLevelRequest response :\n" + response.toString());

                    // The object is kept as received, and parsing waits until
                    // parserAndTellListener.
                    FishKingJpLevelRequest.this.response  = response;
                    deliver();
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
                    // This last fallback uses error.toString(), so in practice the parser takes
                    // the error branch for any Volley error.
                    if (errorMessage == null || errorMessage.isEmpty()) {
                        errorMessage = error.toString();
                    }
                    // Drops any earlier response so it cannot be reported after this error.
                    response = null;
                    deliver();
                }
            };
}
