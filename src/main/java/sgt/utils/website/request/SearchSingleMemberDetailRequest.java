/*
 * Fetches detail for a member by name from the SearchSingleMemberDetail handler and reports an
 * AppraisalResult to a weakly held listener. setParameter stores the name, and send() builds a
 * parameter map with JidParams.putJid, creates a POST JSON-object request and queues it. The
 * response callback stores the object and clears any earlier error. The error callback builds a
 * message and clears the response. Both call deliver(). parserAndTellListener prefers the error
 * message; otherwise it fills an AppraisalResult with AppraisalParser.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLogger;
import app.request.JsonObjectRequest;
import app.webapi.AppraisalParser;
import app.webapi.AppraisalParser.AppraisalResult;
import app.webapi.JidParams;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public final class SearchSingleMemberDetailRequest extends NativeRequest
{
    // -- public definitions
    // --------------------------------------------------
    // -- [interface] SearchSingleMemberDetailListener
    // --------------------------------------------------
        public interface SearchSingleMemberDetailListener
        {
            /**
             * Receives the result filled by AppraisalParser.parseAppraisalResult.
             */
            void onResult(AppraisalResult result);
            /**
             * Receives the transport error text or a parse-failure note that includes the JSON
             * response.
             */
            void onError(String message);
        }

    // -- private definitions
    // --------------------------------------------------
        private WeakReference<SearchSingleMemberDetailListener> listener    = null;
        /**
         * Held for terminate(); it stays null until send() gets past the facade check.
         */
        private JsonObjectRequest request     = null;

        private JSONObject response     = null;
        private String errorMessage    = null;
        /**
         * Read by send(); it stays null unless setParameter is called first.
         */
        private String searchName      = null;

    // -- public methods
    // --------------------------------------------------
        public SearchSingleMemberDetailRequest(SearchSingleMemberDetailListener caller)
        {
           super(false);
           listener = new WeakReference<SearchSingleMemberDetailListener>(caller);
        } // SearchSingleMemberDetailRequest()

        public void terminate()
        {
            // Has no effect when no request has been built.
            if (request != null) request.cancel();
        } // terminate()

        public void setParameter(String searchName)
        {
            // Must be called before send(), which copies the name into the parameter map.
            this.searchName = searchName;
        }

    // -- protected methods
    // --------------------------------------------------
        @Override
        protected void parserAndTellListener()
        {
            // A collected listener leaves only a log warning.
            SearchSingleMemberDetailListener caller = listener.get();
            if (caller == null)
            {
                AppLogger.warn("SearchSingleMemberDetailRequest::parserAndTellListener listener no longer existed.");
                return;
            }

            // Error text is checked first. With no error and no response, no listener method runs.
            if (errorMessage != null && errorMessage.length() > 0)
            {
                caller.onError(errorMessage);
            }
            else if (response != null)
            {
                try {
                    AppraisalResult result = new AppraisalResult();
                    // A missing or mistyped field raises a JSONException, which is caught below
                    // and reported as onError.
                    AppraisalParser.parseAppraisalResult(response, result);
                    caller.onResult(result);
                }
                catch (JSONException ex)
                {
                    caller.onError("got an exception during parsing json object in response:\n" + response.toString());
                    // Clears the response so the same bad JSON is not reported twice.
                    response = null;
                }

            }
        } // parserAndTellListener()

        public void send()
        {
            if (WebsiteFacade.getInstance() == null)
            {
                AppLogger.warn("website is not ready yet at SearchSingleMemberDetailRequest.send().");
                // Without a facade, send() only logs and returns, so the listener hears nothing.
                return;
            }
            HashMap params = new HashMap<>();
                // Writes searchName into the map, including a null name if setParameter was
                // skipped.
                JidParams.putJid(params, searchName);
            // The URL is the facade's getValue(1) plus the handler path; the map goes in and the
            // last argument is null.
            request = new WebsiteJsonObjectRequest(
                    Request.Method.POST,
                    WebsiteFacade.getInstance().getValue(1) + "/MobileApp/SearchSingleMemberDetail.ashx",
                    responseListener,
                    errorListener,
                    params,
                    null
                    );
            ServiceRegistry.getDataService().addRequest(request);
        } // send()

        // -- request response listener
        private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    AppLogger.debug("SearchSingleMemberDetailRequest response :\n" + response.toString());

                    SearchSingleMemberDetailRequest.this.response  = response;
                    // Clearing an error from an earlier failed send lets this fresh response reach
                    // the parse branch.
                    errorMessage = null;
                    deliver();
                }
            };

        // -- request error listener
        private Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    errorMessage = error.getMessage();
                    // Falls back to a message built from networkResponse.statusCode only when the error has
                    // no message and a network response exists, and then to the error's own text.
                    if ((errorMessage == null || errorMessage.isEmpty()) && error.networkResponse != null) {
                        errorMessage = "Http error code: " + error.networkResponse.statusCode;
                    }
                    if (errorMessage == null || errorMessage.isEmpty()) {
                        errorMessage = error.toString();
                    }
                    // Clears any earlier response so that only the error is reported.
                    response = null;
                    deliver();
                }
            };
}
