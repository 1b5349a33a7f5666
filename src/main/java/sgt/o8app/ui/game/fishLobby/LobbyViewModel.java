/*
 * Holds the fish lobby's screen state as LiveData for the layout and the activity. setGroupId
 * records the lobby's group and calls reload, which publishes the filtered game list, shows
 * loading and requests the event rank. The rank listener then posts the banner, the event page and
 * up to three rank rows, and hides loading. Game taps come back through onGameClick, which gives
 * either a launch event or the recharge prompt.
 */
package sgt.o8app.ui.game.fishLobby;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.event.UniqueEvent;
import app.util.AppLogger;
import sgt.o8app.entity.MobileGamesDetail;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.ArcadeFishingEventRankRequest;

/**
 * State of the fish lobby (FishKingLobbyActivity and its layout binding): the games of the
 * lobby's group, the running event (its banner image, the page the banner opens and the top
 * three of its rank), loading, the game to launch, and the recharge prompt.
 */
public class LobbyViewModel extends AndroidViewModel {

    // Bound by the layout.
    public final MutableLiveData<String> title = new MutableLiveData<>("");
    public final MutableLiveData<String> subtitle = new MutableLiveData<>("");
    public final MutableLiveData<String> label = new MutableLiveData<>("");
    public final MutableLiveData<Boolean> visibleFlag = new MutableLiveData<>(false);
    public final MutableLiveData<String> centerSurfaceText = new MutableLiveData<>("");
    public final MutableLiveData<Boolean> loseAnimationVisible = new MutableLiveData<>(false);
    public final MutableLiveData<String> leftSurfaceText = new MutableLiveData<>("");
    public final MutableLiveData<String> topSurfaceText = new MutableLiveData<>("");
    /** The event page the banner opens. */
    public final MutableLiveData<String> selection = new MutableLiveData<>("");

    // Observed by the activity.
    public final MutableLiveData<String> backgroundUrl = new MutableLiveData<>();
    public final MutableLiveData<List<MobileGamesDetail>> gameList = new MutableLiveData<>();
    public final MutableLiveData<UniqueEvent<Integer>> launchEvent = new MutableLiveData<>();
    public final MutableLiveData<Boolean> loadingVisible = new MutableLiveData<>(false);
    public final MutableLiveData<List<ArcadeFishEventRankBean.EventRankRow>> rankList = new MutableLiveData<>();
    public final MutableLiveData<Boolean> showRechargeDialog = new MutableLiveData<>();
    public final MutableLiveData<Float> titleTextSize = new MutableLiveData<>(14f);

    /**
     * Stays -1 until setGroupId is called; since -1 is not 22, the lobby meanwhile counts as a
     * non-trial one.
     */
    private int groupId = -1;

    public LobbyViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Takes the lobby's group, publishes its games and asks for the event rank.
     */
    public void setGroupId(int groupId) {
        this.groupId = groupId;
        reload();
    }

    /**
     * The games of this lobby: group 22 holds the trial games, every other group the rest.
     */
    public List<MobileGamesDetail> getGames() {
        List<MobileGamesDetail> games = new ArrayList<>();
        for (MobileGamesDetail game : GameListManager.getInstance().getGames()) {
            // Both sides compare to 22, so a game is kept when its trial status matches the
            // lobby's. With groupId 22 only group-22 games pass; with groupId 5 every game whose
            // group is not 22 passes, including groups 4 and 7.
            if ((groupId == 22) == (game.groupId == 22)) {
                games.add(game);
            }
        }
        return games;
    }

    /**
     * A game under maintenance is not opened. Without points the recharge prompt shows instead.
     */
    public void onGameClick(MobileGamesDetail detail) {
        if (detail.isMaintain()) {
            return;
        }
        // A balance of 0 or below never launches; the stored points are read at click time, not
        // cached here.
        if (ModelHelper.getDouble(GlobalModel.ProfileKeys.points) <= 0) {
            showRechargeDialog.setValue(true);
            return;
        }
        // setValue here and in reload must run on the main thread; the rank listener uses
        // postValue instead, which works from any thread.
        launchEvent.setValue(new UniqueEvent<>(detail.gameId));
    }

    public void reload() {
        gameList.setValue(getGames());
        // Loading and visibleFlag stay true until the rank reply or its error clears them both.
        loadingVisible.setValue(true);
        visibleFlag.setValue(true);
        new ArcadeFishingEventRankRequest(rankListener).send();
    }

    /**
     * Kept in a field: the request holds its listener weakly. The first event shown for this
     * lobby's kind (one-to-one, or one-to-hundred for group 22) gives the banner, its page and at
     * most three rank rows.
     */
    private final ArcadeFishingEventRankRequest.ArcadeFishingEventRankListener rankListener =
            new ArcadeFishingEventRankRequest.ArcadeFishingEventRankListener() {
        @Override
        public void onSuccess(JSONObject responseJson) {
            // A null bean, a result code other than 1, or no data leaves the banner, page and rank
            // as they were and only hides loading.
            ArcadeFishEventRankBean bean = new Gson().fromJson(responseJson.toString(), ArcadeFishEventRankBean.class);
            if (bean != null && bean.getResultCode() == 1 && bean.getData() != null) {
                for (ArcadeFishEventRankBean.Data data : bean.getData()) {
                    // Group 22 looks for the one-to-hundred flag, every other group for the
                    // one-to-one flag.
                    if (groupId == 22 ? data.getIsShow1to100() : data.getIsShow1to1()) {
                        List<ArcadeFishEventRankBean.EventRankRow> rows = data.getEventRankRows();
                        // The top rows are copied rather than kept as a view of the reply: 5 rows
                        // give the first 3, 2 rows give 2, and null gives an empty list.
                        rankList.postValue(rows == null ? new ArrayList<>() : new ArrayList<>(rows.subList(0, Math.min(3, rows.size()))));
                        backgroundUrl.postValue(data.getWebBigPNG());
                        selection.postValue(data.getEventUrl());
                        // Only the first matching event is shown.
                        break;
                    }
                }
            }
            loadingVisible.postValue(false);
            visibleFlag.postValue(false);
        }

        @Override
        public void onError(String message) {
            AppLogger.error("ArcadeFishingEventRankRequest response Error:\n" + message);
            loadingVisible.postValue(false);
            visibleFlag.postValue(false);
        }
    };
}
