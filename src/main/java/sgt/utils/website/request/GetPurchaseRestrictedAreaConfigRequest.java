/*
 * Requests a purchase-area page configuration from the GetPurchaseRestrictedAreaConfig handler and
 * reports a result code, an open flag and a page URL to a weakly held listener. send() queues a
 * POST JSON request with no parameters, or records an error and delivers at once when the
 * WebsiteFacade is missing. The response callback stores the object and clears any earlier error;
 * the error callback stores a message and clears the response. Both callbacks call deliver().
 * parserAndTellListener either forwards the error or fills an OpenPageResult through
 * OpenPageApi.parseResponse.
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
import app.webapi.OpenPageApi;
import app.webapi.OpenPageApi.OpenPageResult;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class GetPurchaseRestrictedAreaConfigRequest extends NativeRequest
{
    // -- public definitions
    // --------------------------------------------------

    public interface GetPurchaseRestrictedAreaConfigListener
    {
        /**
         * Receives the transport error text, the missing-facade message, or the JSONException
         * message when parsing fails.
         */
        public void onError(String message);
        /**
         * The values are copied field by field from the parsed OpenPageResult.
         */
        public void onConfigLoaded(int resultCode, int isOpenPage, String pageUrl);
    }

    // -- private definitions
    // --------------------------------------------------
    private WeakReference<GetPurchaseRestrictedAreaConfigListener> listener = null;
    /**
     * Held for terminate(); it stays null if send() took the missing-facade branch.
     */
    private JsonObjectRequest request   = null;

    private JSONObject response = null;
    private String errorMessage = null;

    // -- public methods
    // --------------------------------------------------
    public GetPurchaseRestrictedAreaConfigRequest(GetPurchaseRestrictedAreaConfigListener listener)
    {
        super(false);
        this.listener = new WeakReference<GetPurchaseRestrictedAreaConfigListener>(listener);
    }

    public void terminate()
    {
        // Before send() builds a request, or when the facade was missing, nothing is cancelled.
        if (request != null)
        {
            request.cancel();
        }
    }

    public void send()
    {
        if (WebsiteFacade.getInstance() == null)
        {
            // Reported through deliver() so the listener still receives onError, not silence.
            errorMessage = "website is not ready yet at GetPurchaseRestrictedAreaConfigRequest.send().";
            deliver();
        }
        else
        {
            // The URL is the facade's getValue(1) plus the handler path; no parameter map is
            // given.
            request = new WebsiteJsonObjectRequest(
                    Request.Method.POST,
                    WebsiteFacade.getInstance().getValue(1) + "/MobileApp/GetPurchaseRestrictedAreaConfig.ashx",
                    responseListener,
                    errorListener
            );

            ServiceRegistry.getDataService().addRequest(request);
        }
    } // send()

    // -- protected methods
    // --------------------------------------------------
    @Override
    protected void parserAndTellListener()
    {
        // The listener is weakly held, so the caller may be gone; the result is then logged and
        // dropped.
        GetPurchaseRestrictedAreaConfigListener callerListener = listener.get();
        if (callerListener == null)
        {
            AppLogger.warn("GetPurchaseRestrictedAreaConfigRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        // A non-empty error message is reported first.
        if (errorMessage != null && errorMessage.length() > 0)
        {
            callerListener.onError(errorMessage);
        }
        else
        {
            // Any state without error text is parsed here, which includes every successful
            // response.
            try
            {
                OpenPageResult openPageResult = new OpenPageResult();
                OpenPageApi.parseResponse(response, openPageResult);
                callerListener.onConfigLoaded(openPageResult.resultCode, openPageResult.isOpenPage, openPageResult.pageUrl);
            }
            catch (JSONException e)
            {
                // The failure is logged together with the raw JSON and then forwarded as the
                // exception's own message, not as the response text.
                e.printStackTrace();
                AppLogger.error("got an exception during parsing json object in response:\n" + response.toString());
                callerListener.onError(e.getMessage());
            }
        }
    } // parserAndTellListener()

    // -- request response listener
    // --------------------------------------------------
    Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response)
        {
            AppLogger.debug("GetPurchaseRestrictedAreaConfigRequest response : \n" + response);

            GetPurchaseRestrictedAreaConfigRequest.this.response = response;
            // Clearing the error matters when one instance is sent again after a failure;
            // otherwise the old message would still win in parserAndTellListener.
            GetPurchaseRestrictedAreaConfigRequest.this.errorMessage = null;
            GetPurchaseRestrictedAreaConfigRequest.this.deliver();
        }
    };
    // -- request error listener
    // --------------------------------------------------
    Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error)
        {
            errorMessage = error.getMessage();
            // Falls back to a message built from networkResponse.statusCode only when the error has no
            // message and a network response exists.
            if ((errorMessage == null || errorMessage.isEmpty()) && error.networkResponse != null)
            {
                errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            if (errorMessage == null || errorMessage.isEmpty())
            {
                // The last fallback uses error.toString(), so the error branch is taken for a
                // Volley error.
                errorMessage = error.toString();
            }

            // Drops any earlier response along with reporting the error.
            response = null;
            GetPurchaseRestrictedAreaConfigRequest.this.deliver();
        }
    };
}
