/*
 * Fetches a list of game IP strings from the website and hands it to a Listener held strongly. A
 * public constructor runs in Java mode: Volley's callbacks store the JSON object or the error and
 * call deliver(), and parserAndTellListener() converts the object into a sorted list of strings
 * with JsonSorter before calling onSuccess. A private constructor instead turns on native mode and
 * installs a NativeListener, which forwards both listener calls to this class's native methods. In
 * that mode, deliver() calls responseNative() instead of parserAndTellListener().
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import app.webapi.JsonSorter;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public final class GetRealGameIPRequest extends NativeRequest {
	
	
	public interface Listener {
		void onSuccess(final List<String> dataInfo);
		void onError(final String message);
	}
	
	
	/**
	 * Held strongly, unlike the weak references in the sibling requests, so the listener stays
	 * alive until this request is gone.
	 */
	private Listener listener = null;
	
	private JSONObject response = null;
	private String error = null;
	private JsonObjectRequest request = null;
	
	Response.Listener<JSONObject>	responseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(final JSONObject response) {
			AppLogger.debug("GetRealGameIPRequest response : \n" + response);
			
			GetRealGameIPRequest.this.response = response;
			// Clearing error makes a later success win even after an earlier failure.
			GetRealGameIPRequest.this.error = null;
			deliver();
		}
	};
	
	Response.ErrorListener	errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(final VolleyError error) {
			GetRealGameIPRequest.this.error = error.getMessage();
			// When neither a message nor a network response exists, error stays null, and
			// parserAndTellListener() then calls neither method.
			if ((GetRealGameIPRequest.this.error == null) || (GetRealGameIPRequest.this.error.isEmpty())) {
				if (error.networkResponse != null) {
					GetRealGameIPRequest.this.error = "Http error code: " + error.networkResponse.statusCode;
				}
			}
			GetRealGameIPRequest.this.response = null;
			deliver();
		}
	};
	
	
	public GetRealGameIPRequest(final Listener listener) {
		super(false);
		this.listener = listener;
	}
	
	@Override
	protected void parserAndTellListener() {
		// The response is checked before the error, which is the reverse of the sibling requests.
		if (response != null) {
			try {
				// Each entry is logged before the whole list goes to onSuccess; a JSONException's
				// message becomes the onError text.
				List<String> dataInfo = JsonSorter.sortedValues(response);
				for (String data : dataInfo) {
					AppLogger.debug("GetRealGameIPRequest " + data);
				}
				listener.onSuccess(dataInfo);
			} catch (final JSONException e) {
				e.printStackTrace();
				listener.onError(e.getMessage());
			}
		} else if (error != null) {
			listener.onError(error);
		}
	}
	
	public void send() {
		// No facade check here: getInstance() is dereferenced directly.
		request = new WebsiteJsonObjectRequest(Request.Method.POST,
				WebsiteFacade.getInstance().getValue(1) + "/DataInfo/GetRealGameIP.ashx", responseListener,
				errorListener);
		ServiceRegistry.getDataService().addRequest(request);
	}
	
	public void terminate() {
		if (request != null) {
			request.cancel();
		}
	}
	
	
	
	//////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////
	
	private GetRealGameIPRequest() {
		// true selects the native path in deliver().
		super(true);		// use native
		listener = new NativeListener();
	}
	
	private native void onResponse(final List<String> dataInfo);
	private native void onError(final String message);
	
	// forwards the results to the native callbacks
	private class NativeListener implements Listener {
		
		@Override
		public void onError(final String message) {
			try {
				GetRealGameIPRequest.this.onError(message);
			} catch (final Throwable t) {
				t.printStackTrace();
			}
		}
		
		@Override
		public void onSuccess(final List<String> dataInfo) {
			try {
				onResponse(dataInfo);
			} catch (final Throwable t) {
				t.printStackTrace();
			}
		}
		
	}
	
}
