package app.request;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import app.util.AppLogger;

public class BitmapLruCache extends LruCache<String, Bitmap> implements
		ImageLoader.ImageCache {

	public BitmapLruCache() {
		this(defaultCacheSize());

	}

	public static int defaultCacheSize() {
		// Heap limit is converted to KiB so it matches the units of sizeOf. For example, a 256 MiB
		// heap gives 262144 KiB and a 65536 KiB cache.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

		// Use 1/4th of the available memory for this memory cache.
		return maxMemory / 4;
	}

	public BitmapLruCache(int sizeInKiloBytes) {
		super(sizeInKiloBytes);
		AppLogger.debug("BitmapLruCache",
				"create BitmapLruCache, size: " + sizeInKiloBytes + " KB.");
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}

	// Returns the size of the entry for key and value in KiB instead of quantity of items.
	@Override
	protected int sizeOf(String key, Bitmap value) {
		// Integer division rounds down, so a bitmap under 1 KiB counts as 0. A 100x100 ARGB_8888
		// bitmap counts 400 * 100 / 1024 = 39.
		return value.getRowBytes() * value.getHeight() / 1024;
	}
}
