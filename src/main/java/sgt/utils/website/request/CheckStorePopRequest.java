package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import app.webapi.ImageUrlParser;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

/**
 * Posts to CheckStorePop.ashx and hands the parsed image URL result, or an error text, to a weakly
 * held listener.
 */
public class CheckStorePopRequest
	extends NativeRequest
{
	// listener to inform the caller of the CheckStorePopRequest that the reqeust has done
	public interface CheckStorePopListener
	{
		void onSuccess(ImageUrlParser.ImageUrlResult result);
		void onError(String error);
	}

	public CheckStorePopRequest(final CheckStorePopListener listener)
	{
		super(false);
		// Only a weak reference is kept, so the caller must hold its own reference until delivery.
		// If the listener has been collected, delivery only logs a warning.
		this.listener = new WeakReference<>(listener);
	}

	@Override
	protected void parserAndTellListener()
	{
		final CheckStorePopListener listener = this.listener.get();
		if(listener == null)
		{
			AppLogger.warn("CheckStorePopRequest::parserAndTellListener listener no longer existed.");
			return;
		}

		// if there is something wrong
		if(this.errorMessage != null && this.errorMessage.length() > 0)
			listener.onError(errorMessage);

		// successfully get the response, extract info from the json object
		else if(this.response != null && this.response.length() > 0)
		{
			// An error text takes priority over any response. If Volley reported an error with no
			// message and no network response, errorMessage stays null and delivery reaches the
			// empty-response error below.
			try
			{
				final ImageUrlParser.ImageUrlResult result = new ImageUrlParser.ImageUrlResult();
				ImageUrlParser.parseImageUrl(response, result);
				listener.onSuccess(result);
			}
			catch(JSONException je)
			{
				// The error text quotes the raw response. The field is then cleared, so any later
				// delivery reports an empty response.
				listener.onError("got an exception during parsing json object in response:\n" + response.toString());
				// reset the response
				this.response = null;
			}
		}
		// a missing or empty response is reported as an error
		else
			listener.onError("CheckStorePopRequest request has received an empty response.");
	}

	public void send()
	{
		final WebsiteFacade facade = WebsiteFacade.getInstance();

		// With no facade, the error is delivered at once and no request is queued.
		if(facade == null)
		{
			errorMessage = "website is not ready yet at CheckStorePopRequest.send().";
			deliver();
		}

		else
		{
			request =
					new WebsiteJsonObjectRequest(Request.Method.POST,
													facade.getValue(1) + "/WebAPI/CheckStorePop.ashx",
													responseListener,
													errorListener);

			ServiceRegistry.getDataService().add(request);
		}
	}

	// cancel the request if it hasn't been finished yet.
	public void terminate()
	{
		// The request stays null until send() queues one. Before that, or after a missing facade,
		// this does nothing.
		if(request != null)
			request.cancel();
	}

	private WeakReference<CheckStorePopListener> listener	= null;
	private JsonObjectRequest request				= null;
	private JSONObject response						= null;
	private String errorMessage						= null;

	// store the web response for the deliver stage
	private com.android.volley.Response.Listener<JSONObject> responseListener
												= new com.android.volley.Response.Listener<JSONObject>()
	{
		@Override
		public void onResponse(JSONObject data)
		{
			AppLogger.debug("CheckStorePopRequest response :\n" + data);
			response = data;
			deliver();
		}
	};

	// an error has occurred, save the error message so that we can pass it to
	// the listener during deliver stage
	private com.android.volley.Response.ErrorListener errorListener
														= new com.android.volley.Response.ErrorListener()
	{
		@Override
		public void onErrorResponse(VolleyError error)
		{
			// A Volley message wins. Only a null or empty one falls back to the status code; for
			// example, a 503 becomes "Http error code: 503".
			errorMessage = error.getMessage();

			// signal a case that there is no error description, so we use the http error code in order to
			// inform the user
			if((errorMessage == null || errorMessage.isEmpty()) && error.networkResponse != null)
				errorMessage = "Http error code: " + error.networkResponse.statusCode;

			// Clearing the response means an earlier reply cannot be reported alongside this
			// error.
			response = null;
			deliver();
		}
	};
}
