/*
 * Shows the user's current point balance and a paged list of point transaction records fetched
 * with PassbookRequest, and opens LaugbeDetailActivity with the fields of a tapped record. The
 * records sit in one list shared with the adapter and form a window of pages bounded by olderPage
 * and newerPage. Loading more appends the page at newerPage through newerCallback; pulling to
 * refresh prepends an earlier page through olderCallback, which then drops the newest page.
 * onInitialize sends the first request, and the adapter is bound when the first non-empty result
 * arrives, with a column heading row at its position 0.
 */
package sgt.o8app.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.AppLogger;
import app.util.ScaledHelper;

import app.base.BaseActivity;

import app.webapi.PointRecordParser;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import sgt.o8app.R;
import sgt.o8app.ui.common.ViewScaler;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.PassbookRequest;

/**
 * 鬧幣記錄總覽
 */
public class LaugbeActivity extends BaseActivity {

	/**
	 * Shared with RecordAdapter by reference, so edits here show after notifyDataSetChanged.
	 */
	private List<PointRecordParser.PointRecord> records = new ArrayList<>();

	/**
	 * Next page to request when loading more. It starts at 1 and rises only after a non-empty
	 * result.
	 */
	private int newerPage = 1;

	/**
	 * Lowest page still held in the window. Pull to refresh is switched on when this rises and
	 * switched off once it returns to 0.
	 */
	private int olderPage = 0;
	/**
	 * Page length used when trimming the window. Requests pass the literal 30, so the two must
	 * agree for a trim to remove exactly one page.
	 */
	private final int ITEM_PER_PAGE = 30;
	/**
	 * Passed unchanged as the third parameter of every PassbookRequest.
	 */
	private int pageSize = 2;

	/** 點數紀錄清單 */
	private XListView recordListView;

	/** 目前點數 */
	private TextView balanceView;

	/** 資料空白 */
	private TextView emptyView;

	/** 點數交易紀錄清單 */
	private RecordAdapter recordAdapter = null;

	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.title_bar_back: // 返回
					finish();
					break;
			}
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			PointRecordParser.PointRecord record;
			// Example: with one spacer header, list position 1 is the heading row and position 2
			// gives index 0, the first record.
			int index = position - recordListView.getHeaderViewsCount() - 1;     // -1 是去除不能選的 header  0~n
			record = records.get(index);

			Intent detailIntent = new Intent(LaugbeActivity.this, LaugbeDetailActivity.class);
			// These extra keys are the ones LaugbeDetailActivity reads in onInitialize, and
			// point_type becomes its title.
			detailIntent.putExtra("point_type", getString(R.string.transactions_record));
			detailIntent.putExtra("number", record.rowNo);
			detailIntent.putExtra("date", record.createDate);
			detailIntent.putExtra("name", record.itemDesc);
			detailIntent.putExtra("nickname", record.receiverNickName);
			detailIntent.putExtra("status", record.stateDesc);
			detailIntent.putExtra("in_point", record.inCome);
			detailIntent.putExtra("out_point", record.outCome);
			detailIntent.putExtra("remainder_point", record.currentPoint);
			startActivity(detailIntent);
		}
	};


	/**
	 * onLoadMore() fetches the next page forward and onRefresh() fetches the page just before the window. Each
	 * result goes to its own callback.
	 */
	private XListView.IXListViewListener refreshListener = new XListView.IXListViewListener() {
		@Override
		public void onLoadMore() {
			PassbookRequest request = new PassbookRequest(newerCallback);
			request.setParameter(newerPage, 30, pageSize);
			request.send(); //use newerCallback to update
		}

		@Override
		public void onRefresh() {
			PassbookRequest request = new PassbookRequest(olderCallback);
			request.setParameter(olderPage, 30, pageSize);
			request.send(); //use olderCallback to update
		}
	};

	/**
	 * 較新分頁資料的回應
	 */
	private PassbookRequest.PassbookListener newerCallback = new PassbookRequest.PassbookListener() {
		@Override
		public void onError(String errorMsg) {
			AppLogger.error("receive get laugbe record response Error:\n" + errorMsg);
			dismissProgress();
			recordListView.stopLoadMore();
		}

		@Override
		public void onResult(int recordCount, List<PointRecordParser.PointRecord> polledRecords) {
			if (recordCount > 0) { //有資料才繼續,不然就是動作完成
				// newerPage advances only on a non-empty result, so after an error or an empty
				// reply the next load asks for the same page again.
				newerPage++;
				records.addAll(polledRecords);

				// A page with fewer than 30 records is treated as the last one.
				if (recordCount < 30) {
					recordListView.setPullLoadEnable(false); //no more data to load
				}

				// The threshold is 30*2 - 30/3 = 60 - 10 = 50, compared against the page span.
				// Once the span passes 50, the first 30 records are dropped and olderPage
				// advances, so pull to refresh can bring them back.
				if (newerPage - olderPage > ITEM_PER_PAGE*2 - ITEM_PER_PAGE/3 ) {
					//捨棄最前面一頁的舊資料
					olderPage++;
					for (int y = 0; y < ITEM_PER_PAGE; y++) {
						records.remove(0);
					}
					recordListView.setPullRefreshEnable(true);
				}

				// On the first non-empty result olderPage is reset to 0 and the adapter is bound.
				// Later results only refresh the adapter and stop both pull indicators.
				if (recordAdapter == null) {
					olderPage = 0;
					bindRecordAdapter();
				} else {
					recordAdapter.notifyDataSetChanged();
					recordListView.stopRefresh();
					recordListView.stopLoadMore();
				}
			} else {
				//record Count == 0, 即出現 load more 也沒資料了
				recordListView.setPullLoadEnable(false); //no more data to load
			}
			// Runs for empty and non-empty results alike, so the progress shown by onInitialize is
			// dismissed even when no records exist.
			dismissProgress();
		}
	};

	/**
	 * 歷史分頁資料的回應
	 */
	private PassbookRequest.PassbookListener olderCallback = new PassbookRequest.PassbookListener() {
		@Override
		public void onError(String errorMsg) {
			AppLogger.error("receive get laugbe record response Error:\n" + errorMsg);
			dismissProgress();
			recordListView.stopRefresh();

			// The empty view shows only when nothing was loaded; records already shown stay.
			if (records.isEmpty()) {
				recordListView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onResult(int recordCount, List<PointRecordParser.PointRecord> polledRecords) {
			// Both page bounds step back by one, shifting the window toward older records while
			// keeping its width.
			olderPage--;
			List<PointRecordParser.PointRecord> backupRecords = new ArrayList<>();

			backupRecords.addAll(records); //firstly save the records we have
			records.clear();

			records.addAll(polledRecords); //fetched data first, then the records we had
			records.addAll(backupRecords);

			// Drops the last 30 entries, the newest page, so the list keeps its size after the
			// prepend. Example: 60 held plus 30 fetched gives 90, trimmed back to 60.
			for (int y = 0; y < ITEM_PER_PAGE; y++) {
				records.remove(records.size() - 1);
			}
			newerPage--;

			if (olderPage == 0) {
				recordListView.setPullRefreshEnable(false); //已回到第一頁,關閉下拉更新
			}

			// No null check is needed here: pull to refresh is first enabled by a trim in
			// newerCallback, and a trim can only follow the first result, which binds the adapter.
			recordAdapter.notifyDataSetChanged();
			recordListView.stopRefresh();
			recordListView.stopLoadMore();
			dismissProgress();
		}
	};


	/**
	 * 初始化元件
	 */
	private void initViews() {
		emptyView = (TextView) findViewById(R.id.empty_view);
		recordListView = (XListView) findViewById(R.id.record_list_view);
		balanceView = (TextView) findViewById(R.id.point_balance_view);

		// 顯示目前點數
		String pointBalance = String.format("%.2f", ModelHelper.getDouble(GlobalModel.ProfileKeys.point));
		balanceView.setText(pointBalance);

		AbsListView.LayoutParams lp;
		// The header spacer takes its height from midSize and is scaled like the rows.
		lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.midSize) );
		View h_btn = new View(this);
		h_btn.setLayoutParams(lp);
		ViewScaler.scaleView(h_btn, ScaledHelper.getMinScale());

		// 增加 header 佔位用
		recordListView.addHeaderView(h_btn, null, false);
		// A matching spacer view is used as the footer, and false keeps both header and footer
		// unselectable.
		View f_btn = new View(this);
		f_btn.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.midSize)));
		ViewScaler.scaleView(f_btn, ScaledHelper.getMinScale());
		recordListView.addFooterView(f_btn, null, false);

		// Loading more starts on and is switched off by the callbacks once a short or empty page
		// arrives. Pull to refresh starts off because the window begins at the first page.
		recordListView.setPullLoadEnable(true); //enable load more
		recordListView.setPullRefreshEnable(false); //disable pull to refresh
		recordListView.setXListViewListener(refreshListener);

		recordListView.setOnItemClickListener(itemClickListener); //set item click event
	}

	/**
	 * 初始化 Title Bar(顯示Title,Button Visible And a Listener)
	 */
	private void setupTitleBar() {
		setTitle(R.string.transactions_record);
		setBackListener(backClickListener);
		setRightVisible(false);
	}

	/**
	 * 綁定餘額紀錄列表的 Adapter
	 *
	 */
	private void bindRecordAdapter() {
		recordAdapter = new RecordAdapter(LaugbeActivity.this, records);
		recordListView.setAdapter(recordAdapter);
	}

	@Override
	protected void onInitialize() {
		setupTitleBar(); //設定標題列上的顯示字串文字或圖片
		initViews(); //設定層上各物件(物件風格/Layout)
		// The progress stays on screen until newerCallback or its error path dismisses it.
		showProgress(getString(R.string.updating)); //show Please wait..

		PassbookRequest request = new PassbookRequest(newerCallback);
		request.setParameter(newerPage, 30, pageSize);
		request.send(); //use newerCallback to update
	}

	@Override
	protected String getPageName() {
		return getClass().getName();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_laugbe_list;
	}

	/**
	 * 用來顯示交易紀錄清單用的 Adapter
	 */
	private class RecordAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<PointRecordParser.PointRecord> records;

		public RecordAdapter(Context context, List<PointRecordParser.PointRecord> records) {
			this.inflater = LayoutInflater.from(context);
			this.records = records;
		}

		/**
		 * 取得總顯示筆數 (並非點數清單本身)
		 * @return 顯示筆數
		 */
		@Override
		public int getCount() {
			// Adds one row for the column heading at position 0, so an empty record list still
			// shows the heading.
			return records.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return records.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			// The heading row is disabled, so it takes no clicks.
			if (position == 0) {
				return false;
			} else {
				return super.isEnabled(position);
			}
		}

		/**
		 * 取得畫面上的交易紀錄內容物件
		 * @param position 列表內的位置號碼
		 * @param convertView 要被取代的內容物件
		 * @param parent 要丟入的父物件
		 * @return 新的內容物件
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RecordHolder holder;
			PointRecordParser.PointRecord record;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_point_record, parent, false);
				holder = new RecordHolder(
						(TextView) convertView.findViewById(R.id.point_index),
						(TextView) convertView.findViewById(R.id.point_detail),
						(TextView) convertView.findViewById(R.id.point_amount),
						(ImageView) convertView.findViewById(R.id.point_detail_next));
				convertView.setTag(holder);
				ViewScaler.scaleView(convertView, ScaledHelper.getMinScale());
			} else {
				holder = (RecordHolder) convertView.getTag();
			}

			// Row 0 is the column heading built from string resources, and every other row shows
			// record position - 1.
			if (position == 0) {
				holder.idView.setText(R.string.id);
				holder.idView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						(float) (getResources().getDimension(R.dimen.normalSize) * ScaledHelper.getMinScale()));
				ViewScaler.scaleText(holder.idView, ScaledHelper.getMinScale());

				holder.detailView.setText(R.string.detail);
				holder.detailView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						(float) (getResources().getDimension(R.dimen.normalSize) * ScaledHelper.getMinScale()));
				ViewScaler.scaleText(holder.detailView, ScaledHelper.getMinScale());

				// The three colour spans cover characters 0 to 2, 2 to 5 and 5 to 7, so the string
				// resource needs at least seven characters or setSpan throws.
				SpannableString spannableString = new SpannableString(getString(R.string.product_point_unit_short));
				spannableString.setSpan(
						new ForegroundColorSpan(getResources().getColor(R.color.deposit_color)), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannableString.setSpan(
						new ForegroundColorSpan(getResources().getColor(R.color.message_color_sender)), 2, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannableString.setSpan(
						new ForegroundColorSpan(getResources().getColor(R.color.withdraw_color)), 5, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.pointView.setText(spannableString);

				holder.pointView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						(float) (getResources().getDimension(R.dimen.normalSize) * ScaledHelper.getMinScale()));
				ViewScaler.scaleText(holder.pointView, ScaledHelper.getMinScale());
				// Gravity, text size and mark visibility are set in both branches, because a
				// recycled view may come from the other kind of row.
				holder.pointView.setGravity(Gravity.CENTER);

				holder.markView.setVisibility(View.INVISIBLE);
			} else {
				record = records.get(position - 1);
				holder.idView.setText(String.valueOf(record.rowNo));
				holder.idView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						(float) (getResources().getDimension(R.dimen.normalSize) * ScaledHelper.getMinScale()));
				ViewScaler.scaleText(holder.idView, ScaledHelper.getMinScale());

				holder.detailView.setText(record.itemDesc + "\n" + record.stateDesc);
				// Detail text uses mediumSize when the two texts total fewer than 20 characters,
				// and normMidSize otherwise. Example: 8 + 6 = 14 picks mediumSize.
				if ((record.itemDesc.length() + record.stateDesc.length()) < 20) {
					holder.detailView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (getResources().getDimension(R.dimen.mediumSize) * ScaledHelper.getMinScale()));
					ViewScaler.scaleText(holder.detailView, ScaledHelper.getMinScale());
				} else {
					holder.detailView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (getResources().getDimension(R.dimen.normMidSize) * ScaledHelper.getMinScale()));
					ViewScaler.scaleText(holder.detailView, ScaledHelper.getMinScale());
				}

				holder.pointView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

				holder.pointView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (getResources().getDimension(R.dimen.messageSize) * ScaledHelper.getMinScale()));
				ViewScaler.scaleText(holder.pointView, ScaledHelper.getMinScale());

				// A positive income is shown in the deposit colour. Otherwise the outcome is shown
				// with a leading minus in the withdraw colour. Example: inCome 1234.5 shows
				// 1,234.50; inCome 0 with outCome 20 shows -20.00.
				if (record.inCome > 0.00) {
					holder.pointView.setText(String.format("%,.2f", record.inCome));
					holder.pointView.setTextColor(getResources().getColor(R.color.deposit_color));

				} else {
					holder.pointView.setText(String.format("-%,.2f", record.outCome));
					holder.pointView.setTextColor(getResources().getColor(R.color.withdraw_color));
				}

				holder.markView.setVisibility(View.VISIBLE);
			}

			// The background piece depends on position. A count of 1 means only the heading row
			// exists. With 3 records the count is 4, so row 0 gets the start piece, row 3 the end
			// piece and rows 1 and 2 the centre piece.
			if (this.getCount() == 1) {
				convertView.setBackgroundResource(R.drawable.group_background);
			} else {
				if (position == 0) {
					convertView.setBackgroundResource(R.drawable.group_start_background);
				} else {
					if (position == this.getCount() - 1) {
						convertView.setBackgroundResource(R.drawable.group_end_background);
					} else {
						convertView.setBackgroundResource(R.drawable.group_center_background);
					}
				}
			}
			return convertView;
		}

		private class RecordHolder {
			private TextView idView;
			private TextView detailView;
			private TextView pointView;
			private ImageView markView;
			/**
			 * 利用容器將元件鎖定後回傳來避免復元件重複檢查所衍生出的效能問題
			 *
			 * @param idView 代號顯示
			 * @param detailView 內容顯示
			 * @param amountView 點數顯示
			 * @param markView 標記圖示顯示
			 */
			public RecordHolder(TextView idView, TextView detailView, TextView amountView, ImageView markView) {
				this.idView = idView;
				this.detailView = detailView;
				this.pointView = amountView;
				this.markView = markView;
			}
		}
	}
}
