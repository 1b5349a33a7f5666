/*
 * Loads the mobile settings from the website and hands a parsed ItemListParser.ItemListResult to a
 * weakly held Listener. send() queues a JSON POST without parameters on the data service; Volley's
 * callbacks store the JSON object or an error message and then call deliver(), which reaches
 * parserAndTellListener(). That method reports errors first, treats a missing or key-less object
 * as an empty response, and otherwise parses the item list and calls onSuccess. A missing
 * WebsiteFacade is reported through the listener rather than being silently ignored.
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
import app.webapi.ItemListParser;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class GetMobileSettingRequest extends NativeRequest {
	
	
	public interface Listener {
		public void onSuccess(ItemListParser.ItemListResult itemListResult);
		public void onError(String message);
	}
	
	
	/**
	 * Weak reference: if the listener is collected before the reply arrives, nothing is reported
	 * beyond a logged warning.
	 */
	private WeakReference<Listener>			listenerRef = null;
	private JsonObjectRequest						request = null;
	
	private JSONObject								response = null;
	private String									errorMessage = null;
	
	
	private Response.Listener<JSONObject>	responseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(final JSONObject response) {
			AppLogger.debug("GetMobileSettingRequest response :\n" + response);
			GetMobileSettingRequest.this.response = response;
			deliver();
		}
	};
	
	
	private Response.ErrorListener		errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(final VolleyError error) {
			GetMobileSettingRequest.this.errorMessage = error.getMessage();
			// Uses the HTTP status when Volley gives no message; with no network response,
			// errorMessage stays null and the empty-response branch reports instead.
			if ((GetMobileSettingRequest.this.errorMessage == null) || (GetMobileSettingRequest.this.errorMessage.isEmpty())) {
				if (error.networkResponse != null) {
					GetMobileSettingRequest.this.errorMessage = "Http error code: " + error.networkResponse.statusCode;
				}
			}
			GetMobileSettingRequest.this.response = null;
			deliver();
		}
	};
	
	
	public GetMobileSettingRequest(final Listener listener) {
		super(false);
		listenerRef = new WeakReference<Listener>(listener);
	}
	
	@Override
	protected void parserAndTellListener() {
		final Listener listener = listenerRef.get();
		if (listener == null) {
			AppLogger.warn("GetMobileSettingRequest::parserAndTellListener listener no longer existed.");
			return;
		}

        if ((errorMessage != null) && (errorMessage.length() > 0)) {
        	listener.onError(errorMessage);
        } else if ((response == null) || (response.length() == 0)) {
        	listener.onError("GetMobileSettingRequest request has received an empty response.");
        } else {
        	try {
        		ItemListParser.ItemListResult itemListResult = new ItemListParser.ItemListResult();
				// parseItemList fills itemListResult in place; a JSONException goes to onError
				// with the raw JSON.
				ItemListParser.parseItemList(response, itemListResult);
            	listener.onSuccess(itemListResult);
        	} catch (final JSONException ex) {
        		listener.onError("got an exception during parsing json object in response:\n" + response.toString());
    			response = null;
        	}
        }
	}
	
	public void send() {
		// Unlike the other requests, this one reports a missing facade synchronously through the
		// listener from inside send(), and queues nothing.
		if (WebsiteFacade.getInstance() == null) {
			errorMessage = "website is not ready yet at GetMobileSettingRequest.send().";
			deliver();
			return;
		}

		// Posts to the WebAPI path instead of MobileApp and sends no parameters.
		request = new WebsiteJsonObjectRequest(Request.Method.POST,
				WebsiteFacade.getInstance().getValue(1) + "/WebAPI/GetMobileSetting.ashx", responseListener,
				errorListener);
		ServiceRegistry.getDataService().addRequest(request);
	}
	
	/**
	 * Does nothing if no request was queued.
	 */
	public void terminate() {
		if (request != null) {
			request.cancel();
		}
	}
}
