/*
 * Loads sticker metadata from a plist in the assets and exposes it through static, index-based
 * lookups. It also decodes sticker images from assets into an in-memory LRU bitmap cache. init
 * creates the single instance, whose constructor starts a background parse. When the parse
 * finishes, the parsed list replaces the empty one, and a second background task decodes every
 * image and icon into the cache. Until then getCount returns 0 and the index-based getters throw.
 * Sticker codes look like "[<stickerId>_<number>]"; the parsers match the second
 * underscore-separated part against stickerId and use the number to pick an image.
 */
package sgt.o8app.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.longevitysoft.android.xml.plist.domain.PListObject;

import com.longevitysoft.android.xml.plist.PListXMLHandler;
import com.longevitysoft.android.xml.plist.PListXMLParser;

import app.request.BitmapLruCache;
import app.util.AppLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StickerManager {
    
    /**
     * Set once by init. The static lookups call instance.loadBitmap, so they need init to have run
     * first.
     */
    private static StickerManager instance = null;
    
    private static Context appContext;
    
    /**
     * A list to store all stickers' data. Each element contains a data of one of the stickers.
     */
    private static List<StickerInfo> stickers = new ArrayList<StickerInfo>();
    
    /**
     * Shared by the foreground lookups and the preload task; loadBitmap fills it on a miss.
     */
    private final BitmapLruCache cache;
    
    /**
     * A second call only logs a warning, so the first Context and the data loaded through it stay
     * in use.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new StickerManager(context);
        } else {
            AppLogger.warn("StickerManager has already been created.");
        }
    }
    
    private StickerManager(Context context) {
        appContext = context;
        cache = new BitmapLruCache();
        new LoadStickersTask().execute();
    }
    
    /**
     * Checks the cache first, then decodes from assets and stores the result. An asset that cannot
     * be opened yields null and is not cached, so the next call tries again.
     */
    private Bitmap loadBitmap(String filename) {
        if (cache.get(filename) != null) {
            return cache.get(filename);
        } else {
            try {
                InputStream is = appContext.getAssets().open(filename);
                Bitmap bmp = BitmapFactory.decodeStream(is);
                cache.putBitmap(filename, bmp);
                return bmp;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    
    /**
     * Counts the grid rows of all stickers before position index. For example, with row counts 2,
     * 1 and 3, index 2 gives 3. index may equal getCount() but not exceed it.
     */
    public static int sumRowsBefore(int index) {
        int sum = 0;
        for (int i = 0; i < index; i++) {
            sum += stickers.get(i).rowCount;
        }
        return sum;
    }
    
    /**
     * Maps a flat row position to the first row of the sticker group that contains it. For
     * example, with row counts 2, 1 and 3, pos 2 gives 2 and pos 4 gives 3. A pos past the last
     * row returns the total row count, 6 here.
     */
    public static int getGroupStart(int pos) {
        int start = 0;
        for (StickerInfo sticker: stickers) {
            if ( (pos >= start) && (pos < (start + sticker.rowCount)) ) {
                break;
            }
            start += sticker.rowCount;
        }
        return start;
    }
    
    /**
     * Returns 0 while the list is empty.
     */
    public static int getMaxRows() {
        int max = 0;
        for (StickerInfo info: stickers) {
            if (info.rowCount > max) {
                max = info.rowCount;
            }
        }
        return max;
    }
    
    /**
     * Example: "[a_b_02]" is stripped to "a_b_02" and split into a, b and 02. The sub-sticker
     * index is 2 - 1 = 1, and the first type 2 sticker in list order whose stickerId contains "b"
     * supplies that sub-sticker's top image. The code needs at least two parts, a numeric last
     * part and an index within the sticker's subNames, otherwise this throws.
     */
    public static Bitmap getAnimatedStickerBitmap(String code) {
        String strippedCode = code.substring(1, code.length() - 1);
        String[] split = strippedCode.split("_");
        
        int idx = Integer.parseInt(split[split.length - 1]) - 1;
        
        for (StickerInfo info: stickers) {
            if (info.type == 2) {
                if (info.stickerId.indexOf(split[1]) != -1) {
                    Bitmap bmp = instance.loadBitmap(
                            String.format(Locale.getDefault(), "sticker/%s/%s/%s_%s_%04d.png",
                                    info.name, info.subNames[idx], info.name,
                                    info.subNames[idx], info.topImageIndexes[idx]));
                    return bmp;
                }
            }
        }
        return null;
    }
    
    /**
     * Builds a looping animation from frames 1 to frameCounts[subSticker] of one sub-sticker, 100
     * ms per frame, so 12 frames give a 1.2 second cycle. Only type 2 stickers have such frames;
     * any other type returns null.
     */
    public static AnimationDrawable buildAnimation(int index, int subSticker) {
        StickerInfo info = stickers.get(index);
        if (info.type == 2) {
            
            AnimationDrawable anim = new AnimationDrawable();
            anim.setOneShot(false);

            for (int frame = 0; frame < info.frameCounts[subSticker]; frame++) {
                Bitmap bmp = instance.loadBitmap(
                        String.format(Locale.getDefault(), "sticker/%s/%s/%s_%s_%04d.png",
                                info.name, info.subNames[subSticker], info.name,
                                info.subNames[subSticker], frame + 1));
                
                Drawable dw = new BitmapDrawable(appContext.getResources(), bmp);
                
                anim.addFrame(dw, 100);
            }

            return anim;
        } else {
            return null;
        }
    }
    
    /**
     * Parses the code like getAnimatedStickerBitmap, but tracks the match's position in the full
     * list. Non-animated entries are counted too, because buildAnimation looks stickers up by list
     * index.
     */
    public static AnimationDrawable getAnimationByCode(String code) {
        String strippedCode = code.substring(1, code.length() - 1);
        String[] split = strippedCode.split("_");
        
        int idx = Integer.parseInt(split[split.length - 1]) - 1;
        int index = 0;
        for (StickerInfo info: stickers) {
            if (info.type == 2) {
                if (info.stickerId.indexOf(split[1]) != -1) {
                    return buildAnimation(index, idx);
                }
            }
            index++;
        }
        return null;
    }
    
    /**
     * iconPath is built as sticker_icon_<name>.png during loading.
     */
    public static Bitmap getIconBitmap(int index) {
        StickerInfo info = stickers.get(index);
        return instance.loadBitmap(String.format("sticker/icon/%s", info.iconPath));
    }
    
    /**
     * For type 1, frameIndex is zero-based and the file number is one higher, so 0 reads
     * <name>_0001.png. For any other type, frameIndex picks a sub-sticker and its top image is
     * returned rather than a frame.
     */
    public static Bitmap getStickerFrame(int stickerIndex, int frameIndex) {
        StickerInfo info = stickers.get(stickerIndex);
        if (info.type == 1) {
            return instance.loadBitmap(String.format(Locale.getDefault(),
                    "sticker/%s/%s_%04d.png", info.name, info.name, frameIndex + 1));
        } else {
            return instance.loadBitmap(String.format(Locale.getDefault(),
                    "sticker/%s/%s/%s_%s_%04d.png", info.name, info.subNames[frameIndex],
                    info.name, info.subNames[frameIndex], info.topImageIndexes[frameIndex]));
        }
    }
    
    /**
     * Produces the codes the parsers read. Type 1 writes a four-digit number and other types a
     * two-digit one, both one-based, so frameIndex 0 gives "[<stickerId>_0001]" or
     * "[<stickerId>_01]". getStaticStickerBitmap uses the number directly as the file number,
     * while getAnimatedStickerBitmap subtracts 1 to get the sub-sticker index.
     */
    public static String formatStickerCode(int index, int frameIndex) {
        StickerInfo info = stickers.get(index);
        if (info.type == 1) {
            return String.format(Locale.getDefault(), "[%s_%04d]", info.stickerId, frameIndex+1);
        } else {
            return String.format(Locale.getDefault(), "[%s_%02d]", info.stickerId, frameIndex+1);
        }
    }
    
    public static Bitmap getStaticStickerBitmap(String code) {
        String strippedCode = code.substring(1, code.length() - 1);
        String[] split = strippedCode.split("_");
        
        // No -1 here, because the number in a static code is already the one-based file number.
        int idx = Integer.parseInt(split[split.length - 1]);

        for (StickerInfo info: stickers) {
            if (info.type == 1) {
                if (info.stickerId.indexOf(split[1]) != -1) {
                    Bitmap bmp = instance.loadBitmap(
                            String.format(Locale.getDefault(), "sticker/%s/%s_%04d.png",
                                    info.name, info.name, idx));
                    return bmp;
                }
            }
        }
        return null;
    }
    
    /**
     * Looks only at the first character inside the brackets and accepts S or s. A code shorter
     * than three characters throws instead of returning false.
     */
    public static boolean isSpecialSticker(String code) {
        String strippedCode = code.substring(1, code.length() - 1);
        
        if ((strippedCode.charAt(0) == 'S') || (strippedCode.charAt(0) == 's')) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Unlike loadBitmap, this skips the cache lookup and always decodes, replacing any entry under
     * the same name.
     */
    private void preloadBitmap(String filename) {
        try {
            InputStream is = appContext.getAssets().open(filename);
            Bitmap bmp = BitmapFactory.decodeStream(is);
            cache.putBitmap(filename, bmp);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    private class LoadStickersTask extends AsyncTask<String, Void, List<StickerInfo>> {
        
        @SuppressWarnings({"unchecked", "unused", "deprecation"})
        @Override
        protected List<StickerInfo> doInBackground(String... paths) {
            List<StickerInfo> data = new ArrayList<StickerInfo>();
            
            PListXMLParser parser = new PListXMLParser();
            PListXMLHandler handler = new PListXMLHandler();

            parser.setHandler(handler);
            
            try {
                // An open or parse failure is only logged. If no plist results, the loop below is
                // skipped and an empty list is returned.
                parser.parse(appContext.getAssets().open("sticker/stickerInfo.plist"));
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            PList doc = handler.getPlist();
            if (doc != null) {
                Array array = (Array)doc.getRootElement();
                int n = array.size();

                for (int i = 0; i < n; i++) {
                    Dict root = (Dict)array.get(i);
                    StickerInfo stickerData = new StickerInfo();
                    stickerData.name = root.getConfiguration("name").getValue();
                    stickerData.type = root.getConfigurationInteger("type").getValue();
                    stickerData.stickerId = root.getConfiguration("stickerId").getValue();
                    try {
                        // imageCount is the number of entries in the sticker's asset folder; for
                        // type 2 stickers these are the sub-sticker folders. If listing fails, it
                        // stays 0 and the sticker is dropped below.
                        stickerData.imageCount = appContext.getAssets()
                            .list("sticker/" + stickerData.name).length;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    
                    // Eight images per row, rounded up. For example, 17 images give 17 / 8 = 2
                    // plus 1 for the remainder, so 3 rows.
                    stickerData.rowCount = stickerData.imageCount / 8 +
                            ((stickerData.imageCount % 8 > 0) ? 1 : 0);
                    
                    if (stickerData.type == 2) {
                        Map<String, PListObject> map =
                            ((Dict)root.getConfigurationObject("subNames")).getConfigMap();
                        int mapSize = map.size();
                        String[] subNames = new String[mapSize];
                        int[] subCounts = new int[mapSize];
                        // subNames is a dict keyed "1" to "n", and each key is looked up by
                        // number. The keys must therefore run consecutively from 1, or the lookup
                        // returns null and getValue throws.
                        for (int idx = 0; idx < mapSize; idx++) {
                            subNames[idx] = ((com.longevitysoft.android.xml.plist
                                    .domain.String)map.get(
                                            String.valueOf(idx + 1)))
                                    .getValue();
                            try {
                                subCounts[idx] = appContext.getAssets()
                                    .list("sticker/" + stickerData.name +
                                           "/" + subNames[idx]).length;
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        stickerData.subNames = subNames;
                        stickerData.frameCounts = subCounts;
                        
                        map = ((Dict)root.getConfigurationObject("topImages")).getConfigMap();
                        int[] topImageIndexes = new int[mapSize];
                        // topImages is keyed by sub-sticker name; a name without an entry defaults
                        // to image 1.
                        for (int idx = 0; idx < mapSize; idx++) {
                            com.longevitysoft.android.xml.plist.domain.Integer value =
                                    (com.longevitysoft.android.xml.plist.domain.Integer)map.get(subNames[idx]);
                            
                            if (value == null) {
                                topImageIndexes[idx] = 1;
                            } else {
                                topImageIndexes[idx] = value.getValue();
                            }
                        }
                        stickerData.topImageIndexes = topImageIndexes;
                        
                    }
                    stickerData.iconPath = "sticker_icon_" + stickerData.name + ".png";
                    
                    // Stickers with no images are left out, so list indexes count only non-empty
                    // stickers.
                    if (stickerData.imageCount > 0) {
                        data.add(stickerData);
                    }
                }
            }

            return data;
        }

        /**
         * Runs on the main thread after parsing. The whole list is swapped in with one assignment,
         * and preloading starts only afterwards so it walks the final list.
         */
        @Override
        protected void onPostExecute(List<StickerInfo> result) {
            synchronized(stickers) {
                stickers = result;
            }
            new PreloadTask().execute();
        }
    }
    
    /**
     * Decodes every frame and icon into the cache ahead of use, so later lookups find them there.
     */
    private class PreloadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            for (StickerInfo info: stickers) {
                // For type 2, i walks the sub-sticker folders counted in imageCount. That count
                // must not exceed the number of subNames, or frameCounts[i] throws.
                for (int i = 0; i < info.imageCount; i++) {
                    if (info.type == 1) {
                        preloadBitmap(String.format(Locale.getDefault(), "sticker/%s/%s_%04d.png",
                                info.name, info.name, i+1));
                    } else {
                        for (int frame = 0; frame < info.frameCounts[i]; frame++) {
                            preloadBitmap(String.format(Locale.getDefault(),
                                    "sticker/%s/%s/%s_%s_%04d.png", info.name, info.subNames[i],
                                    info.name, info.subNames[i], frame + 1));
                        }
                    }
                }
                preloadBitmap(String.format("sticker/icon/%s", info.iconPath));
            }
            return null;
        }
    }
    
    /**
     * A type 1 sticker keeps numbered frames directly in its folder, while a type 2 sticker has
     * one folder per sub-sticker. Only type 2 entries get subNames, frameCounts and
     * topImageIndexes; these stay null for other types.
     */
    public final class StickerInfo {
        String name;
        int type;
        String stickerId;
        int imageCount;
        int rowCount;
        String[] subNames;
        int[] frameCounts;
        int[] topImageIndexes;
        String iconPath;
    }

    /**
     * This getter and the ones below index the loaded list directly, and throw for an index
     * outside 0 to getCount() - 1.
     */
    public static int getImageCount(int index) {
        return stickers.get(index).imageCount;
    }

    public static int getGroupSize(int index) {
        return stickers.get(index).rowCount;
    }

    public static int getType(int index) {
        return stickers.get(index).type;
    }
    
    public static int getCount() {
        return stickers.size();
    }
}
