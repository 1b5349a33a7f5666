/*
 * Lists the game modules installed on the device in a two-column grid and lets the user delete one
 * module at a time. loadModules merges primary menu items with enabled and grouped games, skipping
 * ids that are already present. It keeps only games for which the updater reports a detail path,
 * and shows an empty view when none remain. Tapping a cell's delete icon opens a confirm dialog
 * unless that game is currently running. The dialog's listener deletes the game's folder, clears
 * the updater entry and removes the cell through the adapter. The adapter and the activity share
 * the same moduleItems list, so removing a cell also changes the activity's data.
 */
package sgt.o8app.ui.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;

import app.base.SettingsPageActivity;

import app.util.AppLogger;

import app.util.ScaledHelper;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import listener.SafeClickListener;
import sgt.o8app.R;
import sgt.o8app.main.GameIconMapping;
import sgt.o8app.ui.common.CommonDialog;
import sgt.o8app.ui.common.ViewScaler;
import sgt.o8app.ui.game.GameActivity;
import sgt.o8app.ui.game.gameMenu.GameMenuItem;
import sgt.o8app.ui.game.gameMenu.GameMenuManager;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.model.GameInfo;
import sgt.utils.website.updator.ModuleManager;

public class GameVersionCheckActivity extends SettingsPageActivity {

    private TextView headerText = null;
    private RecyclerView recyclerView = null;
    private ModuleAdapter adapter;
    /**
     * Passed directly to the adapter, which stores this same list, so removeItem and
     * DeleteConfirmListener operate on one shared list.
     */
    private List<ModuleItem> moduleItems = new ArrayList<>();
    /**
     * Combined with filePrefix and the game id under the external files directory, for example
     * modules/resource/game_12 for game 12.
     */
    private String resourceDir = "modules/resource/";
    private String filePrefix = "game_";
    private TextView emptyView = null;

    private View.OnClickListener backListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            switch (v.getId()) {
                case R.id.button_action:
                    finish();
                    overridePendingTransition(0, 0);
                    break;
            }
        }
    };

    @Override
    protected void onInitData() {
        super.onInitData();
        init();
    }

    private void initTitle() {
        showTitle(getString(R.string.public_module_check_title));
        setActionListener(backListener);
    }

    /**
     * Builds the merged game list, converts each game to a ModuleItem, keeps the installed ones
     * and sets up the grid or the empty view.
     */
    private void loadModules() {
        ModuleManager moduleManager = WebsiteFacade.getInstance().getUpdator();

        List<GameMenuItem> children = new ArrayList<>(GameMenuManager.getInstance().getPrimaryItems());

        // Add enabled games that are not in the list yet
        for (GameInfo data : GameMenuManager.getInstance().getEnableData()) {
            // Deduplication is by gameId only, so a game already present through another source is
            // not added again.
            boolean isExist = false;
            for (GameMenuItem item : children) {
                if (data.gameId == item.gameId) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                children.add(GameMenuManager.getInstance().getItem(data.gameId, data.groupId));
            }
        }

        // Add grouped games that are not in the list yet
        List<GameInfo> groupInfos = GameMenuManager.getInstance().getGroupInfos();
        for (GameInfo data : groupInfos) {
            boolean isExist = false;
            for (GameMenuItem item : children) {
                if (data.gameId == item.gameId) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                children.add(GameMenuManager.getInstance().getItem(data.gameId, data.groupId));
            }
        }

        for (GameMenuItem item : children) {
            ModuleItem moduleItem = new ModuleItem();
            String status = moduleManager.getDetailPath(Integer.toString(GameIconMapping.normalizeGameId(item.gameInfo.gameId)));
            // No detail path means the module is not installed; the missing label is substituted
            // so the check below can filter it out.
            if (status == null) {
                status = getString(R.string.settings_version_check_missing);
            }

            moduleItem.name = item.gameInfo.gameName;
            moduleItem.status = status;
            moduleItem.gameId = item.gameInfo.gameId;
            // Only installed modules enter moduleItems, so the grid never starts with a missing
            // entry.
            if (!status.equals(getString(R.string.settings_version_check_missing))) {
                moduleItems.add(moduleItem);
            }
        }

        if (moduleItems.size() > 0) {
            emptyView.setVisibility(View.GONE);
            // Two columns; the adapter and the decoration are attached only when at least one
            // module exists.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
            adapter = new ModuleAdapter(this, moduleItems);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds each ModuleItem to a cell with status text, an icon loaded remotely and a delete
     * action; it also keeps the empty view in sync when cells are removed.
     */
    public class ModuleAdapter extends RecyclerView.Adapter<ModuleAdapter.ModuleViewHolder> implements View.OnClickListener {

        private LayoutInflater inflater;
        private List<ModuleItem> items = null;

        public class ModuleViewHolder extends RecyclerView.ViewHolder {
            private TextView nameText;
            private ImageView iconView;
            private ImageView actionView;

            private ModuleViewHolder(View view) {
                super(view);
                iconView = (ImageView) view.findViewById(R.id.item_icon);
                actionView = (ImageView) view.findViewById(R.id.delete_game);
                nameText = (TextView) view.findViewById(R.id.game_version);
            }
        }

        private ModuleAdapter(Context context, List<ModuleItem> moduleItems) {
            inflater = LayoutInflater.from(context);
            items = moduleItems;
        }

        @Override
        public ModuleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.module_item, parent, false);
            ModuleViewHolder holder = new ModuleViewHolder(view);

            // Each new cell is scaled by the app's minimum scale factor so its layout matches the
            // rest of the scaled UI.
            ViewScaler.scaleView(view, ScaledHelper.getMinScale());

            return holder;
        }

        @Override
        public void onBindViewHolder(ModuleViewHolder holder, final int position) {
            ModuleItem item = items.get(position);
            holder.nameText.setText(String.valueOf(item.status));

            // The icon path is built from a website value and the game id; Glide shows a
            // placeholder while loading and an error image if the load fails.
            String img_url = WebsiteFacade.getInstance().getValue(2) + "/Html/UploadFiles/GameMaterials/android/" + item.gameId + "_0.png";
            Glide.with(getApplication()).load(img_url)
                    .placeholder(R.drawable.icon_default)
                    .error(R.drawable.icon_error_image)
                    .into(holder.iconView);

            final ModuleItem item1 = moduleItems.get(position);
            holder.actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GameActivity gameActivity = GameActivity.getGameActivity();
                    // A module cannot be deleted while the running GameActivity reports the same
                    // game id; an error dialog is shown instead.
                    if (gameActivity != null && gameActivity.getGameId() == item1.gameId) {
                        showErrorDialog(getString(R.string.popup_cannot_delete_playing_game), "");
                    } else {
                        String text = getString(R.string.popup_setup_delete_game, item1.name);
                        showDeleteDialog(text, "", position);
                    }
                }
            });
        }

        /**
         * Removes the entry from the shared list, notifies the removal and shows the empty view
         * once the last cell is gone.
         */
        public void removeItem(int position) {
            items.remove(position);
            notifyItemRemoved(position);
            // Rebinds the cells from the removed position onward so their delete listeners capture
            // their new positions. For example, removing position 1 from 5 items leaves 4 and
            // requests a range starting at 1 with count 4.
            notifyItemRangeChanged(position, items.size() - position + 1);

            if (items.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Holds one grid cell's data: the game id used for paths and updater keys, the display name
     * and the updater status text.
     */
    private static class ModuleItem {
        public int gameId;
        public String name;
        public String status;
    }

    /**
     * Handles the delete dialog for the cell at the given position; the dialog is dismissed on
     * either button before anything is deleted.
     */
    private class DeleteConfirmListener extends CommonDialog.NoOpButtonListener {
        private int position;

        public DeleteConfirmListener(int position) {
            super();
            this.position = position;
        }

        /**
         * Deletes children depth-first and then the path itself, stopping at the first deletion
         * that fails, in which case the caller leaves the updater entry and the list untouched.
         */
        private boolean deleteRecursively(File path) {
            if (path.isDirectory()) {
                for (File child : path.listFiles()) {
                    if (!deleteRecursively(child)) return false;
                }
            }
            return path.delete();
        }

        @Override
        public void onCancelClick() {
            super.onCancelClick();
            dismissDialog();
        }

        @Override
        public void onConfirmClick() {
            super.onConfirmClick();
            dismissDialog();
            // -1 marks a listener without a target cell, in which case nothing is deleted.
            if (position != -1) {
                ModuleItem item = moduleItems.get(position);

                // An entry already marked missing has nothing on disk to remove.
                if (item.status.equals(getString(R.string.settings_version_check_missing))) {
                    return;
                }

                String separator = File.separator;
                File externalFilesDir = getExternalFilesDir(null);

                AppLogger.debug("", externalFilesDir.getPath() + separator + resourceDir + filePrefix + item.gameId);

                // The same folder layout as resourceDir and filePrefix above: the external files
                // directory, then modules/resource/, then game_ followed by the game id.
                File folder = new File(externalFilesDir.getPath() + separator + resourceDir + filePrefix + item.gameId);

                // The updater entry is cleared and the cell is removed only after the whole folder
                // has been deleted.
                if (deleteRecursively(folder)) {
                    WebsiteFacade.getInstance().getUpdator().clearModule(Integer.toString(GameIconMapping.normalizeGameId(item.gameId)));
                    // Every entry with the same game id is marked missing, covering duplicates
                    // that came from the primary items.
                    for (int i = 0; i < moduleItems.size(); i++) {
                        ModuleItem _item = moduleItems.get(i);
                        if (item.gameId == _item.gameId) {
                            _item.status = getString(R.string.settings_version_check_missing);
                            moduleItems.set(i, _item);
                        }
                    }
                    adapter.removeItem(position);
                }
            }
        }

    }

    /**
     * The title and views must be bound before loadModules, which uses emptyView and recyclerView.
     */
    private void init() {
        initTitle();

        headerText = (TextView) findViewById(R.id.module_status);
        recyclerView = (RecyclerView) findViewById(R.id.lv_file_list);
        emptyView = (TextView) findViewById(R.id.empty_view);

        loadModules();
    }

    /**
     * Returns without showing anything if the activity is finishing or another dialog is already
     * up, so at most one dialog is open.
     */
    public void showDeleteDialog(String title, String subTitle, int position) {
        if (isFinishing()) {
            return;
        }

        if (hasDialog()) {
            return;
        }

        CommonDialog dialog = createDialog(this, CommonDialog.Style.SINGLE);

        dialog.setTitleHtml(title);
        dialog.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
        dialog.setCancelButtonStyle(R.drawable.font_button_cancel, R.drawable.bg_small_full_gray_btn);
        dialog.setConfirmButtonStyle(R.drawable.font_yellow_button, R.drawable.bg_small_full_yellow_btn);
        dialog.setButtonListener(new GameVersionCheckActivity.DeleteConfirmListener(position));
        dialog.show();
    }

    /**
     * Shows a one-button notice that only dismisses itself, with the same finishing and
     * existing-dialog guards as showDeleteDialog.
     */
    public void showErrorDialog(String title, String subTitle) {
        if (isFinishing()) {
            return;
        }

        if (hasDialog()) {
            return;
        }

        CommonDialog dialog = createDialog(this, CommonDialog.Style.SINGLE);

        dialog.setTitleHtml(title);
        dialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
        dialog.setSingleButtonStyle(R.drawable.font_button_ok, R.drawable.bg_small_full_yellow_btn);
        dialog.setButtonListener(new CommonDialog.NoOpButtonListener() {
            @Override
            public void onSingleClick() {
                dismissDialog();
            }
        });
        dialog.show();
    }

    @Override
    protected String getActivityName() {
        return this.getClass().getName();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_version_check_page;
    }

    @Override
    protected void onResumed() {
        showMessageNow("main_clear_data_page");
    }
}
