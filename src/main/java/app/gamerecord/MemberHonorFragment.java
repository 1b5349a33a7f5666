/*
 * Shows the member's honour records in a list whose first row is a column header, fetching them
 * once when the fragment is created. onSafeCreate shows the host activity's progress indicator and
 * sends the request. honorCallback hides it and, for page 1 results, refills honorList, the same
 * list instance HonorAdapter reads from, then refreshes the adapter. onCreateView builds the root
 * view, list and adapter only on its first call and reuses them afterwards. The host activity must
 * be a MemberPortfolioActivity, since both the request start and the callback cast the context to
 * it.
 */
package app.gamerecord;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BaseFragment;
import app.util.AppLogger;
import app.util.CommonUtils;

import app.webapi.RankApi;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import sgt.o8app.R;
import sgt.o8app.main.GameIconMapping;
import sgt.o8app.ui.common.ViewScaler;
import sgt.o8app.ui.member.MemberPortfolioActivity;
import sgt.o8app.ui.member.VideoWebViewActivity;
import sgt.utils.website.request.MemberHonorListRequest;
import app.util.ScaledHelper;

public class MemberHonorFragment extends BaseFragment {
    private View rootView = null;

    private List<RankApi.RankEntry> items = new ArrayList<>();
    /**
     * Shared by reference with HonorAdapter, so the callback changes it in place rather than
     * replacing it.
     */
    private List<RankApi.RankEntry> honorList = new ArrayList<>();

    private XListView listView = null;
    private HonorAdapter adapter = null;
    private boolean pullEnabled = true;
    private boolean loading = false;

    private void initListView() {
        listView = rootView.findViewById(R.id.listLargeGroup);

        // Both pull gestures are turned off; the list only ever shows the single page fetched at
        // creation.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
    }

    private void initAdapter() {
        // Passing honorList itself, not a new list, is what lets clear and addAll in the callback
        // reach the adapter.
        adapter = new HonorAdapter(getContext(), honorList);
        listView.setAdapter(adapter);
    }

    private MemberHonorListRequest.MemberHonorListListener honorCallback = new MemberHonorListRequest.MemberHonorListListener() {
        @Override
        public void onError(String message) {
            // A null context means the fragment is no longer attached, so only the log line is
            // written and no toast or progress call is attempted.
            if (getContext() == null) {
                AppLogger.warn("receive GetMemberHonorListRequest error:\n" + message);
                return;
            }
            ((MemberPortfolioActivity) getContext()).dismissProgress();
            Toast.makeText(getContext(), R.string.tw_gg_alert_api_no_response, Toast.LENGTH_SHORT).show();
            AppLogger.warn("receive GetMemberHonorListRequest error:\n" + message);
        }

        @Override
        public void onSuccess(int curPage, List<RankApi.RankEntry> largeEntity, List<RankApi.RankEntry> smallEntity) {
            // Progress is hidden whenever a context exists, even when the data below is then
            // ignored.
            if (getContext() != null) {
                ((MemberPortfolioActivity) getContext()).dismissProgress();
            }

            // Only the first page is applied; other pages, and largeEntity in every case, are
            // ignored. A null smallEntity leaves the current rows as they are.
            if (curPage == 1) {
                if (smallEntity == null) {
                    return;
                }

                honorList.clear();
                honorList.addAll(smallEntity);
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_page_honoroom;
    }

    @Override
    protected void onSafeCreate() {
        ((MemberPortfolioActivity) getContext()).showProgress(getString(R.string.hints_progress_working));
        // Sent after the progress indicator is up; honorCallback dismisses it on either success or
        // error.
        new MemberHonorListRequest(honorCallback).send();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view, list and adapter are built only once, and only if the base class reports
        // it is ready; later calls return the cached view.
        if (rootView == null) {
            rootView = super.onCreateView(inflater, container, savedInstanceState);

            if (isNotReady() == false) {
                initListView();
                initAdapter();
            }

        }

        // A view may have only one parent, so the cached view is detached from its previous
        // container before it is returned for reattachment.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Row 0 is a header and row n shows honors[n - 1], so the adapter reports one more row than
     * there are entries.
     */
    private class HonorAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<RankApi.RankEntry> honors;

        public HonorAdapter(Context ctx, List<RankApi.RankEntry> honors) {
            this.inflater = LayoutInflater.from(ctx);
            this.honors = honors;
        }

        @Override
        public View getView(final int pos, View view, ViewGroup viewGroup) {
            HonorViewHolder holder;
            // A row view is inflated and scaled only when no recycled view is offered; its child
            // views are cached in a HonorViewHolder kept as the view's tag.
            if (view == null) {
                view = inflater.inflate(R.layout.adapter_flag_honoroom, viewGroup, false);
                holder = new HonorViewHolder((TextView) view.findViewById(R.id.txtGameName),
                        (TextView) view.findViewById(R.id.txtWinningAmounts),
                        (TextView) view.findViewById(R.id.txtWinningDate),
                        (LinearLayout) view.findViewById(R.id.linearLayout_videoBtn),
                        (ImageView) view.findViewById(R.id.imgVideoBtn));
                view.setTag(holder);

                ViewScaler.scaleView(view, ScaledHelper.getMinScale());
            } else {
                holder = (HonorViewHolder) view.getTag();
            }

            // first row is the column header
            if (pos == 0) {
                holder.nameView.setText(R.string.portfolio_game);
                // Header text starts from the small dimension and is then scaled; data rows below
                // instead multiply the middle dimension by the minimum scale before scaleText.
                holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_small));
                ViewScaler.scaleText(holder.nameView, ScaledHelper.getMinScale());
                holder.nameView.setTextColor(getResources().getColor(R.color.gold_color));
                holder.amountView.setText(R.string.portfolio_jackpot);
                holder.amountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_small));
                ViewScaler.scaleText(holder.amountView, ScaledHelper.getMinScale());
                holder.amountView.setTextColor(getResources().getColor(R.color.gold_color));
                holder.dateView.setText(R.string.portfolio_date);
                holder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_small));
                ViewScaler.scaleText(holder.dateView, ScaledHelper.getMinScale());
                holder.dateView.setTextColor(getResources().getColor(R.color.gold_color));
                // INVISIBLE rather than GONE keeps the icon's space, so header columns line up
                // with data rows.
                holder.videoIcon.setVisibility(View.INVISIBLE);
            } else {
                // Offsets by one for the header: pos 1 shows honors[0], pos 2 shows honors[1].
                RankApi.RankEntry entry = honors.get(pos - 1);

                holder.nameView.setText(entry.gameName);
                holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) ((double) getResources().getDimension(R.dimen.txt_middle) * ScaledHelper.getMinScale()));
                ViewScaler.scaleText(holder.nameView, ScaledHelper.getMinScale());
                holder.nameView.setTextColor(getResources().getColor(R.color.text_color_white));

                // Groups thousands with commas: a rankData of 1234567 is shown as 1,234,567.
                DecimalFormat decimal = new DecimalFormat("#,###");
                String s = decimal.format(entry.rankData);
                holder.amountView.setText(s);
                holder.amountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) ((double) getResources().getDimension(R.dimen.txt_middle) * ScaledHelper.getMinScale()));
                ViewScaler.scaleText(holder.amountView, ScaledHelper.getMinScale());
                holder.amountView.setTextColor(getResources().getColor(R.color.text_color_white));

                // Keeps only the text before the first T, the date part of a date-and-time value;
                // a value with no T is shown whole.
                String mDate[] = entry.createDate.split("T");
                holder.dateView.setText(mDate[0]);
                holder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) ((double) getResources().getDimension(R.dimen.txt_middle) * ScaledHelper.getMinScale()));
                ViewScaler.scaleText(holder.dateView, ScaledHelper.getMinScale());
                holder.dateView.setTextColor(getResources().getColor(R.color.text_color_white));

                // A row gets a working video button only when it has a non-empty URL and the
                // fragment still has an activity to start from; otherwise the listener is cleared
                // and the icon hidden, so a recycled view does not keep an earlier row's button.
                if (!entry.urlAddr.isEmpty() && getActivity() != null) {
                    holder.videoIcon.setVisibility(View.VISIBLE);
                    holder.linearLayout_videoBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Taps that follow too quickly are dropped, so only one video screen
                            // is started.
                            if (CommonUtils.isRapidClick()) return;
                            Intent intent = new Intent(getActivity(), VideoWebViewActivity.class);
                            intent.putExtra("url", entry.urlAddr);
                            intent.putExtra("type", true);
                            intent.putExtra("gameID", entry.gameId);
                            // The orientation flag is derived from the game id through
                            // GameIconMapping.
                            intent.putExtra("isHorizontal", GameIconMapping.isEnabledGroupTwo(entry.gameId));

                            startActivity(intent);
                        }
                    });
                } else {
                    holder.linearLayout_videoBtn.setOnClickListener(null);
                    holder.videoIcon.setVisibility(View.INVISIBLE);
                }
            }

            // Data rows get the drawable background; the header clears it with 0, which also
            // removes a background left on a recycled data-row view.
            if (pos > 0) {
                view.setBackgroundResource(R.drawable.shape_solid_back_username);
            } else {
                view.setBackgroundResource(0);
            }

            return view;
        }

        @Override
        public int getCount() {
            // With 2 entries this returns 3, the header plus both rows; an empty list still shows
            // the header.
            return honors.size() + 1;
        }

        @Override
        public Object getItem(int pos) {
            return honors.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            // Uses the position itself as the id, header included.
            return pos;
        }

        @Override
        public boolean isEnabled(int pos) {
            // The header row is disabled so it cannot be selected or clicked as an item.
            if (pos == 0) {
                return false;
            }
            return super.isEnabled(pos);
        }
    }

    /**
     * Caches one row's child views so a recycled row skips the findViewById lookups.
     */
    private class HonorViewHolder {
        private TextView nameView;
        private TextView amountView;
        private TextView dateView;
        private LinearLayout linearLayout_videoBtn;
        private ImageView videoIcon;

        public HonorViewHolder(TextView nameView, TextView amountView, TextView dateView, LinearLayout linearLayout_videoBtn, ImageView videoIcon) {
            this.nameView = nameView;
            this.amountView = amountView;
            this.dateView = dateView;
            this.linearLayout_videoBtn = linearLayout_videoBtn;
            this.videoIcon = videoIcon;
        }
    }
}
