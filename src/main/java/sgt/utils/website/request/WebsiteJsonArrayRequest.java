/*
 * Wraps JsonArrayRequest so that each request also receives WebsiteFacade's config as its final
 * constructor argument, next to an optional parameter map and cipher. Both constructors call
 * WebsiteFacade.getInstance() without a null check, so callers in this package build one only
 * after seeing a facade.
 */
package sgt.utils.website.request;

import com.android.volley.Response;

import java.util.Map;

import org.json.JSONArray;

import app.request.JsonArrayRequest;
import crypto.Encryptor;
import sgt.utils.website.WebsiteFacade;

public class WebsiteJsonArrayRequest extends JsonArrayRequest
{
    /**
     * Shorthand form that passes null for both the parameter map and the caller's cipher.
     */
    public WebsiteJsonArrayRequest(int method, String requestURLFormat, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener)
    {
        super(method, requestURLFormat, listener, errorListener, null, null, WebsiteFacade.getInstance().getConfig());
    }

    public WebsiteJsonArrayRequest(int method, String requestURLFormat,
                          Response.Listener<JSONArray> listener, Response.ErrorListener errorListener,
                          Map<String, ?> requestParamMap, Encryptor config)
    {
        super(method, requestURLFormat, listener, errorListener, requestParamMap, config, WebsiteFacade.getInstance().getConfig());
    }
}
