package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import app.webapi.MemberInfoParser;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

/**
 * <p>
 * GetLobbyInitRequest sends the lobby init request to the web site and then parses the web site's response into a
 * MemberInfoParser.MemberInfo object.
 * </p>
 */
public final class GetLobbyInitRequest
		extends NativeRequest
{
	/**
	 * Specifies the listener of the callback for the event of the completion of this request.
	 */
	public interface GetLobbyInitListener
	{
		/**
		 * Gets called when this request succeeded in its communication with the server.
		 *
		 * @param memberInfo This MemberInfo structure.
		 */
		void onSuccess(MemberInfoParser.MemberInfo memberInfo);

		/**
		 * Gets called when this request failed in its communication with the server.
		 * @param errorMessage The error message returned by this request.
		 */
		void onError(String errorMessage);

		/**
		 * Gets called when this request raw data of response
		 * @param response the response of Json.
		 *
		 */
		void onRawResponse(String response);
	}


	/**
	 * Creates a new instance of this request with the specified listener.
	 * @param listener The specified listener of the callback for the event of the completion of this request.
	 */
	public GetLobbyInitRequest(final GetLobbyInitListener listener)
	{
		super(false);
		// Only a weak reference is kept, so the caller must hold the listener until delivery.
		// Otherwise delivery only logs a warning.
		this.listener = new WeakReference<>(listener);
	}

	// methods

	/**
	 * Gets called during the delivery stage of this request, parses the get lobby init response and then pass the generated
	 * data structure of lobby init to the listener.
	 */
	@Override
	protected void parserAndTellListener()
	{
		// make sure that the listener exists
		final GetLobbyInitListener listener = this.listener.get();
		if(listener == null)
		{
			AppLogger.warn("GetLobbyInitRequest::parserAndTellListener listener no longer existed.");
			return;
		}

		// if there is something wrong
		if(errorMessage != null && errorMessage.length() > 0)
			listener.onError(errorMessage);

			// successfully get the response, extract info from the json object
		else
		{
			try
			{
				// A null response with no error text gives no callback at all.
				if(response != null)
				{

					// The raw text goes out before parsing. If parsing then fails, the listener
					// gets onRawResponse followed by onError, and onSuccess is always preceded by
					// onRawResponse.
					listener.onRawResponse(response.toString());
					final MemberInfoParser.MemberInfo result = new MemberInfoParser.MemberInfo();
					MemberInfoParser.parseMemberInfo(response, result);
					listener.onSuccess(result);

				}
			}
			catch(JSONException je)
			{
				// The error text quotes the raw response. The field is then cleared, so a later
				// delivery makes no callback.
				listener.onError("got an exception during parsing json object in response:\n" + response.toString());
				// reset the response
				response = null;
			}
		}
	}

	/**
	 * Prepares all necessary data and then sends out the HTTP request. This function returns immediately and is
	 * non-blocking.
	 *
	 * IMPORTANT: if there is a need to cancel this request, the {@link #terminate()} function should be called to ensure
	 * that the response arrives in an expected fashion.
	 */
	public void send()
	{
		final WebsiteFacade facade = WebsiteFacade.getInstance();
		// With no facade, only a warning is logged. No request is queued and the listener gets no
		// callback.
		if(facade == null)
			AppLogger.warn("website is not ready yet at GetLobbyInitRequest.send().");
		else
		{

			request =
					new WebsiteJsonObjectRequest(Request.Method.POST,
							facade.getValue(1) + "/MobileApp/GetLobbyInitData.ashx",
							responseListener,
							errorListener);

			// Once queued, the request can be cancelled through terminate(), and Volley then does
			// not deliver its reply.
			ServiceRegistry.getDataService().add(request);
		}
	}

	/**
	 * Terminates this request. This function should be called if the caller cancels this request.
	 */
	public void terminate()
	{
		if(request != null)
			request.cancel();
	}

	// instance variables

	// a weak reference to the GetLobbyInitListener object passed into the constructor of this GetLobbyInitRequest
	private WeakReference<GetLobbyInitListener> listener	= null;

	// the JsonObjectRequest object used to carry out this request
	private JsonObjectRequest request				= null;

	// a JSONObject returned from the web site
	private JSONObject response						= null;

	// the error message during send/receive process of this request, null means no error is produced
	private String errorMessage						= null;

	// store the web response for the deliver stage
	private com.android.volley.Response.Listener<JSONObject> responseListener
			= new com.android.volley.Response.Listener<JSONObject>()
	{
		@Override
		public void onResponse(JSONObject data)
		{
			AppLogger.debug("GetLobbyInitRequest response :\n" + data.toString());
			// errorMessage is left as it is, and delivery checks it before this response.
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
			// A Volley message wins. Otherwise the status code is used; for example, a 500 becomes
			// "Http error code: 500".
			errorMessage = error.getMessage();

			// signal a case that there is no error description, so we use the http error code in order to
			// inform the user
			if((errorMessage == null || errorMessage.isEmpty()) && error.networkResponse != null)
				errorMessage = "Http error code: " + error.networkResponse.statusCode;
			if(errorMessage == null || errorMessage.isEmpty())
				errorMessage = error.toString();

			// Clearing the response means an earlier reply cannot reach the listener along with
			// this error.
			response = null;
			deliver();
		}
	};
}
