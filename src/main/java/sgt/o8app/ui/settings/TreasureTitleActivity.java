package sgt.o8app.ui.settings;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.base.BaseActivity;

import sgt.o8app.R;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

public class TreasureTitleActivity extends BaseActivity
{
	private RelativeLayout myTreasureButton = null;
	private RelativeLayout myVirtualButton = null;
	private RelativeLayout giftRecordButton = null;
	private ImageView badgeImage = null;
	private Boolean openGiftOnLaunch = false;

	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = null;
			switch (v.getId())
			{
				case R.id.title_bar_back:
					TreasureTitleActivity.this.finish();
					break;
				case R.id.myTreasureButton:
					intent = new Intent(TreasureTitleActivity.this, MyTreasureActivity.class);
					startActivity(intent);
					break;
				case R.id.myVirtualButton:
					intent = new Intent(TreasureTitleActivity.this, MyVirtualActivity.class);
					startActivity(intent);
					break;
				case R.id.giftRecordButton:
					intent = new Intent(TreasureTitleActivity.this, GiftRecordActivity.class);
					startActivity(intent);
					break;
			}
		}
	};

	@Override
	protected int getLayoutResId()
	{
		return R.layout.activity_treasure_title;
	}

	@Override
	protected String getPageName() {
		return this.getClass().getName();
	}

	@Override
	protected void onInitialize() {
		setupToolbar();
		bindViews();
	}

	@Override
	protected void onResumed() {
		// The badge shows only when the count is exactly 2; any other value, including 0, hides
		// it.
		int treasureBoxCount = ModelHelper.getInt(GlobalModel.ProfileKeys.treasureBoxCount);
		if( treasureBoxCount == 2 )
		{
			badgeImage.setVisibility(View.VISIBLE);
		}
		else
		{
			badgeImage.setVisibility(View.GONE);
		}
		// Read on every resume, not just on create, so a new intent set for this activity is
		// honoured.
		openGiftOnLaunch = getIntent().getBooleanExtra( "ISOPENGIFT", false );
		if ( openGiftOnLaunch )
		{
			// Replacing the intent clears the flag, so returning from GiftRecordActivity resumes
			// this page without opening the gift record again.
			setIntent(new Intent());
			Intent giftRecordIntent = new Intent(this, GiftRecordActivity.class);
			startActivity( giftRecordIntent );
		}
	}

	private void bindViews()
	{
		myTreasureButton = (RelativeLayout) findViewById(R.id.myTreasureButton);
		myVirtualButton = (RelativeLayout) findViewById(R.id.myVirtualButton);
		badgeImage = (ImageView) findViewById(R.id.badgeImage);
		giftRecordButton = (RelativeLayout) findViewById(R.id.giftRecordButton);

		myTreasureButton.setOnClickListener( clickListener );
		myVirtualButton.setOnClickListener( clickListener );
		giftRecordButton.setOnClickListener( clickListener );
	}

	private void setupToolbar()
	{
		setTitle(R.string.Community_Treasure_Box);
		// The toolbar shares this listener; its back button reaches the title_bar_back case.
		setBackListener(clickListener);
		setRightVisible(false);
	}
}
