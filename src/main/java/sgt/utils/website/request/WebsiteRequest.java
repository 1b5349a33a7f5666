package sgt.utils.website.request;

import com.android.volley.Response;

import java.util.Map;

import app.request.StringRequest;
import crypto.Encryptor;
import sgt.utils.website.WebsiteFacade;

/**
 * This class is to handle the requests exchanged with Website Server.
 *
 */
public class WebsiteRequest  extends StringRequest {

    /**
     * Constructor.
     *
     * @param method
     * @param url
     * @param listener
     * @param errorListener
     */
    public WebsiteRequest(
            int                       method,
            String                    url,
            Response.Listener<String> listener,
            Response.ErrorListener    errorListener
    ) {
        // No post data and no cipher. WebsiteFacade.getInstance() must be non-null here, or
        // getConfig() throws a NullPointerException.
        super(method, url, listener, errorListener, null, null, WebsiteFacade.getInstance().getConfig());
    }

    /**
     * @param method - Request method type
     * @param url - The URL address
     */
    public WebsiteRequest(
            int                       method,
            String                    url,
            Response.Listener<String> listener,
            Response.ErrorListener    errorListener,
            Map<String, ?>            postData,
            Encryptor                 cipher
    ) {
        // As above, getInstance() must be non-null. postData and cipher are passed through
        // unchanged and may be null.
        super(method, url, listener, errorListener, postData, cipher, WebsiteFacade.getInstance().getConfig());
    }
}
