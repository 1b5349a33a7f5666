/*
 * Tracks state per game and group pair, keyed as "gameId,groupId". The first observer of a pair
 * creates a GameStatePoller that runs every 10 seconds on the shared executor, and the last one
 * leaving stops and removes it. Replies to command 108 are parsed for their game and group and
 * delivered only to that pair's observers. HTTP replies from a poller arrive as a JSON string
 * under "JSONString".
 */
package app.game.service;

import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import app.protocol.GameGroupMessage;
import app.request.JsonObjectRequest;
import app.util.AppLogger;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.MessageListener;
import sgt.utils.website.internal.ServiceRegistry;
import sgt.utils.website.internal.Subject;
import sgt.utils.website.request.WebsiteJsonObjectRequest;

public final class GameStateSubject extends Subject {
	private MessageListener responseListener = new MessageListener() {
		@Override
		public void onMessage(int commandId, byte[] message) {
			Bundle bundle = new Bundle();
			bundle.putByteArray("response", message);
			
			GameGroupMessage.GameGroupData parsed = new GameGroupMessage.GameGroupData();
			// The parsed ids go back into a key bundle so getSubjectKey rebuilds the exact string
			// observers registered with, e.g. game 5, group 2 gives "5,2".
			GameGroupMessage.parseGameGroup(message, parsed);

			Bundle key = new Bundle();
			GameGroupKeys.putGameGroup(parsed.gameId, parsed.groupId, key);
			String subjectKey = getSubjectKey(key);

			notifyObservers(subjectKey, bundle);
		}
	};
	private ScheduledExecutorService executor;
	/**
	 * At most one poller per subject key, added on the first observer and removed when observers
	 * reach zero.
	 */
	private Map<String, GameStatePoller> gameStates = new HashMap<String, GameStatePoller>();

	public static class GameGroupKeys {
		private static String gameIdKey = "GameId";
		private static String groupIdKey = "GroupId";

		public static void putGameGroup(int gameId, int groupId, Bundle bundle) {
			bundle.putInt(gameIdKey, gameId);
			bundle.putInt(groupIdKey, groupId);
		}

		public static int getGameId(Bundle bundle) {
			return bundle.getInt(gameIdKey);
		}

		public static int getGroupId(Bundle bundle) {
			return bundle.getInt(groupIdKey);
		}
	}

	private class GameStatePoller {
		private String stateKey;
		private String gameKey;
		private ScheduledFuture<?> pollTask = null;
		private JsonObjectRequest request = null;
		private Map<String, Object> params = new HashMap<String, Object>();

		private Response.Listener<JSONObject> successListener =
			new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				AppLogger.debug("Observer", "GameStateSubject.mHttpListener.onResponse : " + response.toString());
				Bundle bundle = new Bundle();
				bundle.putString("JSONString", response.toString());
				notifyObservers(stateKey, bundle);
			}
		};

		private Response.ErrorListener errorListener =
			new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				AppLogger.warn("Observer", "GameStateSubject.mHttpErrorListener.onErrorResponse : " + error.getMessage());
			}
		};

		GameStatePoller(String stateKey, int gameId, int groupId) {
			gameKey = GameGroupMessage.buildGameGroupJson(gameId, groupId);
		}

		private Runnable pollRunnable = new Runnable() {
			@Override
			public void run(){
				// With a stateKey the poll posts to GetGameStatus.ashx under the value of
				// WebsiteFacade.getValue(1), answered through the listeners above; otherwise it
				// sends the game-group JSON as command 108.
				if (stateKey != null) {
					// POST
					int method = 1;
					String url = 
						WebsiteFacade.getInstance().getValue(1) +
						"/MobileApp/GetGameStatus.ashx";
					request = new WebsiteJsonObjectRequest(
							method, url, successListener, errorListener, params, null);
					ServiceRegistry.getDataService().addRequest(request);
				}
				else {
					ServiceRegistry.getConnection().send(
						108, gameKey.getBytes());
				}
			}
		};
		
		private void start() {
			// Cancelling first keeps a single schedule; if cancel fails the old task stays set and
			// nothing new is scheduled. First run after 1 ms, then every 10,000 ms.
			stop();

			if (pollTask == null) {
				pollTask = executor.scheduleAtFixedRate(
						pollRunnable, 1, 10000, TimeUnit.MILLISECONDS);
			}
		}

		private void stop() {
			if (pollTask != null) {
				if (pollTask.cancel(false)) {
					pollTask = null;
				}
			}
		}
	}
	
	public GameStateSubject(ScheduledExecutorService executor) {
		super();
		this.executor = executor;
		
		int[] commandIds = {
				108
		};
		ServiceRegistry.getConnection().addMessageListener(commandIds, responseListener);
	}

	public static byte[] getResponse(Bundle bundle) {
		return bundle.getByteArray("response");
	}
	
	@Override
	protected String getSubjectKey(Bundle bundle) {
		// A missing id reads as 0 from the Bundle, so a bundle without either key maps to "0,0".
		return GameGroupKeys.getGameId(bundle) + "," + GameGroupKeys.getGroupId(bundle);
	}

	@Override
	protected void onObserverCountChanged(Bundle bundle,
			int oldCount, int newCount) {
		String key = getSubjectKey(bundle);

		// 0 to 1 or more creates and starts a poller; dropping to 0 stops and removes it; any
		// other rise restarts the existing poller so a poll runs again within 1 ms for the
		// newcomer. A drop that leaves observers does nothing.
		if (oldCount == 0 && newCount > 0) {
			GameStatePoller poller = new GameStatePoller(
				key, 
				GameGroupKeys.getGameId(bundle),
				GameGroupKeys.getGroupId(bundle));
			gameStates.put(key, poller);
			poller.start();
		}
		else if (oldCount > 0 && newCount == 0) {
			GameStatePoller poller = gameStates.get(key);
			if (poller != null) {
				poller.stop();
				gameStates.remove(key);				
			}
		}
		else if (newCount > oldCount) {
			GameStatePoller poller = gameStates.get(key);
			if (poller != null) {
				poller.stop();
				poller.start();
			}
		}
	}

	@Override
	protected void onObserversChanged(String subjectKey, int observers) {
		// Removes the poller by subject key when no observers remain, the same teardown as the
		// count-change path.
		if (observers == 0) {
			GameStatePoller poller = gameStates.get(subjectKey);
			if (poller != null) {
				poller.stop();
				gameStates.remove(subjectKey);				
			}
		}
	}
}
