/*
 * Shows a menu of ranking categories and opens a ranking list screen for the category the user
 * taps. One shared click listener records a screen-tracking event for the tapped button, then
 * passes a numeric rank type and two string resources to openRankList. openRankList picks one of
 * three target activities by rank type and passes the same three extras to each of them.
 * BaseActivity supplies the layout through getLayoutResId, and onInitialize binds the views and
 * attaches the listener. onResumed tracks the menu page itself.
 */
package sgt.o8app.ui.settings;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import app.util.CommonUtils;

import sgt.o8app.R;
import sgt.o8app.ui.BaseActivity;

import listener.SafeClickListener;

public class NewRankActivity extends BaseActivity {

    /**
     * Each button is assigned and given clickListener in bindViews, and no other code here reads
     * these fields.
     */
    private Button celebrityButton, richmanButton, winPointButton, betButton, jpPointButton, roundButton, roundPerWinButton, roundPerRatioButton, pachinContinuousButton, artButton,
        mahjongButton;

    private ImageView closeImage;

    /**
     * One listener serves all eleven buttons and the close image, and it chooses the action by
     * view id.
     */
    private View.OnClickListener clickListener = new SafeClickListener() {

        @Override
        public void onSafeClick(View v) {
            // When CommonUtils.isRapidClick reports a rapid click, the listener returns before any
            // case runs, so nothing is tracked or opened for that click.
            if (CommonUtils.isRapidClick())
                return;

            // There is no default case, so a click on a view whose id is not listed does nothing.
            switch (v.getId()) {
                // The close image ends this activity and returns to the previous screen.
                case R.id.btn_game_rank_leftcloseimage:
                    finish();
                    break;
                case R.id.btn_rank_for_column_celebrity:
                    // Each case tracks its own screen name before it opens the list, and the rank
                    // type number goes with the title and rule strings of the same category.
                    trackScreen("rank_celebrity_page");
                    openRankList(6, getString(R.string.menu_game_rank_celebrity_text), getString(R.string.menu_game_rank_celebrity_rule_text));
                    break;
                case R.id.btn_rank_for_column_winPoint:
                    trackScreen("rank_win_point_page");
                    openRankList(1, getString(R.string.menu_game_rank_win_text), getString(R.string.menu_game_rank_win_rule_text));
                    break;
                case R.id.btn_rank_for_column_richman:
                    trackScreen("rank_richman_page");
                    openRankList(2, getString(R.string.menu_game_rank_regal_text), getString(R.string.menu_game_rank_regal_rule_text));
                    break;
                case R.id.btn_rank_for_column_jpPoint:
                    trackScreen("rank_jp_point_page");
                    openRankList(7, getString(R.string.menu_game_rank_JP_text), getString(R.string.menu_game_rank_JP_rule_text));
                    break;
                case R.id.btn_rank_for_column_bet:
                    trackScreen("rank_bet_page");
                    openRankList(15, getString(R.string.menu_game_rank_bet_text), getString(R.string.menu_game_rank_bet_rule_text));
                    break;
                case R.id.btn_rank_for_column_pachinbet:
                    trackScreen("rank_pachin_continuous_page");
                    openRankList(8196, getString(R.string.menu_game_rank_c_win_text), getString(R.string.menu_game_rank_c_win_rule_text));
                    break;
                case R.id.btn_rank_for_column_round:
                    trackScreen("rank_round_page");
                    openRankList(5, getString(R.string.menu_game_rank_sport_text), getString(R.string.menu_game_rank_sport_rule_text));
                    break;
                case R.id.btn_rank_for_column_roundPerWin:
                    trackScreen("rank_round_per_win_page");
                    openRankList(4, getString(R.string.menu_game_rank_sport_win_text), getString(R.string.menu_game_rank_sport_win_rule_text));
                    break;
                case R.id.btn_rank_for_column_roundPerRatio:
                    trackScreen("rank_round_per_ratio_page");
                    openRankList(16392, getString(R.string.menu_game_rank_sport_bet_text), getString(R.string.menu_game_rank_sport_bet_rule_text));
                    break;
                case R.id.btn_rank_for_column_art:
                    trackScreen("rank_art_page");
                    openRankList(3, getString(R.string.menu_game_rank_entertainment_text), getString(R.string.menu_game_rank_entertainment_rule_text));
                    break;
                case R.id.btn_rank_for_column_mahjong:
                    trackScreen("rank_mahjong_page");
                    openRankList(1013, getString(R.string.menu_game_rank_E_text), getString(R.string.menu_game_rank_E_rule_text));
                    break;

            }
        }

    };

    /**
     * 依排行榜類型開啟對應的排行榜頁面
     *
     * @param rankType 排行榜類型
     * @param remarkTitle 頁面標題
     * @param rankInfo 排行數值標題
     */
    private void openRankList(int rankType, String remarkTitle, String rankInfo) {
        Intent intent = new Intent();
        // The rank type alone chooses the target. Types 4, 8196, 16392, 3 and 6 open
        // ElectronicSingleWinActivity, type 2 opens RegalRankListActivity, and every other value
        // opens RankListActivity. For example, the mahjong button passes 1013, which matches
        // neither test and so opens RankListActivity.
        if (rankType == 4 || rankType == 8196 || rankType == 16392 || rankType == 3 || rankType == 6) {
            intent.setClass(this, ElectronicSingleWinActivity.class);
            // All three branches put the same extras, "rank_type", "title" and "rank_value_title",
            // so each target reads the same keys.
            intent.putExtra("rank_type", rankType);
            intent.putExtra("title", remarkTitle);
            intent.putExtra("rank_value_title", rankInfo);
        } else if (rankType == 2) {//貴族富豪榜
            intent.setClass(this, RegalRankListActivity.class);
            intent.putExtra("rank_type", rankType);
            intent.putExtra("title", remarkTitle);
            intent.putExtra("rank_value_title", rankInfo);
        } else {
            intent.setClass(this, RankListActivity.class);
            intent.putExtra("rank_type", rankType);
            intent.putExtra("title", remarkTitle);
            intent.putExtra("rank_value_title", rankInfo);
        }
        // Only startActivity is called and not finish, so this menu stays on the back stack and
        // the user can return to it.
        startActivity(intent);
    }

    /**
     * The views are looked up in the layout from getLayoutResId, so this has to run after that
     * layout is set. The layout must contain every id used here, or setOnClickListener is called
     * on null.
     */
    private void bindViews() {
        celebrityButton = (Button) findViewById(R.id.btn_rank_for_column_celebrity);
        richmanButton = (Button) findViewById(R.id.btn_rank_for_column_richman);
        winPointButton = (Button) findViewById(R.id.btn_rank_for_column_winPoint);
        betButton = (Button) findViewById(R.id.btn_rank_for_column_bet);
        jpPointButton = (Button) findViewById(R.id.btn_rank_for_column_jpPoint);
        roundButton = (Button) findViewById(R.id.btn_rank_for_column_round);
        roundPerWinButton = (Button) findViewById(R.id.btn_rank_for_column_roundPerWin);
        roundPerRatioButton = (Button) findViewById(R.id.btn_rank_for_column_roundPerRatio);
        pachinContinuousButton = (Button) findViewById(R.id.btn_rank_for_column_pachinbet);
        artButton = (Button) findViewById(R.id.btn_rank_for_column_art);
        mahjongButton = (Button) findViewById(R.id.btn_rank_for_column_mahjong);
        closeImage = (ImageView) findViewById(R.id.btn_game_rank_leftcloseimage);

        celebrityButton.setOnClickListener(clickListener);
        richmanButton.setOnClickListener(clickListener);
        winPointButton.setOnClickListener(clickListener);
        betButton.setOnClickListener(clickListener);
        jpPointButton.setOnClickListener(clickListener);
        roundButton.setOnClickListener(clickListener);
        roundPerWinButton.setOnClickListener(clickListener);
        roundPerRatioButton.setOnClickListener(clickListener);
        pachinContinuousButton.setOnClickListener(clickListener);
        artButton.setOnClickListener(clickListener);
        mahjongButton.setOnClickListener(clickListener);
        closeImage.setOnClickListener(clickListener);

    }

    @Override
    protected void onResumed() {
        // This runs each time BaseActivity calls onResumed, which includes returning from a rank
        // list, so "rank_page" can be tracked several times in one visit.
        trackScreen("rank_page");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_new_rank;
    }

    @Override
    protected void onInitialize() {
        bindViews();
    }

    @Override
    protected String getPageName() {
        // The page name is the fully qualified class name.
        return this.getClass().getName();
    }

}
