/*
 * Sends a block of statistics text to the website after an encrypted key exchange, and reports
 * only failures to its listener. execute requests AES parameters from GetKey.ashx using
 * cryptoState. keyResponseListener installs the key and IV on WebsiteFacade and posts the data
 * from setParameter to RecordStatisticalInformation.ashx. statResponseListener keeps the JSON
 * reply. All three callbacks end in complete(), and parserAndTellListener reports an error message
 * or checks the reply with NameApi.parseSuccess.
 */
package sgt.utils.website.command;

import android.os.RemoteException;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import crypto.AesCipher;
import crypto.RsaCipher;
import app.request.JsonObjectRequest;
import app.util.AppLogger;
import app.webapi.AesParamsCodec;
import app.webapi.NameApi;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;
import sgt.utils.website.request.WebsiteJsonObjectRequest;

public final class RecordStatisticalInformationCommand extends NativeCommand {
	
	public interface RecordStatisticalInformationListener {		
		void onError(String msg);
	}
	
	/**
	 * The same instance encodes the outgoing key data and decodes the AES parameters that come
	 * back.
	 */
	private final RsaCipher cryptoState = new RsaCipher();
	private AesCipher cipher = null;
	
	private JsonObjectRequest keyRequest = null;
	/**
	 * Held weakly, so the command does not keep its listener alive; once the listener is
	 * collected, results are only logged.
	 */
	private WeakReference<RecordStatisticalInformationListener> listener = null;
	private JsonObjectRequest statRequest = null;
	
	private JSONObject response = null;
	private String errorMessage = null;
	/**
	 * Starts as the empty string, so NameApi.fillParams gets "" if setParameter is never called.
	 */
	private String statData = "";

	public RecordStatisticalInformationCommand(RecordStatisticalInformationListener listener) {
		super(false);
		this.listener = new WeakReference<RecordStatisticalInformationListener>(listener);
	}

	@Override
	public void execute() {
		
		WebsiteFacade website = WebsiteFacade.getInstance();
		// Unlike the error paths below, this return does not call complete() and sets no
		// errorMessage, so the listener hears nothing.
		if(website == null) {
			AppLogger.warn("website is not ready yet at RecordStatisticalInformationCommand.execute().");
			return;
		}
		
		HashMap<String, Object> params = new HashMap<String, Object>();
        AesParamsCodec.putKey(cryptoState, params);
        
        keyRequest = new JsonObjectRequest(Request.Method.POST, 
        		website.getValue(1) + "/MobileApp/GetKey.ashx", 
        		keyResponseListener, errorListener, params, null
        );
        
        ServiceRegistry.getDataService().add(keyRequest);

	}
	
	/**
	 * Handles failures of both requests.
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			errorMessage = error.getMessage();

			// Fallback order: Volley's message first, then the HTTP status (e.g. "Http error code:
			// 502"), and finally error.toString(), so errorMessage is never left empty here.
			if((errorMessage == null || errorMessage.isEmpty()) && error.networkResponse != null)
				errorMessage = "Http error code: " + error.networkResponse.statusCode;

			if(errorMessage == null || errorMessage.isEmpty())
				errorMessage = error.toString();

			RecordStatisticalInformationCommand.this.response = null;
			
			complete();
		}

    };
    
    private Response.Listener<JSONObject> keyResponseListener = new Response.Listener<JSONObject>(){

		@Override
		public void onResponse(JSONObject response) {
			AppLogger.debug("GetAESKey response : \n" + response.toString());
			
			AesParamsCodec.AesParams params = new AesParamsCodec.AesParams();
			String encodedKey = null;
			try {
				// A missing "Data" field ends the command with the JSON exception's message.
				encodedKey = response.getString("Data");
			} catch (JSONException e) {
				errorMessage = e.getMessage();
				RecordStatisticalInformationCommand.this.response = null;
				complete();
				return;
			}
			AesParamsCodec.decodeAesParams(cryptoState, encodedKey, params);
			
			// A key or IV shorter than 16 characters ends the command before the statistics are
			// sent.
			if(params.key.isEmpty() 
					|| params.key.length() < 16 
					|| params.iv.isEmpty()
					|| params.iv.length() < 16) {
				
				errorMessage = "Data Parser Error !!";
				complete();
				return;
			}
			
			// The key and IV are installed and synced before the cipher is read back into the
			// cipher field.
			try {
				WebsiteFacade website = WebsiteFacade.getInstance();
				website.initConfig(params.key, params.iv);
				website.syncWebsite();
				cipher = website.getConfig();
			} catch (RemoteException e) {
				errorMessage = e.getMessage();
				RecordStatisticalInformationCommand.this.response = null;
				complete();
				return;
			}

           	HashMap<String, Object> param = new HashMap<String, Object>();
           	
           	// The statistics text goes into the request parameters through NameApi.
           	NameApi.fillParams(param, statData);

           	statRequest = new WebsiteJsonObjectRequest(Request.Method.POST, 
           			WebsiteFacade.getInstance().getValue(1) + "/MobileApp/RecordStatisticalInformation.ashx", 
           			statResponseListener, errorListener, param, null);

           	ServiceRegistry.getDataService().add(statRequest);


		}
    	
    };

    private Response.Listener<JSONObject> statResponseListener = new Response.Listener<JSONObject>(){

		@Override
		public void onResponse(JSONObject response) {
			AppLogger.debug("RecordStatisticalInformationCommand response : \n" + response);

			// The reply is kept as JSON and checked only in parserAndTellListener.
			RecordStatisticalInformationCommand.this.response = response;

			complete();

		}
    	
    };

	@Override
	protected void parserAndTellListener() {
		// Reads the weak reference once and uses that strong copy for the rest of the method.
		final RecordStatisticalInformationListener peek = listener.get();
        if(peek == null) {
        	AppLogger.warn("RecordStatisticalInformationCommand::parserAndTellListener listener no longer existed.");
        	return;
        }

        // An empty message is treated the same as no error.
        if(errorMessage != null && errorMessage.length() > 0) {
        	peek.onError(errorMessage);
            return;
        }

        try {
			// There is no success callback: a reply that parses is silent, and a JSONException
			// becomes onError.
			NameApi.parseSuccess(response);
		} catch (JSONException e) {
			peek.onError(e.getMessage());
		}

	}

	/**
	 * Either request may still be null if its step was never reached.
	 */
	public void terminate() {
		if(keyRequest != null)
			keyRequest.cancel();
		
		if(statRequest != null)
			statRequest.cancel();
	}

	public void setParameter(String statData) {
		this.statData = statData;
	}

}
