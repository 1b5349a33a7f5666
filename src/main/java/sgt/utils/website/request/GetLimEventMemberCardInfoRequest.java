/*
 * Posts to the GetLimEventMemberCardInfo endpoint and maps the JSON reply with Gson onto
 * GetLimEventMemberCardInfo.ResponseData, passing its ResultCode and the whole object to a weakly
 * held listener. send queues the request or, without a facade, stores an error and calls deliver.
 * The Volley callbacks set response or errorMessage and call deliver. parserAndTellListener then
 * picks onError or onSuccess.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.gson.GetLimEventMemberCardInfo;
import sgt.utils.website.internal.ServiceRegistry;

public class GetLimEventMemberCardInfoRequest
	extends NativeRequest
{
	public interface GetLimEventMemberCardInfoListener
	{
		void onSuccess(int resultCode, GetLimEventMemberCardInfo.ResponseData data);
		void onError(String error);
	}

	public GetLimEventMemberCardInfoRequest(final GetLimEventMemberCardInfoListener listener)
	{
		super(false);
		this.listener = new WeakReference<>(listener);
	}

	@Override
	protected void parserAndTellListener()
	{
		final GetLimEventMemberCardInfoListener listener = this.listener.get();
		if(listener == null)
		{
			AppLogger.warn("GetLimEventMemberCardInfoRequest::parserAndTellListener listener no longer existed.");
			return;
		}

		// Every delivery without an error message goes to the Gson branch, whether or not response
		// is set.
		if(this.errorMessage != null && this.errorMessage.length() > 0)
			listener.onError(errorMessage);
		else
		{
			try
			{
				final Gson gson = new Gson();
				// The JSONObject is turned back into text with String.valueOf and parsed again by
				// Gson, so the field names in ResponseData, ResultCode included, must match the
				// JSON keys exactly.
				final GetLimEventMemberCardInfo.ResponseData responseData =
						gson.fromJson(String.valueOf(response),
							GetLimEventMemberCardInfo.ResponseData.class);
				listener.onSuccess(responseData.ResultCode, responseData);
			}
			catch(JsonSyntaxException jse)
			{
				// Syntax failures are logged together with the raw response, and only the
				// exception message reaches the listener.
				jse.printStackTrace();
				AppLogger.error("got an exception during parsing json object in response:\n" + response.toString());
				listener.onError(jse.getMessage());
			}
		}
	}

	public void send()
	{
		final WebsiteFacade facade = WebsiteFacade.getInstance();
		if(facade == null)
		{
			errorMessage = "website is not ready yet at GetLimEventMemberCardInfoRequest.send().";
			deliver();
		}
		else
		{
			request =
					new WebsiteJsonObjectRequest(Request.Method.POST,
							facade.getValue(1) + "/MobileApp/GetLimEventMemberCardInfo.ashx",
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

	private final WeakReference<GetLimEventMemberCardInfoListener> listener;
	private JsonObjectRequest request	= null;
	private JSONObject response			= null;
	private String errorMessage			= null;

	com.android.volley.Response.Listener<JSONObject> responseListener
		= new com.android.volley.Response.Listener<JSONObject>()
	{
		@Override
		public void onResponse(JSONObject data)
		{
			AppLogger.debug("GetLimEventMemberCardInfoRequest response : \n" + data);
			response = data;
			// Clears any earlier error; because parserAndTellListener checks errorMessage first, a
			// success after a failed attempt is then not reported as an error.
			errorMessage = null;
			deliver();
		}
	};

	com.android.volley.Response.ErrorListener errorListener
		= new com.android.volley.Response.ErrorListener(){
		@Override
		public void onErrorResponse(VolleyError volleyError)
		{
			// Fallback order: the message, then "Http error code: " plus the status, then
			// volleyError.toString(), so errorMessage is never empty on this path.
			errorMessage = volleyError.getMessage();

			// signal a case that there is no error description, so we use the http error code in order to
			// inform the user
			if((errorMessage == null || errorMessage.isEmpty()) && volleyError.networkResponse != null)
				errorMessage = "Http error code: " + volleyError.networkResponse.statusCode;
			if(errorMessage == null || errorMessage.isEmpty())
				errorMessage = volleyError.toString();

			response = null;
			deliver();
		}
	};
}
