/*
 * Reports to a server whether a push notification was clicked, and passes the result to a weakly
 * held listener. The command posts PushID and IsClick to the device click trace endpoint. If the
 * website facade has no config yet, execute() first posts an RSA-keyed key request. Its listener
 * then decodes an AES key and IV, initialises the config, syncs, and calls execute() again. The
 * response and error listeners store either the response or an error message in fields and call
 * the inherited complete(), and parserAndTellListener reads those fields. Call withPushIdAndClick
 * before execute(), or an empty PushID and IsClick "0" are sent.
 */
package sgt.utils.website.request;

import android.os.RemoteException;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import app.webapi.AesParamsCodec;
import app.webapi.SimpleResultParser;
import crypto.RsaCipher;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.command.NativeCommand;

public class DeviceClickTraceCommand extends NativeCommand {
    public interface ClickTraceListener {
        public void onParsed(SimpleResultParser.SimpleResult parsedResult);
        public void onError(String error);
    }

	/**
	 * Held weakly so the command does not keep the listener alive; if it has been collected,
	 * results are dropped with a warning.
	 */
	private WeakReference<ClickTraceListener> listenerRef = null;

	/**
	 * Kept in a field because keyResponseListener must decode the returned Data with the same
	 * cipher instance that was put into the key request.
	 */
	private RsaCipher keyPayload = null;
	private JsonObjectRequest currentRequest = null;
    private JSONObject traceResponse = null;
    private String errorMessage = null;

    private String pushId = "";
    private String isClick = "0";
	
	public DeviceClickTraceCommand(ClickTraceListener listener) {
		super(false);
		this.listenerRef = new WeakReference<ClickTraceListener>(listener);
	}

	public void execute() {
		WebsiteFacade webFacade = WebsiteFacade.getInstance();
		// Setting errorMessage before completing makes the listener receive onError with this
		// text.
		if (webFacade == null){
			AppLogger.debug("DeviceClickTraceCommand webFacade == null");
            errorMessage = "website is not ready yet at DeviceClickTraceCommand.execute().";
			complete();
			return;
		}
		// no AES key yet: fetch it first, then run again
		if (webFacade.getConfig() == null){
			Map<String, Object> keyRequestParams = new HashMap<String, Object>();
	        keyPayload = new RsaCipher();
	        AesParamsCodec.putKey(keyPayload, keyRequestParams);

			JsonObjectRequest request = new JsonObjectRequest(1,
					WebsiteFacade.getInstance().getValue(1) + "/MobileApp/GetKey.ashx",
					keyResponseListener, traceErrorListener, keyRequestParams, null);

            sgt.utils.website.internal.ServiceRegistry.getDataService().add(request);
			
			// Nothing completes here; the command finishes later through traceErrorListener or
			// through the rerun of execute() from keyResponseListener.
			return;
		}


		Map<String, Object> dataQueryParams = new HashMap<String, Object>();
		
		dataQueryParams.put("PushID", pushId);
		dataQueryParams.put("IsClick", isClick);
		
		AppLogger.debug("DeviceClickTraceCommand PushID :" + pushId + " mIsClick :" + isClick);
		
		currentRequest = new WebsiteJsonObjectRequest(1,
				WebsiteFacade.getInstance().getValue(1) + "/MobileApp/DeviceClickTrace.ashx", 
				traceResponseListener, traceErrorListener, dataQueryParams, null);
		sgt.utils.website.internal.ServiceRegistry.getDataService().add(currentRequest); 

	}
	
	public DeviceClickTraceCommand withPushIdAndClick(String pushId, boolean isClick){
		this.pushId = pushId;
		// Returns this so calls chain, e.g. new DeviceClickTraceCommand(l).withPushIdAndClick(id,
		// true).execute() sends IsClick "1".
		this.isClick = isClick ? "1" : "0";
		return this;
	}

	@Override
	protected void parserAndTellListener() {
		ClickTraceListener listener = listenerRef.get();
		if (listener == null){
			AppLogger.warn("DeviceClickTraceCommand::parserAndTellListener listener no longer existed.");
            return;
		}

        // An error takes priority over a stored response, and an empty string counts as no error.
        if (errorMessage != null && errorMessage.length() > 0){
            listener.onError(errorMessage);
        }else if (traceResponse != null){
            try {
                SimpleResultParser.SimpleResult result = new SimpleResultParser.SimpleResult();
                SimpleResultParser.parseResult(traceResponse, result);
                listener.onParsed(result);
            } catch (JSONException e) {
                listener.onError("got an exception during parsing json object in response:\n"
                        + traceResponse.toString());
                // Drops the response that could not be parsed.
                traceResponse = null;
            }
        }
	}
	
	private final Response.Listener<JSONObject> keyResponseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			AppLogger.debug("GetAESKey response : \n"+ response.toString());
			AesParamsCodec.AesParams aesParams = new AesParamsCodec.AesParams();
			String livesex_keys = null;
			try {
				livesex_keys = response.getString("Data");
			} catch (JSONException e) {
				AppLogger.debug("GetAESKey response JSONException: \n" + e.getMessage());
				return;
			}
			AesParamsCodec.decodeAesParams(keyPayload, livesex_keys, aesParams);
			// A key or IV shorter than 16 characters is only logged, so no config is set and
			// execute() is not rerun.
			if (aesParams.key.isEmpty() || aesParams.key.length() < 16 ||
					aesParams.iv.isEmpty() || aesParams.iv.length() < 16){
				AppLogger.debug("Data Parser Error !!");
			}else{
	            try {
	                WebsiteFacade webFacade = WebsiteFacade.getInstance();
	                webFacade.initConfig(aesParams.key, aesParams.iv);
                    webFacade.syncWebsite();
	                // Config now exists, so this rerun skips the key fetch and posts the trace
	                // request.
	                execute();
				} catch (RemoteException e) {
					AppLogger.debug("GetAESKey response RemoteException:" + e.getMessage());
				}
			}
		}
	};
	
	private Response.Listener<JSONObject> traceResponseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
	        AppLogger.debug("DeviceClickTraceCommand response :\n" + response.toString());
            traceResponse = response;
            complete();
		}
	};

	private Response.ErrorListener traceErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
            errorMessage = error.getMessage();
            AppLogger.debug("DeviceClickTraceCommand onErrorResponse :\n" + errorMessage);
            // Falls back to the HTTP status when Volley gives no message, e.g. status 500 becomes
            // "Http error code: 500". If there is neither a message nor a network response,
            // errorMessage stays null and the listener gets neither callback.
            if ((errorMessage == null || errorMessage.isEmpty())
                    && error.networkResponse != null){
                errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            // Clearing the response means parserAndTellListener cannot report an earlier response
            // as success.
            traceResponse = null;
            complete();
		}
	};
}
