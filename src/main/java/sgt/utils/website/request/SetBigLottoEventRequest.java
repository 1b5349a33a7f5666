package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONObject;

import app.request.JsonObjectRequest;
import app.util.AppLogger;
import app.webapi.DataApiRequests;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;

/**
 * <p>
 * This request posts the BigLotto event data to /Event/GetData/SetBigLottoEvent.ashx.
 * </p>
 *
 * <ul>
 * <li>setParameter(parameterKey, parameterValue) - sets the data that is added to the request parameters.
 * </ul>
 */
public class SetBigLottoEventRequest
	extends NativeRequest
{
    /**
     * Specifies the listener of the callback for the event of the completion of this request.
     */
	public interface SetBigLottoEventListener
	{
		/**
		 * Gets called when this request succeeded in its communication with the server.
		 */
		void onSuccess();

		/**
		 * Gets called when this request failed in its communication with the server.
		 * @param errorMessage The error message returned by this request.
		 */
		void onError(String errorMessage);
	}

    /**
     * Creates a new instance of this request with the specified listener.
     * @param listener The specified listener of the callback for the event of the completion of this request.
     */
	public SetBigLottoEventRequest(final SetBigLottoEventListener listener)
	{
		super(false);
		// Unlike the other requests here, the listener is held strongly. It must not be null,
		// because delivery calls it without a check, and it stays reachable as long as this
		// request does.
		this.listener = listener;
	}

    /**
     * Gets called during the delivery stage of this request.
     */
	@Override
	protected void parserAndTellListener()
	{
		// if there is something wrong
		if(errorMessage != null && errorMessage.length() > 0)
			listener.onError(errorMessage);

			// successfully get the response, extract info from the json object
		else if(response != null && response.length() > 0)
			listener.onSuccess();

			// a missing or empty response is reported as an error
		else
			listener.onError("SetBigLottoEventRequest request has received an empty response.");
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
			AppLogger.warn("website is not ready yet at SetBigLottoEventRequest.send().");

		else
		{
			// The key and value come from setParameter. If it was not called first, both are
			// passed on as null.
			HashMap<String, Object> parameters = new HashMap<>();
			DataApiRequests.putDataApiParams(parameters, parameterKey, parameterValue);

			// The base address comes from facade.getValue(8), whereas the other requests in this
			// package use getValue(1). The parameters travel with the POST.
			request =
					new WebsiteJsonObjectRequest(Request.Method.POST,
							facade.getValue(8) + "/Event/GetData/SetBigLottoEvent.ashx",
							responseListener,
							errorListener,
							parameters,
							null);

			// Once queued, the request can be cancelled through terminate(), and Volley then does
			// not deliver its reply.
			ServiceRegistry.getDataService().add(request);
		}
	}

	/**
	 * Specify parameters for this request.
	 *
	 * @param key Specifies the name of the key of this parameters.
	 * @param value Specifies the value of this parameters.
	 */
	public void setParameter(String key, String value)
	{
		// Only one key/value pair is kept, and a second call replaces the first. It must run
		// before send(), which reads these fields.
		parameterKey = key;
		parameterValue = value;
	}

	/**
	 * Terminates this request. This function should be called if the caller cancels this request.
	 */
	// cancel the request if it hasn't been finished yet.
	public void terminate()
	{
		if(request != null)
			request.cancel();
	}

    // listener
	private SetBigLottoEventListener listener = null;

    // the JsonObjectRequest object used to carry out this request
	private JsonObjectRequest request	= null;
	/**
	 * The reply content is never passed on. onSuccess only signals that a non-empty object
	 * arrived.
	 */
	private JSONObject response			= null;
	private String errorMessage			= null;
	private String parameterKey			= null;
	private String parameterValue		= null;

	// store the web response to the SetBigLottoEventRequest request
	private com.android.volley.Response.Listener<JSONObject> responseListener
								= new com.android.volley.Response.Listener<JSONObject>()
	{
		@Override
		public void onResponse(JSONObject data)
		{
			AppLogger.debug("SetBigLottoEventRequest response :\n" + data);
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
			// A Volley message wins. Otherwise the status code is used; for example, a 502 becomes
			// "Http error code: 502".
			errorMessage = error.getMessage();

			// signal a case that there is no error description, so we use the http error code in order to
			// inform the user
			if((errorMessage == null || errorMessage.isEmpty()) && error.networkResponse != null)
				errorMessage = "Http error code: " + error.networkResponse.statusCode;

			// Clearing the response means an earlier reply cannot turn into onSuccess next to this
			// error.
			response = null;
			deliver();
		}
	};
}
