/*
 * Shows a ranking table whose data source and header depend on the int extra "rank_type", which
 * defaults to 4. On start it shows progress and either fetches a game list first (type 3), a
 * hall-of-fame list (type 6), or the rank list for gameId directly; each successful result is
 * appended to rankList and a new adapter is set. For types other than 6, a game selector row sits
 * above the table, opens GameNameActivity, and its result reloads the ranks for the chosen game.
 * RankAdapter draws a column title row followed by one row per entry, with badges for rank numbers
 * 1 to 3 and icons chosen by vipLevel.
 */
package sgt.o8app.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.AppLogger;
import app.util.CommonUtils;
import app.util.ScaledHelper;

import app.base.BaseActivity;

import app.webapi.ElectronicGameListV2Api;
import app.webapi.RankListApi;

import java.util.ArrayList;
import java.util.List;

import sgt.o8app.R;
import sgt.o8app.ui.common.CommonDialog;
import sgt.o8app.ui.common.MessageDialog;
import sgt.o8app.ui.common.ViewScaler;
import sgt.utils.website.request.ElectronicGameListRequestV2;
import sgt.utils.website.request.GetRankListRequest;
import sgt.utils.website.request.HallOfFameRequest;

public class ElectronicSingleWinActivity extends BaseActivity {

    private ListView listView = null;
    /**
     * Created only when rankType is not 6, along with gameNameText; both stay null in hall-of-fame
     * mode.
     */
    private RelativeLayout gameSelector = null;
    private TextView gameNameText = null;
    /**
     * Game whose ranks are requested; 0 until the picker returns a game or the type 3 game list
     * chooses one.
     */
    private int gameId = 0;
    private RankAdapter rankAdapter = null;
    /**
     * Shared by the response listeners and the adapter. Results are appended, so it must be
     * cleared before any reload or old rows stay in the table.
     */
    private List<RankListApi.RankEntry> rankList = new ArrayList<RankListApi.RankEntry>();
    /**
     * Replaced in onInitialize by the "rank_type" extra, which also falls back to 4.
     */
    private int rankType = 4;
    /**
     * Column titles for the adapter's row 0, filled by initTitles before any request is sent.
     */
    String[] titles = new String[5];

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Ignores taps that follow a previous one too quickly, so a double tap cannot open two
            // pickers or two dialogs.
            if (CommonUtils.isRapidClick()) {
                return;
            }
            switch (view.getId()) {
                case R.id.title_bar_back:
                    finish();
                    break;
                case R.id.gameSelectorLayout:
                    Intent intent = new Intent(ElectronicSingleWinActivity.this, GameNameActivity.class);
                    // The Source extra passed to GameNameActivity is 2 for types 4 and 16392, 5
                    // for type 3 and 3 for any other type. Request code 0 is the one
                    // onActivityResult reloads on.
                    if(rankType== 4||rankType== 16392){
                        intent.putExtra("Source",2);
                    } else if(rankType== 3) {
                        intent.putExtra("Source",5);
                    } else {
                        intent.putExtra("Source",3);
                    }

                    startActivityForResult(intent, 0);
                    break;
                case R.id.title_bar_right:
                    // The rule text depends on rankType; a type not listed here leaves the message
                    // empty, so the dialog shows only its title.
                    String noteMessage ="";
                    if(rankType== 4){
                        noteMessage = getResources().getString(R.string.electronic_single_win_note_message_electronic);
                    }else if(rankType == 8196){
                        noteMessage = getResources().getString(R.string.electronic_single_win_note_message_single_win);
                    }else if(rankType == 16392){
                        noteMessage = getResources().getString(R.string.electronic_single_win_note_message_jackpot);
                    }else if(rankType == 3){
                        noteMessage = getResources().getString(R.string.electronic_single_win_note_message_slots);
                    }else if(rankType == 6){
                        noteMessage = getResources().getString(R.string.game_hall_lobster_title);
                    }
                    MessageDialog dg = new MessageDialog(ElectronicSingleWinActivity.this, getResources().getString(R.string.seechart_rule), noteMessage);
                    dg.show();
                    break;
            }
        }
    };

    private CommonDialog.NoOpButtonListener dialogListener = new CommonDialog.NoOpButtonListener() {
        @Override
        public void onSingleClick() {
            dismissDialog();
        }
    };

    @Override
    protected String getPageName() {
        return this.getClass().getName();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_hall_of_fame;
    }

    @Override
    protected void onInitialize() {

        // rankType has to be read before the other init steps, since initViews and initTitles both
        // branch on it.
        rankType = getIntent().getIntExtra("rank_type", 4);
        initToolbar();
        initViews();
        initTitles();
        showProgress(getString(R.string.loading));
        // Type 3 has no preset game: the game list is fetched with parameter 13 and its listener
        // picks gameId before requesting ranks. Type 6 uses the hall-of-fame request with no game
        // filter; every other type requests ranks at once with gameId 0.
        if (rankType == 3){
            ElectronicGameListRequestV2 request = new ElectronicGameListRequestV2(electronicGameListListener);
            request.setParameter(13);
            request.send();
        }else if(rankType == 6){
            HallOfFameRequest req = new HallOfFameRequest(rankListListener);
            req.send();
        }else{
            GetRankListRequest req = new GetRankListRequest(rankListListener);
            req.setParameter(rankType, gameId);
            req.send();
        }

    }


    private void initViews() {
        listView = (ListView) findViewById(R.id.listView);
        // The game selector header is built only here, which is why gameSelector and gameNameText
        // are null for type 6 and why only the other types can reach the picker.
        if(rankType != 6){
            RelativeLayout listHeaderLayout = new RelativeLayout(this);

            // Reuses the list menu row layout, showing its normally hidden selector text and arrow
            // to make a tappable game picker that starts at "all games".
            View headerLayout = View.inflate(this, R.layout.adapter_list_menu, null);

            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.default_height_30));
            TextView note = new TextView(this);
            note.setTextColor(getResources().getColor(R.color.red_1));
            note.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_m));
            note.setGravity(Gravity.CENTER);
            note.setLayoutParams(lp);
            ViewScaler.scaleView(note, ScaledHelper.getMinScale());

            gameSelector = (RelativeLayout) headerLayout.findViewById(R.id.gameSelectorLayout);
            gameSelector.setBackgroundResource(R.drawable.btn_general);
            gameSelector.setOnClickListener(clickListener);
            gameNameText = (TextView) headerLayout.findViewById(R.id.gameSelectorText);
            gameNameText.setVisibility(View.VISIBLE);
            gameNameText.setText(R.string.all_game);
            gameNameText.setTextColor(getResources().getColor(R.color.blue_1));

            TextView gameSelectorTitle = (TextView) headerLayout.findViewById(R.id.itemNameView);
            gameSelectorTitle.setText(R.string.game);

            ImageView gameSelectorArrow = (ImageView) headerLayout.findViewById(R.id.gameSelectorArrow);
            gameSelectorArrow.setVisibility(View.VISIBLE);

            // Wrapping the row lets it keep a fixed default_margin_more height while
            // default_margin padding above and below separates it from the toolbar and the table.
            listHeaderLayout.addView(headerLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.default_margin_more)));
            int topAndBottomPadding = (int) getResources().getDimension(R.dimen.default_margin);
            listHeaderLayout.setPadding(0, topAndBottomPadding, 0, topAndBottomPadding);
            ViewScaler.scaleView(listHeaderLayout, ScaledHelper.getMinScale());
            // Added as not selectable, so taps reach only the selector's own click listener and
            // not the list.
            listView.addHeaderView(listHeaderLayout, null, false);
        }

        // Blank footer of default_margin height, also not selectable, giving space below the last
        // row.
        AbsListView.LayoutParams footerLp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.default_margin));
        View footerView = new View(this);
        footerView.setLayoutParams(footerLp);
        listView.addFooterView(footerView, null, false);
        listView.setHeaderDividersEnabled(false);

    }

    /**
     * The branches differ only in the last column title: seat id for type 6, date otherwise. The
     * fourth title comes from the "rank_value_title" extra and is null when the caller sends none.
     */
    private void initTitles() {
        if (rankType == 6) {
            titles[0] = getString(R.string.electronic_single_win_table_number);
            titles[1] = getString(R.string.game_score_list_table_player);
            titles[2] = getString(R.string.game_home_links_title_game);
            titles[3] = getIntent().getStringExtra("rank_value_title");
            titles[4] = getString(R.string.electronic_single_win_table_seat_id);
        } else {
            titles[0] = getString(R.string.electronic_single_win_table_number);
            titles[1] = getString(R.string.game_score_list_table_player);
            titles[2] = getString(R.string.game_home_links_title_game);
            titles[3] = getIntent().getStringExtra("rank_value_title");
            titles[4] = getString(R.string.electronic_single_win_table_date);

        }

    }

    private void initToolbar() {
        setTitle(getIntent().getStringExtra("title"));
        setBackListener(clickListener);
        setRightVisible(true);

        setRightIcon(R.drawable.selector_notice);
        setRightListener(clickListener);
    }

    /**
     * A new adapter is set after each response instead of notifying the old one; it reads rankList
     * directly, so rebuilding it is what puts changed data on screen.
     */
    private void refreshAdapter() {
        rankAdapter = new RankAdapter(this);
        listView.setAdapter(rankAdapter);
    }

    private class RankAdapter extends BaseAdapter {

        private final LayoutInflater inflater;

        public RankAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Position 0 is the column title row and never reacts to taps; positions here are adapter
         * positions, not counting the list header.
         */
        @Override
        public boolean isEnabled(int position) {
            if (position == 0) {
                return false;
            }
            return super.isEnabled(position);
        }

        // Row 0 is the column title row
        @Override
        public int getCount() {
            // The title row appears only with data: 3 entries give a count of 4, with positions 1
            // to 3 showing entries 0 to 2, while an empty list gives 0 and no title row.
            if (rankList.size() > 0) {
                return rankList.size() + 1;
            } else {
                return rankList.size();
            }
        }

        @Override
        public Object getItem(int position) {
            // Indexes rankList directly, so it expects an entry index; getView subtracts 1 for the
            // title row before calling it.
            return rankList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RankViewHolder holder;
            if (convertView == null) {

                // Rows are inflated and scaled once, then reused through the holder kept in the
                // tag.
                convertView = inflater.inflate(R.layout.adapter_hall_of_fame_rank, parent, false);
                holder = new RankViewHolder((TextView) convertView.findViewById(R.id.normalRank),
                        (TextView) convertView.findViewById(R.id.normalNickName),
                        (TextView) convertView.findViewById(R.id.normalGame),
                        (TextView) convertView.findViewById(R.id.normalMaxWin),
                        (TextView) convertView.findViewById(R.id.normalAchieveDate),
                        (ImageView) convertView.findViewById(R.id.badgeView),
                        (ImageView) convertView.findViewById(R.id.iconRank)
                );
                convertView.setTag(holder);
                ViewScaler.scaleView(convertView, ScaledHelper.getMinScale());
            } else {
                holder = (RankViewHolder) convertView.getTag();
            }
            // A recycled view may still carry a badge, a hidden rank number or an icon from an
            // entry row, so the title row resets each of these as well as setting the texts and a
            // grey colour.
            if (position == 0) {
                holder.rankTextA.setText(titles[0]);
                holder.rankTextB.setText(titles[1]);
                holder.rankTextC.setText(titles[2]);
                holder.rankTextD.setText(titles[3]);
                holder.rankTextE.setText(titles[4]);
                holder.iconView.setImageDrawable(null);
                holder.badgeView.setVisibility(View.GONE);
                holder.rankTextA.setVisibility(View.VISIBLE);
                holder.rankTextA.setTextColor(getResources().getColor(R.color.black_1_5));
                holder.rankTextB.setTextColor(getResources().getColor(R.color.black_1_5));
                holder.rankTextC.setTextColor(getResources().getColor(R.color.black_1_5));
                holder.rankTextD.setTextColor(getResources().getColor(R.color.black_1_5));
                holder.rankTextE.setTextColor(getResources().getColor(R.color.black_1_5));
            } else {
                // Subtracting 1 skips the title row, so position 1 draws rankList.get(0).
                final RankListApi.RankEntry rankEntry = (RankListApi.RankEntry) getItem(position - 1);
                holder.rankTextA.setText(Integer.toString(rankEntry.rowNo));
                holder.rankTextB.setText(rankEntry.nickName);
                holder.rankTextC.setText(rankEntry.gameName);
                holder.rankTextD.setText(rankEntry.data);
                // The last column always shows seatId, whatever title initTitles gave it.
                holder.rankTextE.setText(rankEntry.seatId);
                holder.iconView.setVisibility(View.VISIBLE);
                // vipLevel 2 to 6 each pick their own icon; any other value, including 0 or
                // negative, falls back to the normal icon.
                switch (rankEntry.vipLevel) {
                    case 2:
                        holder.iconView.setImageDrawable(getResources().getDrawable(R.drawable.icon_special));
                        break;
                    case 3:
                        holder.iconView.setImageDrawable(getResources().getDrawable(R.drawable.icon_master));
                        break;
                    case 4:
                        holder.iconView.setImageDrawable(getResources().getDrawable(R.drawable.icon_legend));
                        break;
                    case 5:
                        holder.iconView.setImageDrawable(getResources().getDrawable(R.drawable.icon_emperor));
                        break;
                    case 6:
                        holder.iconView.setImageDrawable(getResources().getDrawable(R.drawable.icon_solitaire));
                        break;
                    default:
                        holder.iconView.setImageDrawable(getResources().getDrawable(R.drawable.icon_normal));
                        break;
                }
                // rowNo 1, 2 and 3 swap the rank number for a gold, silver or bronze badge. The
                // server's rowNo decides this, not list position. Other rows must show the number
                // again because the view may come from a badged row.
                if (rankEntry.rowNo == 1) {
                    holder.badgeView.setVisibility(View.VISIBLE);
                    holder.badgeView.setImageDrawable(getResources().getDrawable(R.drawable.badge_gold));
                    holder.rankTextA.setVisibility(View.GONE);
                } else if (rankEntry.rowNo == 2) {
                    holder.badgeView.setVisibility(View.VISIBLE);
                    holder.badgeView.setImageDrawable(getResources().getDrawable(R.drawable.badge_silver));
                    holder.rankTextA.setVisibility(View.GONE);
                } else if (rankEntry.rowNo == 3) {
                    holder.badgeView.setVisibility(View.VISIBLE);
                    holder.badgeView.setImageDrawable(getResources().getDrawable(R.drawable.badge_bronze));
                    holder.rankTextA.setVisibility(View.GONE);
                } else {
                    holder.badgeView.setVisibility(View.GONE);
                    holder.rankTextA.setVisibility(View.VISIBLE);
                }
                holder.rankTextA.setTextColor(getResources().getColor(R.color.blue_1));
                holder.rankTextB.setTextColor(getResources().getColor(R.color.blue_1));
                holder.rankTextC.setTextColor(getResources().getColor(R.color.blue_1));
                holder.rankTextD.setTextColor(getResources().getColor(R.color.blue_1));
                holder.rankTextE.setTextColor(getResources().getColor(R.color.blue_1));
            }

            // The title row gets the top shape; positions 1 to 3 get the gold, silver and bronze
            // rank backgrounds whether or not they are last; any later row is bottom if last, else
            // mid. With 5 entries the count is 6, so position 4 is mid and 5 is bottom.
            if (getCount() == 1) {
                convertView.setBackgroundResource(R.drawable.btn_general);
            } else if (position == 0) {
                convertView.setBackgroundResource(R.drawable.btn_common_top);
            } else if (position == getCount() - 1) {
                if (position == 1) {
                    convertView.setBackgroundResource(R.drawable.btn_game_rank_top);
                } else if (position == 2) {
                    convertView.setBackgroundResource(R.drawable.btn_game_rank_silver);
                } else if (position == 3) {
                    convertView.setBackgroundResource(R.drawable.btn_game_rank_bronze);
                } else {
                    convertView.setBackgroundResource(R.drawable.btn_general_bottom);
                }
            } else {
                if (position == 1) {
                    convertView.setBackgroundResource(R.drawable.btn_game_rank_top);
                } else if (position == 2) {
                    convertView.setBackgroundResource(R.drawable.btn_game_rank_silver);
                } else if (position == 3) {
                    convertView.setBackgroundResource(R.drawable.btn_game_rank_bronze);
                } else {
                    convertView.setBackgroundResource(R.drawable.btn_common_mid);
                }
            }
            return convertView;
        }

        private class RankViewHolder {
            private TextView rankTextA;
            private TextView rankTextB;
            private TextView rankTextC;
            private TextView rankTextD;
            private TextView rankTextE;
            private ImageView badgeView;
            private ImageView iconView;

            public RankViewHolder(TextView rankTextA, TextView rankTextB,
                                  TextView rankTextC, TextView rankTextD,
                                  TextView rankTextE, ImageView badgeView,
                                  ImageView iconView) {
                this.rankTextA = rankTextA;
                this.rankTextB = rankTextB;
                this.rankTextC = rankTextC;
                this.rankTextD = rankTextD;
                this.rankTextE = rankTextE;
                this.badgeView = badgeView;
                this.iconView = iconView;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result can arrive while the activity is closing; returning here avoids starting a
        // request and progress dialog for a screen that is going away.
        if (isFinishing()) return;

        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    // Request code 0 is the game picker. The list is cleared first because the
                    // listener appends; the returned name is shown and the id, 0 if absent, is
                    // used for a fresh rank request.
                    case 0:
                        rankList.clear();
                        gameNameText.setText(data.getStringExtra("GameName"));
                        gameId = data.getIntExtra("GameId", 0);
                        showProgress(getString(R.string.loading));
                        GetRankListRequest req = new GetRankListRequest(rankListListener);
                        req.setParameter(rankType, gameId);
                        req.send();
                        break;
                }
                break;
        }
    }

    private GetRankListRequest.GetRankListListener rankListListener = new GetRankListRequest.GetRankListListener() {
        @Override
        public void onFailure(String error) {
            AppLogger.error("receive get rank list response Error:\n"+error);
            // On failure the adapter is still rebuilt so the table matches rankList, which is
            // empty after a reload.
            dismissProgress();
            refreshAdapter();
        }

        @Override
        public void onSuccess(List<RankListApi.RankEntry> rankEntryList) {
            // Appends rather than replaces, relying on rankList being empty at first load and
            // cleared before each later request.
            rankList.addAll(rankEntryList);
            dismissProgress();
            refreshAdapter();
        }
    };

    private ElectronicGameListRequestV2.ElectronicGameListV2Listener electronicGameListListener = new ElectronicGameListRequestV2.ElectronicGameListV2Listener() {
        @Override
        public void onError(String message) {
            AppLogger.error("receive get electronic game name list response Error:\n"+message);
            // On error only the progress is closed; no rank request is sent and no adapter is set,
            // so the table stays empty.
            dismissProgress();
        }

        @Override
        public void onSuccess(List<ElectronicGameListV2Api.GameEntry> entries) {
            // Defaults to the first game, switches to game 1244 when it is listed
            for(int i=0;i<entries.size();i++){
                // Each pass resets the choice to the first entry and only a match breaks out, so
                // when no entry matches, the first one stays chosen.
                gameNameText.setText(entries.get(0).listName);
                gameId = entries.get(0).listId;
                if(entries.get(i).listId == 1244){
                    gameNameText.setText(entries.get(i).listName);
                    gameId = entries.get(i).listId;
                    break;
                }
            }
            // Sent even when entries is empty; the loop then never runs, so ranks are requested
            // with gameId still 0 while the selector keeps showing all games.
            GetRankListRequest req = new GetRankListRequest(rankListListener);
            req.setParameter(rankType, gameId);
            req.send();
        }

    };
}
