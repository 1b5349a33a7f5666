/*
 * Fetches the festival background banner list from the website and gives the parsed
 * BannerApi.BannerList to a weakly held listener. The response and error callbacks store the JSON
 * result or an error string and call deliver(). parserAndTellListener then reports a non-empty
 * error first; otherwise it parses the result with BannerApi.parseBanners. The request is a POST
 * with no parameters and no cipher, and terminate cancels it once it is queued.
 */
package sgt.utils.website.request;

import com.android.volley.VolleyError;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import app.webapi.BannerApi;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class FestivalBgRequest extends NativeRequest {

	public interface FestivalBgListener {
		void onSuccess(BannerApi.BannerList list);
		void onError(String error);
	}

	private WeakReference<FestivalBgListener> listenerRef = null;

	private JsonObjectRequest request = null;
	private JSONObject		result = null;
	private String			error = null;

	public FestivalBgRequest(FestivalBgListener listener) {
		super(false);
		listenerRef = new WeakReference<FestivalBgListener>(listener);
	}

	@Override
	protected void parserAndTellListener() {
		FestivalBgListener listener = listenerRef.get();
		// The weakly held listener may have been collected, in which case the outcome is dropped
		// with a warning.
		if (listener == null) {
			AppLogger.warn("GetFestivalBgRequest::parserAndTellListener listener no longer existed.");
			return ;
		}

		if (error != null && error.length() > 0) {
			listener.onError(error);
		}
		else {
			// With neither an error nor a result, neither listener method is called.
			if (result != null) {
				try {
					listener.onSuccess(BannerApi.parseBanners(result));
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
			AppLogger.debug("GetFestivalBgRequest response :\n"+ response);
			result = response;
			deliver();
		}
	};

	private com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError err) {
			error = err.getMessage();
			// A message from Volley wins; only when it is empty is the HTTP status used, so 404
			// gives "Http error code: 404".
			if ((error == null || error.isEmpty()) && err.networkResponse != null)
				error = "Http error code: "+ err.networkResponse.statusCode;
			// Otherwise the error's own description is used, so the listener is always told.
			if (error == null || error.isEmpty())
				error = err.toString();
			result = null;
			deliver();
		}
	};

	public void send() {
		if (WebsiteFacade.getInstance() == null) {
			// Only a warning: no request is queued and the listener hears nothing.
			AppLogger.warn("website is not ready yet at GetFestivalBgRequest.send().");
		}
		else {
			String url = WebsiteFacade.getInstance().getValue(1) +"/MobileApp/FestivalBG.ashx";
			request = new WebsiteJsonObjectRequest(com.android.volley.Request.Method.POST, url, responseListener, errorListener, null, null);
			ServiceRegistry.getDataService().addRequest(request);
		}
	}

	public void terminate() {
		if (request != null)
			request.cancel();
	}
}
