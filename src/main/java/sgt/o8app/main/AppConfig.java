/*
 * Holds app-wide values in mutable static fields that keep their initial values until
 * initResources(Context) runs. That method rewrites a subset of the broadcast action strings to
 * begin with the app's package name. It also reads pixel sizes from dimension resources into the
 * nested *Dimens holders and loads label from a string resource. The other members are independent
 * helpers: readHostname fetches a system property through reflection, and formatCount chooses
 * between a formatted resource string and a bare number.
 */
package sgt.o8app.main;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import java.lang.reflect.Method;

public class AppConfig {
    
    /**
     * Pixel sizes filled by initResources. Every field here, like those of the sibling *Dimens
     * holders, is 0 until that call, so layout code that reads them earlier gets zero sizes.
     */
    public static class ItemDimens {
        public static int dimen1 = 0;
        public static int dimen2 = 0;
        public static int dimen3 = 0;
        public static int dimen4 = 0;
        public static int dimen5 = 0;
    }
    
    public static class HeaderDimens {
        public static int dimen1 = 0;
        public static int dimen2 = 0;
        public static int dimen3 = 0;
    }
    
    public static class CardDimens {
        public static int dimen1 = 0;
        public static int dimen2 = 0;
    }
    
    public static class OffsetDimens {
        public static int dimen1 = 0;
        public static int dimen2 = 0;
    }
    
    public static class PanelDimens {
        public static int dimen1 = 0;
        public static int dimen2 = 0;
        public static int dimen3 = 0;
    }
    
    public static class ButtonDimens {
        public static int dimen1 = 0;
        public static int dimen2 = 0;
        public static int dimen3 = 0;
    }
    
    public static class ListDimens {
        public static int dimen1 = 0;
        public static int dimen2 = 0;
        public static int dimen3 = 0;
    }
    
    /**
     * A pixel distance read from a dimension resource in initResources; it is 0 before that call.
     */
    public static class MiscDimens {
        public static int keyboardThreshold = 0;
    }
    
    /**
     * Five resource ids kept as literal ints in a fixed order. final only pins the array
     * reference, so its entries can still be overwritten at run time.
     */
    public static final int[] iconResIds = {
        2131165428,
        2131165427,
        2131165424,
        2131165426,
        2131165425,
    };
    
    /**
     * Reaches the non-public static Build.getString through reflection and asks it for the
     * net.hostname system property. Any failure is caught and turns into an empty string, so
     * callers get "" rather than an exception. Failures include a missing or inaccessible method,
     * and a null result whose toString throws.
     */
    public static String readHostname() {
        try {
            Method getString = Build.class.getDeclaredMethod("getString", String.class);
            // Needed because getDeclaredMethod also returns non-public methods, and invoking one
            // of those without this throws IllegalAccessException.
            getString.setAccessible(true);
            return getString.invoke(null, "net.hostname").toString();
        } catch (Exception ex) {
            return "";
        }
    }
    
    /**
     * Intent action names. Entries beginning with a dot are suffixes: initResources rewrites a
     * subset of them in place to packageName + suffix, so their final value is only known after
     * that call. Entries it does not touch, such as fortuneMoney, updateNewsHint or
     * updateSeriesHallGameStatus, keep the literal written here. powerSaveModeChanged is already a
     * full platform action name.
     */
    public static class BroadcastActions {
        public static String pingTimingNotification = ".PingTimingObserver.PING_TIMING_NOTIFICATION";
        public static String mucCreate = ".ui.chat.MucSetting.CREATE_MUC";
        public static String mucUpdateSetting = ".ui.chat.MucSetting.UPDATE_SETTING";

        public static String beforeVideoStartCountdown = ".action.BEFORE_VIDEO_START_COUNTDOWN";
        public static String finishVideo = ".action.FINISH_VIDEO";
        public static String subGameReward = ".action.SUB_GAME_REWARD";
        public static String opNotifyBox = ".action.OP_NOTIFY_BOX";
        public static String bagItemHint = ".action.BAG_ITEM_HINT";
        public static String boxItemUpdate = ".action.BOX_ITEM_UPDATE";
        public static String boxItemOpen = ".action.BOX_ITEM_OPEN";

        public static String fortuneMoney = ".action.FORTUNE_MONEY";
        public static String networkHasConnectivity = ".receivers.NetworkConnectivityReceiver.Action.HAS_CONNECTIVITY";
        public static String networkNoConnectivity = ".receivers.NetworkConnectivityReceiver.Action.NO_CONNECTIVITY";
        public static String updatePoint = ".ui.main.UPDATE_POINT";
        public static String showLaozinightDialog = ".ui.main.SHOW_LAOZINIGHT_DIALOG";
        public static String changeLaozinightGroup = ".ui.main.CHANGE_LAOZINIGHT_GROUP";
        public static String webViewGameLoseContext = ".action.WEB_VIEW_GAME_LOSE_CONTEXT";
        public static String haotianSlotgameRedpointUpdate = ".action.HAOTIAN_SLOTGAME_REDPOINT_UPDATE";

        public static String powerSaveModeChanged = "android.os.action.POWER_SAVE_MODE_CHANGED";

        //Personal Card
        public static String closePersonalCardParentDialog = ".action.CLOSE_PERSONAL_CARD_PARENT_DIALOG";
        
        // Xmpp events
        public static String xmppConnectionChanged = ".action.XMPP_CONNECTION_CHANGED";
        public static String xmppConnectionRetryFail = ".action.XMPP_CONNECTION_RETRY_FAIL";
        public static String xmppNewStatus = ".action.XMPP_NEW_STATUS";
        public static String xmppStopWorkingComplete = ".action.XMPP_STOP_WORKING_COMPLETE";
        
        // Update events
        public static String updateHint = ".action.UPDATE_HINT";
        public static String updateRoomList = ".action.UPDATE_ROOM_LIST";
        public static String updateNewsHint = ".action.UPDATE_NEWS_HINT";
        public static String updateGameMenuStatus = ".action.UPDATE_GAME_MENU_STATUS";
        public static String updateGameRankIcon = ".action.UPDATE_GAME_RANK_ICON";
        public static String updateSettingsHint = ".action.UPDATE_SETTINGS_HINT";
        
        public static String updateChatListAvatar = ".ui.main.UPDATE_CHAT_LIST_AVATAR";
        public static String autoPlayMode = ".ui.main.AUTO_PLAY_MODE";
        public static String exitAndLogout = ".ui.main.EXIT_AND_LOGOUT";
        public static String transferNotification = ".ui.bank.Transfer.TRANSFER_NOTIFICATION";
        
        // Connectivity events
        public static String fdsConnected = ".ConnectivityObserver.FDS_CONNECTED";
        public static String connectionClosed = ".ConnectivityObserver.CONNECTION_CLOSED";
        public static String connectionError = ".ConnectivityObserver.CONNECTION_ERROR";
        public static String normalConnection = ".ConnectivityObserver.NORMAL_CONNECTION";
        public static String loggedOut = ".ConnectivityObserver.LOGGED_OUT";
        public static String forceKick = ".ConnectivityObserver.FORCE_KICK";
        public static String otherDeviceLogIn = ".ConnectivityObserver.OTHER_DEVICE_LOG_IN";
        public static String serverMaintain = ".ConnectivityObserver.SERVER_MAINTAIN";

        // Maintain events
        public static String maintainNotificationSystem = ".MaintainObserver.MAINTAIN_NOTIFICATION_SYSTEM";
        public static String maintainNotificationGame = ".MaintainObserver.MAINTAIN_NOTIFICATION_GAME";
        public static String maintainNotificationEnd = ".MaintainObserver.MAINTAIN_NOTIFICATION_END";
        
        // Series hall game status
        public static String updateSeriesHallGameStatus = "UPDATE_SERIES_HALL_GAME_STATUS";
    }
    
    /**
     * Must run before the fields above are read. It is not idempotent, because each call prepends
     * the package name again. With package a.b, the first call turns ".action.UPDATE_HINT" into
     * "a.b.action.UPDATE_HINT", and a second call turns that into "a.ba.b.action.UPDATE_HINT".
     */
    public static void initResources(Context context) {
        // for self defined actions
        
        final String pkgName = context.getPackageName();
        
        // Receivers and senders must use these rewritten values after this call, not the suffix
        // literals above, or the action strings will not match.
        BroadcastActions.xmppConnectionChanged = pkgName + BroadcastActions.xmppConnectionChanged;
        BroadcastActions.xmppConnectionRetryFail = pkgName + BroadcastActions.xmppConnectionRetryFail;
        BroadcastActions.xmppNewStatus = pkgName + BroadcastActions.xmppNewStatus;
        BroadcastActions.xmppStopWorkingComplete = pkgName + BroadcastActions.xmppStopWorkingComplete;
        BroadcastActions.updateHint = pkgName + BroadcastActions.updateHint;
        BroadcastActions.updateRoomList = pkgName + BroadcastActions.updateRoomList;
        BroadcastActions.updateChatListAvatar = pkgName + BroadcastActions.updateChatListAvatar;
        BroadcastActions.autoPlayMode = pkgName + BroadcastActions.autoPlayMode;
        BroadcastActions.exitAndLogout = pkgName + BroadcastActions.exitAndLogout;
        BroadcastActions.transferNotification = pkgName + BroadcastActions.transferNotification;
        
        BroadcastActions.fdsConnected = pkgName + BroadcastActions.fdsConnected;
        BroadcastActions.connectionClosed = pkgName + BroadcastActions.connectionClosed;
        BroadcastActions.connectionError = pkgName + BroadcastActions.connectionError;
        BroadcastActions.normalConnection = pkgName + BroadcastActions.normalConnection;
        BroadcastActions.loggedOut = pkgName + BroadcastActions.loggedOut;
        BroadcastActions.forceKick = pkgName + BroadcastActions.forceKick;
        BroadcastActions.otherDeviceLogIn = pkgName + BroadcastActions.otherDeviceLogIn;
        BroadcastActions.serverMaintain = pkgName + BroadcastActions.serverMaintain;

        BroadcastActions.maintainNotificationSystem = pkgName + BroadcastActions.maintainNotificationSystem;
        BroadcastActions.maintainNotificationGame = pkgName + BroadcastActions.maintainNotificationGame;
        BroadcastActions.maintainNotificationEnd = pkgName + BroadcastActions.maintainNotificationEnd;
        
        BroadcastActions.pingTimingNotification = pkgName + BroadcastActions.pingTimingNotification;

        BroadcastActions.mucCreate = pkgName + BroadcastActions.mucCreate;
        BroadcastActions.mucUpdateSetting = pkgName + BroadcastActions.mucUpdateSetting;
        BroadcastActions.beforeVideoStartCountdown = pkgName + BroadcastActions.beforeVideoStartCountdown;
        BroadcastActions.finishVideo = pkgName + BroadcastActions.finishVideo;

        BroadcastActions.networkHasConnectivity = pkgName + BroadcastActions.networkHasConnectivity;
        BroadcastActions.networkNoConnectivity = pkgName + BroadcastActions.networkNoConnectivity;

        BroadcastActions.updatePoint = pkgName + BroadcastActions.updatePoint;

        // getDimension returns a float already scaled to pixels for the current display. The int
        // cast drops the fraction, so 10.75 becomes 10.
        Resources res = context.getResources();
        ItemDimens.dimen1 = (int)res.getDimension(2131165668);
        ItemDimens.dimen2 = (int)res.getDimension(2131165665);
        ItemDimens.dimen3 = (int)res.getDimension(2131165664);
        ItemDimens.dimen4 = (int)res.getDimension(2131165663);
        ItemDimens.dimen5 = (int)res.getDimension(2131166037);
        HeaderDimens.dimen1 = (int)res.getDimension(2131165405);
        HeaderDimens.dimen2 = (int)res.getDimension(2131165404);
        HeaderDimens.dimen3 = (int)res.getDimension(2131166039);
        CardDimens.dimen1 = (int)res.getDimension(2131165411);
        CardDimens.dimen2 = (int)res.getDimension(2131165410);
        // These two use getDimensionPixelOffset, which also truncates to an int the same way the
        // casts around them do.
        OffsetDimens.dimen1 = res.getDimensionPixelOffset(2131166221);
        OffsetDimens.dimen2 = res.getDimensionPixelOffset(2131166220);
        PanelDimens.dimen1 = (int)res.getDimension(2131165658);
        PanelDimens.dimen2 = (int)res.getDimension(2131165656);
        PanelDimens.dimen3 = (int)res.getDimension(2131165657);
        ButtonDimens.dimen1 = (int)res.getDimension(2131165281);
        ButtonDimens.dimen2 = (int)res.getDimension(2131165280);
        ListDimens.dimen1 = (int)res.getDimension(2131165904);
        ListDimens.dimen2 = (int)res.getDimension(2131165903);
        MiscDimens.keyboardThreshold = (int)res.getDimension(2131165683);
        // label stays "" until this line runs; getLabel returns whatever it holds at the time of
        // the call.
        label = context.getString(2131755032);
    }

    /**
     * When hasUnread is true, unreadCount is passed as the format argument to a string resource.
     * Otherwise the count is returned as a bare decimal, so 7 gives "7". Negative counts are not
     * rejected, so -1 gives "-1" on the plain path.
     */
    public static String formatCount(Context context, int unreadCount, boolean hasUnread) {
        if (hasUnread) {
            return context.getString(2131755117, unreadCount);
        } else {
            return Integer.toString(unreadCount);
        }
    }

    public static String getLabel() {
        return label;
    }

    /**
     * Although it is declared after the methods, this static field is set to "" when the class
     * loads, before initResources can run.
     */
    public static String label = "";
}
