/*
 * Works as a lazily created singleton holding the URLs and flags used for op pages: event, bag,
 * charge and profile links plus a sidebar config. applyConfig replaces the URL fields and the
 * config from a SidebarConfig. The charge URL is read from the cache when the singleton is created
 * and is written back there by setChargeUrl. Getters combine these fields with profile and cache
 * values read at call time. Only creation is synchronized.
 */
package sgt.o8app.main;

import app.util.AppLogger;
import app.webapi.SidebarConfigApi;

import sgt.o8app.ui.game.GameActivity;
import sgt.o8app.ui.game.GameWebViewActivity;
import sgt.o8app.ui.game.H5GameWebViewActivity;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

public class OpPageManager {

    /**
     * volatile so the double-checked locking below publishes a fully constructed instance to other
     * threads.
     */
    private static volatile OpPageManager  instance;

    private String bonusesIconUrl= "";
    private String eventUrl = "https://op.portal-dev.example/MainFrame/Event/Hot.aspx?platform=android&productname=GP";
    private String bagUrl = "https://op.portal-dev.example/MainFrame/Bag/Bag.aspx?platform=android&productname=GP";
    /**
     * Read from the cache once, when the singleton is first created.
     */
    private String chargeUrl = ModelHelper.getString(GlobalModel.CacheKeys.opIconChargeUrl);
    private String profileUrl ="";
    private String pendingTitle = "";
    private String pendingName = "";
    private String pendingHint = "";
    private boolean enabled = false;

    private SidebarConfigApi.SidebarConfig config = new SidebarConfigApi.SidebarConfig();

    private OpPageManager(){}

    public static OpPageManager getInstance(){
        if (instance == null){
            synchronized (OpPageManager.class){
                if (instance == null){
                    instance = new OpPageManager();
                }
            }
        }
        return instance;
    }

    public String getChargeUrl() {
        // Appends the stored qualification minus one; a stored 1 gives "&isActivity=0". The
        // separator is '&', so chargeUrl must already carry a query part.
        String url = chargeUrl + "&isActivity=" + (ModelHelper.getInt(GlobalModel.CacheKeys.storedValueQualification) - 1);
        AppLogger.debug("OpPageManager", "getChargeUrl :" + url);
        return url;
    }

    public String getProfileUrl(String _memberAccount, int _index) {
        profileUrl = "https://op.portal.example/MainFrame/Profile/Profile.aspx?name=" + _memberAccount + "&productName=" + ModelHelper.getString(GlobalModel.Website.productName) + "&tab=" + _index ;
        // "&ingame=1" is added when any of the three game activities reports a live instance.
        if (GameActivity.getGameActivity() != null || GameWebViewActivity.getInstance()!= null || H5GameWebViewActivity.getInstance()!=null){
            profileUrl = profileUrl + "&ingame=1";
        }
        return profileUrl;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setChargeUrl(String _url) {
        chargeUrl = _url;
        ModelHelper.setString(GlobalModel.CacheKeys.opIconChargeUrl, _url);
    }

    public void applyConfig(SidebarConfigApi.SidebarConfig _config)
    {
        try
        {
            bonusesIconUrl = _config.bonusesIconUrl;
            eventUrl = _config.hotEventUrl;
            bagUrl = _config.bagUrl;
            chargeUrl = _config.storeUrl;
            config = _config;
        }
        catch (Exception ex)
        {

        }
    }

    public String getBagUrl() {
        return bagUrl;
    }

    public String getEventUrl() {
        return eventUrl;
    }

    public String getDefaultProfileUrl(String _name) {
        return getProfileUrl(_name, 1);
    }

    public String getPendingName() {
        return pendingName;
    }

    public String getPendingTitle() {
        return pendingTitle;
    }

    public void setPendingName(String _pendingName) {
        this.pendingName = _pendingName;
    }
    public void setPendingTitle(String _pendingTitle) {
        this.pendingTitle = _pendingTitle;
    }
    public void setEnabled(boolean _isEnabled) {
        this.enabled = _isEnabled;
    }

    public String getRankWeekUrl() {
        // Values come from the last applied config, or from a fresh SidebarConfig before any has
        // been applied.
        return config.rankWeek;
    }

    public String getWinnersJpUrl() {
        return config.winnersJp;
    }

    public void setBackPackUpdated(boolean _isBagNew) {
        // Changes the held config object, which after applyConfig is the same object the caller
        // passed in.
        config.isBagNew = _isBagNew;
    }
}
