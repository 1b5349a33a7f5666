/*
 * Shows a list of countries supplied by the caller and returns the one tapped. onInitialize sets
 * up the title bar, wires the list, then parses the "CountryList" string-array extra into Country
 * objects that CountryAdapter renders as code-and-name rows. Tapping a row finishes with RESULT_OK
 * and the unparsed entry under "Country". The title-bar back control finishes with
 * RESULT_CANCELED.
 */
package sgt.o8app.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.base.BaseActivity;

import app.util.ScaledHelper;

import java.util.ArrayList;
import java.util.List;

import sgt.o8app.R;
import sgt.o8app.ui.common.ViewScaler;

public class CountrySelectActivity extends BaseActivity {

    private ListView listView = null;
    private CountryAdapter adapter = null;
    /**
     * Raw entries from the intent, kept so a click can return the exact string for its position;
     * countries is built from it in the same order, so both share indexes.
     */
    private String[] countryEntries = null;
    private List<Country> countries = null;

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.title_bar_back:
                setResult(RESULT_CANCELED);
                finish();
                break;
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent resultIntent = new Intent();
            // position indexes countryEntries directly because countries holds one Country per
            // entry in the same order; tapping the row for entry "44:United Kingdom" returns
            // "44:United Kingdom", not the split fields.
            resultIntent.putExtra("Country", countryEntries[position]);
            setResult(RESULT_OK, resultIntent);
            finish();
        }

    };

    private void initListView() {
        listView = (ListView)findViewById(R.id.country_list_view);
        listView.setOnItemClickListener(itemClickListener);
    }

    private void setupToolbar() {
        setTitle(R.string.select_country_title);
        setBackListener(backClickListener);
        setBackVisible(false);
    }

    private void loadCountries() {
        // The "CountryList" extra must be present, since its length is read with no null check.
        countryEntries = getIntent().getStringArrayExtra("CountryList");
        countries = new ArrayList<>();
        // each entry is "code:name"
        for (int i = 0; i < countryEntries.length; i++) {
            // Each entry needs at least one ':' or fields[1] throws
            // ArrayIndexOutOfBoundsException; only the first two fields are used, so "a:b:c" gives
            // code "a" and name "b".
            String[] fields = countryEntries[i].split(":");
            Country country = new Country();
            country.code = fields[0];
            country.name = fields[1];
            countries.add(country);
        }

        adapter = new CountryAdapter(this, countries);
        listView.setAdapter(adapter);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_country_select;
    }

    @Override
    protected void onInitialize() {
        setupToolbar();
        // initListView must run before loadCountries, which calls setAdapter on listView.
        initListView();
        loadCountries();
    }

    @Override
    protected void onResumed() {
        trackScreen("country_code_page");
    }

    @Override
    protected String getPageName() {
        return getClass().getName();
    }

    class ViewHolder {
        TextView codeView;
        TextView nameView;

        public ViewHolder(TextView codeView, TextView nameView) {
            this.codeView = codeView;
            this.nameView = nameView;
        }
    }

    static class Country {

        String code;
        String name;

        private Country() {}
    }

    /**
     * Renders each Country as one row holding its code and name; item ids are just positions.
     */
    public class CountryAdapter extends BaseAdapter {

        private List<Country> countries = null;
        private LayoutInflater inflater = null;

        public CountryAdapter(Context context, List<Country> countries) {
            this.countries = countries;
            // The context must be an Activity; anything else fails the cast with
            // ClassCastException.
            Activity a = (Activity)context;
            inflater = a.getLayoutInflater();
        }

        @Override
        public int getCount() {
            return countries.size();
        }

        @Override
        public Object getItem(int position) {
            return countries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View itemView;
            Country aCountry = countries.get(position);
            // A fresh row is inflated and its holder stored as the tag; a recycled row reuses the
            // tag, so both paths reach the same setText calls below.
            if (convertView == null) {
                itemView = inflater.inflate(R.layout.fragment_country_list_item, parent, false);
                holder = new ViewHolder((TextView)itemView.findViewById(R.id.country_code),
                        (TextView)itemView.findViewById(R.id.country_name));
                itemView.setTag(holder);
                // Scaling is applied once at inflation, so recycled rows are not scaled again.
                ViewScaler.scaleView(itemView, ScaledHelper.getMinScale());
            } else {
                itemView = convertView;
                holder = (ViewHolder)itemView.getTag();
            }
            holder.codeView.setText(aCountry.code);
            holder.nameView.setText(aCountry.name);
            return itemView;
        }

    }

}
