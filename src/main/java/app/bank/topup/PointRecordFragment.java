/*
 * Shows the user's point balance and a paged list of point records fetched with PassbookRequest,
 * 30 per page. Each resume resets the state and requests page 1; pulling up loads the next page
 * through loadMoreCallback. When more than 50 pages would be in view, the oldest page is dropped
 * and pull-to-refresh is turned on, which fetches that dropped page back through refreshCallback
 * and trims the newest page from the end. RecordAdapter shares the records list, adds a
 * column-header row at position 0, and opens LaugbeDetailActivity for a tapped record.
 */
package app.bank.topup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.BaseFragment;
import app.util.AppLogger;
import app.util.CommonUtils;
import app.util.ScaledHelper;
import app.webapi.PointRecordParser;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import sgt.o8app.R;
import sgt.o8app.ui.NewMainActivity;
import sgt.o8app.ui.common.ViewScaler;
import sgt.o8app.ui.settings.LaugbeDetailActivity;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.PassbookRequest;

public class PointRecordFragment extends BaseFragment
{
    private View rootView = null;
    private TextView balanceText;
    private XListView listView;
    private TextView emptyView;

    /**
     * The same list object is handed to RecordAdapter, so changes here show up after
     * notifyDataSetChanged with no second copy.
     */
    private List<PointRecordParser.PointRecord> records = new ArrayList<>();
    /**
     * Number of the next page that load-more requests; starts at 1.
     */
    private int pageIndex = 1;
    /**
     * Count of pages dropped from the front, which is also the number of the page that
     * pull-to-refresh requests next.
     */
    private int refreshPage = 0;
    /**
     * Passed unchanged as the third request parameter for every page.
     */
    private int recordType = 2;
    private RecordAdapter adapter = null;

    private void initViews()
    {
        emptyView = (TextView) rootView.findViewById(R.id.laugbe_empty_text);
        balanceText = (TextView) rootView.findViewById(R.id.laugbe_balance_text);

        listView = (XListView) rootView.findViewById(R.id.laugbe_list_view);
        // Loading more at the bottom is on from the start; pull-to-refresh stays off until a page
        // has been dropped from the front.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(listListener);
        listView.setOnItemClickListener(itemClickListener);
    }

    private void setupAdapter()
    {
        adapter = new RecordAdapter(getContext(), records);
        listView.setAdapter(adapter);
    }

    private void updateEmptyState()
    {
        // With no records the list is hidden and the empty message is shown in its place.
        if (records.size() == 0)
        {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        else
        {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSafeResume()
    {
        // The balance shows two decimals, for example 1234.5 becomes "1234.50".
        balanceText.setText(String.format("%.2f", ModelHelper.getDouble(GlobalModel.ProfileKeys.point)));
        // Every resume starts over from page 1 with no dropped pages, so the list is rebuilt and
        // does not grow across visits.
        records.clear();
        pageIndex = 1;
        refreshPage = 0;
        updateEmptyState();

        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);
        ((NewMainActivity) getActivity()).showProgress(getString(R.string.loading_processing));

        PassbookRequest request = new PassbookRequest(loadMoreCallback);
        // Requests page pageIndex, which is 1 here, with 30 records.
        request.setParameter(pageIndex, 30, recordType);
        request.send();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (rootView == null)
        {
            rootView = super.onCreateView(inflater, container, savedInstanceState);
            // Views are looked up only on the first inflation and only when isNotReady() is false;
            // later calls reuse the cached view.
            if (!isNotReady())
                initViews();
        }
        // The cached view may still sit in an old container, and a view can have only one parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null)
            parent.removeView(rootView);
        return rootView;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_point_record;
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Taps that come too quickly after the last one are ignored.
            if (CommonUtils.isRapidClick()) return;
            // List positions count the ListView header views and then the adapter's column-header
            // row; with one header view, position 2 maps to record index 0.
            final PointRecordParser.PointRecord record = records.get(position - listView.getHeaderViewsCount() - 1);

            Intent intent = new Intent(getActivity(), LaugbeDetailActivity.class);
            intent.putExtra("point_type", getString(R.string.tab_laugbe));
            intent.putExtra("number", record.rowNo);
            intent.putExtra("date", record.createDate);
            intent.putExtra("name", record.itemDesc);
            intent.putExtra("nickname", record.receiverNickName);
            intent.putExtra("status", record.stateDesc);
            intent.putExtra("in_point", record.inCome);
            intent.putExtra("out_point", record.outCome);
            intent.putExtra("remainder_point", record.currentPoint);
            startActivity(intent);
        }
    };

    private XListView.IXListViewListener listListener = new XListView.IXListViewListener()
    {
        @Override
        public void onLoadMore()
        {
            // Requests the next page after the ones already loaded; the callback moves pageIndex
            // on only when records come back.
            PassbookRequest request = new PassbookRequest(loadMoreCallback);
            request.setParameter(pageIndex, 30, recordType);
            request.send();
        }

        @Override
        public void onRefresh()
        {
            // Asks for the page just before the first page still held, which refreshCallback puts
            // at the front.
            PassbookRequest request = new PassbookRequest(refreshCallback);
            request.setParameter(refreshPage, 30, recordType);
            request.send();
        }
    };

    private PassbookRequest.PassbookListener loadMoreCallback = new PassbookRequest.PassbookListener()
    {
        @Override
        public void onResult(int resultCount, List<PointRecordParser.PointRecord> recordList)
        {
            // A result of zero or fewer records means no more pages, so load-more is turned off
            // below.
            if (resultCount > 0)
            {
                pageIndex++;
                records.addAll(recordList);

                // A page shorter than 30 is the last one, so pulling further up is turned off.
                if (resultCount < 30)
                    listView.setPullLoadEnable(false);

                // Too many pages loaded: drop the oldest page and let it be pulled back in
                if (pageIndex - refreshPage > 50)
                {
                    // For example, after page 50 arrives pageIndex is 51 and 51 - 0 > 50, so the
                    // first 30 records, which are page 1, are removed and records keeps pages 2 to
                    // 50; this assumes the oldest page held has a full 30.
                    refreshPage++;
                    for (int i = 0; i < 30; i++)
                        records.remove(0);
                    listView.setPullRefreshEnable(true);
                }

                if (adapter == null)
                {
                    // The adapter is made once, on the first page that returns records; later
                    // results only notify it and stop the list's pull indicators.
                    refreshPage = 0;
                    setupAdapter();
                }
                else
                {
                    adapter.notifyDataSetChanged();
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }
            }
            else
            {
                listView.setPullLoadEnable(false);
            }
            // The callback can arrive after the fragment is detached, so the progress dialog is
            // dismissed only while an activity is attached.
            if (getActivity() != null)
                ((NewMainActivity) getActivity()).dismissProgress();
            updateEmptyState();
        }

        @Override
        public void onError(String errorMessage)
        {
            AppLogger.error("receive get laugbe record response Error:\n" + errorMessage);
            listView.stopRefresh();
            listView.stopLoadMore();
            ((NewMainActivity) getActivity()).dismissProgress();
            updateEmptyState();
        }
    };

    private PassbookRequest.PassbookListener refreshCallback = new PassbookRequest.PassbookListener()
    {
        @Override
        public void onResult(int resultCount, List<PointRecordParser.PointRecord> recordList)
        {
            // Prepend the previous page and drop the newest page from the end
            refreshPage--;
            // The fetched page is put in front of the cached records, and then the newest page is
            // trimmed from the end; with 1470 held, 30 are added to make 1500, and 1500 % 30 == 0
            // removes 30, while 1452 held becomes 1482 and removes the partial 12.
            List<PointRecordParser.PointRecord> cache = new ArrayList<>();
            cache.addAll(records);
            records.clear();
            records.addAll(recordList);
            records.addAll(cache);
            int tailCount = records.size() % 30 == 0 ? 30 : records.size() % 30;
            for (int i = 0; i < tailCount; i++)
                records.remove(records.size() - 1);
            listView.setPullLoadEnable(true);

            // The trimmed page becomes the next one load-more fetches again, which is also why
            // load-more is turned back on.
            pageIndex--;

            // Once every dropped page is back in the list, there is nothing left to refresh.
            if (refreshPage == 0)
                listView.setPullRefreshEnable(false);

            // Uses the adapter without a null check, since a refresh can only start after a page
            // was dropped, which happens after the adapter exists.
            adapter.notifyDataSetChanged();
            listView.stopRefresh();
            listView.stopLoadMore();
            ((NewMainActivity) getActivity()).dismissProgress();
        }

        @Override
        public void onError(String errorMessage)
        {
            AppLogger.error("receive get laugbe record response Error:\n" + errorMessage);
            listView.stopRefresh();
            listView.stopLoadMore();
            ((NewMainActivity) getActivity()).dismissProgress();
            updateEmptyState();
        }
    };

    /**
     * Row 0 is a fixed column-header row and rows 1 to n show records 0 to n-1, so every lookup by
     * row subtracts one.
     */
    private class RecordAdapter extends BaseAdapter
    {
        private LayoutInflater inflater;
        private List<PointRecordParser.PointRecord> records = null;

        public RecordAdapter(Context context, List<PointRecordParser.PointRecord> items)
        {
            this.inflater = LayoutInflater.from(context);
            this.records = items;
        }

        @Override
        public int getCount()
        {
            // One more than the number of records, to make room for the header row.
            return records.size() + 1;
        }

        @Override
        public Object getItem(int position)
        {
            return records.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public boolean isEnabled(int position)
        {
            // The header row cannot be clicked, so the item listener never sees position 0 of the
            // adapter.
            if (position == 0)
                return false;
            else
                return super.isEnabled(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            RecordAdapter.ViewHolder holder;

            if (convertView == null)
            {
                convertView = this.inflater.inflate(R.layout.laugbe_record_item, parent, false);
                // Arguments go by position: the view found by laugbe_record_desc_text ends in the
                // holder's dateText field and the view found by laugbe_record_date_text ends in
                // descText.
                holder = new RecordAdapter.ViewHolder((TextView) convertView.findViewById(R.id.laugbe_record_number_text),
                        (TextView) convertView.findViewById(R.id.laugbe_record_desc_text),
                        (TextView) convertView.findViewById(R.id.laugbe_record_date_text),
                        (ImageView) convertView.findViewById(R.id.laugbe_record_image),
                        (TextView) convertView.findViewById(R.id.laugbe_record_separator));
                convertView.setTag(holder);
                // Scaling runs once, when a row view is first inflated, and is not repeated for
                // recycled views.
                ViewScaler.scaleView(convertView, ScaledHelper.getMinScale());
            }
            else
            {
                holder = (RecordAdapter.ViewHolder) convertView.getTag();
            }

            // Rows are recycled between the header and record layouts, so each branch sets the
            // text, gravity, line mode and icon visibility again to undo what the other branch
            // left.
            if (position == 0)
            {
                holder.numberText.setText(R.string.record_item_number);
                holder.numberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (getResources().getDimension(R.dimen.setting_list_drawable_width) * ScaledHelper.getMinScale()));
                ViewScaler.scaleText(holder.numberText, ScaledHelper.getMinScale());

                holder.dateText.setText(R.string.record_item_date);
                holder.dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (getResources().getDimension(R.dimen.setting_list_drawable_width) * ScaledHelper.getMinScale()));
                ViewScaler.scaleText(holder.dateText, ScaledHelper.getMinScale());

                SpannableString spannable = new SpannableString(getString(R.string.record_item_desc));
                // Colours characters 0-2, 2-5 and 5-7 of the header text; setSpan throws if
                // record_item_desc is shorter than 7 characters.
                spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.general_green)), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.content_lightgray)), 2, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.content_red)), 5, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.descText.setText(spannable);
                holder.descText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (getResources().getDimension(R.dimen.setting_list_drawable_width) * ScaledHelper.getMinScale()));
                ViewScaler.scaleText(holder.descText, ScaledHelper.getMinScale());

                holder.descText.setGravity(Gravity.CENTER);
                holder.iconImage.setVisibility(View.INVISIBLE);
                holder.dateText.setSingleLine(false);
            }
            else
            {
                // Row position 1 shows record 0 because of the header row.
                final PointRecordParser.PointRecord record = records.get(position - 1);
                holder.numberText.setText(String.valueOf(record.rowNo));
                holder.numberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (getResources().getDimension(R.dimen.setting_list_drawable_width) * ScaledHelper.getMinScale()));
                ViewScaler.scaleText(holder.numberText, ScaledHelper.getMinScale());

                holder.dateText.setEllipsize(TextUtils.TruncateAt.END);
                holder.dateText.setSingleLine(true);
                holder.dateText.setText(record.itemDesc + "\n" + record.stateDesc);
                // Short text gets one size and longer text another; for example, an item text of 8
                // characters with a state text of 6 gives 14, which is under 20 and so takes the
                // first size.
                if (record.itemDesc.length() + record.stateDesc.length() < 20)
                {
                    holder.dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (getResources().getDimension(R.dimen.setting_list_drawable_desc_height) * ScaledHelper.getMinScale()));
                    ViewScaler.scaleText(holder.dateText, ScaledHelper.getMinScale());
                }
                else
                {
                    holder.dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (getResources().getDimension(R.dimen.laugbe_record_item_textSize) * ScaledHelper.getMinScale()));
                    ViewScaler.scaleText(holder.dateText, ScaledHelper.getMinScale());
                }

                holder.descText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                holder.descText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (getResources().getDimension(R.dimen.new_game_desc_height) * ScaledHelper.getMinScale()));
                ViewScaler.scaleText(holder.descText, ScaledHelper.getMinScale());
                // Income is shown in green, for example 1234.5 as "1,234.50"; otherwise the
                // outgoing amount is shown in red with a minus, so 20 becomes "-20.00" and a
                // record with neither amount shows "-0.00".
                if (record.inCome > 0)
                {
                    holder.descText.setText(String.format("%,.2f", record.inCome));
                    holder.descText.setTextColor(getResources().getColor(R.color.general_green));
                }
                else
                {
                    holder.descText.setText(String.format("-%,.2f", record.outCome));
                    holder.descText.setTextColor(getResources().getColor(R.color.content_red));
                }

                holder.iconImage.setVisibility(View.VISIBLE);
            }

            convertView.setBackgroundColor(Color.TRANSPARENT);
            // Only the last record row hides its separator; with 3 records, rows 0 to 3 exist and
            // row 3 hides it.
            if (position != records.size())
                holder.separator.setVisibility(View.VISIBLE);
            else
                holder.separator.setVisibility(View.GONE);

            return convertView;
        }

        private class ViewHolder
        {
            private TextView numberText;
            private TextView descText;
            private TextView dateText;
            private ImageView iconImage;
            private TextView separator;

            /**
             * The second argument goes into dateText and the third into descText, so which view
             * each field holds depends on the argument order in getView.
             */
            public ViewHolder(TextView number, TextView date, TextView status, ImageView icon, TextView separator)
            {
                numberText = number;
                descText = status;
                dateText = date;
                iconImage = icon;
                this.separator = separator;
            }
        }
    }
}
