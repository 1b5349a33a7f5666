/*
 * Loads the website's system configuration settings as a key-value list and passes the parsed
 * KeyValueApi result to a listener. The Volley callbacks store the JSON result or an error and
 * call deliver(). parserAndTellListener reports a non-empty error first and treats a missing or
 * key-less object as an error; otherwise it parses the object with KeyValueApi.parseKeyValueList.
 * The request is a POST with no parameters, sent to a WebAPI path.
 */
package sgt.utils.website.request;

import com.android.volley.VolleyError;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import app.webapi.KeyValueApi;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class SysConfigRequest extends NativeRequest {

	public interface SysConfigListener {
		void onSuccess(KeyValueApi.KeyValueResult result);
		void onError(String errorMsg);
	}

	protected class DefaultSysConfigListener implements SysConfigListener {
		@Override
		public void onSuccess(KeyValueApi.KeyValueResult result) {
			onSuccess(result);
		}

		@Override
		public void onError(String errorMsg) {
			onError(errorMsg);
		}
	}

	/**
	 * Held as a strong reference, so parserAndTellListener calls it without a liveness check.
	 */
	private SysConfigListener listener = null;

	private	JsonObjectRequest	request = null;
	private	JSONObject			result = null;
	private String error = null;

	private SysConfigRequest() {
		super(true);
		listener = new DefaultSysConfigListener();
	}

	public SysConfigRequest(SysConfigListener listener) {
		super(false);
		this.listener = listener;
	}

	@Override
	protected void parserAndTellListener() {
		if (error != null && error.length() > 0) {
			listener.onError(error);
		}
		else {
			// A reply of {} has no keys, so length() is 0 and it is reported as empty.
			if (result == null || result.length() == 0) {
				listener.onError("GetSysConfigSettingRequest has received an empty response.");
				return;
			}
			try {
				KeyValueApi.KeyValueResult keyValueResult = new KeyValueApi.KeyValueResult();
				KeyValueApi.parseKeyValueList(result, keyValueResult);

				listener.onSuccess(keyValueResult);
			}
			catch (JSONException exception) {
				listener.onError("got an exception during parsing json object in response:\n"+ result.toString());
				result = null;
			}
		}
	}

	private com.android.volley.Response.Listener<JSONObject> responseListener = new com.android.volley.Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			AppLogger.debug("GetSysConfigSettingRequest response :\n"+ response);
			result = response;
			deliver();
		}
	};

	private com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError err) {
			error = err.getMessage();
			// There is no toString fallback. A failure with no message and no network response
			// leaves error null, and the listener then gets the empty-response error.
			if ((error == null || error.isEmpty()) && err.networkResponse != null)
				error = "Http error code: "+ err.networkResponse.statusCode;
			result = null;
			deliver();
		}
	};

	public void send() {
		if (WebsiteFacade.getInstance() == null) {
			// Only logged: the listener is not called when the facade is missing.
			AppLogger.warn("website is not ready yet at GetSysConfigSettingRequest.send().");
		}
		else {
			String url = WebsiteFacade.getInstance().getValue(1) + "/WebAPI/GetSysConfigSetting.ashx";
			request = new WebsiteJsonObjectRequest(com.android.volley.Request.Method.POST, url, responseListener, errorListener);
			ServiceRegistry.getDataService().addRequest(request);
		}
	}

	public void terminate() {
		if (request != null)
			request.cancel();
	}
}
