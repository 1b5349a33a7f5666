/*
 * Abstract description of a website endpoint, which subclasses fill in with its path, base-URL key
 * and HTTP method.
 */
package app.webapi;

/**
 * Describes one website call: the path under the base URL, the base URL slot it is read from
 * (getVersion is the key passed to WebsiteFacade.getValue), and the volley Request.Method.
 */
public abstract class BaseRequest {
    public abstract String getPath();

    public abstract int getVersion();

    public abstract int getRequestType();
}
