/*
 * Shows the user's gift records in a pull-to-load list, fetching 30 rows per page through
 * GiftCenterRecordRequest and keeping a sliding window of pages in the shared records list, which
 * the adapter reads directly. Load-more appends the next page and, once the window grows too
 * large, drops the oldest page; pull-refresh then brings that dropped page back at the top and
 * trims the newest page from the bottom. Each row's buttonStatus bits decide which buttons appear.
 * The exchange button stashes the row's actId and type for exchange(), and a successful exchange,
 * or any later resume, re-fetches the page holding the clicked row and merges the new status into
 * the list. The listener callbacks cast the host to MemberPortfolioActivity, so this fragment must
 * live in that activity.
 */
package app.gamerecord;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.BaseFragment;
import app.util.AppLogger;
import app.util.ScaledHelper;
import app.webapi.ActParamsParser;
import app.webapi.GiftRecordApi;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import sgt.o8app.R;
import sgt.o8app.ui.common.CustomButton;
import sgt.o8app.ui.common.ViewScaler;
import sgt.o8app.ui.member.MemberPortfolioActivity;
import sgt.o8app.ui.settings.GiftRecordExchangeActivity;
import sgt.utils.website.request.GiftCenterChangePointRequest;
import sgt.utils.website.request.GiftCenterRecordRequest;

public class GiftRecordFragment extends BaseFragment {
    /**
     * Cached across onCreateView calls, so the list, adapter and loaded rows survive view
     * re-creation.
     */
    private View rootView = null;
    private XListView listView;
    private TextView emptyView;
    private GiftRecordAdapter adapter;
    private List<GiftRecordApi.GiftRecordItem> records =
            new ArrayList<GiftRecordApi.GiftRecordItem>();
    /**
     * Page number the next load-more requests; the held pages are firstPage+1 through nextPage-1.
     */
    private int nextPage = 1;
    /**
     * Page just before the oldest held page; 0 means page 1 is still held and nothing above it can
     * be refreshed.
     */
    private int firstPage = 0;
    /**
     * Index in records of the row whose button was last clicked; -1 until a button is clicked,
     * which keeps refreshAfterExchange idle.
     */
    private int clickedPosition = -1;
    /**
     * actId and actType hold the row chosen by the exchange button until exchange() sends them.
     */
    private long actId = 0;
    private int actType = 0;
    /**
     * Load-more asks for nextPage and refresh asks for firstPage, the page just above the window,
     * always 30 rows each.
     */
    private XListView.IXListViewListener listViewListener =
            new XListView.IXListViewListener() {
                @Override
                public void onLoadMore() {
                    GiftCenterRecordRequest request =
                            new GiftCenterRecordRequest(loadMoreListener);
                    request.setParameter(
                            nextPage,
                            30);
                    request.send();
                }

                @Override
                public void onRefresh() {
                    GiftCenterRecordRequest request =
                            new GiftCenterRecordRequest(refreshListener);
                    request.setParameter(
                            firstPage,
                            30);
                    request.send();
                }
            };

    /**
     * Handles both the first load from onSafeCreate and every load-more.
     */
    private GiftCenterRecordRequest.GiftCenterRecordListener loadMoreListener =
            new GiftCenterRecordRequest.GiftCenterRecordListener() {
                @Override
                public void onFailure(String msg) {
                    AppLogger.error("receive get gift record response Error:\n" + msg);
                    ((MemberPortfolioActivity)getContext()).dismissProgress();
                    // With nothing loaded the list is swapped for the empty view; otherwise only
                    // the pull animations are stopped and the loaded rows stay.
                    if (records.size() == 0) {
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        listView.stopRefresh();
                        listView.stopLoadMore();
                    }
                }

                @Override
                public void onSuccess(
                        int count,
                        List<GiftRecordApi.GiftRecordItem> items) {
                    // A count of 0 means the server has no more rows, so pull-load is turned off
                    // below.
                    if (count > 0) {
                        nextPage++;
                        records.addAll(items);
                        // A short page (under 30 rows) is the last one, so further load-more is
                        // disabled.
                        if (count < 30) {
                            listView.setPullLoadEnable(false);
                        }

                        // drop the oldest page once too many pages are held
                        if (nextPage - firstPage > 50) {
                            // Example: after page 50 loads, nextPage is 51 and firstPage 0, so 51
                            // - 0 > 50; firstPage becomes 1 and rows 0 to 29 (page 1) are removed,
                            // leaving pages 2 to 50. Enabling pull-refresh lets the user bring
                            // page 1 back.
                            firstPage++;
                            int size = 30;
                            for (int i = 0; i < size; i++) {
                                records.remove(0);
                            }
                            listView.setPullRefreshEnable(true);
                        }

                        // The adapter is created lazily on the first successful load, because
                        // setupAdapter needs rows to bind.
                        if (adapter == null) {
                            firstPage = 0;
                            setupAdapter();
                        } else {
                            adapter.notifyDataSetChanged();
                            listView.stopRefresh();
                            listView.stopLoadMore();
                        }

                    } else {
                        // Reached on an empty page; the empty view is shown only if no earlier
                        // page loaded either.
                        listView.setPullLoadEnable(false);
                        if (records.size() == 0) {
                            listView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                    ((MemberPortfolioActivity)getContext()).dismissProgress();
                }
            };

    /**
     * Pull-refresh is enabled only after a page has been dropped, by which time the adapter
     * exists, so onSuccess can use it without a null check.
     */
    private GiftCenterRecordRequest.GiftCenterRecordListener refreshListener =
            new GiftCenterRecordRequest.GiftCenterRecordListener() {
                @Override
                public void onFailure(String msg) {
                    AppLogger.error("receive get gift record response Error:\n" + msg);
                    ((MemberPortfolioActivity)getContext()).dismissProgress();
                    if (records.size() == 0) {
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        listView.stopRefresh();
                        listView.stopLoadMore();
                    }
                }

                @Override
                public void onSuccess(
                        int count,
                        List<GiftRecordApi.GiftRecordItem> items) {
                    // Example: with pages 2 to 50 held (firstPage 1, nextPage 51), the request
                    // fetched page 1; afterwards firstPage is 0, page 50 is trimmed and nextPage
                    // becomes 50.
                    firstPage--;

                    // prepend the previous page and drop the last page
                    List<GiftRecordApi.GiftRecordItem> temp =
                            new ArrayList<GiftRecordApi.GiftRecordItem>();
                    temp.addAll(records);
                    records.clear();
                    records.addAll(items);
                    records.addAll(temp);

                    // Removes 30 rows from the tail so the window keeps the same number of pages
                    // after the prepend.
                    for (int i = 0; i < 30; i++) {
                        records.remove(records.size() - 1);
                    }
                    nextPage--;
                    listView.setPullLoadEnable(true);
                    // Page 1 is back at the top, so there is nothing above it to refresh.
                    if (firstPage == 0) {
                        listView.setPullRefreshEnable(false);
                    }

                    adapter.notifyDataSetChanged();
                    listView.stopRefresh();
                    listView.stopLoadMore();

                    // Positions the list just past the 30 rows prepended above, so the rows the
                    // user was viewing stay in view.
                    listView.setSelection(31);
                    ((MemberPortfolioActivity)getContext()).dismissProgress();
                }
            };

    /**
     * Re-fetches one page after an exchange and updates only the matching rows in place, without
     * shifting the window.
     */
    private GiftCenterRecordRequest.GiftCenterRecordListener exchangeRefreshListener =
            new GiftCenterRecordRequest.GiftCenterRecordListener() {
                @Override
                public void onFailure(String msg) {
                    AppLogger.error("receive get gift record response Error:\n" + msg);
                    ((MemberPortfolioActivity)getContext()).dismissProgress();
                }

                @Override
                public void onSuccess(
                    int count,
                    List<GiftRecordApi.GiftRecordItem> items) {

                    // Rows are matched by actId, and only buttonStatus and isSend are copied; a
                    // fetched item with no matching actId is ignored.
                    for (GiftRecordApi.GiftRecordItem newItem: items) {
                        for (GiftRecordApi.GiftRecordItem oldItem: records) {
                            if (newItem.actId == oldItem.actId) {
                                oldItem.buttonStatus = newItem.buttonStatus;
                                oldItem.isSend = newItem.isSend;
                                break;
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            };

    /**
     * Pull-refresh starts off because the window begins at page 1; load-more starts on until a
     * short or empty page arrives.
     */
    private void initViews() {
        listView = rootView.findViewById(R.id.gift_record_list);
        emptyView = rootView.findViewById(R.id.empty_text);

        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);
        listView.setDivider(null);
        listView.setXListViewListener(listViewListener);
    }

    /**
     * Passes the records list itself, so the list changes made by the listeners reach the adapter
     * through notifyDataSetChanged.
     */
    private void setupAdapter() {
        adapter = new GiftRecordAdapter(getContext(), records);
        listView.setAdapter(adapter);
    }

    private class GiftRecordAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<GiftRecordApi.GiftRecordItem> items;

        public GiftRecordAdapter(Context context, List<GiftRecordApi.GiftRecordItem> items) {
            inflater = LayoutInflater.from(context);
            this.items = items;
        }

        /**
         * Binds one row; the click listeners capture position and item, so they act on the row
         * that was bound last.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            final GiftRecordApi.GiftRecordItem item = items.get(position);
            // New rows are inflated, scaled once by ViewScaler and tagged with their holder;
            // recycled rows reuse the holder and are not scaled again.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_gift_record, parent, false);
                holder = new ViewHolder(convertView.findViewById(R.id.gift_record_date),
                    convertView.findViewById(R.id.gift_record_title),
                    convertView.findViewById(R.id.gift_record_price),
                    convertView.findViewById(R.id.gift_record_status),
                    convertView.findViewById(R.id.gift_record_change_container),
                    convertView.findViewById(R.id.gift_record_exchange_btn),
                    convertView.findViewById(R.id.gift_record_status_btn));
                convertView.setTag(holder);
                ViewScaler.scaleView(convertView, ScaledHelper.getMinScale());
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            holder.date.setText(item.createDate);
            holder.title.setText(item.actName);
            holder.price.setText(item.giftName);

            // A buttonStatus of 0 shows only the isSend text; any set bit shows the button
            // container instead.
            if (item.buttonStatus == 0) {
                holder.status.setText(item.isSend);
                holder.status.setVisibility(View.VISIBLE);
                holder.container.setVisibility(View.GONE);
            } else {
                // Bit 0x1 shows the exchange button; for example, a status of 0x3 shows both the
                // exchange and the status button.
                if ((item.buttonStatus & 0x1) != 0) {
                    holder.exchangeBtn.setVisibility(View.VISIBLE);
                    holder.exchangeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // The row index and ids are stored so exchange() and
                            // refreshAfterExchange can use them after the dialog; the hint shows
                            // changePoints cut to an int.
                            clickedPosition = position;
                            actId = item.actId;
                            actType = item.type;
                            ((MemberPortfolioActivity)getActivity()).showTypedDialog(getString(R.string.gift_exchange_hint,
                                (int)item.changePoints), 2);
                        }
                    });
                } else {
                    holder.exchangeBtn.setVisibility(View.GONE);
                }

                // The status button appears when any of bits 0x2, 0x8, 0x10 or 0x20 is set.
                if ((item.buttonStatus & 0x8) != 0 ||
                        (item.buttonStatus & 0x10) != 0 ||
                        (item.buttonStatus & 0x2) != 0 ||
                        (item.buttonStatus & 0x20) != 0) {
                    holder.statusBtn.setVisibility(View.VISIBLE);
                    holder.statusBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // Dialog bits take priority: 0x20 and 0x8/0x10 show alertMsg, and 0x2
                            // opens the exchange screen only when none of them is set, so 0x22
                            // shows the dialog.
                            if ((item.buttonStatus & 0x20) != 0) {
                                // show dialog
                                ((MemberPortfolioActivity)getActivity())
                                        .showDialog(item.alertMsg, null);
                            } else if ((item.buttonStatus & 0x8) != 0 ||
                                    (item.buttonStatus & 0x10) != 0) {
                                // show dialog
                                ((MemberPortfolioActivity) getActivity())
                                        .showDialog(item.alertMsg, null);
                            } else if ((item.buttonStatus & 0x2) != 0) {
                                // Recording the position lets onSafeResume re-fetch this row's
                                // page after the exchange screen closes.
                                clickedPosition = position;
                                Intent exchange = new Intent(getContext(), GiftRecordExchangeActivity.class);
                                exchange.putExtra("act_id", item.actId);
                                exchange.putExtra("type", item.type);
                                startActivity(exchange);
                            }
                        }
                    });
                } else {
                    holder.statusBtn.setVisibility(View.GONE);
                }

                holder.status.setVisibility(View.GONE);
                holder.container.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        public int getCount() {
            return items.size();
        }

        /**
         * Returning false stops rows from being clicked or selected as list items; only the
         * buttons inside a row take taps.
         */
        @Override
        public boolean isEnabled(int index) {
            return false;
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        /**
         * Positions shift when pages are dropped or prepended, so these ids do not stay tied to a
         * record.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Holds the row's child views so getView skips repeated findViewById calls on recycled
         * rows.
         */
        private class ViewHolder  {
            private TextView date, title, price, status;
            private LinearLayout container;
            private Button exchangeBtn;
            private CustomButton statusBtn;

            public ViewHolder(TextView date, TextView title, TextView price,
                TextView status, LinearLayout container, Button exchangeBtn,
                    CustomButton statusBtn) {
                this.date = date;
                this.title = title;
                this.price = price;
                this.status = status;
                this.container = container;
                this.exchangeBtn = exchangeBtn;
                this.statusBtn = statusBtn;
            }
        }
    }

    private void refreshAfterExchange() {
        if (clickedPosition >= 0) {
            // Maps a row index to the server page that holds it. Example: clickedPosition 65 with
            // firstPage 2 gives 65/30 + 1 + 2 = 5, and page 5 covers indexes 60 to 89, since index
            // 0 is page 3.
            int p = (clickedPosition/30 + 1) + firstPage;
            clickedPosition = 0;
            GiftCenterRecordRequest request = new GiftCenterRecordRequest(exchangeRefreshListener);
            request.setParameter(p, 30);
            request.send();
        }
    }

    /**
     * Uses the actId and actType stored by the last exchange-button click, so a row must have been
     * clicked first.
     */
    public void exchange() {
        GiftCenterChangePointRequest request =
                new GiftCenterChangePointRequest(exchangeListener);
        request.setParameter(actId, actType);
        request.send();
    }

    /**
     * Every success shows the server's resultMsg, but only resultCode 1 triggers a re-fetch of the
     * clicked row's page; errors show a generic connection alert.
     */
    GiftCenterChangePointRequest.GiftCenterChangePointListener exchangeListener =
            new GiftCenterChangePointRequest.GiftCenterChangePointListener() {
                @Override
                public void onError(String errMsg) {
                    AppLogger.warn("gift exchange fail: " + errMsg);
                    ((MemberPortfolioActivity) getActivity())
                            .showDialog(getString(R.string.server_connection_alert), null);
                }

                @Override
                public void onSuccess(ActParamsParser.ActResult result) {
                    ((MemberPortfolioActivity) getActivity())
                            .showDialog(result.resultMsg, null);
                    if (result.resultCode == 1) {
                        refreshAfterExchange();
                    }
                }
            };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_gift_center;
    }

    @Override
    protected void onSafeCreate() {
        super.onSafeCreate();
        ((MemberPortfolioActivity) getActivity())
                .setTitle(getString(R.string.gift_record_title));

        // The first page goes through loadMoreListener, whose first success also creates the
        // adapter.
        GiftCenterRecordRequest request = new GiftCenterRecordRequest(loadMoreListener);
        request.setParameter(nextPage, 30);
        request.send();
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // initViews runs only when isNotReady() returns false, and only the first time the root
        // view is built.
        if (rootView == null) {
            rootView = super.onCreateView(
                    inflater, container, savedInstanceState);

            if (!isNotReady()) {
                initViews();
            }
        }

        // detach the cached view from its previous parent before reusing it
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A View can have only one parent, and adding one that already has a parent throws
        // IllegalStateException.
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Covers the return from GiftRecordExchangeActivity: the page holding the clicked row is
     * fetched again to show its new status.
     */
    @Override
    protected void onSafeResume() {
        refreshAfterExchange();
    }
}
