/*
 * Coordinates game-module downloads and one-time module initialisation through the website
 * updator, with all state held in static fields. initialize installs a ModuleInitCallback on the
 * updator; its results set the initialized and initFailed flags, re-register after up to three
 * failures, and finally notify and clear the init listeners. Download, verify and check calls go
 * straight to the updator. Their progress, error and finish events fan out to every status
 * listener still reachable through its weak reference. syncNativeLibState compares installed
 * module folders with the device ABI and refreshes all modules on the first mismatch.
 */
package sgt.o8app.main;

import android.content.Context;
import android.text.TextUtils;

import com.pelvitix.laozi.MyApp;

import app.util.AppLogger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import sgt.o8app.ui.game.gameMenu.GameMenuItem;
import sgt.o8app.ui.game.gameMenu.GameMenuManager;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.updator.ModuleListener;
import sgt.utils.website.updator.ModuleVersionState;
import sgt.utils.website.updator.UpdateCallback;

public final class ModuleManager {

    // ==================== 初始化狀態 ====================

    private static ModuleInitCallback initCallback = null;
    /**
     * Written only under the class lock. The first successful init callback sets it, and only
     * reset clears it.
     */
    private static volatile boolean initialized = false;
    private static volatile boolean initFailed = false;
    /**
     * Held as weak references, so a listener that is not held elsewhere drops out silently;
     * collected entries are skipped, not pruned.
     */
    private static List<WeakReference<ModuleListener>> statusListeners = new ArrayList<>();
    /**
     * Notified once by the init callback's final success or failure, then cleared; there is no
     * method to remove a single entry.
     */
    private static List<WeakReference<UpdateCallback>> initListeners = new ArrayList<>();

    // ==================== Module Status Listener 介面 ====================
    public static synchronized void addStatusListener(ModuleListener listener) {
        WeakReference<ModuleListener> weakRef = new WeakReference<>(listener);
        statusListeners.add(weakRef);
    }

    public static synchronized void addInitListener(UpdateCallback listener) {
        WeakReference<UpdateCallback> weakRef = new WeakReference<>(listener);
        initListeners.add(weakRef);
    }

    public static synchronized void removeStatusListener(ModuleListener listener) {
        // Removes the first entry whose referent is the same object. The break ends the loop right
        // after the removal, so the just-modified list is not iterated further.
        for(WeakReference<ModuleListener> i : statusListeners) {
            if(listener == i.get()) {
                statusListeners.remove(i);
                break;
            }
        }
    }

    // ==================== 模組管理工具 ====================
    /**
     * 註冊模組初始化回呼
     */
    private static void registerInitCallback() {
        // Always passes the current static initCallback, so a retry re-registers whichever
        // callback is installed.
        WebsiteFacade.getInstance().getUpdator().setUpdateCallback(initCallback);
    }

    public static synchronized boolean initialize(boolean reset) {
        // With reset true the call is refused once init has succeeded; with reset false init may
        // run again after success.
        if(reset && initialized) return false;

        // A pending callback means init is already in flight, so a second call returns false
        // instead of registering another.
        if(initCallback != null) return false;

        initCallback = new ModuleInitCallback();
        registerInitCallback();

        return true;
    }

    public static synchronized void reset() {
        if(initCallback != null) {
            // Deactivating stops a late result from the old callback from clearing initCallback or
            // notifying listeners. That callback still updates the flags on success.
            initCallback.deactivate();
            initCallback = null;
        }

        initialized = false;
        initFailed = false;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized boolean isInitFailed() {
        return initFailed;
    }

    public static synchronized void updateModule(String moduleId) {
        // clearModule runs before the download, and the download's boolean result is discarded.
        WebsiteFacade.getInstance().getUpdator().clearModule(moduleId);
        downloadModule(moduleId);
    }

    public static synchronized boolean downloadModule(String moduleId) {
        // Returns the updator's result directly; the listener passed in forwards each event to all
        // live status listeners.
        return WebsiteFacade.getInstance().getUpdator().updateModule(moduleId, new ModuleListener() {
            @Override
            public void onProgress(String key, int percent) {
                for(WeakReference<ModuleListener> i : statusListeners) {
                    ModuleListener listener = i.get();

                    if(listener != null) listener.onProgress(key, percent);
                }
            }

            @Override
            public void onError(String message) {
                for(WeakReference<ModuleListener> i : statusListeners) {
                    ModuleListener listener = i.get();

                    if(listener != null) listener.onError(message);
                }
            }

            @Override
            public void onFinished(String key) {
                for(WeakReference<ModuleListener> i : statusListeners) {
                    ModuleListener listener = i.get();

                    if(listener != null) listener.onFinished(key);
                }
            }
        });
    }

    public static synchronized Boolean startModuleDownload(String moduleId) {
        // Asks the updator to verify the module, not to download it, and forwards events the same
        // way downloadModule does.
        return WebsiteFacade.getInstance().getUpdator().verifyModule(moduleId, new ModuleListener() {
            @Override
            public void onProgress(String key, int percent) {
                for(WeakReference<ModuleListener> i : statusListeners) {
                    ModuleListener listener = i.get();

                    if(listener != null) listener.onProgress(key, percent);
                }
            }

            @Override
            public void onError(String message) {
                for(WeakReference<ModuleListener> i : statusListeners) {
                    ModuleListener listener = i.get();

                    if(listener != null) listener.onError(message);
                }
            }

            @Override
            public void onFinished(String key) {
                for(WeakReference<ModuleListener> i : statusListeners) {
                    ModuleListener listener = i.get();

                    if(listener != null) listener.onFinished(key);
                }
            }
        });
    }

    public static synchronized Boolean checkModule(String moduleId) {
        // The answer comes entirely from the updator's up-to-date check for the given id.
        return WebsiteFacade.getInstance().getUpdator().isUpToDate(moduleId);
    }

    public static ModuleVersionState getModuleState(int gameId) {
        ModuleVersionState state;

        // Games in group R or of type 15 are reported as newest without asking the updator.
        if(GameIconMapping.isTypeGroupR(gameId) || (GameIconMapping.getType(gameId) == 15)) {
            state = ModuleVersionState.newest;

        } else {
            state = WebsiteFacade.getInstance()
                    .getUpdator()
                    .getState(String.valueOf(gameId));

            // A type-7 game that the updator reports as verifying is shown as newest.
            if(GameIconMapping.isType7(gameId) && (state == ModuleVersionState.verifying)) {
                state = ModuleVersionState.newest;
            }
        }

        return state;
    }

    public static void syncNativeLibState(Context context) {
        // The ABI result is stored in the model first, so it is saved even when the loop below
        // returns early.
        boolean useNativeLib = MyApp.is64BitAbi(context);
        ModelHelper.setBoolean(GlobalModel.ProcessKeys.use64bitNativeLib, useNativeLib);

        for(GameMenuItem item : GameMenuManager.getInstance().getMenuItems()) {
            // Module ids are the normalized game id written as a decimal string.
            String moduleId = Integer.toString(GameIconMapping.normalizeGameId(item.gameId));
            ModuleVersionState state = WebsiteFacade.getInstance()
                    .getUpdator()
                    .getState(moduleId);

            // Modules with nothing installed, or ones the updator is still updating or verifying,
            // are left out of the comparison.
            if((state == ModuleVersionState.noDownloads) || (state == ModuleVersionState.unavailable)
                    || (state == ModuleVersionState.updating) || (state == ModuleVersionState.verifying)) {
                // 无本地模块或者正在处理模块，跳过
                continue;
            }

            // 是64位应用有64位模块或者不是64位应用没有64位模块
            String folder = WebsiteFacade.getInstance().getUpdator().getVersion(moduleId);
            // A module counts as 64-bit when the updator returns a non-empty version path that
            // exists on disk. For example, on a 64-bit device a module whose path is missing gives
            // false here, which is a mismatch.
            boolean has64bitModule = (!TextUtils.isEmpty(folder)) && (new File(folder).exists());

            if(has64bitModule != useNativeLib) {
                StringBuilder builder = new StringBuilder();
                builder.append("Memberid: ").append(ModelHelper.getInt(GlobalModel.ProfileKeys.memberId));
                builder.append(" nativeLib: ").append(useNativeLib);
                builder.append(" gameState: ").append(state.toString());
                AppLogger.debugAndSend("64bitGame", builder.toString());

                // Refreshing all modules also covers every other game, so the loop returns after
                // the first mismatch and refreshAll runs at most once.
                WebsiteFacade.getInstance().getUpdator().refreshAll();
                return;
            }
        }
    }

    // ==================== Module Status Callback 封裝 ====================
    /**
     * 模組初始化回呼內部類別
     *
     */
    private static class ModuleInitCallback implements UpdateCallback {

        /**
         * Static, so the retry count is shared across callback instances. Success and final
         * failure reset it, but reset() does not.
         */
        private static int retryCount = 0;
        /**
         * Cleared by deactivate and checked under the class lock, so it cannot change midway
         * through a notification.
         */
        private volatile boolean active = true;

        @Override
        public void onSuccess() {
            synchronized(ModuleManager.class) {

                // Success ends any retry streak and clears an earlier failure, even for a
                // deactivated callback.
                retryCount = 0;
                initFailed = false;

                if(!initialized) {
                    initialized = true;

                    AppLogger.trace("Updator", "ModuleManager init onComplete.");
                }

                // Only the callback still installed releases itself and notifies the init
                // listeners, which are then cleared so each one is told once.
                if(active) {
                    initCallback = null;

                    for(WeakReference<UpdateCallback> i : initListeners) {
                        UpdateCallback callback = i.get();

                        if(callback != null) callback.onSuccess();
                    }

                    initListeners.clear();
                }
            }
        }

        @Override
        public void onFailure() {
            synchronized(ModuleManager.class) {
                if(active) {
                    // Retries happen only before the first success. For example, failures with
                    // retryCount 0, 1 and 2 each re-register; the fourth failure sees 3, gives up,
                    // sets initFailed and calls onFailure on the listeners.
                    if(initialized || (retryCount >= 3)) {
                        initCallback = null;

                        retryCount = 0;
                        initFailed = true;

                        for(WeakReference<UpdateCallback> i : initListeners) {
                            UpdateCallback callback = i.get();

                            if(callback != null) callback.onFailure();
                        }

                        initListeners.clear();

                    } else {
                        AppLogger.error("Updator", "ModuleManager init onException!!!");

                        retryCount += 1;
                        // Registers initCallback, which is this instance while it is active, so
                        // the updator retries with the same callback.
                        registerInitCallback();
                    }
                }
            }
        }

        void deactivate() {
            synchronized(ModuleManager.class) {
                active = false;
            }
        }
    }

} // class ModuleManager
