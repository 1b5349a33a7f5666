/*
 * Lets the user pick a game or game area from a list and returns the choice to the calling
 * activity. The "Source" extra decides where names come from: sources 2 and 4 request the area
 * list with parameter 0, source 3 with parameter 1, source 5 asks the V2 game list with parameter
 * 13, and any other value reads local names from GameNameListManager, filtered by "GameAreaType"
 * when that is non-zero. The names list feeds NameAdapter, while gameAreas or gameList keep the
 * matching entries in the same order so a row index finds its ID. Picking a row sets RESULT_OK
 * with GameName and, for sources 2 to 5, GameId; back sets RESULT_CANCELED.
 */
package sgt.o8app.ui.settings;

import android.app.Activity;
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
import android.widget.Toast;

import app.util.AppLogger;
import app.util.ScaledHelper;

import app.base.BaseActivity;

import app.webapi.ListTypeApi.ListTypeEntry;
import app.webapi.ElectronicGameListV2Api.GameEntry;
import app.webapi.GameTypeParser.GameInfo;

import java.util.ArrayList;
import java.util.List;

import sgt.o8app.R;
import sgt.o8app.main.GameNameListManager;
import sgt.o8app.ui.common.ViewScaler;
import sgt.utils.website.request.ElectronicGameListRequest;
import sgt.utils.website.request.ElectronicGameListRequestV2;

public class GameNameActivity extends BaseActivity {

    private ListView listView;

    /**
     * Read once from the Intent; it picks both the data source in loadData and which list supplies
     * GameId on click.
     */
    private int source;
    private int areaType;
    private ArrayList<String> names;
    /**
     * Index-aligned with names for sources 2 to 4, including the entry put first in areaCallback.
     */
    private List<ListTypeEntry> gameAreas = new ArrayList<>();
    /**
     * Index-aligned with names for source 5.
     */
    private List<GameEntry> gameList = new ArrayList<>();

    @Override
    protected int getLayoutResId() {
        return 2131492949;
    }

    @Override
    protected void onInitialize() {
        source = this.getIntent().getIntExtra("Source", 0);
        areaType = this.getIntent().getIntExtra("GameAreaType", 0);

        initTitleBar();
        initListView();
    }

    @Override
    protected void onResumed() {
        trackScreen("bag_gamecard_filter_game_page");
    }

    @Override
    protected String getPageName() {
        return getClass().getName();
    }

    private void initTitleBar() {
        setTitle(2131755517);
        setBackListener(backClickListener);
        setRightVisible(false);
    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.name_list);

        // One dimension sizes both an unselectable spacer above the rows and one below; the header
        // is why click positions are shifted by getHeaderViewsCount.
        AbsListView.LayoutParams margin = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(2131165497));
        View marginView = new View(this);
        marginView.setLayoutParams(margin);
        View footerView = new View(this);
        footerView.setLayoutParams(new AbsListView.LayoutParams(margin));
        ViewScaler.scaleView(marginView, ScaledHelper.getMinScale());
        ViewScaler.scaleView(footerView, ScaledHelper.getMinScale());
        listView.addHeaderView(marginView, null, false);
        listView.addFooterView(footerView, null, false);

        listView.setOnItemClickListener(itemClickListener);

        loadData();
    }

    private void loadData() {
        // A new names list is made before any branch, so both the local branch and the request
        // callbacks fill a fresh one.
        names = new ArrayList<>();

        if (source == 2 || source == 4) {
            showProgress(getString(2131756005));

            ElectronicGameListRequest request = new ElectronicGameListRequest(areaCallback);
            request.setParameter(0);
            request.send();

        } else if (source == 3) {
            showProgress(getString(2131756005));

            ElectronicGameListRequest request = new ElectronicGameListRequest(areaCallback);
            request.setParameter(1);
            request.send();
        }
        else if(source == 5)
        {
            showProgress(getString(2131756005));
            ElectronicGameListRequestV2 request = new ElectronicGameListRequestV2(gameCallback);
            request.setParameter(13);
            request.send();
        }
        else {
            List<GameInfo> gameInfoList;
            // GameAreaType 0 means every local game name; any other value filters by that
            // category.
            if (areaType == 0)
                gameInfoList = GameNameListManager.getGameNames();
            else
                gameInfoList = GameNameListManager.getNamesByCategory(areaType);

            for(GameInfo gameInfo : gameInfoList){
                names.add(gameInfo.gameName);
            }

            if (source == 1 || source == 5
                    ) {
                // The first entry's label is replaced by a string resource, and the list length
                // stays the same.
                names.set(0, getString(2131755772));
            }

            listView.setAdapter(new NameAdapter(this, names));
        }
    }

    private ElectronicGameListRequest.ElectronicGameListListener areaCallback = new ElectronicGameListRequest.ElectronicGameListListener() {
        @Override
        public void onError(String error) {
            AppLogger.error("receive get electronic game name list response Error:\n"
                    + error);
            dismissProgress();
            // On failure the screen closes without calling setResult, so the caller gets
            // Activity's default cancelled result.
            Toast.makeText(GameNameActivity.this, GameNameActivity.this.getString(2131755817), Toast.LENGTH_SHORT).show();
            finish();
        }

        @Override
        public void onResult(List<ListTypeEntry> listTypes) {
            dismissProgress();

            // A built entry with listId 0 goes first, so index 0 in both names and gameAreas is
            // this entry and picking it returns GameId 0.
            ListTypeEntry allName = new ListTypeEntry();
            allName.listName = getString(2131756012);
            allName.listId = 0;

            gameAreas.add(allName);
            gameAreas.addAll(listTypes);

            for(ListTypeEntry listType : gameAreas){
                names.add(listType.listName);
            }

            listView.setAdapter(new NameAdapter(GameNameActivity.this, names));
        }
    };

    private ElectronicGameListRequestV2.ElectronicGameListV2Listener gameCallback = new ElectronicGameListRequestV2.ElectronicGameListV2Listener() {
        @Override
        public void onError(String error) {
            AppLogger.error("receive get electronic game name list response Error:\n"
                    + error);
            dismissProgress();
            Toast.makeText(GameNameActivity.this, GameNameActivity.this.getString(2131755817), Toast.LENGTH_SHORT).show();
            finish();
        }

        @Override
        public void onSuccess(List<GameEntry> listTypes) {
            dismissProgress();

            new GameEntry();

            // Names are added in gameList order, which keeps the click index valid for both lists.
            gameList.addAll(listTypes);

            for(GameEntry listType : gameList){
                names.add(listType.listName);
            }

            listView.setAdapter(new NameAdapter(GameNameActivity.this, names));
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.title_bar_back) {
                // Back returns RESULT_CANCELED with no data, only for the title bar's back view.
                GameNameActivity.this.setResult(Activity.RESULT_CANCELED);
                GameNameActivity.this.finish();
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent data = new Intent();
            // The header spacer takes list position 0, so subtracting the header count gives the
            // names index; e.g. the first real row arrives as position 1 and reads names.get(0).
            data.putExtra("GameName", names.get(position - listView.getHeaderViewsCount()));

            // Sources 2 to 4 look up the ID in gameAreas and source 5 in gameList; the local
            // sources return only the name.
            if (source == 2 || source == 3 || source == 4) {
                data.putExtra("GameId", gameAreas.get(position - listView.getHeaderViewsCount()).listId);
            }
            else if (source == 5) {
                data.putExtra("GameId", gameList.get(position - listView.getHeaderViewsCount()).listId);
            }

            GameNameActivity.this.setResult(Activity.RESULT_OK, data);
            finish();
        }
    };

    /**
     * Shows the names as a grouped list whose first, middle and last rows get different
     * backgrounds.
     */
    private class NameAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private ArrayList<String> names;

        public NameAdapter(Context context, ArrayList<String> names) {
            inflater = LayoutInflater.from(context);
            this.names = names;
        }

        @Override
        public int getCount() {
            return names.size();
        }

        @Override
        public Object getItem(int position) {
            return names.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NameHolder holder = null;

            if (convertView == null) {
                convertView = inflater.inflate(2131493034, parent, false);
                TextView nameView = (TextView) convertView.findViewById(R.id.name);
                View dividerView = convertView.findViewById(R.id.divider);

                holder = new NameHolder(nameView, dividerView);
                convertView.setTag(holder);

                ViewScaler.scaleView(convertView, ScaledHelper.getMinScale());
            } else {
                holder = (NameHolder) convertView.getTag();
            }

            holder.nameView.setText(names.get(position));

            holder.nameView.setTextColor(getResources().getColor(2131099723));

            // Example with three names: position 0 gets the top background, 1 the middle one and 2
            // the bottom one; a single name gets its own background.
            if (names.size() == 1) {
                convertView.setBackgroundResource(2131231135);
            } else {
                if (position == 0) {
                    convertView.setBackgroundResource(2131231136);
                } else if (position == names.size() - 1) {
                    convertView.setBackgroundResource(2131231133);
                } else {
                    convertView.setBackgroundResource(2131231134);
                }
            }

            // Only the last row hides its divider.
            int divideState=(position == names.size() - 1)? View.GONE:View.VISIBLE;
            holder.dividerView.setVisibility(divideState);

            return convertView;
        }

    }

    /**
     * Caches a row's name view and divider so recycled rows skip the lookups.
     */
    private class NameHolder {

        private TextView nameView;
        private View dividerView;

        public NameHolder(TextView nameView, View dividerView) {
            this.nameView = nameView;
            this.dividerView = dividerView;
        }

    }

}
