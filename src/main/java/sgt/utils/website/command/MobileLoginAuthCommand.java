/*
 * Performs an encrypted mobile-login check in two requests and delivers a VerifyStartResult or an
 * error message to its listener. execute sends key data from cryptoState to GetKey.ashx.
 * keyResponseListener turns the reply into an AES key and IV, installs them on WebsiteFacade, and
 * posts the user name and password to MobileLoginAuth.ashx with the resulting cipher.
 * loginResponseListener stores the encrypted reply. Each path ends with complete(), and
 * parserAndTellListener reads errorMessage, response and cipher to decide what to report.
 * setParameter must run before the key reply arrives, because that is when the credentials are
 * read.
 */
package sgt.utils.website.command;

import android.os.RemoteException;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import codec.Base64Codec;
import crypto.AesCipher;
import crypto.RsaCipher;
import app.request.JsonObjectRequest;
import app.request.StringRequest;
import app.util.AppLogger;
import app.webapi.AesParamsCodec;
import app.webapi.MobileLoginAuthApi;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;
import sgt.utils.website.request.WebsiteRequest;

public class MobileLoginAuthCommand extends NativeCommand {

	/**
	 * Set to null once an error has been delivered.
	 */
	private volatile MobileLoginAuthListener listener = null;
	/**
	 * One instance spans both steps: it supplies the key data sent out and decodes the AES
	 * parameters that come back.
	 */
	private final RsaCipher cryptoState = new RsaCipher();
	/**
	 * Obtained from the facade after the key exchange; encrypts the login request and decrypts its
	 * reply.
	 */
	private AesCipher cipher = null;
	
	private JsonObjectRequest keyRequest = null;
	private StringRequest loginRequest = null;
	
	private String response = null;
	/**
	 * When non-null, parserAndTellListener reports it and ignores response.
	 */
	private String errorMessage = null;
	
	private String userName = null;
	private String password = null;

	public interface MobileLoginAuthListener {
		void onSuccess(MobileLoginAuthApi.VerifyStartResult result);
		void onError(String msg);
	}

	public MobileLoginAuthCommand(MobileLoginAuthListener listener) {
		super(false);
		this.listener = listener;
	}

	@Override
	public void execute() {
		
		WebsiteFacade website = WebsiteFacade.getInstance();
		// Reports an error to the listener when the website facade is missing.
		if(website == null) {
			AppLogger.warn("website is not ready yet at MobileLoginAuthCommand.execute().");
			errorMessage = "website is not ready yet at MobileLoginAuthCommand.execute().";
			response = null;
			complete();
			return;
		}
		
		HashMap<String, Object> params = new HashMap<String, Object>();
        // The reply to this request can be decoded only with the same cryptoState.
        AesParamsCodec.putKey(cryptoState, params);
        
        keyRequest = new JsonObjectRequest(Request.Method.POST, 
        		website.getValue(1) + "/MobileApp/GetKey.ashx", 
        		keyResponseListener, errorListener, params, null
        );
        
        ServiceRegistry.getDataService().add(keyRequest);
	}
	
	/**
	 * Used by both requests, so a failure at the key step or the login step is reported the same
	 * way.
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			errorMessage = error.getMessage();

			// Falls back to the HTTP status when there is no message, giving for example "Http
			// error code: 500".
			if((errorMessage == null || errorMessage.isEmpty()) && error.networkResponse != null)
				errorMessage = "Http error code: " + error.networkResponse.statusCode;

			response = null;
			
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
				MobileLoginAuthCommand.this.response = null;
				complete();
				return;
			}
			AesParamsCodec.decodeAesParams(cryptoState, encodedKey, params);
			
			// Rejects a key or IV shorter than 16 characters before any credentials are sent.
			if(params.key.isEmpty() 
					|| params.key.length() < 16 
					|| params.iv.isEmpty()
					|| params.iv.length() < 16) {
				
				errorMessage = "Data Parser Error !!";
				complete();
				return;
			}
			
			// The cipher is read only after initConfig and syncWebsite, so it reflects the key and
			// IV just received.
			try {
				WebsiteFacade website = WebsiteFacade.getInstance();
				website.initConfig(params.key, params.iv);
				website.syncWebsite();
				cipher = website.getConfig();
			} catch (RemoteException e) {
				errorMessage = e.getMessage();
				MobileLoginAuthCommand.this.response = null;
				complete();
				return;
			}
			
			HashMap<String, Object> requestParams = new HashMap<String, Object>();
			
			// The credentials come from setParameter and are still null if it was never called.
			MobileLoginAuthApi.putPhoneVerify(requestParams, userName, password);
			loginRequest = new WebsiteRequest(Request.Method.POST, 
					WebsiteFacade.getInstance().getValue(1) + "/MobileApp/MobileLoginAuth.ashx", 
					loginResponseListener, errorListener, 
					requestParams, cipher);
			
			ServiceRegistry.getDataService().add(loginRequest);

		}
    	
    };
    
    private Response.Listener<String> loginResponseListener = new Response.Listener<String>(){

		@Override
		public void onResponse(String response) {
			AppLogger.debug("MobileLoginAuthCommand response : \n" + response);
			
			// Stored still encoded; decryption is deferred to parserAndTellListener.
			MobileLoginAuthCommand.this.response = response;
			
			complete();
		}
    };

	@Override
	protected void parserAndTellListener() {
		if(errorMessage != null) {
			listener.onError(errorMessage);
			listener = null;
			return;
		}
		
		if(response == null || response.length() == 0) {
            listener.onError("MobileLoginAuthCommand has received an empty response.");
            return;
        }
		
		// Decodes the Base64 text and decrypts it; a null result is reported as a decryption
		// failure.
		byte[] raw = cipher.decrypt(Base64Codec.decode(response));
		if(raw == null) {
			listener.onError("got an exception during doing decryption from MobileLoginAuthCommand response string -\n" + response);
			return;
		}

		String rawString = new String(raw);
		AppLogger.debug("MobileLoginAuthCommand response : \n" + rawString);

		try {
			final JSONObject json = new JSONObject(rawString);
			MobileLoginAuthApi.VerifyStartResult result = new MobileLoginAuthApi.VerifyStartResult();
			MobileLoginAuthApi.parseVerifyStart(json, result);
			listener.onSuccess(result);
		} catch (JSONException e) {
			e.printStackTrace();
			listener.onError("got an exception during parsing login result from a json string -\n" + rawString);
			response = null;
		}
	}

	/**
	 * Either request may still be null if its step has not started.
	 */
	public void terminate() {
		if(keyRequest != null)
			keyRequest.cancel();
		
		if(loginRequest != null)
			loginRequest.cancel();
		
	}
	
	public void setParameter(String user, String pass) {
		this.userName = user;
		this.password = pass;
	}

}
