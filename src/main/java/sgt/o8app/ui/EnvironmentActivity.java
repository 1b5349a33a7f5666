/*
 * Settings screen for choosing the server environment from the fixed list in
 * GlobalModel.serverUrls. The stored index is loaded first, shown as a name and value pair, and
 * changed through a wheel picker. The choice stays in memory until the right toolbar button saves
 * it; back discards it. Saving also clears the stored proclamation id.
 */
package sgt.o8app.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.BaseActivity;
import app.util.CommonUtils;
import app.util.ScaledHelper;

import java.util.ArrayList;
import java.util.List;

import sgt.o8app.R;
import sgt.o8app.ui.common.WheelPickerDialog;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

public class EnvironmentActivity extends BaseActivity implements View.OnClickListener {
	private WheelPickerDialog wheelDialog = null;
	private LinearLayout environmentRow;
	private TextView nameView;
	private TextView valueView;
	private List<String> names = new ArrayList<>();
	private List<String> values = new ArrayList<>();
	private int selectedIndex = 0;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_environment;
	}

	@Override
	protected String getPageName() {
		return getClass().getName();
	}

	@Override
	protected void onInitialize() {
		// The stored index is read before the lists are built so populateEnvironments can show the
		// matching entry; an index outside the list leaves both text views unchanged.
		selectedIndex = ModelHelper.getInt(GlobalModel.CacheKeys.environmentDomain);

		setupToolbar();
		// bindViews must run before populateEnvironments, which writes into the text views that
		// bindViews looks up.
		bindViews();
		populateEnvironments();
	}

	@Override
	public void onClick(View view) {
		// Taps that the common helper reports as rapid are dropped before any action runs.
		if (CommonUtils.isRapidClick()) {
			return;
		}

		switch (view.getId()) {
			case R.id.title_bar_back: {
				finish();
				break;
			}

			case R.id.title_bar_right: {
				// The index is written even if unchanged, and the proclamation id is reset to
				// empty at the same time.
				ModelHelper.setInt(GlobalModel.CacheKeys.environmentDomain, selectedIndex);
				ModelHelper.setString(GlobalModel.ProfileKeys.proclamationId, "");
				finish();
				break;
			}

			case R.id.environmentRow:
			case R.id.environmentValue: {
				showWheel();
				break;
			}
		}
	}

	private void setupToolbar() {
		setTitle(R.string.environment);
		setBackListener(this);
		setRightText(R.string.submit);
		setRightListener(this);
	}

	private void populateEnvironments() {
		String[] vo;
		// Each serverUrls entry is read as a name then a value; both lists are filled at the same
		// positions so one index selects a matching pair.
		for (int i = 0; i < GlobalModel.serverUrls.length; i++) {
			vo = GlobalModel.serverUrls[i];
			names.add(vo[0]);
			values.add(vo[1]);

			if (selectedIndex == i) {
				nameView.setText(vo[0]);
				valueView.setText(vo[1]);
			}
		}
	}

	private void bindViews() {
		// >> environmentRow
		environmentRow = findViewById(R.id.environmentRow);
		environmentRow.setOnClickListener(this);

		nameView = findViewById(R.id.environmentName);

		valueView = findViewById(R.id.environmentValue);
		valueView.setOnClickListener(this);
	}

	private void showWheel() {
		// A new dialog is created on every open, and its items are set in the show listener once
		// it is on screen.
		wheelDialog = WheelPickerDialog.newInstance(this, ScaledHelper.getMinScale(), true, 4, wheelShowListener);
		wheelDialog.setListener(wheelListener);
		wheelDialog.show(getSupportFragmentManager(), "WheelDialog");
	}

	private void dismissWheel() {
		if (wheelDialog != null) {
			// dismissAllowingStateLoss lets the dialog close even after the activity state has
			// been saved.
			wheelDialog.dismissAllowingStateLoss();
			wheelDialog = null;
		}
	}

	private DialogInterface.OnShowListener wheelShowListener = new DialogInterface.OnShowListener() {
		@Override
		public void onShow(DialogInterface dialogInterface) {
			// Preselects the current index, so reopening the picker starts at the last choice,
			// saved or not.
			wheelDialog.setWheelItems(names, selectedIndex);
		}
	};

	private WheelPickerDialog.WheelPickerListener wheelListener = new WheelPickerDialog.WheelPickerListener() {
		@Override
		public void onValueChanged(int i, int i1) {
			// Only the second argument is used, as the new position in both lists.
			selectedIndex = i1;
			nameView.setText(names.get(selectedIndex));
			valueView.setText(values.get(selectedIndex));
		}

		@Override
		public void onCancelled() {
			dismissWheel();
		}

		@Override
		public void onButtonClicked(int i) {

		}
	};
}
