/*
 * Observer of GameStateSubject for one game id and state type. getParams writes both values into a
 * Bundle through GameGroupKeys.putGameGroup. On a reply, parserAndTellListener parses the response
 * into a fresh GameGroupData and passes its sendBuffer string to the callback. The private
 * constructor selects synchronous mode, where Bundles go to native code; the public one parses in
 * Java on the delivering thread.
 */
package sgt.utils.website.observer;

import android.os.Bundle;

import app.game.service.GameStateSubject;
import app.protocol.GameGroupMessage;

public final class GameStateObserver extends NativeObserver {

	public interface GameStateCallback {
		public void onResult(String state);
	}
	
	/**
	 * Forwards the state to native onGetGameState and prints any Throwable instead of letting it
	 * escape.
	 */
	protected class GameStateRelay implements GameStateCallback {		
		@Override
		public void onResult(String state) {
			try {
				onGetGameState(state);
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}
	}
	
	private GameStateCallback callback = null;
	/**
	 * Both start at -1 and are set by the constructor; getParams sends them with every request.
	 */
	private int gameId = -1, stateType = -1;
	
	private GameStateObserver(int gameId, int stateType) {
		super(true);
		callback = new GameStateRelay();
		this.gameId = gameId;
		this.stateType = stateType;
	}
	
	public GameStateObserver(GameStateCallback callback, int gameId, int stateType) {
		super(false);
		this.callback = callback;
		this.gameId = gameId;
		this.stateType = stateType;
	}
	
	private native void onGetGameState(String state);

	@Override
	public String getTargetName() {
		return GameStateSubject.class.getName();
	}

	@Override
	protected void parserAndTellListener(Bundle bundle) {
		// A new GameGroupData for each delivery, so no parsed state carries over between replies.
		GameGroupMessage.GameGroupData gd = new GameGroupMessage.GameGroupData();
		GameGroupMessage.parseGameGroup(GameStateSubject.getResponse(bundle), gd);
		// Only sendBuffer is passed on; the other parsed fields are not used.
		String state = gd.sendBuffer;
		callback.onResult(state);
	}

	@Override
	public Bundle getParams() {
		Bundle data = new Bundle();
		GameStateSubject.GameGroupKeys.putGameGroup(gameId, stateType, data);
		return data;
	}
}
