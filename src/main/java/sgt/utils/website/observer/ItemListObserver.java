/*
 * Turns each BulletinSubject notification into a list of SleepTask entries through
 * SleepTaskListApi and hands the list to an ItemListCallback. Sends no request parameters.
 */
package sgt.utils.website.observer;

import android.os.Bundle;

import app.game.service.BulletinSubject;
import app.webapi.SleepTaskListApi;
import app.webapi.SleepTaskListApi.SleepTask;

import java.util.List;

import org.json.JSONException;

public final class ItemListObserver extends NativeObserver {
	
	public static interface ItemListCallback{
		public void onItemList(List<SleepTask> tasks);
	}
	
	private ItemListCallback listener = null;


	public ItemListObserver(ItemListCallback listener) {
		super(false);
		this.listener = listener;
	}
	

	@Override
	protected void parserAndTellListener(Bundle bundle) {
		// A JSONException from parsing is printed and swallowed, so the listener is not called for
		// a bulletin that fails to parse.
		try {
			List<SleepTask> tasks = SleepTaskListApi.parseTasks(BulletinSubject.getBulletin(bundle));
			this.listener.onItemList(tasks);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public String getTargetName() {
		return BulletinSubject.class.getName();
	}


	@Override
	public Bundle getParams() {
		return null;
	}

}
