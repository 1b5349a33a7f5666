/*
 * Observer of GroupPollSubject for one game id and state type. getParams writes both through
 * GroupKeys.putIds. A delivered response is parsed by TableListMessage.parseTableList, and each
 * entry's tableInfo string is copied into a new list for the callback. The private constructor
 * selects synchronous mode, and the public one parses in Java on the delivering thread.
 */
package sgt.utils.website.observer;

import android.os.Bundle;

import app.game.service.GroupPollSubject;
import app.protocol.TableListMessage;

import java.util.ArrayList;
import java.util.List;

public final class TableStateObserver extends NativeObserver {

	public static interface TableStateCallback {
		public void onResult(List<String> list);
	}
	
	/**
	 * Forwards the list to native onGetTableState without catching exceptions.
	 */
	protected class TableStateRelay implements TableStateCallback {		
		@Override
		public void onResult(List<String> list) {
			onGetTableState(list);
		}
	}
	
	private TableStateCallback callback = null;
	/**
	 * Both start at -1 and are set by the constructor; they go into every request Bundle.
	 */
	private int gameId = -1, stateType = -1;
	
	private TableStateObserver(int gameId, int stateType) {
		super(true);
		this.gameId = gameId;
		this.stateType = stateType;
		callback = new TableStateRelay();
	}
	
	public TableStateObserver(int gameId, int stateType, TableStateCallback callback) {
		super(false);
		this.gameId = gameId;
		this.stateType = stateType;
		this.callback = callback;
	}
	
	private native void onGetTableState(List<String> list);

	@Override
	public String getTargetName() {
		return GroupPollSubject.class.getName();
	}

	@Override
	protected void parserAndTellListener(Bundle bundle) {
		byte[] ret = GroupPollSubject.getResponseBytes(bundle);
		List<TableListMessage.TableInfo> tableList = TableListMessage.parseTableList(ret);
		List<String> tabList = new ArrayList<String>();
		
		// One string per parsed table, in the same order: three parsed tables give the callback
		// three strings, and none gives an empty list.
		for(int i = 0; i < tableList.size(); i++) {
			tabList.add(tableList.get(i).tableInfo);
		}
		
		callback.onResult(tabList);
	}

	@Override
	public Bundle getParams() {
		Bundle data = new Bundle();
		GroupPollSubject.GroupKeys.putIds(gameId, stateType, data);
		return data;
	}
}
