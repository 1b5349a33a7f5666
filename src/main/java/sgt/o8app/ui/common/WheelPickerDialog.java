/*
 * Shows up to three scrolling wheels, with the view ids year, month and day, in a full-screen
 * dialog, and reports wheel moves, button taps and cancellation to a WheelPickerListener.
 * newInstance keeps the context, mode and show listener in fields and puts the scale and
 * button-layout flag in the arguments. onCreateView then inflates the layout, shows or hides
 * wheels by mode and wires the click and change handlers. After the view exists, callers fill the
 * wheels with setWheelRange, setWheelItems or setCascadeItems. In mode 0, updateDays caps the
 * month and day wheels so that no date after today can be picked in the last year; in mode 1, a
 * year change reloads the day wheel from that year's list. setListener must be called before any
 * wheel moves or any tap or cancel happens, because every callback path calls listener directly.
 */
package sgt.o8app.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.util.AppLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

import sgt.o8app.R;

public class WheelPickerDialog extends DialogFragment
{
	/**
	 * The context, mode and show listener are held only in fields, not in the arguments Bundle, so
	 * they are set only by newInstance.
	 */
	private Context context;
	// 0: year/month/day date, 1: cascading lists, 2: no year wheel, 4: no day wheel and no buttons
	private int mode;
	private WheelView yearWheel, monthWheel, dayWheel;
	private ImageView divider;
	private LinearLayout buttonLayout;
	private CustomButton firstButton, secondButton, thirdButton;
	private RelativeLayout cancelArea;
	/**
	 * These are the year range given to setWheelRange for wheel 0. updateDays maps a year-wheel
	 * index to the year startValue + index, and treats endValue as the year whose months and days
	 * are capped.
	 */
	private int startValue, endValue;
	/**
	 * These hold today's month (1-based) and day of month, taken when the year range is set; they
	 * are the caps updateDays applies in the end year.
	 */
	private int maxDay, maxMonth;
	/**
	 * The scale is read from the arguments and applied both to the whole dialog view and to each
	 * newly inflated wheel item.
	 */
	private double scale;
	
	/**
	 * Holds one day-item list per year-wheel position, used in cascading mode; it is replaced
	 * wholesale by setCascadeItems.
	 */
	private List<List<String>> dayItemLists = new ArrayList<List<String>>();

	private WheelPickerListener listener;
	private DialogInterface.OnShowListener showListener;

	/**
	 * Builds the fragment and stores values needed before onCreateView. Only scale and
	 * isShowButtonLayout go into the arguments Bundle that onCreateView reads back.
	 */
	public static WheelPickerDialog newInstance(Context context, double scale, boolean isShowButtonLayout,
			int mode, DialogInterface.OnShowListener showListener)
	{
		WheelPickerDialog wheelSelectorDialog = new WheelPickerDialog();
		wheelSelectorDialog.setShowListener(showListener);
		wheelSelectorDialog.setContext(context);
		wheelSelectorDialog.setMode(mode);

		Bundle arguments = new Bundle();
		arguments.putDouble("scale", scale);
		arguments.putBoolean("isShowButtonLayout", isShowButtonLayout);
		wheelSelectorDialog.setArguments(arguments);
		return wheelSelectorDialog;
	}

	/**
	 * Replaces the day wheel with the list at index targetMonth, which the handler passes as the
	 * year-wheel position, and resets the wheel to its first item. An index outside dayItemLists
	 * makes List.get throw.
	 */
	private void loadDayItems(int targetMonth)
	{
		ObjectArrayWheelAdapter<String> daysAdapter = new ObjectArrayWheelAdapter<String>(context,
				dayItemLists.get(targetMonth).toArray(new String[dayItemLists.get(targetMonth).size()]));

		daysAdapter.setItemResource(R.layout.wheel_text_view);
		daysAdapter.setItemTextResource(R.id.wheel_text_view_tv);
		dayWheel.setViewAdapter(daysAdapter);
		dayWheel.setCurrentItem(0);
	}
	
	/**
	 * Button indexes 0, 1 and 2 map to the first, second and third buttons, and any other value
	 * does nothing. Call this only after onCreateView, since the button fields are set there.
	 */
	public void setButtonText(int button, String text)
	{
		switch (button)
		{
		case 0:
			firstButton.setText(text);
			break;
		case 1:
			secondButton.setText(text);
			break;
		case 2:
			thirdButton.setText(text);
			break;
		}
	}
	
	// method to set wheel items with range of values
	public void setWheelRange(int wheelType, int initialValue, int end, int start)
	{
		// The adapter shows index i as start + i, so initialValue is turned into an index. For
		// example, start 1950 and initialValue 1990 give index 40.
		RangeWheelAdapter rangeWheelAdapter = new RangeWheelAdapter(context, start, end);
		rangeWheelAdapter.setItemResource(R.layout.wheel_text_view);
		rangeWheelAdapter.setItemTextResource(R.id.wheel_text_view_tv);
		int initialValueIndex = initialValue - start;
		switch (wheelType)
		{
		// Records the year range and today's caps. Calendar.MONTH is 0-based, hence the +1: on 15
		// March, maxMonth is 3 and maxDay is 15.
		case 0:
			startValue = start;
			endValue = end;
			Calendar cal = Calendar.getInstance();
			maxMonth = cal.get(Calendar.MONTH) + 1;
			maxDay = cal.get(Calendar.DATE);
			yearWheel.setViewAdapter(rangeWheelAdapter);
			yearWheel.setCurrentItem(initialValueIndex);
			break;
		case 1:
			monthWheel.setViewAdapter(rangeWheelAdapter);
			monthWheel.setCurrentItem(initialValueIndex);
			break;
		case 2:
			dayWheel.setViewAdapter(rangeWheelAdapter);
			dayWheel.setCurrentItem(initialValueIndex);
			break;
		}
		// updateDays runs for every wheel type and installs its own month and day adapters, with
		// positions clamped. It relies on startValue and endValue from a prior wheel-0 call.
		updateDays();
	}

	// method to set wheel items with list of items
	public void setWheelItems(List<String> items, int currentItem)
	{
		// Fills only the year wheel with arbitrary strings, with no date logic involved.
		final ListWheelAdapter yearsAdapter = new ListWheelAdapter(context, items);
		yearWheel.setViewAdapter(yearsAdapter);
		yearWheel.setCurrentItem(currentItem);
	}

	// method to set cascading items
	public void setCascadeItems(List<List<String>> itemList, List<String> items, int currentYearCascadeVal,
			int currentMonthCascadeVal)
	{
		// The year wheel gets the items, and the day wheel gets the list belonging to the chosen
		// year position.
		dayItemLists = itemList;
		final TextListWheelAdapter yearsAdapter = new TextListWheelAdapter(context, items);
		yearWheel.setViewAdapter(yearsAdapter);

		ObjectArrayWheelAdapter<String> daysAdapter = new ObjectArrayWheelAdapter<String>(context,
				dayItemLists.get(currentYearCascadeVal).toArray(new String[dayItemLists.get(currentYearCascadeVal).size()]));
		daysAdapter.setItemResource(R.layout.wheel_text_view);
		daysAdapter.setItemTextResource(R.id.wheel_text_view_tv);
		dayWheel.setViewAdapter(daysAdapter);

		// The year is positioned before the day. In mode 1, a year change reaching
		// wheelChangehandler reloads the day wheel and resets it to 0, so setting the day
		// afterwards keeps the requested day.
		yearWheel.setCurrentItem(currentYearCascadeVal);
		dayWheel.setCurrentItem(currentMonthCascadeVal);

	}

	public void setSelectedItem(int wheelType, int position)
	{
		// All wheels stop first so that a fling still in progress does not carry a wheel away from
		// the position being set. wheelType 0, 1 and 2 select year, month and day; any other value
		// only stops scrolling.
		yearWheel.stopScrolling();
		monthWheel.stopScrolling();
		dayWheel.stopScrolling();
		switch (wheelType)
		{
		case 0:
			yearWheel.setCurrentItem(position);
			break;
		case 1:
			monthWheel.setCurrentItem(position);
			break;
		case 2:
			dayWheel.setCurrentItem(position);
			break;
		}
	}

	/**
	 * Reports each wheel move as a wheel number (0 year, 1 month, 2 day) and the new item index,
	 * not the shown value. In mode 0, a year or month move first recomputes the month and day
	 * ranges; in mode 1, a year move reloads the day list for that year.
	 */
	private OnWheelChangedListener wheelChangehandler = new OnWheelChangedListener()
	{

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue)
		{
			int wheelId = wheel.getId();
			if (mode == 0)
			{
				if (wheelId == R.id.year || wheelId == R.id.month)
				{
					updateDays();
				}
			}

			if (wheelId == R.id.year)
			{
				listener.onValueChanged(0, newValue);
				if (mode == 1)
					loadDayItems(newValue);
			}
			else if (wheelId == R.id.month)
			{
				listener.onValueChanged(1, newValue);
			}
			else if (wheelId == R.id.day)
			{
				listener.onValueChanged(2, newValue);
			}
		}
	};

	/**
	 * Rebuilds the month and day wheels for the selected year so that positions stay inside the
	 * valid range, clamping the current indexes down rather than resetting them.
	 */
	void updateDays()
	{
		Calendar cal = Calendar.getInstance();
		// For example, startValue 1950 with year index 40 gives curYear 1990.
		final int curYear = startValue + yearWheel.getCurrentItem();
		// In the end year, only months 1..maxMonth are offered.
		if (endValue == curYear)
		{
			RangeWheelAdapter rangeWheelAdapter = new RangeWheelAdapter(context, 1, maxMonth);
			rangeWheelAdapter.setItemResource(R.layout.wheel_text_view);
			rangeWheelAdapter.setItemTextResource(R.id.wheel_text_view_tv);
			monthWheel.setViewAdapter(rangeWheelAdapter);
			
			// Clamps the month to the last allowed one. With maxMonth 3 and month index 7, the
			// index becomes 2 (March).
			int curMonth = Math.min(maxMonth - 1, monthWheel.getCurrentItem());

			// The wheel scrolls with animation when the clamped month is not the last allowed
			// month, and jumps straight there when it is.
			if (curMonth != maxMonth - 1)
			{
				monthWheel.setCurrentItem(curMonth, true);
			}
			else
			{
				monthWheel.setCurrentItem(curMonth);
			}

			// When the selected month is today's month, days are capped at maxDay. With maxDay 15
			// and day index 20, the index becomes 14.
			if (maxMonth == monthWheel.getCurrentItem() + 1)
			{
				int curDay = Math.min(maxDay - 1, dayWheel.getCurrentItem());
				AppLogger.info("CurrentDay : " + curDay + " MaxDay : " + maxDay + " Right : "
						+ dayWheel.getCurrentItem());
				RangeWheelAdapter adapter = new RangeWheelAdapter(context, 1, maxDay);
				adapter.setItemResource(R.layout.wheel_text_view);
				adapter.setItemTextResource(R.id.wheel_text_view_tv);
				dayWheel.setViewAdapter(adapter);
				if (curDay != maxDay - 1)
				{
					dayWheel.stopScrolling();
					dayWheel.setCurrentItem(curDay, true);
				}
				else
				{
					dayWheel.setCurrentItem(curDay);
				}
			}
			else
			{
				// For an earlier month of the end year, the day count is that month's real length.
				// The month-wheel index is 0-based, like Calendar.MONTH, so index 1 means
				// February.
				cal.set(Calendar.YEAR, curYear);
				cal.set(Calendar.MONTH, monthWheel.getCurrentItem());
				// DATE is set to 1 before getActualMaximum so that a carried-over day such as 31
				// cannot roll a lenient Calendar into the next month and give the wrong length.
				cal.set(Calendar.DATE, 1);
				dayWheel.stopScrolling();
				int numDays = cal.getActualMaximum(Calendar.DATE);
				int curDay = Math.min(numDays - 1, dayWheel.getCurrentItem());
				AppLogger.info("CurrentDay : " + curDay + " MaxDay : " + numDays + " Right : "
						+ dayWheel.getCurrentItem());
				RangeWheelAdapter adapter = new RangeWheelAdapter(context, 1, numDays);
				adapter.setItemResource(R.layout.wheel_text_view);
				adapter.setItemTextResource(R.id.wheel_text_view_tv);
				dayWheel.setViewAdapter(adapter);
				dayWheel.setCurrentItem(curDay, true);
			}

		}
		else
		{
			// Years before the end year allow all days of the selected month and all twelve
			// months.
			cal.set(Calendar.YEAR, curYear);
			cal.set(Calendar.MONTH, monthWheel.getCurrentItem());
			cal.set(Calendar.DATE, 1);
			dayWheel.stopScrolling();
			// For example, February 2024 gives 29, so a day index of 30 is clamped to 28.
			int numDays = cal.getActualMaximum(Calendar.DATE);
			int curDay = Math.min(numDays - 1, dayWheel.getCurrentItem());
			AppLogger.info("CurrentDay : " + curDay + " MaxDay : " + numDays + " Right : " + dayWheel.getCurrentItem());
			RangeWheelAdapter adapter = new RangeWheelAdapter(context, 1, numDays);
			adapter.setItemResource(R.layout.wheel_text_view);
			adapter.setItemTextResource(R.id.wheel_text_view_tv);
			dayWheel.setViewAdapter(adapter);
			dayWheel.setCurrentItem(curDay, true);

			// The month wheel is set to 1..12 after the day count is computed, so a range capped
			// earlier in the end year is lifted when a different year is selected.
			RangeWheelAdapter monthAdapter = new RangeWheelAdapter(context, 1, 12);
			monthAdapter.setItemResource(R.layout.wheel_text_view);
			monthAdapter.setItemTextResource(R.id.wheel_text_view_tv);
			monthWheel.setViewAdapter(monthAdapter);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog d = super.onCreateDialog(savedInstanceState);
		d.setOnShowListener(showListener);
		// Stretches the dialog window to fill the screen, so the cancel area can take touches
		// around the wheels.
		d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return d;
	}

	/**
	 * Maps view ids to button numbers 0 to 2. A tap on the cancel area reports onCancelled, but
	 * nothing here dismisses the dialog.
	 */
	private View.OnClickListener buttonClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.first_btn:
				listener.onButtonClicked(0);
				break;
			case R.id.second_btn:
				listener.onButtonClicked(1);
				break;
			case R.id.third_btn:
				listener.onButtonClicked(2);
				break;
			case R.id.cancel_area:
				listener.onCancelled();
				break;
			}
		}
	};

	/**
	 * System cancellation, such as a back press, also reports onCancelled, so the listener can
	 * hear it from this path as well as from the cancel area.
	 */
	@Override
	public void onCancel(DialogInterface dialog)
	{
		super.onCancel(dialog);
		listener.onCancelled();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The dialog is cancelable and uses the frameless style, so the layout itself draws the
		// whole dialog surface.
		setCancelable(true);
		setStyle(
					DialogFragment.STYLE_NO_FRAME, R.style.PaymentDialogStyle);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// getArguments must return the Bundle built in newInstance; a fragment created any other
		// way has no arguments here.
		scale = getArguments().getDouble("scale");
		boolean showButtonLayout = getArguments().getBoolean("isShowButtonLayout");
		View v = inflater.inflate(R.layout.dialog_wheel_select, container, false);
		cancelArea = (RelativeLayout) v.findViewById(R.id.cancel_area);
		buttonLayout = (LinearLayout) v.findViewById(R.id.button_layout);
		firstButton = (CustomButton) v.findViewById(R.id.first_btn);
		secondButton = (CustomButton) v.findViewById(R.id.second_btn);
		thirdButton = (CustomButton) v.findViewById(R.id.third_btn);
		yearWheel = (WheelView) v.findViewById(R.id.year);
		monthWheel = (WheelView) v.findViewById(R.id.month);
		dayWheel = (WheelView) v.findViewById(R.id.day);
		divider = (ImageView) v.findViewById(R.id.divider);

		// The button layout is only ever made visible here. When the flag is false, the layout
		// file's own visibility applies unless mode 4 hides it.
		if (showButtonLayout)
			buttonLayout.setVisibility(View.VISIBLE);
		// Mode 0 reveals the month wheel and divider; mode 4 removes the day wheel and the
		// buttons; mode 2 removes the year wheel. Other modes keep the layout defaults.
		if (mode == 0)
		{
			monthWheel.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);
		}
		else if (mode == 4)
		{
			dayWheel.setVisibility(View.GONE);
			buttonLayout.setVisibility(View.GONE);
		}
		else if (mode == 2)
		{
			yearWheel.setVisibility(View.GONE);
		}
		// All three wheels get transparent backgrounds, no shadows and three visible rows, so
		// their look comes from the dialog layout.
		yearWheel.setWheelBackground(android.R.color.transparent);
		yearWheel.setWheelForeground(android.R.color.transparent);
		yearWheel.setDrawShadows(false);
		yearWheel.setVisibleItems(3);

		monthWheel.setWheelBackground(android.R.color.transparent);
		monthWheel.setWheelForeground(android.R.color.transparent);
		monthWheel.setDrawShadows(false);
		monthWheel.setVisibleItems(3);

		dayWheel.setWheelBackground(android.R.color.transparent);
		dayWheel.setWheelForeground(android.R.color.transparent);
		dayWheel.setDrawShadows(false);
		dayWheel.setVisibleItems(3);

		cancelArea.setOnClickListener(buttonClickListener);
		firstButton.setOnClickListener(buttonClickListener);
		secondButton.setOnClickListener(buttonClickListener);
		thirdButton.setOnClickListener(buttonClickListener);
		// One shared handler serves all three wheels and tells them apart by view id.
		yearWheel.addChangingListener(wheelChangehandler);
		monthWheel.addChangingListener(wheelChangehandler);
		dayWheel.addChangingListener(wheelChangehandler);

		// Scaling runs last, once visibility is settled. Item views inflated later are scaled
		// separately by each adapter.
		ViewScaler.scaleView(v, scale);
		return v;
	}

	/**
	 * Backs the year wheel for setWheelItems with a list of strings; the list is held by
	 * reference, not copied.
	 */
	private class ListWheelAdapter extends AbstractWheelTextAdapter
	{
		// Items
		private List<String> items;

		/**
		 * Constructor
		 */
		protected ListWheelAdapter(Context context, List<String> items)
		{
			super(context, R.layout.wheel_text_view, 0);
			setItemTextResource(R.id.wheel_text_view_tv);

			this.items = items;
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent)
		{
			// Indexes outside 0..size-1 return null instead of a view.
			if (index >= 0 && index < getItemsCount())
			{
				if (cachedView == null)
				{
					// A fresh item view is scaled once here; reused views were already scaled when
					// first made.
					cachedView = inflater.inflate(R.layout.wheel_text_view, parent, false);
					ViewScaler.scaleView(cachedView, scale);
				}
				TextView textView = (TextView) cachedView.findViewById(R.id.wheel_text_view_tv);
				if (textView != null)
				{
					CharSequence text = getItemText(index);
					// A null item text shows as an empty string.
					if (text == null)
					{
						text = "";
					}
					textView.setText(text);

					// The library's default text styling is applied only when items use its
					// built-in text-view resource.
					if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE)
					{
						configureTextView(textView);
					}
				}
				return cachedView;
			}
			return null;
		}

		@Override
		public int getItemsCount()
		{
			return items.size();
		}

		protected CharSequence getItemText(int index)
		{
			return items.get(index);
		}
	}

	/**
	 * Backs the cascading year wheel with a string list; its item rendering is the same as
	 * ListWheelAdapter's.
	 */
	private class TextListWheelAdapter extends AbstractWheelTextAdapter
	{
		// Items
		private List<String> items;

		/**
		 * Constructor
		 */
		protected TextListWheelAdapter(Context context, List<String> items)
		{
			super(context, R.layout.wheel_text_view, 0);
			setItemTextResource(R.id.wheel_text_view_tv);
			this.items = items;
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent)
		{
			if (index >= 0 && index < getItemsCount())
			{
				if (cachedView == null)
				{
					cachedView = inflater.inflate(R.layout.wheel_text_view, parent, false);
					ViewScaler.scaleView(cachedView, scale);
				}
				TextView textView = (TextView) cachedView.findViewById(R.id.wheel_text_view_tv);
				if (textView != null)
				{
					CharSequence text = getItemText(index);
					if (text == null)
					{
						text = "";
					}
					textView.setText(text);

					if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE)
					{
						configureTextView(textView);
					}
				}
				return cachedView;
			}
			return null;
		}

		@Override
		public int getItemsCount()
		{
			return items.size();
		}

		protected CharSequence getItemText(int index)
		{
			return items.get(index);
		}
	}

	/**
	 * Backs the cascading day wheel from an array of one year's day items, adding the dialog's
	 * scaled item rendering.
	 */
	private class ObjectArrayWheelAdapter<T> extends ArrayWheelAdapter<T>
	{
		/**
		 * Constructor
		 * 
		 * @param context
		 *            the current context
		 * @param items
		 *            the items
		 */
		public ObjectArrayWheelAdapter(Context context, T[] items)
		{
			super(context, items);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent)
		{
			if (index >= 0 && index < getItemsCount())
			{
				if (cachedView == null)
				{
					cachedView = inflater.inflate(R.layout.wheel_text_view, parent, false);
					ViewScaler.scaleView(cachedView, scale);
				}
				TextView textView = (TextView) cachedView.findViewById(R.id.wheel_text_view_tv);
				if (textView != null)
				{
					CharSequence text = getItemText(index);
					if (text == null)
					{
						text = "";
					}
					textView.setText(text);

					if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE)
					{
						configureTextView(textView);
					}
				}
				return cachedView;
			}
			return null;
		}
	}

	/**
	 * A numeric wheel where index i shows minValue + i, which is why the code above converts
	 * values to indexes by subtracting the start.
	 */
	private class RangeWheelAdapter extends NumericWheelAdapter
	{

		/**
		 * Constructor
		 * 
		 * @param context
		 *            the current context
		 * @param minValue
		 *            the wheel min value
		 * @param maxValue
		 *            the wheel max value
		 */
		public RangeWheelAdapter(Context context, int minValue, int maxValue)
		{
			super(context, minValue, maxValue);
		}
		
		@Override
		public View getItem(int index, View cachedView, ViewGroup parent)
		{
			if (index >= 0 && index < getItemsCount())
			{
				if (cachedView == null)
				{
					cachedView = inflater.inflate(R.layout.wheel_text_view, parent, false);
					ViewScaler.scaleView(cachedView, scale);
				}
				TextView textView = (TextView) cachedView.findViewById(R.id.wheel_text_view_tv);
				if (textView != null)
				{
					CharSequence text = getItemText(index);
					if (text == null)
					{
						text = "";
					}
					textView.setText(text);

					if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE)
					{
						configureTextView(textView);
					}
				}
				return cachedView;
			}
			return null;
		}

		/**
		 * Numeric items use the sans-serif typeface on top of the library's default styling.
		 */
		@Override
		protected void configureTextView(TextView view)
		{
			super.configureTextView(view);
			view.setTypeface(Typeface.SANS_SERIF);
		}
	}

	/**
	 * The private setters are called only from newInstance.
	 */
	private void setContext(Context context)
	{
		this.context = context;
	}

	private void setShowListener(DialogInterface.OnShowListener showListener)
	{
		this.showListener = showListener;
	}

	private void setMode(int mode)
	{
		this.mode = mode;
	}

	public void setListener(WheelPickerListener listener)
	{
		this.listener = listener;
	}

	/**
	 * whichWheel is 0 for year, 1 for month and 2 for day, and value is the wheel item index.
	 * whichButton is 0, 1 or 2, in the same order as setButtonText.
	 */
	public interface WheelPickerListener
	{
		public void onValueChanged(int whichWheel, int value);

		public void onCancelled();

		public void onButtonClicked(int whichButton);

	}

}
