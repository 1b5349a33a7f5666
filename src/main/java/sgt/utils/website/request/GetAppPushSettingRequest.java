/*
 * Posts to the GetAppPushSetting endpoint and parses the JSON reply with SetOpenStatusApi into a
 * SetOpenResult for a weakly held listener. send either queues the request or, without a facade,
 * records an error and calls deliver immediately. The success and error callbacks each fill one of
 * response or errorMessage and then call deliver. parserAndTellListener decides which listener
 * method runs.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import app.webapi.SetOpenStatusApi;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

public class GetAppPushSettingRequest
	extends NativeRequest
{
	// listener to inform the caller of the GetAppPushSettingRequest that the reqeust has done
	public interface GetAppPushSettingListener
	{
		void onSuccess(SetOpenStatusApi.SetOpenResult result);
		void onError(String error);
	}

	public GetAppPushSettingRequest(final GetAppPushSettingListener listener)
	{
		super(false);
		// Only a weak reference is kept; if the listener is collected before delivery, a warning
		// is logged and the result is dropped.
		this.listener = new WeakReference<>(listener);
	}

	@Override
	protected void parserAndTellListener()
	{
		final GetAppPushSettingListener listener = this.listener.get();
		if(listener == null)
		{
			AppLogger.warn("GetAppPushSettingRequest::parserAndTellListener listener no longer existed.");
			return;
		}

		// The error is checked first; when both error and response are null, nothing is reported.
		if(this.errorMessage != null && this.errorMessage.length() > 0)
			listener.onError(errorMessage);
		else if(response != null)
		{
			try
			{
				final SetOpenStatusApi.SetOpenResult result = new SetOpenStatusApi.SetOpenResult();
				// parseResponse fills the result in place; on a JSONException the raw response
				// goes to onError and is then cleared.
				SetOpenStatusApi.parseResponse(response, result);
				listener.onSuccess(result);
			}
			catch(JSONException je)
			{
				listener.onError("got an exception during parsing json object in response:\n" + response.toString());
				// reset the response
				response = null;
			}
		}
	}

	public void send()
	{
		final WebsiteFacade facade = WebsiteFacade.getInstance();
		if(facade == null)
		{
			errorMessage = "website is not ready yet at GetAppPushSettingRequest.send().";
			deliver();
		}
		else
		{
			// The URL is the string returned by the facade's getValue(1) with the endpoint path
			// appended.
			request =
					new WebsiteJsonObjectRequest(Request.Method.POST,
							facade.getValue(1) + "/MobileApp/GetAppPushSetting.ashx",
							responseListener,
							errorListener);

			ServiceRegistry.getDataService().add(request);
		}
	}

	public void terminate()
	{
		// Cancels only a request already created by send; before send, request is null and this
		// does nothing.
		if(request != null)
			request.cancel();
	}

	private WeakReference<GetAppPushSettingListener> listener	= null;
	private JsonObjectRequest request				= null;
	private JSONObject response						= null;
	private String errorMessage						= null;

	private com.android.volley.Response.Listener<JSONObject> responseListener
			= new com.android.volley.Response.Listener<JSONObject>()
	{
		@Override
		public void onResponse(JSONObject data)
		{
			AppLogger.debug("GetAppPushSettingRequest response :\n" + data);
			response = data;
			deliver();
		}
	};

	private com.android.volley.Response.ErrorListener errorListener
			= new com.android.volley.Response.ErrorListener()
	{
		@Override
		public void onErrorResponse(VolleyError error)
		{
			// Example: no message and a network response with status 500 gives "Http error code:
			// 500"; with neither available, error.toString() is used.
			errorMessage = error.getMessage();

			if((errorMessage == null || errorMessage.isEmpty()) && error.networkResponse != null)
				errorMessage = "Http error code: " + error.networkResponse.statusCode;
			if(errorMessage == null || errorMessage.isEmpty())
				errorMessage = error.toString();

			response = null;
			deliver();
		}
	};
}
