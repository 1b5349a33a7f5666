/*
 * Static, stateless helpers that each delegate in one call to a platform Drawable or TypedArray
 * method. They inflate a drawable from an XML parser and attribute set with an optional theme,
 * either as a new Drawable or into an existing one, and read a typed array's
 * changing-configuration bits.
 */
package drawableutil;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DrawableInflater {

    @NonNull
    public static Drawable createFromXml(@NonNull Resources r, @NonNull XmlPullParser parser,
                                         @NonNull AttributeSet attrs, Resources.Theme theme) throws IOException,
            XmlPullParserException {
        return Drawable.createFromXmlInner(r, parser, attrs, theme);
    }

    /**
     * Returns the configuration changes that may affect the values of the typed array.
     * @return A bit field encoding the possible configuration changes
     */
    public static int getChangingConfigurations(@NonNull TypedArray typedArray) {
        return typedArray.getChangingConfigurations();
    }

    /**
     * Fills an existing drawable from the XML instead of creating a new one; theme may be null
     * here as well.
     */
    public static void inflateDrawable(@NonNull Drawable drawable,
                                       @NonNull Resources res,
                                       @NonNull XmlPullParser parser,
                                       @NonNull AttributeSet attrs,
                                       Resources.Theme theme) throws IOException, XmlPullParserException {
        drawable.inflate(res, parser, attrs, theme);
    }

}
