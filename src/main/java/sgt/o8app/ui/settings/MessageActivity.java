/*
 * Shows the message-notification settings: two toggle rows (ring hint and vibrate) mirror booleans
 * cached through ModelHelper, and a hint-sound row opens HintSoundActivity to pick a notification
 * sound. onInitData sets up the action bar, then initLayout binds the views, loads the sound list,
 * reads both cached flags and builds the list. A toggle tap flips its entry in checkStates,
 * rebuilds the adapter and writes the matching cache key. A sound choice returns through
 * onActivityResult with request code 0, is applied as an index into sounds and is cached under
 * notificationAudio.
 */
package sgt.o8app.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.CommonUtils;
import app.util.ScaledHelper;

import app.base.SettingsPageActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sgt.o8app.R;
import sgt.o8app.ui.common.ViewScaler;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

public class MessageActivity extends SettingsPageActivity {
	/**
	 * titleIds and checkStates are parallel arrays: index i of each describes list row i, and the
	 * item click listener assumes row 0 is the ring hint and row 1 is vibrate.
	 */
	private int[] titleIds = {
			R.string.option_message_hint, R.string.option_message_vibrate
	};
	private boolean[] checkStates = {
			false, false
	};
	
	private RelativeLayout hintSoundRow;
	private TextView hintSoundText;
	private ListView settingsList;
	private List<SoundItem> sounds;
	private int selectedSound;
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (CommonUtils.isRapidClick()) return;
	      	
	      	switch (v.getId()) {
	           case R.id.button_action:
	            	finish();
	            	break;
	            // Builds name and check arrays in the same order as sounds, so the index
	            // HintSoundActivity returns can be used directly as an index into sounds.
	            case R.id.msg_hint_layout:
					int rings = sounds.size();
					String[] names = new String[rings];
					boolean[] checks = new boolean[sounds.size()];
					for (int i = 0; i < rings; i++) {
				SoundItem item = sounds.get(i);
				names[i] = item.name;
				checks[i] = item.checked;
					}
					Intent intent = new Intent(MessageActivity.this, HintSoundActivity.class);
					intent.putExtra("HintSoundName", names);
					intent.putExtra("HintSoundCheck", checks);
					startActivityForResult(intent, 0);
	            	break;
	      	}
		}
	};
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The state is flipped first so that both the rebuilt row icon and the value written
			// to the cache carry the new state.
			checkStates[position] = !checkStates[position];
			refreshList();
			switch (position) {
			case 0:
				ModelHelper.setBoolean(GlobalModel.CacheKeys.notificationRinging, checkStates[0]);
				break;
			case 1:
				ModelHelper.setBoolean(GlobalModel.CacheKeys.notificationVibrate, checkStates[1]);
				break;
			}
		}
	};
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_c6_a2;
	}
	
	@Override
	protected String getActivityName() {
		return getClass().getName();
	}
	
	@Override
	protected void onInitData() {
		setupActionBar();
		initLayout();
	}
	
	private void initLayout() {
		settingsList = (ListView)findViewById(R.id.list_view);
		hintSoundRow = (RelativeLayout)findViewById(R.id.msg_hint_layout);
		hintSoundText = (TextView)findViewById(R.id.msg_hint_text);
		
		settingsList.setOnItemClickListener(itemClickListener);
		hintSoundRow.setOnClickListener(clickListener);
		
		// Must run after hintSoundText is looked up, because loadSounds writes the selected
		// sound's name into it.
		loadSounds();
		
		checkStates[0] = ModelHelper.getBoolean(GlobalModel.CacheKeys.notificationRinging);
		checkStates[1] = ModelHelper.getBoolean(GlobalModel.CacheKeys.notificationVibrate);
		refreshList();
	}
	
	/**
	 * Builds sounds with the localized default entry at index 0 and the device's notification
	 * ringtones after it, reading column 1 (the title column) of the RingtoneManager cursor. For
	 * example, three ringtones give four entries, so stored indices 0 to 3 are valid.
	 */
	private void loadSounds() {
		sounds = new ArrayList<SoundItem>();
		RingtoneManager manager = new RingtoneManager(this);
		manager.setType(RingtoneManager.TYPE_NOTIFICATION);
		Cursor cursor = manager.getCursor();
		SoundItem item = new SoundItem();
		item.name = getString(R.string.msg_hint_default);
		item.checked = false;
		sounds.add(item);
		if (cursor.moveToFirst()) {
			do {
				item = new SoundItem();
				item.name = cursor.getString(1);
				item.checked = false;
				sounds.add(item);
			} while (cursor.moveToNext());
		}
		
		// A stored index outside sounds, whose size is one plus the number of ringtones the device
		// reports now, falls back to 0, the default.
		selectedSound = ModelHelper.getInt(GlobalModel.CacheKeys.notificationAudio);
		if (selectedSound < 0 || selectedSound >= sounds.size()) selectedSound = 0;
		// Exactly one entry is marked checked after loading, and onActivityResult keeps it that
		// way.
		sounds.get(selectedSound).checked = true;
		hintSoundText.setText(sounds.get(selectedSound).name);
	}
	
	private void setupActionBar() {
		showTitle("R.string.option_message");
		setActionListener(clickListener);
	}
	
	/**
	 * Builds one map per row, keyed by the MessageListItem names, and sets a fresh adapter each
	 * time instead of updating the old one.
	 */
	private void refreshList() {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for (int i=0; i<titleIds.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(MessageListItem.TITLE.toString(), getString(titleIds[i]));
			map.put(MessageListItem.CHECK.toString(), checkStates[i]);
			list.add(map);
		}
		settingsList.setAdapter(new MessageAdapter(this, list));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (isNotReady()) return;
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			// A missing extra yields 0, the default sound. The previous entry is unchecked before
			// the new one is checked, so only one stays checked even when the index is unchanged.
			int index = data.getIntExtra("HintSound", 0);
			sounds.get(selectedSound).checked = false;
			sounds.get(index).checked = true;
			hintSoundText.setText(sounds.get(index).name);
			selectedSound = index;
			ModelHelper.setInt(GlobalModel.CacheKeys.notificationAudio, index);
		}
	}

	@Override
	protected void onResumed() {
		showMessageNow("main_im_server_push_page");
	}

	private enum MessageListItem {
		TITLE,
		CHECK
	}

	/**
	 * Holds one row's views. Its constructor forces the check icon visible, so the icon shows
	 * whatever state getView sets.
	 */
	private class ItemHolder {
		private TextView title;
		private ImageView checkIcon;
		
		public ItemHolder(TextView title, ImageView checkIcon) {
			this.title = title;
			this.checkIcon = checkIcon;
			this.checkIcon.setVisibility(View.VISIBLE);
		}
	}

	private class MessageAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<HashMap<String, Object>> items;

		public MessageAdapter(Context context, ArrayList<HashMap<String, Object>> items) {
			this.inflater = LayoutInflater.from(context);
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.entry_c6_a2_item, parent, false);
				holder = new ItemHolder((TextView)convertView.findViewById(R.id.item_text), (ImageView)convertView.findViewById(R.id.item_icon));
				convertView.setTag(holder);
				
				ViewScaler.scaleView(convertView, ScaledHelper.getMinScale());
			} else {
				holder = (ItemHolder)convertView.getTag();
			}
			holder.title.setText(items.get(position).get(MessageListItem.TITLE.toString()).toString());
			// CHECK holds a Boolean, so toString followed by parseBoolean recovers the stored
			// value.
			if (Boolean.parseBoolean(items.get(position).get(MessageListItem.CHECK.toString()).toString())) {
				holder.checkIcon.setImageResource(R.drawable.option_select_check);
			} else {
				holder.checkIcon.setImageResource(R.drawable.option_select_uncheck);
			}
			
			// Picks the background by position. With the two rows built here, row 0 gets
			// selector_02 and row 1 gets selector_05; selector_01 is only for a one-row list, and
			// selector_04 only for middle rows.
			if (items.size()==1)
				convertView.setBackgroundResource(R.drawable.list_item_selector_01);
			else if (position == 0)
				convertView.setBackgroundResource(R.drawable.list_item_selector_02);
			else if (position == (items.size()-1))
				convertView.setBackgroundResource(R.drawable.list_item_selector_05);
			else
				convertView.setBackgroundResource(R.drawable.list_item_selector_04);
			
			return convertView;
		}
		
	}
	
	/**
	 * One selectable sound: its display name and whether it is the current choice.
	 */
	public static class SoundItem {
		public String name;
		public boolean checked;
	}
}
