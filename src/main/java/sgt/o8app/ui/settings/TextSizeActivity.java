package sgt.o8app.ui.settings;

import android.content.Context;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.base.SettingsPageActivity;
import app.util.ScaledHelper;

import java.util.ArrayList;
import java.util.List;

import sgt.o8app.R;
import sgt.o8app.main.AppConfig;
import sgt.o8app.ui.common.ViewScaler;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

public class TextSizeActivity extends SettingsPageActivity
{
	private ListView listView = null;
	/**
	 * Index i of this array is also the index into AppConfig.iconResIds for the row's font size
	 * and the value saved as chatFontSizeIndex, so the order and length must stay in step with
	 * that array.
	 */
	private final int[] textLabelIds = { R.string.Text_VerySmall, R.string.Text_Small,
		R.string.Text_Normal, R.string.Text_Large, R.string.Text_VeryLarge	};
	private TextSizeAdapter adapter = null;
	private List<TextSizeItem> items = null;
	private int selectedIndex = 0;

	private View.OnClickListener backClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			int id = view.getId();
			switch (id)
			{
				case R.id.button_action:
					finish();
					overridePendingTransition(0, 0);
					break;
				default:
					break;
			}
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Clear the old flag before moving selectedIndex, so that only one row is ever marked.
			items.get(selectedIndex).selected = false;
			selectedIndex = position;
			items.get(selectedIndex).selected = true;
			adapter.notifyDataSetChanged();
			Toast.makeText(TextSizeActivity.this, getString(R.string.Modify_Success), Toast.LENGTH_SHORT).show();
			// Position equals the item index because this list has no header views.
			ModelHelper.setInt(GlobalModel.CacheKeys.chatFontSizeIndex, selectedIndex);
			setResult(RESULT_OK);
			finish();
		}
	};
	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_list;
	}

	@Override
	protected String getActivityName()
	{
		return this.getClass().getName();
	}

	@Override
	protected void onResumed()
	{
		showMessageNow("main_im_setting_word_size_page");
	}

	@Override
	protected void onInitData()
	{
		setupToolbar();
		initLayout();
		loadTextSizes();
	}

	/**
	 * Rebuilds the toolbar, list and items so labels and sizes are read again from resources for
	 * the new configuration.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		setupToolbar();
		initLayout();
		loadTextSizes();
	}

	private void initLayout()
	{
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(itemClickListener);
	}

	private void loadTextSizes()
	{
		this.items = new ArrayList<TextSizeItem>();
		for( int i = 0; i < textLabelIds.length; ++i )
		{
			TextSizeItem item = new TextSizeItem();
			item.text = this.getString(textLabelIds[i]);
			item.selected = false;
			// COMPLEX_UNIT_PX makes applyDimension return its input unchanged, so the size is the
			// dimension in pixels; the min scale is applied once when the row is bound.
			item.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
				this.getResources().getDimension(AppConfig.iconResIds[i]),
				this.getResources().getDisplayMetrics());
			this.items.add(item);
		}
		// The stored index is used directly as a list index, so it must be within 0 to 4 or get()
		// throws.
		int selectedIndex = ModelHelper.getInt(GlobalModel.CacheKeys.chatFontSizeIndex);
		this.items.get(selectedIndex).selected = true;
		this.selectedIndex = selectedIndex;
		setupAdapter();
	}

	private void setupToolbar()
	{
		showTitle(R.string.Setting_TextSize);
		setActionListener(backClickListener);
	}

	private void setupAdapter()
	{
		this.adapter = new TextSizeAdapter(this, this.items);
		listView.setAdapter(adapter);
		listView.addFooterView( new View(this) );
	}

	private static class TextSizeItem
	{
		public String text;
		public float textSize;
		public boolean selected;
	}

	/**
	 * The adapter holds the activity's own list, so flag changes made in the click listener show
	 * after notifyDataSetChanged.
	 */
	private class TextSizeAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		private List<TextSizeItem> items;

		public TextSizeAdapter(Context context, List<TextSizeItem> items)
		{
			this.inflater = LayoutInflater.from(context);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			TextSizeItem item = items.get(position);
			TextSizeViewHolder holder = null;
			// Scaling runs only when a row is first inflated, so a recycled view is not scaled
			// twice.
			if ( convertView == null )
			{
				convertView = inflater.inflate(R.layout.item_text_size, parent, false);
				holder = new TextSizeViewHolder(
					(TextView) convertView.findViewById(R.id.title),
					(ImageView) convertView.findViewById(R.id.imageCheck));
				convertView.setTag(holder);
				ViewScaler.scaleView(convertView, ScaledHelper.getMinScale());
			}
			else
			{
				holder = (TextSizeViewHolder) convertView.getTag();
			}
			// Text, size and colour are set on every bind because a recycled view still holds the
			// previous row's values.
			holder.title.setText( item.text );
			holder.title.setTextSize( TypedValue.COMPLEX_UNIT_PX, item.textSize );
			ViewScaler.scaleText(holder.title, ScaledHelper.getMinScale());
			if ( item.selected )
			{
				holder.icon.setImageResource(R.mipmap.ic_item_checkbox_selected);
				holder.title.setTextColor( getResources().getColor(R.color.Red) );
			}
			else
			{
				holder.icon.setImageResource(R.mipmap.ic_item_checkbox_unselected);
				holder.title.setTextColor( getResources().getColor(R.color.Black) );
			}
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

		private class TextSizeViewHolder
		{
			private TextView title;
			private ImageView icon;

			public TextSizeViewHolder(TextView title, ImageView icon)
			{
				this.title = title;
				this.icon = icon;
				// The shared item layout's check icon is made visible here.
				icon.setVisibility(View.VISIBLE);
			}
		}
	}
}
