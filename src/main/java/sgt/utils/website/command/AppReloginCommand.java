/*
 * Logs in again through a two-step key exchange and refreshes the stored site URLs. execute posts
 * GetKey with RSA key parameters. keyListener then decodes the AES key and iv from the reply,
 * initialises the facade config from them, keeps the resulting session, and posts AppRelogin.
 * reloginListener stores the raw reply, and complete() sends control to parserAndTellListener.
 * That method Base64-decodes and decrypts the reply, parses the login result, rewrites URL slots 1
 * and 2 on success, syncs the facade, and notifies the listener. The errorListener is shared by
 * both requests and feeds errorMessage into the same path.
 */
package sgt.utils.website.command;

import android.os.RemoteException;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import codec.Base64Codec;
import app.request.JsonObjectRequest;
import app.request.StringRequest;
import app.util.AppLogger;
import app.webapi.AesParamsCodec;
import app.webapi.LoginRequests;

import crypto.AesCipher;
import crypto.RsaCipher;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ServiceRegistry;
import sgt.utils.website.request.WebsiteRequest;

// 向官網重新登入，並更新取得的網址。
public final class AppReloginCommand extends NativeCommand {
    
    public AppReloginCommand(ReloginListener listener) {
        // false makes complete() call parserAndTellListener instead of the native response.
        super(false);
        this.listener = listener;
    }
    
    public void execute() {
        // Without the facade there is no base URL, so the command stops here and the listener is
        // never called.
        if (WebsiteFacade.getInstance() == null) {
            AppLogger.warn("website is not ready yet at AppReloginCommand.execute().");
            return;
        }
        
        Map<String,Object> params = new HashMap<String,Object>();
        // The same cipher instance later decodes the key reply in keyListener, so it must stay
        // with this command.
        AesParamsCodec.putKey(cipher, params);
        loginRequest = new JsonObjectRequest(
                1,
                WebsiteFacade.getInstance().getValue(1) +"/MobileApp/GetKey.ashx",
                keyListener, errorListener, params, null);
        ServiceRegistry.getDataService().add(loginRequest);
    }
    
    @Override
    protected void parserAndTellListener() {
        // errorMessage is checked first, so a failure at either request stage is reported here and
        // the listener is dropped.
        if (errorMessage != null) {
            listener.onError(errorMessage);
            listener = null;
            return;
        }
        
        // Reached with a null response when a Volley error carried no message and no network
        // response.
        if (response == null || response.length() == 0) {
            listener.onError("AppReloginCommand has received an empty response.");
            return;
        }
        
        // session was set in keyListener before the relogin request was sent, so it is available
        // once a relogin reply arrives.
        byte[] plain = this.session.decrypt(Base64Codec.decode(response));
        if (plain == null) {
            listener.onError("got an exception during doing decryption from relogin response string -\n" + response);
            return;
        }
        
        String s = new String(plain);
        AppLogger.debug("AppReloginCommand response decryption : \n" + s);
        try {
            listener.onDecrypted(s);
            
            LoginRequests.LoginResult result = new LoginRequests.LoginResult();
            LoginRequests.parseLoginResult(new JSONObject(s), result);
            if(result.result==1){
	            try {
	            	WebsiteFacade instance=WebsiteFacade.getInstance();

	            	if (!result.dataInfoUrl.isEmpty() && result.dataInfoUrl.contains("http:")) {
						instance.setValue(1, "https:" + result.dataInfoUrl.substring(5));
					} else if (!result.dataInfoUrl.isEmpty() && result.dataInfoUrl.contains("https")) {
						instance.setValue(1, result.dataInfoUrl);
					}

					// cdnUrl is written to slot 2 using the same rule as slot 1.
					if (!result.cdnUrl.isEmpty() && result.cdnUrl.contains("http:")) {
						instance.setValue(2, "https:" + result.cdnUrl.substring(5));
					} else if (!result.cdnUrl.isEmpty() && result.cdnUrl.contains("https")) {
						instance.setValue(2, result.cdnUrl);
					}
	            } catch (RemoteException e) {
					e.printStackTrace();
				}
            }

            // The sync and the callback run whatever the result code is; only a result of 1
            // updates the URLs.
            WebsiteFacade.getInstance().syncWebsite();
            listener.onReloginResult(result);
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onError("got an exception during parsing relogin result from a json string -\n" + s);
            response = null;
        }
    }
    
    /**
     * Either request may still be null if that stage was never reached.
     */
    public void terminate() {
        if (loginRequest != null) {
            loginRequest.cancel();
        }
        if (reloginRequest != null) {
            reloginRequest.cancel();
        }
    }
    
    public static interface ReloginListener {
        public void onDecrypted(String responseInfo);
        public void onReloginResult(LoginRequests.LoginResult result);
        public void onError(String message);
    }
    
    private volatile ReloginListener listener = null;
    
    private final RsaCipher cipher = new RsaCipher();
    private AesCipher session = null;
    private JsonObjectRequest loginRequest = null;
    private StringRequest reloginRequest = null;
    private String response = null;
    private String errorMessage = null;
    
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // A missing message falls back to the HTTP status, for example "Http error code: 500";
            // with no network response it stays null or empty.
            errorMessage = error.getMessage();
            if (errorMessage == null || errorMessage.isEmpty()) {
                if (error.networkResponse != null) {
                    errorMessage = "Http error code: " + error.networkResponse.statusCode;
                }
            }
            response = null;
            complete();
        }
    };
    
    private Response.Listener<JSONObject> keyListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject resp) {
            AppLogger.debug("GetAESKey response : \n" + resp.toString());
            AesParamsCodec.AesParams params = new AesParamsCodec.AesParams();
            
            try {
                String aesParam = resp.getString("Data");
                
                AesParamsCodec.decodeAesParams(cipher, aesParam, params);
                // Both key and iv must be at least 16 characters long, or the exchange is treated
                // as failed.
                if (params.key.isEmpty() || params.key.length() < 16
                    || params.iv.isEmpty() || params.iv.length() < 16) {
                    errorMessage = "Data Parser Error !!";
                    complete();
                    return;
                }
            } catch (JSONException e1) {
                errorMessage = e1.getMessage();
                response = null;
                complete();
                return;
            }
            
            try {
                WebsiteFacade o = WebsiteFacade.getInstance();
                // The session is read only after initConfig and syncWebsite, so it reflects the
                // new key and iv.
                o.initConfig(params.key, params.iv);
                o.syncWebsite();
                session = o.getConfig();
            } catch (RemoteException e) {
                errorMessage = e.getMessage();
                response = null;
                complete();
                return;
            }

			// The relogin request sends no parameters and is given the AES session.
			reloginRequest = new WebsiteRequest(
                    1, 
                    WebsiteFacade.getInstance().getValue(1) + "/MobileApp/AppRelogin.ashx",
                    reloginListener, errorListener, null, session);
            ServiceRegistry.getDataService().add(reloginRequest);
        }
    };
    
    private Response.Listener<String> reloginListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String resp) {
            AppLogger.debug("AppReloginCommand response : \n" + resp);
            // The reply is kept raw; decryption happens in parserAndTellListener.
            response = resp;
            complete();
        }
    };
}
