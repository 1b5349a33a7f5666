/*
 * Posts a parameterless request to the CheckRefillAmount endpoint and turns the JSON reply into a
 * MemberStatus for a weakly held listener. send() builds the request and queues it with the data
 * service. The Volley callbacks store either the reply or an error message in shared fields and
 * then call deliver(). parserAndTellListener() reads those same fields to choose between onError
 * and onSuccess. When the facade is missing, send() sets the error itself and calls deliver(), so
 * the listener still hears back.
 */
package sgt.utils.website.request;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import app.request.JsonObjectRequest;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;
import app.util.AppLogger;
import app.webapi.MemberStatusParser;

/**
 * API: /MobileApp/CheckRefillAmount.ashx
 * - 無參數
 */
public class CheckRefillAmountRequest extends NativeRequest
{
	
	/**
	 * 通知:
	 * - 成功.
	 * - 錯誤.
	 * - 其他.
	 */
	public interface CheckRefillAmountListener
	{
		void onError(String errorMessage);
		void onSuccess(MemberStatusParser.MemberStatus rxData);
	}
	
	/**
	 * 外部注入, 理論上不應該有 null 之可能性.
	 */
	private WeakReference<CheckRefillAmountListener> listenerRef  = null;
	
	/**
	 * 如果需要取消, 用這個.
	 */
	private JsonObjectRequest request = null;
	
	/**
	 * 收到的 HTTP 資訊.
	 */
	private JSONObject response = null;
	

	
	/**
	 * HTTP 錯誤訊息.
	 */
	private String error = null;
	
	/**
	 * 不需要參數.
	 */
	
	
	public CheckRefillAmountRequest(CheckRefillAmountListener listener)
	{
		super(false);
		
		// Held weakly, so this request does not keep the caller alive; if the caller has been
		// collected by the time the reply is handled, the reply is dropped with only a warning.
		listenerRef = new WeakReference<CheckRefillAmountListener>(listener); 
	}
	
	/**
	 * Request 拿到 response 後, 呼叫這里.
	 */
	private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>()
	{
		@Override
		public void onResponse(JSONObject resp)
		{
			AppLogger.debug("CheckRefillAmountRequest response :\n" + resp);
			response = resp;
			deliver();
		}
	};
	
	/**
	 * Request 呼叫若有 error, 用来捕捉并记录.
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener()
	{
		@Override
		public void onErrorResponse(VolleyError err)
		{
			error = err.getMessage();
			// Falls back to the HTTP status when Volley gives no message, e.g. a null message on a
			// 503 reply yields "Http error code: 503"; with no network response either, the error
			// stays null or empty.
			if ( (error == null || error.isEmpty()) && (err.networkResponse != null) )
				error = "Http error code: " + err.networkResponse.statusCode; 
			// Clearing the reply means that if the error ended up empty, the empty-response branch
			// in parserAndTellListener() is what reports the failure.
			response = null;
			deliver();
		}
	};
	
	@Override
	protected void parserAndTellListener()
	{
		CheckRefillAmountListener listener = listenerRef.get();
		if( listener == null )
		{
			AppLogger.warn("CheckRefillAmountRequest::parserAndTellListener listener no longer existed.");
			return;
		}
		else if( error != null && error.length() > 0 )
		{
			listener.onError(error);
		}
		else
		{
			// A JSONObject with no keys also counts as empty, so a {} reply is reported through
			// onError instead of being parsed.
			if( response == null || response.length() == 0 )
			{
				listener.onError("CheckRefillAmountRequest reqeust has received an empty response.");
				return;
			}

			
			try
			{
				MemberStatusParser.MemberStatus status = new MemberStatusParser.MemberStatus();
				MemberStatusParser.parseMemberStatus(response, status);
				// onSuccess is reached only when parseMemberStatus finished without a
				// JSONException, so the listener never gets a half-filled status from a failed
				// parse.
				listener.onSuccess(status);
			}catch( JSONException e )
			{
				listener.onError("got an exception during parsing json object in response:\n" + response.toString());
				response = null;
			}
		}
	}
	
	public void send()
	{
		WebsiteFacade facade = WebsiteFacade.getInstance();
		if( facade == null )
		{
			error = "website is not ready yet at CheckRefillAmountRequest.send().";
			deliver();
		}
		else
		{
			//無參數
			
			request = new WebsiteJsonObjectRequest( 1,
											 WebsiteFacade.getInstance().getValue(1) + "/MobileApp/CheckRefillAmount.ashx",
											 responseListener,
											 errorListener );
			ServiceRegistry.getDataService().addRequest(request);
		}
	}
	
	/**
	 * 停止這個 Request 的執行.
	 */
	public void terminate()
	{
		if( request != null )
			request.cancel();
	}
	
}
