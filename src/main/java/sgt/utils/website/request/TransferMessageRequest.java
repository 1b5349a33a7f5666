/*
 * Requests the member's transfer messages and hands the parsed ChildAccountApi result to a weakly
 * held listener. The Volley callbacks store either the JSON response or an error text and call
 * deliver(). parserAndTellListener then reports a non-empty error first; otherwise it parses the
 * result with ChildAccountApi.parseChildAccounts into a ChildAccountResult. The POST sends no
 * parameters, a missing WebsiteFacade is delivered as an error, and terminate cancels the queued
 * request.
 */
package sgt.utils.website.request;

import com.android.volley.VolleyError;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import app.webapi.ChildAccountApi;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public final class TransferMessageRequest extends NativeRequest {

	public interface TransferMessageListener {
		void onSuccess(ChildAccountApi.ChildAccountResult result);
		void onError(String errorMsg);
	}

	private WeakReference<TransferMessageListener> listenerRef = null;

	private	JsonObjectRequest	request = null;
	private	JSONObject			result = null;
	private String error = null;

	public TransferMessageRequest(TransferMessageListener listener) {
		super(false);
		listenerRef = new WeakReference<TransferMessageListener>(listener);
	}

	@Override
	protected void parserAndTellListener() {
		TransferMessageListener listener = listenerRef.get();
		// The weakly held listener may already have been collected; the outcome is then dropped
		// with a warning.
		if (listener == null) {
			AppLogger.warn("GetMemberTransferMessageRequest::parserAndTellListener listener no longer existed.");
			return;
		}
		if (error != null && error.length() > 0) {
			listener.onError(error);
		}
		else {
			// With no error and no result, neither onSuccess nor onError is called.
			if (result != null) {
				try {
					ChildAccountApi.ChildAccountResult accountListResult = new ChildAccountApi.ChildAccountResult();
					ChildAccountApi.parseChildAccounts(result, accountListResult);

					listener.onSuccess(accountListResult);
				}
				catch (JSONException exception) {
					listener.onError("got an exception during parsing json object in response:\n"+ result.toString());
					// Cleared so the unparsable response is not kept.
					result = null;
				}
			}
		}
	}

	private com.android.volley.Response.Listener<JSONObject> responseListener = new com.android.volley.Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			AppLogger.debug("GetMemberTransferMessageRequest response :\n"+ response.toString());
			result = response;
			deliver();
		}
	};

	private com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError err) {
			// Three fallbacks are tried in turn: Volley's message, then the HTTP status such as
			// "Http error code: 401", then the error's toString.
			error = err.getMessage();
			if ((error == null || error.isEmpty()) && err.networkResponse != null)
				error = "Http error code: "+ err.networkResponse.statusCode;
			if (error == null || error.isEmpty())
				error = err.toString();
			// Any earlier result is dropped so only this failure is reported.
			result = null;
			deliver();
		}
	};

	public void send() {
		if (WebsiteFacade.getInstance() == null) {
			error = "website is not ready yet at GetMemberTransferMessageRequest.send().";
			deliver();
		}
		else {
			String url = WebsiteFacade.getInstance().getValue(1) +"/MobileApp/GetMemberTransferMessage.ashx";
			request = new WebsiteJsonObjectRequest(com.android.volley.Request.Method.POST, url, responseListener, errorListener);
			ServiceRegistry.getDataService().addRequest(request);
		}
	}

	public void terminate() {
		if (request != null)
			request.cancel();
	}
}
