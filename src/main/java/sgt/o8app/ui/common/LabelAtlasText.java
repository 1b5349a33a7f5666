/*
 * Renders a string as an image by copying glyph cells from a single-row bitmap atlas, where a
 * character's cell index is its char value minus firstChar. loadAtlas decodes the atlas, stores
 * the cell sizes and wide characters, then renders its characters argument through setText.
 * setText builds a bitmap sized from the cell widths, copies each glyph left to right, scales the
 * result by ScaledHelper.getMinScale and shows it in the inflated ImageView. setSignText adds
 * thousands separators to an integer string before rendering.
 */
package sgt.o8app.ui.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.text.DecimalFormat;

import com.pelvitix.laozi.R;

import app.util.AppLogger;
import app.util.ScaledHelper;
import text.StringJoiner;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

public class LabelAtlasText extends RelativeLayout {
    private ImageView imageView = null;

    /**
     * The atlas; it is recycled and replaced on each loadAtlas, and setText needs it loaded first.
     */
    private Bitmap sourceBitmap = null;
    private int charWidth = 0;
    private int charHeight = 0;
    /**
     * Width used for characters listed in wideChars; all others use charWidth.
     */
    private int wideCharWidth = 0;
    private char firstChar = '.';

    private String text = "";
    private char[] wideChars = new char[]{};

    public LabelAtlasText(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        inflater.inflate(R.layout.label_atlas_text, this);
        
        imageView = findViewById(R.id.labelImageView);
    }

    public void setAtlas(String characters, int bitmapSource, int width, int height, char firstChar) {
        // With no wide characters, wideCharWidth equals width.
        loadAtlas(characters, bitmapSource, width, height, firstChar, width, new char[]{});
    }

    public void setAtlasWithWideChar(String characters, int bitmapSource, int width, int height,char firstChar, int wideCharWidth) {
        // Only firstChar itself is treated as wide.
        loadAtlas(characters, bitmapSource, width, height, firstChar, wideCharWidth, new char[]{firstChar});
    }

    public void loadAtlas(String characters, int bitmapSource, int width, int height, char firstChar, int wideCharWidth, char[] wideChars) {
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) sourceBitmap.recycle();
        this.wideCharWidth = wideCharWidth;
        this.charWidth = width;
        this.charHeight = height;
        this.firstChar = firstChar;
        this.wideChars = wideChars;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Keeps the atlas at its pixel size, so the cell offsets match the image on any screen
        // density.
        options.inScaled = false;
        sourceBitmap = BitmapFactory.decodeResource(getResources(), bitmapSource, options);
        this.text = characters;
        setText(characters);
    }

    public void setSignText(String string) {
        // Empty input clears the image and leaves text unchanged.
        if (string.length() <= 0) {
            imageView.setImageBitmap(null);
        } else {
            DecimalFormat df = new DecimalFormat("#,###");
            // parseInt throws NumberFormatException on non-integer or out-of-range input;
            // "1234567" becomes "1,234,567", and the comma needs a cell in the atlas or setText
            // skips it.
            string = df.format(Integer.parseInt(string));
            setText(string);
        }
    }

    public void setText(String string) {
        if (string.length() <= 0) {
            imageView.setImageBitmap(null);
        } else {
            int wideCharCount = 0;
            for (char aWideChar : wideChars) {
                wideCharCount += StringJoiner.countOccurrences(string, aWideChar + "");
            }
            // Example: charWidth 20, wideCharWidth 10, "1.5" with wideChars {'.'} gives 20*2 + 10
            // = 30. Skipped characters are counted here too, so they leave blank space at the
            // right.
            int width = charWidth * (string.length() - wideCharCount) + wideCharWidth * wideCharCount;
            Bitmap bitmap = Bitmap.createBitmap(width, charHeight, Bitmap.Config.ARGB_8888);
            bitmap.setDensity(sourceBitmap.getDensity());
            Canvas canvas = new Canvas(bitmap);
            int drawWith = 0;
            for (int i = 0; i < string.length(); i++) {
                int index = string.charAt(i) - firstChar;
                // Rejects characters below firstChar or whose cell would run past the atlas's
                // right edge; these are logged and not drawn.
                if (index * charWidth + charWidth > sourceBitmap.getWidth() || index < 0) {
                    AppLogger.debugAndSend("LabelAtlasText setText error", "MemberId: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + " mWidth: " + charWidth + " mBitmapSource: " + sourceBitmap.getWidth() + " charAt: " + i + " mFirstChar: " + firstChar + " text: " + string);
                    continue;
                }
                // This local shadows the field: the source x is still index * field width, because
                // cells are evenly spaced, while the copied width and the advance use the wide
                // width. Index 3 with width 20 starts at x 60.
                int charWidth = this.charWidth;
                for (char wideChar : wideChars) {
                    if (string.charAt(i) == wideChar) {
                        charWidth = wideCharWidth;
                        break;
                    }
                }
                Bitmap bitmapMap = Bitmap.createBitmap(sourceBitmap, index * this.charWidth, 0, charWidth, charHeight);
                canvas.drawBitmap(bitmapMap, drawWith, 0, null);
                drawWith += charWidth;
            }

            canvas.save();
            Matrix matrix = new Matrix();
            matrix.postScale((float)ScaledHelper.getMinScale(), (float)ScaledHelper.getMinScale());
            Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);

            imageView.setImageBitmap(resizeBitmap);
            // At scale 1.0 the copy may be the same object as bitmap, so bitmap is recycled only
            // after a real rescale.
            if (ScaledHelper.getMinScale() != 1.0) {
                bitmap.recycle();
            }
            // Holds the last rendered string, which getText returns.
            text = string;
        }
    }

    public String getText() {
        return this.text;
    }
}
