/*
 * Shows a draggable floating button over a FragmentActivity, with a pop-up grid of icon items,
 * using three windows added directly to the activity's WindowManager: a full-screen backdrop, the
 * menu and the button. The Builder collects the items, category and start offset. The constructor
 * registers for lifecycle events, prepares the window params and inflates and adds the views;
 * ON_DESTROY removes the windows again. While running, a one-second timer refreshes the list rows
 * and the button, which mirrors the first item. Tapping an item opens a PurchaseDialog, and that
 * dialog's action dismisses it and calls the DismissListener.
 */
package sgt.o8app.ui.op.floatBtn;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.util.ArrayMap;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ScaledHelper;

import app.webapi.IconListApi;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import overlay.FloatingViewDragger;
import overlay.SpaceItemDecoration;

import sgt.o8app.R;
import sgt.o8app.main.GameIconMapping;
import sgt.o8app.ui.common.ViewScaler;
import sgt.o8app.ui.op.PurchaseDialog;

public class GameFloatButton implements LifecycleEventObserver {

    /**
     * Called from the purchase dialog's action callback, after the dialog has been dismissed.
     */
    public interface DismissListener {
        void onDismissed();
    }

    private final Context context;
    private final WindowManager windowManager;
    private final WeakReference<FragmentActivity> weakActivity;

    /**
     * rootView is a bare full-screen View used as a backdrop whose touch release collapses the
     * menu; closeView is the count badge on the button, and tapping it opens the menu.
     */
    private View rootView, buttonView, menuView, closeView;
    private AlphaMarqueeView marqueeView;
    private WindowManager.LayoutParams fullScreenParams, buttonParams, menuParams;
    /**
     * Start position from the Builder; the first layout pass applies it through setPosition.
     */
    private int offsetX = 0, offsetY = 0;

    private ImageView iconView;
    private ImageView iconView2;
    private GridLayoutManager layoutManager;
    private List<IconListApi.IconItem> items;
    private FloatAdapter adapter;

    /**
     * Passed into the purchase dialog's type check; updateState shows the button for positive
     * values and hides it otherwise.
     */
    private int category = 0;
    /**
     * collapsed is true while the menu is open (expandMenu sets it, collapseMenu clears it);
     * attached stops windows being removed twice; timerRunning stops startAutoScroll from
     * restarting the timer.
     */
    private boolean enabled, collapsed, attached, timerRunning;
    /**
     * Keyed by Configuration orientation; each value is the screen height in that orientation,
     * filled by cacheSizes.
     */
    private ArrayMap<Integer, Integer> sizeCache = new ArrayMap<>();
    private PurchaseDialog purchaseDialog;
    private DismissListener dismissListener;
    private FloatingViewDragger dragListener;
    private ScheduledExecutorService executor;
    /**
     * Counts ticks across timer restarts; it is never reset, so the shake and marquee cadence
     * continues from where it stopped.
     */
    private int tickCount;

    /**
     * Scales the menu to nothing over 150 ms. End and cancel both leave the same state: button
     * shown, menu and backdrop hidden.
     */
    private void animateCollapse() {
        menuView.animate().scaleX(0.0F).scaleY(0.0F).setDuration(150).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(@NonNull Animator animator) {
                buttonView.setVisibility(View.VISIBLE);
                menuView.setVisibility(View.INVISIBLE);
                rootView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(@NonNull Animator animator) {
                buttonView.setVisibility(View.VISIBLE);
                menuView.setVisibility(View.INVISIBLE);
                rootView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animator) {

            }

            @Override
            public void onAnimationStart(@NonNull Animator animator) {

            }
        }).start();
    }

    /**
     * Grows the menu with an overshoot over 400 ms. The button is swapped for the menu at the
     * start, but the backdrop only becomes visible once the scale finishes or is cancelled.
     */
    private void animateExpand() {
        menuView.animate().scaleX(1.0F).scaleY(1.0F).setDuration(400).setInterpolator(new OvershootInterpolator(1.0F)).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(@NonNull Animator animator) {
                buttonView.setVisibility(View.INVISIBLE);
                menuView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(@NonNull Animator animator) {
                rootView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(@NonNull Animator animator) {
                rootView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animator) {

            }
        }).start();
    }

    private GameFloatButton(FragmentActivity activity, List<IconListApi.IconItem> items,
                            int buttonIcon, int offsetX, int offsetY) {
        // Registered before any window exists, so an ON_DESTROY always reaches detachViews.
        activity.getLifecycle().addObserver(this);
        this.weakActivity = new WeakReference<>(activity);
        // Only the application context is kept strongly; the activity is held weakly and each use
        // goes through getActivity.
        this.context = activity.getApplicationContext();
        this.windowManager = activity.getWindowManager();
        this.category = buttonIcon;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.items = new ArrayList<>();
        // The items are copied into a list this object owns; a null list from the Builder gives an
        // empty list.
        if (items != null) this.items.addAll(items);
        // Must be set before initViews, because hide and collapseMenu return early while disabled.
        this.enabled = true;
        initLayoutParams();
        initViews();
    }

    /**
     * All three windows use START|TOP gravity, so x and y are offsets from the top-left corner.
     * They are not focusable, so key input stays with the activity, and not touch-modal, so
     * touches outside a window's bounds pass to the windows behind it.
     */
    private void initLayoutParams() {
        fullScreenParams = new WindowManager.LayoutParams();
        fullScreenParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        fullScreenParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        fullScreenParams.format = PixelFormat.RGBA_8888;
        fullScreenParams.gravity = Gravity.START | Gravity.TOP;
        fullScreenParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        buttonParams = new WindowManager.LayoutParams();
        buttonParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        buttonParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        buttonParams.format = PixelFormat.RGBA_8888;
        buttonParams.gravity = Gravity.START | Gravity.TOP;
        buttonParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // The button window starts at the Builder offsets; menuParams gets its position later from
        // updateMenuPosition.
        buttonParams.x = this.offsetX;
        buttonParams.y = this.offsetY;

        menuParams = new WindowManager.LayoutParams();
        menuParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        menuParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        menuParams.format = PixelFormat.RGBA_8888;
        menuParams.gravity = Gravity.START | Gravity.TOP;
        menuParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    }

    private void initViews() {
        final FragmentActivity activity = getActivity();
        // Without a live activity no views are created or added.
        if (activity == null) return;

        rootView = new View(activity);
        buttonView = LayoutInflater.from(activity).inflate(R.layout.float_button, null, false);
        ViewScaler.scaleView(buttonView, ScaledHelper.getMinScale());
        menuView = LayoutInflater.from(activity).inflate(R.layout.float_menu, null, false);
        ViewScaler.scaleView(menuView, ScaledHelper.getMinScale());

        closeView = buttonView.findViewById(R.id.minimumpurchase_float_btn_tv_quantity);

        ImageView collapseView = menuView.findViewById(R.id.list_recycler_view_close_image);
        RecyclerView recyclerView = menuView.findViewById(R.id.minimumpurchase_float_list_rv);

        iconView = buttonView.findViewById(R.id.float_button_image);
        iconView2 = buttonView.findViewById(R.id.text_marquee_float_image);
        marqueeView = buttonView.findViewById(R.id.text_marquee_float);

        // The adapter receives the same list object that setItems later clears and refills.
        adapter = new FloatAdapter(items);
        // The span count is the number of rows here, because the grid scrolls horizontally.
        layoutManager = new GridLayoutManager(activity, getColumnCount(), RecyclerView.HORIZONTAL, false);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration((int) (15.0 * ScaledHelper.getMinScale())));
        // Binds the first item into the button's icons and marquee.
        refreshPayload(FloatAdapter.Payload.ALL);
        // Hidden before the windows are added, so nothing shows until startAutoScroll makes the
        // button visible.
        hide();

        updateBadgeVisibility();
        // Runs once, after the button's first layout, when view sizes are known; it then removes
        // itself.
        buttonView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                setPosition(offsetX, offsetY);
                // Records the screen heights that later setPosition and setScreenOrientation calls
                // use.
                cacheSizes();
                // The dragger gets the backdrop height as its vertical bound and the button's own
                // params to move.
                dragListener = new FloatingViewDragger(activity, rootView.getHeight(), buttonParams, buttonView);
                buttonView.setOnTouchListener(dragListener);
                buttonView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // Added in this order, so the button is stacked above the menu and both are above the
        // backdrop.
        windowManager.addView(rootView, fullScreenParams);
        windowManager.addView(menuView, menuParams);
        windowManager.addView(buttonView, buttonParams);
        attached = true;

        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the button opens the dialog for the first item, passing its title then
                // its eventUrl; with no items nothing happens.
                if (items.isEmpty()) return;
                final IconListApi.IconItem item = items.get(0);
                showPurchaseDialog(item.title, item.eventUrl);
                // The badge is cleared in list row 0 and in the button's copy of that item.
                adapter.notifyItemChanged(0, FloatAdapter.Payload.GONE_BADGE);
                refreshPayload(FloatAdapter.Payload.GONE_BADGE);
            }
        });

        adapter.setOnItemClickListener(new FloatAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                final IconListApi.IconItem item = items.get(position);
                showPurchaseDialog(item.title, item.eventUrl);
                adapter.notifyItemChanged(position, FloatAdapter.Payload.GONE_BADGE);
                // Only row 0 is mirrored on the button, so only that row also refreshes the
                // button.
                if (position == 0) refreshPayload(FloatAdapter.Payload.GONE_BADGE);
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandMenu(true);
            }
        });
        collapseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseMenu(true);
            }
        });
        // Any touch release on the backdrop closes the menu; other touch actions are not consumed.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    collapseMenu(true);
                    return true;
                }
                return false;
            }
        });
    } // initViews


    /**
     * Returns false whenever the badge is not on screen (isShown also checks its ancestors);
     * otherwise returns true as soon as any item has a non-empty tagUrl.
     */
    private boolean hasBadgeText() {
        if (items == null || !closeView.isShown()) return false;
        for (IconListApi.IconItem item : items) {
            if (item.tagUrl != null && !item.tagUrl.isEmpty()) return true;
        }
        return false;
    }

    private void shakeView(final View target) {
        final float shakeDistance = (float) (10 * ScaledHelper.getMinScale());
        // bounces the view upwards twice
        final ValueAnimator animator = ValueAnimator.ofFloat(0, -shakeDistance, 0, -shakeDistance, 0);
        // Both bounces together take 500 ms, and the last key value is 0, so the view ends where
        // it started.
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float animatedValue = (float) animation.getAnimatedValue();
                target.setTranslationY(animatedValue);
            }
        });
        animator.start();
    }

    /**
     * Example: in landscape (Configuration value 2) with a 2400x1080 backdrop, this stores {2:
     * 1080, 1: 2400}, so the portrait height is known before any rotation happens.
     */
    private void cacheSizes() {
        final FragmentActivity activity = getActivity();
        if (activity == null) return;
        // Cleared first, so entries from an earlier measurement cannot remain.
        sizeCache.clear();
        final int orientation = getOrientation(activity);
        // the current width is the height of the other orientation
        sizeCache.put(orientation, rootView.getHeight());
        sizeCache.put(getSpanCount(orientation), rootView.getWidth());
    }

    /**
     * At most one executor exists; the first tick comes after one second and then every second
     * after that.
     */
    private void startTimer() {
        if (executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor();
            executor.scheduleAtFixedRate(ticker, 1, 1, TimeUnit.SECONDS);
        }
    }

    private void stopTimer() {
        // A shut-down executor cannot be reused, so the field is nulled to let startTimer create a
        // new one.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
            executor = null;
        }
    }

    /**
     * Runs on the executor thread and posts to the UI thread, because tick changes views; ticks
     * are skipped once the activity is gone.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            final FragmentActivity activity = getActivity();
            if (activity == null) return;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tick();
                }
            });
        }

        // Every tick refreshes TIME, every second tick shakes the badge if hasBadgeText allows it,
        // and every third tick refreshes MARQUEE; tick 6, for example, does all three. Each
        // refresh reaches both the list rows and the button.
        private void tick() {
            if (items == null || items.isEmpty()) return;
            tickCount++;
            if (tickCount % 2 == 0 && hasBadgeText()) shakeView(closeView);
            if (tickCount % 3 == 0) {
                adapter.notifyItemRangeChanged(0, items.size(), FloatAdapter.Payload.MARQUEE);
                refreshPayload(FloatAdapter.Payload.MARQUEE);
            }
            adapter.notifyItemRangeChanged(0, items.size(), FloatAdapter.Payload.TIME);
            refreshPayload(FloatAdapter.Payload.TIME);
        }
    };

    /**
     * The badge (and so the way to open the menu) appears only with two or more items.
     */
    private void updateBadgeVisibility() {
        if (items.size() > 1) {
            closeView.setVisibility(View.VISIBLE);
        } else {
            closeView.setVisibility(View.GONE);
            // With one item or none, an open menu is closed without animation.
            if (collapsed) collapseMenu(false);
        }
    }

    /**
     * Binds the first item into the button's views; with no items the button keeps its last
     * content.
     */
    private void refreshPayload(FloatAdapter.Payload payload) {
        if (items.isEmpty()) return;
        adapter.bindPayload(iconView, iconView2, marqueeView, items.get(0), payload);
    }

    /**
     * Places the menu over the button and sets the scale pivot so the menu grows out of the
     * button.
     */
    private void updateMenuPosition() {
        // The button counts as left-side when its centre is left of the screen centre, e.g. x=100,
        // width 120 on a 1080-wide screen gives 160 < 540.
        final boolean isLeftSide = buttonParams.x + (buttonView.getWidth() / 2) < rootView.getWidth() / 2;
        // A right-side menu is moved left by this amount, so its right edge lines up with the
        // button's right edge.
        final int mDiffWidth = menuView.getWidth() - buttonView.getWidth();
        // Checks whether the menu's full height fits between the button's top and the bottom of
        // the screen.
        if ((rootView.getHeight() - buttonParams.y) >= menuView.getHeight()) {
            if (isLeftSide) {
                menuParams.x = buttonParams.x;
                menuParams.y = buttonParams.y;
                menuView.setPivotX(0);
                menuView.setPivotY(0);
            } else {
                menuParams.x = buttonParams.x - mDiffWidth;
                menuParams.y = buttonParams.y;
                menuView.setPivotX(menuView.getWidth());
                menuView.setPivotY(0);
            }
        } else {
            if (isLeftSide) {
                menuParams.x = buttonParams.x;
                menuParams.y = buttonParams.y;
                menuView.setPivotX(0);
                // The pivot is where the button's top would lie in a menu placed flush with the
                // bottom edge; e.g. screen 1080, menu 600, button y=700 gives 700-480=220.
                menuView.setPivotY(buttonParams.y - (rootView.getHeight() - menuView.getHeight()));
            } else {
                menuParams.x = buttonParams.x - mDiffWidth;
                menuParams.y = buttonParams.y;
                menuView.setPivotX(menuView.getWidth());
                menuView.setPivotY(buttonParams.y - (rootView.getHeight() - menuView.getHeight()));
            }
        }
        windowManager.updateViewLayout(menuView, menuParams);
    }

    /**
     * Shared by every dialog this class creates; one action both closes the dialog and notifies
     * dismissListener.
     */
    private final PurchaseDialog.OnActionListener purchaseCallback = new PurchaseDialog.OnActionListener() {
        @Override
        public void onAction() {
            dismissPurchaseDialog();
            if (dismissListener != null) dismissListener.onDismissed();
        }
    };

    public void dismissPurchaseDialog() {
        // Nulled after dismiss, so repeated calls do nothing.
        if (purchaseDialog != null) {
            purchaseDialog.dismiss();
            purchaseDialog = null;
        }
    }

    /**
     * Does nothing while disabled; without animation the collapsed state is applied immediately.
     */
    public void collapseMenu(boolean animated) {
        if (!enabled) return;
        if (animated) {
            animateCollapse();
        } else {
            menuView.setScaleX(0.0F);
            menuView.setScaleY(0.0F);
            menuView.setVisibility(View.INVISIBLE);
            rootView.setVisibility(View.INVISIBLE);
            buttonView.setVisibility(View.VISIBLE);
        }
        collapsed = false;
    }

    public void expandMenu(boolean animated) {
        if (!enabled) return;
        // Positioned before any scaling, so the pivot is correct from the first animation frame.
        updateMenuPosition();
        if (animated) {
            animateExpand();
        } else {
            menuView.setScaleX(1.0F);
            menuView.setScaleY(1.0F);
            menuView.setVisibility(View.VISIBLE);
            rootView.setVisibility(View.VISIBLE);
            buttonView.setVisibility(View.INVISIBLE);
        }
        collapsed = true;
    }

    public void hide() {
        // Stops the timer and clears timerRunning, so a later startAutoScroll starts it again.
        if (!enabled) return;
        timerRunning = false;
        collapseMenu(false);
        buttonView.setVisibility(View.INVISIBLE);
        stopTimer();
    }

    /**
     * The timer is always stopped; the windows are removed synchronously and only once, as the
     * attached flag guards repeat calls.
     */
    public void detachViews() {
        stopTimer();
        if (attached) {
            windowManager.removeViewImmediate(rootView);
            windowManager.removeViewImmediate(menuView);
            windowManager.removeViewImmediate(buttonView);
            attached = false;
        }
    }

    /**
     * Sets the category first, so a later purchase dialog uses it; a category of zero or less
     * hides the button. The position is applied in both cases.
     */
    public void updateState(int category, int x, int y) {
        setCategory(category);
        if (category > 0) startAutoScroll(); else hide();
        setPosition(x, y);
    }

    public void setEnabled(boolean enable) {
        // hide runs before the flag is cleared, because it returns early while disabled.
        if (!enable) hide();
        this.enabled = enable;
    }

    /**
     * Updates the requested orientation of all three windows and gives the dragger the cached
     * height for the target orientation.
     */
    public void setScreenOrientation(int screenOrientation) {
        if (fullScreenParams != null) {
            fullScreenParams.screenOrientation = screenOrientation;
            windowManager.updateViewLayout(rootView, fullScreenParams);
            // Orientations that map to ORIENTATION_UNDEFINED, or heights not yet cached, leave the
            // dragger's bound unchanged.
            final Integer height = sizeCache.get(toConfigOrientation(screenOrientation));
            if (dragListener != null && height != null) dragListener.setScreenHeight(height);
        }
        if (buttonParams != null) {
            buttonParams.screenOrientation = screenOrientation;
            windowManager.updateViewLayout(buttonView, buttonParams);
        }
        if (menuParams != null) {
            menuParams.screenOrientation = screenOrientation;
            windowManager.updateViewLayout(menuView, menuParams);
        }
    }

    /**
     * Keeps the button's bottom at least 10% of the screen height above the bottom edge. Example:
     * height 1080, button 120, margin 108, so y=1000 becomes 852. x is not clamped.
     */
    public void setPosition(int x, int y) {
        final FragmentActivity activity = getActivity();
        if (activity == null) return;

        final int orientation = getOrientation(activity);
        final Integer maxHeight = sizeCache.get(orientation);
        // Before cacheSizes has run, the call changes nothing, not even x.
        if (maxHeight == null) return;
        final double margin = maxHeight * 0.1;
        if (y >= maxHeight - (buttonView.getHeight() + margin)) {
            y = (int) (maxHeight - (buttonView.getHeight() + margin));
        }
        buttonParams.y = y;
        buttonParams.x = x;
        windowManager.updateViewLayout(buttonView, buttonParams);
    }

    public void startAutoScroll() {
        // Only starts when idle and enabled; it also shows the button by collapsing the menu.
        if (!timerRunning && enabled) {
            timerRunning = true;
            collapseMenu(false);
            startTimer();
        }
    }

    public void showPurchaseDialog(final String url, final String packageID) {
        // A dialog that is already showing is dismissed before it is replaced.
        if (purchaseDialog != null) {
            Dialog dialog = purchaseDialog.getDialog();
            if (dialog != null && dialog.isShowing()) {
                purchaseDialog.dismiss();
            }
        }
        // The third argument comes from the current category via GameIconMapping.
        purchaseDialog = new PurchaseDialog(url, packageID, GameIconMapping.isType19(this.category));
        purchaseDialog.setActionListener(purchaseCallback);
        final FragmentActivity activity = getActivity();
        // Without a live activity the new dialog is stored but never shown.
        if (activity == null) return;
        final FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        purchaseDialog.show(transaction, purchaseDialog.getTag());
    }

    /**
     * Refills the shared list in place, so the adapter and the button both see the new items; a
     * null list makes addAll throw.
     */
    public void setItems(List<IconListApi.IconItem> list) {
        items.clear();
        items.addAll(list);
        // Row count follows the new item count.
        layoutManager.setSpanCount(getColumnCount());
        adapter.setItems(items);
        refreshPayload(FloatAdapter.Payload.ALL);
        updateBadgeVisibility();
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            detachViews();
        }
    }

    private int getOrientation(Activity activity) {
        return activity.getResources().getConfiguration().orientation;
    }

    /**
     * Item count clamped to 1..3: no items gives 1, five items give 3.
     */
    private int getColumnCount() {
        return Math.max(1, Math.min(items.size(), 3));
    }

    /**
     * Used only as a sizeCache key. It returns the other orientation's Configuration constant
     * (ORIENTATION_PORTRAIT is 1, ORIENTATION_LANDSCAPE is 2).
     */
    private int getSpanCount(final int orientation) {
        return (orientation == Configuration.ORIENTATION_LANDSCAPE) ? 1 : 2;
    }

    /**
     * Maps an ActivityInfo screen orientation to the Configuration value used as a sizeCache key;
     * sensor, user and unspecified modes fall to UNDEFINED.
     */
    private int toConfigOrientation(int screenOrientation) {
        switch (screenOrientation) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
                return Configuration.ORIENTATION_LANDSCAPE;
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
                return Configuration.ORIENTATION_PORTRAIT;
            default:
                return Configuration.ORIENTATION_UNDEFINED;
        }
    }

    private FragmentActivity getActivity() {
        return weakActivity.get();
    }

    /**
     * Returns the button window's current x and y from buttonParams.
     */
    public Pair<Integer, Integer> getPosition() {
        return new Pair<>(buttonParams.x, buttonParams.y);
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Unset fields build a button with no items, category 0 and offset (0, 0).
     */
    public static class Builder {
        private List<IconListApi.IconItem> items;
        private int category;
        private int offsetX = 0, offsetY = 0;

        public Builder setOffset(int offsetX, int offsetY) {
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            return this;
        }

        public GameFloatButton build(FragmentActivity activity) {
            return new GameFloatButton(activity, items, category, offsetX, offsetY);
        }

        public Builder setItems(List<IconListApi.IconItem> items) {
            this.items = items;
            return this;
        }

        public Builder setCategory(int category) {
            this.category = category;
            return this;
        }
    }
}
