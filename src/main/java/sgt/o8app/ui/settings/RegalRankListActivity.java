/*
 * Shows a ranking list screen in which every entry also carries an appraisal score drawn in its
 * own column. onInitialize reads the rank type and titles from the intent, builds the title bar
 * and list, shows progress and sends a GetRankListRequest; responseListener appends the result to
 * rankList and installs a new RegalRankListAdapter. The adapter draws a column-label row at
 * position 0, then one row per entry with rank, name, appraisal score, value, crown and VIP medal.
 * rankList and rankValueTitle are activity fields the adapter reads every time a row is drawn.
 */
package sgt.o8app.ui.settings;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.util.AppLogger;
import app.util.ScaledHelper;

import app.base.BaseActivity;

import app.webapi.RankListApi.RankEntry;

import java.util.ArrayList;
import java.util.List;

import sgt.o8app.R;
import sgt.o8app.main.AppraisalManager;
import sgt.o8app.ui.common.ViewScaler;
import sgt.o8app.ui.common.MessageDialog;
import sgt.utils.website.request.GetRankListRequest;

// 排行榜（含評價分數）
public class RegalRankListActivity extends BaseActivity {

    private ListView listView = null;                           // ListView
    private List<RankEntry> rankList = new ArrayList<>();    // 排行資料
    private RegalRankListAdapter adapter = null;                // 排行資料列表轉接器
    private String rankValueTitle = null;                       // 排行分數表頭文字
    /**
     * Starts at 2 and is replaced in onInitialize by the "rank_type" extra, which also defaults to
     * 2; it is sent as the request parameter.
     */
    private int rankType = 2;

    // 點選監聽器
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_bar_back:     // 按下返回鈕
                    finish();
                    break;
                // The help dialog here always uses the appraisal title, whatever rankType is.
                case R.id.title_bar_right:      // 按下問號鈕顯示說明窗
                    new MessageDialog(RegalRankListActivity.this, getResources().getString(R.string.rank_instruction),
                                        getResources().getString(R.string.rank_title_appraisal)).show();
                    break;
            }
        }
    };

    // 取得排行資料處理
    private GetRankListRequest.GetRankListListener responseListener = new GetRankListRequest.GetRankListListener() {
        @Override
        public void onSuccess(List<RankEntry> ranks) {
            dismissProgress();
            // Adds to the list instance the adapter wraps, so entries from any earlier response
            // stay in it.
            rankList.addAll(ranks);
            refreshList();
        }

        @Override
        public void onFailure(String error) {
            AppLogger.error("receive get rank list response Error:\n" + error);
            dismissProgress();
            // Still refreshes on failure; with no entries getCount returns 0 and the list is left
            // without even the label row.
            refreshList();
        }
    };

    // 初始化ListView
    private void initListView () {
        // 排行標題
        View headerView = new TextView(this);
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.rank_text_h));

        ((TextView)(headerView)).setTextColor(getResources().getColor(R.color.color_FFFFFF));
        ((TextView)(headerView)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_17));
        ((TextView)(headerView)).setGravity(Gravity.CENTER);
        headerView.setLayoutParams(param);
        ViewScaler.scaleView(headerView, ScaledHelper.getMinScale());

        // 尾部
        View footerView = new View(this);
        param = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.rank_footer_h));

        footerView.setLayoutParams(param);
        ViewScaler.scaleView(footerView, ScaledHelper.getMinScale());

        listView = (ListView) findViewById(R.id.list_view);

        // Attached while the list has no adapter; null data and false keep the bottom spacer from
        // being selected.
        listView.addFooterView(footerView, null, false);
    }

    // 初始化標題欄
    private void initTopBar () {
        // 設置標題文字
        setTitle(getIntent().getStringExtra("title"));

        // 設置返回鈕
        setBackListener(clickListener);

        // 設置說明鈕
        setRightVisible(true);
        setRightIcon(R.drawable.button_0003);
        // Back and help buttons share clickListener, which branches on the view id.
        setRightListener(clickListener);
    }

    // 重新整理排行資料列表
    private void refreshList () {
        // A new adapter is built around the same rankList on every refresh, rather than notifying
        // the existing one.
        adapter = new RegalRankListAdapter(RegalRankListActivity.this, rankList);
        listView.setAdapter(adapter);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_rank_list;
    }

    @Override
    protected void onInitialize() {
        // Has to be set before the request below is built, because setParameter reads it.
        rankType = getIntent().getIntExtra("rank_type", 2);

        // 初始化標題欄
        initTopBar();

        // 初始化ListView
        initListView();

        // 顯示WAITING IMAGE
        showProgress(getString(R.string.loading));

        // 送Request向API取得排行資料
        GetRankListRequest rankListRequest = new GetRankListRequest(responseListener);
        // The second argument is always 0 here.
        rankListRequest.setParameter(rankType, 0);
        rankListRequest.send();

        // Assigned after send(); getView reads it only while drawing the label row.
        rankValueTitle = getIntent().getStringExtra("rank_value_title");
    }

    @Override
    protected String getPageName() {
        return getClass().getName();
    }

    // 排行資料列表轉接器
    private class RegalRankListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<RankEntry> items;

        public RegalRankListAdapter (Context cxt, List<RankEntry> items) {
            this.inflater = LayoutInflater.from(cxt);
            this.items = items;
        }

        @Override
        public int getCount() {
            // One extra row is reserved for the labels when there are entries; 10 entries give 11
            // rows, none give 0.
            if (items.size() > 0)
                return items.size() + 1;
            else {
                return items.size();
            }
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // No row reacts to taps or selection, since every position reports false.
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RegalRankViewHolder holder;
            // A view is inflated only when no recycled one is passed in; its holder is kept in the
            // tag for later reuse.
            if(convertView == null) {
                convertView = inflater.inflate(R.layout.regal_rank_item, parent, false);

                // The holder constructor takes the score view third and the value view fourth, so
                // regal_rank_score and regal_rank_value are passed in that order.
                holder = new RegalRankViewHolder((TextView)convertView.findViewById(R.id.regal_rank_number),
                                                (TextView)convertView.findViewById(R.id.regal_rank_name),
                                                (TextView)convertView.findViewById(R.id.regal_rank_score),
                                                (TextView)convertView.findViewById(R.id.regal_rank_value),
                                                (ImageView)convertView.findViewById(R.id.regal_rank_crown),
                                                (ImageView) convertView.findViewById(R.id.regal_rank_medal));

                convertView.setTag(holder);

                // Scaled once at inflation; recycled views keep their scaling and are not scaled
                // again.
                ViewScaler.scaleView(convertView, ScaledHelper.getMinScale());
            } else {
                holder = (RegalRankViewHolder)convertView.getTag();
            }

            RankEntry item = null;

            // Position 0 draws the column labels, including rankValueTitle for the value column
            // and a fixed string for the score column.
            if (position == 0) {
                holder.rankText.setText(getString(R.string.rank_item));
                holder.nameText.setText(getString(R.string.rank_name));
                holder.valueText.setText(rankValueTitle);
                holder.scoreText.setText(getString(R.string.rank_score));

                // A recycled entry view may still show a crown or medal, so both are cleared for
                // the label row.
                holder.crownImage.setVisibility(View.GONE);
                holder.medalImage.setImageDrawable(null);

                // Shows the number field again, since a recycled top-three row may have hidden it.
                holder.rankText.setVisibility(View.VISIBLE);
                holder.rankText.setTextColor(getResources().getColor(R.color.color_7D2B2F));
                holder.nameText.setTextColor(getResources().getColor(R.color.color_7D2B2F));
                holder.scoreText.setTextColor(getResources().getColor(R.color.color_7D2B2F));
                holder.valueText.setTextColor(getResources().getColor(R.color.color_7D2B2F));
            } else {
                // Subtracting one skips the label row: position 1 shows items[0].
                if (items.size() > 0)
                    item = items.get(position - 1);

                holder.rankText.setText(Integer.toString(item.rowNo));

                holder.nameText.setText(item.nickName);

                // The appraisal is converted with String.valueOf, so a numeric score such as 87
                // shows as "87".
                holder.scoreText.setText(String.valueOf(item.appraisal));

                holder.valueText.setText(item.data);

                holder.medalImage.setVisibility(View.VISIBLE);
                // vipLevel 2 to 6 each select their own medal; any other value, including 0, 1 or
                // 7, shows list_024.
                switch (item.vipLevel) {
                    case 2:
                        holder.medalImage.setImageDrawable(getResources().getDrawable(R.drawable.list_025));
                        break;
                    case 3:
                        holder.medalImage.setImageDrawable(getResources().getDrawable(R.drawable.list_026));
                        break;
                    case 4:
                        holder.medalImage.setImageDrawable(getResources().getDrawable(R.drawable.list_027));
                        break;
                    case 5:
                        holder.medalImage.setImageDrawable(getResources().getDrawable(R.drawable.list_028));
                        break;
                    case 6:
                        holder.medalImage.setImageDrawable(getResources().getDrawable(R.drawable.list_029));
                        break;
                    default:
                        holder.medalImage.setImageDrawable(getResources().getDrawable(R.drawable.list_024));
                        break;
                }

                // Crowns follow the server's rowNo rather than the list position; ranks 1 to 3
                // replace the number with a crown.
                if (item.rowNo == 1) {
                    holder.crownImage.setVisibility(View.VISIBLE);
                    holder.crownImage.setImageDrawable(getResources().getDrawable(R.drawable.crown_001));

                    holder.rankText.setVisibility(View.GONE);
                } else if (item.rowNo == 2) {
                    holder.crownImage.setVisibility(View.VISIBLE);
                    holder.crownImage.setImageDrawable(getResources().getDrawable(R.drawable.crown_002));

                    holder.rankText.setVisibility(View.GONE);
                } else if (item.rowNo == 3) {
                    holder.crownImage.setVisibility(View.VISIBLE);
                    holder.crownImage.setImageDrawable(getResources().getDrawable(R.drawable.crown_003));

                    holder.rankText.setVisibility(View.GONE);
                } else {
                    // Ranks past three hide the crown and show the number again, undoing what a
                    // recycled top-three view may hold.
                    holder.crownImage.setVisibility(View.GONE);

                    holder.rankText.setVisibility(View.VISIBLE);
                }

                holder.rankText.setTextColor(getResources().getColor(R.color.color_A54644));
                holder.nameText.setTextColor(getResources().getColor(R.color.color_A54644));
                holder.valueText.setTextColor(getResources().getColor(R.color.color_A54644));
                // The score colour depends on each entry's appraisal, while the other three
                // columns share one fixed colour; the label row resets the score colour too, so
                // recycled views never keep an entry's colour.
                holder.scoreText.setTextColor(AppraisalManager.getAppraisalColor(RegalRankListActivity.this, item.appraisal));
            }

            // 設定背景
            if (getCount() == 1) {
                convertView.setBackgroundResource(R.drawable.pu_bg_001);
                convertView.getLayoutParams().height = (int) getResources().getDimension(R.dimen.list_item_earn_detail_info_h);
            } else if (position == 0) {
                // The label row always gets pu_bg_002.
                convertView.setBackgroundResource(R.drawable.pu_bg_002);
            } else if (position == getCount() - 1) {
                // On the last row, positions 1 to 3 keep list_006 to list_008 and any later
                // position gets pu_bg_004; with 4 entries the count is 5 and position 4 is last.
                if (position == 1)
                    convertView.setBackgroundResource(R.drawable.list_006);
                else if (position == 2)
                    convertView.setBackgroundResource(R.drawable.list_007);
                else if (position == 3)
                    convertView.setBackgroundResource(R.drawable.list_008);
                else
                    convertView.setBackgroundResource(R.drawable.pu_bg_004);
            } else {
                // Middle rows at positions 1 to 3 use list_006, list_007 and list_008; all other
                // middle rows use pu_bg_003.
                if (position == 1)
                    convertView.setBackgroundResource(R.drawable.list_006);
                else if (position == 2)
                    convertView.setBackgroundResource(R.drawable.list_007);
                else if (position == 3)
                    convertView.setBackgroundResource(R.drawable.list_008);
                else
                    convertView.setBackgroundResource(R.drawable.pu_bg_003);
            }

            return convertView;
        }

        /**
         * Caches the six child views of one regal_rank_item so recycled rows skip findViewById.
         */
        private class RegalRankViewHolder {
            private TextView rankText;
            private TextView nameText;
            private TextView valueText;
            private TextView scoreText;
            private ImageView crownImage;
            private ImageView medalImage;

            public RegalRankViewHolder (TextView rankText, TextView nameText, TextView scoreText, TextView valueText,
                                        ImageView crownImage, ImageView medalImage) {
                this.rankText = rankText;
                this.nameText = nameText;
                this.valueText = valueText;
                this.scoreText = scoreText;
                this.crownImage = crownImage;
                this.medalImage = medalImage;
            }
        }
    }
}
