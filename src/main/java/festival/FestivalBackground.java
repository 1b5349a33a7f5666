/*
 * Holds four image URLs in one shared instance. A request writes them through the setters, and
 * views read them through the getters. There is no synchronisation: a reader sees whatever was set
 * last, and an empty string before that.
 */
package festival;

/**
 * The festival art of the lobby, from the festival background request (the Android entry of its
 * banner list): top bar, top bar settings icon, content background and bottom bar. Each URL stays
 * empty until the request sets it, and the views then keep their own placeholders.
 */
public class FestivalBackground {

    /**
     * The writer and the readers share this instance, so a value set once is seen everywhere.
     */
    public static final FestivalBackground instance = new FestivalBackground();

    private String topBarBgUrl = "";
    private String topBarSettingUrl = "";
    private String contentBgUrl = "";
    private String bottomBarBgUrl = "";

    public String getTopBarBgUrl() {
        return topBarBgUrl;
    }

    public void setTopBarBgUrl(String url) {
        topBarBgUrl = url;
    }

    public String getTopBarSettingUrl() {
        return topBarSettingUrl;
    }

    public void setTopBarSettingUrl(String url) {
        topBarSettingUrl = url;
    }

    public String getContentBgUrl() {
        return contentBgUrl;
    }

    public void setContentBgUrl(String url) {
        contentBgUrl = url;
    }

    public String getBottomBarBgUrl() {
        return bottomBarBgUrl;
    }

    public void setBottomBarBgUrl(String url) {
        bottomBarBgUrl = url;
    }
}
