/*
 * Looks up a member by name through the SearchSingleMemberData handler and reports the first
 * GameBase found to a weakly held listener. The caller sets the name with setParameter. send()
 * then puts the name into a parameter map with JidParams.putJid and queues a POST request that
 * expects a JSON array. The callbacks store the array or an error message and call deliver().
 * parserAndTellListener converts the array with JidParams.parseMembers and passes on only its
 * first element, or null when the list is empty.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import app.util.AppLogger;
import app.request.JsonArrayRequest;
import app.webapi.JidParams;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;
import sgt.utils.website.model.GameBase;

public final class SearchSingleMemberDataRequest extends NativeRequest
{
    // -- public definitions
    // --------------------------------------------------
    // -- [interface] SearchSingleMemberDataListener
    // --------------------------------------------------
        public interface SearchSingleMemberDataListener
        {
            /**
             * gameBase is null when the parsed list is empty, so implementations must handle null.
             */
            void onResult(GameBase gameBase);
            /**
             * Receives the transport error text or a parse-failure note that includes the JSON
             * array.
             */
            void onError(String message);
        }

    // -- private definitions
    // --------------------------------------------------
        private WeakReference<SearchSingleMemberDataListener> listener    = null;
        /**
         * Held for terminate(); it stays null until send() gets past the facade check.
         */
        private JsonArrayRequest                              request     = null;

        private JSONArray response     = null;
        private String errorMessage    = null;
        /**
         * Read by send(); it stays null unless setParameter is called first.
         */
        private String searchName      = null;

    // -- public methods
    // --------------------------------------------------
        public SearchSingleMemberDataRequest(SearchSingleMemberDataListener caller)
        {
           super(false);
           listener = new WeakReference<SearchSingleMemberDataListener>(caller);
        } // SearchSingleMemberDataRequest()

        public void terminate()
        {
            // Does nothing if send() never created a request.
            if (request != null) request.cancel();
        } // terminate()

        public void setParameter(String searchName)
        {
            // Must precede send(); a later change does not affect a request already queued.
            this.searchName = searchName;
        }

    // -- protected methods
    // --------------------------------------------------
        @Override
        protected void parserAndTellListener()
        {
            // The listener is weakly referenced, so a collected caller means the outcome is only
            // logged.
            SearchSingleMemberDataListener caller = listener.get();
            if (caller == null)
            {
                AppLogger.warn("SearchSingleMemberDataRequest::parserAndTellListener listener no longer existed.");
                return;
            }

            // An error message wins over any stored array.
            if (errorMessage != null && errorMessage.length() > 0)
            {
                caller.onError(errorMessage);
            }
            else if (response != null)
            {
                try
                {
                    // For example, an array that parses to three members produces three entries,
                    // but only the first reaches onResult and the other two are discarded.
                    List<GameBase> gameBases = JidParams.parseMembers(response);
                    if (gameBases.size() > 0)
                    {
                        caller.onResult(gameBases.get(0));
                    }
                    else
                    {
                        // An empty result is not treated as an error: a response of [] leads to
                        // onResult(null).
                        caller.onResult(null);
                    }
                }
                catch (JSONException ex)
                {
                    caller.onError("got an exception during parsing json object in response:\n" + response.toString());
                    // Clears the array so a repeated call does not report the same bad data.
                    response = null;
                }

            }
        } // parserAndTellListener()

        public void send()
        {
            if (WebsiteFacade.getInstance() == null)
            {
                // Without a facade, send() only logs and returns, so the listener is never told.
                AppLogger.warn("website is not ready yet at SearchSingleMemberDataRequest.send().");
                return;
            }

            HashMap params = new HashMap<>();
                // Writes searchName into the map, including a null name if setParameter was
                // skipped.
                JidParams.putJid(params, searchName);
            // The URL is the facade's getValue(1) plus the handler path; the parameter map and a
            // null last argument go to the array request.
            request = new WebsiteJsonArrayRequest(
                    Request.Method.POST,
                    WebsiteFacade.getInstance().getValue(1) + "/MobileApp/SearchSingleMemberData.ashx",
                    responseListener,
                    errorListener,
                    params,
                    null
                    );

            ServiceRegistry.getDataService().addRequest(request);
        } // send()

        // -- request response listener
        private Response.Listener<JSONArray> responseListener = new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                AppLogger.debug("SearchSingleMemberDataRequest response :\n" + response.toString());

                // The array is stored unparsed; conversion happens in parserAndTellListener.
                SearchSingleMemberDataRequest.this.response  = response;
                SearchSingleMemberDataRequest.this.deliver();
            }
        };

        // -- request error listener
        private Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                errorMessage = error.getMessage();
                // Falls back to a message built from networkResponse.statusCode only when the error has no
                // message and a network response exists. Otherwise the message can stay null or
                // empty, and with the response cleared next, parserAndTellListener calls no
                // listener method.
                if ((errorMessage == null || errorMessage.isEmpty()) && error.networkResponse != null)
                {
                    errorMessage = "Http error code: " + error.networkResponse.statusCode;
                }
                response = null;
                SearchSingleMemberDataRequest.this.deliver();
            }
        };
}
