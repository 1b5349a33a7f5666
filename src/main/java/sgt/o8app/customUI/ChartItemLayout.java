/*
 * Inflates a card row for one loading-picture entry and wires its taps. Tapping the thumbnail
 * opens WebViewActivity on the entry's url, the toggle area flips a checked state and reports it,
 * and the close button reports a cancel. Construction runs bind, which stores the entry and then
 * runs init, so every view lookup and click binding waits until the entry is known. Callers then
 * drive the countdown text and checked state through the public setters and register listeners.
 */
package sgt.o8app.customUI;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.helper.widget.Layer;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.pelvitix.laozi.R;

import app.webapi.LoadingPictureParser;

import sgt.o8app.ui.common.WebViewActivity;


/**
 * Row for one LoadingPicture, showing a thumbnail, the end date as title, countdown text, a check
 * toggle and a close button. The content stays invisible until the thumbnail callback
 * onResourceReady makes it visible.
 */
public class ChartItemLayout extends ConstraintLayout
{
	/**
	 * Receives the checked state after a toggle-area tap has already flipped it, so the value
	 * passed is the new state.
	 */
	public interface OnCheckChangedListener
	{
		void onCheckChanged(boolean checked);
	}
	
	/**
	 * Notified when the close button is tapped; the row itself does nothing else on that tap.
	 */
	public interface OnCancelClickListener
	{
		void onCancel();
	}
	
	private ConstraintLayout contentLayout;
	private View blankArea;
	private ImageView closeButton;
	private TextView titleText;
	private ImageView thumbnail;
	private ImageView checkIcon;
	private TextView countdownText;
	private LoadingPictureParser.LoadingPicture item;
	/**
	 * Starts unchecked and changes only through setCheck, which also redraws the check icon to
	 * match.
	 */
	private boolean checked = false;
	private OnCancelClickListener cancelListener = null;
	private OnCheckChangedListener checkListener = null;
	
	private Layer toggleLayer = null;
	
	/**
	 * The private constructor below does not inflate anything, so the bind call here is what
	 * builds the views and loads the entry.
	 */
	public ChartItemLayout(Context context, AttributeSet attrs, LoadingPictureParser.LoadingPicture entity)
	{
		this(context, attrs);
		bind(entity);
	}
	
	private ChartItemLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	private void bindViews()
	{
		contentLayout = findViewById(2131297280);
		blankArea = findViewById(2131298470);
		closeButton = findViewById(2131297190);
		titleText = findViewById(2131298396);
		thumbnail = findViewById(2131297213);
		checkIcon = findViewById(2131297192);
		countdownText = findViewById(2131298390);
		toggleLayer = findViewById(2131297359);
	}
	
	/**
	 * Order matters: views exist only after inflate, bindViews must fill the fields before any
	 * step touches them, and loadThumbnail and bindTitle read item, which bind sets just before
	 * calling here.
	 */
	private void init()
	{
		LayoutInflater.from(getContext()).inflate(2131493137, this, true);
		bindViews();
		setVisible(View.INVISIBLE);
		
		bindBlankClick();
		bindCloseClick();
		loadThumbnail();
		bindCheckClick();
		bindTitle();
		setCountDownTimerText("");
	}
	
	//取消鍵被點到
	private void onCloseClick(View v)
	{
		if(cancelListener != null)
		{
			cancelListener.onCancel();
		}
	}
	
	//選取鍵被點到
	private void onCheckClick(View v)
	{
		// Flips before notifying so the listener sees the new value: a tap on an unchecked row
		// reports true.
		setCheck(!checked);
		if(checkListener != null)
		{
			checkListener.onCheckChanged(checked);
		}
	}
	
	//縮圖按下
	private void onThumbnailClick(View v)
	{
		// TextUtils.isEmpty is true for both null and "", so an entry without a url makes the
		// thumbnail tap do nothing.
		if(!TextUtils.isEmpty(item.url))
		{
			Intent webIntent = new Intent(getContext(), WebViewActivity.class);
			webIntent.putExtra("title", "每週主打榜");
			webIntent.putExtra("url", item.url);
			getContext().startActivity(webIntent);
		}
	}
	
	private void loadThumbnail()
	{
		RequestBuilder<Drawable> request = Glide.with(this).load(item.loadingPicturePath).centerCrop();
		request.apply(RequestOptions.bitmapTransform(new RoundedCorners(10))).listener(new RequestListener<Drawable>() 
		{
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) 
            {
                // Returning false lets Glide carry on with its default failure handling for the
                // target.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) 
            {
                // The only place the content becomes visible. onLoadFailed, which receives a
                // GlideException, leaves it hidden.
                setVisible(View.VISIBLE);
                // Returning false lets Glide still place the loaded drawable into thumbnail after
                // the row is shown.
                return false;
            }
		}).into(thumbnail);
		thumbnail.setOnClickListener(v -> onThumbnailClick(v));
	}
	
	public void bind(LoadingPictureParser.LoadingPicture item)
	{
		this.item = item;
		init();
	}
	
	/**
	 * Only swaps the icon between the checked and unchecked drawables; no listener is called, so
	 * changes made from code are not reported.
	 */
	public void setCheck(boolean check)
	{
		checked = check;
		
        int res = checked?(2131231291):(2131231297);
        checkIcon.setImageDrawable(ContextCompat.getDrawable(checkIcon.getContext(), res));
	}
	
	//不做任何事
	private static void onBlankClick(View v)
	{
	}
	
	private void bindBlankClick()
	{
		// Setting a click listener makes the blank area clickable, so taps there are consumed
		// instead of reaching views beneath it.
		blankArea.setOnClickListener(v -> onBlankClick(v));
	}
	
	private void bindCloseClick()
	{
		closeButton.setOnClickListener(v -> onCloseClick(v));
	}
	
	private void bindCheckClick()
	{
		toggleLayer.setOnClickListener(v -> onCheckClick(v));
	}
	
	private void bindTitle()
	{
		titleText.setText(item.endDate);
	}
	
	public boolean isChecked()
	{
		return checked;
	}
	
	/**
	 * Returns the text last given to setCountDownTimerText, which init sets to empty.
	 */
	public String getCountDownTimerText()
	{
		return countdownText.getText().toString();
	}
	
	public void setCancelBtnListener(OnCancelClickListener listener)
	{
		cancelListener = listener;
	}
	
	public void setCheckBtnListener(OnCheckChangedListener listener)
	{
		checkListener = listener;
	}
	
	public void setCountDownTimerText(String text)
	{
		countdownText.setText(text);
	}
	
	public void setVisible(int visible)
	{
		contentLayout.setVisibility(visible);
	}
}
