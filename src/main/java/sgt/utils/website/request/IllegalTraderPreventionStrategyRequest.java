/*
 * Requests permission rules from IllegalTraderPreventionStrategy.ashx with an encrypting
 * WebsiteRequest and reports the decrypted PermissionResult to a weakly held listener. send
 * fetches the cipher from the facade and keeps it, because parserAndTellListener later uses the
 * same cipher on the reply. The response callback saves the Base64 text and the error callback
 * saves a message. Both callbacks end in deliver. parserAndTellListener then decodes, decrypts and
 * parses the JSON, or forwards the error.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import app.request.StringRequest;
import app.util.AppLogger;
import app.webapi.PermissionApi;
import crypto.AesCipher;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;
import codec.Base64Codec;

public class IllegalTraderPreventionStrategyRequest extends NativeRequest
{
    /**
     * Weak so that a listener which is gone receives nothing; the result is logged and dropped.
     */
    private WeakReference<IllegalTraderPreventionStrategyListener> listenerRef = null;
    private StringRequest request = null;
    private String response = null;
    /**
     * Assigned in send; parserAndTellListener needs it to decrypt, so send must run before any
     * reply is parsed.
     */
    private AesCipher cipher = null;
    private String errorMessage = null;

    public IllegalTraderPreventionStrategyRequest(IllegalTraderPreventionStrategyListener listener)
    {
        super(false);
        listenerRef = new WeakReference<IllegalTraderPreventionStrategyListener>(listener);
    }

    @Override
    protected void parserAndTellListener()
    {
        IllegalTraderPreventionStrategyListener listener = listenerRef.get();
        if (null == listener)
        {
            AppLogger.warn("IllegalTraderPreventionStrategyRequest::parserAndTellListener listener no longer existed.");
            return;
        }
        if (null != errorMessage && errorMessage.length() > 0)
        {
            listener.onError(errorMessage);
            return;
        }
        // Catches both a missing and an empty reply string. It also covers errors whose message
        // stayed null, because the error listener clears response.
        if (null == response || response.length() == 0)
        {
            listener.onError("IllegalTraderPreventionStrategyRequest reqeust has received an empty response.");
            return;
        }

        // the response body is Base64 text of the encrypted JSON
        byte[] install = cipher.decrypt(Base64Codec.decode(response));
        // decrypt returning null marks a failed decryption; the encrypted text is included in the
        // message.
        if (null == install)
        {
            listener.onError("got an exception during doing decryption from IllegalTraderPreventionStrategyRequest response string -\n" + response);
            return;
        }
        // Decoded with the platform default charset.
        String content = new String(install);

        try
        {
            AppLogger.debug("IllegalTraderPreventionStrategyRequest response :\n" + content);
            JSONObject o = new JSONObject(content);
            PermissionApi.PermissionResult result = new PermissionApi.PermissionResult();
            PermissionApi.parseResponse(o, result);

            listener.onSuccess(result);
        }
        catch (JSONException e)
        {
            // The message shows the still-encrypted reply, not the decrypted content, and the
            // field is cleared afterwards.
            listener.onError("got an exception during parsing json object in response:\n" + response.toString());
            response = null;
        }
    }

    public void send()
    {
        WebsiteFacade website = WebsiteFacade.getInstance();
        if (null == website)
        {
            // A missing facade is only logged; deliver does not run and the listener gets no
            // callback.
            AppLogger.warn("website is not ready yet at IllegalTraderPreventionStrategyRequest.send().");
            return;
        }

        cipher = website.getConfig();
        String url = WebsiteFacade.getInstance().getValue(1) + "/MobileApp/IllegalTraderPreventionStrategy.ashx";
        // No parameter map is posted, but the cipher is handed to the request.
        request = new WebsiteRequest(Request.Method.POST, url, responseListener, errorListener, null, cipher);

        ServiceRegistry.getDataService().add(request);
    }

    public void terminate()
    {
        if (null != request)
            request.cancel();
    }

    private com.android.volley.Response.Listener<String> responseListener = new com.android.volley.Response.Listener<String>()
    {
        @Override
        public void onResponse(String responseData)
        {
            AppLogger.debug("IllegalTraderPreventionStrategyRequest response :\n" + responseData);
            response = responseData;
            deliver();
        }
    };

    private com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener()
    {
        @Override
        public void onErrorResponse(VolleyError error)
        {
            errorMessage = error.getMessage();
			// With no message and no network response, errorMessage stays null and the listener
			// gets the empty-response error instead.
			if (null == errorMessage ||  errorMessage.isEmpty())
			{
				if (null != error.networkResponse)
					errorMessage = "Http error code: " + error.networkResponse.statusCode;
			}
            response = null;
            deliver();
        }
    };

    public interface IllegalTraderPreventionStrategyListener
    {
        void onSuccess(PermissionApi.PermissionResult result);
        void onError(String errorMessage);
    }
}
