/*
 * Asks the website which of a list of members are online and gives the parsed statuses to a weakly
 * held Listener. The caller passes the member ids to setParameter() and then calls send(), which
 * puts them into the POST parameters and queues a WebsiteJsonArrayRequest. Volley's callbacks
 * store the JSON array or an error message and call deliver(), which reaches
 * parserAndTellListener(). That method reports the error, or converts the array with
 * OnlineStatusApi.parseOnlineStatus and passes the list to onSuccess.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import app.request.JsonArrayRequest;
import app.util.AppLogger;
import app.webapi.OnlineStatusApi;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public final class QueryMemberOnlineRequest extends NativeRequest {
	
	
	public interface Listener {
		
		public void onSuccess(List<OnlineStatusApi.OnlineStatus> response);
		public void onError(String message);
	}
	
	
	/**
	 * Weak, so a pending query does not keep the listener alive; if it has been collected, the
	 * result is only logged.
	 */
	private WeakReference<Listener> listenerRef = null;
	
	private JsonArrayRequest request = null;
	private JSONArray response = null;
	private String errorMessage = null;
	
	/**
	 * Set by setParameter(); it is the caller's own list, so changes made to it before send() are
	 * what get sent.
	 */
	private List<Integer> memberIds = null;
	
	
	private Response.Listener<JSONArray>	responseListener = new Response.Listener<JSONArray>() {
		@Override
		public void onResponse(final JSONArray response) {
			AppLogger.debug("QueryMemberOnlineRequest response :\n" + response.toString());
			QueryMemberOnlineRequest.this.response = response;
			deliver();
		}
	};
	
	
	private Response.ErrorListener		errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(final VolleyError error) {
			QueryMemberOnlineRequest.this.errorMessage = error.getMessage();
			// Picks the HTTP status, and failing that the error's toString(), so a Volley error
			// always leaves a non-empty message.
			if ((QueryMemberOnlineRequest.this.errorMessage == null) || (QueryMemberOnlineRequest.this.errorMessage.isEmpty())) {
				if (error.networkResponse != null) {
					QueryMemberOnlineRequest.this.errorMessage = "Http error code: " + error.networkResponse.statusCode;
				} else {
					QueryMemberOnlineRequest.this.errorMessage = error.toString();
				}
			}
			QueryMemberOnlineRequest.this.response = null;
			deliver();
		}
	};
	
	
	public QueryMemberOnlineRequest(final Listener listener) {
		super(false);
		listenerRef = new WeakReference<Listener>(listener);
	}
	
	@Override
	protected void parserAndTellListener() {
		final Listener listener = listenerRef.get();
		if (listener == null) {
			AppLogger.warn("QueryMemberOnlineRequest::parserAndTellListener listener no longer existed.");
			return;
		}

        // The error takes precedence; if there is neither an error nor an array, the listener is
        // not called.
        if ((errorMessage != null) && (errorMessage.length() > 0)) {
        	listener.onError(errorMessage);
        } else if (response != null) {
        	try {
            	// parseOnlineStatus returns the list directly; a JSONException is reported with
            	// the raw array text.
            	listener.onSuccess(OnlineStatusApi.parseOnlineStatus(response));
        	} catch (final JSONException ex) {
        		listener.onError("got an exception during parsing json object in response:\n" + response.toString());
    			response = null;
        	}
        }
	}
	
	public void send() {
		// Without a facade nothing is queued, and the listener never hears back.
		if (WebsiteFacade.getInstance() == null) {
			AppLogger.warn("website is not ready yet at QueryMemberOnlineRequest.send().");
			return;
		}

		HashMap	map = new HashMap<>();
		// Reads memberIds at send time, so setParameter() has to be called first.
		OnlineStatusApi.putIdList(map, this.memberIds);
		
		// Unlike the encrypted requests, null is passed where they pass a cipher.
		request = new WebsiteJsonArrayRequest(Request.Method.POST,
		    	WebsiteFacade.getInstance().getValue(1) + "/MobileApp/QueryMemberOnline.ashx",
		    	responseListener, errorListener, map, null);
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
	
	public void setParameter(final List<Integer> idList) {
		this.memberIds = idList;
	}

}
