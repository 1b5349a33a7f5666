/*
 * Runs the post-login startup as a chain of server requests. Each listener's success callback
 * stores its data in ModelHelper keys or shared managers and then sends the next request, and
 * every fatal error goes through showError. Once member data arrives, a website connection is
 * opened alongside the chain, and startup completes only after both that connection and the
 * recommended-games step have reported. A one-second ticker counts down from 10, each step resets
 * it, and it reports a timeout when it runs out. Success sets RESULT_OK and finishes after a
 * recharge check; failure clears the shared managers and finishes with RESULT_CANCELED.
 */
package sgt.o8app.ui;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

import app.chat.ChatHistoryStore;
import app.chat.RoomStore;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.pelvitix.laozi.MyApp;
import com.pelvitix.laozi.R;

import festival.FestivalBackground;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.reporting.ErrorReporter;
import sgt.o8app.entity.RecommGameData;
import sgt.o8app.main.AnalyticsHelper;
import sgt.o8app.main.AppConfig;
import sgt.o8app.main.BlacklistManager;
import sgt.o8app.main.ConfigFacade;
import sgt.o8app.main.ConnectivityObserver;
import sgt.o8app.main.CrashDumpUploader;
import sgt.o8app.main.FavoriteListManager;
import sgt.o8app.main.FriendForbiddenManager;
import sgt.o8app.main.FriendManager;
import sgt.o8app.main.GameIconMapping;
import sgt.o8app.main.GameLogFile;
import sgt.o8app.main.ImageLoader;
import sgt.o8app.main.ModuleManager;
import sgt.o8app.main.OpPageManager;
import sgt.o8app.main.RecommGameFilter;
import sgt.o8app.main.RemoteConfigHelper;
import sgt.o8app.main.SettingInfo;
import sgt.o8app.main.UserInfoManager;
import sgt.o8app.ui.game.fishLobby.GameListManager;
import sgt.o8app.ui.game.gameMenu.GameMenuManager;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.api.GetGameList;
import sgt.utils.website.command.InitWebsiteConnection;
import sgt.utils.website.command.LoginCommand;
import sgt.utils.website.model.DataRequest;
import sgt.utils.website.model.GameBase;
import sgt.utils.website.model.GameDetail;
import sgt.utils.website.model.GameInfo;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.CheckRechargeRequest;
import sgt.utils.website.request.ChangeVL1Request;
import sgt.utils.website.request.CloseAPIRequest;
import sgt.utils.website.request.FestivalBgRequest;
import sgt.utils.website.request.GameIconDetailRequest;
import sgt.utils.website.request.GetFriendListRequest;
import sgt.utils.website.request.GetGameListRequest;
import sgt.utils.website.request.GetImInfoRequest;
import sgt.utils.website.request.GetLobbyInitRequest;
import sgt.utils.website.request.GetMemberChatListRequest;
import sgt.utils.website.request.GetMobileBindCheckRequest;
import sgt.utils.website.request.GetOperationPageActivityRequest;
import sgt.utils.website.request.GetRankIconForGameListRequest;
import sgt.utils.website.request.Get08NightEventInfoRequest;
import sgt.utils.website.request.MaintainIPCheckRequest;
import sgt.utils.website.request.QueryAvatarRequest;
import sgt.utils.website.request.RecommGameRequest;
import sgt.utils.website.request.SetDeviceVersionLogRequest;
import sgt.utils.website.request.SettingInfoRequest;
import text.StringJoiner;
import app.util.AppLogger;
import app.util.FullScreenHelper;
import app.util.ScaledHelper;
import app.webapi.ActivityEventApi;
import app.webapi.BannerApi;
import app.webapi.BooleanResultParser;
import app.webapi.EventInfoApi;
import app.webapi.GameCatalogParser;
import app.webapi.ImConfigApi;
import app.webapi.LoginRequests;
import app.webapi.MemberInfoParser;
import app.webapi.RoomMemberApi;
import app.webapi.SidebarConfigApi;
import app.webapi.VirtualTreasureParser;

/**
 * On failure the result intent carries the error text under "error_message"; on success RESULT_OK
 * is set with no intent data.
 */
public class InitializeActivity extends FragmentActivity {

    // 推薦遊戲列表是否已更新
    private boolean recommLoaded = false;
    // 網站連線是否已建立
    private volatile boolean websiteConnected = false;
    // 初始化是否遇到錯誤
    private volatile boolean hasError = false;
    // 錯誤訊息
    private String errorMessage = null;
    /**
     * Kept so cleanupAndExit can terminate the connection; it stays null until a lobby-init reply
     * for a member above VIP level 0 reaches the connection step.
     */
    private InitWebsiteConnection websiteConnection = null;
    /**
     * Main-looper handler that runs timeoutCheck and giftOrderRunnable; it is created in onCreate,
     * so finishInit and finishWithError rely on onCreate having run first.
     */
    private Handler handler = null;
    /**
     * Seconds left for the current step: every step resets it to 10 just before sending its
     * request, and timeoutCheck takes one off per tick, so each request gets roughly ten seconds.
     */
    private int timeoutCountdown = 10;
    /**
     * Set once by finishInit; after that, any further success or error report is ignored.
     */
    private boolean hasResult = false;

    // step 1. Get IMInfo
    private GetImInfoRequest.GetImInfoListener imInfoCallback = new GetImInfoRequest.GetImInfoListener() {
        @Override
        public void onError(String errorMessage) {
            AppLogger.error("receive im info error:\n" + errorMessage);
            // Any failure fetching the chat settings is fatal and ends initialization with the OTP
            // error text.
            showError(getString(R.string.cp_3_connLobbyErr_getOtp));
        }

        @Override
        public void onRawResponse(String json) {

        }

        @Override
        public void onSuccess(ImConfigApi.ImConfig config) {
            // The chat-server hosts, service addresses and per-chat frequency settings are copied
            // straight from the reply into ModelHelper.
            ModelHelper.setString(GlobalModel.XmppKeys.nodeHost, config.ndImUrl);
            ModelHelper.setString(GlobalModel.XmppKeys.host, config.imUrl);
            ModelHelper.setString(GlobalModel.XmppKeys.officialService, config.imPublicService);
            ModelHelper.setString(GlobalModel.XmppKeys.userService, config.imUserService);
            ModelHelper.setString(GlobalModel.XmppKeys.publicJid, config.publicJid);
            ModelHelper.setString(GlobalModel.XmppKeys.systemJid, config.imSystemJid);
            ModelHelper.setString(GlobalModel.XmppKeys.csNameTag, config.csNameTag);
            ModelHelper.setString(GlobalModel.XmppKeys.imPublicChatFrequencySetting, config.publicChatFrequencyAndroid);
            ModelHelper.setString(GlobalModel.XmppKeys.imGroupChatFrequencySetting, config.groupChatFrequencyAndroid);
            ModelHelper.setString(GlobalModel.XmppKeys.imPrivateChatFrequencySetting, config.privateChatFrequencyAndroid);
            // Two fixed contacts are registered under localized nicknames; the chat-list step
            // later creates rooms for these same two addresses.
            GameBase base = new GameBase();
            base.jid = ModelHelper.getCustomerServiceEmail();
            base.nickname = getString(R.string.cp_megatos);
            GameBase egBase = new GameBase();
            egBase.jid = ModelHelper.getGiftCenterEmail();
            egBase.nickname = getString(R.string.cp_megatos_2);
            UserInfoManager.updateUserInfo(base);
            UserInfoManager.updateUserInfo(egBase);
            // Each step resets the countdown just before it sends its request, so the timeout
            // measures only the step now waiting.
            timeoutCountdown = 10;
            new GetLobbyInitRequest(lobbyInitCallback).send();
        }
    };

    // step 2. GetLobbyInit
    private GetLobbyInitRequest.GetLobbyInitListener lobbyInitCallback = new GetLobbyInitRequest.GetLobbyInitListener() {
        @Override
        public void onError(String errorMessage) {
            AppLogger.error("receive lobby init data error:\n" + errorMessage);
            showError(getString(R.string.cp_3_connLobbyErr_lobbyInit));
        }

        @Override
        public void onRawResponse(String json) {
        }

        @Override
        public void onSuccess(MemberInfoParser.MemberInfo memberInfo) {
            // VIP level 0 takes a detour: the account is changed to level 1, the session logs in
            // again, and the chain restarts at step 1, so none of the member data below is stored
            // on this pass.
            if (memberInfo.vipLevel == 0) {
                timeoutCountdown = 10;
                new ChangeVL1Request(changeVl1Callback).send();
            } else {

                if (getIntent().getBooleanExtra("IsWriteIntoAppsflyer", false)) {
                    getIntent().getIntExtra("Source", -1);
                }
                // Member data is written only on the branch above level 0; later steps such as
                // loadGameList read vipLevel back from ModelHelper.
                ModelHelper.setString(GlobalModel.MemberKeys.nickName, memberInfo.nickName);
                ModelHelper.setString(GlobalModel.MemberKeys.account, memberInfo.memberAccount);
                ModelHelper.setInt(GlobalModel.MemberKeys.level, memberInfo.level);
                ModelHelper.setInt(GlobalModel.MemberKeys.vipLevel, memberInfo.vipLevel);
                ModelHelper.setInt(GlobalModel.MemberKeys.memberKind, memberInfo.memberKind);
                ModelHelper.setString(GlobalModel.MemberKeys.imageUrl, memberInfo.imageUrl);
                ModelHelper.setInt(GlobalModel.MemberKeys.appraisal, memberInfo.appraisal);
                ModelHelper.setInt(GlobalModel.MemberKeys.voiceRevoke, memberInfo.voiceRevoke);
                ModelHelper.setLong(GlobalModel.MemberKeys.webLoginEventFlag, memberInfo.webLoginEventFlag);
                ModelHelper.setInt(GlobalModel.MemberKeys.showEditNickNameBtn, memberInfo.showEditNickNameBtn);

                // memberId and isAuthMobile are read from ModelHelper, not from memberInfo, so
                // they show the values stored before this step, such as the isAuthMobile flag
                // written by logoutCallback.
                AppLogger.debugAndSend("Get IS_AUTH_MOBILE", "MemberID: " +
                        ModelHelper.getInt(GlobalModel.MemberKeys.memberId)+
                        " ,IS_AUTH_MOBILE: " +
                        ModelHelper.getBoolean(GlobalModel.MemberKeys.isAuthMobile)+
                        " ,VIP_LEVEL: "+
                        memberInfo.vipLevel+
                        " ,APPRAISAL: "+
                        memberInfo.appraisal+
                        " ,WebloginEventFlag: "+
                        memberInfo.webLoginEventFlag);
                FirebaseCrashlytics.getInstance().setUserId(String.valueOf(
                        ModelHelper.getInt(GlobalModel.MemberKeys.memberId)));

                GameLauncher.init(getApplicationContext());
                AnalyticsHelper.setUserId(String.valueOf(ModelHelper.getInt(GlobalModel.MemberKeys.memberId)));
                AnalyticsHelper.setUserProperty("vip_level", memberInfo.vipLevel);

                // The member's own profile is upserted under the contact address, the same address
                // that RoomStore and ChatHistoryStore get as owner below.
                UserInfoManager.upsertUserInfo(ModelHelper.getContactEmail(), memberInfo.memberId, memberInfo.nickName,
                        memberInfo.imageUrl, memberInfo.level, memberInfo.vipLevel, memberInfo.appraisal);
                // The customer user id is set before start, so the tracking session begins tied to
                // this member id.
                AppsFlyerLib.getInstance().setCustomerUserId(String.valueOf(memberInfo.memberId));
                AppsFlyerLib.getInstance().start(getApplication());

                RoomStore.setOwnerJid(ModelHelper.getContactEmail());
                ChatHistoryStore.setOwnerJid(ModelHelper.getContactEmail());

                // Two branches start here: the settings request continues the step chain, and the
                // website connection below runs on its own. Startup ends only when both the
                // chain's last step and the connection have reported.
                timeoutCountdown = 10;
                new SettingInfoRequest(settingInfoCallback).send();
                // The observer started here is stopped in cleanupAndExit if initialization fails.
                ConnectivityObserver.start(InitializeActivity.this);

                // Game logs are sent and cleared only when a log file exists.
                if (GameLogFile.getLogFile() != null) {
                    GameLogFile.sendAndClearLog();
                }

                // Crash dumps are sent only when collectDumps returns true, and the uploader
                // config is loaded before the upload.
                if (CrashDumpUploader.collectDumps()) {
                    CrashDumpUploader.loadConfig();
                    CrashDumpUploader.upload();
                }

                // F5 defense is off for levels 1 to 5, otherwise taken from the remote config
                int accountLevel = ModelHelper.getInt(GlobalModel.CommonKeys.accountLevel);
                // Example: level 0 is grouped with levels above 5, so a level-0 and a level-7
                // account both take the remote value (default true), while a level-3 account gets
                // false.
                if (accountLevel == 0 || accountLevel > 5) {
                    ModelHelper.setBoolean(GlobalModel.CommonKeys.f5DefenseEnabled, ConfigFacade.getBoolean("is_used_f5_defense", true));
                } else {
                    ModelHelper.setBoolean(GlobalModel.CommonKeys.f5DefenseEnabled, false);
                }

                // onFailed ends initialization with the game-connection error. onSucceeded sets
                // websiteConnected and calls onInitReady, which completes only if the
                // recommended-games step has also finished. The other callbacks do nothing here.
                websiteConnection = new InitWebsiteConnection(new InitWebsiteConnection.ConnectionListener() {
                    @Override
                    public void onFailed(String message) {
                        AppLogger.warn("InitWebsiteConnection", "InitWebsiteConnection error : " + message);
                        // hasError is set before showError, so chain callbacks still in flight
                        // return early even when finishInit already holds a result and ignores
                        // this error.
                        hasError = true;
                        showError(getString(R.string.cp_3_connGameErr_1, message));
                    }

                    @Override
                    public void onFdsConnected() {
                    }

                    @Override
                    public void onSucceeded() {
                        AppLogger.debug("InitWebsiteConnection", "InitWebsiteConnection ok.");
                        websiteConnected = true;
                        onInitReady();
                    }

                    @Override
                    public void onTreasureInfo(String message) {

                    }

                    @Override
                    public void onGroupResponse() {
                    }

                    @Override
                    public void onGroupError(String message) {
                    }

                    @Override
                    public void onTreasureError(String message) {

                    }
                }, null);
                AppLogger.debug("InitWebsiteConnection", "InitWebsiteConnection start.");
                websiteConnection.execute();
            }
        }
    };

    // step 3. CLT_GetTreasureInfo
    private SettingInfoRequest.SettingInfoListener settingInfoCallback = new SettingInfoRequest.SettingInfoListener() {
        @Override
        public void onError(String errorMessage) {
            AppLogger.error("recesettingiinfodata error:\n" + errorMessage);
            showError(getString(R.string.cp_3_connLobbyErr_treasureInfo));
        }

        @Override
        public void onRawResponse(String json) {

        }

        @Override
        public void onSuccess(VirtualTreasureParser.TreasureInfo settingInfo) {
            // Only resultCode 1 is accepted; any other code ends initialization with the same
            // error text as a transport failure.
            if (settingInfo.resultCode == 1) {
                SettingInfo.init(settingInfo);
                timeoutCountdown = 10;
                // This request class is used twice: parameter 1 here for the friend list, then
                // parameter 2 in the next step for the blacklist.
                GetFriendListRequest sfri = new GetFriendListRequest(friendListCallback);
                sfri.setParameter(1);
                sfri.send();
            } else {
                showError(getString(R.string.cp_3_connLobbyErr_treasureInfo));
            }
        }
    };

    // step 4. change VL1 when the VIP level is 0
    private ChangeVL1Request.ChangeVL1Listener changeVl1Callback = new ChangeVL1Request.ChangeVL1Listener() {
        @Override
        public void onError(String errorMessage) {
            AppLogger.error("receive change vl1 error:\n" + errorMessage);
            showError(getString(R.string.cp_3_connLobbyErr_changeVl1));
        }

        @Override
        public void onSuccess(int resultCode, String resultMessage) {
            // Only resultCode 1 continues. The new login is built from the stored login code and
            // device identifiers, doLogout(true) selects the command's logout variant, and the
            // reply goes to logoutCallback.
            if (resultCode == 1) {
                LoginCommand lg = new LoginCommand(logoutCallback);
                String orderID = AnalyticsHelper.getFirebaseInstanceId();
                String imeiID = MyApp.getSerialNumber();
                String deviceId = MyApp.getDeviceUniqueId();
                lg.setParameter(ModelHelper.getString(GlobalModel.CommonKeys.loginCode),
                        MyApp.getDeviceUniqueId(),
                        AppConfig.getLabel(), AppConfig.readHostname(), orderID, imeiID, deviceId);
                lg.doLogout(true);
                lg.execute();
            } else {
                // On refusal the stored login code is cleared before the server's message is
                // shown.
                ModelHelper.setString(GlobalModel.CommonKeys.loginCode, "");
                showError(resultMessage);
            }
        }
    };

    // 5. Logout
    private LoginCommand.Listener logoutCallback = new LoginCommand.Listener() {
        @Override
        public void onLoginResult(LoginRequests.LoginResult r) {
            // A successful login replaces the current id, login code and chat credentials, then
            // loops back to step 1. The next lobby-init pass takes the full-data branch only if
            // the level is no longer 0.
            if (r.result == 1) {
                ModelHelper.setCurrentId(Integer.parseInt(r.imAccount));
                ModelHelper.setString(GlobalModel.CommonKeys.loginCode, r.code);
                ModelHelper.setString(GlobalModel.XmppKeys.imAccount, r.imAccount);
                ModelHelper.setString(GlobalModel.XmppKeys.imPassword, r.imPassword);
                // isVerified 0 maps to false, and any other value maps to true.
                ModelHelper.setBoolean(GlobalModel.MemberKeys.isAuthMobile, r.isVerified == 0 ? false : true);

                timeoutCountdown = 10;
                new GetImInfoRequest(imInfoCallback).send();
            } else {
                showError(r.resultMessage);
            }
        }

        @Override
        public void onDecryptedResponse(String json) {
        }

        @Override
        public void onError(String errorMessage) {
            AppLogger.error("receive logout with login error:\n" + errorMessage);
            showError(getString(R.string.cp_3_connLobbyErr_logout));
        }

        @Override
        public void onWebsiteReady() {
        }
    };

    // step 6. CLT_GetFriendList
    private GetFriendListRequest.GetFriendListListener friendListCallback = new GetFriendListRequest.GetFriendListListener() {
        @Override
        public void onFailure(String errorMessage) {
            AppLogger.error("receive friend list error:\n" + errorMessage);
            showError(getString(R.string.cp_3_connLobbyErr_friendlist));
        }

        @Override
        public void onRawResponse(String json) {

        }

        @Override
        public void onSuccess(List<GameDetail> list) {
            // Replies that arrive after a failure are dropped, so they cannot fill managers that
            // cleanupAndExit has already cleared.
            if (hasError) {
                return;
            }
            // A null list initializes the manager with an empty list, so the manager is always
            // initialized after this step.
            if (list != null) {
                FriendManager.initialize(list);
            } else {
                FriendManager.initialize(new ArrayList<GameDetail>());
            }
            timeoutCountdown = 10;

            GetFriendListRequest blackRequest = new GetFriendListRequest(blacklistCallback);
            blackRequest.setParameter(2);
            blackRequest.send();
        }

    };

    // step 7.1, CLT_GetFriendList, MSG_FRIENDLIST_UPDATE_TYPE_BLACKLIST
    private GetFriendListRequest.GetFriendListListener blacklistCallback = new GetFriendListRequest.GetFriendListListener() {
        @Override
        public void onFailure(String errorMessage) {
            AppLogger.error("receive blacklist error:\n" + errorMessage);
            showError(getString(R.string.cp_3_connLobbyErr_blacklist));
        }

        @Override
        public void onRawResponse(String json) {

        }

        @Override
        public void onSuccess(List<GameDetail> list) {
            if (hasError) {
                return;
            }
            // The blacklist handles null the same way as the friend list: the manager gets an
            // empty list.
            if (list != null) {
                BlacklistManager.init(list);
            } else {
                BlacklistManager.init(new ArrayList<GameDetail>());
            }
            timeoutCountdown = 10;
            new GetMemberChatListRequest(chatListCallback).send();
        }

    };

    /** The request holds its listener weakly; this keeps it until the reply. */
    private QueryAvatarRequest.QueryAvatarListener avatarListener = null;

    // step 7.1.1, CLT_GetMemberChatList
    private GetMemberChatListRequest.GetMemberChatListListener chatListCallback = new GetMemberChatListRequest.GetMemberChatListListener() {
        @Override
        public void onError(String errorMessage) {
            AppLogger.error("receive chat list error:\n" + errorMessage);
            showError(getString(R.string.cp_3_connLobbyErr_chatlist));
        }

        @Override
        public void onJson(String json) {
        }

        @Override
        public void onSuccess(List<DataRequest> list) {
            if (hasError) {
                return;
            }
            // Collects one avatar query per listed room other than the public room; it stays empty
            // when the list is null.
            List<RoomMemberApi.RoomMemberRequest> award = new ArrayList<>();

            // Room sync runs only for a non-null list. With null, stored rooms are neither updated
            // nor dismissed, and roomsNeedingSync keeps its previous value.
            if (list != null && list.size() >= 0) {
                // oldRooms starts as every stored room. Each room the server lists is removed from
                // it, so what is left afterwards are rooms that are no longer on the server list.
                List<RoomStore.StoredRoom> oldRooms = RoomStore.getRooms();
                StringBuilder roomsNeedingSync = new StringBuilder();

                String selfJid = ModelHelper.getString(GlobalModel.XmppKeys.publicJid);
                for (DataRequest data : list) {

                    // Only the first stored room with a matching jid is removed, and the break
                    // ends the inner loop right after the removal so iteration never goes on over
                    // the changed list.
                    for (RoomStore.StoredRoom oldRoom : oldRooms) {
                        if (oldRoom.jid.equals(data.roomJid)) {
                            oldRooms.remove(oldRoom);
                            break;
                        }
                    }

                    // The public room (publicJid) is skipped entirely: no subject update, no
                    // player count and no avatar query.
                    if (!selfJid.equals(data.roomJid)) {
                        // Three cases: a known room only gets its name refreshed; an unknown room
                        // with local history is saved with comma-joined member ids and avatar
                        // URLs; an unknown room without history is queued for a later sync.
                        if (RoomStore.roomExists(data.roomJid)) {
                            RoomStore.setSubject(data.roomJid, data.roomName);
                        } else if (ChatHistoryStore.loadMessages(data.roomJid).size() > 0) {
                            RoomStore.saveRoom(data.roomJid, data.roomName, StringJoiner.join(data.memberIds, ","), StringJoiner.join(data.avatarUrls, ","));
                        } else {
                            // load and sync message history later
                            if (roomsNeedingSync.length() > 0) {
                                // The comma is added only when the list already has an entry, so
                                // queuing rooms A then B gives "A,B".
                                roomsNeedingSync.append(",");
                            }
                            roomsNeedingSync.append(data.roomJid);
                        }
                        // The player count is set for every listed room except the public one,
                        // whichever of the three branches ran.
                        RoomStore.setPlayerCount(data.roomJid, data.playerCount);

                        RoomMemberApi.RoomMemberRequest roomMember = new RoomMemberApi.RoomMemberRequest();
                        roomMember.roomJid = data.roomJid;
                        roomMember.memberIds = data.memberIds;
                        award.add(roomMember);
                    }
                }

                // sync aborted/stale rooms
                if (oldRooms.size() > 0) {
                    // Stored rooms missing from the server list are marked dismissed; rooms
                    // already dismissed are left as they are.
                    for (RoomStore.StoredRoom room : oldRooms) {
                        if (!room.isDismissed) {
                            RoomStore.setDismissed(room.jid, true);
                        }
                    }
                }
                // Overwrites the stored sync list, replacing whatever an earlier run left.
                ModelHelper.setString(GlobalModel.CommonKeys.roomsNeedingSync, roomsNeedingSync.toString());
            }

            // save and sync Customer service room
            String csJid = ModelHelper.getCustomerServiceEmail();
            // Each service room is created only if it is missing, and a null address skips its
            // room.
            if (csJid != null && !RoomStore.roomExists(csJid)) {
                RoomStore.saveRoom(csJid, getString(R.string.cp_megatos), "", "");
                RoomStore.setSortPriority(csJid, -2);
            }

            // save and sync gift player room
            String gpJid = ModelHelper.getGiftCenterEmail();
            if (gpJid != null && !RoomStore.roomExists(gpJid)) {
                RoomStore.saveRoom(gpJid, getString(R.string.cp_megatos_2), "", "");
                // Creating the gift room also sets both priorities: -2 for customer service and -1
                // for the gift room.
                RoomStore.setSortPriority(csJid, -2);
                RoomStore.setSortPriority(gpJid, -1);
            }

            timeoutCountdown = 10;

            // The avatar query is sent only when at least one room was collected. Its errors are
            // only logged, and its results are applied even after the chain has moved on, unless
            // hasError is set.
            if (award.size() > 0) {
                QueryAvatarRequest avatarRequest = new QueryAvatarRequest(avatarListener = new QueryAvatarRequest.QueryAvatarListener() {
                    @Override
                    public void onError(String errorMessage) {
                        AppLogger.error("receive get group avatar url response error:\n" + errorMessage);
                    }

                    @Override
                    public void onSuccess(final List<RoomMemberApi.RoomAvatars> list) {
                        if (hasError) {
                            return;
                        }
                        for (RoomMemberApi.RoomAvatars data : list) {
                            RoomStore.setAvatarUri(data.roomJid, StringJoiner.join(data.avatarUrls, ","));
                        }
                    }
                });
                avatarRequest.setParameter(award);
                avatarRequest.send();
            }

            //開始維護用的API
            new MaintainIPCheckRequest(maintainIpCallback).send();
        }
    };

    // check maintenance IP
    private MaintainIPCheckRequest.MaintainIPCheckListener maintainIpCallback = new MaintainIPCheckRequest.MaintainIPCheckListener() {
        @Override
        public void onError(String errorMessage) {
            AppLogger.error("MaintainIPCheckRequest response Error:\n" + errorMessage);
            // A failure here is fatal; the flag is written as false after showError has already
            // ended initialization.
            showError(getString(R.string.cp_3_connLobbyErr_received));
            ModelHelper.setBoolean(GlobalModel.CommonKeys.maintainIp, false);
        }

        @Override
        public void onRawResponse(String response) {

        }

        @Override
        public void onResult(BooleanResultParser.BooleanResult result) {
            // The server's answer is used only when resultCode is 1 and the remote rd_parameter
            // also enables the check. Otherwise the flag is false, and the game-list step then
            // never bypasses review filtering.
            if (result.resultCode == 1 && isMaintainIp()) {
                ModelHelper.setBoolean(GlobalModel.CommonKeys.maintainIp, result.success);
            } else {
                ModelHelper.setBoolean(GlobalModel.CommonKeys.maintainIp, false);
            }
            timeoutCountdown = 10;
            // The icon step comes next because its mapping decides which games survive review
            // filtering in the game-list step.
            new GameIconDetailRequest(iconDetailCallback).send();
        }
    };

    /**
     * Reached from the mobile-bind step. Errors here are not fatal: they are logged, and the chain
     * still moves on to the rank-icon step.
     */
    private GetOperationPageActivityRequest.GetOperationPageActivityListener opPageCallback = new GetOperationPageActivityRequest.GetOperationPageActivityListener() {
        @Override
        public void onError(String errorMessage) {
            if (hasError) {
                return;
            }
            AppLogger.error("receive get op page response Error:\n" + errorMessage);
            GetRankIconForGameListRequest rp = new GetRankIconForGameListRequest(rankIconCallback);
            rp.send();
        }

        @Override
        public void onSuccess(final SidebarConfigApi.SidebarConfig result) {
            if (hasError) {
                return;
            }
            // The store URL, weekly rank name and jackpot winners go into OpPageManager as the
            // charge URL, pending name and pending title.
            OpPageManager.getInstance().applyConfig(result);
            OpPageManager.getInstance().setChargeUrl(result.storeUrl);
            OpPageManager.getInstance().setPendingName(result.rankWeek);
            OpPageManager.getInstance().setPendingTitle(result.winnersJp);

            GetRankIconForGameListRequest rp = new GetRankIconForGameListRequest(rankIconCallback);
            rp.send();

            // The festival background request runs alongside the rank-icon step and cannot fail
            // initialization; it is sent only on the success path.
            FestivalBgRequest festivalBgRequest = new FestivalBgRequest(lFestivalBackground);
            festivalBgRequest.send();
        }
    };

    private FestivalBgRequest.FestivalBgListener lFestivalBackground = new FestivalBgRequest.FestivalBgListener() {

        @Override
        public void onError(String message) {
            // Festival errors are only logged and reported with the member id.
            AppLogger.debugAndSend("GetFestivalBgRequest response error:", "MemberID: " + ModelHelper.getInt(GlobalModel.MemberKeys.memberId) + " ,msg: " + message);
        }

        @Override
        public void onSuccess(BannerApi.BannerList result) {
            // Only items whose platform string contains "android" are applied; if several match,
            // the last one's URLs remain.
            for (BannerApi.BannerItem item : result.items) {
                if (item.platform.contains("android")) {
                    FestivalBackground fb = FestivalBackground.instance;
                    fb.setTopBarBgUrl(item.topBarBgUrl);
                    fb.setBottomBarBgUrl(item.bottomBarBgUrl);
                    fb.setTopBarSettingUrl(item.topBarSettingUrl);
                    fb.setContentBgUrl(item.contentBgUrl);
                }
            }
        }
    };

    private Get08NightEventInfoRequest.Get08NightEventInfoListener night08EventCallback = new Get08NightEventInfoRequest.Get08NightEventInfoListener() {

        @Override
        public void onSuccess(EventInfoApi.EventInfoResult result) {
            // Each event in the reply is applied with false as the second argument. Errors are
            // only logged, so this side request never blocks startup.
            for (EventInfoApi.EventItem eventItem : result.events) {
                GameMenuManager.getInstance().applyNightEvent(eventItem, false);
            }
        }

        @Override
        public void onError(String message) {
            AppLogger.error("GetNight08EventInfoRequest onError = " + message);
        }
    };

    /**
     * Replaced with a new list on every game-list reply; it holds the one-to-one games that passed
     * filtering.
     */
    List<GameInfo> gameList = new ArrayList<>();

    private GetMobileBindCheckRequest.GetMobileBindCheckListener mobileBindCallback = new GetMobileBindCheckRequest.GetMobileBindCheckListener() {
        @Override
        public void onError(String errorMessage) {
            AppLogger.error("GetMobileBindCheckRequest response Error:\n" + errorMessage);
            showError(getString(R.string.cp_3_connLobbyErr_get_mobile_bind));
        }

        @Override
        public void onSuccess(int bindStatus) {
            // bindStatus 0 stores needMobileBind as true; any other value stores false.
            ModelHelper.setBoolean(GlobalModel.CommonKeys.needMobileBind, bindStatus == 0);
            timeoutCountdown = 10;
            // The operation-page request comes next, and from there on a failure of that request
            // does not stop the chain.
            new GetOperationPageActivityRequest(opPageCallback).send();
        }
    };

    //已獲取的icon資訊,取出遊戲資料
    private GetGameListRequest.Callback gameListCallback = new GetGameListRequest.Callback() {
        @Override
        public void onError4(String errorMessage) {
            AppLogger.error("receive get game list response Error:\n" + errorMessage);
            showError(getString(R.string.cp_3_connLobbyErr_get_list));
        }

        @Override
        public void onRawResponse(String json) {

        }

        @Override
        public void onResponse4(GetGameList.GameListResult result) {
            if (hasError) {
                return;
            }
            // Only resultCode 1 fills the lists; any other code is fatal.
            if (result.resultCode == 1) {

                // in review mode, games that are not excluded by the icon mapping are skipped
                boolean isBlockGame;
                // Review mode is on only when the remote review_version_code equals 300; a parse
                // failure returns 0 and leaves it off.
                if(300 == getReviewVersionCode()){
                    isBlockGame = true;
                } else {
                    isBlockGame = false;
                }

                // A true maintainIp flag overrides review filtering, so every game is kept.
                boolean isVanISH = ModelHelper.getBoolean(GlobalModel.CommonKeys.maintainIp);

                // The manager is cleared before it is filled again, so a repeated reply does not
                // add entries twice.
                gameList = new ArrayList<>();
                GameListManager.getInstance().clearGames();

                // All three loops use the same skip test. Example: with review on and maintainIp
                // false, a game whose type the icon mapping does not mark as excluded is skipped,
                // while an excluded-type game is kept.
                for (final GetGameList.ResponseData gd : result.games1To1) {
                    if (isBlockGame && isGameFiltered(gd.gameID) && !isVanISH) {
                        continue;
                    }
                    GameInfo e = new GameInfo(gd);
                    gameList.add(e);
                    GameListManager.getInstance().addGame(e);
                }

                List<GameInfo> list1To100 = new ArrayList<>();

                for (final GetGameList.ResponseData gd : result.games1To100) {
                    if (isBlockGame && isGameFiltered(gd.gameID) && !isVanISH) {
                        continue;
                    }
                    final GameInfo e = new GameInfo(gd);
                    list1To100.add(e);
                    GameListManager.getInstance().addGame(e);
                }

                // The black list goes to GameMenuManager only; unlike the other two lists, its
                // games are not added to GameListManager.
                List<GameInfo> listBlack = new ArrayList<>();
                for (final GetGameList.ResponseData gd : result.games1To1Black) {
                    if (isBlockGame && isGameFiltered(gd.gameID) && !isVanISH) {
                        continue;
                    }
                    final GameInfo e = new GameInfo(gd);
                    listBlack.add(e);
                }

                GameMenuManager.getInstance().loadGameLists(gameList, list1To100, listBlack);

                ModuleManager.initialize(true);

                AppLogger.info("receive game list Success!");

                timeoutCountdown = 10;

                // The favorites manager is created only after the game lists are loaded;
                // cleanupAndExit destroys it on failure.
                FavoriteListManager.create();
                // The mobile-bind step continues the chain, while the night event request runs on
                // its own beside it.
                new GetMobileBindCheckRequest(mobileBindCallback).send();

                loadNight08Event();
            } else {
                showError(getString(R.string.cp_3_connLobbyErr_get_list));
            }
        }
    };

    private void loadNight08Event() {
        // A side request whose results only reach the game menu; the false flag is passed straight
        // to the request.
        new Get08NightEventInfoRequest(false, night08EventCallback).send();
    }

    private GetRankIconForGameListRequest.GetRankIconForGameListListener rankIconCallback = new GetRankIconForGameListRequest.GetRankIconForGameListListener() {
        @Override
        public void onError(String errorMessage) {
            AppLogger.error("receive get rank icon for game list response Error:\n" + errorMessage);
            showError(getString(R.string.cp_3_connLobbyErr_get_rank));
        }

        @Override
        public void onSuccess(final ActivityEventApi.EventListResult result) {
            if (hasError) {
                return;
            }
            // Rank icons are the last chain step that can fail. resultCode 1 applies them and
            // starts the recommended-games request, which cannot fail initialization.
            if (result.resultCode == 1) {
                GameMenuManager.getInstance().applyRank(result);
                loadRecommendGames();
            } else {
                showError(getString(R.string.cp_3_connLobbyErr_get_rank));
            }
        }
    };

    /**
     * Asks RemoteConfigHelper to fetch, then reads review_version_code from the JSON in
     * rd_parameter. A missing or malformed value, or a missing key, throws JSONException and
     * returns 0. Called on every game-list reply.
     */
    private int getReviewVersionCode(){
        RemoteConfigHelper.fetchRemoteConfig();
        String rd_parameter = RemoteConfigHelper.getString2("rd_parameter", "");

        try {
            JSONObject jsonObject = new JSONObject(rd_parameter);
            int review_version_code = jsonObject.getInt("review_version_code");
            return review_version_code;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Follows the same pattern for is_maintain_ip; any parse failure returns false, which keeps
     * the maintenance flag off.
     */
    private boolean isMaintainIp(){
        RemoteConfigHelper.fetchRemoteConfig();
        String rd_parameter = RemoteConfigHelper.getString2("rd_parameter", "");
        try {
            JSONObject jsonObject = new JSONObject(rd_parameter);
            boolean isMaintain = jsonObject.getBoolean("is_maintain_ip");
            return isMaintain;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    private Runnable timeoutCheck = new Runnable() {
        @Override
        public void run() {

            // Removing any pending copy first means only one tick stays scheduled, even if the
            // runnable was posted twice.
            handler.removeCallbacks(timeoutCheck);
            // At 0 the error matches what is still missing: the step chain if recommLoaded is
            // false, otherwise the game-connection error if only the website is pending. The
            // runnable is not posted again in this branch, so the ticker stops.
            if (timeoutCountdown <= 0) {
                AppLogger.debug("component InitializeActivity", "InitializeActivity.mTimeoutCheck.end ... mHasResult: " + hasResult);
                if (!recommLoaded) {
                    showError(getString(R.string.cp_3_connLobbyErr_timeout));
                } else if (!websiteConnected) {
                    showError(getString(R.string.cp_3_connGameErr_2));
                }
                timeoutCountdown = 10;
            } else {
                AppLogger.debug("component InitializeActivity", "InitializeActivity.mTimeoutCheck.run ...");
                // Example: after a step resets the count to 10, ten ticks bring it to 0 and the
                // next tick reports the timeout, about eleven seconds after the reset.
                timeoutCountdown--;
                handler.postDelayed(timeoutCheck, 1000);
            }
        }
    };

    /** The request holds its listener weakly; this keeps it until the reply. */
    private CloseAPIRequest.CloseAPIListener closeApiListener = null;

    /**
     * Sent after the recommended-games reply, whatever its outcome; errors and result codes other
     * than 1 are only logged.
     */
    private void closeApi(){
        new CloseAPIRequest(closeApiListener = new CloseAPIRequest.CloseAPIListener() {
            @Override
            public void onError(String errorMessage) {
                AppLogger.warn("Close API Request error\n" + errorMessage);
            }

            @Override
            public void onSuccess(int resultCode, String resultMessage) {
                if (resultCode != 1) {
                    AppLogger.warn("Close API Request error\n" + resultMessage);
                }
            }
        }).send();
    }

    /** The request holds its listener weakly; this keeps it until the reply. */
    private RecommGameRequest.RecommGameListener recommGameListener = null;

    /**
     * Last chain step. Success and error both run closeApi, set recommLoaded and call onInitReady,
     * so a failed recommendation never blocks startup; the data is stored only when resultCode is
     * 1.
     */
    private void loadRecommendGames() {
        new RecommGameRequest(recommGameListener = new RecommGameRequest.RecommGameListener() {
            @Override
            public void onError(String message) {
                closeApi();
                recommLoaded = true;
                onInitReady();
            }

            @Override
            public void onSuccess(JSONObject json) {

                // The JSONObject is turned back into text with String.valueOf and then parsed by
                // Gson into RecommGameData.
                RecommGameData data = new Gson().fromJson(
                        String.valueOf(json), RecommGameData.class);
                if (data.getResultCode() == 1) {
                    RecommGameFilter.getInstance().setRecommGameData(data);
                }
                closeApi();
                recommLoaded = true;
                onInitReady();
            }
        }).send();
    }

    /**
     * Sends parameter 2 for accounts above VIP level 0 and 1 otherwise; the lobby-init step stored
     * vipLevel.
     */
    private void loadGameList() {
        GetGameListRequest gameRequest = new GetGameListRequest(gameListCallback);
        if(ModelHelper.getInt(GlobalModel.MemberKeys.vipLevel) > 0) {
            gameRequest.setParameter(2);
        } else {
            gameRequest.setParameter(1);
        }
        gameRequest.send();
    }

    /**
     * Records the failure and cancels both scheduled runnables before tearing down, so neither the
     * timeout nor the recharge check fires afterwards.
     */
    private void finishWithError(String message) {
        errorMessage = message;
        hasError = true;
        handler.removeCallbacks(timeoutCheck);
        handler.removeCallbacks(giftOrderRunnable);
        cleanupAndExit();
    }

    /**
     * The single exit for both outcomes; the hasResult guard makes only the first decisive call
     * count. It is synchronized because both the website connection listener and the request
     * callbacks call it.
     */
    private synchronized void finishInit(boolean result, String message) {
        if (hasResult) {
            return;
        }

        if (result) {
            // A success report waits until both flags are true. If recommendations are done but
            // the connection is not, the countdown restarts at 10, giving the connection a fresh
            // timeout window; if the connection finishes first, the call just returns.
            if (!recommLoaded || !websiteConnected) {
                if (recommLoaded) {
                    AppLogger.debug("component InitializeActivity", "InitializeActivity.onResultOk...mTimeoutCheck...");
                    timeoutCountdown = 10;
                }
                return;
            }
            hasResult = true;
            AppLogger.debug("component InitializeActivity", "InitializeActivity.onResultOk...setResult...");
            // On success the ticker stops and the recharge check runs next. finish is called from
            // that check's callback, so RESULT_OK is already set before the activity closes.
            handler.removeCallbacks(timeoutCheck);
            handler.post(giftOrderRunnable);
            setResult(RESULT_OK);
        } else {
            // hasResult is set before finishWithError, so any error reported during cleanup is
            // ignored.
            hasResult = true;
            finishWithError(message);
        }
    }

    private void showError(String message) {
        // Every fatal error path comes through here as a failed finishInit.
        finishInit(false, message);
    }

    private Runnable giftOrderRunnable = new Runnable() {
        // Posted only from finishInit's success path.
        @Override
        public void run() {
            // check recharge
            new CheckRechargeRequest(giftOrderCallback).send();
        }
    };

    // check recharge
    private CheckRechargeRequest.CheckRechargeListener giftOrderCallback = new CheckRechargeRequest.CheckRechargeListener() {
        @Override
        public void onFailure(String message) {
            // A failed recharge check only logs and finishes; RESULT_OK was already set, so
            // startup still counts as successful.
            AppLogger.warn("check Gift order response Error:\n" + message);
            finish();
        }

        @Override
        public void onSuccess(int orderFlag, String giftListIds, String giftCodes, String giftPicUrl,
                              String giftRuleIntroUrl, String gameFishIds) {
            // The gift order data is stored and giftOrderChecked is set, and the analytics
            // property is true only for orderFlag 2. The picture is then preloaded from
            // getValue(2) joined with giftPicUrl, and only after that does finish run.
            ModelHelper.setInt(GlobalModel.CommonKeys.giftOrderFlag, orderFlag);
            ModelHelper.setString(GlobalModel.CommonKeys.giftCodes, giftCodes);
            ModelHelper.setString(GlobalModel.CommonKeys.giftPicUrl, giftPicUrl);
            ModelHelper.setString(GlobalModel.CommonKeys.giftRuleIntroUrl, giftRuleIntroUrl);
            ModelHelper.setBoolean(GlobalModel.CommonKeys.giftOrderChecked, true);
            AnalyticsHelper.setUserProperty("unrecharged_users", orderFlag == 2);

            ImageLoader.preloadImage(WebsiteFacade.getInstance().getValue(2) + giftPicUrl);
            finish();
        }
    };

    private GameIconDetailRequest.GameIconDetailListener iconDetailCallback = new GameIconDetailRequest.GameIconDetailListener() {
        @Override
        public void onFailure(String message) {
            AppLogger.debugAndSend("GameIconDetailRequest response error:", "MemberID: " + ModelHelper.getInt(GlobalModel.MemberKeys.memberId) + " ,msg: " + message);
            // A transport failure and an empty icon list both end initialization with the
            // server-API error text formatted with 41612.
            String errorMessage = String.format(getString(R.string.cp_3_serverApi_error), 41612);
            showError(errorMessage);
        }

        @Override
        public void onSuccess(List<GameCatalogParser.GameCatalogItem> gameIds) {
            if (hasError) {
                return;
            }
            timeoutCountdown = 10;
            // The icons must be set before loadGameList, because the game-list callback filters
            // games through GameIconMapping.
            if (gameIds.size() > 0) {
                GameIconMapping.setIcons(gameIds);
                loadGameList();
            } else {
                AppLogger.debugAndSend("GameIconDetailRequest response error:", "MemberID: " + ModelHelper.getInt(GlobalModel.MemberKeys.memberId) + " ,msg: list isEmpty");
                String message = String.format(getString(R.string.cp_3_serverApi_error), 41612);
                showError(message);
            }
        }
    };

    private boolean isGameFiltered(int gameId) {
        // True for games whose type the icon mapping does not mark as excluded; these are the
        // games hidden in review mode.
        return !GameIconMapping.isExcludedType(gameId);
    }

    private void onInitReady() {
        // Both parallel branches call this, and finishInit decides whether both have finished.
        finishInit(true, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // API 26: release the orientation of a translucent full-screen activity
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O && FullScreenHelper.isTranslucentFullScreen(this)){
            FullScreenHelper.releaseOrientation(this);
            AppLogger.debug("api 26 全屏橫豎切換 crash");
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.atv8_main);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The wake lock taken here is released in cleanupAndExit on the failure path.
        MyApp.acquireWakeLock(this);
        ScaledHelper.init(this);

        // the same page being created again: report it and kill the process
        if(MyApp.getPageName().equals(getClass().getName())){
            // If the stored page name already equals this class, the activity is being created
            // again. The crash report records whether savedInstanceState was null, then the
            // process is killed and System.exit stops the VM.
            ErrorReporter.reportCrash(new Exception(MyApp.getPageName() + "Class ReCreated " + (savedInstanceState == null)), null);
            Process.killProcess(Process.myPid());
            System.exit(0);
        }
        // Set here and again in onResume, so the check above catches the next re-creation.
        MyApp.setPageName(getClass().getName());

        // The ticker starts before any request is sent, with the countdown at its initial 10.
        handler = new Handler(getMainLooper());
        handler.postDelayed(timeoutCheck, 1000);

        // The shared model is created on demand before the first ModelHelper write below.
        if (!ModelHelper.isModelReady()) {
            ((MyApp) getApplication()).createModel();
        }
        ModelHelper.setBoolean(GlobalModel.CommonKeys.initStarted, true);

        // Step 1 starts here. GameIconMapping.create follows, and the icon mapping is filled only
        // later, by the icon-detail step.
        new GetImInfoRequest(imInfoCallback).send();
        GameIconMapping.create();

        //取得裝置的資訊
        requestExtraInfo();
    }

    /** The request holds its listener weakly; this keeps it until the reply. */
    private SetDeviceVersionLogRequest.SetDeviceVersionLogListener deviceLogListener = null;

    private void requestExtraInfo() {
        SetDeviceVersionLogRequest deviceRequest = new SetDeviceVersionLogRequest(deviceLogListener = new SetDeviceVersionLogRequest.SetDeviceVersionLogListener() {
            @Override
            public void onError(String responseError) {
                ModelHelper.setBoolean(GlobalModel.CommonKeys.deviceLogSent, false);
            }

            @Override
            public void onSuccess(JSONObject response) {
                ModelHelper.setBoolean(GlobalModel.CommonKeys.deviceLogSent, true);
            }
        });
        // The first parameter is an empty string, followed by the Chrome package and version
        // names. The outcome only sets deviceLogSent and never affects initialization.
        deviceRequest.setParams("", MyApp.getChromePackageName(), MyApp.getChromeVersionName());
        deviceRequest.send();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Scaling and the page name are applied again on every resume.
        ScaledHelper.init(this);
        MyApp.setPageName(getClass().getName());

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // BACK returns false without reaching the superclass, so this key skips the superclass's
        // key handling; every other key is passed on to it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Undoes the state that earlier steps filled, so a failed run leaves no partial data in the
     * shared managers; the website connection is terminated only if lobby init created it.
     */
    private void cleanupAndExit() {
        ConnectivityObserver.stop();
        ModuleManager.reset();
        GameMenuManager.getInstance().clear();
        FavoriteListManager.destroy();
        FriendManager.clear();
        BlacklistManager.clear();
        FriendForbiddenManager.reset();
        UserInfoManager.clear();
        SettingInfo.reset();
        if (websiteConnection != null) {
            websiteConnection.terminate();
        }
        // The wake lock from onCreate is released before the canceled result, carrying the stored
        // error text, is returned to the caller.
        MyApp.releaseWakeLock();
        Intent intent = new Intent();
        intent.putExtra("error_message", errorMessage);
        InitializeActivity.this.setResult(RESULT_CANCELED, intent);
        InitializeActivity.this.finish();
    }

}
