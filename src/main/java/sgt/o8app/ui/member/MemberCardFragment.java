/*
 * Shows a member's VIP card screen. Each resume sends a MemberCardDataRequest; a reply with
 * resultCode 1 is kept in vipInfo and drawn by bindCardData into the card image, two progress
 * sections (accumulated charge and bet), two marquees and a twelve-slot lucky puzzle. The root
 * view is built once and reused; initViews looks up every widget and must run before any binding.
 * One shared click listener switches between three tabs, opens web pages, or requests copywriting
 * text, which copyCallback shows in a dialog titled with copyTitle. The host must be a
 * MemberPortfolioActivity that implements CardListener; it gets experience values and handles
 * progress and error dialogs.
 */
package sgt.o8app.ui.member;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.base.BaseFragment;
import app.util.AppLogger;
import app.util.CommonUtils;
import app.webapi.TypeNameParams;
import app.webapi.VipInfoParser;

import com.gongwen.marqueen.SimpleMarqueeView;

import java.util.ArrayList;
import java.util.List;

import marquee.TextMarqueeFactory;
import sgt.o8app.ui.common.MessageDialog;
import sgt.o8app.ui.common.WebViewActivity;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.CopywritingRequest;
import sgt.utils.website.request.MemberCardDataRequest;
import listener.SafeClickListener;

public class MemberCardFragment extends BaseFragment {
    private View rootView = null;

    private ImageView trophy;   //当前卡别图
    private TextView vipContent;  //V级内容
    private ImageView betButton;  //投注详情
    private TextView player;    //当前等级标题
    /**
     * Card-type icons indexed by cardType01..03 and by lucky-puzzle monthly counts; entry 0 is 0,
     * so setBackgroundResource clears the background for type 0, while types 1 to 6 get drawables.
     */
    private int[] iconRes = null;   //盘口图示
    /**
     * Seven card-type names indexed by the same values as iconRes, so index 0 still yields a real
     * label, unlike the icon.
     */
    private String[] labels = null; //盘口名称
    /**
     * Card images indexed by ranking.thisMonth; index 0 clears the trophy image.
     */
    private int[] vipRes = null;   //卡别图
    private ImageView[] plate = new ImageView[3];  //盘口容器
    private TextView[] dateMode = new TextView[3];   //盘口名称容器
    private TextView[] upTitle = new TextView[2];
    /**
     * Full width of the progress track, re-read from the track view on every setBarWidth call
     * rather than trusted from initViews.
     */
    private float barWidth = 0; //进度条满格宽度
    private TextView now;   //当前累积储值
    private ImageView playerBar;    //当前进度条
    private ImageView flag;
    private SimpleMarqueeView playerMarquee;    //当前等级走马灯
    private TextView player2;   //下一等级标题
    private ImageView[] plate2 = new ImageView[3]; //下一等级盘口容器
    private TextView[] dateMode2 = new TextView[3]; //下一等级盘口名称
    private ImageView vip;
    private ImageView match2 = null;   //下一等级进度条
    private TextView[] upTitle2 = new TextView[2];
    private TextView future;    //游戏押分
    private SimpleMarqueeView toVipMarquee; //下一等级走马灯
    private TextView textLucky;
    private int[] matchLucky;   //幸运拼图格子id
    private ImageView[] luckyPlates = new ImageView[12]; //幸运拼图格子
    private ImageView tab1,tab2,tab3;

    private RelativeLayout contentFrame;
    private RelativeLayout explainFrame;


    /**
     * Stays null until dataCallback receives resultCode 1; bindCardData reads it without a null
     * check, so it must only run after that assignment.
     */
    private VipInfoParser.VipInfo vipInfo = null;
    /**
     * Written just before each copywriting request and read when the reply arrives, so the dialog
     * shows whichever title was set most recently.
     */
    private String copyTitle = "";

    /**
     * One listener serves the card, the tab images and the buttons inside whichever tab layout
     * showTabContent inflated, dispatching on view id.
     */
    private View.OnClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            // Clicks that CommonUtils.isRapidClick reports as too quick are dropped before any
            // request or page switch starts.
            if (CommonUtils.isRapidClick()) return;
            switch (v.getId()) {
                // Overview tab: gives tab1 its selected background and the other two their plain
                // ones, then rebuilds contentFrame with the overview layout.
                case 2131297507:   //VIP总页
                    tab1.setBackgroundResource(2131232450);
                    tab2.setBackgroundResource(2131232449);
                    tab3.setBackgroundResource(2131232447);
                    contentFrame.setVisibility(View.VISIBLE);
                    showTabContent(0);
                    explainFrame.setVisibility(View.GONE);
                    break;
                case 2131297506: //VIP福利页
                    // Benefits tab keeps contentFrame visible but swaps its content for the
                    // benefits layout via showTabContent(1).
                    tab1.setBackgroundResource(2131232451);
                    tab2.setBackgroundResource(2131232448);
                    tab3.setBackgroundResource(2131232447);
                    contentFrame.setVisibility(View.VISIBLE);
                    showTabContent(1);
                    explainFrame.setVisibility(View.GONE);
                    break;
                case 2131297505: //VIP说明页
                    tab1.setBackgroundResource(2131232451);
                    tab2.setBackgroundResource(2131232449);
                    tab3.setBackgroundResource(2131232446);
                    // Explanation tab only toggles visibility; contentFrame keeps whatever tab
                    // content it last held, ready for a later switch back.
                    contentFrame.setVisibility(View.GONE);
                    explainFrame.setVisibility(View.VISIBLE);
                    break;
                // The bet icon inside the benefits layout and the card's betButton both fall
                // through to the same "Bet" copywriting request.
                case 2131297412:
                case 2131297536: //投注详情
                    copyTitle = getString(2131755460);
                    CopywritingRequest request2 = new CopywritingRequest(copyCallback);
                    request2.setParameter("Bet");
                    request2.send();
                    break;
                case 2131297399: //等级说明
                    copyTitle = getString(2131755461);
                    CopywritingRequest request3 = new CopywritingRequest(copyCallback);
                    request3.setParameter("Level");
                    request3.send();
                    break;
                case 2131297420: //首次升级福袋说明
                    copyTitle = getString(2131755459);
                    CopywritingRequest request4 = new CopywritingRequest(copyCallback);
                    request4.setParameter("FirstVIPLevelLuckyBag");
                    request4.send();
                    break;
                case 2131297428: //活动页
                    int vipId;
                    // Maps the profile VIP level to the page's flag parameter: 4 gives 2, 5 gives
                    // 16, 6 gives 32, and every other level gives 1; for level 5 the URL ends in
                    // flag=16.
                    switch (ModelHelper.getInt(GlobalModel.ProfileKeys.vipLevel)) {
                        case 4:
                            vipId = 2;
                            break;
                        case 5:
                            vipId = 16;
                            break;
                        case 6:
                            vipId = 32;
                            break;
                        default:
                            vipId = 1;
                            break;
                    }

                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    intent.putExtra("title", getString(2131756444));
                    intent.putExtra("url", "https://static.vipclub.example/Event/AT/2020/E03_20092401/?flag=" + vipId);
                    startActivity(intent);
                    break;
                case 2131297427:   //登录礼说明
                    copyTitle = getString(2131755464);
                    CopywritingRequest request5 = new CopywritingRequest(copyCallback);
                    request5.setParameter("NoncyclicLoginGift");
                    request5.send();
                    break;
                case 2131297413: //财富说明
                    copyTitle = getString(2131755463);
                    CopywritingRequest request6 = new CopywritingRequest(copyCallback);
                    request6.setParameter("Fortune");
                    request6.send();
                    break;
                case 2131297429: //新手说明
                    // Opens the novice explanation page in WebViewActivity, using the same title
                    // and url extras as the event page.
                    Intent intent2 = new Intent(getContext(), WebViewActivity.class);
                    intent2.putExtra("title", getString(2131756445));
                    intent2.putExtra("url", "https://static.vipclub.example/mobile/Explanation/NoviceInterface.html?plat=app");
                    startActivity(intent2);
                    break;
            }
        }
    };

    /**
     * Receives the card data request started in onSafeResume.
     */
    private MemberCardDataRequest.MemberCardDataListener dataCallback = new MemberCardDataRequest.MemberCardDataListener() {
        @Override
        public void onSuccess(VipInfoParser.VipInfo data) {
            // Only resultCode 1 is bound; any other code dismisses the host's progress and shows
            // resultMsg in a type 999 dialog.
            if (data.resultCode == 1) {
                vipInfo = data;
                bindCardData();
            } else {
                // getActivity is checked before each cast because the reply can arrive after the
                // fragment has been detached.
                if(getActivity() != null)
                    ((MemberPortfolioActivity)getActivity()).dismissProgress();
                if(getActivity() != null)
                    ((MemberPortfolioActivity) getActivity()).showTypedDialog(data.resultMsg, 999);
            }
        }

        @Override
        public void onError(String reason) {

            //错误讯息以 java.net. 开头代表网路连线失败，需转为对用户显示的提示。
            if(reason.startsWith("java.net.") && getActivity() != null) {
                reason = getActivity().getString(2131755844);
            }

            // Both success and error paths dismiss progress; on success bindCardData does it after
            // all views are filled.
            if(getActivity() != null)
                ((MemberPortfolioActivity) getActivity()).dismissProgress();
            if(getActivity() != null)
                ((MemberPortfolioActivity) getActivity()).showTypedDialog(reason, 999);
        }
    };

    /**
     * Shared by every copywriting request; a reply whose resultCode is not 1 shows nothing, and
     * failures are only logged.
     */
    private CopywritingRequest.CopywritingListener copyCallback = new CopywritingRequest.CopywritingListener() {
        @Override
        public void onSuccess(TypeNameParams.CopywritingResult data) {
            if (data.resultCode == 1) {
                // The dialog pairs the title chosen at click time with the fetched text.
                MessageDialog dialog = new MessageDialog(getContext(), copyTitle, data.copywriting);
                dialog.show();
            }
        }

        @Override
        public void onError(String reason) {
            AppLogger.error("receive get copy writing response error:\n" + reason);
        }
    };

    //依百分比设定进度条宽度
    private void setBarWidth(ImageView imageView, double num) {
        // Measured width of the full-track view; before layout it reads 0, which makes the bar 0
        // wide.
        barWidth = ((ImageView) rootView.findViewById(2131297516)).getWidth();
        // Width per percent point; with a 300 px track and num 45.5, i is 3.0 and the product
        // 136.5 is truncated by intValue to 136 px.
        double i = barWidth / 100;
        // Only the bar's layout width changes; setting the params back requests a new layout.
        ViewGroup.LayoutParams layoutparams = imageView.getLayoutParams();
        layoutparams.width = Math.round(new Double(i * num).intValue());
        imageView.setLayoutParams(layoutparams);
    }

    private void initViews() {
        // Resource tables are filled here rather than at field declaration because getString needs
        // the fragment attached to a context.
        vipRes = new int[]{0, 2131231832, 2131231833, 2131231834, 2131231835, 2131231836, 2131231837};
        iconRes = new int[]{0, 2131232402, 2131232403, 2131232404, 2131232405, 2131232406, 2131232407};
        labels = new String[]{getString(2131756441), getString(2131756438), getString(2131756446), getString(2131756442), getString(2131756443), getString(2131756440), getString(2131756437)};
        // Position f here is lucky-puzzle slot f and pairs with cardRecord.monthlyCounts[f].
        // Reordering these ids moves icons between slots.
        matchLucky = new int[]{2131297525, 2131297524, 2131297528, 2131297521, 2131297529, 2131297527, 2131297526, 2131297522, 2131297532, 2131297531, 2131297530, 2131297523};

        // Every widget comes from rootView, so initViews must run after rootView is inflated in
        // onCreateView.
        trophy = (ImageView) rootView.findViewById(2131297518);
        vipContent = (TextView) rootView.findViewById(2131297554);

        betButton = (ImageView) rootView.findViewById(2131297536);
        player = (TextView) rootView.findViewById(2131297547);

        plate[0] = (ImageView) rootView.findViewById(2131297508);
        plate[1] = (ImageView) rootView.findViewById(2131297509);
        plate[2] = (ImageView) rootView.findViewById(2131297510);
        dateMode[0] = (TextView) rootView.findViewById(2131297551);
        dateMode[1] = (TextView) rootView.findViewById(2131297552);
        dateMode[2] = (TextView) rootView.findViewById(2131297553);

        playerBar = (ImageView) rootView.findViewById(2131297515);
        flag = (ImageView) rootView.findViewById(2131297519);
        upTitle[0] = (TextView) rootView.findViewById(2131297549);
        upTitle[1] = (TextView) rootView.findViewById(2131297550);
        now = (TextView) rootView.findViewById(2131297517);
        playerMarquee = (SimpleMarqueeView) rootView.findViewById(2131297556);
        player2 = (TextView) rootView.findViewById(2131297557);
        plate2[0] = (ImageView) rootView.findViewById(2131297512);
        plate2[1] = (ImageView) rootView.findViewById(2131297513);
        plate2[2] = (ImageView) rootView.findViewById(2131297514);
        dateMode2[0] = (TextView) rootView.findViewById(2131297561);
        dateMode2[1] = (TextView) rootView.findViewById(2131297562);
        dateMode2[2] = (TextView) rootView.findViewById(2131297563);
        match2 = (ImageView) rootView.findViewById(2131297533);
        vip = (ImageView) rootView.findViewById(2131297520);
        upTitle2[0] = (TextView) rootView.findViewById(2131297559);
        upTitle2[1] = (TextView) rootView.findViewById(2131297560);
        future = (TextView) rootView.findViewById(2131297535);
        toVipMarquee = (SimpleMarqueeView) rootView.findViewById(2131297555);
        textLucky = (TextView) rootView.findViewById(2131297564);

        tab1 = (ImageView) rootView.findViewById(2131297507);
        tab2 = (ImageView) rootView.findViewById(2131297506);
        tab3 = (ImageView) rootView.findViewById(2131297505);
        contentFrame = (RelativeLayout) rootView.findViewById(2131297541);
        explainFrame = (RelativeLayout) rootView.findViewById(2131297540);


        // The bound 12 must match the lengths of matchLucky, luckyPlates and
        // cardRecord.monthlyCounts.
        for (int f = 0; f < 12; f++) {
            // Slot f gets the view whose id sits at position f of matchLucky.
            luckyPlates[f] = (ImageView) rootView.findViewById(matchLucky[f]);
        }

        // Likely 0 here because layout has not happened yet; setBarWidth reads it again when
        // binding.
        barWidth = ((ImageView) rootView.findViewById(2131297516)).getWidth();

        // Tab buttons and betButton are wired once; buttons inside tab content are wired each time
        // showTabContent inflates it.
        betButton.setOnClickListener(clickListener);
        tab1.setOnClickListener(clickListener);
        tab2.setOnClickListener(clickListener);
        tab3.setOnClickListener(clickListener);

        // The overview tab is shown first, matching the initial tab backgrounds in the layout.
        showTabContent(0);
    }

    /**
     * Index 0 inflates the overview layout; any other value inflates the benefits layout. Each
     * call inflates fresh views, replaces contentFrame's children and rewires their listeners, so
     * old tab views are discarded.
     */
    private void showTabContent(int tabIndex) {
        // Read from the global profile model, not from vipInfo, so highlighting works before card
        // data arrives.
        int vipLevel = ModelHelper.getInt(GlobalModel.ProfileKeys.vipLevel);
        if (tabIndex == 0) {
            //VIP总页
            View v = LayoutInflater.from(getContext()).inflate(2131493150, null, false);
            // Clearing first keeps exactly one tab layout inside contentFrame.
            contentFrame.removeAllViews();
            contentFrame.addView(v);
            //新手说明
            ImageView matchIcon = (ImageView) v.findViewById(2131297429);
            ImageView gotVip = (ImageView) v.findViewById(2131297420);
            ImageView upLine = (ImageView) v.findViewById(2131297427);
            //活动页
            ImageView getMoney = (ImageView) v.findViewById(2131297428);
            ImageView gift = (ImageView) v.findViewById(2131297413);
            //星级，索引0与1为同一个
            ImageView start[] = new ImageView[7];
            // Arrays are indexed directly by vipLevel, so slot 1 duplicates slot 0 and level 3
            // highlights start[3] and bg[3].
            start[0] = (ImageView) v.findViewById(2131297417);
            start[1] = (ImageView) v.findViewById(2131297417);
            start[2] = (ImageView) v.findViewById(2131297419);
            start[3] = (ImageView) v.findViewById(2131297416);
            start[4] = (ImageView) v.findViewById(2131297418);
            start[5] = (ImageView) v.findViewById(2131297415);
            start[6] = (ImageView) v.findViewById(2131297414);

            //背景
            ImageView bg[] = new ImageView[7];
            bg[0] = (ImageView) v.findViewById(2131297424);
            bg[1] = (ImageView) v.findViewById(2131297424);
            bg[2] = (ImageView) v.findViewById(2131297426);
            bg[3] = (ImageView) v.findViewById(2131297423);
            bg[4] = (ImageView) v.findViewById(2131297425);
            bg[5] = (ImageView) v.findViewById(2131297422);
            bg[6] = (ImageView) v.findViewById(2131297421);


            //标示当前等级
            if (vipLevel > 0) {
                start[vipLevel].setBackgroundResource(2131232424);
                bg[vipLevel].setBackgroundResource(2131232427);
            }
            //跳详细
            matchIcon.setOnClickListener(clickListener);
            gotVip.setOnClickListener(clickListener);
            upLine.setOnClickListener(clickListener);
            getMoney.setOnClickListener(clickListener);
            gift.setOnClickListener(clickListener);
        } else {
            //VIP福利页
            View v = LayoutInflater.from(getContext()).inflate(2131493149, null, false);
            contentFrame.removeAllViews();
            contentFrame.addView(v);
            //下注详情
            ImageView bet = (ImageView) v.findViewById(2131297412);
            ImageView matchIcon = (ImageView) v.findViewById(2131297399);
            //星级，索引0与1为同一个
            ImageView start[] = new ImageView[7];
            start[0] = (ImageView) v.findViewById(2131297403);
            start[1] = (ImageView) v.findViewById(2131297403);
            start[2] = (ImageView) v.findViewById(2131297405);
            start[3] = (ImageView) v.findViewById(2131297402);
            start[4] = (ImageView) v.findViewById(2131297404);
            start[5] = (ImageView) v.findViewById(2131297401);
            start[6] = (ImageView) v.findViewById(2131297400);

            //背景
            ImageView bg[] = new ImageView[7];
            bg[0] = (ImageView) v.findViewById(2131297409);
            bg[1] = (ImageView) v.findViewById(2131297409);
            bg[2] = (ImageView) v.findViewById(2131297411);
            bg[3] = (ImageView) v.findViewById(2131297408);
            bg[4] = (ImageView) v.findViewById(2131297410);
            bg[5] = (ImageView) v.findViewById(2131297407);
            bg[6] = (ImageView) v.findViewById(2131297406);
            //标示当前等级
            if (vipLevel > 0) {
                start[vipLevel].setBackgroundResource(2131232424);
                bg[vipLevel].setBackgroundResource(2131232427);
            }
            //跳页
            bet.setOnClickListener(clickListener);
            matchIcon.setOnClickListener(clickListener);

        }

    }

    /**
     * Fills every card view from vipInfo. It needs initViews to have run and vipInfo set, and it
     * ends by reporting experience values to the host and dismissing its progress.
     */
    private void bindCardData() {
        //卡别图
        trophy.setBackgroundResource(vipRes[vipInfo.ranking.thisMonth]);
        vipContent.setText(vipInfo.ranking.expiryDate);
        //当前等级
        player.setText(vipInfo.charge.title);
        // cardType01..03 index both iconRes and labels, so one value sets a slot's icon and its
        // caption together.
        plate[0].setBackgroundResource(iconRes[vipInfo.charge.cardType01]);
        plate[1].setBackgroundResource(iconRes[vipInfo.charge.cardType02]);
        plate[2].setBackgroundResource(iconRes[vipInfo.charge.cardType03]);
        dateMode[0].setText(labels[vipInfo.charge.cardType01]);
        dateMode[1].setText(labels[vipInfo.charge.cardType02]);
        dateMode[2].setText(labels[vipInfo.charge.cardType03]);
        upTitle[0].setText(vipInfo.charge.charge02);
        upTitle[1].setText(vipInfo.charge.charge03);
        // percent is on a 0 to 100 scale, because setBarWidth multiplies it by one hundredth of
        // the track width.
        setBarWidth(playerBar, vipInfo.charge.percent);
        now.setText(String.valueOf(vipInfo.charge.charge));
        //当前等级走马灯
        String a = vipInfo.charge.hint;

        // Empty hint and otherCharge strings are skipped, so the marquee gets zero, one or two
        // messages.
        List<String> messageList = new ArrayList<>();
        String b = vipInfo.otherCharge;
        if (!TextUtils.isEmpty(a))
            messageList.add(a);
        if (!TextUtils.isEmpty(b))
            messageList.add(b);
        TextMarqueeFactory factory = new TextMarqueeFactory(getContext());
        factory.setData(messageList);
        playerMarquee.setMarqueeFactory(factory);
        // Flipping starts only with two messages; a single message stays static.
        if (messageList.size() > 1)
            playerMarquee.startFlipping();
        // The achieved marker appears only when the charge goal is reached, otherwise it takes no
        // space.
        flag.setVisibility(vipInfo.charge.isAchieved ? View.VISIBLE : View.GONE);

        //下一等级
        player2.setText(vipInfo.bet.title);
        plate2[0].setBackgroundResource(iconRes[vipInfo.bet.cardType01]);
        plate2[1].setBackgroundResource(iconRes[vipInfo.bet.cardType02]);
        plate2[2].setBackgroundResource(iconRes[vipInfo.bet.cardType03]);
        dateMode2[0].setText(labels[vipInfo.bet.cardType01]);
        dateMode2[1].setText(labels[vipInfo.bet.cardType02]);
        dateMode2[2].setText(labels[vipInfo.bet.cardType03]);
        upTitle2[0].setText(vipInfo.bet.bet02);
        upTitle2[1].setText(vipInfo.bet.bet03);
        // The bet section uses the same track-based width as the charge bar.
        setBarWidth(match2, vipInfo.bet.percent);
        future.setText(vipInfo.bet.bet);
        //走马灯
        String c = vipInfo.bet.hint;
        String d = vipInfo.otherBet;
        List<String> messageList2 = new ArrayList<>();
        if (!TextUtils.isEmpty(c))
            messageList2.add(c);
        if (!TextUtils.isEmpty(d))
            messageList2.add(d);
        TextMarqueeFactory factory2 = new TextMarqueeFactory(getContext());
        factory2.setData(messageList2);
        toVipMarquee.setMarqueeFactory(factory2);
        if (messageList2.size() > 1)
            toVipMarquee.startFlipping();
        // Same rule as the charge flag, applied to the bet goal.
        vip.setVisibility(vipInfo.bet.isAchieved ? View.VISIBLE : View.GONE);
        //幸运拼图
        textLucky.setText(vipInfo.cardRecord.year);
        // Each month's count picks that slot's icon from iconRes; a count of 0 clears the slot.
        for (int f = 0; f < 12; f++) {
            luckyPlates[f].setBackgroundResource(iconRes[vipInfo.cardRecord.monthlyCounts[f]]);
        }

        // Passes the experience level, next level and percent to the host supplied in onAttach.
        cardListener.onCardUpdated(vipInfo.exp.levelValue, vipInfo.exp.nextLevelValue, vipInfo.exp.percent);

        //关闭loading
        if(getActivity() != null)
            ((MemberPortfolioActivity)getActivity()).dismissProgress();
        // Logs the member id, bet total, accumulated charge and current card type once binding
        // succeeds.
        AppLogger.debugAndSend("MemberCardData", "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + " /遊戲押分: " + vipInfo.bet.bet + " /累積儲值: " + vipInfo.charge.charge + " /當前卡別: " + vipInfo.ranking.thisMonth);
    }

    @Override
    protected void onSafeCreate() {
    }

    /**
     * Every resume sets the screen title and re-requests card data, so returning to the screen
     * refreshes the card.
     */
    @Override
    protected void onSafeResume() {
        showMessageNow("account_vip_page");

        final String title = getString(2131756005);
        ((MemberPortfolioActivity) getContext()).setTitle(title);

        MemberCardDataRequest request = new MemberCardDataRequest(dataCallback);
        request.send();
    }

    /**
     * Host callback that gets the experience values from each successful bind.
     */
    public interface CardListener {
        void onCardUpdated(int vipLevel, int nextVipLevel, double currentReward);
    }

    private CardListener cardListener;
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            cardListener = (CardListener) context;

        } catch (ClassCastException e) {
            // Rethrown with a message stating the host requirement.
            throw new ClassCastException("must implement listner");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is built and initialized once; later calls reuse it, which keeps widget
        // references and bound data.
        if (rootView == null) {
            rootView = super.onCreateView(inflater, container, savedInstanceState);
            // initViews runs only when isNotReady returns false on the first creation; otherwise
            // the widget fields stay unset.
            if (!isNotReady())
                initViews();
        }
        // A reused view may still sit in its old container, and Android rejects adding a view that
        // already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    protected int getLayoutId() {
        // Layout resource for the card's root view, read when the base fragment inflates rootView.
        return 2131493151;
    }
}
