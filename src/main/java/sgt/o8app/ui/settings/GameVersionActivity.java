/*
 * Shows a version-check screen for the sorted game list, starting module downloads and counting
 * modules as they finish, and lets the user wipe every module afterwards. Pressing the check
 * button asks the updater for each game's state: modules already at the newest state are counted
 * at once, and missing or outdated ones are queued through the app-level module manager. The
 * activity registers itself as a module listener in onInitData and unregisters in
 * onReleaseResources, so onError and onProgress can advance the shared completedCount and status
 * text. When the count reaches the number of games, the version list and delete button appear.
 * Confirming the delete dialog clears every game's module and hides them again.
 */
package sgt.o8app.ui.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.base.SettingsPageActivity;

import app.util.ScaledHelper;

import java.io.File;
import java.util.List;

import sgt.o8app.R;
import sgt.o8app.main.GameIconMapping;
import sgt.o8app.ui.common.CommonDialog;
import sgt.o8app.ui.game.gameMenu.GameMenuItem;
import sgt.o8app.ui.game.gameMenu.GameMenuManager;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.model.GameInfo;
import sgt.utils.website.updator.ModuleListener;
import sgt.utils.website.updator.ModuleManager;
import sgt.utils.website.updator.ModuleVersionState;

public class GameVersionActivity extends SettingsPageActivity implements ModuleListener {

    private Button checkButton = null;
    private Button deleteButton = null;
    private TextView statusText = null;
    private TextView progressText = null;
    /**
     * Number of games settled in the current check run, whether already newest or reported through
     * onError; reset to 0 when a run starts and compared with gameInfos.size() to decide when the
     * run is done.
     */
    private int completedCount = 0;
    /**
     * Read once when the activity is built; the same list drives the adapter rows, the check and
     * delete loops and every progress total.
     */
    private List<GameInfo> gameInfos = GameMenuManager.getInstance().getSortedGameInfos();
    private ListView listView = null;
    private GameVersionAdapter adapter = null;
    private TextView titleText = null;
    private TextView summaryText = null;
    /**
     * Holds the most recent confirm dialog so the dialog callback can dismiss it; it is replaced
     * each time showConfirmDialog runs.
     */
    private CommonDialog dialog = null;

    /**
     * One listener serves the title action button, the delete button and the check button, told
     * apart by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_action:
                    GameVersionActivity.this.finish();
                    GameVersionActivity.this.overridePendingTransition(0, 0);
                    break;
                case R.id.delete_button:
                    showConfirmDialog(getString(R.string.popup_setup_module_delete));
                    break;
                case R.id.module_button:
                    // Disabled for the whole run and re-enabled only after a successful delete, so
                    // a second run cannot overlap the first.
                    checkButton.setEnabled(false);
                    statusText.setVisibility(View.VISIBLE);
                    progressText.setVisibility(View.VISIBLE);
                    completedCount = 0;
                    for (GameInfo gameInfo : gameInfos) {
                        // The updater key is the normalized game id written as a decimal string;
                        // the same key is used for downloads, clearModule and the adapter's detail
                        // path lookup.
                        ModuleVersionState state = WebsiteFacade.getInstance().getUpdator().getState(Integer.toString(GameIconMapping.normalizeGameId(gameInfo.gameId)));
                        // Up-to-date modules are counted here synchronously. For example, with 3
                        // games of which 2 are newest, the count reaches 2 in this loop and the
                        // third must arrive through a listener callback.
                        if (state == ModuleVersionState.newest) {
                            completedCount++;
                            progressText.setText(String.format(getResources().getString(R.string.setup_module_progress), completedCount, gameInfos.size()));
                            // If every game was already newest, the loop itself finishes the run
                            // and reveals the list without waiting for any callback.
                            if (completedCount == gameInfos.size()) {
                                statusText.setText("");
                                deleteButton.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.VISIBLE);
                                titleText.setText(R.string.setup_module_checked_title);
                                summaryText.setText(R.string.popup_setup_module_version_check);
                            }
                        } else if (state == ModuleVersionState.noDownloads || state == ModuleVersionState.needUpdate) {
                            // Queued downloads are not counted here; their progress reaches this
                            // screen through the listener methods registered in onInitData.
                            sgt.o8app.main.ModuleManager.downloadModule(Integer.toString(GameIconMapping.normalizeGameId(gameInfo.gameId)));
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Binds the views and attaches the adapter, keeping the list hidden until a check run has
     * settled every game.
     */
    private void initViews() {
        checkButton = (Button) findViewById(R.id.module_button);
        deleteButton = (Button) findViewById(R.id.delete_button);
        progressText = (TextView) findViewById(R.id.sub_title1);
        statusText = (TextView) findViewById(R.id.sub_title2);
        titleText = (TextView) findViewById(R.id.sub_title3);
        summaryText = (TextView) findViewById(R.id.sub_title4);

        listView = (ListView) findViewById(R.id.status_list);

        adapter = new GameVersionAdapter(this, gameInfos);
        listView.setAdapter(adapter);
        // Hidden until completedCount equals the number of games, at which point both the check
        // loop and onError make it visible.
        listView.setVisibility(View.GONE);

        //事件註冊
        checkButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
    }

    // Walks the directory tree without deleting anything
    private boolean checkDirectory(File path) {
        // Recurses into each child of a directory and returns false as soon as any child's walk
        // does. A plain file, or a directory whose children all return true, yields true, and
        // nothing on disk is changed.
        if (path.isDirectory()) {
            for (File child : path.listFiles()) {
                if (!checkDirectory(child)) return false;
            }
        }
        return true;
    }

    /**
     * Handles the delete confirmation; cancel and single-button clicks only dismiss, while confirm
     * also clears the modules.
     */
    private CommonDialog.NoOpButtonListener dialogCallback = new CommonDialog.NoOpButtonListener() {
        @Override
        public void onCancelClick() {
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        @Override
        public void onConfirmClick() {

            if (dialog != null) {
                dialog.dismiss();
                progressText.setText(R.string.popup_setup_module_delete_process);
                File path = getExternalFilesDir(null);
                // Builds the modules resource folder under the app's external files directory,
                // which is the tree walked before clearing.
                File targetPath = new File(path.getPath() + "/modules/resource");

                if (checkDirectory(targetPath)) {
                    // Clears the updater entry for every game in the list, not only those that
                    // were downloaded in this run.
                    for (GameInfo gameInfo : gameInfos) {
                        WebsiteFacade.getInstance().getUpdator().clearModule(Integer.toString(GameIconMapping.normalizeGameId(gameInfo.gameId)));
                    }

                    progressText.setText(R.string.popup_setup_module_delete_success);
                    listView.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);
                    // Restores the screen to its pre-check state so the user can start another
                    // check run.
                    checkButton.setEnabled(true);
                } else {
                    Toast.makeText(GameVersionActivity.this, "失敗...", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onSingleClick() {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    };

    /**
     * Shows the title and routes its action button to clickListener, whose button_action case
     * closes the page without a transition animation.
     */
    private void setupTitle() {
        showTitle(R.string.popup_setup_module_version_check);
        setActionListener(clickListener);
    }

    /**
     * Builds a fresh OK/cancel dialog each time and stores it in the dialog field before showing
     * it, so dialogCallback always dismisses the newest one.
     */
    private void showConfirmDialog(String text) {
        dialog = new CommonDialog(GameVersionActivity.this, CommonDialog.Style.SINGLE, ScaledHelper.getMinScale());
        dialog.setTitleHtml(text);
        dialog.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
        dialog.setConfirmButtonStyle(R.drawable.font_yellow_button, R.drawable.bg_small_full_yellow_btn);
        dialog.setCancelButtonStyle(R.drawable.font_button_cancel, R.drawable.bg_small_full_gray_btn);
        dialog.setButtonListener(dialogCallback);
        dialog.show();
    }

    /**
     * Backs the hidden version list, with one row per game showing its name and the updater's
     * detail path for that game.
     */
    private class GameVersionAdapter extends BaseAdapter {
        ModuleManager moduleManager = WebsiteFacade.getInstance().getUpdator();
        /**
         * 透過 inflater 將 xml 轉換成 view 物件
         */

        private final LayoutInflater inflater;
        private List<GameInfo> gameInfos;

        public GameVersionAdapter(Context context, List<GameInfo> gameInfos) {
            this.inflater = LayoutInflater.from(context);
            this.gameInfos = gameInfos;
        }

        @Override
        public int getCount() {
            return gameInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return gameInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            // Inflates a row only when no recycled view is offered; recycled rows reuse the
            // ItemHolder kept in their tag, which avoids repeated findViewById calls.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.view_status_version, parent, false);
                holder = new ItemHolder((TextView) convertView.findViewById(R.id.game_name), (TextView) convertView.findViewById(R.id.game_version));
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            holder.nameText.setText(String.valueOf(gameInfos.get(position).gameName));
            // The version column shows whatever getDetailPath returns for the normalized id.
            holder.versionText.setText(moduleManager.getDetailPath(Integer.toString(GameIconMapping.normalizeGameId(gameInfos.get(position).gameId))));
            return convertView;
        }
    }

    /**
     * Caches a row's two text views and is stored as the row view's tag.
     */
    public class ItemHolder {
        TextView nameText;
        TextView versionText;

        public ItemHolder(TextView nameText, TextView versionText) {
            this.nameText = nameText;
            this.versionText = versionText;
        }
    }

    /**
     * setupTitle and initViews must run before progressText is used below; the listener is
     * registered here so that downloads started from this screen report back to it.
     */
    @Override
    protected void onInitData() {
        setupTitle();
        initViews();
        sgt.o8app.main.ModuleManager.addStatusListener(this);
        // Starts the progress display at 0 out of the number of games before any check run.
        progressText.setText(String.format(getResources().getString(R.string.setup_module_progress), 0, gameInfos.size()));
    }

    @Override
    protected void onReleaseResources() {
        // Unregisters the listener added in onInitData so the released activity stops receiving
        // module callbacks.
        sgt.o8app.main.ModuleManager.removeStatusListener(this);
    }

    @Override
    public void onFinished(String moduleId) {

    }

    @Override
    public void onError(String moduleId) {
        // Listener callbacks are posted to the UI thread, so the counter and views are only
        // changed there, alongside the click handler.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A failed module still counts as settled, so a run whose downloads all fail still
                // reaches the total and shows the list.
                completedCount++;
                progressText.setText(String.format(getResources().getString(R.string.setup_module_progress), completedCount, gameInfos.size()));
                if (completedCount == gameInfos.size()) {
                    statusText.setText("");
                    deleteButton.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.VISIBLE);
                    titleText.setText(R.string.setup_module_checked_title);
                    summaryText.setText(R.string.popup_setup_module_version_check);
                }
            }
        });
    }

    @Override
    public void onProgress(String moduleId, int percent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // moduleId is parsed back to an int to find the game's menu items; if none match,
                // the name is left empty and only the percentage is meaningful.
                List<GameMenuItem> gameMenuItems = GameMenuManager.getInstance().getItemsByGameId(Integer.parseInt(moduleId));
                String gameName = "";
                if (!gameMenuItems.isEmpty()) {
                    gameName = gameMenuItems.get(0).gameName;
                }
                statusText.setText(String.format(getResources().getString(R.string.setup_module_download_progress), gameName, percent));
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_version_check;
    }

    @Override
    protected String getActivityName() {
        return this.getClass().getName();
    }
}
