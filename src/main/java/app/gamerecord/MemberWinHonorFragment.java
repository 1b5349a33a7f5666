/*
 * Shows one ranking list in an XListView with pull-to-load and pull-to-refresh turned off.
 * onSafeCreate shows the host's progress indicator and sends MemberHonorListRequest. The callback
 * hides the indicator and, on result code 1, copies the win list into honors, which HonorAdapter
 * shares, then refreshes the list. The adapter puts a header row at position 0 and one row per
 * entry after it. Each row shows the score with grouping separators and the date cut at "T", and a
 * row whose entry has a URL opens VideoWebViewActivity when tapped.
 */
package app.gamerecord;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BaseFragment;
import app.util.AppLogger;
import app.util.CommonUtils;
import app.util.ScaledHelper;
import app.webapi.RankApi;
import app.webapi.RankApi.RankEntry;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import sgt.o8app.R;
import sgt.o8app.main.GameIconMapping;
import sgt.o8app.ui.common.ViewScaler;
import sgt.o8app.ui.member.MemberPortfolioActivity;
import sgt.o8app.ui.member.VideoWebViewActivity;
import sgt.utils.website.request.MemberHonorListRequest;

/**
 * The win-score board (贏分榜) tab of HonorFragment: the winRank list of MemberHonorListRequest.
 * MemberHonorFragment is its bet-rate board (倍率榜) tab.
 */
public class MemberWinHonorFragment extends BaseFragment {
	private View rootView = null;
	private List<RankEntry> items = new ArrayList<RankEntry>();
	
	/**
	 * The list HonorAdapter is built on. It is changed in place and never reassigned, so the
	 * adapter always sees the current entries.
	 */
	private List<RankApi.RankEntry> honors = new ArrayList<RankApi.RankEntry>();
	private XListView listView = null;
	private HonorAdapter adapter = null;
	private boolean loaded = false;
	
	/**
	 * Both callbacks hide the progress indicator shown in onSafeCreate, so it goes away whatever
	 * the outcome.
	 */
	private MemberHonorListRequest.MemberHonorListListener callback = new MemberHonorListRequest.MemberHonorListListener() {
		@Override
		public void onError(String exceptionString) {
			// A null context skips the cast and the toast; the warning is logged either way.
			if (getContext() != null) {
				((MemberPortfolioActivity)getContext()).dismissProgress();
				
				Toast.makeText(getContext(), R.string.title_dialog_networks_error, Toast.LENGTH_SHORT).show();
			}
			AppLogger.warn("receive GetMemberHonorListRequest error:\n" + exceptionString);
		}

		@Override
		public void onSuccess(int resultCode, List<RankEntry> winRank, List<RankEntry> rateRank) {
			((MemberPortfolioActivity)getContext()).dismissProgress();
			
			// Only result code 1 replaces the list; other codes and a null win list leave the
			// current rows unchanged.
			switch (resultCode) {
			case 1:
				if (winRank != null) {
					// The adapter holds this same list, so it is refilled in place before
					// notifying.
					honors.clear();
					honors.addAll(winRank);
					
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};
	
	private void initViews() {
		listView = (XListView)rootView.findViewById(R.id.honor_list);
		// Both pull gestures are off because data is loaded only once, by the request in
		// onSafeCreate.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
	}
	
	private void initAdapter() {
		// Passing honors itself rather than a copy lets the callback refill it in place and then
		// only call notifyDataSetChanged.
		adapter = new HonorAdapter(getContext(), honors);
		listView.setAdapter(adapter);
	}
	
	/**
	 * The host must be a MemberPortfolioActivity, because the loading indicator is shown and
	 * hidden through that cast.
	 */
	@Override
	protected void onSafeCreate() {
		((MemberPortfolioActivity)getContext()).showProgress(getString(R.string.title_loading));
		
		// The reply arrives in callback, which hides this progress indicator and fills honors.
		new MemberHonorListRequest(callback).send();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is built once and reused across view recreations. Views and adapter are
		// set up only when isNotReady() is false.
		if (rootView == null) {
			rootView = super.onCreateView(inflater, container, savedInstanceState);
			
			if (!isNotReady()) {
				initViews();
				initAdapter();
			}
		}
		
		// A view can have only one parent, so the cached root is detached from its old container
		// before being returned; otherwise adding it again throws IllegalStateException.
		ViewGroup parent = (ViewGroup)rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_member_honor2;
	}
	
	/**
	 * Renders honors with a header row added at position 0, so adapter position p maps to entry p
	 * - 1.
	 */
	private class HonorAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<RankEntry> items;
		
		public HonorAdapter(Context context, List<RankEntry> items) {
			this.inflater = LayoutInflater.from(context);
			// Keeps the caller's list reference, so changes made to that list show up after
			// notifyDataSetChanged.
			this.items = items;
		}
		
		// One extra row for the column header
		public int getCount() {
			// Row 0 is the column header, so the count is one more than the entries, and an empty
			// list still shows the header.
			return items.size() + 1;
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			// The position is used as the id, so ids change whenever the list is refilled.
			return position;
		}
		
		@Override
		public boolean isEnabled(int position) {
			// The header row is disabled so it cannot be selected or clicked.
			if (position == 0) {
				return false;
			}
			// Other rows defer to BaseAdapter, whose default enables every row.
			return super.isEnabled(position);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// A new row is inflated only when no recycled view is offered. Otherwise its holder is
			// taken from the tag set below.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_honor, parent, false);
				
				// The five views are looked up only once per inflated row. findViewById returns
				// null for an id missing from item_honor, and the holder would then hold null.
				holder = new ViewHolder(
					(TextView)convertView.findViewById(R.id.team_name),
					(TextView)convertView.findViewById(R.id.honor_price),
					(TextView)convertView.findViewById(R.id.honor_date),
					(LinearLayout)convertView.findViewById(R.id.title_layout),
					(ImageView)convertView.findViewById(R.id.arrow_img));

				convertView.setTag(holder);
				// Scaling is applied only at inflation; recycled views are already scaled.
				ViewScaler.scaleView(convertView, ScaledHelper.getMinScale());
			}
			else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			// Text, size and color are set on every bind because a recycled view may switch
			// between the header and a data row.
			if (position == 0) {
				holder.titleView.setText(R.string.title_history_honor);
				holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_small));
				ViewScaler.scaleText(holder.titleView, ScaledHelper.getMinScale());
				holder.titleView.setTextColor(getResources().getColor(R.color.colorWhite));
				
				holder.valueView.setText(R.string.label_rank);
				holder.valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_small));
				ViewScaler.scaleText(holder.valueView, ScaledHelper.getMinScale());
				holder.valueView.setTextColor(getResources().getColor(R.color.colorWhite));
				
				holder.dateView.setText(R.string.label_honor_date);
				holder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_small));
				ViewScaler.scaleText(holder.dateView, ScaledHelper.getMinScale());
				holder.dateView.setTextColor(getResources().getColor(R.color.colorWhite));
				
				// INVISIBLE rather than GONE keeps the arrow's space so columns stay aligned.
				holder.arrowView.setVisibility(View.INVISIBLE);
				// Clearing the listener keeps the header inert even if the recycled view had a
				// click handler from a data row.
				holder.container.setOnClickListener(null);
			}
			else {
				// Data rows are offset by one because row 0 is the header.
				final RankEntry item = items.get(position - 1);
				
				holder.titleView.setText(item.gameName);
				// The size is set in pixels as text_size_normal times getMinScale and then passed
				// through scaleText; for example, a 30 px dimension with scale 0.5 is first set as
				// 15 px.
				holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(getResources().getDimension(R.dimen.text_size_normal) * ScaledHelper.getMinScale()));
				ViewScaler.scaleText(holder.titleView, ScaledHelper.getMinScale());
				holder.titleView.setTextColor(getResources().getColor(R.color.colorSlateGray));
				
				// For example, 1234567 becomes "1,234,567"; the separator follows the default
				// locale.
				DecimalFormat decimalFormat = new DecimalFormat("#,###");
				String priceString = decimalFormat.format(item.rankData);
				holder.valueView.setText(priceString);
				holder.valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(getResources().getDimension(R.dimen.text_size_normal) * ScaledHelper.getMinScale()));
				ViewScaler.scaleText(holder.valueView, ScaledHelper.getMinScale());
				holder.valueView.setTextColor(getResources().getColor(R.color.colorSlateGray));
				
				// This keeps the text before the first "T", so "YYYY-MM-DDThh:mm:ss" shows as
				// "YYYY-MM-DD". Without a "T", the whole string is shown.
				String[] result = item.createDate.split("T");
				String dateString = result[0];
				holder.dateView.setText(dateString);
				// The date column uses the smaller text_size_subtext dimension, scaled the same
				// way as the other columns.
				holder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(getResources().getDimension(R.dimen.text_size_subtext) * ScaledHelper.getMinScale()));
				ViewScaler.scaleText(holder.dateView, ScaledHelper.getMinScale());
				holder.dateView.setTextColor(getResources().getColor(R.color.colorSlateGray));
				
				// A link opens only when a URL exists and the fragment is attached to an activity.
				if (!item.urlAddr.isEmpty() && getActivity() != null) {
					holder.arrowView.setVisibility(View.VISIBLE);
					
					// The listener captures this row's entry. A later bind of the same view always
					// sets a new listener or clears it, so a tap never opens an entry from an
					// earlier bind.
					holder.container.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Repeated fast taps are ignored so the viewer is not opened twice.
							if (CommonUtils.isRapidClick()) {
								return;
							}
							
							// The extras carry the entry's URL, its game id, and whether
							// GameIconMapping.isEnabledGroupTwo holds for that game, passed as
							// isHorizontal.
							Intent intent = new Intent(getActivity(), VideoWebViewActivity.class);
							intent.putExtra("url", item.urlAddr);
							intent.putExtra("type", true);
							intent.putExtra("gameID", item.gameId);
							intent.putExtra("isHorizontal", GameIconMapping.isEnabledGroupTwo(item.gameId));
							startActivity(intent);
						}
					});
				}
				else {
					// The listener is cleared because a recycled row may still hold one from an
					// earlier entry.
					holder.container.setOnClickListener(null);
					holder.arrowView.setVisibility(View.INVISIBLE);
				}
			}
			
			// Only data rows get the dark background; resetting to 0 clears it when a recycled row
			// becomes the header.
			if (position > 0) {
				convertView.setBackgroundResource(R.drawable.rectangle_darkgray_bg);
			}
			else {
				convertView.setBackgroundResource(0);
			}
			
			return convertView;
		}
	}
	
	/**
	 * Caches the row's child views so that getView does not call findViewById on every bind. Each
	 * inflated row keeps one holder in its tag.
	 */
	private class ViewHolder {
		private TextView titleView;
		private TextView valueView;
		private TextView dateView;
		private LinearLayout container;
		private ImageView arrowView;
		
		public ViewHolder(TextView titleView, TextView valueView, TextView dateView,
			LinearLayout container, ImageView arrowView) {
			this.titleView = titleView;
			this.valueView = valueView;
			this.dateView = dateView;
			this.container = container;
			this.arrowView = arrowView;
		}
	}
}
