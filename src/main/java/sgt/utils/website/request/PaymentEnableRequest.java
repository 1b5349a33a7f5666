/*
 * Asks the website which payment groups are enabled for a payment type and hands the parsed
 * GroupListParser result to a weakly held listener. setParameter stores the type that send adds to
 * the POST parameters. The Volley callbacks store a JSON result or an error text and call
 * deliver(), after which parserAndTellListener reports the error first or parses the result. A
 * missing WebsiteFacade is logged and also delivered as an error, and terminate cancels the queued
 * request.
 */
package sgt.utils.website.request;

import com.android.volley.VolleyError;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import app.webapi.GroupListParser;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public final class PaymentEnableRequest extends NativeRequest {

	public interface PaymentEnableListener {
		void onSuccess(GroupListParser.GroupListResult result);
		void onError(String errorMsg);
	}

	private WeakReference<PaymentEnableListener> listenerRef = null;

	private	JsonObjectRequest	request = null;
	private	JSONObject			result = null;
	private String error = null;
	/**
	 * Defaults to 0 and is read only when send builds the parameters, so setParameter has to be
	 * called before send to take effect.
	 */
	private int paymentType = 0;

	public PaymentEnableRequest(PaymentEnableListener listener) {
		super(false);
		listenerRef = new WeakReference<PaymentEnableListener>(listener);
	}

	@Override
	protected void parserAndTellListener() {
		PaymentEnableListener listener = listenerRef.get();
		if (listener == null) {
			AppLogger.warn("PaymentEnableRequest::parserAndTellListener listener no longer existed.");
			return;
		}
		if (error != null && error.length() > 0) {
			listener.onError(error);
		}
		else {
			// If neither error nor result is set, the listener is not called.
			if (result != null) {
				try {
					GroupListParser.GroupListResult groupListResult = new GroupListParser.GroupListResult();
					GroupListParser.parseGroupList(result, groupListResult);

					listener.onSuccess(groupListResult);
				}
				catch (JSONException exception) {
					listener.onError("got an exception during parsing json object in response:\n"+ result.toString());
					result = null;
				}
			}
		}
	}

	private com.android.volley.Response.Listener<JSONObject> responseListener = new com.android.volley.Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			AppLogger.debug("PaymentEnableRequest response :\n"+ response.toString());
			result = response;
			deliver();
		}
	};

	private com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError err) {
			// Fallbacks run in order: Volley's message, then the HTTP status, then the error's own
			// toString. A failure with no message and a 503 response becomes "Http error code:
			// 503".
			error = err.getMessage();
			if ((error == null || error.isEmpty()) && err.networkResponse != null)
				error = "Http error code: "+ err.networkResponse.statusCode;
			if (error == null || error.isEmpty())
				error = err.toString();
			result = null;
			deliver();
		}
	};

	public void send() {
		if (WebsiteFacade.getInstance() == null) {
			AppLogger.warn("website is not ready yet at PaymentEnableRequest.send().");
			// The listener gets this shorter text, while the log keeps the detailed one.
			error = "website is not ready yet.";
			deliver();
		}
		else {
			HashMap<String, Object> params = new HashMap<String, Object>();
			GroupListParser.addGroupParam(params, paymentType);

			String url = WebsiteFacade.getInstance().getValue(1) + "/MobileApp/PaymentEnable.ashx";
			request = new WebsiteJsonObjectRequest(com.android.volley.Request.Method.POST, url, responseListener, errorListener, params, null);
			ServiceRegistry.getDataService().addRequest(request);
		}
	}

	public void terminate() {
		if (request != null)
			request.cancel();
	}

	public void setParameter(int type) {
		paymentType = type;
	}
}
