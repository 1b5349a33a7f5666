package sgt.o8app.main;

import app.util.AppLogger;
import app.webapi.VirtualTreasureParser;

import java.util.List;

/**
 * Process-wide holder filled once from a TreasureInfo. The static getters read the instance and
 * throw NullPointerException before init or after reset.
 */
public class SettingInfo {

    public static SettingInfo instance;

    public List<VirtualTreasureParser.GiftItem> items;

    public int mode;

    public int level;

    public int width;

    public int height;

    public int bufferSize;

    public int retryCount;

    public int timeout;

    /**
     * Constructs the object.
     *
     * @param info Setting info.
     */
    private SettingInfo(VirtualTreasureParser.TreasureInfo info) {
        // Each field takes a TreasureInfo value under another name, e.g. mode from levelLimit and
        // timeout from mobileVerPoints; the getters return them as is.
        this.mode = info.levelLimit;
        this.level = info.pointLimit;
        this.width = info.rookieFinishPoints1;
        this.height = info.rookieFinishPoints2;
        this.bufferSize = info.vipChangePoints1;
        this.retryCount = info.vipChangePoints2;
        this.timeout = info.mobileVerPoints;
        this.items = info.gifts;
    }

    /**
     * Creates the singleton instance.
     *
     * @param info Setting info.
     */
    public static void init(VirtualTreasureParser.TreasureInfo info) {

        // Later calls only log a warning; call reset first to load new values.
        if (instance == null) {
            instance = new SettingInfo(info);
        } else {
            AppLogger.warn("SettingInfoManager has already been created.");
        }
    }

    /**
     * Recycle all resources.
     */
    public static void reset() {

        if (instance != null) {

            // items is the same list object as info.gifts, so clear also empties the list held by
            // the TreasureInfo passed to init.
            instance.items.clear();
            instance.items = null;

            instance.mode = 0;
            instance.level = 0;
            instance.width = 0;
            instance.height = 0;
            instance.bufferSize = 0;
            instance.retryCount = 0;
            instance.timeout = 0;

            instance = null;
        }
    }

    /**
     * Gets the mode.
     *
     * @return The mode.
     */
    public static int getMode() {
        return instance.mode;
    }

    /**
     * Gets the timeout.
     *
     * @return The timeout.
     */
    public static int getTimeout() {
        return instance.timeout;
    }

    /**
     * Gets the level.
     *
     * @return The level.
     */
    public static int getLevel() {
        return instance.level;
    }

    /**
     * Gets the buffer size.
     *
     * @return The buffer size.
     */
    public static int getBufferSize() {
        return instance.bufferSize;
    }

    /**
     * Gets the retry count.
     *
     * @return The retry count.
     */
    public static int getRetryCount() {
        return instance.retryCount;
    }
}
