/*
 * Lists transfer records in a pull-to-load list whose first row is a fixed legend and whose other
 * rows map to records one position behind. Each resume clears the records and fetches page 1.
 * Loading more fetches page nextPage through appendCallback. Once more than 50 pages are held, the
 * oldest 30 rows are dropped. Pulling down then re-fetches the dropped page through
 * prependCallback, which puts it back in front and trims 30 rows off the end. A "serial" extra on
 * the activity intent selects a record on the first bind, and pause replaces the intent so that
 * extra is used once.
 */
package app.bank.topup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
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

import app.webapi.TransferListApi.TransferItem;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import sgt.o8app.R;
import sgt.o8app.main.AnalyticsHelper;
import sgt.o8app.ui.NewMainActivity;
import sgt.o8app.ui.bank.TransferDetailActivity;
import sgt.o8app.ui.common.ViewScaler;
import sgt.utils.website.request.TransferMasterRequest;

public class TransferRecordFragment extends BaseFragment {
    private View rootView = null;
    private XListView listView = null;
    private TextView emptyView = null;

    /**
     * Shared by reference with the adapter; every callback changes it in place and then notifies.
     */
    private List<TransferItem> records = new ArrayList<>();
    /**
     * Page number the next load-more asks for; reset to 1 on each resume.
     */
    private int nextPage =1;
    /**
     * Count of pages dropped from the front of records, which is also the page number onRefresh
     * re-fetches; 0 means the held rows start at page 1 and pull-to-refresh is off.
     */
    private int pageOffset = 0;
    private TransferRecordAdapter adapter = null;
    /**
     * Transfer number to select after the first bind, read from the intent's serial extra and set
     * back to 0 once found.
     */
    private int targetSerial =0;



    private class TransferRecordViewHolder {
        TextView dateView;
        TextView titleView;
        TextView subtitleView;
        TextView amountView;
        TextView noteView;
        ImageView iconView;
        TextView dividerView;
        public TransferRecordViewHolder(
                TextView date, TextView title, TextView subtitle, TextView amount, TextView note,
                ImageView iconView, TextView divider) {
            this.dateView = date;
            this.titleView = title;
            this.subtitleView = subtitle;
            this.amountView = amount;
            this.noteView = note;
            this.iconView = iconView;
            this.dividerView = divider;
        }
    }

    private class TransferRecordAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<TransferItem> records;


        public TransferRecordAdapter(Context context, List<TransferItem> records) {
            this.inflater = LayoutInflater.from(context);
            this.records = records;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TransferRecordViewHolder vh;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_transfer_recored_ver2, parent, false);
                vh = new TransferRecordViewHolder(
                        (TextView)convertView.findViewById(R.id.date_txt),
                        (TextView)convertView.findViewById(R.id.transfer_record_title_txt),
                        (TextView)convertView.findViewById(R.id.data_txt),
                        (TextView)convertView.findViewById(R.id.amount_txt),
                        (TextView)convertView.findViewById(R.id.tip_txt),
                        (ImageView)convertView.findViewById(R.id.transfer_record_icon_img),
                        (TextView)convertView.findViewById(R.id.divider_txt));
                convertView.setTag(vh);
                ViewScaler.scaleView(convertView, ScaledHelper.getMinScale());
            } else {
                vh = (TransferRecordViewHolder) convertView.getTag();
            }

            // Row 0 is the legend built from string resources; unit_point is coloured in three
            // ranges, chars 0-1, 2-4 and 5-6, so that string must be at least 7 characters long.
            if (position == 0) {
                vh.dateView.setText(R.string.transfer_record_ver2_date);
                vh.titleView.setText(R.string.transfer_record_ver2_date_title);
                vh.subtitleView.setText(R.string.transfer_record_ver2_user);
                SpannableString amountStr = new SpannableString(getString(R.string.unit_point));
                amountStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.green_46_ver2)), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                amountStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tfont_blue_62)), 2, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                amountStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_d8_ver2)), 5, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                vh.amountView.setText(amountStr);
                vh.noteView.setVisibility(View.GONE);
            } else {
                // Rows from 1 onward show records[position - 1].
                TransferItem item = records.get(position - 1);
                vh.dateView.setText(String.valueOf(item.transferNo));
                vh.titleView.setText(item.createDate);
                // Type 2 shows the receiver and a minus sign in red; other types show the sender,
                // green for type 1 and blue otherwise. "%,.0f" groups thousands and rounds off
                // decimals, e.g. 12345.6 becomes 12,346 with the default locale's separators.
                if (item.transType == 2) {
                    //转出对方帐号为接受账号名称
                    vh.subtitleView.setText(item.receiveName);
                    vh.amountView.setText(String.format("-%,.0f", item.points) );
                    vh.amountView.setTextColor(getResources().getColor(R.color.red_d8_ver2));
                } else {
                    //其余类型对方帐号为发送方账号名称
                    vh.subtitleView.setText(item.sendName);
                    vh.amountView.setText(String.format("%,.0f",item.points) );
                    if (item.transType == 1) {
                        vh.amountView.setTextColor(getResources().getColor(R.color.green_46_ver2));
                    } else {
                        vh.amountView.setTextColor(getResources().getColor(R.color.tfont_blue_62));
                    }
                }
                vh.noteView.setText(item.status);
                vh.noteView.setVisibility(View.VISIBLE);
            }

            if (position == 0) {
                // INVISIBLE rather than GONE keeps the legend's columns aligned with the record
                // rows.
                vh.iconView.setVisibility(View.INVISIBLE);
            } else {
                vh.iconView.setVisibility(View.VISIBLE);
            }

            // Background and divider are reset each time because rows are recycled; the divider is
            // hidden on the last row, whose position equals records.size() since getCount adds one
            // for the legend.
            convertView.setBackgroundColor(Color.TRANSPARENT);
            if (position != records.size()){
                vh.dividerView.setVisibility(View.VISIBLE);
            } else {
                vh.dividerView.setVisibility(View.GONE);
            }

            return convertView;
        }

        @Override
        public int getCount() {
            // One more than the records for the legend row, so an empty list still shows the
            // legend.
            return records.size() + 1;
        }

        @Override
        public Object getItem(int i) {
            // Indexes records directly, without the one-row shift that getView applies.
            return records.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public boolean isEnabled(int position) {
            if (position == 0) {
                return false;
            }
            return super.isEnabled(position);
        }
    }

    private void initViews() {
        emptyView = (TextView)rootView.findViewById(R.id.empty);
        listView = (XListView) rootView.findViewById(R.id.transfer_record);
        // Loading more starts enabled and refresh disabled, since no page has been dropped yet.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(listListener);
        listView.setOnItemClickListener(itemClickListener);
    }

    private void bindAdapter() {
        adapter = new TransferRecordAdapter(getContext(), records);
        listView.setAdapter(adapter);
        // Scans the records for targetSerial and selects the matching index. This runs only when
        // bindAdapter creates the adapter, which happens on the first successful load.
        if (targetSerial > 0) {
            // 首行为表头，数据条数比行数少一
            int count = adapter.getCount() - 1;
            for (int i = 0; i < count; i++) {
                if (((TransferItem)adapter.getItem(i)).transferNo ==targetSerial) {
                    targetSerial = 0;
                    listView.setSelection(i);
                    break;
                }
            }
        }
    }

    private void showEmptyView() {
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }


    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int idx, long l) {
            if (CommonUtils.isRapidClick()) {
                return;
            }
            AnalyticsHelper.logEvent(TransferRecordFragment.this.getClass().getName(), "event_label_transfer_record_detail");
            //跳转到交易詳情
            Intent intent = new Intent(getActivity(), TransferDetailActivity.class);
            // Converts the list position to a records index by subtracting the list's header views
            // and the legend row; e.g. with one header view, a tap at position 2 reads records[0].
            int index = idx - listView.getHeaderViewsCount() - 1;
            TransferItem item = records.get(index);
            intent.putExtra("transfer_no", item.transferNo);
            startActivity(intent);
        }
    };

    private XListView.IXListViewListener listListener =
        new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // Re-fetches page pageOffset, the most recently dropped page, at 30 rows per page;
                // reachable only while refresh is enabled, that is while pageOffset is above 0.
                TransferMasterRequest request = new TransferMasterRequest(prependCallback);
                request.setParameter(true, 0, pageOffset, 30);
                request.send();
            }

            @Override
            public void onLoadMore() {
                // Fetches page nextPage, 30 rows, and appends it through appendCallback.
                TransferMasterRequest request = new TransferMasterRequest(appendCallback);
                request.setParameter(true, 0, nextPage, 30);
                request.send();
            }
        };

    private TransferMasterRequest.TransferMasterListener appendCallback = new TransferMasterRequest.TransferMasterListener() {
        @Override
        public void onSuccess(int totalRecord, List<TransferItem> list) {
            // A positive totalRecord advances the page counter and appends the rows; a value below
            // 30 is taken as the last page and turns off loading more.
            if (totalRecord > 0) {
                nextPage ++;
                records.addAll(list);

                if (totalRecord < 30) {
                    listView.setPullLoadEnable(false);
                }

                // Once more than 50 pages are held, the oldest 30 rows are dropped and refresh is
                // enabled to fetch them back. For example, the 51st load makes nextPage 52; 52 - 0
                // > 50, so pageOffset becomes 1.
                if (nextPage - pageOffset > 50) {
                    pageOffset ++;
                    for (int i = 0; i < 30; ++i) {
                        records.remove(0);
                    }
                    listView.setPullRefreshEnable(true);
                }

                // The first successful load creates and binds the adapter, which also jumps to
                // targetSerial; later loads only notify and stop the list's loading indicators.
                if (adapter == null) {
                    pageOffset = 0;
                    bindAdapter();
                } else {
                    adapter.notifyDataSetChanged();
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }
            } else {
                // On an empty response the list is hidden only if nothing is held, and loading
                // more is switched off either way.
                if (records.size() ==0) {
                    showEmptyView();
                }
                listView.setPullLoadEnable(false);
            }
            // The activity may be gone by the time the response arrives, so progress is dismissed
            // only while it is attached.
            if (getActivity() != null) {
                ((NewMainActivity)getActivity()).dismissProgress();
            }
        }

        @Override
        public void onError(String msg) {
            AppLogger.error("receive get transfer record response Error:\n"+msg);
            ((NewMainActivity)getActivity()).dismissProgress();
            // An error hides the list only while it holds no rows.
            if (records.size() == 0) {
                showEmptyView();
            } else {
                listView.stopLoadMore();
            }
        }
    };

    private TransferMasterRequest.TransferMasterListener prependCallback = new TransferMasterRequest.TransferMasterListener() {
        @Override
        public void onSuccess(int totalRecord, List<TransferItem> list) {
            // Steps the held pages back by one: the fetched page goes in front, the last 30 rows
            // are removed, and nextPage drops by one so the next load-more fetches those rows
            // again.
            pageOffset--;
            List<TransferItem> currList = new ArrayList<>();
            currList.addAll(records);
            records.clear();
            records.addAll(list);
            records.addAll(currList);
            for (int i = 0; i<30; i++) {
                records.remove(records.size() - 1);
            }
            nextPage--;

            if (pageOffset == 0) {
                // Back at page 1 there is nothing above left to fetch, so refresh is turned off.
                listView.setPullRefreshEnable(false);

            }
            adapter.notifyDataSetChanged();
            listView.stopRefresh();
            listView.stopLoadMore();

            ((NewMainActivity)getActivity()).dismissProgress();
        }

        @Override
        public void onError(String msg) {
            AppLogger.error("receive get transfer record response Error:\n"+msg);
            ((NewMainActivity)getActivity()).dismissProgress();
            // pageOffset is left unchanged, so pulling again retries the same page.
            listView.stopRefresh();
        }
    };

    @Override
    protected void onSafePause() {
        // Replacing the activity's intent with an empty one means later resumes read 0 for the
        // serial extra.
        Intent intent = new Intent();
        getActivity().setIntent(intent);
    }

    @Override
    protected void onSafeResume() {
        ((NewMainActivity)getActivity()).showProgress(getString(R.string.get_info_tip));
        // Every resume starts over: it reads the target serial, clears the rows, resets both page
        // counters and the list and empty views, then fetches page 1 through appendCallback.
        targetSerial = getActivity().getIntent().getIntExtra("serial", 0);
        records.clear();
        // The adapter is still null until the first successful load.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        nextPage = 1;
        pageOffset = 0;
        listView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);
        TransferMasterRequest request = new TransferMasterRequest(appendCallback);
        request.setParameter(true, 0, nextPage, 30);
        request.send();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_payment_transfer_records;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is inflated once per fragment instance and reused, and views are wired
        // only when isNotReady returns false.
        if(rootView == null){
            rootView = super.onCreateView(inflater, container, savedInstanceState);
            if(!isNotReady()){
                initViews();
            }
        }

        // A reused root may still belong to the previous container; Android refuses a view that
        // already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }
}
