/*
 * Shows the detail records of one transfer as a list of two-column rows. onInitialize reads the
 * "transfer_no" extra and sends TransferDetailRequest behind a progress indicator; a negative or
 * absent number finishes the activity instead. It then builds the title bar and the list spacers.
 * On success, populateList turns the memo items into DetailRow objects behind a fixed header row
 * and installs a new DetailAdapter, which picks each row's background and height from its
 * position. On error a toast is shown and the activity closes.
 */
package sgt.o8app.ui.bank;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.util.AppLogger;
import app.util.ScaledHelper;

import app.base.BaseActivity;

import app.webapi.MemoParser;

import java.util.ArrayList;
import java.util.List;

import sgt.o8app.R;
import sgt.o8app.ui.common.ViewScaler;
import sgt.utils.website.request.TransferDetailRequest;

public class TransferDetailActivity extends BaseActivity
{
    private ListView listView = null;

    /**
     * Resource ids for the header row: index 0 fills its title column and index 1 its value
     * column.
     */
    private int[] headerTitleIds = { R.string.Transaction_Details,
                                     R.string.Transaction_Details2 };

    /**
     * Starts empty and is replaced wholesale by the list from a successful response.
     */
    private List<MemoParser.MemoItem> transferRecords = new ArrayList<MemoParser.MemoItem>();

    private View.OnClickListener backClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int id = v.getId();
            if (id==R.id.title_bar_back) {
                finish();
            }
        }
    };

    private TransferDetailRequest.TransferDetailListener detailCallback = new TransferDetailRequest.TransferDetailListener()
    {
        @Override
        public void onError(String data)
        {
            AppLogger.error("receive get transfer detail response Error:\n" + data);
            Toast.makeText(TransferDetailActivity.this, getString(R.string.failed_to_get_transfer_detail), Toast.LENGTH_LONG).show();
            dismissProgress();
            TransferDetailActivity.this.finish();
        }

        @Override
        public void onSuccess(List<MemoParser.MemoItem> list)
        {
            dismissProgress();
            // The response list replaces transferRecords before populateList reads it.
            // populateList also needs listView, which setupListView assigns in onInitialize.
            transferRecords = list;
            populateList();
        }
    };

    private void setupListView()
    {
        AbsListView.LayoutParams emptySpaceLp = new AbsListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.order_main_listview_header_height));
        // Header and footer need two separate View objects, because a single View can have only
        // one parent.
        View emptySpaceHeader = new View(TransferDetailActivity.this);
        emptySpaceHeader.setLayoutParams(emptySpaceLp);
        ViewScaler.scaleView(emptySpaceHeader, ScaledHelper.getMinScale());
        View emptySpaceFooter = new View(TransferDetailActivity.this);
        emptySpaceFooter.setLayoutParams(new AbsListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.order_main_listview_header_height)));
        ViewScaler.scaleView(emptySpaceFooter, ScaledHelper.getMinScale());
        listView = (ListView) findViewById(R.id.tableview);
        // Blank spacers that cannot be selected sit above and below the rows. They use
        // order_main_listview_header_height and are scaled like the rows.
        listView.addHeaderView(emptySpaceHeader, null, false);
        listView.addFooterView(emptySpaceFooter, null, false);
    }

    private void initTitleBar()
    {
        setTitle(R.string.transfer_record);
        setBackListener(backClickListener);
        setRightVisible(false);
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.o8_activity_transfer_detail;
    }

    @Override
    protected void onInitialize()
    {
        // -1 is the default when the extra is missing, so a missing extra finishes the activity
        // like any negative number. The title bar and list are still set up below.
        int transferNo = getIntent().getIntExtra("transfer_no", -1);
        if (transferNo>=0) {
            showProgress(getString(R.string.loading));
            TransferDetailRequest request = new TransferDetailRequest(detailCallback);
            request.setParameter(transferNo);
            request.send();
        }
        else
            finish();

        initTitleBar();
        setupListView();
    }

    @Override
    protected String getPageName()
    {
        return this.getClass().getName();
    }

    /**
     * One table line: title goes to the left text view and value to the right one.
     */
    final private class DetailRow
    {
        String title, value;
    }

    private class DetailAdapter extends BaseAdapter
    {
        private final LayoutInflater inflater;
        private final List<DetailRow> rows;

        public DetailAdapter(Context context, List<DetailRow> rowList)
        {
            inflater = LayoutInflater.from(context);
            rows = rowList;
        }

        @Override
        public int getCount()
        {
            return rows.size();
        }

        @Override
        public Object getItem(int position)
        {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Returning false for every position makes all rows non-clickable and non-selectable.
         */
        @Override
        public boolean isEnabled(int position)
        {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            DetailRow row = (DetailRow) getItem(position);
            ViewHolder viewHolder;

            // Only freshly inflated rows get a ViewHolder tag and scaling; recycled rows reuse
            // both, so a row is never scaled twice.
            if (convertView==null) {
                convertView = inflater.inflate(R.layout.o8_table_view_item_transfer_detail, parent, false);
                viewHolder = new ViewHolder((TextView) convertView.findViewById(R.id.textview_title), (TextView) convertView.findViewById(R.id.textview_subtitle));
                convertView.setTag(viewHolder);
                ViewScaler.scaleView(convertView, ScaledHelper.getMinScale());
            }
            else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.titleView.setText(row.title);
            viewHolder.valueView.setText(row.value);

            // Position 0 is always the header row built by populateList. It is centered and uses
            // the title text size times the minimum scale; for example, a 40 px dimension at scale
            // 0.5 gives 20 px.
            if (position==0) {
                viewHolder.titleView.setGravity(Gravity.CENTER);
                viewHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) ((double) getResources().getDimension(R.dimen.table_view_item_title_text_size) * ScaledHelper.getMinScale()));
                ViewScaler.scaleText(viewHolder.titleView, ScaledHelper.getMinScale());
                viewHolder.valueView.setGravity(Gravity.CENTER);
                viewHolder.valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) ((double) getResources().getDimension(R.dimen.table_view_item_title_text_size) * ScaledHelper.getMinScale()));
                ViewScaler.scaleText(viewHolder.valueView, ScaledHelper.getMinScale());
            }
            else {
                // Data rows put the date on the left and the memo on the right, both vertically
                // centered.
                viewHolder.titleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                viewHolder.valueView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            }

            // Background and height depend on where the row sits. A lone row, which happens only
            // when no records came back, is rounded; the header uses the title background, the
            // last row the bottom one, and rows between the general one. Header and lone rows use
            // table_view_item_height and the others table_view_item_height_31, each multiplied by
            // the minimum scale, so 100 px at 0.8 gives 80 px.
            if (rows.size()==1) {
                convertView.setBackgroundResource(R.drawable.item_list_bg_round);
                AbsListView.LayoutParams lp = (AbsListView.LayoutParams) convertView.getLayoutParams();
                lp.height = (int) ((double) getResources().getDimension(R.dimen.table_view_item_height) * ScaledHelper.getMinScale());
            }
            else if (position==0) {
                convertView.setBackgroundResource(R.drawable.item_list_bg_title);
                AbsListView.LayoutParams lp = (AbsListView.LayoutParams) convertView.getLayoutParams();
                lp.height = (int) ((double) getResources().getDimension(R.dimen.table_view_item_height) * ScaledHelper.getMinScale());
            }
            else if (position==rows.size()-1) {
                convertView.setBackgroundResource(R.drawable.item_list_bg_bottom);
                AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) convertView.getLayoutParams();
                layoutParams.height = (int) ((double) getResources().getDimension(R.dimen.table_view_item_height_31) * ScaledHelper.getMinScale());
            }
            else {
                convertView.setBackgroundResource(R.drawable.item_list_bg_gen);
                AbsListView.LayoutParams ab = (AbsListView.LayoutParams) convertView.getLayoutParams();
                ab.height = (int) ((double) getResources().getDimension(R.dimen.table_view_item_height_31) * ScaledHelper.getMinScale());
            }

            return convertView;
        }

        private class ViewHolder
        {
            public ViewHolder(TextView titleView, TextView valueView)
            {
                this.titleView = titleView;
                this.valueView = valueView;
            }

            private TextView titleView, valueView;
        }
    }

    private void populateList()
    {
        List<DetailRow> rowList = new ArrayList<DetailRow>();

        // 添加標題行
        DetailRow titleRow = new DetailRow();
        titleRow.title = getString(headerTitleIds[0]);
        titleRow.value = getString(headerTitleIds[1]);
        rowList.add(titleRow);

        // 根據轉帳紀錄添加table view內容
        for (MemoParser.MemoItem item : transferRecords) {
            DetailRow row = new DetailRow();
            // Only the first whitespace in the date and the first full-width semicolon in the memo
            // become line breaks, giving two-line cells. For example, memo "a；b；c" becomes "a"
            // over "b；c".
            row.title = item.createDate.replaceFirst("\\s", "\n");
            row.value = item.memo.replaceFirst("；", "\n");
            rowList.add(row);
        }

        // A new adapter is built on every successful response rather than updating an existing
        // one.
        DetailAdapter adapter = new DetailAdapter(TransferDetailActivity.this, rowList);
        listView.setAdapter(adapter);
    }
}
