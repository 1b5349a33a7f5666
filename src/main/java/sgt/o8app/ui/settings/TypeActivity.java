package sgt.o8app.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.base.BaseActivity;
import app.util.ScaledHelper;

import java.util.ArrayList;
import java.util.HashMap;

import sgt.o8app.R;
import sgt.o8app.ui.common.ViewScaler;

public class TypeActivity extends BaseActivity
{
	private enum ListItem { TITLE }
	private ListView listView;
	/**
	 * labelIds and typeValues are parallel: row i returns typeValues[i], so both arrays must keep
	 * the same length and order.
	 */
	private int[] labelIds = { R.string.Bag_Novice_Card, R.string.Bag_ACard, R.string.Bag_Member_Card };
	private final int[] typeValues = { 0, 1, 2 };
	private View.OnClickListener cancelListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			switch (id)
			{
				case R.id.title_bar_back:
					// The back button reports a cancel so the caller gets no Type extra.
					setResult(RESULT_CANCELED);
					finish();
					break;
				default:
					break;
			}
		}
	};

	private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The spacer header shifts every list position by one; tapping the first row gives
			// position 1, header count 1, index 0, and returns Type 0.
			int itemIndex = position - listView.getHeaderViewsCount();
			Intent intent = new Intent();
			intent.putExtra( "Type", typeValues[itemIndex] );
			setResult(RESULT_OK, intent);
			finish();
		}
	};

	@Override
	protected int getLayoutResId()
	{
		return R.layout.activity_list;
	}

	@Override
	protected String getPageName() {
		return this.getClass().getName();
	}

	@Override
	protected void onInitialize() {
		setupToolbar();
		initListView();
	}

	@Override
	protected void onResumed()
	{
		trackScreen("bag_gamecard_filter_card_page");
	}

	private void initListView()
	{
		listView = (ListView) findViewById(R.id.listView);
		AbsListView.LayoutParams layoutParam = new AbsListView.LayoutParams(
			AbsListView.LayoutParams.MATCH_PARENT,
			(int) getResources().getDimension( R.dimen.spacing_h_012pt ) );
		View footerView = new View(this);
		footerView.setLayoutParams(layoutParam);
		View headerView = new View(this);
		headerView.setLayoutParams(new AbsListView.LayoutParams(layoutParam));
		// Scaled before they are attached so the spacer height matches the scaled rows.
		ViewScaler.scaleView( footerView, ScaledHelper.getMinScale() );
		ViewScaler.scaleView( headerView, ScaledHelper.getMinScale() );
		// Header and footer are added as not selectable, so taps on them never reach itemListener
		// and never index typeValues.
		listView.addHeaderView( headerView, null, false );
		listView.addFooterView( footerView, null, false );
		listView.setOnItemClickListener(itemListener);
		loadTypes();
	}

	private void setupToolbar()
	{
		setTitle(R.string.Dialog_Select_Gift_Type_Title);
		setBackListener(cancelListener);
		setRightVisible(false);
	}

	private void loadTypes()
	{
		ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < labelIds.length; ++i)
		{
			HashMap<String, String> item = new HashMap<String, String>();
			item.put(ListItem.TITLE.toString(), getString(labelIds[i]));
			items.add(item);
		}
		TypeAdapter typeAdapter = new TypeAdapter(this, items);
		listView.setAdapter(typeAdapter);
	}

	private class TypeAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		private ArrayList<HashMap<String, String>> items;

		public TypeAdapter(Context context, ArrayList<HashMap<String, String>> items)
		{
			this.inflater = LayoutInflater.from(context);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			TypeViewHolder holder = null;
			if ( convertView == null )
			{
				convertView = inflater.inflate(R.layout.item_text, parent, false);
				holder = new TypeViewHolder(
					(TextView) convertView.findViewById(R.id.title),
					convertView.findViewById( R.id.divider ) );
				convertView.setTag(holder);
				ViewScaler.scaleView(convertView, ScaledHelper.getMinScale());
			}
			else
			{
				holder = (TypeViewHolder) convertView.getTag();
			}
			String title = items.get(position).get(ListItem.TITLE.toString()).toString();
			holder.title.setText(title);
			holder.title.setTextColor( getResources().getColor(R.color.Gray_Dark) );
			// Positions here are adapter positions without the header, so 0 is the first real row;
			// a lone row gets the single-item background, otherwise top, bottom or middle.
			if ( items.size() == 1 )
			{
				convertView.setBackgroundResource(R.drawable.bg_listview_only_one);
			}
			else if ( position == 0 )
			{
				convertView.setBackgroundResource(R.drawable.bg_listview_top);
			}
			else if ( position == items.size() - 1 )
			{
				convertView.setBackgroundResource(R.drawable.bg_listview_bottom);
			}
			else
			{
				convertView.setBackgroundResource(R.drawable.bg_listiem_middle);
			}
			// The last row has no divider, since the bottom background closes the group.
			holder.divider.setVisibility( position == items.size() - 1 ? View.GONE : View.VISIBLE );
			return convertView;
		}

		@Override
		public int getCount()
		{
			return items.size();
		}

		@Override
		public Object getItem(int position)
		{
			return items.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		private class TypeViewHolder
		{
			private TextView title;
			private View divider;

			public TypeViewHolder( TextView title, View divider )
			{
				this.title = title;
				this.divider = divider;
			}
		}
	}
}
