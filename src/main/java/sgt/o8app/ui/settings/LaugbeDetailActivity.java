/*
 * Shows one transaction record as a read-only list of label and value rows, with the values taken
 * from the Intent extras that LaugbeActivity fills in. onInitialize copies the extras into the
 * values array, then sets the title and builds the list. populateList reads that array, so it must
 * run after the copy. Rows whose text is missing, or whose amount is zero or below, are left out.
 */
package sgt.o8app.ui.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.util.ScaledHelper;

import app.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import sgt.o8app.R;
import sgt.o8app.ui.common.ViewScaler;

/**
 * 鬧幣餘額交易紀錄內容
 */
public class LaugbeDetailActivity extends BaseActivity {
	/** 內容的固定(預選) 標籤 */
	private final int[] labelIds = new int[]{
			R.string.id,
			R.string.section_name,
			R.string.nicker,
			R.string.status,
			R.string.lau_in_popint,
			R.string.lau_out_popint,
			R.string.remainder_lau_point};

	/** 內容值 */
	private final Object[] values = {
			-1,				//0. number:rowNo
			null,			//1. name:itemDesc 科目名稱
			null,			//2. nickname
			null,			//3. status 狀態
			-1,				//4. income
			-1,				//5. outcome
			0               //6. remainderPoint:currentPoint
			, null			//7. date:createDate
	};

	/** 詳細內容 */
	private ListView detailListView = null;

	/**
	 * 回上頁按鈕控制
	 */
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

	/**
	 * 初始化元件
	 */
	private void initViews() {
		AbsListView.LayoutParams lp;
		// A noMarginSize spacer is added as a non-selectable header above the rows.
		lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.noMarginSize) );
		View h_btn = new View(this);
		h_btn.setLayoutParams(lp);
		ViewScaler.scaleView(h_btn, ScaledHelper.getMinScale());


		detailListView = (ListView) findViewById(R.id.list_view);
		detailListView.addHeaderView(h_btn, null, false);
		populateList();
	}

	/**
	 * 初始化 Title Bar(顯示Title,Button Visible And a Listener)
	 */
	private void setupTitleBar() {
		// The title is the point_type extra passed by the caller.
		String pointType = getIntent().getStringExtra("point_type");
		setTitle(pointType);
		setBackListener(backClickListener);
		setRightVisible(false);
	}

	/**
	 * 依照值內容動態排列項目Title文字與對應的值內容
	 */
	private void populateList() {
		List<DetailRow> rows = new ArrayList<>();
		// Loops over the seven labels. values has eight slots, and the last one, the date, is used
		// only in row 0.
		for (int y = 0; y < labelIds.length; y++) {
			DetailRow r = new DetailRow();
			r.label = getString(labelIds[y]);
			switch (y) {
				case 0:    //編號與日期
					// Row 0 joins its label, a space and the row number, and shows the date as its
					// value. For example, number 12 gives the label followed by " 12".
					r.label = getString(labelIds[y]) + " " + values[0];
					r.value = (String) values[7];
					break;

				case 1: //科目
				case 2:
				case 3: //狀態
					// A text row whose value is null or empty is skipped by continue and adds no
					// row.
					if (values[y] == null || values[y].toString().length() <= 0) {
						continue;
					}
					r.value = (String) values[y];
					break;

				case 4:    //進帳
				case 5:    //出帳
				case 6:    //剩餘鬧幣點數
					// This cast needs a Double, so populateList must run after onInitialize replaces
					// the Integer defaults. An Integer here throws ClassCastException.
					double amount = (double) values[y];
					// Zero or negative amounts are skipped, including the -1 defaults used when an
					// extra is absent. Example: in_point 0 and out_point 50 give no income row and
					// an outcome row of 50.00.
					if (amount <= 0) {
						continue;
					}
					r.value = String.format("%.2f", amount);
					break;
				default:
					break;
			}
			rows.add(r);
		}

		DetailAdapter adapter = new DetailAdapter(this, rows);
		detailListView.setAdapter(adapter);
	}

	@Override
	protected void onInitialize() {
		// getIntExtra and getDoubleExtra return the defaults given here when the key is missing or
		// holds another type.
		values[0] = getIntent().getIntExtra("number", -1);
		values[1] = getIntent().getStringExtra("name");
		values[2] = getIntent().getStringExtra("nickname");
		values[3] = getIntent().getStringExtra("status");
		values[4] = getIntent().getDoubleExtra("in_point", -1);
		values[5] = getIntent().getDoubleExtra("out_point", -1);
		values[6] = getIntent().getDoubleExtra("remainder_point", 0);
		values[7] = getIntent().getStringExtra("date");

		setupTitleBar();
		initViews();
	}

	@Override
	protected String getPageName() {
		return getClass().getName();
	}

	@Override
	protected int getLayoutResId() {
		// Reuses the sound page layout, which supplies the list_view that initViews looks up.
		return R.layout.activity_new_sound;
	}

	/**
	 * 個別內容項目
	 */
	private static class DetailRow {
		String label;
		String value;
	}

	/**
	 * 用來顯示餘額紀錄表用的 Adapter
	 */
	private class DetailAdapter extends BaseAdapter {
		private final LayoutInflater inflater;
		private final List<DetailRow> rows;

		public DetailAdapter(Context context, List<DetailRow> rows) {
			this.inflater = LayoutInflater.from(context);
			this.rows = rows;
		}

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			// Every row is disabled, so the list only displays values.
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DetailHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_point_record_detail, parent, false);
				holder = new DetailHolder(
						(TextView) convertView.findViewById(R.id.detail_label),
						(TextView) convertView.findViewById(R.id.detail_value));
				convertView.setTag(holder);
				ViewScaler.scaleView(convertView, ScaledHelper.getMinScale());
			} else {
				holder = (DetailHolder) convertView.getTag();
			}

			DetailRow r = (DetailRow) getItem(position);
			holder.labelView.setText(r.label);

			// 科目名稱的值改為佔滿整列寬度
			if (r.label.equals("科目名稱")) {
				LinearLayout.LayoutParams temp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				holder.valueView.setLayoutParams(temp);
			}
			holder.valueView.setText(r.value);

			// The first row uses the start background, the last row the end background and the
			// others the centre background. With a single row, position 0 takes the start piece.
			if (position == 0) {
				convertView.setBackgroundResource(R.drawable.group_start_background);
			} else {
				if (position == this.getCount() - 1) {
					convertView.setBackgroundResource(R.drawable.group_end_background);
				} else {
					convertView.setBackgroundResource(R.drawable.group_center_background);
				}
			}
			return convertView;
		}

		private class DetailHolder {
			private TextView labelView;
			private TextView valueView;

			public DetailHolder(TextView labelView, TextView valueView) {
				this.labelView = labelView;
				this.valueView = valueView;
			}
		}
	}
}
