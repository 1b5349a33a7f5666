/*
 * Registers a device token with the website through two encrypted requests and reports a
 * DeviceTokenResult or an error message to its listener. execute posts key data from cryptoState
 * to GetKey.ashx. keyResponseListener decodes the AES key and IV from the reply, installs them on
 * WebsiteFacade, and sends the user name, password and device id to MobileTokenRegisterV2.ashx
 * using the facade's cipher. registerResponseListener stores the encrypted answer. Every branch
 * ends in complete(), and parserAndTellListener turns the shared fields errorMessage, response and
 * cipher into a single callback. setParameter has to run before the key reply arrives, since the
 * values are read only then.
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
import app.webapi.DeviceTokenApi;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;
import sgt.utils.website.request.WebsiteRequest;

public class MobileTokenRegisterCommand extends NativeCommand {

	/**
	 * Dropped to null after an error callback.
	 */
	private volatile MobileTokenRegisterListener listener = null;
	/**
	 * One instance serves both steps, sending the key data out and decoding the returned AES
	 * parameters.
	 */
	private final RsaCipher cryptoState = new RsaCipher();
	/**
	 * Null until the key step succeeds; afterwards it encrypts the register request and decrypts
	 * its reply.
	 */
	private AesCipher cipher = null;
	
	private JsonObjectRequest keyRequest = null;
	private StringRequest registerRequest = null;
	
	private String response = null;
	/**
	 * Any non-null value makes parserAndTellListener report an error, whatever response holds.
	 */
	private String errorMessage = null;
	
	private String userName = null;
	private String password = null;
	private String deviceId = null;

	public interface MobileTokenRegisterListener {
		void onSuccess(DeviceTokenApi.DeviceTokenResult result);
		void onError(String msg);
	}

	public MobileTokenRegisterCommand(MobileTokenRegisterListener listener) {
		super(false);
		this.listener = listener;
	}

	@Override
	public void execute() {
		
		WebsiteFacade website = WebsiteFacade.getInstance();
		// When the website facade is missing, the command completes and reports an error to the
		// listener.
		if(website == null) {
			AppLogger.warn("website is not ready yet at MobileTokenRegisterCommand.execute().");
			errorMessage = "website is not ready yet at MobileTokenRegisterCommand.execute().";
			response = null;
			complete();
			return;
		}
		
		HashMap<String, Object> params = new HashMap<String, Object>();
        // The server's answer can be decoded only with this same cryptoState.
        AesParamsCodec.putKey(cryptoState, params);
        
        keyRequest = new JsonObjectRequest(Request.Method.POST, 
        		website.getValue(1) + "/MobileApp/GetKey.ashx", 
        		keyResponseListener, errorListener, params, null
        );
        
        ServiceRegistry.getDataService().add(keyRequest);
	}
	
	/**
	 * Both requests share this listener, so a failure at either step ends the command the same
	 * way.
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			errorMessage = error.getMessage();

			// Without a message, a status such as 403 yields "Http error code: 403".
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
				// If the reply lacks "Data", the command ends with the exception's message.
				encodedKey = response.getString("Data");
			} catch (JSONException e) {
				errorMessage = e.getMessage();
				MobileTokenRegisterCommand.this.response = null;
				complete();
				return;
			}
			AesParamsCodec.decodeAesParams(cryptoState, encodedKey, params);
			
			// A key or IV shorter than 16 characters stops the command before the device token is
			// sent.
			if(params.key.isEmpty() 
					|| params.key.length() < 16 
					|| params.iv.isEmpty()
					|| params.iv.length() < 16) {
				
				errorMessage = "Data Parser Error !!";
				complete();
				return;
			}
			
			// Installing and syncing the key and IV must happen before getConfig, so the cipher
			// matches this exchange.
			try {
				WebsiteFacade website = WebsiteFacade.getInstance();
				website.initConfig(params.key, params.iv);
				website.syncWebsite();
				cipher = website.getConfig();
			} catch (RemoteException e) {
				errorMessage = e.getMessage();
				MobileTokenRegisterCommand.this.response = null;
				complete();
				return;
			}
			
			HashMap<String, Object> requestParams = new HashMap<String, Object>();
			
			// The values come from setParameter and are null if it was never called.
			DeviceTokenApi.putDeviceTokens(requestParams, userName, password, deviceId);
			
			registerRequest = new WebsiteRequest(Request.Method.POST, 
					WebsiteFacade.getInstance().getValue(1) + "/MobileApp/MobileTokenRegisterV2.ashx", 
					registerResponseListener, errorListener, 
					requestParams, cipher);
			
			ServiceRegistry.getDataService().add(registerRequest);

		}
    	
    };
    
    private Response.Listener<String> registerResponseListener = new Response.Listener<String>(){

		@Override
		public void onResponse(String response) {
			AppLogger.debug("MobileTokenRegisterCommand response : \n" + response);
			
			// Kept encoded here; decryption and parsing are done in parserAndTellListener.
			MobileTokenRegisterCommand.this.response = response;
			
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
		
		// An empty body gives an error, but the listener is kept.
		if(response == null || response.length() == 0) {
            listener.onError("MobileTokenRegisterCommand has received an empty response.");
            return;
        }
		
		// A null result from decrypting the Base64-decoded text is reported as a decryption
		// failure.
		byte[] raw = cipher.decrypt(Base64Codec.decode(response));
		if(raw == null) {
			listener.onError("got an exception during doing decryption from MobileTokenRegisterCommand response string -\n" + response);
			return;
		}

		String rawString = new String(raw);
		AppLogger.debug("MobileTokenRegisterCommand response : \n" + rawString);

		try {
			final JSONObject json = new JSONObject(rawString);
			DeviceTokenApi.DeviceTokenResult result = new DeviceTokenApi.DeviceTokenResult();
			DeviceTokenApi.parseDeviceTokenResult(json, result);
			listener.onSuccess(result);
		} catch (JSONException e) {
			e.printStackTrace();
			listener.onError("got an exception during parsing result from a json string -\n" + rawString);
			response = null;
		}
	}

	/**
	 * Cancels whichever requests exist; a step not yet reached leaves its field null.
	 */
	public void terminate() {
		if(keyRequest != null)
			keyRequest.cancel();
		
		if(registerRequest != null)
			registerRequest.cancel();
	}
	
	public void setParameter(String user, String pass, String deviceId) {
		this.userName = user;
		this.password = pass;
		this.deviceId = deviceId;
	}

}
