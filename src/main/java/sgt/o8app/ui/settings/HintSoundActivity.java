/*
 * Lets the user pick one notification sound from a list built from two parallel Intent extras, a
 * name array and a checked array, and plays a preview of each sound as it is tapped. The activity
 * and its adapter share one list of sound items, so the click listener flips the checked flags and
 * then only has to notify the adapter to redraw the tick icons. The confirm button returns the
 * chosen list index under the HintSound extra with RESULT_OK, and the back action returns
 * RESULT_CANCELED.
 */
package sgt.o8app.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.util.ScaledHelper;

import app.base.SettingsPageActivity;

import java.util.ArrayList;
import java.util.List;

import sgt.o8app.R;
import sgt.o8app.ui.common.CustomButton;
import sgt.o8app.ui.common.ViewScaler;

/**
 * 推播聲音選項
 */
public class HintSoundActivity extends SettingsPageActivity {

	/** 聲音清單 */
	private ListView listView;

	/** 被選到的鈴聲項目 */
	private int selectedIndex;

	/** 聲音清單資料 */
	private List<MessageActivity.SoundItem> soundItems;

	/** 鈴聲播放管理 */
	private RingtoneManager ringtoneManager = null;

	/** 鈴聲播放 */
	private Ringtone ringtone1 = null;

	/** 清單項目管理 */
	private SoundAdapter soundAdapter;

	/** 確認按鈕 */
	private CustomButton okButton = null;


	/**
	 * 該頁面可點選的按鈕
	 */
	private View.OnClickListener btnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both cases finish the activity. The transition override after the switch runs for
			// every click and turns off the closing animation.
			switch (v.getId()) {
				case R.id.button_action: // 返回按鈕
					HintSoundActivity.this.setResult(RESULT_CANCELED);
					HintSoundActivity.this.finish();
					break;

				case R.id.ok_button: // 確認按鈕
					Toast.makeText(HintSoundActivity.this, getString(R.string.set_success), Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					// The index is a position in soundItems, counted without the header spacer; 0
					// stands for the system default notification sound in the preview logic.
					intent.putExtra("HintSound", selectedIndex);
					HintSoundActivity.this.setResult(RESULT_OK, intent);
					HintSoundActivity.this.finish();
					break;
			}
			HintSoundActivity.this.overridePendingTransition(0, 0);
		}
	};

	/**
	 * 初始化按鈕與清單
	 */
	private void initLayout() {
		AbsListView.LayoutParams lp;
		// These blank spacers take their height from noMarginSize, are scaled, and serve as the
		// header and the footer.
		lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.noMarginSize));
		View h_btn = new View(this);
		h_btn.setLayoutParams(lp);
		ViewScaler.scaleView(h_btn, ScaledHelper.getMinScale());
		View f_btn = new View(this);
		f_btn.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.noMarginSize)));
		ViewScaler.scaleView(f_btn, ScaledHelper.getMinScale());

		okButton = (CustomButton) findViewById(R.id.ok_button);
		okButton.setOnClickListener(btnClickListener);
		okButton.setVisibility(View.VISIBLE);
		listView = (ListView) findViewById(R.id.list_view);
		// Passing false for isSelectable keeps taps on the spacers away from listClickListener, so
		// each click position maps to a sound item once the header count is subtracted.
		listView.addHeaderView(h_btn, null, false);
		listView.addFooterView(f_btn, null, false);
		listView.setOnItemClickListener(listClickListener);
	}

	/**
	 * 初始化鈴聲列表,帶入傳來的已選鈴聲
	 */
	private void readIntentSounds() {
		String[] nameList;
		boolean[] checkList;

		soundItems = new ArrayList<MessageActivity.SoundItem>();
		nameList = getIntent().getStringArrayExtra("HintSoundName");
		checkList = getIntent().getBooleanArrayExtra("HintSoundCheck");

		// The arrays are read as parallel, so checkList must be at least as long as nameList. If
		// several entries are checked, the last one wins; if none is, selectedIndex keeps its
		// prior value, which is 0 on the first load.
		for (int i = 0; i < nameList.length; i++) {
			MessageActivity.SoundItem soundItem = new MessageActivity.SoundItem();

			soundItem.name = nameList[i];
			soundItem.checked = checkList[i];
			soundItems.add(soundItem);
			if (checkList[i]) {
				selectedIndex = i; //之前選的指標
			}
		}

		// The adapter is bound only after soundItems has been rebuilt, so it wraps the list just
		// created.
		bindSoundAdapter();
	}

	/**
	 * 初始化標題列
	 */
	private void setupTitleBar() {
		showTitle(R.string.message_sound);
		setActionListener(btnClickListener);
	}

	/**
	 * 初始化鈴聲列表的清單
	 */
	private void bindSoundAdapter() {
		soundAdapter = new SoundAdapter(this, soundItems);
		listView.setAdapter(soundAdapter);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		setupTitleBar();
		initLayout();
		// Rebuilds the title bar, the list setup and the items, so the check marks go back to the
		// values in the launching Intent rather than an unconfirmed pick.
		readIntentSounds();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_new_sound;
	}

	@Override
	protected String getActivityName() {
		return this.getClass().getName();
	}

	@Override
	protected void onInitData() {
		// The manager must exist before any list click, because items after the first are resolved
		// through it. setType limits its cursor to notification sounds.
		ringtoneManager = new RingtoneManager(this);
		ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
		setupTitleBar();
		initLayout();
		readIntentSounds();
	}

	@Override
	protected void onResumed() {
		showMessageNow("main_im_server_push_sound_page");
	}

	private AdapterView.OnItemClickListener listClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Clears the tick on the previously selected item before selectedIndex moves. Example:
			// with one header, tapping list position 3 gives curPosition 2.
			soundItems.get(selectedIndex).checked = false;

			int curPosition = position - listView.getHeaderViewsCount();
			selectedIndex = curPosition;
			soundItems.get(selectedIndex).checked = true;

			//聲音試聽
			if (selectedIndex == 0) {
				Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				ringtone1 = RingtoneManager.getRingtone(HintSoundActivity.this, uri);
			} else {
				// getCursor loads the notification-sound cursor that the indexed getRingtone reads
				// from. Index 3 in soundItems maps to cursor row 2.
				ringtoneManager.getCursor();
				ringtone1 = ringtoneManager.getRingtone(selectedIndex - 1);//0為預設聲  1 起才是通知清單上的其他聲音
			}

			// getRingtone can return null when a sound cannot be resolved, and playback is skipped
			// in that case.
			if (ringtone1 != null) {
				ringtone1.play();
			}

			// The adapter holds the same soundItems list, so this redraw shows both changed
			// checked flags.
			soundAdapter.notifyDataSetChanged();
		}
	};

	private class SoundAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<MessageActivity.SoundItem> soundItems;

		public SoundAdapter(Context context, List<MessageActivity.SoundItem> soundItems) {
			this.inflater = LayoutInflater.from(context);
			this.soundItems = soundItems;
		}

		@Override
		public int getCount() {
			return soundItems.size();
		}

		@Override
		public Object getItem(int position) {
			return soundItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SoundItemHolder holder;
			MessageActivity.SoundItem soundItem;

			soundItem = soundItems.get(position);

			if (convertView == null) {
				// A row is inflated and scaled once, then reused through the holder stored as its
				// tag. Each call still resets the name and the icon, because a recycled row may
				// carry another item's state.
				convertView = inflater.inflate(R.layout.item_one_line, parent, false);
				holder = new SoundItemHolder(
						(TextView) convertView.findViewById(R.id.item_one_line_title),
						(ImageView) convertView.findViewById(R.id.item_one_line_image));
				convertView.setTag(holder);
				ViewScaler.scaleView(convertView, ScaledHelper.getMinScale());
			} else {
				holder = (SoundItemHolder) convertView.getTag();
			}

			holder.nameView.setText(soundItem.name);
			if (soundItem.checked) {
				holder.iconView.setImageResource(R.drawable.ic_item_checked);
			} else {
				holder.iconView.setImageResource(R.drawable.ic_item_unchecked);
			}

			return convertView;
		}
	}

	private class SoundItemHolder {
		private TextView nameView;
		private ImageView iconView;

		public SoundItemHolder(TextView nameView, ImageView iconView) {
			this.nameView = nameView;
			this.iconView = iconView;

			// The icon is forced visible because it carries the checked or unchecked mark on every
			// row.
			iconView.setVisibility(View.VISIBLE);
		}
	}
}
