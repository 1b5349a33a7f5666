/*
 * Shows the member's virtual cards in a filterable list and turns a tap on a card into a launch of
 * that card's game. On resume it fetches the prize configuration into the static prizeList and
 * fetches the member's cards. Only cards of type 1 are kept in allCards, narrowed by the game,
 * deadline and type filters in applyFilters, and handed to VirtualCardAdapter. A tap runs useCard,
 * which checks VIP level, maintenance and module download state. It may start a download and retry
 * the same card once ModuleUpdateListener reports the module finished; otherwise it shows a
 * confirm dialog whose OK calls launchGame. prizeList maps a card's itemType to a group id, name
 * and bet, so group lookups and launches give real values only after it has loaded.
 */
package app.virtualcard;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseFragment;
import app.binding.DialogBinding;
import app.dialog.AlertDialogBuilder;
import app.dialog.WaitingDialog;
import app.util.AppLogger;
import app.util.CommonUtils;
import app.util.ScaledHelper;

import app.webapi.CardListApi.CardItem;
import app.webapi.CardListApi.CardListResult;
import app.webapi.GameTypeParser;
import app.webapi.ItemParser.Item;
import app.webapi.ItemTypeListParser.ItemType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import sgt.o8app.R;
import sgt.o8app.dialog.NewCommonDialog;
import sgt.o8app.main.AnalyticsHelper;
import sgt.o8app.main.GameIconMapping;
import sgt.o8app.main.GameNameListManager;
import sgt.o8app.main.GiftItemRuleManager;
import sgt.o8app.main.ModuleManager;
import sgt.o8app.main.NewHandFirstOrderChooser;
import sgt.o8app.main.SettingInfo;
import sgt.o8app.ui.NewMainActivity;
import sgt.o8app.ui.common.ActivityDialog;
import sgt.o8app.ui.common.ArcProgressDrawable;
import sgt.o8app.ui.common.ResultDialog;
import sgt.o8app.ui.game.GameActivity;
import sgt.o8app.ui.game.GameMenuFragment;
import sgt.o8app.ui.game.GameWebViewActivity;
import sgt.o8app.ui.game.H5GameWebViewActivity;
import sgt.o8app.ui.game.LoadingActivity;
import sgt.o8app.ui.game.FlagChecks;
import sgt.o8app.ui.game.fishLobby.GameListManager;
import sgt.o8app.ui.game.gameMenu.GameMenuItem;
import sgt.o8app.ui.game.gameMenu.GameMenuManager;
import sgt.o8app.ui.game.seriesHall.SeriesHallWebViewActivity;
import sgt.o8app.ui.login.RegisterActivity;
import sgt.o8app.ui.settings.DeadlineActivity;
import sgt.o8app.ui.settings.GameNameActivity;
import sgt.o8app.ui.settings.TypeActivity;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.fdsapi.VirtualTreasure;
import sgt.utils.website.model.GameInfo;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.observer.VirtualTreasureObserver;
import sgt.utils.website.request.GetGameListforRecordRequest;
import sgt.utils.website.request.GetItemListRequest;
import sgt.utils.website.request.MemberVTList2Request;
import sgt.utils.website.request.VisualPrizeListRequest;
import sgt.utils.website.updator.ModuleListener;
import sgt.utils.website.updator.ModuleVersionState;

/**
 * Keeps its view across onCreateView calls. Several fields hold state shared between network
 * callbacks, the module listener and dialog listeners, so they must be read and written in the
 * order the comments below describe.
 */
public class VirtualCardFragment extends BaseFragment {

    /**
     * Inflated once and reused, so views found in bindViews stay valid when the fragment's view is
     * requested again.
     */
    private View rootView = null;

    private RelativeLayout gameNameLayout = null;
    private TextView gameNameText = null;
    private RelativeLayout deadlineLayout = null;
    private TextView deadlineText = null;
    private RelativeLayout typeLayout = null;
    private TextView typeText = null;

    private RecyclerView cardList = null;
    private TextView emptyText = null;

    /**
     * Filter values that applyFilters treats as "no filter": gameFilter 0, deadlineFilter 2 and
     * typeFilter 0. Any other value must match a card field exactly.
     */
    private int gameFilter = 0;
    private int deadlineFilter = 2;
    private int typeFilter = 0;

    /**
     * Holds only the type 1 cards from the last successful card request; refreshCards rebuilds the
     * adapter contents from it each time a filter changes.
     */
    private List<CardItem> allCards = new ArrayList<>();
    private VirtualCardAdapter cardAdapter;
    private ActivityDialog prizeDialog = null;
    /**
     * Stays null until the prize list has loaded once; onSafeResume uses null to decide whether to
     * request the prize list or re-register the existing observer.
     */
    private VirtualTreasureObserver treasureObserver = null;

    /**
     * Schedules the delayed retry of a card after its module download finishes.
     */
    private Handler handler2 = new Handler();
    private ModuleUpdateListener updateListener = null;
    /**
     * selectedPosition is the adapter index of the card being used, or -1 for none; getGroupId2,
     * launchGame and every analytics call read the card at this index.
     */
    private int selectedPosition = -1;
    /**
     * Index of a card waiting for a module download, or -1. Cleared on pause, on download error,
     * after the delayed retry, and when useCard passes all its checks.
     */
    private int pendingPosition = -1;

    /**
     * Static, so it is shared by every instance of this fragment. It is filled by
     * prizeListCallback and searched linearly by itemType.
     */
    public static List<PrizeConfig> prizeList = new ArrayList<PrizeConfig>();

    /**
     * Set true right after the requests are sent in onSafeResume, before any response arrives, and
     * false on pause.
     */
    public boolean loaded = false;
    /**
     * True while the use-confirm dialog is open. It stops a second dialog and blocks the delayed
     * retry; dismissListener resets it.
     */
    public boolean dialogShowing = false;

    /**
     * A new dialog is created on each resume; whichever card or rule callback ends the loading
     * dismisses it.
     */
    private WaitingDialog loadingDialog = null;

    @Override
    protected int getLayoutId() {
        return 2131493089;
    }

    @Override
    protected void onSafeCreate() {
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();

        // Undoes the registrations from registerObserver and bindViews so treasure and module
        // callbacks stop reaching a destroyed fragment.
        unregisterObserver();
        ModuleManager.removeStatusListener(updateListener);
    }

    @Override
    protected void onSafePause() {
        super.onSafePause();

        // Dropping the pending card means a download that finishes while the fragment is paused
        // does not open a dialog for it.
        loaded = false;
        pendingPosition = -1;

        // The observer object is kept and is registered again by onSafeResume.
        unregisterObserver();
    }

    @Override
    protected void onSafeResume() {
        loadingDialog = new WaitingDialog(requireContext());
        // Stays up until cardCallback or ruleCallback dismisses it.
        loadingDialog.showWithMessage(this.getString(2131756005));

        // A non-null observer means the prize list has already loaded, so only re-registration is
        // needed. Otherwise the prize list is requested, and its success creates and registers the
        // observer.
        if(treasureObserver != null) {
            registerObserver();
        }
        else {
            new VisualPrizeListRequest(prizeListCallback).send();
        }


        MemberVTList2Request request = new MemberVTList2Request(cardCallback);
        // When any of the three game screens is alive, the request carries the profile's game id,
        // group id and the bet stored by launchGame; otherwise it is sent without parameters.
        if (GameActivity.getGameActivity() != null || H5GameWebViewActivity.getInstance() != null || GameWebViewActivity.getInstance() != null) {
            request.setParameter(
                ModelHelper.getInt(GlobalModel.ProfileKeys.gameId),
                ModelHelper.getInt(GlobalModel.ProfileKeys.groupId),
                ModelHelper.getString(GlobalModel.VirtualTreasureKeys.bet));
        }
        request.send();

        loaded = true;
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState
    ) {
        // bindViews runs only when the view is first inflated and the fragment is ready, so
        // listeners are not attached twice.
        if(rootView == null) {
            rootView = super.onCreateView(inflater, container, savedInstanceState);
            if(!isNotReady()) {
                bindViews();
            }
        }

        // A view can have only one parent; detaching the cached view from the previous container
        // avoids the IllegalStateException thrown when it is added again.
        ViewGroup parent = (ViewGroup)rootView.getParent();
        if(parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Picker results that arrive while the fragment is not ready are dropped, including any
        // filter change.
        if(isNotReady()) {
            return;
        }

        // Every RESULT_OK picker result ends in a single refreshCards, whichever filter changed.
        // Cancelled pickers leave the filters and list as they were.
        if(resultCode == Activity.RESULT_OK) {
            String name;

            switch(requestCode) {
                // Game Name
                case 0:
                    // Request code 0 is the game-name picker. A null or empty name leaves
                    // gameFilter unchanged, but the list is still refreshed.
                    name = data.getStringExtra("GameName");
                    if(name != null && name.length() > 0) {
                        gameNameText.setText(name);
                        // Matching the "all" label resets the game filter to 0; any other name is
                        // turned back into a game id through GameNameListManager.
                        if(name.equals(getString(2131755772))) {
                            gameFilter = 0;
                        }
                        else {
                            gameFilter = GameNameListManager.getIdByName(name);
                        }
                    }
                    break;

                // Date
                case 1:
                    // A missing extra gives 0, which is a real deadline filter, not the unfiltered
                    // value 2.
                    deadlineFilter = data.getIntExtra("Deadline", 0);
                    updateDeadlineText(deadlineFilter);
                    break;

                // Card Type
                case 2:
                    // A missing extra gives 0, the unfiltered type.
                    typeFilter = data.getIntExtra("Type", 0);
                    updateTypeText(typeFilter);
                    break;
            }

            refreshCards();
        }
    }

    /**
     * Receives module download status keyed by a string id. Progress goes to the adapter, and a
     * finished download retries the card the user tapped while it was downloading.
     */
    private class ModuleUpdateListener implements ModuleListener {
        @Override
        public void onFinished(final String id) {
            if (cardAdapter != null) {
                // Marks the module complete on every card of that game, even when no card is
                // pending.
                cardAdapter.updateProgress(id, 100);
            }

            // A 1000 ms delay passes before the retry. It runs only when no use dialog is open and
            // no fragment tagged progressFragment is shown; pendingPosition is cleared either way,
            // so each tap gets at most one retry.
            if (pendingPosition != -1) {
                handler2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 不是等候對話框就可以Use
                        if(!dialogShowing && ((NewMainActivity)getActivity()).getSupportFragmentManager().findFragmentByTag("progressFragment") == null) {
                            // Restores the card tapped first, even if another card was tapped
                            // since.
                            selectedPosition = pendingPosition;
                            useCard();
                        }

                        pendingPosition = -1;
                    }
                }, 1000);
            }
        }

        @Override
        public void onProgress(String id, int progress) {
            if (cardAdapter != null) {
                cardAdapter.updateProgress(id, progress);
            }
        }

        @Override
        public void onError(String id) {
            // A failed download cancels the retry; the card's progress value is left as it was.
            pendingPosition = -1;
        }
    }

    /**
     * Loads game names for the game filter the first time the filter row is tapped, then opens the
     * picker.
     */
    final private GetGameListforRecordRequest.GameRecordListener gameNameCallback = new GetGameListforRecordRequest.GameRecordListener() {
        @Override
        public void onResult(final List<GameTypeParser.GameInfo> gameNames) {
            final List<GameTypeParser.GameInfo> games = new ArrayList<>();

            // Prepends an entry with game id 0 and type 0 ahead of the server list.
            GameTypeParser.GameInfo noName = new GameTypeParser.GameInfo();
            noName.gameId = 0;
            noName.gameName = getString(2131755526);
            noName.gameTypeId = 0;
            games.add(noName);
            games.addAll(gameNames);

            // Caching the list lets later taps on the filter row open the picker without a
            // request.
            GameNameListManager.create();
            GameNameListManager.setGameNames(games);

            ((NewMainActivity)requireActivity()).dismissProgress();

            // next page
            Intent intent = new Intent(getContext(), GameNameActivity.class);
            intent.putExtra("Source", 1);
            intent.putExtra("GameAreaType", 0);
            // Request code 0 routes the result to the game-name case in onActivityResult.
            startActivityForResult(intent, 0);
        }

        @Override
        public void onError(String message) {
            // On error the progress is dismissed and a toast shown; the picker is not opened.
            AppLogger.error("receive get game name list response Error:\n" + message);

            ((NewMainActivity)requireActivity()).dismissProgress();
            Toast.makeText(getContext(), 2131755160, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Handles the member's card list. Result code 1 fills allCards; any other code, or a request
     * error, hides the list and shows the empty text.
     */
    final private MemberVTList2Request.MemberVTList2Listener cardCallback = new MemberVTList2Request.MemberVTList2Listener() {
        @Override
        public void onSuccess(final CardListResult result) {
            if (result.resultCode == 1) {
                String text = "";

                // Cleared before refilling so a repeat resume does not duplicate cards. Items
                // whose type is not 1 are left out of the list and out of the log text.
                allCards.clear();
                for (CardItem item : result.cards) {
                    if (item.type == 1) {
                        allCards.add(item);

                        text += "\n" + "項目-" + item.cardName + "-卡號 " + item.id + "-數量 " + item.count + "-到期日 " + item.expireDate;
                    }
                }

                // The list is shown only once item rules are present. Without them,
                // GetItemListRequest runs first and ruleCallback dismisses the loading and
                // refreshes.
                if (GiftItemRuleManager.isRulesLoaded()) {
                    loadingDialog.dismiss();
                    refreshCards();
                } else {
                    new GetItemListRequest(ruleCallback).send();
                }

                AppLogger.debugAndSend("VirtualCardList", "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + " / resultCode: " + result.resultCode + " / resultMessage: 查詢成功，有資料" + " / list: " + text);
            }
            else {
                loadingDialog.dismiss();
                cardList.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);

                // The logged status distinguishes result code 0 from every other non-1 code.
                String status = result.resultCode == 0 ? "查詢失敗，發生錯誤" : "查詢成功，但是沒有資料";

                AppLogger.debugAndSend("VirtualCardList", "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + " / resultCode: " + result.resultCode + " / resultMessage: " + status);
            }
        }

        @Override
        public void onError(final String message) {
            AppLogger.error("receive get treasure card response Error:\n" + message);

            loadingDialog.dismiss();
            cardList.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);

            // Request errors are logged as result code 4, apart from the codes the server returns.
            AppLogger.debugAndSend("VirtualCardList", "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + " / resultCode: 4 / resultMessage: onError -> " + message);
        }
    };

    /**
     * Builds GiftItemRuleManager from the item list, then shows the cards already stored by
     * cardCallback.
     */
    final private GetItemListRequest.GetItemListListener ruleCallback = new GetItemListRequest.GetItemListListener() {
        @Override
        public void onSuccess(List<Item> result) {
            loadingDialog.dismiss();

            GiftItemRuleManager.create(result);
            refreshCards();
        }

        @Override
        public void onError(String message) {
            AppLogger.error("receive get ItemList rule response Error:\n" + message);

            loadingDialog.dismiss();
            // On failure the empty text is shown even though allCards may already hold cards.
            cardList.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Adapter button taps arrive here with the row's layout position.
     */
    final private VirtualCardAdapter.ItemClickListener itemListener = new VirtualCardAdapter.ItemClickListener() {
        @Override
        public void onItemClick(int position) {
            selectedPosition = position;

            // Only the first tap takes the retry slot, so a second tap during a download does not
            // replace the card waiting for it.
            if(pendingPosition == -1) {
                pendingPosition = position;
            }

            useCard();
        }
    };

    /**
     * RIGHT opens RegisterActivity in verify mode for the existing account; any other button shows
     * the bind hint and logs the "later" event.
     */
    private void onPhoneVerifyAction(NewCommonDialog dialog, NewCommonDialog.WitchBtn witchBtn) {
        // User check now
        if(witchBtn == NewCommonDialog.WitchBtn.RIGHT) {
            AnalyticsHelper.logEventWithValue(getClass().getName(), "gamecard_ir_phone_verify_bind", buildCardKey(cardAdapter.getCard(selectedPosition)));

            // go to verify code ui
            Intent intent = new Intent(getContext(), RegisterActivity.class);
            intent.putExtra("is_register", false);
            intent.putExtra("account", ModelHelper.getString(GlobalModel.ProfileKeys.account));
            intent.putExtra("account_existed", true);
            intent.putExtra("source_id", ModelHelper.getInt(GlobalModel.ProfileKeys.loginSource));
            intent.putExtra("comeFrom", 1);
            startActivity(intent);
        }

        // Later to bind phone number
        else {
            showPhoneBindHint();

            AnalyticsHelper.logEventWithValue(getClass().getName(), "gamecard_ir_phone_verify_later", buildCardKey(cardAdapter.getCard(selectedPosition)));
        }
    }

    /**
     * Logs the acknowledgement of the bind hint; the dialog itself does nothing else here.
     */
    private void onPhoneVerifyKnow(View v) {
        AnalyticsHelper.logEventWithValue(getClass().getName(), "gamecard_ir_phone_verify_know", buildCardKey(cardAdapter.getCard(selectedPosition)));
    }

    /**
     * RIGHT switches the main activity to the bank tab, which assumes the host activity is
     * NewMainActivity; nothing happens when the fragment is detached.
     */
    private void onDiamondLimitedAction(NewCommonDialog dialog, NewCommonDialog.WitchBtn witchBtn) {
        if (witchBtn == NewCommonDialog.WitchBtn.RIGHT) {
            // go to bank
            if (getContext() != null) {
                AnalyticsHelper.logEventWithValue(getClass().getName(), "gamecard_ir_diamond_limited_recharge", buildCardKey(cardAdapter.getCard(selectedPosition)));
                ((NewMainActivity) getContext()).switchTab(NewMainActivity.Tab.BANK);
            }
        } else {
            AnalyticsHelper.logEventWithValue(getClass().getName(), "gamecard_ir_diamond_limited_cancel", buildCardKey(cardAdapter.getCard(selectedPosition)));
        }
    }

    /**
     * Same handling as the diamond-limit dialog, but with the short-of-coin analytics events.
     */
    private void onShortOfCoinAction(NewCommonDialog dialog, NewCommonDialog.WitchBtn witchBtn) {
        if (witchBtn == NewCommonDialog.WitchBtn.RIGHT) {
            // go to bank
            if (getContext() != null) {
                AnalyticsHelper.logEventWithValue(getClass().getName(), "gamecard_ir_short_of_coin_recharge", buildCardKey(cardAdapter.getCard(selectedPosition)));
                ((NewMainActivity) getContext()).switchTab(NewMainActivity.Tab.BANK);
            }
        } else {
            AnalyticsHelper.logEventWithValue(getClass().getName(), "gamecard_ir_short_of_coin_cancel", buildCardKey(cardAdapter.getCard(selectedPosition)));
        }
    }

    /**
     * Listens to the use-confirm dialog; OK launches the card's game and cancel only logs.
     */
    private ResultDialog.NoOpResultListener useCardCallback = new ResultDialog.NoOpResultListener() {
        @Override
        public void onCancel() {
            super.onCancel();
            AnalyticsHelper.logEventWithValue(getClass().getName(), "gamecard_ir_use_cancel", buildCardKey(cardAdapter.getCard(selectedPosition)));
        }

        @Override
        public void onOk() {
            super.onOk();

            // launchGame reads selectedPosition, which has not changed since the dialog was shown,
            // so the confirmed card is the one launched.
            launchGame();
            AnalyticsHelper.logEventWithValue(getClass().getName(), "gamecard_ir_use_determine", buildCardKey(cardAdapter.getCard(selectedPosition)));
        }
    };

    /**
     * Fires however the use dialog closes, whether by OK, cancel or back, so dialogShowing cannot
     * stay true after it is gone.
     */
    private DialogInterface.OnDismissListener dismissListener = (dialog -> onDialogDismiss(dialog));

    private void onDialogDismiss(DialogInterface dialog) {
        dialogShowing = false;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Debounces all three filter rows.
            if (CommonUtils.isRapidClick()) {
                return;
            }

            switch (v.getId()) {
                case R.id.frag_card_game_name_layout:
                    // With cached names the picker opens at once; otherwise a progress view is
                    // shown and gameNameCallback opens the picker after the request returns.
                    if (GameNameListManager.isGameNamesLoaded()) {
                        Intent intent = new Intent(getContext(), GameNameActivity.class);
                        intent.putExtra("Source", 1);
                        intent.putExtra("GameAreaType", 0);
                        startActivityForResult(intent, 0);
                    } else {
                        ((NewMainActivity) requireActivity()).showProgress(getString(2131756005));
                        GetGameListforRecordRequest request = new GetGameListforRecordRequest(gameNameCallback);
                        request.setParameter(0);
                        request.send();
                    }
                    break;

                case R.id.frag_card_deadline_layout:
                {
                    Intent intent = new Intent(getContext(), DeadlineActivity.class);
                    // Request codes 1 and 2 match the deadline and type cases in onActivityResult.
                    startActivityForResult(intent, 1);
                }
                    break;

                case R.id.frag_card_type_layout:
                {
                    Intent intent = new Intent(getContext(), TypeActivity.class);
                    startActivityForResult(intent, 2);
                }
                    break;
            }
        }
    };

    /**
     * Receives treasure updates from WebsiteFacade; only expiry info produces UI, and the other
     * two callbacks are ignored.
     */
    private VirtualTreasureObserver.TreasureListener treasureCallback = new VirtualTreasureObserver.TreasureListener() {
        @Override
        public void onExpirationInfo(ArrayList<VirtualTreasure.ItemInfo> list) {
            // A null or empty list shows nothing.
            if(list != null && list.size() > 0) {
                List<PrizeInfo> prizes = new ArrayList<>();
                // Formats with the device's default time zone and locale.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
                for(int i = 0; i < list.size(); i++) {
                    PrizeInfo prize = new PrizeInfo();
                    // Image URL from the site base value and the item type; e.g. ItemType 7 gives
                    // "<base>/Html/UploadFiles/VTSGift/ItemType7.png".
                    String imUrl = String.format(WebsiteFacade.getInstance().getValue(2) + "/Html/UploadFiles/VTSGift/ItemType%d.png", list.get(i).ItemType);
                    prize.imageUrl = imUrl;

                    // ExpirationDate is passed to Date(long), so it is taken as epoch
                    // milliseconds.
                    prize.expireDate = dateFormat.format(new Date(list.get(i).ExpirationDate));
                    prize.count = list.get(i).Count;

                    // Name and code come from the first prizeList entry with the same item type;
                    // with no match they stay null.
                    for (int j = 0; j < prizeList.size(); j++) {
                        if (list.get(i).ItemType == prizeList.get(j).itemType) {
                            prize.prizeName = prizeList.get(j).name;
                            prize.prizeCode = prizeList.get(j).code;
                            break;
                        }
                    }

                    prizes.add(prize);
                }

                showVirtualPrizeDialog(2131755096, prizes);
            }
        }

        @Override
        public void onItemInfo(ArrayList<VirtualTreasure.ItemInfo> list) {

        }

        @Override
        public void onTypeAndTitleInfo(ArrayList<VirtualTreasure.ItemTypeInfo> list1, ArrayList<VirtualTreasure.TitleInfo> list2) {

        }
    };

    /**
     * Called once per inflated root view. It caches the filter rows, list and empty text, attaches
     * the click listener, and registers the module listener that onSafeDestroy removes.
     */
    private void bindViews() {
        gameNameLayout = (RelativeLayout)rootView.findViewById(R.id.frag_card_game_name_layout);
        gameNameText = (TextView)rootView.findViewById(R.id.frag_card_game_name_text);
        deadlineLayout = (RelativeLayout)rootView.findViewById(R.id.frag_card_deadline_layout);
        deadlineText = (TextView)rootView.findViewById(R.id.frag_card_deadline_text);
        typeLayout = (RelativeLayout)rootView.findViewById(R.id.frag_card_type_layout);
        typeText = (TextView)rootView.findViewById(R.id.frag_card_type_text);

        cardList = (RecyclerView)rootView.findViewById(R.id.frag_card_list_rv);
        emptyText = (TextView)rootView.findViewById(R.id.frag_card_empty_text);
        // Sets the empty-list message from a string resource.
        emptyText.setText(2131756124);

        gameNameLayout.setOnClickListener(clickListener);
        deadlineLayout.setOnClickListener(clickListener);
        typeLayout.setOnClickListener(clickListener);

        //module download listener
        updateListener = new ModuleUpdateListener();
        ModuleManager.addStatusListener(updateListener);
    }

    private void refreshCards() {
        // The adapter and layout manager are created on the first refresh only; later refreshes
        // reuse them.
        if(cardAdapter == null) {
            cardAdapter = new VirtualCardAdapter(itemListener);
            cardList.setLayoutManager(new LinearLayoutManager(getContext()));
            cardList.setAdapter(cardAdapter);
        }

        // Cleared first so the adapter holds exactly the cards that pass the current filters.
        cardAdapter.clearCards();

        applyFilters();

        // An empty result hides the RecyclerView and shows the empty text instead.
        if(cardAdapter.getItemCount() > 0) {
            cardAdapter.notifyDataSetChanged();
            emptyText.setVisibility(View.GONE);
            cardList.setVisibility(View.VISIBLE);
        }
        else {
            emptyText.setVisibility(View.VISIBLE);
            cardList.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the adapter from allCards using one branch for each combination of active filters, 8
     * in all, keeping allCards' order. An active filter must equal the card field: gameId,
     * isDeadLine, or isBuyFeature mapped from the type.
     */
    private void applyFilters() {
        // All three filters at their defaults copy every card without testing.
        if(gameFilter == 0 && deadlineFilter == 2 && typeFilter == 0) {
            cardAdapter.addAllCards(allCards);
        }

        else if(deadlineFilter == 2 && typeFilter == 0) {
            for(CardItem card: allCards) {
                if(card.gameId == gameFilter) {
                    cardAdapter.addCard(card);
                }
            }
        }

        else if(gameFilter == 0 && typeFilter == 0) {
            for(CardItem card: allCards) {
                if(card.isDeadLine == deadlineFilter) {
                    cardAdapter.addCard(card);
                }
            }
        }

        else if(gameFilter == 0 && deadlineFilter == 2) {
            // Type 2 keeps cards with isBuyFeature 1, and type 1 keeps those with isBuyFeature 0.
            int isBuyFeature = (typeFilter == 2) ? 1 : 0;
            for(CardItem card: allCards) {
                if(card.isBuyFeature == isBuyFeature) {
                    cardAdapter.addCard(card);
                }
            }
        }

        else if(typeFilter == 0) {
            for(CardItem card: allCards) {
                if(card.gameId == gameFilter && card.isDeadLine == deadlineFilter) {
                    cardAdapter.addCard(card);
                }
            }
        }

        else if(deadlineFilter == 2) {
            int isBuyFeature = (typeFilter == 2) ? 1 : 0;
            for(CardItem card: allCards) {
                if(card.gameId == gameFilter && card.isBuyFeature == isBuyFeature) {
                    cardAdapter.addCard(card);
                }
            }
        }

        else if(gameFilter == 0) {
            // Example: gameFilter 0, deadlineFilter 1, typeFilter 2 fail every earlier test and
            // reach here, keeping cards with isDeadLine 1 and isBuyFeature 1.
            int isBuyFeature = (typeFilter == 2) ? 1 : 0;
            for(CardItem card: allCards) {
                if(card.isDeadLine == deadlineFilter && card.isBuyFeature == isBuyFeature) {
                    cardAdapter.addCard(card);
                }
            }
        }

        else {
            int isBuyFeature = (typeFilter == 2) ? 1 : 0;
            for(CardItem card: allCards) {
                if(card.gameId == gameFilter && card.isDeadLine == deadlineFilter && card.isBuyFeature == isBuyFeature) {
                    cardAdapter.addCard(card);
                }
            }
        }
    }

    private void updateDeadlineText(int deadline) {
        // Values 0, 1 and 2 each select a label; any other value leaves the text as it was.
        switch(deadline) {
            case 0:
                deadlineText.setText(2131755794);
                break;
            case 1:
                deadlineText.setText(2131755806);
                break;
            case 2:
                deadlineText.setText(2131755811);
                break;
        }
    }

    private void updateTypeText(int type) {
        // Same mapping pattern as the deadline label, for type values 0 to 2.
        switch (type) {
            case 0:
                typeText.setText(2131755771);
                break;

            case 1:
                typeText.setText(2131755808);
                break;

            case 2:
                typeText.setText(2131755774);
                break;
        }
    }

    private void showPrizeDialog(int titleId) {
        // Requires prizeDialog to be created already; showVirtualPrizeDialog does that before
        // calling this.
        prizeDialog.setTitle(titleId);
        prizeDialog.setActionListener(prizeDialogCallback);
        prizeDialog.show();
    }

    /**
     * Only cancel is handled: it closes the prize dialog and drops the reference, so the next
     * expiry info builds a new one.
     */
    private ActivityDialog.ActionListener prizeDialogCallback = new ActivityDialog.ActionListener() {
        @Override
        public void onTabSelected(int item) {
        }

        @Override
        public void onConfirm() {
        }

        @Override
        public void onAction() {
        }

        @Override
        public void onCancel() {
            prizeDialog.dismiss();
            prizeDialog = null;
        }
    };

    private void showUseConfirm() {
        // Reads the card at selectedPosition, so the caller must have set it to a valid index.
        CardItem card = cardAdapter.getCard(selectedPosition);
        AnalyticsHelper.logEventWithValue(getClass().getName(), "gamecard_ir_use_alert", buildCardKey(card));

        // Picks one of four messages: whether a different game is running, crossed with whether
        // the card is a buy-feature card.
        if(isGameDifferentFromCurrent(card)) {
            showUseDialog(card,
                card.isBuyFeature == 1 ? getString(2131755456): getString(2131755455),
                2131231076
            );
        } else {
            showUseDialog(card,
                card.isBuyFeature == 1 ? getString(2131755454) : getString(2131755450),
                2131231070
            );
        }
    }

    /**
     * Checks the three game screens in a fixed order, and the first live one decides. The group
     * compared is the one looked up from the card's itemType, so a running game with the same id
     * but another group counts as different. With no game screen alive the result is false.
     */
    private boolean isGameDifferentFromCurrent(CardItem card) {
        if(GameActivity.getGameActivity() != null) {
            return GameActivity.getGameActivity().getGameId() != card.gameId
                || GameActivity.getGameActivity().getGroupId() != getGroupId2();
        }

        if (GameWebViewActivity.getInstance() != null) {
            return GameWebViewActivity.getInstance().getGameId() != card.gameId
                || GameWebViewActivity.getInstance().getGroupId() != getGroupId2();
        }

        if (H5GameWebViewActivity.getInstance() != null) {
            return H5GameWebViewActivity.getInstance().getGameId() != card.gameId
                || H5GameWebViewActivity.getInstance().getGroupId() != getGroupId2();
        }

        return false;
    }

    /**
     * Tries to use the card at selectedPosition. Each check below either shows a message, starts a
     * download or returns, and only a card that passes all of them reaches a dialog.
     */
    private void useCard() {
        if (CommonUtils.isRapidClick()) {
            return;
        }

        //no card selected
        if (selectedPosition == -1) {
            return;
        }

        // game 1295 does not allow using cards
        if (GameWebViewActivity.getInstance() != null && GameWebViewActivity.getInstance().getCurrentGameId() == 1295) {
            showNoticeDialog();
            return;
        }

        CardItem card = cardAdapter.getCard(selectedPosition);
        AnalyticsHelper.logEventWithValue(getClass().getName(), "gamecard_ir_use_click", buildCardKey(card));

        // Cards for secondary games need vipLevel 5 or above; e.g. level 4 shows the restriction
        // message and stops.
        if (GameMenuManager.getInstance().indexOfSecondaryGame(card.gameId) != -1 && ModelHelper.getInt(GlobalModel.ProfileKeys.vipLevel) < 5) {
            String msg = card.isBuyFeature == 1 ? getString(2131755453) : getString(2131755452);
            ((NewMainActivity) getActivity()).showDialog(msg, null, NewMainActivity.DialogType.MESSAGE);
            AppLogger.debugAndSend("UseVirtualCard", "MemberID: " + ModelHelper.currentId + " / gameID: " + card.gameId + " / groupID: " + getGroupId2() + " / " + msg);
            return;
        }

        //魚機館
        if (getGroupId2() == 9 && ModelHelper.getInt(GlobalModel.ProfileKeys.vipLevel) < 5) {
            String msg = card.isBuyFeature == 1 ? getString(2131755453) : getString(2131755452);
            ((NewMainActivity) getActivity()).showDialog(msg, null, NewMainActivity.DialogType.MESSAGE);
            AppLogger.debugAndSend("UseVirtualCard", "MemberID: " + ModelHelper.currentId + " / gameID: " + card.gameId + " / groupID: " + getGroupId2() + " / 魚機館" + msg);
            return;
        }

        // Maintenance
        if (isGameUnavailable(card.gameId)) {
            GameMenuItem item = GameMenuManager.getInstance().getItem(card.gameId, getGroupId2());
            if (item == null || !FlagChecks.hasFlag16384(item.gameFlag)) {
                ((NewMainActivity) getActivity()).showDialog(getString(2131755458), null, NewMainActivity.DialogType.MESSAGE);
                AppLogger.debugAndSend("checkGameEnable2", "MemberID: " + ModelHelper.currentId + " / gameID: " + card.gameId + " / groupID: " + getGroupId2() + " / 非QA維護狀態");
                return;
            }
            if (!ModelHelper.getBoolean(GlobalModel.CacheKeys.isMaintainIp)) {
                ((NewMainActivity) getActivity()).showDialog(getString(2131755458), null, NewMainActivity.DialogType.MESSAGE);
                AppLogger.debugAndSend("checkGameEnable2", "MemberID: " + ModelHelper.currentId + " / gameID: " + card.gameId + " / groupID: " + getGroupId2() + " / QA維護狀態");
                return;
            }
        }

        //正在更新
        if (getModuleVersionState(card.gameId) == ModuleVersionState.updating) {
            AppLogger.debugAndSend("UseVirtualCard", "MemberID: " + ModelHelper.currentId + " / gameID: " + card.gameId + " / groupID: " + getGroupId2() + " / 更新中");
            return;
        }

        //下載遊戲
        if (getModuleVersionState(card.gameId) == ModuleVersionState.noDownloads || getModuleVersionState(card.gameId) == ModuleVersionState.needUpdate) {
            downloadGame(card.gameId);

            AppLogger.debugAndSend("UseVirtualCard", "MemberID: " + ModelHelper.currentId + " / gameID: " + card.gameId + " / groupID: " + getGroupId2() + " / 下載遊戲");
            return;
        }

        // Reached when the version state does not call for a download but the module check fails.
        if (!isGameDownloaded(card.gameId)) {
            removeGameModule(card.gameId);

            AppLogger.debugAndSend("UseVirtualCard", "MemberID: " + ModelHelper.currentId + " / gameID: " + card.gameId + " / groupID: " + getGroupId2() + " / 遊戲需要重新下載");
            return;
        }

        // All checks passed, so any retry is dropped; otherwise a later finished download would
        // open the dialog again.
        pendingPosition = -1;

        GameMenuItem menuItem = GameMenuManager.getInstance().getItem(card.gameId, getGroupId2());

        // 1對1遊戲
        if ((menuItem != null && getGameMenuType(card.gameId, getGroupId2()) == 0) || getSpecialGameCode(card.gameId, getGroupId2()) == 4) {

            new NewHandFirstOrderChooser(new NewHandFirstOrderChooser.OrderTypeCallback() {
                @Override
                public void selectOrderType(int type) {
                    ((NewMainActivity)getActivity()).dismissProgress();
                    // Type 0 asks for phone verification, type 1 reports too few coins, and any
                    // other type falls through to the diamond and confirm checks.
                    if (type == 0) {
                        showPhoneVerifyDialog();
                    } else if (type == 1) {
                        showShortOfCoinDialog();
                    } else if (FlagChecks.hasFlag32768(menuItem.gameFlag)
                        && ModelHelper.getInt(GlobalModel.ProfileKeys.vipLevel) < 5 && !GameIconMapping.isType7(card.gameId)) {
                        showDiamondLimitedDialog();
                    } else {
                        showUseConfirm();

                        AppLogger.debugAndSend("UseVirtualCard", "MemberID: " + ModelHelper.currentId + " / gameID: " + card.gameId + " / groupID: " + getGroupId2() + " / 秀彈窗( 1:1 虛寶卡遊戲)");
                    }
                }
            });

        // 1對100遊戲
        } else if (getGameMenuType(card.gameId, getGroupId2()) == 1 || getSpecialGameCode(card.gameId, getGroupId2()) == 22) {
            showUseConfirm();

            AppLogger.debugAndSend("UseVirtualCard", "MemberID: " + ModelHelper.currentId + " / gameID: " + card.gameId + " / groupID: " + getGroupId2() + " / 秀彈窗( 1:100 虛寶卡遊戲)");
        }
    }

    /**
     * Returns the group id of the first prizeList entry whose itemType equals the selected card's,
     * or -1 when none matches or the prize list has not loaded. Each call rescans the list.
     */
    private int getGroupId2() {
        CardItem card = cardAdapter.getCard(selectedPosition);
        for (int i = 0; i < prizeList.size(); i++) {
            if (card.itemType == prizeList.get(i).itemType) {
                return prizeList.get(i).groupId;
            }
        }

        return -1;
    }

    private void showUseDialog(CardItem card, String message, int btnBg) {
        // The guard stops double taps or the delayed retry from stacking use dialogs;
        // dismissListener clears it.
        if (!dialogShowing) {
            dialogShowing = true;
            ResultDialog dialog = new ResultDialog(getContext(), message, card.cardName, 2131231070, card.imageUrl);
            dialog.setListener(useCardCallback);
            dialog.setOnDismissListener(dismissListener);
            dialog.show();
        }
    }

    private void showNoticeDialog() {
        // Skipped when the fragment is not attached.
        if (getContext() != null) {
            new NewCommonDialog.DialogBuilder(getString(2131755796), 2131231070)
                .create(getContext(), null).show();
        }
    }

    private void showPhoneVerifyDialog() {
        AnalyticsHelper.logEventWithValue(getClass().getName(), "gamecard_ir_phone_verify_alert", buildCardKey(cardAdapter.getCard(selectedPosition)));

        // The message is formatted with the current setting level, and the button callback is
        // routed to onPhoneVerifyAction.
        new NewCommonDialog.DialogBuilder(getString(2131755852, SettingInfo.getLevel()), 2131231096, 2131231088)
            .create(getContext(), (dialog, btn) -> onPhoneVerifyAction(dialog, btn))
            .show();
    }

    private void showPhoneBindHint() {
        // One-button hint; pressing it only logs.
        new AlertDialogBuilder(requireContext(), 2131231175)
            .setMessage(getString(2131755197))
            .setButton(getString(2131755443), view -> onPhoneVerifyKnow(view))
            .show();
    }

    private void showDiamondLimitedDialog() {
        AnalyticsHelper.logEventWithValue(getClass().getName(), "gamecard_ir_diamond_limited_alert", buildCardKey(cardAdapter.getCard(selectedPosition)));

        // Both buttons are handled in onDiamondLimitedAction.
        new NewCommonDialog.DialogBuilder(getString(2131755702), 2131231065, 2131231081)
            .create(getContext(), (dialog, btn) -> onDiamondLimitedAction(dialog, btn))
            .show();
    }

    private void showShortOfCoinDialog() {
        AnalyticsHelper.logEventWithValue(getClass().getName(), "gamecard_ir_short_of_coin_alert", buildCardKey(cardAdapter.getCard(selectedPosition)));

        // Formatted with the current level; buttons are handled by onShortOfCoinAction.
        new NewCommonDialog.DialogBuilder(getString(2131755853, SettingInfo.getLevel()), 2131231065, 2131231081)
            .create(getContext(), (dialog, btn) -> onShortOfCoinAction(dialog, btn))
            .show();
    }

    private void registerObserver() {
        WebsiteFacade iBase = WebsiteFacade.getInstance();

        // With no facade instance this does nothing; a RemoteException is printed and otherwise
        // ignored.
        if(iBase != null) {
            try {
                iBase.addObserver(treasureObserver);
            }
            catch(RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void unregisterObserver() {
        WebsiteFacade iBase = WebsiteFacade.getInstance();

        // Mirrors registerObserver for pause and destroy.
        if(iBase != null) {
            try {
                iBase.removeObserver(treasureObserver);
            }
            catch(RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void showVirtualPrizeDialog(int titleId, List<PrizeInfo> page) {
        // Any open prize dialog is closed first so only one is shown.
        dismissPrizeDialog();

        // Built with the expired-prize style and scaled to the smallest screen scale factor.
        prizeDialog = new ActivityDialog(getContext(), ActivityDialog.Style.VISUAL_PRIZE_EXPIRED, ScaledHelper.getMinScale());

        prizeDialog.showDetails(page);
        showPrizeDialog(titleId);
    }

    //啟動遊戲
    public void launchGame(){
        // Stays 0 when no prizeList entry matches, unlike getGroupId2, which returns -1.
        int groupId = 0;
        CardItem item = cardAdapter.getCard(selectedPosition);
        // Stores the selected card's id, type, name, bet (iconPath), game id and group id in
        // ModelHelper for the game side; onSafeResume sends this bet back with the card request.
        for (int i = 0; i < prizeList.size(); i++) {
            if (item.itemType == prizeList.get(i).itemType) {
                groupId = prizeList.get(i).groupId;
                ModelHelper.setString(GlobalModel.VirtualTreasureKeys.itemId, String.valueOf(item.id));
                ModelHelper.setInt(GlobalModel.VirtualTreasureKeys.itemType, prizeList.get(i).itemType);
                ModelHelper.setString(GlobalModel.VirtualTreasureKeys.itemName, prizeList.get(i).name);
                ModelHelper.setString(GlobalModel.VirtualTreasureKeys.bet, prizeList.get(i).iconPath);
                ModelHelper.setInt(GlobalModel.VirtualTreasureKeys.gameId, item.gameId);
                ModelHelper.setInt(GlobalModel.VirtualTreasureKeys.groupId, groupId);
                break;
            }
        }

        // A live game screen is brought back to the front rather than started again. The check
        // order is GameActivity, then H5GameWebViewActivity, then GameWebViewActivity, and
        // autoplay is turned off in each case.
        if( GameActivity.getGameActivity() != null ) {
            ModelHelper.setBoolean(GlobalModel.AutoPlayKeys.autoPlayMode, false);
            ModelHelper.setBoolean(GlobalModel.VirtualTreasureKeys.isGameExist, false);
            Intent intent = new Intent(getActivity(), GameActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        else if( H5GameWebViewActivity.getInstance() != null ) {
            ModelHelper.setBoolean(GlobalModel.AutoPlayKeys.autoPlayMode, false);
            ModelHelper.setBoolean(GlobalModel.VirtualTreasureKeys.isGameExist, false);
            Intent intent = new Intent(getActivity(), H5GameWebViewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        else if( GameWebViewActivity.getInstance() != null ) {
            ModelHelper.setBoolean(GlobalModel.AutoPlayKeys.autoPlayMode, false);
            ModelHelper.setBoolean(GlobalModel.VirtualTreasureKeys.isGameExist, false);
            Intent intent = new Intent(getActivity(), GameWebViewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        else {
            // With no game running, the main activity first switches to the menu tab that matches
            // the game: secondary game, group 22, or one-to-one.
            if(NewMainActivity.getInstance() != null) {
                if(GameMenuManager.getInstance().indexOfSecondaryGame(item.gameId) != -1) {
                    ((NewMainActivity)requireActivity()).showGameMenuTab(GameMenuFragment.GameMenuTabDefine.VipBlack);
                }
                else if(getGroupId2() == 22){
                    ((NewMainActivity)requireActivity()).showGameMenuTab(GameMenuFragment.GameMenuTabDefine.One2Hundred);
                }
                else {
                    ((NewMainActivity)requireActivity()).showGameMenuTab(GameMenuFragment.GameMenuTabDefine.One2One);
                }
            }

            // Type 5 games open in the H5 web view with the menu item's URL and flag, or an empty
            // URL and flag 0 when there is no menu item.
            if(GameIconMapping.getType(item.gameId) == 5) {
                String url = "";
                int flag = 0;
                GameMenuItem menuItem = GameMenuManager.getInstance().getItem(item.gameId, groupId);
                if (menuItem != null) {
                    url = menuItem.url;
                    flag = menuItem.gameFlag;
                }

                ModelHelper.setBoolean(GlobalModel.VirtualTreasureKeys.isGameExist, true);

                H5GameWebViewActivity.startGame(getActivity(), url, item.gameId, groupId, flag, false, -1, -1);
            }
            else if(GameIconMapping.isTypeGroupV(item.gameId)) {
                GameMenuItem menuItem = GameMenuManager.getInstance().getItem(item.gameId, groupId);
                if(menuItem != null) {
                    ModelHelper.setBoolean(GlobalModel.VirtualTreasureKeys.isGameExist, true);
                    // Joins the reserved seat when the menu item has a reserve number other than
                    // -1, else a random seat. Without a menu item nothing is launched.
                    GameActivity.JoinType joinType = menuItem.getReserveNumber() != -1 ? GameActivity.JoinType.BAKC_TO_RESERVED : GameActivity.JoinType.RANDOM_SEAT;
                    SeriesHallWebViewActivity.startWithJoinType(getContext(), menuItem.gameId, menuItem.groupId, joinType.ordinal());
                }
            }
            else {
                ModelHelper.setBoolean(GlobalModel.VirtualTreasureKeys.isGameExist, true);
                // Every other game goes through LoadingActivity with a normal join and page index
                // 3.
                Intent intent = new Intent(getContext(), LoadingActivity.class);
                intent.putExtra("game_id", item.gameId);
                intent.putExtra("group_id", groupId);
                intent.putExtra("join_type", GameActivity.JoinType.NORMAL.ordinal());
                intent.putExtra("page_index", 3);
                startActivity(intent);
            }
        }
    }

    //dismiss prize dialog
    private void dismissPrizeDialog() {
        // A dialog that is no longer showing is left referenced until the next
        // showVirtualPrizeDialog replaces it.
        if(prizeDialog != null && prizeDialog.isShowing()) {
            prizeDialog.dismiss();
            prizeDialog = null;
        }
    }

    //下載模組
    private void downloadGame(int gameIndex) {
        // Module ids are the normalized game id as a decimal string, the same key that
        // getModuleVersionState and isGameDownloaded use.
        ModuleManager.downloadModule(Integer.toString(GameIconMapping.normalizeGameId(gameIndex)));
    }

    private void removeGameModule(int gameIndex) {
        // Passes the normalized id to ModuleManager.startModuleDownload.
        ModuleManager.startModuleDownload(Integer.toString(GameIconMapping.normalizeGameId(gameIndex)));
    }

    // 4 for supported fish lobby games, 22 for their group 22, otherwise -1
    private int getSpecialGameCode(int gameIndex, int groupId) {
        // Example: a supported game with group 9 gives 4, and with group 22 gives 22.
        if (GameListManager.getInstance().isGameSupported(gameIndex)) {
            if (groupId == 22) {
                return 22;
            }
            return 4;
        }
        return -1;
    }

    //模組是否下載
    private boolean isGameDownloaded(int gameId) {
        // Excluded game types count as downloaded without a module check.
        if(GameIconMapping.isExcludedType(gameId)) {
            return true;
        }
        return ModuleManager.checkModule(Integer.toString(GameIconMapping.normalizeGameId(gameId)));
    }

    //模組狀態
    private ModuleVersionState getModuleVersionState(int gameId) {
        // State comes from the website facade's updator, keyed by the normalized game id.
        return WebsiteFacade.getInstance().getUpdator().getState(
            Integer.toString(GameIconMapping.normalizeGameId(gameId)));
    }

    //無法下注的遊戲
    private boolean isGameUnavailable(int gameId) {
        // A supported game is unavailable when it is missing for the card's group or is in
        // maintenance. Any other game is available only when its menu item's gameEnableStatus is
        // 3, and a missing menu item counts as unavailable.
        if (GameListManager.getInstance().isGameSupported(gameId)) {
            return GameListManager.getInstance().findGame(gameId, getGroupId2()) == null
                || GameListManager.getInstance().findGame(gameId, getGroupId2()).isMaintain();
        } else {
            GameMenuItem gameMenuItem = GameMenuManager.getInstance().getItem(gameId, getGroupId2());
            if(gameMenuItem != null) {
                // Group V games also log any status other than 3.
                if(GameIconMapping.isTypeGroupV(gameId)) {
                    if(gameMenuItem.gameEnableStatus != 3) {
                        AppLogger.debugAndSend("checkGameEnable2", "MemberID: " + ModelHelper.currentId + " / gameID: " + gameId + " / groupID: " + getGroupId2() + " / data.StatusID: " + gameMenuItem.gameEnableStatus);
                    }
                }

                return gameMenuItem.gameEnableStatus != 3;
            }

            AppLogger.debugAndSend("checkGameEnable2", "MemberID: " + ModelHelper.currentId + " / gameID: " + gameId + " / groupID: " + getGroupId2() + " / msg: gameMenuItem == null");
            return true;
        }
    }

    /**
     * Returns 0 if the game and group pair appears in gameInfos, and 1 if it appears in groupInfos
     * or enableData; lists are checked in that order, so a pair in both gameInfos and groupInfos
     * gives 0. Returns -1 when the pair is not found.
     */
    public int getGameMenuType(int gameId, int groupId) {
        for(GameInfo game : GameMenuManager.getInstance().getGameInfos()) {
            if(game.gameId == gameId && game.groupId == groupId) return 0;
        }

        for(GameInfo game : GameMenuManager.getInstance().getGroupInfos()) {
            if(game.gameId == gameId && game.groupId == groupId) return 1;
        }

        for(GameInfo game : GameMenuManager.getInstance().getEnableData()) {
            if(game.gameId == gameId && game.groupId == groupId) return 1;
        }

        return -1;
    }

    private String buildCardKey(CardItem card){
        // Analytics value, e.g. cardName "Gold" and id 42 give "Gold_42".
        return card.cardName + "_" + card.id;
    }

    /**
     * Static nested adapter with its own list, filled by the fragment's refresh. Positions it
     * reports are indexes into this filtered list, not allCards.
     */
    private static class VirtualCardAdapter extends RecyclerView.Adapter<VirtualCardAdapter.CardViewHolder> {
        private final ItemClickListener itemClickListener;
        private final List<CardItem> cards = new ArrayList<>();
        /**
         * Set only in onCreateViewHolder from the parent view's context; updateProgress casts it
         * to Activity to reach the UI thread.
         */
        private Context context;

        interface ItemClickListener {
            void onItemClick(int position);
        }

        public VirtualCardAdapter(@NonNull ItemClickListener itemClickListener){
            this.itemClickListener = itemClickListener;
        }

        public void addCard(CardItem card) {
            cards.add(card);
        }

        public void addAllCards(List<CardItem> cards) {
            // Adds the given cards to the adapter's own list, so clearing the adapter later leaves
            // allCards untouched.
            this.cards.addAll(cards);
        }

        public void clearCards() {
            cards.clear();
        }

        public CardItem getCard(int index) {
            return cards.get(index);
        }

        private void refreshProgress(int position) {
            // The "progress" payload lets onBindViewHolder redraw only the arc instead of
            // rebinding the whole row.
            notifyItemChanged(position, "progress");
        }

        /**
         * Updates every card whose gameId equals the parsed module id, since several cards can
         * share a game. Redraws are posted to the UI thread because module callbacks are not
         * assumed to arrive on it.
         */
        public synchronized void updateProgress(String id, int progress) {
            for(int i = 0; i < cards.size(); i++) {
                CardItem card = cards.get(i);
                if (card.gameId == Integer.parseInt(id)) {
                    card.progress = progress;
                    final int updatePos = i; //這邊要轉成final型別，為接下來的lambda做準備
                    ((Activity)context).runOnUiThread(() -> refreshProgress(updatePos));
                }
            }
        }

        @Override
        public void onBindViewHolder(@NonNull @NotNull CardViewHolder holder, int position) {
            holder.bind(cards.get(position));
        }

        @Override
        public void onBindViewHolder(@NonNull @NotNull CardViewHolder holder, int position, @NonNull @NotNull List<Object> payloads) {
            // Only the first payload is checked; an empty list or any other payload does a full
            // bind.
            if(payloads.isEmpty() || !payloads.get(0).equals("progress")) {
                onBindViewHolder(holder, position);
            }
            else {
                // Reads the progress stored by updateProgress on the card itself.
                holder.setProgress(cards.get(position).progress);
            }
        }

        @NonNull
        @NotNull
        @Override
        public CardViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
            context = parent.getContext();

            return new CardViewHolder(
                (DialogBinding) DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                    2131493132, parent, false), itemClickListener);
        }

        @Override
        public int getItemCount() {
            return cards.isEmpty() ? 0 : cards.size();
        }

        /**
         * Binds one card through data binding and draws download progress as an arc over the card
         * icon.
         */
        private static class CardViewHolder extends RecyclerView.ViewHolder {
            private final DialogBinding binding;
            private final ItemClickListener itemClickListener;
            private final ArcProgressDrawable progressDrawable;

            public CardViewHolder(
                @NonNull @NotNull DialogBinding binding,
                ItemClickListener listener
            ) {
                super(binding.getRoot());

                this.binding = binding;
                itemClickListener = listener;

                // The arc drawable is tinted with a color resource and kept mostly transparent at
                // alpha 50 so the icon shows through.
                progressDrawable = new ArcProgressDrawable();
                progressDrawable.setColor(androidx.core.content.ContextCompat.getColor(binding.getRoot().getContext(), 2131099723));
                progressDrawable.setAlpha(50);
                binding.iconImage.setImageDrawable(progressDrawable);

                // Clicks are reported by layout position, which the fragment uses as
                // selectedPosition.
                binding.confirmButton.setOnClickListener(view -> onButtonClick(view));
            }

            public void bind(CardItem item) {
                binding.setViewModel(item);
                setProgress(item.progress);
            }

            public void setProgress(int progress) {
                // Inverted so the arc shows what remains: progress 30 gives level 70, and 100
                // gives level 0, which leaves no arc.
                progress = 100 - progress;
                // 確保 level 位於有效範圍內
                if (progress < 0 || progress > 100) {
                    progress = 0;
                }

                progressDrawable.setLevel(progress);
                // postInvalidate allows the redraw request to come from any thread.
                binding.iconImage.postInvalidate();
            }

            private void onButtonClick(View view) {
                itemClickListener.onItemClick(getLayoutPosition());
            }
        }
    }

    /**
     * One row of the expiry dialog, built by treasureCallback from observer data and prizeList.
     */
    public static class PrizeInfo {
        public String imageUrl;
        public String prizeName;
        public String prizeCode;

        public String expireDate;
        public int count;
    }

    /**
     * One prize type from the prize list; launchGame and getGroupId2 match cards to it by
     * itemType.
     */
    class PrizeConfig {
        public String code;
        public String name;
        public String iconPath;
        public int groupId;
        public int itemType;
        public int sortOrder;
    }

    /**
     * Loads the prize configuration that group lookups, launches and expiry rows depend on, then
     * starts observing treasure updates.
     */
    private VisualPrizeListRequest.VisualPrizeListListener prizeListCallback = new VisualPrizeListRequest.VisualPrizeListListener() {
        @Override
        public void onError(String message) {
            // On error only a log is written; treasureObserver stays null, so the next resume
            // requests the list again.
            AppLogger.error("receive get visual prize response error:\n" + message);
        }

        @Override
        public void onSuccess(List<ItemType> result) {
            // Cleared first because prizeList is static and would otherwise collect duplicates
            // across loads and instances.
            prizeList.clear();

            // ItemType carries the prize under other names: Directions is the code, ItemTypeName
            // the name, Requirement the bet (kept in iconPath) and GameID the sort order.
            for (ItemType prize : result) {
                PrizeConfig config = new PrizeConfig();
                config.code = prize.directions;
                config.name = prize.itemTypeName;
                config.iconPath = prize.requirement;
                config.groupId = prize.groupId;
                config.itemType = prize.itemType;
                config.sortOrder = prize.gameId;
                prizeList.add(config);
            }

            // 確定 prizeList 才註冊 Observer
            treasureObserver = new VirtualTreasureObserver(treasureCallback);
            registerObserver();
        }
    };

}
