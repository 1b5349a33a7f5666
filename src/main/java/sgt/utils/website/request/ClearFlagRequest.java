/*
 * Posts a numeric flag to a website endpoint and reports the parsed result to a weakly held
 * listener. A caller sets the flag with setParameter, then calls send, which builds a
 * form-parameter POST and queues it on the shared data service; terminate cancels it. The Volley
 * callbacks store either the raw response string or an error text in fields and call the inherited
 * deliver(). parserAndTellListener reads those fields, error first, and turns the string into a
 * FlagApi.FlagResult.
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
import app.webapi.FlagApi;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class ClearFlagRequest extends NativeRequest
{
    public interface ClearFlagListener
    {
        void onError(final String errorMessage);
        void onSuccess(final FlagApi.FlagResult result);
    }

    /**
     * The listener is held only through a weak reference, so the caller must keep its own
     * reference until the reply arrives, or the callback is dropped with a warning.
     */
    public ClearFlagRequest(ClearFlagListener listener)
    {
        super(false);
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    protected void parserAndTellListener()
    {
        ClearFlagListener listener = listenerRef.get();
        if (listener == null)
        {
            AppLogger.warn("ClearFlagRequest::parserAndTellListener listener no longer existed.");
        }
        else if (errorMessage != null && errorMessage.length() > 0)
        {
            listener.onError(errorMessage);
        }
        else if (response != null)
        {
            // Reached only when no error text was recorded; if the response is also null, no
            // callback fires at all.
            JSONObject jsonObject = null;
            try
            {
                jsonObject = new JSONObject(response);

                FlagApi.FlagResult result = new FlagApi.FlagResult();
                FlagApi.parseResult(jsonObject, result);

                listener.onSuccess(result);
            }
            catch (JSONException ex)
            {
                // A malformed body becomes an onError call carrying the raw text, and the stored
                // response is cleared afterwards.
                listener.onError("got an exception during parsing json object in response:\n" + response.toString());
                response = null;
            }
        }
    }

    public void send()
    {
        // When the facade is missing, the method only logs and returns, so the listener hears
        // nothing and terminate has no request to cancel.
        if (WebsiteFacade.getInstance() == null)
        {
            AppLogger.warn("website is not ready yet at ClearFlagRequest.send().");
            return;
        }

        HashMap params = new HashMap<>();
        // The flag stays 0 unless setParameter ran before send.
        FlagApi.putFlag(params, flag);

        // The URL is the string from getValue(1) followed by the endpoint path; null is passed as
        // the last WebsiteRequest argument.
        request = new WebsiteRequest(Request.Method.POST, WebsiteFacade.getInstance().getValue(1) + "/MobileApp/ClearFlag.ashx", responseListener, errorListener, params, null);
        ServiceRegistry.getDataService().addRequest(request);
    }

    public void terminate()
    {
        // Only a request built by a completed send is cancelled; before that this does nothing.
        if (request != null)
        {
            request.cancel();
        }
    }

    public void setParameter(long flag)
    {
        this.flag = flag;
    }

    private WeakReference<ClearFlagListener> listenerRef = null;
    private WebsiteRequest request = null;
    private String response = null;
    private String errorMessage = null;
    private long flag = 0;

    private Response.Listener<String> responseListener = new Response.Listener<String>()
    {
        @Override
        public void onResponse(final String response)
        {
            AppLogger.debug("ClearFlagRequest response :\n" + response);
            // Stores the body as a string for parserAndTellListener and leaves errorMessage as it
            // was.
            ClearFlagRequest.this.response = response;
            ClearFlagRequest.this.deliver();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener()
    {
        @Override
        public void onErrorResponse(VolleyError error)
        {
            // Example: a failure with no message but a 500 reply becomes "Http error code: 500".
            // After the fallback below the text is never empty, so a failure always takes the
            // onError branch.
            errorMessage = error.getMessage();
            // Without a message, the status code is used, or the error's own text when there is no
            // network response.
            if ((errorMessage == null || errorMessage.isEmpty()) && (error.networkResponse != null))
            {
                errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            if (errorMessage == null || errorMessage.isEmpty())
            {
                errorMessage = error.toString();
            }
            ClearFlagRequest.this.response = null;
            ClearFlagRequest.this.deliver();
        }
    };
}
