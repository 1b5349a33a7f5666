/*
 * Fetches encrypted IM settings and gives the caller both the decrypted text and a parsed
 * ImConfig. send() takes the cipher from the facade and queues a string request. The callbacks
 * store the Base64 reply or an error and call deliver(). parserAndTellListener() then
 * Base64-decodes and decrypts the reply, passes the plain text to onRawResponse, and parses it as
 * JSON into an ImConfig for onSuccess. Decryption uses the cipher stored by send(), so it depends
 * on send() having run with the facade available.
 */
package sgt.utils.website.request;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import crypto.AesCipher;
import codec.Base64Codec;
import app.request.StringRequest;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;
import app.util.AppLogger;
import app.webapi.ImConfigApi;

/**
 * 取得 IM 設定資訊.
 */
public final class GetImInfoRequest extends NativeRequest
{
	/**
	 * For a reply that decrypts, onRawResponse is called before onSuccess. It is still called when
	 * the JSON parse fails afterwards, and in that case onError follows it.
	 */
	public interface GetImInfoListener
	{
		void onError(String errorMessage);
		void onSuccess(ImConfigApi.ImConfig config);
		void onRawResponse(String contents);
	}
	
	/**
	 * 外部注入, 理論上不應該有 null 之可能性.
	 */
	private WeakReference<GetImInfoListener> listenerRef  = null;
	
	/**
	 * 本次要用来做解密的 cipher.
	 * 在 send() 的時候會從 {@link WebsiteFacade} 取得.
	 */
	private AesCipher cipher = null;
	
	/**
	 * 如果需要取消, 用這個.
	 */
	private StringRequest request = null;
	
	/**
	 * 收到的 HTTP 資訊.
	 */
	private String response = null;
	
	/**
	 * HTTP 錯誤訊息.
	 */
	private String error = null;
	
	public GetImInfoRequest(GetImInfoListener listener)
	{
		super(false);
		
		listenerRef = new WeakReference<GetImInfoListener>(listener); 
	}
	
	/**
	 * Request 拿到 response 後, 呼叫這里.
	 */
	private Response.Listener<String> responseListener = new Response.Listener<String>()
	{
		@Override
		public void onResponse(String resp)
		{
			AppLogger.debug("GetImInfoRequest response : \n" + resp);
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
			// Falls back to the HTTP status when Volley gives no message, e.g. a 404 reply with a
			// null message becomes "Http error code: 404".
			if ( (error == null || error.isEmpty()) && (err.networkResponse != null) )
				error = "Http error code: " + err.networkResponse.statusCode; 
			response = null;
			deliver();
		}
	};

	@Override
	protected void parserAndTellListener()
	{
		/**
		 * 通知:
		 * - 成功.
		 * - 錯誤.
		 * - 其他.
		 */
		GetImInfoListener listener = listenerRef.get();
		if( listener == null )
		{
			AppLogger.warn("GetImInfoRequest::parserAndTellListener listener no longer existed.");
			return;
		}
		
		// An empty string reply skips decryption and reaches the final branch, where it is
		// reported as an empty response.
		if( error != null && error.length() > 0 )
			listener.onError(error);
		else if( response != null && response.length() != 0 )
		{
			/**
			 * 做解密.
			 */
			byte[] decrypted = cipher.decrypt(Base64Codec.decode(response));
			// A null result from decrypt counts as a decryption failure, and the message includes
			// the raw Base64 reply.
			if( decrypted == null )
			{
				listener.onError("got an exception during doing decryption from im info response string -\n" + response);
				return;
			}
			
			/**
			 * 解密內容轉成 json object 字串.
			 */
			String decryptedStr = new String(decrypted);
			
			try{
				/**
				 * 提供解密後的內容.
				 */
				listener.onRawResponse(decryptedStr);
				
				
				/**
				 * 從解密內容字串轉為 json object.
				 */
				JSONObject json = new JSONObject(decryptedStr);
				AppLogger.debug( "GetImInfoRequest response decryption: \n" + json.toString() );
				ImConfigApi.ImConfig config = new ImConfigApi.ImConfig();
				ImConfigApi.parseResponse(json, config);
				
				listener.onSuccess(config);
			}catch( JSONException e )
			{
				e.printStackTrace();
				// The message carries the reply as received, still encrypted, not the decrypted
				// text.
				listener.onError("got an exception during parsing json object in response:\n" + response.toString());
				response = null;
			}
		}
		else
		{
			listener.onError("GetImInfoRequest has received an empty response.");
		}
	}
	
	public void send()
	{
		WebsiteFacade facade = WebsiteFacade.getInstance();
		if( facade == null )
		{
			// Sets the error and delivers immediately, so the listener learns through onError that
			// the facade is missing; no cipher is fetched on this path.
			error = "website is not ready yet at GetImInfoRequest.send().";
			deliver();
		}
		else
		{
			/**
			 * 會在此時存取 cipher 到 member.
			 */
			cipher = facade.getConfig();
			
			/**
			 * 將 請求 放入 Volley.
			 */
			request = new WebsiteRequest(1,
									 WebsiteFacade.getInstance().getValue(1) + "/MobileApp/GetImInfo.ashx",
									 responseListener,
									 errorListener) ;
			ServiceRegistry.getDataService().addRequest(request);
		}
	}
	
	/**
	 * 停止這個 Request 的執行.
	 */
	public void terminate()
	{
		// Does nothing when send() never built a request.
		if( request != null )
			request.cancel();
	}
}
