/*
 * Implements a menu strip built on ConstraintLayout that inflates its own layout, reads the image
 * views referenced by five Flow helpers, and routes every click on them through onClick. A click
 * on a filter image updates filterIndex, notifies the listener, moves the indicator and logs an
 * analytics event. Any other click resolves to a Click ordinal, which setCurrentTab stores after
 * toggling the expandable InsideMenuLayout and swapping panel visibility. When a listener is set,
 * a tab change also refreshes icons, animates the panel height and the filter bar, and queues
 * delayed updates that read the shared state fields when they run. Icons and backgrounds come from
 * parallel Drawable arrays indexed by tab or filter position, so those arrays must stay aligned
 * with the Flow order in the layout.
 */
package sgt.o8app.ui.game;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import app.util.ScaledHelper;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import sgt.o8app.customUI.InsideMenuLayout;
import sgt.o8app.main.AnalyticsHelper;
import sgt.o8app.ui.common.ViewScaler;

/**
 * Acts as the click listener for its own child views, so the state fields below are shared between
 * click handling and the runnables posted with delays, all on the UI thread.
 */
public class GameMenuTab extends ConstraintLayout implements View.OnClickListener {

    /**
     * When null, setCurrentTab still records the new tab but skips the icon refresh and every
     * animation, and notifyListener skips the indicator animation.
     */
    private TabListener listener;

    /**
     * Filled from Flow.getReferencedIds in initViews; position i in each array is the index used
     * to pick the matching icon, so the Flow order in the layout decides which icon each view
     * shows.
     */
    private int[] roomTypeIds, roomLobbyIds, roomVipIds, tabIds, filterIds;  // Flow 裡的 view id

    // 狀態
    private int currentTab = -1;
    /**
     * Index into filterIds and into the six-entry filter and background arrays; it starts at 0,
     * which matches the "on" icon that initViews puts on the first filter.
     */
    private int filterIndex = 0;
    private int lobbyIndex = 0;
    private int subTabIndex = 0;
    private int gameRoomIndex = 0;
    /**
     * Mirrors the value returned by menuLayout.toggle() in toggleExpand.
     */
    boolean expanded = false;
    /**
     * Set when a switch to the favor tab collapses a menu that is expanded.
     */
    private boolean collapsePending = false;
    /**
     * Raised by onClick just before setCurrentTab and cleared there, so only click-driven calls
     * run the expand and panel-visibility logic; direct calls to setCurrentTab skip it.
     */
    private boolean tabChanging = false;
    /**
     * Set by resolveTabIndex: true for room-type and room-lobby views, false for sub-tab and VIP
     * views.
     */
    private boolean lobbyClicked = false;
    private boolean isSubTabClick = false;
    /**
     * Reset by resolveTabIndex only when the clicked view is not in the first two groups, so a
     * lobby click keeps the value left by the previous sub-tab click; setCurrentTab relies on
     * this.
     */
    boolean vipSelected = false;
    boolean blackLobbyEnabled = false;
    /**
     * Both are captured once in initViews; baseWidth is the filter bar width times
     * ScaledHelper.getMaxScale(), and animateFilterBar scales it again for each tab.
     */
    private int defaultHeight, baseWidth;
    /**
     * Stays 0 unless updateScrollOffset finds the min scale at or above ScaledHelper.ratio; it is
     * then added to every indicator position.
     */
    private float scrollOffset = 0f;
    /**
     * The same LayoutParams objects are changed in place by the animate methods and then set back
     * on their views by the delayed restore methods, so the new size takes effect.
     */
    private ViewGroup.LayoutParams tabParams, filterParams;
    View lobbyPanelA, lobbyPanelB, lobbyPanelC, lobbyPanelD, favorPanel, filterBar, tabIndicator;
    InsideMenuLayout menuLayout;
    View detailPanel, vipMarker, vipBadge;
    ConstraintLayout contentLayout;
    View filterBarLeft, filterBarRight;
    int screenWidth;
    DisplayMetrics displayMetrics;
    Resources resources;
    private double screenRatio;
    private Flow roomTypeFlow, roomLobbyFlow, roomVipFlow, tabFlow, filterFlow;
    Drawable selectedIcon0, selectedIcon1, selectedIcon2, selectedIcon3;
    Drawable idleIcon0, idleIcon1, idleIcon2, idleIcon3;
    Drawable[] idleIcons;
    Drawable[] selectedIcons;
    Drawable oneToOneIcon0, oneToOneIcon1, oneToOneIcon2, oneToOneIcon3, oneToOneIcon4, oneToOneIcon5;
    Drawable defaultIcon0, defaultIcon1, defaultIcon2, defaultIcon3, defaultIcon4, defaultIcon5;
    Drawable[] oneToOneIcons;
    Drawable[] defaultIcons;
    Drawable filterIdleIcon0, filterIdleIcon1, filterIdleIcon2;
    Drawable filterSelectedIcon0, filterSelectedIcon1, filterSelectedIcon2;
    Drawable[] filterIdleIcons;
    Drawable[] filterSelectedIcons;
    Drawable filterOffIcon0, filterOffIcon1, filterOffIcon2, filterOffIcon3, filterOffIcon4, filterOffIcon5;
    Drawable filterOnIcon0, filterOnIcon1, filterOnIcon2, filterOnIcon3, filterOnIcon4, filterOnIcon5;
    Drawable[] filterOffIcons;
    Drawable[] filterOnIcons;
    Drawable lobbyIconA0, lobbyIconA1, lobbyIconA2, lobbyIconA3, lobbyIconA4, lobbyIconA5;
    Drawable lobbyIconB0, lobbyIconB1, lobbyIconB2, lobbyIconB3, lobbyIconB4, lobbyIconB5;
    Drawable lobbyIconC0, lobbyIconC1, lobbyIconC2, lobbyIconC3, lobbyIconC4, lobbyIconC5;
    Drawable lobbyIconD0, lobbyIconD1, lobbyIconD2, lobbyIconD3, lobbyIconD4, lobbyIconD5;
    Drawable tabIconE0, tabIconE1, tabIconE2, tabIconE3, tabIconE4, tabIconE5;
    Drawable panelIconF0, panelIconF1, panelIconF2, panelIconF3, panelIconF4, panelIconF5;
    Drawable vipIconG0, vipIconG1, vipIconG2, vipIconG3, vipIconG4, vipIconG5;
    Drawable favorIconH0, favorIconH1, favorIconH2, favorIconH3, favorIconH4, favorIconH5;
    Drawable miscIconI0, miscIconI1, miscIconI2, miscIconI3, miscIconI4, miscIconI5;
    /**
     * Each set has six entries indexed by filter position; updateTabBackgrounds gives one
     * background from each set to a different view.
     */
    Drawable[] lobbyIconSetA, lobbyIconSetB, lobbyIconSetC, lobbyIconSetD;
    Drawable[] tabIconSetE, panelIconSetF, vipIconSetG, favorIconSetH, miscIconSetI;

    /**
     * Loads every drawable before initViews runs, because initViews indexes selectedIcons and
     * filterOnIcons right away.
     */
    public GameMenuTab(@NonNull @NotNull Context context, AttributeSet attrs) {
        super(context, attrs);

        selectedIcon0 = getResources().getDrawable(2131232052);
        idleIcon0 = getResources().getDrawable(2131232053);
        selectedIcon1 = getResources().getDrawable(2131232060);
        idleIcon1 = getResources().getDrawable(2131232087);
        selectedIcon2 = getResources().getDrawable(2131232079);
        idleIcon2 = getResources().getDrawable(2131232080);
        selectedIcon3 = getResources().getDrawable(2131232093);
        idleIcon3 = getResources().getDrawable(2131232094);
        // Four entries indexed by Click ordinal; index 1 uses the same resource ids as
        // oneToOneIcon0 and defaultIcon0.
        idleIcons = new Drawable[]{idleIcon0, idleIcon1, idleIcon2, idleIcon3};
        selectedIcons = new Drawable[]{selectedIcon0, selectedIcon1, selectedIcon2, selectedIcon3};

        oneToOneIcon0 = getResources().getDrawable(2131232060);
        oneToOneIcon1 = getResources().getDrawable(2131232061);
        oneToOneIcon2 = getResources().getDrawable(2131232062);
        oneToOneIcon3 = getResources().getDrawable(2131232063);
        oneToOneIcon4 = getResources().getDrawable(2131232064);
        oneToOneIcon5 = getResources().getDrawable(2131232065);
        defaultIcon0 = getResources().getDrawable(2131232087);
        defaultIcon1 = getResources().getDrawable(2131232088);
        defaultIcon2 = getResources().getDrawable(2131232089);
        defaultIcon3 = getResources().getDrawable(2131232090);
        defaultIcon4 = getResources().getDrawable(2131232091);
        defaultIcon5 = getResources().getDrawable(2131232092);
        // Six entries indexed by filter position; updateTabBackgrounds uses them for the image of
        // roomTypeIds[1].
        oneToOneIcons = new Drawable[]{oneToOneIcon0, oneToOneIcon1, oneToOneIcon2, oneToOneIcon3, oneToOneIcon4, oneToOneIcon5};
        defaultIcons = new Drawable[]{defaultIcon0, defaultIcon1, defaultIcon2, defaultIcon3, defaultIcon4, defaultIcon5};

        filterIdleIcon0 = getResources().getDrawable(2131231347);
        filterSelectedIcon0 = getResources().getDrawable(2131231346);
        filterIdleIcon1 = getResources().getDrawable(2131231349);
        filterSelectedIcon1 = getResources().getDrawable(2131231348);
        filterIdleIcon2 = getResources().getDrawable(2131231353);
        filterSelectedIcon2 = getResources().getDrawable(2131231352);
        // Three entries indexed by position in tabIds, used by refreshSubTabIcons.
        filterIdleIcons = new Drawable[]{filterIdleIcon0, filterIdleIcon1, filterIdleIcon2};
        filterSelectedIcons = new Drawable[]{filterSelectedIcon0, filterSelectedIcon1, filterSelectedIcon2};

        filterOffIcon0 = getResources().getDrawable(2131231320);
        filterOffIcon1 = getResources().getDrawable(2131231334);
        filterOffIcon2 = getResources().getDrawable(2131231336);
        filterOffIcon3 = getResources().getDrawable(2131231326);
        filterOffIcon4 = getResources().getDrawable(2131231324);
        filterOffIcon5 = getResources().getDrawable(2131231322);
        filterOnIcon0 = getResources().getDrawable(2131231319);
        filterOnIcon1 = getResources().getDrawable(2131231333);
        filterOnIcon2 = getResources().getDrawable(2131231335);
        filterOnIcon3 = getResources().getDrawable(2131231325);
        filterOnIcon4 = getResources().getDrawable(2131231323);
        filterOnIcon5 = getResources().getDrawable(2131231321);
        // Six entries indexed by position in filterIds; "on" marks the chosen filter and "off" all
        // the others.
        filterOffIcons = new Drawable[]{filterOffIcon0, filterOffIcon1, filterOffIcon2, filterOffIcon3, filterOffIcon4, filterOffIcon5};
        filterOnIcons = new Drawable[]{filterOnIcon0, filterOnIcon1, filterOnIcon2, filterOnIcon3, filterOnIcon4, filterOnIcon5};

        lobbyIconA0 = getResources().getDrawable(2131232180);
        lobbyIconA1 = getResources().getDrawable(2131232181);
        lobbyIconA2 = getResources().getDrawable(2131232182);
        lobbyIconA3 = getResources().getDrawable(2131232183);
        lobbyIconA4 = getResources().getDrawable(2131232184);
        lobbyIconA5 = getResources().getDrawable(2131232185);
        lobbyIconB0 = getResources().getDrawable(2131232186);
        lobbyIconB1 = getResources().getDrawable(2131232187);
        lobbyIconB2 = getResources().getDrawable(2131232188);
        lobbyIconB3 = getResources().getDrawable(2131232189);
        lobbyIconB4 = getResources().getDrawable(2131232190);
        lobbyIconB5 = getResources().getDrawable(2131232191);
        lobbyIconC0 = getResources().getDrawable(2131232174);
        lobbyIconC1 = getResources().getDrawable(2131232175);
        lobbyIconC2 = getResources().getDrawable(2131232176);
        lobbyIconC3 = getResources().getDrawable(2131232177);
        lobbyIconC4 = getResources().getDrawable(2131232178);
        lobbyIconC5 = getResources().getDrawable(2131232179);
        lobbyIconD0 = getResources().getDrawable(2131232167);
        lobbyIconD1 = getResources().getDrawable(2131232168);
        lobbyIconD2 = getResources().getDrawable(2131232169);
        lobbyIconD3 = getResources().getDrawable(2131232170);
        lobbyIconD4 = getResources().getDrawable(2131232171);
        lobbyIconD5 = getResources().getDrawable(2131232172);

        tabIconE0 = getResources().getDrawable(2131231327);
        tabIconE1 = getResources().getDrawable(2131231328);
        tabIconE2 = getResources().getDrawable(2131231329);
        tabIconE3 = getResources().getDrawable(2131231330);
        tabIconE4 = getResources().getDrawable(2131231331);
        tabIconE5 = getResources().getDrawable(2131231332);

        panelIconF0 = getResources().getDrawable(2131232054);
        panelIconF1 = getResources().getDrawable(2131232055);
        panelIconF2 = getResources().getDrawable(2131232056);
        panelIconF3 = getResources().getDrawable(2131232057);
        panelIconF4 = getResources().getDrawable(2131232058);
        panelIconF5 = getResources().getDrawable(2131232059);

        vipIconG0 = getResources().getDrawable(2131232081);
        vipIconG1 = getResources().getDrawable(2131232082);
        vipIconG2 = getResources().getDrawable(2131232083);
        vipIconG3 = getResources().getDrawable(2131232084);
        vipIconG4 = getResources().getDrawable(2131232085);
        vipIconG5 = getResources().getDrawable(2131232086);

        favorIconH0 = getResources().getDrawable(2131232066);
        favorIconH1 = getResources().getDrawable(2131232067);
        favorIconH2 = getResources().getDrawable(2131232068);
        favorIconH3 = getResources().getDrawable(2131232069);
        favorIconH4 = getResources().getDrawable(2131232070);
        favorIconH5 = getResources().getDrawable(2131232071);

        miscIconI0 = getResources().getDrawable(2131232073);
        miscIconI1 = getResources().getDrawable(2131232074);
        miscIconI2 = getResources().getDrawable(2131232075);
        miscIconI3 = getResources().getDrawable(2131232076);
        miscIconI4 = getResources().getDrawable(2131232077);
        miscIconI5 = getResources().getDrawable(2131232078);
        lobbyIconSetA = new Drawable[]{lobbyIconA0, lobbyIconA1, lobbyIconA2, lobbyIconA3, lobbyIconA4, lobbyIconA5};
        lobbyIconSetB = new Drawable[]{lobbyIconB0, lobbyIconB1, lobbyIconB2, lobbyIconB3, lobbyIconB4, lobbyIconB5};
        lobbyIconSetC = new Drawable[]{lobbyIconC0, lobbyIconC1, lobbyIconC2, lobbyIconC3, lobbyIconC4, lobbyIconC5};
        lobbyIconSetD = new Drawable[]{lobbyIconD0, lobbyIconD1, lobbyIconD2, lobbyIconD3, lobbyIconD4, lobbyIconD5};
        tabIconSetE = new Drawable[]{tabIconE0, tabIconE1, tabIconE2, tabIconE3, tabIconE4, tabIconE5};
        panelIconSetF = new Drawable[]{panelIconF0, panelIconF1, panelIconF2, panelIconF3, panelIconF4, panelIconF5};
        vipIconSetG = new Drawable[]{vipIconG0, vipIconG1, vipIconG2, vipIconG3, vipIconG4, vipIconG5,};
        favorIconSetH = new Drawable[]{favorIconH0, favorIconH1, favorIconH2, favorIconH3, favorIconH4, favorIconH5,};
        miscIconSetI = new Drawable[]{miscIconI0, miscIconI1, miscIconI2, miscIconI3, miscIconI4, miscIconI5,};


        // Runs last so the views can take the drawable arrays loaded above.
        initViews();
    }

    /**
     * With true, sets the "on" icon on the chosen filter and makes every filter clickable again;
     * with false, shows every filter as "off", blocks its clicks and hides the indicator. Only
     * animateFilterBar calls this, with false only for the VIP tab.
     */
    private void updateFilterVisibility(boolean b) {
        if (b) {

            for (int i = 0; i < filterIds.length; i++) {
                ImageView iv = findViewById(filterIds[i]);
                if (filterIndex == i) {
                    ((ImageView) findViewById(filterIds[i])).setImageDrawable(filterOnIcons[i]);
                }
                iv.setClickable(true);
            }
            tabIndicator.setVisibility(View.VISIBLE);

        } else {

            for (int i = 0; i < filterIds.length; i++) {
                ImageView iv = findViewById(filterIds[i]);

                // 全部改為未選取圖示，並停用點擊
                iv.setImageDrawable(filterOffIcons[i]);
                iv.setClickable(false);
            }
            tabIndicator.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The parameter shadows the field of the same name; refreshTabIcons passes 0 for the VIP tab
     * so the backgrounds fall back to the first set. Each array needs at least filterIndex + 1
     * entries.
     */
    private void updateTabBackgrounds(int filterIndex) {
        menuLayout.setBackground(lobbyIconSetA[filterIndex]);
        detailPanel.setBackground(lobbyIconSetB[filterIndex]);
        filterBarLeft.setBackground(lobbyIconSetC[filterIndex]);
        filterBarRight.setBackground(lobbyIconSetD[filterIndex]);
        tabIndicator.setBackground(tabIconSetE[filterIndex]);
        vipMarker.setBackground(panelIconSetF[filterIndex]);
        favorPanel.setBackground(vipIconSetG[filterIndex]);
        lobbyPanelA.setBackground(favorIconSetH[filterIndex]);
        lobbyPanelD.setBackground(miscIconSetI[filterIndex]);

        Drawable iconRes = defaultIcons[filterIndex];
        // For example, with currentTab equal to btnVip (3), roomTypeIds[1] gets selectedIcons[3]
        // whatever the filter index is, while on btn1to1 with filter 2 it gets oneToOneIcons[2].
        boolean isOto = currentTab == Click.btn1to1.ordinal();
        boolean sel = currentTab == Click.btnVip.ordinal();
        if (isOto) {
            iconRes = oneToOneIcons[filterIndex];
        } else if (sel) {
            iconRes = selectedIcons[currentTab];
        }

        // Any tab other than btn1to1 and btnVip resets roomTypeIds[1] to the plain icon for this
        // filter index.
        if (currentTab == Click.btn1to1.ordinal() || currentTab == Click.btnVip.ordinal()) {
            ((ImageView) findViewById(roomTypeIds[1])).setImageDrawable(iconRes);
        } else {
            ((ImageView) findViewById(roomTypeIds[1])).setImageDrawable(defaultIcons[filterIndex]);
        }
    }

    /**
     * Places the indicator under the chosen filter, one cell per index. With screenWidth 1080 and
     * the 0.1238 factor, a cell is about 133.7 px, so filter 2 with scrollOffset 0 moves it to
     * about 267.4 px. If no position matches filterIndex, the offset stays at one cell width.
     */
    private void animateFilterIndicator() {
        // Uses the same condition as updateScrollOffset, so screens that get a scroll offset also
        // get the narrower cell factor.
        float newScale = ScaledHelper.getMinScale() >= ScaledHelper.ratio ? 0.1210f : 0.1238f;

        final float cellWidthRatio = newScale* screenWidth;

        // 找不到對應的篩選項時，沿用單格寬度
        float offsetFraction = cellWidthRatio;
        for (int i = 0; i < filterIds.length; i++) {
            ((ImageView) findViewById(filterIds[i])).setImageDrawable(filterOffIcons[i]);
            if (filterIndex == i) {
                ((ImageView) findViewById(filterIds[i])).setImageDrawable(filterOnIcons[i]);
                offsetFraction = (i * cellWidthRatio) + scrollOffset;
            }
        }

        ObjectAnimator indicatorAnim = ObjectAnimator.ofFloat(
                tabIndicator, "translationX", offsetFraction);
        indicatorAnim.setDuration(300);
        // The backgrounds change only after the 300 ms move ends, and they use filterIndex as it
        // is at that moment.
        indicatorAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                updateTabBackgrounds(filterIndex);
            }
        });
        indicatorAnim.start();
    }

    /**
     * Sets width and horizontal offset of the filter bar per tab. With baseWidth 400: btn1to100
     * gives 400 if the black lobby is on, else 652; btn1to1 gives 676 or 748 with an offset of
     * 0.213 or 0.32 of screen width; btnVip gives 344, offset 0.555 of screen width, and disables
     * the filters. The favor tab matches no branch, so the width stays as it was and the offset
     * goes back to 0.
     */
    private void animateFilterBar() {

        // Only the VIP branch turns this off.
        boolean tabFlag = true;  // 是否啟用篩選列

        // ------- 依當前 Tab 決定 width & offset --------
        double targetW;
        // Offset 0 slides the bar back to its laid-out position.
        float hOffset = 0f;


        if (currentTab == Click.btn1to100.ordinal()) {
            targetW = blackLobbyEnabled
                    ? baseWidth : (int) (baseWidth * 1.63);
            filterParams.width = (int) targetW;
        }

        if (currentTab == Click.btn1to1.ordinal()) {
            double mulW =  blackLobbyEnabled
                    ? 1.69 : 1.87;
            targetW = baseWidth * mulW;
            filterParams.width = (int) targetW;
            hOffset = blackLobbyEnabled
                    ? screenWidth * 0.2130f : screenWidth * 0.32f;
        }

        if (currentTab == Click.btnVip.ordinal()) {
            tabFlag = false;
            targetW = baseWidth * 0.86;
            filterParams.width = (int) targetW;
            hOffset = screenWidth * 0.5550f;
        }

        // 100ms 後套用新的寬度
        postDelayed(this::restoreFilterBarWidth, 100);

        // ---- 篩選列狀態更新 ----

        updateFilterVisibility(tabFlag);

        // ---- 移動 filterBar ----
        ObjectAnimator barAnim = ObjectAnimator.ofFloat(
                filterBar, "translationX", hOffset);
        barAnim.setDuration(200);
        barAnim.start();
    }

    /**
     * Gives each room-type view its idle or selected icon by position; the loop indexes the
     * four-entry icon arrays, so roomTypeIds must not have more than four entries.
     */
    private void refreshTabIcons() {

        // 依目前分頁設定各分頁圖示
        for (int i = 0; i < roomTypeIds.length; i++) {
            ((ImageView) findViewById(roomTypeIds[i])).setImageDrawable(idleIcons[i]);
            if (currentTab == i) {
                ((ImageView) findViewById(roomTypeIds[i])).setImageDrawable(selectedIcons[i]);
            }
        }

        // On the VIP tab, roomTypeIds[1] shows the VIP selected icon instead, and the backgrounds
        // use set 0 rather than the current filter.
        if (currentTab == Click.btnVip.ordinal()) {
            ((ImageView) findViewById(roomTypeIds[1])).setImageDrawable(selectedIcons[currentTab]);
            updateTabBackgrounds(0);
        } else {
            updateTabBackgrounds(filterIndex);
        }
    }

    /**
     * Picks favorPanel height and vertical offset from defaultHeight. With defaultHeight 200:
     * btn1to100 gives height 200 and offset 0; btn1to1 and btnVip give 200 and 172; btnFavor gives
     * 130 and 362. The height reaches the view only when restoreFavorHeight runs 100 ms later.
     */
    private void animateTabPanel() {

        // Stays 0 for btn1to100, so the panel slides back to its laid-out place.
        float targetH = 0f;

        // ---------- A. height ----------
        if (currentTab == Click.btn1to100.ordinal()) tabParams.height = defaultHeight;
        if (currentTab == Click.btn1to1.ordinal()) {
            // Resets the height to defaultHeight, then uses that value for the offset.
            targetH = (tabParams.height = defaultHeight) * 0.86f;
        }
        if (currentTab == Click.btnFavor.ordinal()) {
            tabParams.height = (int) (defaultHeight * 0.65);
            targetH = defaultHeight * 1.81f;
        }
        if (currentTab == Click.btnVip.ordinal()) {
            targetH = (tabParams.height = defaultHeight) * 0.86f;
        }

        // ---------- B. 延遲套用 ----------
        // 100ms 後套用新的高度
        postDelayed(this::restoreFavorHeight, 100);

        // ---------- C. Animation ----------
        ObjectAnimator anim = ObjectAnimator.ofFloat(
                favorPanel, "translationY", targetH);
        anim.setDuration(200);
        anim.start();
    }

    // 判斷點擊屬於哪個 Tab，並回傳對應索引
    private int resolveTabIndex(View v) {
        for (int i = 0; i < roomTypeIds.length; i++) {
            if (roomTypeIds[i] == v.getId()) { // 比對元件的 ID
                lobbyClicked = true;
                isSubTabClick = false;
                return i;  // 直接回傳 index
            }
        }

        for (int i = 0; i < roomLobbyIds.length; i++) {
            if (roomLobbyIds[i] == v.getId()) { // 比對元件的 ID
                lobbyClicked = true;
                isSubTabClick = false;
                return i;  // 直接回傳 index
            }
        }

        // Cleared only once the view is known not to be a room-type or lobby view, so lobby clicks
        // keep the previous value.
        vipSelected = false;

        for (int i = 0; i < tabIds.length; i++) {
            if (tabIds[i] == v.getId()) { // 比對元件的 ID
                lobbyClicked = false;
                isSubTabClick = true;

                if (i == 2) {
                    vipSelected = true;
                    return Click.btnVip.ordinal();
                }
                return i;  // 直接回傳 index
            }
        }

        for (int i = 0; i < roomVipIds.length; i++) {
            if (roomVipIds[i] == v.getId()) { // 比對元件的 ID
                lobbyClicked = false;
                isSubTabClick = true;
                if (i == 2) {
                    vipSelected = true;
                    return Click.btnVip.ordinal();
                }
                return i;  // 直接回傳 index
            }
        }
        throw new IllegalArgumentException("找不到該TAB");
    }

    /**
     * Inflates with attachToRoot true, so later findViewById calls on this layout find the
     * inflated children. The Flow ids must be read before bindClickListeners and before the
     * default icons are set by index.
     */
    private void initViews() {

        View v = LayoutInflater.from(getContext()).inflate(
                2131493043, this, true);

        roomTypeFlow = v.findViewById(2131296924);
        roomLobbyFlow = v.findViewById(2131296925);
        roomVipFlow = v.findViewById(2131296923);
        tabFlow = v.findViewById(2131296922);
        filterFlow = v.findViewById(2131296921);
        roomTypeIds = roomTypeFlow.getReferencedIds();
        roomLobbyIds = roomLobbyFlow.getReferencedIds();
        roomVipIds = roomVipFlow.getReferencedIds();
        tabIds = tabFlow.getReferencedIds();
        filterIds = filterFlow.getReferencedIds();

        bindClickListeners();
        favorPanel = v.findViewById(2131298113);
        filterBar = v.findViewById(2131297111);
        tabIndicator = v.findViewById(2131297023);
        lobbyPanelA = v.findViewById(2131296894);
        lobbyPanelB = v.findViewById(2131296895);
        lobbyPanelC = v.findViewById(2131296896);
        lobbyPanelD = v.findViewById(2131296897);
        menuLayout = v.findViewById(2131297176);
        detailPanel = v.findViewById(2131297177);
        contentLayout = v.findViewById(2131297108);
        filterBarLeft = v.findViewById(2131297107);
        filterBarRight = v.findViewById(2131297021);
        vipMarker = v.findViewById(2131297816);
        vipBadge = v.findViewById(2131297022);

        // 依螢幕比例縮放面板
        double currentScaled = ScaledHelper.getMinScale();
        screenRatio = currentScaled;
        // Runs before defaultHeight is read from favorPanel below, so the stored height is
        // whatever the params hold after scaling.
        ViewScaler.scaleView(favorPanel, currentScaled);

        // 預設：All icon
        ((ImageView) findViewById(roomTypeIds[0])).setImageDrawable(selectedIcons[0]);  // All
        ((ImageView) findViewById(filterIds[0])).setImageDrawable(filterOnIcons[0]);  // All

        tabParams = favorPanel.getLayoutParams();
        defaultHeight = tabParams.height;   // 初始高度
        filterParams = filterBar.getLayoutParams();
        // For example, a laid-out width of 300 with a max scale of 1.5 gives baseWidth 450.
        baseWidth = (int) (filterParams.width * ScaledHelper.getMaxScale());   // 初始寬度
        resources = getResources();
        displayMetrics = resources.getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;

        // 預設顯示狀態
        lobbyPanelA.setVisibility(VISIBLE);
        lobbyPanelB.setVisibility(VISIBLE);
        lobbyPanelC.setVisibility(VISIBLE);
        lobbyPanelD.setVisibility(INVISIBLE);
        detailPanel.setVisibility(INVISIBLE);
        // Only this panel is wired to onFavorClick; all other clickable views route through
        // onClick.
        lobbyPanelB.setOnClickListener(this::onFavorClick);

        // 等 layout 完成後再調整指示器位置
        post(() -> {
            updateScrollOffset();
        });
    }

    /**
     * Stores the first matching position in filterIndex; on false the field is left unchanged and
     * onClick treats the view as a tab.
     */
    private boolean selectFilter(View v) {
        boolean hasSelection = false;
        for (int i = 0; i < filterIds.length; i++)
            if (filterIds[i] == v.getId()) {
                filterIndex = i;
                hasSelection = true;
                break;
            }
        return hasSelection;
    }

    /**
     * Stores the matching position in subTabIndex, which onClick uses to pick the name it logs for
     * the room.
     */
    private boolean selectSubTab(View v) {
        boolean hasTab = false;
        for (int i = 0; i < tabIds.length; i++)
            if (tabIds[i] == v.getId()) {
                subTabIndex = i;
                hasTab = true;
                break;
            }
        return hasTab;
    }

    /**
     * Stores the matching lobby position in lobbyIndex, which onClick uses to choose among the
     * three lobby events.
     */
    private boolean selectLobbyTab(View v) {
        boolean hasLobby = false;
        for (int i = 0; i < roomTypeIds.length; i++)
            if (roomLobbyIds[i] == v.getId()) {
                lobbyIndex = i;
                hasLobby = true;
                break;
            }
        return hasLobby;
    }

    // 更新子分頁圖示
    private void refreshSubTabIcons() {
        vipBadge.setVisibility(View.GONE);
        for (int i = 0; i < tabIds.length; i++) {
            ((ImageView) findViewById(tabIds[i])).setImageDrawable(filterIdleIcons[i]);
            if ((currentTab == i)) {
                ((ImageView) findViewById(tabIds[i])).setImageDrawable(filterSelectedIcons[i]);
            }
        }

        if (currentTab == Click.btnVip.ordinal()) {
            ((ImageView) findViewById(tabIds[2])).setImageDrawable(filterSelectedIcons[2]);
            vipBadge.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shifts the indicator right on screens whose min scale is at least ScaledHelper.ratio. With
     * screenWidth 1080 the shift is (1080 − 720) × 0.06 = 21.6 px; a duration of 0 makes it jump
     * there.
     */
    private void updateScrollOffset() {
        if (ScaledHelper.getMinScale() >= ScaledHelper.ratio) {
            scrollOffset = (float) ((screenWidth - 720) * 0.06);
            ObjectAnimator indicatorAnim = ObjectAnimator.ofFloat(
                    tabIndicator, "translationX", scrollOffset);
            indicatorAnim.setDuration(0);
            indicatorAnim.start();
        }
    }

    /**
     * The local arrays shadow the fields and read the same Flow ids again. Every id must resolve
     * to a view in the inflated layout, or setting its listener throws.
     */
    private void bindClickListeners() {
        int[] typeIds = roomTypeFlow.getReferencedIds();
        for (int id : typeIds) findViewById(id).setOnClickListener(this);

        int[] tabIds = tabFlow.getReferencedIds();
        for (int id : tabIds) findViewById(id).setOnClickListener(this);

        int[] filterIds = filterFlow.getReferencedIds();
        for (int id : filterIds) findViewById(id).setOnClickListener(this);

        int[] lobbyIds = roomLobbyFlow.getReferencedIds();
        for (int id : lobbyIds) findViewById(id).setOnClickListener(this);

        int[] vipIds = roomVipFlow.getReferencedIds();
        for (int id : vipIds) findViewById(id).setOnClickListener(this);
    }

    /**
     * Reports the current tab and filter, then moves the indicator; with no listener, neither
     * happens.
     */
    private void notifyListener() {
        if (listener != null) {
            listener.onTabChanged(currentTab, filterIndex);
            animateFilterIndicator();
        }
    }

    /**
     * Uses the state returned by menuLayout.toggle(). On expand the detail panel shows at once; on
     * collapse it is hidden 200 ms later, and the arrow turns to 180 or 0 degrees after 150 ms.
     */
    public void toggleExpand() {
        expanded = menuLayout.toggle();
        final float targetRotation = expanded ? 180f : 0f;
        // 150 ms 後旋轉箭頭
        postDelayed(() -> rotateArrow(targetRotation), 150);

        if (expanded) {
            detailPanel.setVisibility(View.VISIBLE);
        } else {
            postDelayed(this::hideDetailPanel, 200);
        }
    }

    /**
     * tab is a Click ordinal and filter is a position in filterIds.
     */
    public interface TabListener {
        void onTabChanged(int tab, int filter);
    }

    /**
     * A filter click logs the room and filter names and leaves the tab as it is. Any other click
     * first logs a sub-tab or lobby event if it matches one, then goes through resolveTabIndex
     * into setCurrentTab. Room-type views match neither check, so they log nothing and only change
     * the tab.
     */
    @Override
    public void onClick(View v) {

        gameRoomIndex = filterIndex;
        // Six names indexed by gameRoomIndex, which follows filter positions.
        String[] gameRoomName = {"全部", "輪轉", "視訊", "柏青", "電子", "棋牌"};

        if (selectFilter(v)) {
            notifyListener();

            // Four names indexed by subTabIndex; when subTabIndex equals the VipBlack ordinal, the
            // room name logged is the first entry.
            String[] lobbyRoomName = {"體驗廳", "一般廳", "近期玩過", "貴賓廳"};

            Map<String, String> lobbyTab = new HashMap<>();
            lobbyTab.put("LobbyRoom", lobbyRoomName[subTabIndex]);

            if (subTabIndex == GameMenuFragment.GameMenuTabDefine.VipBlack.ordinal()) {
                gameRoomIndex = 0;
            }

            lobbyTab.put("GameRoom", gameRoomName[gameRoomIndex]);
            AnalyticsHelper.logEventWithParams(getClass().getName(),
                    "Lobby_Click_GameRoom", lobbyTab);
        } else {
            if (selectSubTab(v)) {
                // Only three names here, indexed by the sub-tab position; position 2 always logs
                // the first room name.
                String[] lobbyRoomName = {"體驗廳", "一般廳", "貴賓廳"};

                Map<String, String> lobbyTab = new HashMap<>();
                lobbyTab.put("LobbyRoom", lobbyRoomName[subTabIndex]);

                if (subTabIndex == 2) {
                    gameRoomIndex = 0;
                }

                lobbyTab.put("GameRoom", gameRoomName[gameRoomIndex]);
                AnalyticsHelper.logEventWithParams(getClass().getName(),
                        "Lobby_Click_GameRoom", lobbyTab);
            } else if (selectLobbyTab(v)) {
                String[] lobbyRoomName = {"體驗廳", "一般廳", "近期玩過"};

                Map<String, String> lobbyTab = new HashMap<>();
                lobbyTab.put("LobbyRoom", lobbyRoomName[lobbyIndex]);

                // The recent lobby at index 2, like the VipBlack sub-tab, logs the first room
                // name.
                if (subTabIndex == GameMenuFragment.GameMenuTabDefine.VipBlack.ordinal() || lobbyIndex == 2) {
                    gameRoomIndex = 0;
                }

                lobbyTab.put("GameRoom", gameRoomName[gameRoomIndex]);

                if (lobbyIndex == 0) {
                    AnalyticsHelper.logEventWithParams(getClass().getName(),
                            "Lobby_Click_Experience", lobbyTab);
                }
                if (lobbyIndex == 1) {
                    AnalyticsHelper.logEventWithParams(getClass().getName(),
                            "Lobby_Click_General", lobbyTab);
                }
                if (lobbyIndex == 2) {
                    AnalyticsHelper.logEventWithParams(getClass().getName(),
                            "Lobby_Click_Recent", lobbyTab);
                }
            }
            // Must be set before setCurrentTab, which reads and clears it to decide whether to run
            // the expand and panel-visibility logic.
            tabChanging = true;
            setCurrentTab(resolveTabIndex(v));
        }
    }

    /**
     * Stores the flag, then recalculates the filter bar width and offset for the current tab. When
     * disabled, the first two VIP-flow views are moved to biases 0.43 and 0.57, and the third
     * sub-tab and VIP views are removed from layout with GONE.
     */
    public void setBlackLobbyVisibility(boolean b) {
        blackLobbyEnabled = b;
        animateFilterBar();

        if (!blackLobbyEnabled) {
            ConstraintSet set = new ConstraintSet();
            set.clone(contentLayout);
            set.setHorizontalBias(roomVipIds[0], 0.43f);
            set.setHorizontalBias(roomVipIds[1], 0.57f);
            set.applyTo(contentLayout);
        }

        findViewById(tabIds[2]).setVisibility(b ? VISIBLE : GONE);
        findViewById(roomVipIds[2]).setVisibility(b ? VISIBLE : GONE);
    }

    /**
     * Selecting btnVip does nothing while the black lobby is disabled. currentTab changes even
     * without a listener, but the icon and layout updates run only when one is set.
     */
    public void setCurrentTab(int tab) {
        if (tab == Click.btnVip.ordinal() && !blackLobbyEnabled) return;

        for (int i = 0; i < roomTypeIds.length; i++) {
            View tabView = findViewById(roomTypeIds[i]);  // 先找 View
            tabView.setSelected(i == tab);   // ← selected = 點中 tab
        }

        // Same lobby tab clicked again: toggles the menu, except for favor. New non-favor tab:
        // shows panels A–C and hides D. New favor tab: collapses the menu if it is expanded and
        // shows only panel D.
        if (tabChanging) {
            tabChanging = false; // 重置旗標
            if (lobbyClicked) {
                if (tab == currentTab) {
                    if (tab != Click.btnFavor.ordinal()) {
                        toggleExpand();
                    }
                } else {
                    if (tab != Click.btnFavor.ordinal()) {
                        lobbyPanelA.setVisibility(VISIBLE);
                        lobbyPanelB.setVisibility(VISIBLE);
                        lobbyPanelC.setVisibility(VISIBLE);
                        lobbyPanelD.setVisibility(INVISIBLE);

                        if (tab == Click.btn1to1.ordinal()) {
                            // Toggles whenever the previous tab was VIP, whether or not the menu
                            // is expanded.
                            if (currentTab == Click.btnVip.ordinal()) toggleExpand();
                            // vipSelected still holds the result of the last sub-tab click, so a
                            // lobby click at position 1 after choosing the VIP sub-tab is turned
                            // into btnVip.
                            if (vipSelected) tab = Click.btnVip.ordinal();
                        }
                    } else {
                        if (expanded) {
                            collapsePending = true;
                            toggleExpand();
                        }
                        lobbyPanelA.setVisibility(INVISIBLE);
                        lobbyPanelB.setVisibility(INVISIBLE);
                        lobbyPanelC.setVisibility(INVISIBLE);
                        lobbyPanelD.setVisibility(VISIBLE);
                    }
                }
            }
        }

        // 點到不同 tab 才觸發
        if (tab != currentTab) {
            currentTab = tab;
            if (listener != null) {
                listener.onTabChanged(tab, filterIndex);
                refreshTabIcons();
                animateTabPanel();
                scheduleSubTabRefresh();
                animateFilterBar();    // 依 currentTab 調整篩選列
            }
        }
    }

    /**
     * idx is used as an index into the six-entry filter arrays, so it must be 0–5; no tab change
     * or analytics event happens here.
     */
    public void setGameFilterIndex(int idx) {
        filterIndex = idx;
        notifyListener();
    }

    public int getCurrentTab() {
        return currentTab;
    }

    /**
     * The ordinals 0–3 double as positions in roomTypeIds and as indexes into idleIcons and
     * selectedIcons.
     */
    enum Click {
        btn1to100, btn1to1, btnFavor, btnVip;
    }

    /**
     * The 100 ms delay lets refreshSubTabIcons read currentTab after this tab change has finished.
     */
    private void scheduleSubTabRefresh() {
        postDelayed(this::refreshSubTabIcons, 100);
    }

    /**
     * Sets the changed filterParams back on the bar; changing the width field alone does not
     * resize the view.
     */
    private void restoreFilterBarWidth() {
        filterBar.setLayoutParams(filterParams);
    }

    /**
     * Sets the height written to tabParams by animateTabPanel back on favorPanel.
     */
    private void restoreFavorHeight() {
        favorPanel.setLayoutParams(tabParams);
    }

    private void onFavorClick(@NonNull View v) {
        toggleExpand();
    }

    /**
     * Sets the rotation at once, with no animation.
     */
    private void rotateArrow(float target) {
        lobbyPanelC.setRotation(target);
    }

    private void hideDetailPanel() {
        detailPanel.setVisibility(INVISIBLE);
    }

    public void setListener(TabListener listener) {
        this.listener = listener;
    }
}
