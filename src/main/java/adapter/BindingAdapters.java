/*
 * Static binding adapters: the imageUrl attribute loads a URL into an ImageView through Glide, and
 * the text attribute sets a TextView's text as given.
 */
package adapter;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.BindingAdapter;

import com.bumptech.glide.Glide;

/**
 * The app's binding adapters for images loaded from a URL and for plain texts.
 */
public class BindingAdapters {

    @BindingAdapter("imageUrl")
    public static void loadImage(ImageView view, String url) {
        Glide.with(view).load(url).into(view);
    }

    @BindingAdapter("text")
    public static void bindText(TextView view, String text) {
        view.setText(text);
    }
}
