/*
 * Resolves Lottie font descriptions to Android typefaces, loading font files from the app's assets
 * and applying bold or italic flags. getTypeface is the entry point. It checks a cache keyed by
 * family and style, and on a miss it calls loadTypeface and then applyStyle. loadTypeface keeps
 * its own per-family cache, so a family file is read once even when several styles use it. The
 * asset manager comes from the View hosting the drawable callback.
 */
package app.typeface;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.airbnb.lottie.model.Font;
import com.airbnb.lottie.model.MutablePair;

import com.airbnb.lottie.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public class TypefaceProvider {
    private final AssetManager assets;
    private final MutablePair<String> stringCache = new MutablePair<>();
    private final Map<MutablePair<String>, Typeface> typefaceCache = new HashMap<>();
    private final Map<String, Typeface> typefaceByName = new HashMap<>();
    private String fontExtension = ".ttf";

    /**
     * Assets come from the hosting View's context. When the callback is not a View, only a warning
     * is logged and assets stays null.
     */
    public TypefaceProvider(Drawable.Callback callback, com.airbnb.lottie.a_2 delegate) {
        if (!(callback instanceof View)) {
            Logger.warning("LottieDrawable must be inside of a view for images to work.");
            this.assets = null;
            return;
        }
        assets = ((View) callback).getContext().getAssets();
    }

    /**
     * Lookup order is the per-family cache, then the font's own typeface, which is returned
     * without being cached, then an asset file. With the default extension, family "Roboto" loads
     * fonts/Roboto.ttf, and the result is stored under that family name.
     */
    private Typeface loadTypeface(Font fontById) {
        String name = fontById.getFamily();
        Typeface queryByName = this.typefaceByName.get(name);
        if (queryByName != null) {
            return queryByName;
        }
        fontById.getStyle();
        fontById.getName();
        if (fontById.getTypeface() != null) {
            return fontById.getTypeface();
        }
        String path = "fonts/" + name + this.fontExtension;
        queryByName = Typeface.createFromAsset(this.assets, path);
        this.typefaceByName.put(name, queryByName);
        return queryByName;
    }

    /**
     * The style string is matched by substring, so "Bold Italic" gives 3, "Italic" gives 2, "Bold"
     * gives 1 and anything else gives 0. These equal Typeface BOLD_ITALIC, ITALIC, BOLD and
     * NORMAL. A typeface already in the wanted style is returned unchanged instead of deriving a
     * new one.
     */
    private Typeface applyStyle(Typeface typeface, String typefaceStyle) {
        boolean isItalic = typefaceStyle.contains("Italic");
        boolean isBold = typefaceStyle.contains("Bold");
        int styleFlags = 0;
        if (isItalic && isBold) {
            styleFlags = 3;
        } else if (isItalic) {
            styleFlags = 2;
        } else if (isBold) {
            styleFlags = 1;
        }
        return typeface.getStyle() == styleFlags ? typeface : Typeface.create(typeface, styleFlags);
    }

    public Typeface getTypeface(Font font) {
        this.stringCache.set(font.getFamily(), font.getStyle());
        Typeface queryByName = this.typefaceCache.get(this.stringCache);
        if (queryByName != null) {
            return queryByName;
        }
        queryByName = applyStyle(loadTypeface(font), font.getStyle());
        this.typefaceCache.put(this.stringCache, queryByName);
        return queryByName;
    }

    /**
     * This only affects later asset loads; families already in the caches keep their loaded
     * typeface.
     */
    public void setFontExtension(String extension) {
        this.fontExtension = extension;
    }

    public void setImageAssetDelegate(com.airbnb.lottie.a_2 imageAssetDelegate) {
    }
}
