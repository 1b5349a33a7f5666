/*
 * Fetches transfer information from the website and hands a parsed TransferInfoParser.TransferInfo
 * to a weakly held Listener. send() queues a JSON POST with no body parameters, using the URL from
 * WebsiteFacade's value 1. Volley's callbacks store either the JSON object or an error message and
 * then call deliver(), which leads to parserAndTellListener(). That method reports an error if
 * there is one, parses a present response, and otherwise stays silent. terminate() cancels the
 * request.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import app.webapi.TransferInfoParser;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class GetTransferInfoRequest extends NativeRequest {
	
	
	public interface Listener {
		public void onSuccess(TransferInfoParser.TransferInfo transferInfo);
		public void onError(String message);
	}
	
	
	/**
	 * Weak, so the listener is not kept alive by a pending request; if it has been collected by
	 * delivery time, a warning is logged and the result is dropped.
	 */
	private WeakReference<Listener>				listenerRef = null;
	private JsonObjectRequest					request = null;
	
	/**
	 * Already-parsed JSON; no decryption is involved in this request.
	 */
	private JSONObject							response = null;
	private String								errorMessage = null;
	
	
	private Response.Listener<JSONObject>	responseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(final JSONObject response) {
			AppLogger.debug("GetTransferInfoRequest response :\n" + response);
			GetTransferInfoRequest.this.response = response;
			deliver();
		}
	};
	
	
	private Response.ErrorListener		errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(final VolleyError error) {
			// Volley may give no message; the HTTP status from networkResponse is used then,
			// or the error's own description when there is no network response.
			GetTransferInfoRequest.this.errorMessage = error.getMessage();
			if ((GetTransferInfoRequest.this.errorMessage == null) || (GetTransferInfoRequest.this.errorMessage.isEmpty())) {
				if (error.networkResponse != null) {
					GetTransferInfoRequest.this.errorMessage = "Http error code: " + error.networkResponse.statusCode;
				} else {
					GetTransferInfoRequest.this.errorMessage = error.toString();
				}
			}
			GetTransferInfoRequest.this.response = null;
			deliver();
		}
	};
	
	
	public GetTransferInfoRequest(final Listener listener) {
		super(false);
		listenerRef = new WeakReference<Listener>(listener);
	}
	
	@Override
	protected void parserAndTellListener() {
		final Listener listener = listenerRef.get();
		if (listener == null) {
			AppLogger.warn("GetTransferInfoRequest::parserAndTellListener listener no longer existed.");
			return;
		}

        // Errors are checked first; thanks to the toString() fallback, any Volley error yields a
        // non-empty message here.
        if ((errorMessage != null) && (errorMessage.length() > 0)) {
        	listener.onError(errorMessage);
            return;
        } 
        
        // A null response with no error produces no callback at all.
        if (response != null) {
        	try {
        		TransferInfoParser.TransferInfo transferInfo = new TransferInfoParser.TransferInfo();
				// parseTransferInfo fills transferInfo in place; a JSONException is reported along
				// with the raw JSON text.
				TransferInfoParser.parseTransferInfo(response, transferInfo);
            	listener.onSuccess(transferInfo);
        	} catch (final JSONException ex) {
        		listener.onError("got an exception during parsing json object in response:\n" + response.toString());
    			response = null;
        	}
        }
	}
	
	public void send() {
		// With no facade the method only logs a warning, and the listener is never called.
		if (WebsiteFacade.getInstance() == null) {
			AppLogger.warn("website is not ready yet at GetTransferInfoRequest.send().");
			return;
		}

		request = new WebsiteJsonObjectRequest(Request.Method.POST,
				WebsiteFacade.getInstance().getValue(1) + "/MobileApp/GetTransferInfo.ashx", responseListener,
				errorListener);
		ServiceRegistry.getDataService().addRequest(request);
	}
	
	/**
	 * Does nothing before send() has queued a request.
	 */
	public void terminate() {
		if (request != null) {
			request.cancel();
		}
	}
}
