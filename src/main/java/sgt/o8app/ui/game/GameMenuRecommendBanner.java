/*
 * A card view that shows recommended game groups. On construction it inflates its layout, builds
 * the card's flip and fade animators, fetches filtered recommendation data and wires the cover
 * click. updateForTab chooses the group list for a tab: it hides the card on the favourites tab,
 * shows a single group directly, or rotates several groups on a Timer every 3 s. Each rotation
 * step is posted to the UI thread and ends in a flip-and-fade. showRecommend draws one group's
 * texts, background and game icons, and clicks report ids and the current link to the listener.
 * stopTimers cancels the rotation and the running card animation.
 */
package sgt.o8app.ui.game;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import sgt.o8app.R;
import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jetbrains.annotations.NotNull;

import sgt.o8app.entity.RecommGameData;
import sgt.o8app.main.RecommGameFilter;
import sgt.utils.website.WebsiteFacade;

/**
 * 推薦遊戲橫幅
 */
public class GameMenuRecommendBanner extends ConstraintLayout {
    /**
     * Filled once by loadGameData during construction; isBannerEnabled treats null as disabled.
     */
    RecommGameData gameData = null;
    ConstraintLayout cardLayout;
    ImageView coverImage;
    TextView highlightTitle;
    TextView highlightContent;
    TextView titleText;
    TextView contentText;
    ImageView singleIcon; // 單個遊戲
    ImageView iconFirst; // 前面
    ImageView iconSecond; // 中間
    ImageView iconThird; // 後面
    /**
     * Non-null only while several groups rotate; it is cancelled and cleared before any new
     * rotation starts.
     */
    Timer rotateTimer = null;
    Guideline guideline;
    /**
     * Holds the title of the group shown last, which notifyListener passes as the link; it stays
     * empty until a group is shown.
     */
    private String currentLink = "";
    /**
     * The flip/fade set from the latest rotation step, kept so the next step or stopTimers can
     * cancel it.
     */
    AnimatorSet animatorSet = null;
    /**
     * The same two animators are reused by every rotation step rather than rebuilt.
     */
    ObjectAnimator flipAnimator;
    ObjectAnimator fadeAnimator;
    //瀏覽連結監聽
    public interface RecommendBannerListener {
        /**
         * gameId and groupId are both -999 when the cover image itself was clicked.
         */
        void onRecommendClick(int gameId, int groupId, String link);
    }
    RecommendBannerListener listener = null;

    public GameMenuRecommendBanner(@NonNull @NotNull Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }
    //解析顏色字串
    private int parseColorOrDefault(String colorString) {
        // A malformed color string makes parseColor throw, and the text then falls back to the
        // sky_blue resource.
        try {
            return Color.parseColor(colorString);
        } catch (IllegalArgumentException e) {
            return getResources().getColor(R.color.sky_blue);
        }
    }
    //通知監聽
    private void notifyListener(int gameId, int groupId) {
        if(listener != null) {
            listener.onRecommendClick(gameId, groupId, currentLink);
        }
    }
    //初始化畫面
    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With attachToRoot set to true, the returned view is this banner, so the lookups below
        // search inside it.
        View view = inflater.inflate(R.layout.game_menu_recommend_banner, this, true);
        cardLayout = view.findViewById(R.id.btn_all_card_layout);
        coverImage = view.findViewById(R.id.btn_all_cover_image);
        titleText = view.findViewById(R.id.title);
        contentText = view.findViewById(R.id.content);
        highlightTitle = view.findViewById(R.id.highlight_title);
        highlightContent = view.findViewById(R.id.highlight_content);
        //icon
        singleIcon = view.findViewById(R.id.single_icon);
        iconFirst = view.findViewById(R.id.first_icon);
        iconSecond = view.findViewById(R.id.second_icon);
        iconThird = view.findViewById(R.id.third_icon);
        guideline = view.findViewById(R.id.guideline);
        // Turning the card from 0 to 180 degrees while fading it to transparent hides it at the
        // end of each rotation slot.
        flipAnimator =
            ObjectAnimator.ofFloat(cardLayout, "rotationX", 0f, 180f);
        fadeAnimator = ObjectAnimator.ofFloat(cardLayout, "alpha", 1f, 0f);
        // Data is read once here; later tab changes reuse it without fetching again.
        loadGameData();
        coverImage.setOnClickListener(this::onCloseClick);
    }
    //渲染圖片
    private void showRecommend(RecommGameData.GList group) {
        currentLink = group.getTitle();
        // The plain-text views are restored each time, because the previous group may have been a
        // G3 group that hid them.
        titleText.setVisibility(View.VISIBLE);
        contentText.setVisibility(View.VISIBLE);
        highlightTitle.setVisibility(View.GONE);
        highlightContent.setVisibility(View.GONE);
        int imageRes;
        // G3 groups use the highlight texts and background; G1 uses the left-top background, and
        // any other type uses the right-top one.
        if(group.getType().equals("G3")){
            imageRes = R.drawable.bg_card_recommend_high_light;
            titleText.setVisibility(View.GONE);
            contentText.setVisibility(View.GONE);
            highlightTitle.setVisibility(View.VISIBLE);
            highlightContent.setVisibility(View.VISIBLE);
            highlightTitle.setText(group.getTitle());
            highlightTitle.setTextColor(parseColorOrDefault(group.getTitleColor()));
            // The subtitle shows only when both its text and its color are non-empty.
            if(!TextUtils.isEmpty(group.getSubTitle()) && !TextUtils.isEmpty(group.getSubTitleColor())) {
                highlightContent.setVisibility(View.VISIBLE);
                highlightContent.setText(group.getSubTitle());
                highlightContent.setTextColor(parseColorOrDefault(group.getSubTitleColor()));
            }else{
                highlightContent.setVisibility(View.GONE);
            }
            guideline.setGuidelinePercent(0.95f);
        }else{
            imageRes = group.getType().equals("G1") ? R.drawable.bg_card_recommend_left_top : R.drawable.bg_card_recommend_right_top;
            titleText.setText(group.getTitle());
            titleText.setTextColor(parseColorOrDefault(group.getTitleColor()));
            if(!TextUtils.isEmpty(group.getSubTitle()) && !TextUtils.isEmpty(group.getSubTitleColor())) {
                contentText.setVisibility(View.VISIBLE);
                contentText.setText(group.getSubTitle());
                contentText.setTextColor(parseColorOrDefault(group.getSubTitleColor()));
            }else{
                contentText.setVisibility(View.GONE);
            }
            // An eight-character subtitle moves the guideline to 97%; any other length, including
            // empty, keeps it at 95%.
            if(group.getSubTitle().length() == 8){
                guideline.setGuidelinePercent(0.97f);
            }else{
                guideline.setGuidelinePercent(0.95f);
            }
        }
        try {
            coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
            // A remote background shows the type's drawable as placeholder and error image.
            // Without a URL, the drawable alone is loaded.
            if(!TextUtils.isEmpty(group.getAndroidBackgroundUrl())) {
                Glide
                    .with(coverImage.getContext().getApplicationContext())
                    .load(Uri.parse(group.getAndroidBackgroundUrl()))
                    .placeholder(imageRes)
                    .error(imageRes)
                    .into(coverImage);
            }else{
                Glide.with(coverImage.getContext().getApplicationContext()).load(imageRes).into(coverImage);
            }
            setIcon(group.getGameList());
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }
    }
    //動畫圖標
    private void animateIcon(ImageView icon, AnimatorListenerAdapter adapter) {
        // Each axis shrinks to half, overshoots to 1.2 and settles at 1.0 within the 600 ms set
        // duration, giving a bounce before the click is reported.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(icon, "scaleX", 1.0f, 0.5f, 1.2f, 1.0f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(icon, "scaleY", 1.0f, 0.5f, 1.2f, 1.0f);

        // This local set shadows the field, so a bounce never interferes with the rotation
        // animation that the field tracks.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleXAnimator, scaleYAnimator);
        animatorSet.setStartDelay(0);
        animatorSet.setDuration(600);
        animatorSet.addListener(adapter);
        animatorSet.start();
    }
    //設置圖標
    private void setIcon(List<RecommGameData.Game> gameList){
        // All icons are hidden first, so only the ones for this list reappear; an empty list
        // leaves every icon hidden.
        iconFirst.setVisibility(View.GONE);
        iconSecond.setVisibility(View.GONE);
        iconThird.setVisibility(View.GONE);
        singleIcon.setVisibility(View.GONE);
        if(gameList.size() ==1){
            int gameID = gameList.get(0).getGameID();
            int groupID = gameList.get(0).getGroupID();
            Uri uri = buildImageUri(gameID);
            singleIcon.setVisibility(View.VISIBLE);
            Glide.with(singleIcon).load(uri).into(singleIcon);
            singleIcon.setOnClickListener(v -> {
                onSingleIconClick(gameID, groupID, v);
            });
        }else{
            // Games fill the three icon slots in order, using index 0, 1 and 2.
            for (int i = 0; i < gameList.size(); i++) {
                int gameID = gameList.get(i).getGameID();
                int groupID = gameList.get(i).getGroupID();
                Uri uri = buildImageUri(gameID);
                ImageView icon = null;
                if (i == 0) {
                    icon = iconFirst;
                }else if (i == 1) {
                    icon = iconSecond;
                }
                if (i == 2) {
                    icon = iconThird;
                }
                icon.setVisibility(View.VISIBLE);
                Glide.with(icon).load(uri).into(icon);
                // The copy gives the lambda an effectively final reference, since icon is
                // reassigned inside the loop.
                ImageView finalIcon = icon;
                icon.setOnClickListener(v->{
                    onIconClick(finalIcon, gameID, groupID, v);
                });
            }
        }
    }
    //更新標籤
    public void updateForTab(int tabId){
        // A disabled banner hides only the card and leaves any timers untouched.
        if(!isBannerEnabled()){
            cardLayout.setVisibility(View.GONE);
            return;
        }
        if(tabId == GameMenuTab.Click.btnFavor.ordinal()){
            cardLayout.setVisibility(View.GONE);
            if(rotateTimer!=null){
                rotateTimer.cancel();
                rotateTimer= null;
            }
            if(animatorSet !=null){
                animatorSet.cancel();
                animatorSet = null;
            }
        }else{
            cardLayout.setVisibility(View.VISIBLE);
            // The 1-to-100 tab uses the G1To100 list; every other tab except favourites uses
            // G1To1.
            List<RecommGameData.GList> groupList =
                tabId == GameMenuTab.Click.btn1to100.ordinal()
                    ? gameData.getData().getG1To100()
                    : gameData.getData().getG1To1();
            // The old rotation is stopped before a new one starts, so two timers cannot swap the
            // card at the same time.
            if(rotateTimer !=null){
                rotateTimer.cancel();
                rotateTimer = null;
            }
            if(animatorSet !=null){
                animatorSet.cancel();
                animatorSet =null;
            }
            // An empty list hides the whole banner, and any non-empty list shows it again.
            if(groupList.size() == 0){
                GameMenuRecommendBanner.this.setVisibility(View.GONE);
            }else{
                GameMenuRecommendBanner.this.setVisibility(View.VISIBLE);
            }
            // A single group is drawn once, with no timer and no flip.
            if(groupList.size() ==1){
                showRecommend(groupList.get(0));
            }
            if(groupList.size() > 1){
                rotateTimer = new Timer();
                // The timer thread only posts advance to the card view, so every view change runs
                // on the UI thread. The zero delay shows the first group at once.
                rotateTimer.schedule(new TimerTask() {
                    final List<RecommGameData.GList> gameList = groupList;
                    int index = 0;
                    @Override
                    public void run(){
                        cardLayout.post(this::advance);
                    }
                    //推進切換
                    private void advance(){
                        showRecommend(gameList.get(index));
                        // The pre-increment moves index on by one, and the assignment then
                        // discards the later post-increment. With three groups the order is 0, 1,
                        // 2, 0.
                        index = (++index == gameList.size()) ? 0 : index++;
                        if(animatorSet !=null){
                            animatorSet.cancel();
                            animatorSet = null;
                        }
                        // Each step starts with the card upright and opaque, undoing the 180
                        // degrees and zero alpha left by the last flip. An angle of 360 looks the
                        // same as the animator's starting 0.
                        cardLayout.setRotationX(360f);
                        cardLayout.setAlpha(1f);
                        // The 2700 ms delay plus the 300 ms duration ends exactly as the 3000 ms
                        // timer period brings in the next group.
                        animatorSet = new AnimatorSet();
                        animatorSet.playTogether(flipAnimator, fadeAnimator);
                        animatorSet.setStartDelay(2700);
                        animatorSet.setDuration(300);
                        animatorSet.start();
                    }
                },
                    0L,  // 立即執行
                    3000L
                );
            }
        }
    }
    //重置動畫
    AnimatorListenerAdapter resetListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationCancel(Animator animation) {
            super.onAnimationCancel(animation);
            cardLayout.setRotationX(360f);
            cardLayout.setAlpha(1f);
        }
        @Override
        public void onAnimationEnd(Animator animation, boolean isReverse) {
            cardLayout.setRotationX(360f);
            cardLayout.setAlpha(1f);
        }
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            cardLayout.setRotationX(360f);
            cardLayout.setAlpha(1f);
        }
    };
    //停止切換
    public void stopTimers() {
        // Both stop steps null their fields, so calling this again, or calling it before any
        // rotation, does nothing.
        if(rotateTimer != null){
            rotateTimer.cancel();
            rotateTimer = null;
        }
        if(animatorSet !=null){
            animatorSet.cancel();
            animatorSet = null;
        }
    }
    //創建遊戲png網址
    private Uri buildImageUri(int gameID) {
        // The base comes from the website value under key 2. Game 57, for example, gives that base
        // followed by /Html/UploadFiles/GameMaterials/Web/57_3.png.
        return Uri.parse(WebsiteFacade.getInstance().getValue(2) + "/Html/UploadFiles/GameMaterials/Web/" + gameID + "_3.png");
    }
    //載入遊戲資料
    private void loadGameData() {
        gameData = RecommGameFilter.getInstance().filterRecommData();
    }
    //橫幅是否開啟
    private boolean isBannerEnabled() {
        // The banner is enabled only when data exists and its result code is exactly 1.
        return gameData != null && gameData.getResultCode() == 1;
    }
    private void onCloseClick(View view) {
        notifyListener(-999,-999);
    }
    private void onSingleIconClick(int gameID,int groupID,View view) {
        // The click is reported from both end overloads, whichever the platform calls. A cancelled
        // bounce reports nothing.
        animateIcon(singleIcon, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                notifyListener(gameID, groupID);
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                notifyListener(gameID, groupID);
            }

        @Override
        public void onAnimationCancel(Animator animation) {
            super.onAnimationCancel(animation);
        }
    });
    }
    private void onIconClick(ImageView imageView, int gameID,int groupID, View view) {
        // The click is reported from both end overloads, whichever the platform calls. A cancelled
        // bounce reports nothing.
        animateIcon(imageView, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                notifyListener(gameID, groupID);
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                notifyListener(gameID, groupID);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
            }
        });
    }

    /**
     * This replaces any earlier listener; null turns click reporting off.
     */
    public void setRecommendBannerListener(RecommendBannerListener listener){
        this.listener=listener;
    }
}
