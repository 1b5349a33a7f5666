package sgt.o8app.ui.teach;

import android.content.Intent;

import app.util.AppLogger;

import java.io.File;

import storage.StorageHelper;
import sgt.o8app.R;
import sgt.o8app.ui.BaseActivity;
import app.utils.filehelper.FileDownloadTask;
import sgt.utils.website.WebsiteFacade;

public class InitTeachingActivity extends BaseActivity
{
	@Override
	protected int getLayoutResId()
	{
		return R.layout.activity_init_teaching;
	}

	@Override
	protected String getPageName() {
		return this.getClass().getName();
	}

	@Override
	protected void onInitialize()
	{
		showProgress(getString(R.string.Loading));
		// An existing file counts as a finished download; onError deletes partial files so this
		// check stays valid.
		File videoFile = new File( StorageHelper.getDownloadDir(StorageHelper.getBaseDir(this)), "NoviceTeachingVideo.mp4" );
		if ( videoFile.exists() )
		{
			setResult(RESULT_OK);
			finish();
		}
		else
		{
			FileDownloadTask task = new FileDownloadTask();
			// Caches are off so a stale copy is not saved as the video.
			task.setUseCaches(false);
			task.addItem(
				WebsiteFacade.getInstance().getValue(2)
				+ "/MobileApp/NoviceTeachingVideo.mp4",
				videoFile);
			task.start(new FileDownloadTask.ProgressListener()
			{
				@Override
				public void onProgress(int totalFiles, int completedFiles, long totalBytes, long completedBytes)
				{
					// Finish only once every queued file, here the single video, is complete.
					if ( totalFiles == completedFiles )
					{
						setResult(RESULT_OK);
						finish();
					}
				}

				@Override
				public void onError(Exception e)
				{
					AppLogger.warn("Exception: " + e.toString());
					videoFile.delete();
					Intent intent = new Intent();
					// The caller reads error_message to show the failure.
					intent.putExtra("error_message", getString(R.string.Network_Error));
					setResult(RESULT_CANCELED, intent);
					finish();
				}
			});
		}
	}
}
