/*
 * Presents a fixed list of three deadline choices and returns the chosen one to the caller as an
 * activity result. onInitialize sets up the toolbar and the list, wraps the list in non-clickable
 * spacer rows at top and bottom, and fills it from titleResIds. A tap maps the row back into
 * deadlineValues, which is kept in the same order. Picking a row returns RESULT_OK with an int
 * extra "Deadline", and the back button returns RESULT_CANCELED with no data.
 */
package sgt.o8app.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.util.ScaledHelper;

import app.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import sgt.o8app.R;
import sgt.o8app.ui.common.ViewScaler;

public class DeadlineActivity extends BaseActivity {
    /**
     * Row labels, shown in this order; each index must line up with the same index in
     * deadlineValues.
     */
    private int[] titleResIds = {
            R.string.filter_bag_game_card_one_day,
            R.string.filter_bag_game_card_one_month,
            R.string.filter_bag_game_card_three_months
    };

    /**
     * Value returned for the row at the same index, so the first row sends 2 and the last sends 0.
     * Adding a row needs an entry in both arrays, or a tap goes out of bounds or returns the wrong
     * value.
     */
    private final int[] deadlineValues = {
            2,
            1,
            0
    };

    private ListView listView;

    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.title_bar_back) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions count the header spacer, so it is subtracted to index the arrays. With one
            // header, tapping the first labelled row gives position 1, so no is 0 and Deadline 2
            // is returned. Header and footer are added as not selectable, so no stays within the
            // arrays.
            int no = position - listView.getHeaderViewsCount();
            Intent intent = new Intent();
            intent.putExtra("Deadline", deadlineValues[no]);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    @Override
    protected void onInitialize() {
        initToolbar();
        initListView();
    }

    @Override
    protected void onResumed() {
        trackScreen("bag_gamecard_filter_card_page");
    }

    @Override
    protected String getPageName() {
        return this.getClass().getName();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_hall_of_fame;
    }

    private void initToolbar(){
        setTitle(R.string.bag_filter_items_with_deadline_title);
        setBackListener(cancelListener);
        setRightVisible(false);
    }

    private void initListView(){
        listView = findViewById(R.id.listView);
        AbsListView.LayoutParams lp =
                new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.default_margin));

        // Blank spacer of default_margin height, scaled like the rest of the screen, used as the
        // list's top gap.
        View view = new View(this);
        view.setLayoutParams(lp);
        ViewScaler.scaleView(view, ScaledHelper.getMinScale());

        View footerView = new View(this);
        footerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.default_margin)));
        ViewScaler.scaleView(footerView, ScaledHelper.getMinScale());

        // Passing false for isSelectable keeps the spacers out of item clicks and selection.
        listView.addHeaderView(view, null, false);
        listView.addFooterView(footerView, null, false);
        listView.setOnItemClickListener(itemClickListener);
        // The adapter is set only after the header and footer are added, because older platform
        // versions of ListView reject addHeaderView once an adapter is set.
        populateAdapter();
    }

    /**
     * Builds one map per title with the resolved string under the TITLE key, which getView reads
     * back.
     */
    private void populateAdapter(){
        ArrayList<HashMap<String,String>> items = new ArrayList<>();
        for (int aTitleResIds : titleResIds) {
            HashMap<String, String> val = new HashMap<>();
            val.put(ListItem.TITLE.toString(), getString(aTitleResIds));
            items.add(val);
        }

        listView.setAdapter(new DeadlineAdapter(this, items));
    }

    private class DeadlineAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<HashMap<String, String>> items;

        public DeadlineAdapter(Context context, ArrayList<HashMap<String, String>> items){
            inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int location) {
            return items.get(location);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycled rows are reused through the ViewHolder stored as their tag; scaling runs only
         * when a row is first inflated, so a reused row is not scaled again.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_list_menu, parent, false);

                holder = new ViewHolder(
                        (TextView) convertView.findViewById(R.id.itemNameView),
                        convertView.findViewById(R.id.dividerView)
                );
                convertView.setTag(holder);
                ViewScaler.scaleView(convertView, ScaledHelper.getMinScale());
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            HashMap<String, String> dataSet = items.get(position);
            holder.titleView.setText(dataSet.get(ListItem.TITLE.toString()).toString());
            holder.titleView.setTextColor(getResources().getColor(R.color.blue_1));
            // Background depends on place in the list: a lone item gets the fully rounded style,
            // otherwise the first is top, the last is bottom and the rest are mid. With the three
            // titles here, position 0 is top, 1 is mid and 2 is bottom.
            if (items.size() == 1) {
                convertView.setBackgroundResource(R.drawable.btn_general);
            } else if (position == 0){
                convertView.setBackgroundResource(R.drawable.btn_common_top);
            } else if (position == items.size() - 1) {
                convertView.setBackgroundResource(R.drawable.btn_general_bottom);
            } else {
                convertView.setBackgroundResource(R.drawable.btn_common_mid);
            }
            // Only the last row hides its divider.
            holder.dividerView.setVisibility(position == items.size() - 1 ? View.GONE : View.VISIBLE);
            return convertView;
        }

        private class ViewHolder {
            private TextView titleView;
            private View dividerView;

            public ViewHolder(TextView titleView, View dividerView) {
                this.titleView = titleView;
                this.dividerView = dividerView;
            }
        }
    }

    /**
     * Single key used for the title string in each item map.
     */
    private enum ListItem {
        TITLE
    }
}
