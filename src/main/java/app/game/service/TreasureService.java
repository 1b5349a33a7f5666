/*
 * Keeps the member's virtual treasure list in the GlobalModel treasureInfos string and tells
 * observers, under one shared key, when it changes. Per game, a daily task and each new observer
 * send a command 1002 request whose paged replies build an expiration notice; command 1000
 * messages carry item pages, granted items to merge, or used item ids to deduct. After a merge or
 * deduction, TreasureMessenger routes MessageId 1 through the subject manager back into onNotify,
 * which pushes the stored list one second later; MessageId 0 sends type and title, then clears
 * state.
 */
package app.game.service;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.format.DateUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import app.util.AppLogger;
import sgt.utils.website.fdsapi.VirtualTreasure;
import sgt.utils.website.internal.MessageListener;
import sgt.utils.website.internal.RequestCallback;
import sgt.utils.website.internal.ServiceRegistry;
import sgt.utils.website.internal.Subject;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.model.StringHolder;

public final class TreasureService extends Subject {

	private RequestCallback treasureListener = new RequestCallback() {
		@Override
		public boolean canHandle(int command, byte[] data) {
			// Only replies that ItemInfoPager identifies as command 1002 are taken by this
			// callback.
			return VirtualTreasure.ItemInfoPager.isCommand1002(data);
		}

		private JSONObject pages = new JSONObject();

		@Override
		public boolean handleResponse(int commandId, byte[] content) {
			// Each reply is appended into the pages accumulated so far. Observers get an expiration
			// notification (NotificationId 2) only when appendPage reports the final page.
			JSONObject appendInto = pages;
			boolean finished = VirtualTreasure.ItemInfoPager.appendPage(appendInto, content);
			String compress = VirtualTreasure.ItemInfoPager.getAccumulated(appendInto);
			if (finished) {
				// A fresh object after the final page lets the next request start with no leftover
				// pages; handleResponse returns true only then.
				pages = new JSONObject();
				Bundle notification = new Bundle();
				NotificationBundles.putExpiration(compress, notification);
				notifyObservers(getSubjectKey(null), notification);
			}
			return finished;
		}

		@Override
		public void onError(String message) {}
	};

	private MessageListener responseListener = new MessageListener() {
		@Override
		public void onMessage(int commandId, byte[] message) {
			if (message == null || message.length == 0) {
				return;
			}

			// Three kinds of 1000 message are handled; any other content is ignored.
			if (VirtualTreasure.SimpleItemInfoPager.isCommand1004(message)) {
				boolean isEndPage = 
						VirtualTreasure.SimpleItemInfoPager.appendPage(requestState, message);
				String item = VirtualTreasure.SimpleItemInfoPager.getAccumulated(requestState);
				TreasureMessenger.responded = Boolean.TRUE;
				
				if (isEndPage) {
					ModelHelper.setString(GlobalModel.VirtualTreasureKeys.treasureInfos, item);
					
					Bundle notification = new Bundle();
					NotificationBundles.putItemNotification(item, notification);
					notifyObservers(getSubjectKey(null), notification);
				}
			}
			else if (VirtualTreasure.ItemInfoParser.isItemInfoResponse(message)) {
				TreasureMessenger.responded = Boolean.TRUE;
				List<VirtualTreasure.ItemInfo> remoteInfos = VirtualTreasure.ItemInfoParser.parseItemInfoList(message);
				
				// Locking on ItemInventory.class makes the read, merge and write of treasureInfos
				// one step for any code locking the same class.
				synchronized (VirtualTreasure.ItemInventory.class) {
					String localItems = ModelHelper.getString(GlobalModel.VirtualTreasureKeys.treasureInfos);
					VirtualTreasure.ItemInventory merged = new VirtualTreasure.ItemInventory(localItems);

					for (VirtualTreasure.ItemInfo remoteItem : remoteInfos) {
						merged.addItem(remoteItem);
						AppLogger.debugAndSend("VirtualTreasure.GetTreasure", "MemeberID: " +
								ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + " ,ItemID: " +
								remoteItem.ItemID + " ,ItemType: " + remoteItem.ItemType);
					}
					ModelHelper.setString(GlobalModel.VirtualTreasureKeys.treasureInfos, merged.toJsonString());
				}

				try {
					// Leads to onNotify with MessageId 1, which sends the updated list to
					// observers after one second.
					TreasureMessenger.sendStartMessage();
				}
				catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			else if (VirtualTreasure.ItemIdListParser.isItemIdsResponse(message)) {
				List<StringHolder> usedItemIds = VirtualTreasure.ItemIdListParser.parseItemIds(message);
				ArrayList<VirtualTreasure.ItemInfo> currentItems = new ArrayList<VirtualTreasure.ItemInfo>();
				String itemList = ModelHelper.getString(GlobalModel.VirtualTreasureKeys.treasureInfos);
				
				if (itemList != null && !itemList.equals("")) {
					VirtualTreasure.SimpleItemInfoPager.parseItemInfos(itemList, currentItems);
				}
				
				// Each used id removes one unit from the first item with that id; ids with no
				// match are skipped. Example: item A with Count 2 and used ids A, A, B leaves A at
				// 0 and B ignored.
				for (StringHolder used : usedItemIds) {
					for (VirtualTreasure.ItemInfo current : currentItems) {
						if (used.value.equals(current.ItemID)) {
							current.Count--;
							break;
						}
					}
				}
				
				// The list is rebuilt from empty, keeping only items with Count above zero, so A
				// at 0 in that example is dropped.
				VirtualTreasure.ItemInventory available = new VirtualTreasure.ItemInventory("");
				for (VirtualTreasure.ItemInfo current : currentItems) {
					if (current.Count > 0) {
						available.addItem(current);
					}
				}
				
				ModelHelper.setString(GlobalModel.VirtualTreasureKeys.treasureInfos, available.toJsonString());
				
				try {
					TreasureMessenger.sendStartMessage();
				}
				catch (RemoteException e) {
					e.printStackTrace();
				}
			}

		}
	};

	private ScheduledExecutorService executor;
	/**
	 * One daily future per game id, including -1 when no observer bundle was given.
	 */
	private SparseArray<ScheduledFuture<?>> scheduledTasks = new SparseArray<ScheduledFuture<?>>();
	private JSONObject requestState = new JSONObject();
	
	public TreasureService(ScheduledExecutorService executor) {
		super();
		this.executor = executor;
		
		int[] commandIds = {
			1000,
		};
		ServiceRegistry.getConnection().addMessageListener(commandIds, responseListener);
	}
	
	private void sendTreasureRequest(int gameId) {
		int memberId = ModelHelper.getInt(GlobalModel.ProfileKeys.memberId);
		int[] commandIds = {
			1000,
		};
		String message = 
				VirtualTreasure.ItemInfoPager.buildMemberGameRequest(memberId, gameId);
		ServiceRegistry.getConnection().sendRequest(
				1002, 
				message.getBytes(), commandIds, treasureListener);
	}

	private void resetState() {
		// Observers get the type and title before the item list and page state are cleared.
		notifyStatus();
		requestState = new JSONObject();
		ModelHelper.setString(GlobalModel.VirtualTreasureKeys.treasureInfos, null);
	}
	
	private void notifyStatus() {
		Bundle notifyOfStatus = new Bundle();
		NotificationBundles.putTypeAndTitle(
				ModelHelper.getString(GlobalModel.VirtualTreasureKeys.typeInfos), 
				ModelHelper.getString(GlobalModel.VirtualTreasureKeys.titleInfos),
				notifyOfStatus);
		notifyObservers(getSubjectKey(null), notifyOfStatus);
	}

	private void scheduleDaily(final int gameId) {
		if (scheduledTasks.get(gameId) == null) {
			Runnable command = new Runnable() {
				@Override
				public void run() {
					sendTreasureRequest(gameId);
				}
			};
			// The first delay reaches local midnight of the next day plus 15 s plus the configured
			// offset, then repeats daily. Example: at 22:00 with offset "0" the first request runs
			// 2 h 15 s later. A null or non-numeric offset makes Integer.parseInt throw.
			Calendar now = Calendar.getInstance();
			Calendar tomorrow = new GregorianCalendar(
					now.get(Calendar.YEAR), 
					now.get(Calendar.MONTH), 
					now.get(Calendar.DAY_OF_MONTH));
			tomorrow.add(Calendar.DAY_OF_MONTH, 1);
			tomorrow.add(Calendar.MILLISECOND, 15000 + Integer.parseInt(ModelHelper.getString(GlobalModel.Website.scheduleOffsetMillis)));

			ScheduledFuture<?> future = executor.scheduleAtFixedRate(
					command,
					tomorrow.getTimeInMillis() - now.getTimeInMillis(), 
					DateUtils.DAY_IN_MILLIS, 
					TimeUnit.MILLISECONDS);
			scheduledTasks.put(gameId, future);
		}
	}

	private void cancelAll() {
		for (int i = 0; i < scheduledTasks.size(); i++) {
			ScheduledFuture<?> task = scheduledTasks.valueAt(i);
			task.cancel(false);
		}
		scheduledTasks.clear();
	}
	
	private void cancelScheduled(int gameId) {
		ScheduledFuture<?> activeTask = scheduledTasks.get(gameId);
		if (activeTask != null) {
			// Removed from the map first so a later scheduleDaily for this game can create a new
			// task.
			scheduledTasks.remove(gameId);
			activeTask.cancel(false);
		}
	}

	@Override
	protected String getSubjectKey(Bundle bundle) {
		return "";
	}

	@Override
	protected void onObserverCountChanged(Bundle bundle, 
			int oldCount, int newCount) {
		// Without a bundle the game id is -1; a bundle lacking the key gives 0.
		final int gameId = (bundle != null ? GameIdKeys.getGameId(bundle) : -1);
		
		// The first observer starts the daily task; a count of zero cancels this game's task only;
		// any rise also sends an immediate request, e.g. 1 to 2 sends one but schedules nothing
		// new.
		if (newCount > 0) {
			if (oldCount == 0) {
				scheduleDaily(gameId);
			}
		}
		else {
			cancelScheduled(gameId);
		}
		
		if (newCount > oldCount) {
			sendTreasureRequest(gameId);
		}
	}

	@Override
	protected void onObserversChanged(String subjectKey, int observers) {
		if (observers == 0) {
			// No observers remain under any key, so every game's daily task is cancelled.
			cancelAll();
		}
	}

	@Override
	protected void onNotify(Bundle data) {
		// A bundle without MessageId reads 0 and so resets state; other ids are ignored.
		int messageId = data.getInt("MessageId");
		switch (messageId) {
		case 1:
			scheduleOneSecondNotify();
			break;
		case 0:
			resetState();
			break;
		}
	}
	
	private void scheduleOneSecondNotify() {
		executor.schedule(new Runnable() {
			@Override
			public void run(){
				// treasureInfos is read when the task runs, one second later, not when it is
				// scheduled.
				String treasureInfos = 
						ModelHelper.getString(GlobalModel.VirtualTreasureKeys.treasureInfos);
				Bundle bundle = new Bundle();
				NotificationBundles.putItemNotification(treasureInfos, bundle);
				notifyObservers(getSubjectKey(null), bundle);
			}
		}, 1L, TimeUnit.SECONDS);		
	}

	public static class TreasureMessenger {
		/**
		 * Set to TRUE by the response listener when an item page or a granted item arrives.
		 */
		public static Boolean responded = Boolean.FALSE;
		
		public static void sendStartMessage() throws RemoteException {
			Bundle bundle = new Bundle();
			bundle.putInt("MessageId", 1);
			ServiceRegistry.getSubjectManager()
				.notifySubject(TreasureService.class.getName(), bundle);
		}
		
		public static void sendStopMessage() throws RemoteException {
			Bundle bundle = new Bundle();
			bundle.putInt("MessageId", 0);
			ServiceRegistry.getSubjectManager()
				.notifySubject(TreasureService.class.getName(), bundle);
		}
	}
	
	public static class NotificationBundles {
		private static void putExpiration(String data, Bundle bundle) {
			bundle.putInt("NotificationId", 2);
			bundle.putString("Expiration", data);
		}

		private static void putItem(String data, Bundle bundle) {
			bundle.putInt("NotificationId", 1);
			bundle.putString("Item", data);
		}

		private static void putTypeAndTitle(String type, String title, Bundle bundle) {
			bundle.putInt("NotificationId", 0);
			bundle.putString("Type", type);
			bundle.putString("Title", title);
		};
		
		/**
		 * A bundle with no NotificationId reads -1, so it matches none of the ids 0, 1 or 2 used
		 * here.
		 */
		public static boolean isNotification(Bundle notification, int notificationId) {
			return notification.getInt("NotificationId", -1) == notificationId;
		}
		
		static void putItemNotification(String data, Bundle bundle) {
			NotificationBundles.putItem(data, bundle);
		}
		
		public static String getStringValue(Bundle bundle, String key) {
			return bundle.getString(key);
		}
	}
	
	public static class GameIdKeys {
		private static String gameIdKey = "GameId";
		
		public static int getGameId(Bundle bundle) {
			return bundle.getInt(gameIdKey);
		}
		
		/**
		 * Callers put the game id into the observer bundle so onObserverCountChanged can schedule
		 * and request for that game.
		 */
		public static void putGameId(int gameId, Bundle bundle) {
			bundle.putInt(gameIdKey, gameId);
		}
	}
}
