/*
 * Posts to the GetAllGifts endpoint and turns the JSON reply into a GiftInfoResult for a weakly
 * held listener. send queues the request, or, when there is no facade, stores an error and calls
 * deliver at once. The Volley callbacks store either the reply or an error message and call
 * deliver. parserAndTellListener then reports the outcome through onError or onSuccess.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import app.webapi.GiftInfoApi;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;
import sgt.utils.website.model.ValueItem;

public class GetAllGiftsRequest
	extends NativeRequest
{

	public GetAllGiftsRequest(final GetAllGiftsListener listener)
	{
		super(false);
		this.listener = new WeakReference<>(listener);
	}

	// listener to inform the caller of the GetAllGiftsRequest that the reqeust has done
	public interface GetAllGiftsListener
	{
		void onSuccess(GiftInfoApi.GiftInfoResult result);
		void onError(String error);
	}

	@Override
	protected void parserAndTellListener()
	{
		final GetAllGiftsListener listener = this.listener.get();
		if(listener == null)
		{
			AppLogger.warn("GetAllGiftsRequest::parserAndTellListener listener no longer existed.");
			return;
		}

		// An error message takes priority; when there is neither an error nor a response, neither
		// callback runs.
		if(this.errorMessage != null && this.errorMessage.length() > 0)
			listener.onError(errorMessage);
		else if(response != null)
		{
			try
			{
				final GiftInfoApi.GiftInfoResult result = new GiftInfoApi.GiftInfoResult();
				// parseGiftInfo fills the result in place; on a JSONException the raw response is
				// sent to onError and then cleared.
				GiftInfoApi.parseGiftInfo(response, result);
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
			// Set before deliver, so this case reaches the listener through the same error branch
			// as a failed network call.
			errorMessage = "website is not ready yet at GetAllGiftsRequest.send().";
			deliver();
		}
		else
		{
			request =
					new WebsiteJsonObjectRequest(Request.Method.POST,
							facade.getValue(1) + "/MobileApp/GetAllGifts.ashx",
							responseListener,
							errorListener);

			ServiceRegistry.getDataService().add(request);
		}
	}

	public void terminate()
	{
		if(request != null)
			request.cancel();
	}

	private WeakReference<GetAllGiftsListener> listener	= null;
	private JsonObjectRequest request					= null;
	private JSONObject response							= null;
	private String errorMessage							= null;
	private List<ValueItem> filters;

	public void setParameter( List<ValueItem> filters){
		this.filters = filters;
	}

	private com.android.volley.Response.Listener<JSONObject> responseListener
			= new com.android.volley.Response.Listener<JSONObject>()
	{
		@Override
		public void onResponse(JSONObject data)
		{
			AppLogger.debug("GetAllGiftsRequest response :\n" + data);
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
			// Fallback chain: message, then HTTP status, then error.toString(). For example, an
			// error with no message and no network response ends up with its toString text, so
			// errorMessage is non-empty whenever this callback runs.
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
