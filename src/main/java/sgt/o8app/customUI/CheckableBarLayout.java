/*
 * Inflates a bar with a cancel button and a toggle area, and reports taps through
 * ChartItemLayout's two listener interfaces. The constructor inflates and binds at once, then
 * hides the content, which stays hidden until a caller passes View.VISIBLE to setVisible. A
 * toggle-area tap flips the checked state, redraws the check button and reports the new value.
 */
package sgt.o8app.customUI;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.helper.widget.Layer;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.pelvitix.laozi.R;

public class CheckableBarLayout extends ConstraintLayout
{
	private ConstraintLayout contentLayout;
	private View blankArea;
	private ImageView cancelButton;
	private ImageView checkButton;
	private boolean checked = false;
	private ChartItemLayout.OnCancelClickListener cancelListener = null;
	private ChartItemLayout.OnCheckChangedListener checkListener = null;
	
	private Layer toggleLayer = null;
	
	public CheckableBarLayout(@NonNull Context context) 
	{
		super(context);
		init();
	}
	
	private void bindViews()
	{
		contentLayout = findViewById(2131297280);
		blankArea = findViewById(2131298470);
		cancelButton = findViewById(2131297190);
		checkButton = findViewById(2131297192);
		toggleLayer = findViewById(2131297359);
	}
	
	/**
	 * Every view field is null until inflate and bindViews run, so those two steps must come
	 * before the visibility change and click bindings.
	 */
	private void init()
	{
		LayoutInflater.from(getContext()).inflate(2131493135, this, true);
		bindViews();
		setVisible(View.INVISIBLE);
		
		bindBlankClick();
		bindCancelClick();
		bindCheckClick();
	}
	
	//取消鍵被點到
	private void onCancelClick(View v)
	{
		if(cancelListener != null)
		{
			cancelListener.onCancel();
		}
	}
	
	//選取鍵被點到
	private void onCheckClick(View v)
	{
		// Flips first so the listener receives the new state, e.g. true after tapping an unchecked
		// bar.
		setCheck(!checked);
		if(checkListener != null)
		{
			checkListener.onCheckChanged(checked);
		}
	}
	
	/**
	 * Redraws the check button without calling the listener, so only a tap is reported.
	 */
	public void setCheck(boolean check)
	{
		checked = check;
		
        int res = checked?(2131231183):(2131231186);
        checkButton.setImageDrawable(ContextCompat.getDrawable(checkButton.getContext(), res));
	}
	
	//不做任何事
	private static void onBlankClick(View v)
	{
	}
	
	private void bindBlankClick()
	{
		// The click listener makes the blank area clickable, so its taps are consumed and go no
		// further.
		blankArea.setOnClickListener(v -> onBlankClick(v));
	}
	
	private void bindCancelClick()
	{
		cancelButton.setOnClickListener(v -> onCancelClick(v));
	}
	
	private void bindCheckClick()
	{
		toggleLayer.setOnClickListener(v -> onCheckClick(v));
	}
	
	public boolean isChecked()
	{
		return checked;
	}
	
	public void setCancelBtnListener(ChartItemLayout.OnCancelClickListener listener)
	{
		cancelListener = listener;
	}
	
	public void setCheckBtnListener(ChartItemLayout.OnCheckChangedListener listener)
	{
		checkListener = listener;
	}
	
	public void setVisible(int visible)
	{
		contentLayout.setVisibility(visible);
	}
}
