/*
 * GameNameListManager holds two static lists: games, each with an id and a type id, and
 * categories, each with an id and a group id. Callers fill them through the setters and then look
 * entries up by display name. Each setter replaces its list wholesale and sets a loaded flag that
 * the shown code never resets. Every lookup is a linear scan that returns the first entry with an
 * equal name, or -1 or null when nothing matches.
 */
package sgt.o8app.main;

import app.util.AppLogger;
import app.webapi.GameListParser;
import app.webapi.GameTypeParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameNameListManager {
	private static GameNameListManager instance = null;
	
	private static List<GameTypeParser.GameInfo> gameNames = new ArrayList<GameTypeParser.GameInfo>();
	private static List<GameListParser.GameInfo> categoryNames = new ArrayList<GameListParser.GameInfo>();
	/**
	 * Stays false until the matching setter runs, letting callers tell an empty default list from
	 * one that has been loaded.
	 */
	private static boolean gameNamesLoaded = false;
	private static boolean categoryNamesLoaded = false;
	
	public static void setGameNames(List<GameTypeParser.GameInfo> gameNames) {
		// Keeps the caller's list object itself, so later changes the caller makes to it show
		// through here.
		GameNameListManager.gameNames = gameNames;
		GameNameListManager.gameNamesLoaded = true;
	}
	
	public static void setCategoryNames(List<GameListParser.GameInfo> categoryNames) {
		GameNameListManager.categoryNames = categoryNames;
		GameNameListManager.categoryNamesLoaded = true;
	}
	
	public static void create() {
		if(instance == null) {
			instance = new GameNameListManager();
		} else {
			AppLogger.warn("GameNameListManager has already been created.");
		}
	}
	
	/**
	 * Throws if name is null, since equals is called on the argument.
	 */
	public static int getIdByName(String name) {
		for(GameTypeParser.GameInfo info : gameNames) {
			if(name.equals(info.gameName)) {
				return info.gameId;
			}
		}
		
		return -1;
	}
	
	public static List<String> getNames() {
		List<String> names = new ArrayList<String>();
		
		for(GameTypeParser.GameInfo info : gameNames) {
			names.add(info.gameName);
		}
		
		return names;
	}
	
	/**
	 * An entry whose gameId is 0 is included for every category, so it appears even when its own
	 * type id does not match. For example, with categoryId 5, entries of type 5 are returned along
	 * with any entry whose gameId is 0.
	 */
	public static List<GameTypeParser.GameInfo> getNamesByCategory(int categoryId) {
		List<GameTypeParser.GameInfo> names = new ArrayList<GameTypeParser.GameInfo>();
		
		for(GameTypeParser.GameInfo info : gameNames) {
			if(categoryId == info.gameTypeId) {
				names.add(info);
			} else if(info.gameId == 0) {
				names.add(info);
			}
		}
		
		return names;
	}
	
	public static GameListParser.GameInfo findCategoryByName(String name) {
		for(GameListParser.GameInfo info : categoryNames) {
			if(name.equals(info.gameName)) {
				return info;
			}
		}
		
		return null;
	}
	
	public static int getCategoryIdByName(String name) {
		for(GameListParser.GameInfo info : categoryNames) {
			if(name.equals(info.gameName)) {
				return info.gameId;
			}
		}
		
		return -1;
	}
	
	/**
	 * Returns the category's groupId, not its id; -1 means no category has that name.
	 */
	public static int getCategoryTypeByName(String name) {
		for(GameListParser.GameInfo info : categoryNames) {
			if(name.equals(info.gameName)) {
				return info.groupId;
			}
		}
		
		return -1;
	}
	
	public static List<String> getCategoryNames() {
		List<String> names = new ArrayList<String>();
		
		for(GameListParser.GameInfo info : categoryNames) {
			names.add(info.gameName);
		}
		
		return names;
	}
	
	private GameNameListManager() {
		
	}
	
	/**
	 * A read-only live view; a later setGameNames call swaps the list, so a view taken earlier
	 * keeps showing the old list.
	 */
	public static List<GameTypeParser.GameInfo> getGameNames() {
		return Collections.unmodifiableList(gameNames);
	}
	
	public static boolean isGameNamesLoaded() {
		return gameNamesLoaded;
	}
	
	public static boolean isCategoryNamesLoaded() {
		return categoryNamesLoaded;
	}
}
