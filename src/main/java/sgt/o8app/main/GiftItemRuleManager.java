/*
 * GiftItemRuleManager stores gift item rules in a static list filled once by create() and looked
 * up by item id. clear() empties the list, resets the loaded flag and drops the instance so that
 * create() can load a new set.
 */
package sgt.o8app.main;

import app.util.AppLogger;
import app.webapi.ItemParser;

import java.util.ArrayList;
import java.util.List;

import sgt.utils.website.WebsiteFacade;

public class GiftItemRuleManager {
	private static GiftItemRuleManager instance = null;
	
	
	/**
	 * Read from WebsiteFacade once, when this class is first initialised, and fixed after that.
	 */
	public static final String siteId = WebsiteFacade.getInstance().getValue(2);
	private static List<ItemParser.Item> rules = new ArrayList<ItemParser.Item>();
	public static boolean rulesLoaded = false;
	
	private GiftItemRuleManager(List<ItemParser.Item> rules) {
		
			// Replaces the list's contents in place under its lock instead of swapping in the
			// caller's list, so the shared list object never changes.
			synchronized (this.rules) {
				this.rules.clear();
				this.rules.addAll(rules);
			}
			
			rulesLoaded = true;
		
	}
	
	public static void create(List<ItemParser.Item> rules) {
		if(instance == null) {
			instance = new GiftItemRuleManager(rules);
		} else {
			AppLogger.warn("GiftItemRuleManager has already been created.");
		}
	}
	
	/**
	 * Linear scan without the lock; the first rule with a matching id wins, and null means no
	 * match.
	 */
	public static ItemParser.Item getRuleById(int itemId) {
		for (ItemParser.Item rule : rules) {
			if(itemId == rule.itemId) {
				return rule;
			}
		}
		
		return null;
	}
	
	public static void clear() {
		synchronized (rules) {
			rules.clear();
			instance = null;
			rulesLoaded = false;	
		}
	}
	
	public static boolean isRulesLoaded() {
		return rulesLoaded;
	}
}
