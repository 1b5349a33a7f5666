/*
 * Lets the user pick one reclaim method from a single-choice list and returns that choice to the
 * caller. The starting index arrives as the int extra "ReclaimWay". Tapping an item stores its
 * position in selectedWay and redraws the list. WayAdapter reads both wayNames and selectedWay on
 * every call. The title bar back button returns RESULT_OK with the chosen name under "ReclaimWay"
 * and its index under "ReclaimSelected".
 */
package sgt.o8app.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import sgt.o8app.R;

public class ReclaimPasswordActivity extends BaseActivity
{
	private ListView listView = null;
	private WayAdapter wayAdapter = null;
	private List<String> wayNames = new ArrayList<String>();
	/**
	 * The position of each option is the index returned to the caller, which logs index 0 as "Sms"
	 * and any other index as "Mail".
	 */
	private String [] wayOptions = {"手機簡訊", "E-Mail"};
	/**
	 * Replaced in initWayList by the caller's extra; Bundle.getInt yields 0 when the key is
	 * absent.
	 */
	private int selectedWay = 1;

	class ViewHolder
	{
		TextView label;
		ImageView icon;
	}

	private OnClickListener confirmListener = new OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			switch (view.getId())
			{
				case R.id.title_bar_back:
					Intent returnIntent = new Intent();
					// Back is the only exit and it always confirms, so the current selection is
					// returned even when the user tapped nothing.
					returnIntent.putExtra("ReclaimWay", wayNames.get(selectedWay));
					returnIntent.putExtra("ReclaimSelected", selectedWay);
					setResult(Activity.RESULT_OK, returnIntent);

					finish();
					break;
				default:
			}
		}
	};

	private OnItemClickListener itemClickListener = new OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The position equals the index in wayNames because the adapter maps rows one to one;
			// notifyDataSetChanged makes getView redraw, so only the new row shows the filled
			// radio.
			selectedWay = position;
			wayAdapter.notifyDataSetChanged();
		}
	};

	private void initWayList()
	{
		listView = (ListView) findViewById(R.id.lv_way);
		listView.setOnItemClickListener(itemClickListener);
		wayAdapter = new WayAdapter();
		listView.setAdapter(wayAdapter);

		Bundle extras = getIntent().getExtras();
		selectedWay = extras.getInt("ReclaimWay");

		// clear() keeps a repeated call from duplicating entries; because the adapter reads
		// wayNames on each call, the list can be filled after setAdapter.
		wayNames.clear();
		for (int i = 0; i < wayOptions.length; i++)
		{
			wayNames.add(wayOptions[i]);
		}
	}

	private void initTopBar()
	{
		setTitle(R.string.retrieve_password_reclaim_by);
		setBackListener(confirmListener);
		setRightVisible(false);
	}

	@Override
	protected void onInitialize()
	{
		// Set up the top bar.
		initTopBar();

		// init way list
		initWayList();
	}

	private class WayAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return wayNames.size();
		}

		@Override
		public Object getItem(int position)
		{
			return wayNames.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if (convertView == null)
			{
				LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
				convertView = inflater.inflate(R.layout.listitem_way, parent, false);
				holder = new ViewHolder();
				holder.label = (TextView) convertView.findViewById(R.id.tv_label);
				holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			holder.label.setText(wayNames.get(position));
			if (position == selectedWay)
			{
				holder.icon.setImageResource(R.drawable.ic_radio_on);
			}
			else
			{
				holder.icon.setImageResource(R.drawable.ic_radio_off);
			}

			// Rounded backgrounds follow the row position: a lone row gets top_bottom, the first
			// row top, the last row bottom and any other row middle. With the two options here,
			// row 0 gets top and row 1 gets bottom.
			if (wayNames.size() == 1)
			{
				convertView.setBackgroundResource(R.drawable.list_selector_top_bottom);
			}
			else if (position == 0)
			{
				convertView.setBackgroundResource(R.drawable.list_selector_top);
			}
			else if (position == (wayNames.size() - 1))
			{
				convertView.setBackgroundResource(R.drawable.list_selector_bottom);
			}
			else
			{
				convertView.setBackgroundResource(R.drawable.list_selector_middle);
			}

			return convertView;
		}
	}

	@Override
	protected void onResumed()
	{
		trackScreen("retrieve_password_get_way_page");
	}

	@Override
	protected int getLayoutResId()
	{
		return R.layout.activity_reclaim_password;
	}

	@Override
	protected String getPageName()
	{
		return getClass().getName();
	}
}
