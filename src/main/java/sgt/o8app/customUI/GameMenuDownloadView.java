/*
 * Download progress row that shows a percentage both on a progress bar and as digit text drawn
 * from an image atlas, with a minimum bar width and at least two digits.
 */
package sgt.o8app.customUI;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;

import app.binding.ProgressRowBaseBinding;

import com.pelvitix.laozi.R;

public class GameMenuDownloadView extends ConstraintLayout {

   private ProgressRowBaseBinding binding;
   private Context context;

    public GameMenuDownloadView(@NonNull Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        this.context = context;

        // The bar starts at 10 until the first setProgress call.
        binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), 2131493139, this, true);
        configureLabel();
        binding.progressBar.setProgress(10);
    }

    private void configureLabel()
    {
        // The atlas label starts as "00", with '0' as its first character; its size values are
        // read from dimension resources.
        binding.atlasText.loadAtlas("00",  2131231177,
                (int)this.context.getResources().getDimension(2131165625),
                (int) this.context.getResources().getDimension(2131165624),
                '0', (int)this.context.getResources().getDimension(2131165934), new char[]{} );
    }

    @SuppressLint("SetTextI18n")
    public void setProgress(int value)
    {
        // The bar never drops below 5, so a sliver always shows; for example, a value of 3 sets
        // the bar to 5 and the text to "03".
        if( value < 5 )
            binding.progressBar.setProgress(5);
        else
            binding.progressBar.setProgress(value);

        // Pads to two digits: 7 gives "07", 42 gives "42" and 100 gives "100".
        if( value < 10 )
            binding.atlasText.setText( "0" + value);
        else
            binding.atlasText.setText( value + "" );
    }

    /**
     * Only the inner content layout changes; this view's own visibility stays as it is.
     */
    public void setVisible(int visibility){
        binding.contentLayout.setVisibility(visibility);
    }

}
