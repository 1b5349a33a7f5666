/*
 * Fetches the CDN configuration with a single POST and hands the result to a DpsDataInfoListener.
 * execute takes the server URL from GlobalModel, or the URL given to setParameter if there is one,
 * and stores it in facade slot 0. It then posts to that slot. The Volley callbacks only fill
 * response or errorMessage and call complete. parserAndTellListener turns those fields into either
 * onFailure, or onRawResponse followed by onSuccess, after copying the parsed values into facade
 * slots. terminate cancels the request if one was built.
 */
package sgt.utils.website.command;

import android.os.RemoteException;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import app.webapi.CdnConfigParser;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;
import sgt.utils.website.model.GlobalModel;

/**
 * 取 Data Info Url 的 Command。
 */
public final class GetDpsDataInfoUrlCommand extends NativeCommand
{
    private DpsDataInfoListener listener          = null;
    private JsonObjectRequest request             = null;
    /**
     * response and errorMessage are the only hand-off from the Volley callbacks to
     * parserAndTellListener; the error path also clears response.
     */
    private JSONObject response                   = null;
    private String errorMessage                   = null;
    /**
     * An empty string counts as no override, the same as null.
     */
    private String overrideUrl                    = null;

    /**
     * Stores the body and completes without checking it; all validation happens in
     * parserAndTellListener.
     */
    private com.android.volley.Response.Listener<JSONObject> responseListener = new com.android.volley.Response.Listener<JSONObject>()
    {
        @Override
        public void onResponse( JSONObject response )
        {
            AppLogger.debug("GetDpsDataInfoUrlCommand response : \n" + response.toString());                        
            GetDpsDataInfoUrlCommand.this.response = response;               
            GetDpsDataInfoUrlCommand.this.complete();
        }
    };

    private com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener()
    {
        @Override
        public void onErrorResponse( VolleyError err )
        {            
            // When the error has no message but carries an HTTP response, the status code is used
            // instead: a null message with status 503 gives "Http error code: 503". With neither,
            // errorMessage stays null or empty, and parserAndTellListener reports the
            // empty-response failure.
            errorMessage = err.getMessage();
            if ((errorMessage == null || errorMessage.isEmpty()) && err.networkResponse != null)
            {
                errorMessage = "Http error code: " + err.networkResponse.statusCode;
            }
            AppLogger.error("Error:" + errorMessage);
            response = null;
            GetDpsDataInfoUrlCommand.this.complete();
        }
    };

    /**
     * On success onRawResponse receives the unparsed JSON text first, then onSuccess receives
     * three extracted values.
     */
    public interface DpsDataInfoListener
    {
        void onRawResponse( String rawData );
        void onSuccess( String cdnDomain , String latest_date_code , String dps_data_info_url );
        void onFailure( String error_msg );
    }

    public GetDpsDataInfoUrlCommand( final DpsDataInfoListener listener )
    {
        super(false);

        this.listener = listener;
    }

    public void execute()
    {
        WebsiteFacade website = WebsiteFacade.getInstance();
        // A missing facade makes execute return without sending anything or calling complete, so
        // no listener method is driven from this run.
        if (null == website)
        {
            AppLogger.warn("website is not ready yet at GetDpsDataInfoUrlCommand.execute().");
            return;
        }

        try {
            // The array comes straight from GlobalModel, so writing the override into element 1
            // changes the shared array itself, and later readers of GlobalModel.serverUrls[0][1]
            // see the override too.
            String[] serverUrls = GlobalModel.serverUrls[0];
            if (overrideUrl != null && overrideUrl.length() > 0) {
                serverUrls[1] = overrideUrl;
            }

            // The request below reads its URL back from slot 0. A RemoteException here is only
            // printed, and the request is still built and queued.
            website.setValue(0, serverUrls[1]);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // Concatenating with "" turns the slot value into a String, which reads "null" if getValue
        // returns null.
        request = new JsonObjectRequest(Request.Method.POST, "" + WebsiteFacade.getInstance().getValue(0), 
                responseListener, errorListener);
        ServiceRegistry.getDataService().add(request);        
    }

    @Override
    protected void parserAndTellListener()
    {
        // An error takes precedence over any stored response. An empty errorMessage is treated as
        // no error, unlike the null-only check in the sibling commands.
        if (errorMessage != null && errorMessage.length() > 0)
        {
            listener.onFailure(errorMessage);
            return;
        }

        if (response == null || response.length() == 0)
        {
            listener.onFailure("GetDpsDataInfoUrlCommand has received an empty response.");
            return;
        }

        try
        {
            // parseCdnConfig fills newCdnConfig in place. A JSONException from it skips every
            // facade write and both success callbacks, and reports the exception message.
            CdnConfigParser.CdnConfig newCdnConfig = new CdnConfigParser.CdnConfig();
            
            CdnConfigParser.parseCdnConfig(response, newCdnConfig);
            listener.onRawResponse(response.toString());
            try {
                WebsiteFacade website = WebsiteFacade.getInstance();

                // Slots 1 to 6 and 8 are written, and the subject manager's init is called only
                // after all seven writes. A RemoteException stops the remaining writes, but
                // onSuccess below still runs.
                website.setValue(1, newCdnConfig.dataInfoUrl);
                website.setValue(2, newCdnConfig.cdnDomain);
                website.setValue(3, newCdnConfig.uploadUrl);
                website.setValue(4, newCdnConfig.videoUrl);
                website.setValue(5, newCdnConfig.mpAdlog);
                website.setValue(6, newCdnConfig.imWarning);
                website.setValue(8, newCdnConfig.opUrl);
                ServiceRegistry.getSubjectManager().init();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            listener.onSuccess(newCdnConfig.cdnDomain , newCdnConfig.dateCode , newCdnConfig.dataInfoUrl);

        } 
        catch (JSONException e) 
        {
            e.printStackTrace();
            listener.onFailure(e.getMessage());                    
        }
    }

    public void terminate() 
    {
        // Null when execute returned early or was never called.
        if (request != null)
        {
            request.cancel();
        }
    }

    /**
     * Takes effect only if called before execute.
     */
    public void setParameter(String url) {
        overrideUrl = url;
    }
}
