/*
 * Overrides BaseRequest to give a fixed path, version 1 and request type 1.
 */
package app.webapi;

public class VideoCheckRequest extends BaseRequest {

    @Override
    public String getPath() {
        return "/MobileApp/AgGameVideoCheck.ashx";
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public int getRequestType() {
        return 1;
    }
}
