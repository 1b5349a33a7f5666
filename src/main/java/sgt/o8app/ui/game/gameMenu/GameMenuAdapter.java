/*
 * Feeds the game menu's recycler list from per-tab item lists held inside the adapter. Callers
 * register one list per tab with addTabItems, then switch tabs with applyTab or narrow the view
 * with setCategoryFilter. Both rebuild the shown items from clones of the tab list and hand them
 * to DiffAdapter's setData. Each item's game id picks one of two holder families, and its view
 * type also decides which rows span the whole staggered grid. Live updates from observeItems are
 * merged into existing rows matched on uniqueItemFeature.
 */
package sgt.o8app.ui.game.gameMenu;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.silencedut.diffadapter.holder.BaseDiffViewHolder;

import app.webapi.EventInfoApi;

import com.silencedut.diffadapter.DiffAdapter;
import com.silencedut.diffadapter.utils.UpdateFunction;
import gamemenu.GameMenuItemListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import sgt.o8app.R;
import sgt.o8app.main.GameIconMapping;
import sgt.o8app.ui.common.ViewScaler;
import sgt.o8app.ui.game.GameMenuFragment;
import sgt.o8app.ui.game.FlagChecks;

public class GameMenuAdapter
extends DiffAdapter {
    /**
     * Items currently shown, in adapter position order; onBindViewHolder and getItemViewType index
     * straight into this list.
     */
    private final List<GameMenuItem> items = new CopyOnWriteArrayList<>();
    /**
     * Scale factor passed to ViewScaler for every created row.
     */
    private double displayRatio;
    /**
     * Inclusive index range read by getItemsInRange; applyTab resets the end to the last item,
     * while the start keeps its value, 0 until setRange is called.
     */
    private int rangeStart;
    private int rangeEnd;
    private Animation pressAnimation;
    private Animation releaseAnimation;
    /**
     * One item list per tab, indexed by GameMenuTabDefine.tabIndex.
     */
    private final List<List<GameMenuItem>> tabItems = new CopyOnWriteArrayList<>();
    private GameMenuFragment.GameMenuTabDefine currentTab = GameMenuFragment.GameMenuTabDefine.One2One;
    /**
     * 0 or less shows every item of the tab; 1 or more keeps only items whose icon index equals it
     * (see applyTab).
     */
    private int categoryFilter = 0;
    /**
     * Action codes are MotionEvent constants: 0 is down, 1 up, 3 cancel and 4 outside. Down plays
     * the press animation and the other three play the release; returning false leaves the event
     * unconsumed, so the view's own click handling still runs.
     */
    private final View.OnTouchListener imageTouchListener = new View.OnTouchListener(){

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            view = (ImageView)view;
            switch (motionEvent.getAction()) {
                default: {
                    return false;
                }
                case 1: 
                case 3: 
                case 4: {
                    view.startAnimation(GameMenuAdapter.this.releaseAnimation);
                    return false;
                }
                // Down has no body and drops out of the switch to start the press animation below.
                case 0: 
            }
            view.startAnimation(GameMenuAdapter.this.pressAnimation);
            return false;
        }
    };
    /**
     * Same handling as imageTouchListener but for any view; it is given to NightItemViewHolder
     * rows.
     */
    private final View.OnTouchListener viewTouchListener = new View.OnTouchListener(){

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                default: {
                    return false;
                }
                case 1: 
                case 3: 
                case 4: {
                    view.startAnimation(GameMenuAdapter.this.releaseAnimation);
                    return false;
                }
                case 0: 
            }
            view.startAnimation(GameMenuAdapter.this.pressAnimation);
            return false;
        }
    };
    private GameMenuItemListener itemClickDelegate;

    /**
     * The context used by loadAnimations comes from the DiffAdapter superclass, so super(fragment)
     * must run before it.
     */
    public GameMenuAdapter(Fragment fragment, double d, GameMenuItemListener gameMenuItemListener) {
        super(fragment);
        this.itemClickDelegate = gameMenuItemListener;
        this.displayRatio = d;
        this.loadAnimations();
    }

    /**
     * Builds a new list of clones of the given items; an item whose clone throws is logged and
     * left out, so the result can be shorter than the input.
     */
    private List<GameMenuItem> cloneItems(List<GameMenuItem> list) {
        ArrayList<GameMenuItem> arrayList = new ArrayList<GameMenuItem>();
        for (GameMenuItem gameMenuItem : list) {
            try {
                arrayList.add(gameMenuItem.clone());
                continue;
            }
            catch (CloneNotSupportedException cloneNotSupportedException) {
                cloneNotSupportedException.printStackTrace();
            }
        }
        return arrayList;
    }

    private void loadAnimations() {
        this.pressAnimation = AnimationUtils.loadAnimation(this.context, R.anim.anim_btn_scale_press);
        // Fill-after keeps the pressed scale on the view until the release animation replaces it.
        this.pressAnimation.setFillAfter(true);
        this.releaseAnimation = AnimationUtils.loadAnimation(this.context, R.anim.anim_btn_scale_release);
    }

    /**
     * Row 1 is drawn wide only when the first item carries flag 32768. The cast follows the same
     * isType19 test as getItemViewType, so each holder reaches the class that onCreateViewHolder
     * built for its view type.
     */
    @Override
    public void onBindViewHolder(@NonNull BaseDiffViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        boolean wideItem = false;
        if (position == 1 && FlagChecks.hasFlag32768(this.items.get(0).gameFlag)) {
            wideItem = true;
        }
        if (GameIconMapping.isType19(this.items.get(position).gameId)) {
            ((NightItemViewHolder)holder).setItemSize(wideItem);
            return;
        }
        ((GameMenuItemViewHolder)holder).setItemSize(wideItem);
    }

    /**
     * Category-2 rows (view types 2131493113 and 2131493117) span every column, which needs a
     * StaggeredGridLayoutManager on the list. Types 2131493115 to 2131493117 get the night holder
     * setup and the rest the game holder setup; both get the click delegate, a press/release touch
     * listener and scaling by displayRatio. A holder of the wrong class for its type yields null.
     */
    @Override
    @NonNull
    public BaseDiffViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder = super.onCreateViewHolder(viewGroup, viewType);
        if (viewType == 2131493113 || viewType == 2131493117) {
            ((StaggeredGridLayoutManager.LayoutParams)viewHolder.itemView.getLayoutParams()).setFullSpan(true);
        }
        if (viewType != 2131493115 && viewType != 2131493116 && viewType != 2131493117) {
            if (viewHolder instanceof GameMenuItemViewHolder) {
                GameMenuItemViewHolder gameHolder = (GameMenuItemViewHolder)viewHolder;
                gameHolder.setItemClickDelegate(this.itemClickDelegate);
                gameHolder.setTouchImageViewListener(this.imageTouchListener);
                ViewScaler.scaleView(viewHolder.itemView, this.displayRatio);
                return (GameMenuItemViewHolder)viewHolder;
            }
        } else if (viewHolder instanceof NightItemViewHolder) {
            NightItemViewHolder nightHolder = (NightItemViewHolder)viewHolder;
            nightHolder.setItemClickDelegate(this.itemClickDelegate);
            nightHolder.setTouchViewListener(this.viewTouchListener);
            ViewScaler.scaleView(viewHolder.itemView, this.displayRatio);
            return (NightItemViewHolder)viewHolder;
        }
        return null;
    }

    /**
     * Returns a copy of items from rangeStart to rangeEnd inclusive, or an empty list if the range
     * falls outside. Example: with 5 items and the range 1..3, items 1, 2 and 3 come back; after
     * applyTab on an empty tab rangeEnd is -1, so subList(0, 0) gives an empty list.
     */
    public List<GameMenuItem> getItemsInRange() {
        ArrayList<GameMenuItem> arrayList = new ArrayList<GameMenuItem>();
        if (this.rangeStart >= 0 && this.rangeEnd + 1 <= this.items.size()) {
            arrayList.addAll(this.items.subList(this.rangeStart, this.rangeEnd + 1));
        }
        return arrayList;
    }

    /**
     * Replaces an existing tab's list, so addTabItems must have added that index first or List.set
     * throws. Only the Favorite tab is rebuilt at once; other tabs show new items on the next
     * applyTab.
     */
    public void setTabItems(GameMenuFragment.GameMenuTabDefine gameMenuTabDefine, List<GameMenuItem> list) {
        this.tabItems.set(gameMenuTabDefine.tabIndex, list);
        if (gameMenuTabDefine == GameMenuFragment.GameMenuTabDefine.Favorite) {
            this.applyTab(gameMenuTabDefine);
        }
    }

    public void setRange(int start, int end) {
        this.rangeStart = start;
        this.rangeEnd = end;
    }

    /**
     * Type-19 games map to 2131493115 to 2131493117 and all others to 2131493112 to 2131493114,
     * chosen by category. Example: a type-19 game of category 2 gives 2131493117, a full-span
     * night row; a non-19 game of category 1 gives 2131493112.
     */
    @Override
    public int getItemViewType(int position) {
        if (GameIconMapping.isType19(this.items.get(position).gameId)) {
            switch (GameIconMapping.getCategory(this.items.get(position).gameId)) {
                default: {
                    return 2131493115;
                }
                case 2: {
                    return 2131493117;
                }
                case 1: 
            }
            return 2131493116;
        }
        int category = GameIconMapping.getCategory(this.items.get(position).gameId);
        if (category != 1) {
            if (category != 2) {
                return 2131493114;
            }
            return 2131493113;
        }
        return 2131493112;
    }

    /**
     * Re-applies the current tab so the new filter takes effect at once.
     */
    public void setCategoryFilter(int filter) {
        this.categoryFilter = filter;
        this.applyTab(this.currentTab);
    }

    /**
     * Does nothing if the tab has no list yet. Otherwise it clears both this list and the
     * DiffAdapter data, then refills from clones. The category filter is skipped on the Favorite
     * and VipBlack tabs; elsewhere, with filter 3, only items whose icon index is 3 stay, and of
     * those any whose event item has status 0 are dropped too.
     */
    public void applyTab(GameMenuFragment.GameMenuTabDefine gameMenuTabDefine) {
        if (gameMenuTabDefine.tabIndex >= this.tabItems.size()) {
            return;
        }
        this.currentTab = gameMenuTabDefine;
        List<GameMenuItem> list = this.cloneItems(this.tabItems.get(gameMenuTabDefine.tabIndex));
        this.items.clear();
        this.clearData();
        if (this.categoryFilter - 1 >= 0 && this.currentTab != GameMenuFragment.GameMenuTabDefine.Favorite && this.currentTab != GameMenuFragment.GameMenuTabDefine.VipBlack) {
            for (GameMenuItem gameMenuItem : list) {
                if (GameIconMapping.getIconIndex(gameMenuItem.gameId) != this.categoryFilter) continue;
                EventInfoApi.EventItem night08Item = gameMenuItem.night08Item;
                if (night08Item != null && night08Item.status == 0) continue;
                this.items.add(gameMenuItem);
            }
        } else {
            this.items.addAll(list);
        }
        // The visible range is reset to cover every item.
        this.rangeEnd = this.items.size() - 1;
        this.setData(this.items);
    }

    /**
     * Inserts at tabIndex, shifting any lists already at or after that index, so tabs must be
     * added in ascending index order to land where applyTab looks. Example: adding index 0 then 1
     * works; adding 1 first into the empty list throws.
     */
    public void addTabItems(GameMenuFragment.GameMenuTabDefine gameMenuTabDefine, List<GameMenuItem> list) {
        this.tabItems.add(gameMenuTabDefine.tabIndex, list);
    }

    /**
     * Each item emitted by liveData is matched to a row by uniqueItemFeature; merge records
     * payload keys on the second item, copies the first item's changes into it and returns it.
     */
    public void observeItems(LiveData<GameMenuItem> liveData) {
        super.addUpdateSource(liveData, new UpdateFunction<GameMenuItem, GameMenuItem>(){

            @Override
            public GameMenuItem merge(@NonNull GameMenuItem gameMenuItem, @NonNull GameMenuItem gameMenuItem2, @NonNull Set<String> set) {
                gameMenuItem2.appendPayloadKeys(gameMenuItem, set);
                gameMenuItem2.applyChange(gameMenuItem);
                return gameMenuItem2;
            }

            @Override
            public Object key(@NonNull GameMenuItem gameMenuItem) {
                return gameMenuItem.uniqueItemFeature();
            }
        });
    }

}
