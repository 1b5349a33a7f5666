/*
 * Fetches copywriting content for a type name given through setParameter and passes the parsed
 * CopywritingResult to a listener. send builds the POST parameters from the stored name and queues
 * a JSON request. The Volley callbacks store the reply or an error text and call deliver.
 * parserAndTellListener turns those fields into a single onSuccess or onError call. A missing
 * facade goes through the same path, because send sets errorMessage before calling deliver.
 * terminate cancels the queued request.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import crypto.AesCipher;
import app.request.JsonObjectRequest;
import app.util.AppLogger;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;
import app.webapi.TypeNameParams;

public class CopywritingRequest extends NativeRequest
{
    /**
     * Held weakly, so a listener that has been collected receives nothing; parserAndTellListener
     * logs a warning in that case.
     */
    private WeakReference<CopywritingListener>  listener   = null;
    private AesCipher                           cipherKey  = null;
    private JsonObjectRequest                   request    = null;
    private JSONObject                          response   = null;
    private String                              errorMessage     = null;
    private String                              parameter  = null;

    public CopywritingRequest(CopywritingListener p_listener)
    {
        super(false);
        listener  = new WeakReference<>(p_listener);
    }

    public static interface CopywritingListener
    {
        public abstract void onSuccess(TypeNameParams.CopywritingResult p_result);
        public abstract void onError(String strMessage);
    }

    com.android.volley.Response.Listener<JSONObject>  responseListener = new com.android.volley.Response.Listener<JSONObject>()
    {
        @Override
        public void onResponse(JSONObject p_response)
        {
            AppLogger.debug("GetCopywritingRequest response : \n" + p_response);
            response         = p_response;
            // Clearing errorMessage keeps an earlier failure text from overriding this reply in
            // parserAndTellListener.
            errorMessage     = null;
            deliver();
        }
    };

    com.android.volley.Response.ErrorListener  errorListener = new com.android.volley.Response.ErrorListener()
    {
        @Override
        public void onErrorResponse(VolleyError error)
        {
            errorMessage  = error.getMessage();
            // When the error carries no message, the HTTP status field is used instead. With no
            // network response either, the error's own description is used.
            if (errorMessage == null || errorMessage.isEmpty())
            {
                if (error.networkResponse != null)
                    errorMessage  = "Http error code: " + error.networkResponse.statusCode;
                else
                    errorMessage  = error.toString();
            }
            response  = null;
            deliver();
        }
    };

    @Override
    protected void parserAndTellListener()
    {
        CopywritingListener l  = listener.get();
        if (l == null)
        {
            AppLogger.warn("GetCopywritingRequest::parserAndTellListener listener no longer existed.");
            return;
        }
        // A non-empty error text skips parsing. Otherwise the reply is parsed, and a JSONException
        // reaches the listener as its own message.
        if (errorMessage != null && errorMessage.length() > 0)
            l.onError(errorMessage);
        else
        try
        {
            TypeNameParams.CopywritingResult    result  = new TypeNameParams.CopywritingResult();
            TypeNameParams.parseCopywriting(response, result);
            l.onSuccess(result);
        }
        catch (JSONException e)
        {
            l.onError(e.getMessage());
        }
    }

    public void send()
    {
        WebsiteFacade   facade  = WebsiteFacade.getInstance();
        if (facade == null)
        {
            // Setting errorMessage before deliver routes the missing facade to the listener's
            // onError, not just to the log.
            errorMessage  = "website is not ready yet at GetCopywritingRequest.send().";
            deliver();
        }
        else
        {
            // cipherKey is read from the facade config here and kept on the instance.
            cipherKey  = facade.getConfig();
            HashMap<String, Object> params = new HashMap<>();
            TypeNameParams.putTypeName(params, parameter);
            // The URL is facade.getValue(1) followed by the endpoint path.
            request  = new WebsiteJsonObjectRequest(Request.Method.POST,
                                                    WebsiteFacade.getInstance().getValue(1) + "/MobileApp/GetCopywriting.ashx",
                                                    responseListener, errorListener, params, null);
            ServiceRegistry.getDataService().addRequest(request);
        }
    }

    public void terminate()
    {
        if (request != null)
            request.cancel();
    }

    /**
     * Must be called before send. A null value is passed unchanged to putTypeName.
     */
    public void setParameter(String parameter)
    {
        this.parameter  = parameter;
    }
}
