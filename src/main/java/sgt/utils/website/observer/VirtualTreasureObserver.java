/*
 * Handles three TreasureService notifications: item types with titles (0), items (1) and expiring
 * items (2). Each one's JSON strings are parsed into lists and passed to a TreasureListener. When
 * built with a game id, the observer sends that id as its request parameter and uses
 * TreasureListenerAdapter, which keeps only that game's types and items and forwards them to
 * native methods. The static getters read the same kinds of data from stored model strings and
 * filter them the same way.
 */
package sgt.utils.website.observer;

import android.os.Bundle;

import app.game.service.TreasureService;
import app.webapi.ItemTypeParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import sgt.utils.website.fdsapi.VirtualTreasure.ItemInfo;
import sgt.utils.website.fdsapi.VirtualTreasure.ItemInfoPager;
import sgt.utils.website.fdsapi.VirtualTreasure.ItemTypeInfo;
import sgt.utils.website.fdsapi.VirtualTreasure.SimpleItemInfoPager;
import sgt.utils.website.fdsapi.VirtualTreasure.TitleInfo;
import sgt.utils.website.fdsapi.VirtualTreasure.TitleInfoParser;
import sgt.utils.website.model.GlobalModel.VirtualTreasureKeys;
import sgt.utils.website.model.ModelHelper;

public final class VirtualTreasureObserver extends NativeObserver {
	/**
	 * Stays -1 under the public constructor, so expiration lists are then delivered only when
	 * parseGameItems returns -1.
	 */
	private int gameId = -1;
	/**
	 * Stays null under the public constructor, so getParams then returns null.
	 */
	private Bundle params = null;
	private TreasureListener listener = null;
	
	public static interface TreasureListener {
		public void onTypeAndTitleInfo(ArrayList<ItemTypeInfo> itemTypes, ArrayList<TitleInfo> titleInfos);
		public void onItemInfo(ArrayList<ItemInfo> infos);
		public void onExpirationInfo(ArrayList<ItemInfo> infos);
	}
	
	/**
	 * Returns the stored items whose ItemType matches a stored type of gameId; a missing or empty
	 * stored string gives an empty list. Example: items of types 5 and 7, where the game has only
	 * type 5, yields just the type-5 item. The break stops an item being added twice when types
	 * repeat.
	 */
	public static ArrayList<ItemInfo> getItemInfo(int gameId) {
		ArrayList<ItemInfo> is = new ArrayList<ItemInfo>();
		ArrayList<ItemInfo> isForGame = new ArrayList<ItemInfo>();
		String abelongs = ModelHelper.getString(VirtualTreasureKeys.treasureInfos);
		if (abelongs == null || abelongs.equals("")) {
			return is;
		} else {
			SimpleItemInfoPager.parseItemInfos(abelongs, is);
			ArrayList<ItemTypeInfo> gameItemTypeIds = getTypeInfo(gameId);
			for (ItemInfo i : is) {
				for (ItemTypeInfo t : gameItemTypeIds) {
					if (i.ItemType == t.ItemType) {
						isForGame.add(i);
						break;
					}
				}
			}
			return isForGame;
		}
	}
	
	/**
	 * Parses every stored title; no game filter applies.
	 */
	public static ArrayList<TitleInfo> getTitleInfo() {
		ArrayList<TitleInfo> ts = new ArrayList<TitleInfo>();
		String titles = ModelHelper.getString(VirtualTreasureKeys.titleInfos);
		if (titles == null || titles.equals("")) {
			return ts;
		}
		TitleInfoParser.parseTitleInfos(titles, ts);
		return ts;
	}
	
	/**
	 * Returns the stored item types whose GameID equals gameId. On a JSONException the trace is
	 * printed and filtering runs over ts as it stands.
	 */
	public static ArrayList<ItemTypeInfo> getTypeInfo(int gameId) {
		ArrayList<ItemTypeInfo> ts = new ArrayList<ItemTypeInfo>();
		ArrayList<ItemTypeInfo> rs = new ArrayList<ItemTypeInfo>();
		String itemTypes = ModelHelper.getString(VirtualTreasureKeys.typeInfos);
		if (itemTypes == null || itemTypes.equals("")) {
			return rs;
		}
		try {
			JSONArray jar = new JSONArray(itemTypes);
			ItemTypeParser.parseItemTypes(jar, ts);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		for (ItemTypeInfo t : ts) {
			if (t.GameID == gameId) {
				rs.add(t);
			}
		}
		return rs;
	}
	
	// Keeps only the data of this observer's game and hands it to the native callbacks.
	protected class TreasureListenerAdapter implements TreasureListener {

		/**
		 * Filters types by GameID but passes titles through unfiltered. Any Throwable from the
		 * native call is printed, not rethrown.
		 */
		@Override
		public void onTypeAndTitleInfo(ArrayList<ItemTypeInfo> itemTypes,
				ArrayList<TitleInfo> titleInfos) {
			ArrayList<ItemTypeInfo> rs = new ArrayList<ItemTypeInfo>();
			for (ItemTypeInfo t : itemTypes) {
				if (t.GameID == gameId) {
					rs.add(t);
				}
			}
			try {
				onGotTypeInfoANdTitleInfo(rs, titleInfos);
			} catch (Throwable th) {
				th.printStackTrace();
			}
		}

		@Override
		public void onItemInfo(ArrayList<ItemInfo> infos) {
			ArrayList<ItemInfo> isForGame = new ArrayList<ItemInfo>();
			ArrayList<ItemTypeInfo> gameItemTypeIds = getTypeInfo(gameId);
			for (ItemInfo i : infos) {
				for (ItemTypeInfo t : gameItemTypeIds) {
					if (i.ItemType == t.ItemType) {
						isForGame.add(i);
						break;
					}
				}
			}
			try {
				onItemInfoChanged(isForGame);
			} catch (Throwable th) {
				th.printStackTrace();
			}
		}

		@Override
		public void onExpirationInfo(ArrayList<ItemInfo> infos) {
			ArrayList<ItemInfo> isForGame = new ArrayList<ItemInfo>();
			ArrayList<ItemTypeInfo> gameItemTypeIds = getTypeInfo(gameId);
			for (ItemInfo i : infos) {
				for (ItemTypeInfo t : gameItemTypeIds) {
					if (i.ItemType == t.ItemType) {
						isForGame.add(i);
						break;
					}
				}
			}
			try {
				onExpirationInfoChanged(isForGame);
			} catch (Throwable th) {
				th.printStackTrace();
			}
		}
		
	}
	
	/**
	 * With this listener, unfiltered lists are received and no request parameters are sent.
	 */
	public VirtualTreasureObserver(TreasureListener l) {
		super(false);
		listener = l;
	}
	
	/**
	 * Binds the observer to one game: gameId goes into the request bundle and is used by the
	 * adapter and the expiration check.
	 */
	private VirtualTreasureObserver(int gameId) {
		super(true);
		listener = new TreasureListenerAdapter();
		params = new Bundle();
		TreasureService.GameIdKeys.putGameId(gameId, params);
		this.gameId = gameId;
	}

	@Override
	public String getTargetName() {
		return TreasureService.class.getName();
	}

	@Override
	public Bundle getParams() {
		return params;
	}

	@Override
	protected void parserAndTellListener(Bundle bundle) {
		// Checks run in the order 0, 1, 2, and a bundle that matches none of them is ignored.
		if (TreasureService.NotificationBundles.isNotification(bundle, 0)) {
			ArrayList<ItemTypeInfo> itemTypes = new ArrayList<ItemTypeInfo>();
			ArrayList<TitleInfo> titleInfos = new ArrayList<TitleInfo>();
			String ty = TreasureService.NotificationBundles.getStringValue(bundle, "Type");
			try {
				// If the Type string is not valid JSON, the exception is printed and the listener
				// is still called with the titles.
				JSONArray ar = new JSONArray(ty);
				ItemTypeParser.parseItemTypes(ar, itemTypes);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			TitleInfoParser.parseTitleInfos(TreasureService.NotificationBundles.getStringValue(bundle, "Title"), titleInfos);
			this.listener.onTypeAndTitleInfo(itemTypes, titleInfos);
		} else if (TreasureService.NotificationBundles.isNotification(bundle, 1)) {
			ArrayList<ItemInfo> infos = new ArrayList<ItemInfo>();
			SimpleItemInfoPager.parseItemInfos(TreasureService.NotificationBundles.getStringValue(bundle, "Item"), infos);
			this.listener.onItemInfo(infos);
		} else if (TreasureService.NotificationBundles.isNotification(bundle, 2)) {
			ArrayList<ItemInfo> infos = new ArrayList<ItemInfo>();
			// parseGameItems returns the list's game id; lists for any other game are dropped
			// before the listener sees them.
			int gid = ItemInfoPager.parseGameItems(TreasureService.NotificationBundles.getStringValue(bundle, "Expiration"), infos);
			if (gid == this.gameId) {
				this.listener.onExpirationInfo(infos);
			}
		}
	}
	
	/**
	 * Implemented in native code and called only from TreasureListenerAdapter.
	 */
	private native void onGotTypeInfoANdTitleInfo(ArrayList<ItemTypeInfo> itemTypes, ArrayList<TitleInfo> titleInfos);
	
	private native void onItemInfoChanged(ArrayList<ItemInfo> infos);
	
	private native void onExpirationInfoChanged(ArrayList<ItemInfo> infos);
	
}
