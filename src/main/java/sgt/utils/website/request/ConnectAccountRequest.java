/*
 * Posts an account name and password to the ConnectAccount endpoint and reports the parsed login
 * result to a listener. setParameter must be called before send, because send reads the stored
 * name and password to fill the POST parameters. The two Volley callbacks record either the JSON
 * reply or an error text and call deliver. parserAndTellListener reads what they recorded: it
 * checks the error text first, then the reply, and turns the reply into an AccountLoginResult.
 * terminate cancels the queued Volley request if one was created.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;
import app.webapi.AccountLoginApi;

public class ConnectAccountRequest extends NativeRequest
{
    /**
     * Held weakly, so a pending request does not keep the listener alive. If the listener has been
     * collected, parserAndTellListener logs a warning and drops the result.
     */
    private WeakReference<ConnectAccountListener>   listener        = null;
    private JsonObjectRequest                       request         = null;
    private JSONObject                              response        = null;
    private String                                  errorMessage          = null;
    private String                                  accountName     = null;
    private String                                  accountPassword = null;
    private com.android.volley.Response.Listener<JSONObject> responseListener =
    new com.android.volley.Response.Listener<JSONObject>()
    {
        @Override
        public void onResponse(JSONObject p_response)
        {
            AppLogger.debug("ConnectAccountRequest response :\n" + p_response);
            response = p_response;
            deliver();
        }
    };

    private com.android.volley.Response.ErrorListener errorListener =
    new com.android.volley.Response.ErrorListener()
    {
        @Override
        public void onErrorResponse(VolleyError error)
        {
            errorMessage  = error.getMessage();
            // An error with no message takes the HTTP status text when a network response exists.
            // Otherwise errorMessage stays null or empty, response is cleared, and
            // parserAndTellListener reports the empty-response error instead.
            if (errorMessage == null || errorMessage.isEmpty())
            {
            	 if (error.networkResponse != null)
                 errorMessage  = "Http error code: " + error.networkResponse.statusCode;
            }
            response = null;
            deliver();
        }
    };

    public ConnectAccountRequest(ConnectAccountListener p_listener)
    {
        super(false);
        listener  = new WeakReference<>(p_listener);
    }

    @Override
    protected void parserAndTellListener()
    {
        ConnectAccountListener  l      = listener.get();
        if (l == null)
        {
            AppLogger.warn("ConnectAccountRequest::parserAndTellListener listener no longer existed.");
            return;
        }
        // Error text takes priority over any reply. A reply with no keys, such as {} (length 0),
        // counts as an empty response and is not parsed.
        if (errorMessage != null && errorMessage.length() > 0)
        {
            l.onError(errorMessage);
        }
        else
        if (response == null || response.length() == 0)
            l.onError("ConnectAccountRequest reqeust has received an empty response.");
        else
        {
            try
            {
            	AccountLoginApi.AccountLoginResult  result = new AccountLoginApi.AccountLoginResult();
            	AccountLoginApi.parseResponse(response, result);
            	l.onSuccess(result);
        	}
        	catch (JSONException ex)
        	{
        	    // The whole reply JSON goes into the error text, so the payload that failed to
        	    // parse can be seen.
        	    l.onError("got an exception during parsing json object in response:\n" + response.toString());
        	    response = null;
        	}
        }
    }

    public void send()
    {
        // Without a facade the method only logs a warning, and no request is queued.
        if (WebsiteFacade.getInstance() == null)
            AppLogger.warn("website is not ready yet at ConnectAccountRequest.send().");
        else
        {
            final HashMap<String, Object> params = new HashMap<>();
            AccountLoginApi.fillParams(params, accountName, accountPassword);
            // The URL is facade.getValue(1) followed by the endpoint path.
            request = new WebsiteJsonObjectRequest(Request.Method.POST,
                                                   WebsiteFacade.getInstance().getValue(1) + "/MobileApp/ConnectAccount.ashx",
                                                   responseListener, errorListener, params, null);
            ServiceRegistry.getDataService().addRequest(request);
        }
    }

    public void setParameter(String name, String password)
    {
        // Stored until send; values set after send has queued the request do not affect it.
        accountName     = name;
        accountPassword = password;
    }

    public void terminate()
    {
    	// Before send, request is still null, so calling terminate does nothing.
    	if (request != null)
    		request.cancel();
    }

    public static interface ConnectAccountListener
    {
        public abstract void onSuccess(AccountLoginApi.AccountLoginResult result);
        public abstract void onError(String strMessage);
    }
}
