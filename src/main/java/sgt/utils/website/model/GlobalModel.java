/*
 * Keeps the app's shared key-value state in one in-memory map. The map is filled at construction
 * from fixed defaults and from the default SharedPreferences, then read and written through typed
 * getters and setters keyed by DataEntry objects. Each entry's number decides where a write goes:
 * 0 stays in memory, 1 is also committed to preferences under its plain text, and 2 is committed
 * under a key prefixed with the current environment id, which setLevel sets and loads. A committed
 * key equal to one of the listed XMPP connection keys flags those settings obsolete, and a
 * preference listener then reloads them. When a caller supplies expected values and allowed
 * environments, each read is compared with them, and failed or mismatched reads go to an error
 * callback.
 */
package sgt.utils.website.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import app.util.AppLogger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Singleton behind IModel. isEnabled, reset, setLevel and every typed getter and setter are
 * synchronized on the instance. The map is also a synchronized map, so a single map call made from
 * the listener or from an unsynchronized path is serialized too. setCallback, setValues and
 * restore are not synchronized and only assign fields.
 */
public class GlobalModel implements IModel {
    /**
     * Nine rows of two strings, indices 0 to 8: a label at [i][0] and its home-page URL at [i][1].
     */
    public static final String[][] serverUrls = new String[][] {
        { "Online", "https://app.service.example/Home/Index" },
        { "RD1", "https://app.rd1.service.example/Home/Index" },
        { "RD2", "https://app.rd2.service.example/Home/Index" },
        { "RD5", "https://app.rd5.service.example/Home/Index" },
        { "QC1", "https://app.qc1.service.example/Home/Index" },
        { "QC3", "https://app.qc3.service.example/Home/Index" },
        { "RTM", "https://app.rtm.service.example/Home/Index" },
        { "OTM", "https://app.otm.service.example/Home/Index" },
        { "OTM2", "https://app.otm2.service.example/Home/Index" }
    };
    /**
     * Public, static and not final, so it holds whatever the last assignment anywhere in the
     * program left there.
     */
    public static String siteUrl = "http://www.qc1.site.example";

	/**
	 * Volatile so the unlocked check in getInstance sees either null or a fully constructed model,
	 * never a partly built one.
	 */
	private static volatile GlobalModel instance = null;
	/**
	 * Environment id used as the key prefix for number-2 entries and as the id
	 * isEnvironmentAllowed looks for. It is static and only setLevel changes it. It starts at 0,
	 * so before the first setLevel a number-2 key such as "cache.black_list" is built as
	 * "0.cache.black_list".
	 */
	private static int environment = 0;
	/**
	 * Backing store for every entry, keyed by plain text or by the prefixed key. Each getter casts
	 * what it finds, so the boxed type a loader or setter puts must match the getter used later.
	 * An Integer read through getLong2 fails the cast and returns the fallback. The underlying
	 * HashMap accepts null values, and some loaders put null.
	 */
	private final Map<String, Object> values = Collections.synchronizedMap(new HashMap<String, Object>(256));
	/**
	 * Keys whose commit marks the XMPP group obsolete. markXmppSettingChanged compares a committed
	 * key with each entry's plain text.
	 */
	private final static DataEntry[] xmppEntries = new DataEntry[] {
		XmppKeys.host,
		XmppKeys.port,
		XmppKeys.resource,
		XmppKeys.account,
		XmppKeys.password,
		XmppKeys.securityMode,
		XmppKeys.useCompression,
		XmppKeys.officialService,
		XmppKeys.userService,
	};

	/**
	 * Default preferences of the Context passed to the first getInstance call. Every persisted
	 * read and write goes through this object.
	 */
	private SharedPreferences prefs;
	/**
	 * Null until setCallback is called. While it is null, reportError returns at once and read
	 * failures are only logged.
	 */
	private ErrorCallback errorListener;
	/**
	 * Expected values as strings, keyed by plain entry text. restore sets this field to the
	 * caller's map itself, so saveTempValue writes into that same map. While it is null, both
	 * checking and reporting stay off.
	 */
	private Map<String, String> tempValues = null;
	/**
	 * Environment ids for which reads are checked against tempValues. Null turns checking off, and
	 * an empty array accepts every environment.
	 */
	private int[] allowedIds = null;

    /**
     * Held in a field, so the registered listener stays reachable for as long as the model is. On
     * each preference change it marks the XMPP group obsolete when the key matches, then reloads
     * that group if the flag is set.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener(){
    	@Override
    	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    		// Takes the same monitor as the synchronized accessors, so a reload cannot interleave
    		// with a typed read or write on another thread.
    		synchronized (GlobalModel.this) {
        		markXmppSettingChanged(key);
        		// The flag is read from the map, so it also reflects a mark made earlier by a
        		// saveSetting call. loadXmppDefaults puts false back first, so the group reloads
        		// once and then waits for the next mark. The cast and unboxing expect a non-null
        		// Boolean under this key.
        		if (((Boolean) values.get(XmppKeys.settingObsoleted.text)).booleanValue()) {
        			// Reload the XMPP settings once they are marked obsolete.
        			loadXmppDefaults();
        		}
        	}
    	}
	};

    /**
     * Runs once, from getInstance. A loader that throws is logged, and construction still
     * finishes. The map then keeps every entry put before the failure and lacks the rest.
     */
    private GlobalModel(Context context) {
    	prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	// Registered before the loaders run, so a commit made while loading, such as a type repair
    	// in getBoolean, is also delivered to the listener.
    	prefs.registerOnSharedPreferenceChangeListener(prefsListener);

        try {
        	loadAllDefaults();
        }
        catch (Exception e) {
            AppLogger.error("load model fail: " + e.getMessage());
        }
	}

    /**
     * Both rules start at the Integer 999999 and are memory-only, so they are read with getInt3.
     * bonusRule gets no default and stays absent until set.
     */
    private void loadGameScreenshotDefaults() {
    	values.put(GameScreenshotRuleKeys.betRule.text, 999999);
    	values.put(GameScreenshotRuleKeys.winRateRule.text, 999999);
    }
    
	/**
	 * All six invoice entries are number 0 and are set again on every load or reset. type is an
	 * Integer, and the other five are Strings.
	 */
	private synchronized void loadInvoiceDefaults() {
    	values.put(InvoiceKeys.type.text, 0);
    	values.put(InvoiceKeys.recipient.text, "預設");
    	values.put(InvoiceKeys.email.text, "default@mail");
    	values.put(InvoiceKeys.phone.text, "0987654321");
    	values.put(InvoiceKeys.address.text, "預設地址");
    	values.put(InvoiceKeys.postalCode.text, "000");
	}
    
    /**
     * Read back from preferences on each load, with false when the key is absent. It is stored as
     * a Boolean, so it is read with getBoolean3.
     */
    private synchronized void loadProcessDefaults() {
    	values.put(ProcessKeys.use64bitNativeLib.text, getBoolean(ProcessKeys.use64bitNativeLib.text, false));
    }
    /**
     * Number-1 profile entries are read back from preferences, with the given fallback when
     * absent. Number-0 entries are forced to fixed starting values on every load or reset. No
     * number-2 profile entry is loaded here; setLevel loads them under the environment prefix.
     */
    private synchronized void loadProfileDefaults() {
    	values.put(ProfileKeys.loginSource.text, getInt(ProfileKeys.loginSource.text, 0));
    	values.put(ProfileKeys.account.text, getString(ProfileKeys.account.text, ""));
    	values.put(ProfileKeys.memberId.text, getInt(ProfileKeys.memberId.text, 0));
    	values.put(ProfileKeys.nickname.text, getString(ProfileKeys.nickname.text, "default"));
    	values.put(ProfileKeys.level.text, -1);
    	values.put(ProfileKeys.vipLevel.text, -1);
    	values.put(ProfileKeys.memberKind.text, -1);
    	values.put(ProfileKeys.avatarUri.text, getString(ProfileKeys.avatarUri.text, ""));
    	values.put(ProfileKeys.appraisal.text, 0);
    	values.put(ProfileKeys.voiceRevoke.text, 0);
    	values.put(ProfileKeys.birthday.text, "1970/01/01");
    	// The 0l literal boxes as a Long, matching getLong2. A plain 0 here would box as an
    	// Integer, and getLong2 would fail its cast and return -1.
    	values.put(ProfileKeys.webLoginEventFlag.text, 0l);
    	values.put(ProfileKeys.giftCount.text, 0);
    	values.put(ProfileKeys.authMobile.text, "");
    	// The 0d literals box as Doubles, matching the cast in getDouble2. These balances are
    	// memory-only, so every load or reset starts them at 0.0.
    	values.put(ProfileKeys.point.text, 0d);
    	values.put(ProfileKeys.uPoint.text, 0d);
    	values.put(ProfileKeys.rLuckyMoney.text, 0d);
    	values.put(ProfileKeys.eLuckyMoney.text, 0d);
    	values.put(ProfileKeys.mLuckyMoney.text, 0d);
    	values.put(ProfileKeys.beanPoint.text, 0d);
    	values.put(ProfileKeys.address.text, "預設地址");
    	values.put(ProfileKeys.postalCode.text, "000");
    	values.put(ProfileKeys.canEditNickname.text, 1);
    	values.put(ProfileKeys.proclamationId.text, getString(ProfileKeys.proclamationId.text, ""));
    	values.put(ProfileKeys.pinNumber.text, getString(ProfileKeys.pinNumber.text, ""));
    	values.put(ProfileKeys.publicMaxCount.text, -1);
    	values.put(ProfileKeys.publicSendCount.text, 0);
    	values.put(ProfileKeys.privateMaxCount.text, -1);
    	values.put(ProfileKeys.privateSendCount.text, 0);
    	values.put(ProfileKeys.onebyoneMaxCount.text, -1);
    	values.put(ProfileKeys.onebyoneSendCount.text, 0);
    	values.put(ProfileKeys.imInfoUpdate.text, 0l);
    	values.put(ProfileKeys.updateNewDay.text, false);
    	values.put(ProfileKeys.avatarPath.text, getString(ProfileKeys.avatarPath.text, ""));
    	values.put(ProfileKeys.avatarName.text, getString(ProfileKeys.avatarName.text, ""));
    	// Each per-game orientation is persisted and falls back to the sensor-landscape constant.
    	// The Lucky Bingo entry alone falls back to sensor portrait. The stored values are
    	// ActivityInfo orientation ints read with getInt3.
    	values.put(ProfileKeys.screenOrientationWithMahjong.text, getInt(ProfileKeys.screenOrientationWithMahjong.text, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE));
    	values.put(ProfileKeys.screenOrientationWithTexasPoker.text, getInt(ProfileKeys.screenOrientationWithTexasPoker.text, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE));
    	values.put(ProfileKeys.screenOrientationWithNewThirteen.text, getInt(ProfileKeys.screenOrientationWithNewThirteen.text, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE));
    	values.put(ProfileKeys.screenOrientationWithBlackJack.text, getInt(ProfileKeys.screenOrientationWithBlackJack.text, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE));
    	values.put(ProfileKeys.screenOrientationWithNioNio.text, getInt(ProfileKeys.screenOrientationWithNioNio.text, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE));
    	values.put(ProfileKeys.screenOrientationWithFishingKing.text, getInt(ProfileKeys.screenOrientationWithFishingKing.text, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE));
    	values.put(ProfileKeys.screenOrientationWithSuperBull.text, getInt(ProfileKeys.screenOrientationWithSuperBull.text, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE));
    	values.put(ProfileKeys.screenOrientationWithLuckyBingo.text, getInt(ProfileKeys.screenOrientationWithLuckyBingo.text, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT));
    	values.put(ProfileKeys.reDownloadResourcesGameId.text, getInt(ProfileKeys.reDownloadResourcesGameId.text, 0));
    	values.put(ProfileKeys.gameId.text, 0);
    	values.put(ProfileKeys.groupId.text, 0);
    	values.put(ProfileKeys.isGmConnectFail.text, 4);
    	values.put(ProfileKeys.packageId.text, "");
    	values.put(ProfileKeys.topupId.text, "");
    }

    /**
     * Memory-only entries. The three info entries are put as null, so their keys exist while
     * holding no value, and getString3 on them returns null without an error.
     */
    private synchronized void loadVirtualTreasureDefaults() {
    	values.put(VirtualTreasureKeys.typeInfos.text, null);
    	values.put(VirtualTreasureKeys.titleInfos.text, null);
    	values.put(VirtualTreasureKeys.treasureInfos.text, null);
    	values.put(VirtualTreasureKeys.itemId.text, "");
    	values.put(VirtualTreasureKeys.itemType.text, 0);
    	values.put(VirtualTreasureKeys.itemName.text, "");
    	values.put(VirtualTreasureKeys.bet.text, "");
    	values.put(VirtualTreasureKeys.gameId.text, 0);
    	values.put(VirtualTreasureKeys.groupId.text, 0);
    	values.put(VirtualTreasureKeys.originGroupId.text, 0);
    	values.put(VirtualTreasureKeys.isGameExist.text, false);
    	values.put(VirtualTreasureKeys.isNeedChangeGame.text, false);
    	values.put(VirtualTreasureKeys.isGameLoadFin.text, false);
    	values.put(VirtualTreasureKeys.d105FishGameId.text, 0);
    	values.put(VirtualTreasureKeys.d105BattleGroupId.text, 0);
    	values.put(VirtualTreasureKeys.fromSeriesHall.text, false);
    	values.put(VirtualTreasureKeys.gmConnectFail.text, false);
    	values.put(VirtualTreasureKeys.received.text, false);
    }

    /**
     * TIME_STAMP and TIME_OFFSET are put as the Strings "1" and "0", so they are read with
     * getString3, not getInt3 or getLong2. values falls back to null, so it holds null when
     * nothing is stored. version falls back to "2".
     */
    private synchronized void loadWebsiteDefaults() {
    	values.put(Website.TIME_STAMP.text, "1");
    	values.put(Website.TIME_OFFSET.text, "0");
    	values.put(Website.values.text, getString(Website.values.text, null));
    	values.put(Website.version.text, getString(Website.version.text, "2"));
    	values.put(Website.productName.text, getString(Website.productName.text, ""));
    }

    /**
     * Puts the obsolete flag back to false first, so marks made during the reload start a fresh
     * cycle. It then rereads each persisted XMPP entry with its fallback. resource, securityMode
     * and useCompression are fixed in memory on every reload. account and password are not touched
     * here, since they are prefixed entries loaded by setLevel.
     */
    private synchronized void loadXmppDefaults() {
    	values.put(XmppKeys.settingObsoleted.text, false);
		values.put(XmppKeys.host.text, getString(XmppKeys.host.text, "default.host"));
		values.put(XmppKeys.port.text, getInt(XmppKeys.port.text, 0));
		values.put(XmppKeys.resource.text, "Android");
		values.put(XmppKeys.securityMode.text, 3);
		values.put(XmppKeys.useCompression.text, false);
		values.put(XmppKeys.officialService.text, getString(XmppKeys.officialService.text, "conference.default.host"));
		values.put(XmppKeys.userService.text, getString(XmppKeys.userService.text, "conference.default.host"));
		// publicJid lives in memory only (number 0): a reload keeps the room set since start.
		values.put(XmppKeys.publicJid.text, getString(XmppKeys.publicJid.text,
				values.containsKey(XmppKeys.publicJid.text) ? (String) values.get(XmppKeys.publicJid.text) : ""));
		values.put(XmppKeys.systemJid.text, getString(XmppKeys.systemJid.text, ""));
		values.put(XmppKeys.csNameTag.text, getString(XmppKeys.csNameTag.text, ""));
		// The three chat frequency settings are Strings with fallback "3", so they are read with
		// getString3.
		values.put(XmppKeys.imPublicChatFrequencySetting.text, getString(XmppKeys.imPublicChatFrequencySetting.text, "3"));
		values.put(XmppKeys.imGroupChatFrequencySetting.text, getString(XmppKeys.imGroupChatFrequencySetting.text, "3"));
		values.put(XmppKeys.imPrivateChatFrequencySetting.text, getString(XmppKeys.imPrivateChatFrequencySetting.text, "3"));
    }

    /**
     * True only when allowedIds and tempValues are both set, and allowedIds is either empty or
     * contains the current environment. For example, allowedIds {1, 3} with environment 3 gives
     * true, and with environment 2 gives false. With allowedIds null the result is false for any
     * environment.
     */
    private boolean isEnvironmentAllowed() {
		boolean allowed = false;
		if (allowedIds != null && tempValues != null) {
			if (allowedIds.length == 0) {
				allowed = true;
			}
			else {
				for (int i: allowedIds) {
					if (i == environment) {
						allowed = true;
						break;
					}
				}
			}
		}
		return allowed;
	}

    /**
     * Fills the map group by group. The XMPP loader runs first, so the obsolete flag that the
     * listener unboxes exists before any later loader commits a repaired preference. No number-2
     * entry is loaded here, so after construction or reset those entries stay absent until
     * setLevel runs.
     */
    private synchronized void loadAllDefaults() {
    	loadXmppDefaults();
    	loadProfileDefaults();
    	loadInvoiceDefaults();
    	loadVirtualTreasureDefaults();
    	loadWebsiteDefaults();
    	loadAutoPlayDefaults();
    	loadCacheDefaults();
    	loadLogSwitchDefaults();
    	loadProcessDefaults();
    	loadGameScreenshotDefaults();
    }

    /**
     * The four switches are put as fixed Booleans on each load. These entries are number 1, but
     * this loader does not read them back from preferences, so memory starts from these constants
     * after every load or reset.
     */
    private synchronized void loadLogSwitchDefaults() {
    	values.put(LogSwitchKeys.fdsMsg.text, true);
    	values.put(LogSwitchKeys.tableState.text, false);
    	values.put(LogSwitchKeys.cocos2d.text, false);
    	values.put(LogSwitchKeys.battleRoomInfo.text, false);
    }

    /**
     * Reports only when a callback is set, tempValues is set, and tempValues holds the entry's
     * plain text. A failed read of any other entry produces only the warning log line.
     */
    private void reportError(DataEntry entry, String desc) {
    	if (errorListener == null) return;
    	if (tempValues == null) return;
		if (!tempValues.containsKey(entry.text)) return;

		// Report the error happened.
    	Map<String, String> headers = new HashMap<String, String>();
    	// For number-2 entries the reported key carries the environment prefix, for example
    	// "3.cache.black_list", while entryKey keeps the plain text.
    	headers.put("key", entry.number == 2? prefixKey(entry.text): entry.text);
    	headers.put("entryKey", entry.text);
    	headers.put("restoreType", String.valueOf(entry.number));
    	// Carries isEnabled(), which is true only when the map holds no entries.
    	headers.put("isDataSetEmpty", String.valueOf(isEnabled()));
    	headers.put("isDataSetNull", String.valueOf(values == null));
    	headers.put("desc", desc);
    	// When reached from a getter, this runs on the caller's thread while the model's lock is
    	// held, so the callback sees the model locked.
    	errorListener.onError(new ModelErrorException(), headers);
    }

    /**
     * On a stored value of another type, SharedPreferences throws ClassCastException. The key is
     * then overwritten with the default, so the next read of that key succeeds. The getInt,
     * getLong and getString helpers below follow the same repair path.
     */
    private boolean getBoolean(String key, boolean defAuth) {
        try {
            return prefs.getBoolean(key, defAuth);
        } catch (ClassCastException e) {
            AppLogger.error("Failed to retrieve setting " + key + ": " + e.getMessage());
            saveSetting(key, defAuth);
            return defAuth;
        }
    }

    /**
     * Doubles are kept in a long slot as the raw bits written by saveSetting(String, double), and
     * Double.longBitsToDouble turns them back. A value of 1.5 written that way reads back as
     * exactly 1.5. A key holding a non-long type takes the repair path and is rewritten as the
     * default's bits.
     */
    private double getDouble(String key, double defAuth) {
    	try {
    	    return Double.longBitsToDouble(prefs.getLong(key, 0l));
    	} catch (ClassCastException e) {
    	    AppLogger.error("Failed to retrieve setting " + key + ": " + e.getMessage());
    	    saveSetting(key, defAuth);
    	    return defAuth;
    	}
    }

    /**
     * Used for Integer entries and for orientation constants. A value stored under the key as
     * another type is replaced by defAuth through putInt.
     */
    private int getInt(String key, int defAuth) {
        try {
            return prefs.getInt(key, defAuth);
        } catch (ClassCastException e) {
            AppLogger.error("Failed to retrieve setting " + key + ": " + e.getMessage());
            saveSetting(key, defAuth);
            return defAuth;
        }
    }

    /**
     * Used for timestamps and flags stored as long. A key holding an int or other type is
     * rewritten with defAuth through putLong.
     */
    private long getLong(String key, long defAuth) {
        try {
            return prefs.getLong(key, defAuth);
        } catch (ClassCastException e) {
            AppLogger.error("Failed to retrieve setting " + key + ": " + e.getMessage());
            saveSetting(key, defAuth);
            return defAuth;
        }
    }

    /**
     * With a null default, as loadWebsiteDefaults passes for the URL list, this returns null when
     * the key is absent.
     */
    private String getString(String key, String defAuth) {
        try {
            return prefs.getString(key, defAuth);
        } catch (ClassCastException e) {
            AppLogger.error("Failed to retrieve setting " + key + ": " + e.getMessage());
            saveSetting(key, defAuth);
            return defAuth;
        }
    }

    /**
     * Sets the obsolete flag when key equals the plain text of any listed XMPP entry, using exact
     * string equality. A matching key only ever turns the flag on; clearing it is left to
     * loadXmppDefaults.
     */
    private void markXmppSettingChanged(String key) {
		for (DataEntry entry: xmppEntries) {
			if (key.equals(entry.text)) {
				values.put(XmppKeys.settingObsoleted.text, true);
			}
		}
    }

    /**
     * Each saveSetting overload commits synchronously, then marks the XMPP group itself. The flag
     * is therefore set before the change listener is called.
     */
    private void saveSetting(String key, String value) {
        editor().putString(key, value).commit();
        markXmppSettingChanged(key);
    }
	/**
	 * Updates only keys the caller's map already holds, so tempValues never gains keys here. The
	 * value is stored as String.valueOf: true becomes "true" and 2.0 becomes "2.0", the same form
	 * checkTempValue compares against.
	 */
	private void saveTempValue(String key, Object value) {
		if (tempValues != null && tempValues.containsKey(key)) {
			tempValues.put(key, String.valueOf(value));
		}
	}

	/**
	 * Compares String.valueOf of the read value with the expected string for the entry's plain
	 * text. A null or empty expected string skips the check. For example, expected "5" with
	 * Integer 5 passes, while a null read gives "null" and is reported as a mismatch.
	 */
	private void checkTempValue(DataEntry entry, Object value) {
    	if (!isEnvironmentAllowed()) return;

    	String key = entry.text;
    	// tempValues is not null here, because isEnvironmentAllowed returned true only with it
    	// set.
    	if (tempValues.containsKey(key)) {
    		String tempValue = tempValues.get(key);
			if (!TextUtils.isEmpty(tempValue)) {
				if (!tempValue.equals(String.valueOf(value))) {
					// Report the error happened.
					reportMismatch(entry, tempValue, value);
				}
			}
    	}
	}

	/**
	 * Double-checked locking: the unlocked check skips the class lock once the model exists, and
	 * the locked check stops two threads from both constructing it. Only the first call's context
	 * is used; later calls get the same instance whatever they pass. Package-private, so code
	 * outside this package cannot call it directly.
	 */
	static GlobalModel getInstance(Context context) {
        if (instance == null) {
            synchronized (GlobalModel.class) {
                if (instance == null) {
                    instance = new GlobalModel(context);
                }
            }
        }
        return instance;
    }
    
    /**
     * Collects every tempValues entry whose key contains the entry text as a substring, for
     * example "key :profile.point  tempValue:10--". It returns an empty string when nothing
     * matches or tempValues is null. The result is appended to read-failure descriptions.
     */
    private synchronized String describeTempValues(DataEntry entry) {
    	if (tempValues == null) return "";
    	StringBuilder s = new StringBuilder("");
    	for (Map.Entry<String, String> e: tempValues.entrySet()) {
    		if (e.getKey().contains(entry.text)) {
    			s.append("key :").append(e.getKey()).append("  tempValue:").append(e.getValue()).append("--");
    		}
    	}
    	return s.toString();
    }

    /**
     * Persisted cache entries are reread with their fallbacks, and the rest start at fixed values.
     * Settings.STORED_EVENT is also initialized here, to an empty String. Number-2 cache entries,
     * such as the notification and bank settings, wait for setLevel.
     */
    private synchronized void loadCacheDefaults() {
    	values.put(CacheKeys.resourceLanguage.text, getString(CacheKeys.resourceLanguage.text, ""));
    	values.put(CacheKeys.startOnBoot.text, true);
    	values.put(CacheKeys.code.text, getString(CacheKeys.code.text, ""));
    	values.put(Settings.STORED_EVENT.text, "");
    	values.put(CacheKeys.chatBackgroundChange.text, true);
    	values.put(CacheKeys.precreatedRoomList.text, "");
    	values.put(CacheKeys.memberGameStatus.text, 0);
    	values.put(CacheKeys.showFacaijin.text, false);
    	values.put(CacheKeys.networkState.text, 0);
    	values.put(CacheKeys.fdsState.text, 0);
    	values.put(CacheKeys.serviceState.text, 0);
    	values.put(CacheKeys.publicRoomName.text, "");
    	values.put(CacheKeys.firstOrderQualification.text, false);
    	values.put(CacheKeys.giftOrderQualification.text, false);
    	values.put(CacheKeys.storedValueQualification.text, 1);
    	values.put(CacheKeys.storedValueMessage.text, "");
    	values.put(CacheKeys.storedValuePicUrl.text, "");
    	values.put(CacheKeys.storedValueBagIntroUrl.text, "");
    	values.put(CacheKeys.storedValueBagIntroUrlSwitch.text, false);
    	values.put(CacheKeys.shieldedWordList.text, getString(CacheKeys.shieldedWordList.text, ""));
    	values.put(CacheKeys.isRequireBindMobile.text, getBoolean(CacheKeys.isRequireBindMobile.text,true));
    	values.put(CacheKeys.adSourceId.text, 0);
    	values.put(CacheKeys.gamePlaying.text, false);
		values.put(CacheKeys.environmentDomain.text, getInt(CacheKeys.environmentDomain.text, 0));
		values.put(CacheKeys.imWarnningList.text, getString(CacheKeys.imWarnningList.text, ""));
		values.put(CacheKeys.warnningInfoList.text, getString(CacheKeys.warnningInfoList.text, ""));
		values.put(CacheKeys.pinNumberList.text, getString(CacheKeys.pinNumberList.text, ""));
		values.put(CacheKeys.isShowRunnerHint.text, getBoolean(CacheKeys.isShowRunnerHint.text, false));
		values.put(CacheKeys.runnerGiftCode.text, getString(CacheKeys.runnerGiftCode.text, ""));
		values.put(CacheKeys.gmIsUsedF5Defense.text, getBoolean(CacheKeys.gmIsUsedF5Defense.text, true));
    	values.put(CacheKeys.uniqueId.text, getString(CacheKeys.uniqueId.text, ""));
    	values.put(CacheKeys.hintChangeBean.text, getBoolean(CacheKeys.hintChangeBean.text, false));
    	values.put(CacheKeys.appVersion.text, getString(CacheKeys.appVersion.text, "unknow"));
		values.put(CacheKeys.doMobileVerifyFlow.text, getBoolean(CacheKeys.doMobileVerifyFlow.text, false));
		values.put(CacheKeys.isInBattle.text, false);
		values.put(CacheKeys.scale.text, 0d);
		values.put(CacheKeys.isMaintainIp.text, false);
		values.put(CacheKeys.isUpdateBlackMobile.text, false);
		values.put(CacheKeys.isCheckedPrivacy.text, getBoolean(CacheKeys.isCheckedPrivacy.text, false));
    	values.put(CacheKeys.csMessage.text, getString(CacheKeys.csMessage.text, ""));
    	values.put(CacheKeys.csPicture.text, getString(CacheKeys.csPicture.text, ""));
		// Read as a long, so it must be written with setLong and read with getLong2. An Integer
		// write would fail the Long cast on the next read.
		values.put(CacheKeys.opCampaignTime.text, getLong(CacheKeys.opCampaignTime.text, 0));
    	values.put(CacheKeys.hasAnyActivityOpen.text, false);
    	values.put(CacheKeys.fishKingJpLevel.text, "");
		values.put(CacheKeys.goldenJpLevel.text, "");
		values.put(CacheKeys.holyShitJpLevel.text, "");
    	// Stamped with the current time as a boxed Long on every load and reset, not restored from
    	// preferences, so getLong2 returns the latest load time until a setter replaces it.
    	values.put(CacheKeys.opIconChargeTime.text, System.currentTimeMillis());
		values.put(CacheKeys.upgradeCardHint.text, "");
		values.put(CacheKeys.isNeedDialogShow.text, getBoolean(CacheKeys.isNeedDialogShow.text, true));
		values.put(CacheKeys.blackLobbyUrl.text, "");
		values.put(CacheKeys.blackLobbyUrlEnable.text, 0);
		values.put(CacheKeys.isNeedToBackFishKingLobby.text, false);
		values.put(CacheKeys.fishKingLobbyGroupId.text, -1);
		values.put(CacheKeys.isBackToHaotianGroup.text, false);
		values.put(CacheKeys.isNeedAutoLogoutWithLogin.text, false);
		values.put(CacheKeys.isChromeLogSuccess.text, false);
		values.put(CacheKeys.isFirstLogin.text, true);
		values.put(CacheKeys.isPhoneAutoLogin.text, true);
		values.put(CacheKeys.dontNotifyAgain.text, getBoolean(CacheKeys.dontNotifyAgain.text, false));
		values.put(CacheKeys.isNeedToBackSeatLobby.text, false);
		values.put(CacheKeys.evoMappingList.text, "");
		values.put(CacheKeys.isInChatroom.text,false);
		values.put(CacheKeys.isInChatOptionByChatroom.text,false);
		values.put(CacheKeys.isOpenedEvoPriveAd.text,false);
    }

    /**
     * score and point hold the Strings "0", not numbers, so they are read with getString3, and a
     * getInt3 on them fails the cast and returns -1.
     */
    private synchronized void loadAutoPlayDefaults() {
    	values.put(AutoPlayKeys.autoPlayMode.text, false);
    	values.put(AutoPlayKeys.info.text, "");
    	values.put(AutoPlayKeys.score.text, "0");
    	values.put(AutoPlayKeys.point.text, "0");
    }

	/**
	 * True only when the map holds no entries. reportError sends this value as isDataSetEmpty.
	 */
	@Override
	public synchronized boolean isEnabled() {
		return values.isEmpty();
	}

	/**
	 * Number-2 entries are looked up under the prefixed key. Another stored type throws
	 * ClassCastException, and a missing key gives null, which throws NullPointerException when
	 * unboxed. Both are caught, logged and reported, and -1 comes back. The temp check runs before
	 * the unboxing, so a missing key is first compared as "null".
	 */
	@Override
	public synchronized int getInt3(DataEntry entry) {
		try {
			String key = entry.number == 2? prefixKey(entry.text): entry.text;
			Integer getValue = (Integer) values.get(key);
			checkTempValue(entry, getValue);
			return getValue;
		}
		catch (Exception e) {
			AppLogger.warn("get integer value from key \"" + entry.text + "\" fail.");
			reportError(entry, e.getMessage() + describeTempValues(entry));
		}
		return -1;
	}

	/**
	 * Same lookup and failure path as getInt3, with a Double cast. A missing key or a non-Double
	 * value yields 0.0.
	 */
	@Override
	public synchronized double getDouble2(DataEntry entry) {
		try {
			String key = entry.number == 2? prefixKey(entry.text): entry.text;

    		Double getValue = (Double) values.get(key);
    		checkTempValue(entry, getValue);
    		return getValue;
		}
		catch (Exception e) {
			AppLogger.warn("get long value from key \"" + entry.text + "\" fail.");
			reportError(entry, e.getMessage() + describeTempValues(entry));
		}
		return 0;
	}

	/**
	 * Writes memory, then the expected-value map under the plain text, then preferences unless the
	 * entry is number 0. For a number-2 entry with environment 1 and text "cache.x", the memory
	 * and preference key is "1.cache.x" while the temp key stays "cache.x". Preferences get the
	 * double's raw long bits.
	 */
	@Override
	public synchronized void setDouble(DataEntry entry, double value) {
		String key = entry.number == 2? prefixKey(entry.text): entry.text;
		values.put(key, value);
		saveTempValue(entry.text, value);
		if (entry.number != 0) {
			saveSetting(key, value);
		}
	}

	/**
	 * Same lookup and failure path as getInt3, with a Long cast. A missing key or a stored Integer
	 * yields -1.
	 */
	@Override
	public synchronized long getLong2(DataEntry entry) {
		try {
			String key = entry.number == 2? prefixKey(entry.text): entry.text;

    		Long getValue = (Long) values.get(key);
    		checkTempValue(entry, getValue);
    		return getValue;
		}
		catch (Exception e) {
			AppLogger.warn("get long value from key \"" + entry.text + "\" fail.");
			reportError(entry, e.getMessage() + describeTempValues(entry));
		}
		return -1;
	}

	/**
	 * Same failure path, with a Boolean cast. A missing key yields false, so an absent entry
	 * cannot be told apart from a stored false without the error callback.
	 */
	@Override
	public synchronized boolean getBoolean3(DataEntry entry) {
		try {
			String key = entry.number == 2? prefixKey(entry.text): entry.text;

			Boolean getValue = (Boolean) values.get(key);
    		checkTempValue(entry, getValue);
    		return getValue;
		}
		catch (Exception e) {
			AppLogger.warn("get boolean value from key \"" + entry.text + "\" fail.");
			reportError(entry, e.getMessage() + describeTempValues(entry));
		}
		return false;
	}

	/**
	 * Boxes as Integer, so the entry must be read back with getInt3. The preference is written
	 * with putInt.
	 */
	@Override
	public synchronized void setInt(DataEntry entry, int value) {
		String key = entry.number == 2? prefixKey(entry.text): entry.text;
		values.put(key, value);
		saveTempValue(entry.text, value);
		if (entry.number != 0) {
			saveSetting(key, value);
		}
	}

	/**
	 * No unboxing happens here, so a missing key returns null with no exception and never reaches
	 * reportError; only a non-String value is reported. null is also the fallback after a failure.
	 */
	@Override
	public synchronized String getString3(DataEntry entry) {
		try {
			String key = entry.number == 2? prefixKey(entry.text): entry.text;
			String getValue = (String) values.get(key);
    		checkTempValue(entry, getValue);
			return getValue;
		}
		catch (Exception e) {
			AppLogger.warn("get string value from key \"" + entry.text + "\" fail.");
			reportError(entry, e.getMessage() + describeTempValues(entry));
		}
		return null;
	}

	/**
	 * Writes follow the same order as setDouble. A null value is put into memory as null and
	 * stored in tempValues as "null".
	 */
	@Override
	public synchronized void setString(DataEntry entry, String value) {
		String key = entry.number == 2? prefixKey(entry.text): entry.text;
		values.put(key, value);
		saveTempValue(entry.text, value);
		if (entry.number != 0) {
			saveSetting(key, value);
		}
	}

	/**
	 * Switches the static prefix and loads every number-2 entry for the new environment from
	 * preferences, with fallbacks. Number-2 entries must not be read before this runs, since
	 * neither construction nor reset loads them. Entries under the previous prefix stay in the
	 * map. For example, setLevel(3) puts "3.cache.black_list" from its stored preference, or ""
	 * when absent.
	 */
	@Override
	public synchronized void setLevel(int level) {
		environment = level;
		values.put(prefixKey(XmppKeys.account.text), getString(prefixKey(XmppKeys.account.text), ""));
    	values.put(prefixKey(XmppKeys.password.text), getString(prefixKey(XmppKeys.password.text), ""));
    	values.put(prefixKey(ProfileKeys.gameList.text), getString(prefixKey(ProfileKeys.gameList.text), ""));
    	values.put(prefixKey(ProfileKeys.inviteCode.text), getString(prefixKey(ProfileKeys.inviteCode.text), ""));
    	values.put(prefixKey(ProfileKeys.treasureBoxCount.text), getInt(prefixKey(ProfileKeys.treasureBoxCount.text), 0));
    	values.put(prefixKey(ProfileKeys.updateTime1to100Game.text), getLong(prefixKey(ProfileKeys.updateTime1to100Game.text), 0l));
    	values.put(prefixKey(ProfileKeys.focusProclamationId.text), getString(prefixKey(ProfileKeys.focusProclamationId.text), ""));
    	values.put(prefixKey(CacheKeys.unreadMessage.text), getInt(prefixKey(CacheKeys.unreadMessage.text), 0));
		values.put(prefixKey(CacheKeys.unreadNewsInfoId.text), getInt(prefixKey(CacheKeys.unreadNewsInfoId.text), 0));
		values.put(prefixKey(CacheKeys.unreadIsNewsInfoId.text), getBoolean(prefixKey(CacheKeys.unreadIsNewsInfoId.text), false));
		values.put(prefixKey(CacheKeys.receiveNotification.text), getBoolean(prefixKey(CacheKeys.receiveNotification.text), true));
    	values.put(prefixKey(CacheKeys.notificationRinging.text), getBoolean(prefixKey(CacheKeys.notificationRinging.text), true));
    	values.put(prefixKey(CacheKeys.notificationVibrate.text), getBoolean(prefixKey(CacheKeys.notificationVibrate.text), true));
    	values.put(prefixKey(CacheKeys.notificationAudio.text), getInt(prefixKey(CacheKeys.notificationAudio.text), 0));
    	values.put(prefixKey(CacheKeys.chatFontSizeIndex.text), getInt(prefixKey(CacheKeys.chatFontSizeIndex.text), 1));
    	values.put(prefixKey(CacheKeys.chatBackgroundPath.text), getString(prefixKey(CacheKeys.chatBackgroundPath.text), ""));
    	values.put(prefixKey(CacheKeys.autoModeHint.text), getBoolean(prefixKey(CacheKeys.autoModeHint.text), true));
    	values.put(prefixKey(CacheKeys.paymentEnable.text), getLong(prefixKey(CacheKeys.paymentEnable.text), 0));
    	values.put(prefixKey(CacheKeys.depositBankNumber.text), getInt(prefixKey(CacheKeys.depositBankNumber.text), -1));
    	values.put(prefixKey(CacheKeys.depositBankAccount.text), getString(prefixKey(CacheKeys.depositBankAccount.text), ""));
    	values.put(prefixKey(CacheKeys.withdrawBankNumber.text), getInt(prefixKey(CacheKeys.withdrawBankNumber.text), -1));
    	values.put(prefixKey(CacheKeys.withdrawBankAccount.text), getString(prefixKey(CacheKeys.withdrawBankAccount.text), ""));
    	values.put(prefixKey(CacheKeys.proclamationNotifyTime.text), getLong(prefixKey(CacheKeys.proclamationNotifyTime.text), 0));
		values.put(prefixKey(CacheKeys.blackList.text), getString(prefixKey(CacheKeys.blackList.text), ""));
		values.put(prefixKey(ProfileKeys.isShowNotFriendMessage.text), getBoolean(prefixKey(ProfileKeys.isShowNotFriendMessage.text), false));
		values.put(prefixKey(CacheKeys.bonusOffersNotifyTime.text), getLong(prefixKey(CacheKeys.bonusOffersNotifyTime.text), 0));
		values.put(prefixKey(CacheKeys.isNeedGameReconnection.text), getBoolean(prefixKey(CacheKeys.isNeedGameReconnection.text), false));
		values.put(prefixKey(ProfileKeys.gameEvaluate.text), getBoolean(prefixKey(ProfileKeys.gameEvaluate.text), true));
		values.put(prefixKey(ProfileKeys.fanPage.text), getBoolean(prefixKey(ProfileKeys.fanPage.text), true));
		values.put(prefixKey(ProfileKeys.expiredTime.text), getLong(prefixKey(ProfileKeys.expiredTime.text), 0));
		values.put(prefixKey(ProfileKeys.scratchCardPeriod.text), getLong(prefixKey(ProfileKeys.scratchCardPeriod.text), 0));
		values.put(prefixKey(ProfileKeys.scratchCardShowNew.text), getBoolean(prefixKey(ProfileKeys.scratchCardShowNew.text), false));
		values.put(prefixKey(CacheKeys.myFavoriteGameIdList.text), getString(prefixKey(CacheKeys.myFavoriteGameIdList.text), ""));
        values.put(prefixKey(CacheKeys.myFavoriteGroupIdList.text), getString(prefixKey(CacheKeys.myFavoriteGroupIdList.text), ""));
        values.put(prefixKey(CacheKeys.myFavoriteTimeList.text), getString(prefixKey(CacheKeys.myFavoriteTimeList.text), ""));

		values.put(prefixKey(ProfileKeys.memberHint.text), getBoolean(prefixKey(ProfileKeys.memberHint.text), true));
		values.put(prefixKey(ProfileKeys.isAuthMobile.text), getBoolean(prefixKey(ProfileKeys.isAuthMobile.text), false));
		values.put(prefixKey(ProfileKeys.activityId.text), getInt(prefixKey(ProfileKeys.activityId.text),0));
		values.put(prefixKey(ProfileKeys.newsId.text), getInt(prefixKey(ProfileKeys.newsId.text),0));
        values.put(prefixKey(ProfileKeys.newProclamationStoreData.text), getString(prefixKey(ProfileKeys.newProclamationStoreData.text), ""));
        values.put(prefixKey(ProfileKeys.redDotList.text), getString(prefixKey(ProfileKeys.redDotList.text), ""));

		values.put(prefixKey(CacheKeys.limDistId.text),getString(prefixKey(CacheKeys.limDistId.text),""));
		values.put(prefixKey(CacheKeys.limEventId.text),getString(prefixKey(CacheKeys.limEventId.text),""));
		values.put(prefixKey(CacheKeys.opLimDistId.text),getString(prefixKey(CacheKeys.opLimDistId.text),""));
		values.put(prefixKey(CacheKeys.opSkuId.text),getString(prefixKey(CacheKeys.opSkuId.text),""));
		values.put(prefixKey(ProfileKeys.redDotClear.text), getBoolean(prefixKey(ProfileKeys.redDotClear.text), true));

		// These reads go through getBoolean3 and the other typed getters, which find the prefixed
		// keys loaded just above. Moved before those loads, they would find nothing and commit
		// their fallbacks (false, -1, null) instead. The commits write the loaded values back, so
		// each one exists in preferences under the new prefix.
		saveSetting(prefixKey(CacheKeys.receiveNotification.text), getBoolean3(CacheKeys.receiveNotification));
		saveSetting(prefixKey(CacheKeys.notificationRinging.text), getBoolean3(CacheKeys.notificationRinging));
		saveSetting(prefixKey(CacheKeys.notificationVibrate.text), getBoolean3(CacheKeys.notificationVibrate));
		saveSetting(prefixKey(CacheKeys.notificationAudio.text), getInt3(CacheKeys.notificationAudio));
		saveSetting(prefixKey(CacheKeys.blackList.text), getString3(CacheKeys.blackList));
		values.put(prefixKey(ProfileKeys.gameLoadingBulletin.text), getString(prefixKey(ProfileKeys.gameLoadingBulletin.text), ""));
		values.put(prefixKey(ProfileKeys.gameLoadingBulletinDate.text), getString(prefixKey(ProfileKeys.gameLoadingBulletinDate.text), ""));
		values.put(prefixKey(ProfileKeys.isReseatNotify.text), getBoolean(prefixKey(ProfileKeys.isReseatNotify.text), true));
		values.put(prefixKey(ProfileKeys.isOpNotify.text), getBoolean(prefixKey(ProfileKeys.isOpNotify.text), true));

		values.put(prefixKey(ProfileKeys.evoGameLoadingBulletin.text), getString(prefixKey(ProfileKeys.evoGameLoadingBulletin.text), ""));
		values.put(prefixKey(ProfileKeys.evoGameLoadingBulletinDate.text), getString(prefixKey(ProfileKeys.evoGameLoadingBulletinDate.text), ""));
		values.put(prefixKey(CacheKeys.csMessage.text), getString(prefixKey(CacheKeys.csMessage.text), ""));
		values.put(prefixKey(CacheKeys.csPicture.text), getString(prefixKey(CacheKeys.csPicture.text), ""));
	}

	/**
	 * Boxes as Boolean and commits with putBoolean. tempValues receives "true" or "false".
	 */
	@Override
	public synchronized void setBoolean(DataEntry entry, boolean value) {
		String key = entry.number == 2? prefixKey(entry.text): entry.text;
		values.put(key, value);
		saveTempValue(entry.text, value);
		if (entry.number != 0) {
			saveSetting(key, value);
		}
	}

	/**
	 * Boxes as Long and commits with putLong. Entries read with getLong2, such as the notify
	 * times, must be written through this setter.
	 */
	@Override
	public synchronized void setLong(DataEntry entry, long value) {
		String key = entry.number == 2? prefixKey(entry.text): entry.text;
		values.put(key, value);
		saveTempValue(entry.text, value);
		if (entry.number != 0) {
			saveSetting(key, value);
		}
	}

	/**
	 * Clears every entry, prefixed ones included, and reloads only the defaults. environment is
	 * static and unchanged, so number-2 entries stay absent until the next setLevel.
	 */
	@Override
	public synchronized void reset() {
		values.clear();
		loadAllDefaults();
	}

	/**
	 * Int values are committed with putInt. As with every overload, a key in the XMPP list then
	 * marks the group obsolete.
	 */
	private void saveSetting(String key, int value) {
        editor().putInt(key, value).commit();
        markXmppSettingChanged(key);
    }

    private void saveSetting(String key, long value) {
        editor().putLong(key, value).commit();
        markXmppSettingChanged(key);
    }
    /**
     * Stores the double as its raw bits in a long slot, the form getDouble reads back.
     */
    private void saveSetting(String key, double value) {
    	editor().putLong(key, Double.doubleToRawLongBits(value)).commit();
    	markXmppSettingChanged(key);
    }

    private void saveSetting(String key, boolean value) {
        editor().putBoolean(key, value).commit();
        markXmppSettingChanged(key);
    }

	/**
	 * Puts both sides into the description, for example "get value error  getValue :4 tempValue
	 * :5".
	 */
	private void reportMismatch(DataEntry entry, Object tempValue, Object value) {
		reportError(entry, "get value error  getValue :" + value + " tempValue :" + tempValue);
	}

	/**
	 * A fresh editor for each write, so each saveSetting commits exactly its own single change.
	 */
	private SharedPreferences.Editor editor() {
		return prefs.edit();
	}

	/**
	 * With environment 2 and "cache.unread_message" the result is "2.cache.unread_message". The
	 * static environment is read at call time, so keys built before and after setLevel differ.
	 */
	private String prefixKey(String key) {

		return environment + "." + key;
	}

	/**
	 * Each DataEntry pairs a key text with a storage number: 0 is memory only, 1 is persisted
	 * under the text, and 2 is persisted under the environment-prefixed text. An alias field
	 * points at the same object, so a write through one name is read through the other.
	 */
	public interface ProfileKeys {
		DataEntry loginSource = new DataEntry("profile.login_source", 1);
		DataEntry account = new DataEntry("profile.account", 1);
		DataEntry memberId = new DataEntry("profile.member_id", 1);
		DataEntry memberAccount = new DataEntry("profile.member_account", 0);
		DataEntry nickname = new DataEntry("profile.nickname", 1);
		DataEntry level = new DataEntry("profile.level", 0);
		DataEntry vipLevel = new DataEntry("profile.vip_level", 0);
		DataEntry memberKind = new DataEntry("profile.member_kind", 0);
		DataEntry memberHint = new DataEntry("profile.member_hint", 2);
		DataEntry avatarUri = new DataEntry("profile.avatar_uri", 1);
		DataEntry appraisal = new DataEntry("profile.appraisal", 0);
		DataEntry voiceRevoke = new DataEntry("profile.voice_revoke", 0);
		DataEntry birthday = new DataEntry("profile.birthday", 0);
		DataEntry webLoginEventFlag = new DataEntry("profile.web_login_event_flag", 0);
		DataEntry giftCount = new DataEntry("profile.gift_count", 0);
		DataEntry isAuthMobile = new DataEntry("profile.is_auth_mobile", 2);
		DataEntry authMobile = new DataEntry("profile.auth_mobile", 0);
		DataEntry point = new DataEntry("profile.point", 0);
		DataEntry uPoint = new DataEntry("profile.u_point", 0);
		DataEntry rLuckyMoney = new DataEntry("profile.r_lucky_money", 0);
		DataEntry eLuckyMoney = new DataEntry("profile.e_lucky_money", 0);
		DataEntry mLuckyMoney = new DataEntry("profile.m_lucky_money", 0);
		DataEntry beanPoint = new DataEntry("profile.bean_point", 0);
		DataEntry address = new DataEntry("profile.address", 0);
		DataEntry postalCode = new DataEntry("profile.postal_code", 0);
		DataEntry canEditNickname = new DataEntry("profile.can_edit_nickname", 0);
		DataEntry gameList = new DataEntry("profile.game_list", 2);
		DataEntry inviteCode = new DataEntry("profile.invite_code", 2);
		DataEntry proclamationId = new DataEntry("profile.proclamation_id", 1);
		DataEntry focusProclamationId = new DataEntry("profile.focus_proclamation_id", 2);
		DataEntry pinNumber = new DataEntry("profile.pin_number", 1);
		DataEntry treasureBoxCount = new DataEntry("profile.treasure_box_count", 2);
		DataEntry publicSendCount = new DataEntry("profile.public_send_count", 0);
		DataEntry publicMaxCount = new DataEntry("profile.public_max_count", 0);
		DataEntry privateSendCount = new DataEntry("profile.private_send_count", 0);
		DataEntry privateMaxCount = new DataEntry("profile.private_max_count", 0);
		DataEntry onebyoneSendCount = new DataEntry("profile.onebyone_send_count", 0);
		DataEntry onebyoneMaxCount = new DataEntry("profile.onebyone_max_count", 0);
		DataEntry imInfoUpdate = new DataEntry("profile.im_info_update", 0);
		DataEntry updateNewDay = new DataEntry("profile.update_new_day", 0);
		DataEntry avatarPath = new DataEntry("profile.avatar_path", 1);
		DataEntry avatarName = new DataEntry("profile.avatar_name", 1);
		DataEntry updateTime1to100Game = new DataEntry("profile.update_time_1to100game", 2);
		DataEntry gameEvaluate = new DataEntry("profile.game_evaluate", 2);
		DataEntry fanPage = new DataEntry("profile.fan_page", 2);
		DataEntry expiredTime = new DataEntry("profile.expired_time", 2);
		DataEntry screenOrientationWithMahjong = new DataEntry("profile.screen_orientation_with_mahjong", 1);
		DataEntry screenOrientationWithTexasPoker = new DataEntry("profile.screen_orientation_with_texas_poker", 1);
		DataEntry screenOrientationWithNewThirteen = new DataEntry("profile.screen_orientation_with_new_thirteen", 1);
		DataEntry screenOrientationWithBlackJack = new DataEntry("profile.screen_orientation_with_black_jack", 1);
		DataEntry screenOrientationWithNioNio = new DataEntry("profile.screen_orientation_with_nio_nio", 1);
		DataEntry screenOrientationWithFishingKing = new DataEntry("profile.screen_orientation_with_fishing_king", 1);
		DataEntry screenOrientationWithSuperBull = new DataEntry("profile.screen_orientation_with_super_bull", 1);
		DataEntry screenOrientationWithLuckyBingo = new DataEntry("profile.screen_orientation_with_lucky_bingo", 1);
		DataEntry scratchCardPeriod = new DataEntry("profile.scratch_card_period", 2); // 刮刮乐设定刮卡时间
		DataEntry scratchCardShowNew = new DataEntry("profile.scratch_card_show_new", 2); // 刮刮乐新卡状态更新
		DataEntry reDownloadResourcesGameId = new DataEntry("profile.re_download_resources_gameid", 1);
		DataEntry gameId = new DataEntry("profile.game_id", 0);
		DataEntry groupId = new DataEntry("profile.group_id", 0);
		DataEntry isGmConnectFail = new DataEntry("profile.is_gm_connect_fail", 0);

		DataEntry activityId = new DataEntry("profile.activity_id", 2);
        DataEntry newsId = new DataEntry("profile.news_id", 2);
        DataEntry packageId = new DataEntry("profile.package_id", 0);
        DataEntry topupId = new DataEntry("profile.topup_id", 0);

		DataEntry newProclamationStoreData = new DataEntry("profile.newproclamation_store_data", 2);
		/**
		 * Number 2, so stored per environment. setLevel loads it with fallback false.
		 */
		DataEntry isShowNotFriendMessage = new DataEntry("cache.is.show_not.friend.message", 2);
        DataEntry redDotList = new DataEntry("profile.red_dot_list", 2);

        DataEntry redDotClear = new DataEntry("profile.red_dot_clear", 2);
        DataEntry gameLoadingBulletin = new DataEntry("profile.game_loading_bulletin", 2);
        DataEntry gameLoadingBulletinDate = new DataEntry("profile.game_loading_bulletin_date", 2);

		DataEntry isReseatNotify = new DataEntry("cache.is_reseat_notify", 2);// 补座通知
		DataEntry isOpNotify = new DataEntry("cache.is_op_notify", 2);// 活动通知
		DataEntry evoGameLoadingBulletin = new DataEntry("profile.evo_game_loading_bulletin", 2);
		DataEntry evoGameLoadingBulletinDate = new DataEntry("profile.evo_game_loading_bulletin_date", 2);
		// Names other screens read these entries under, and the entries only they use.
		DataEntry avatarUrl = avatarUri;
		DataEntry sourceId = loginSource;
		DataEntry points = point;
		DataEntry balance = point;
		DataEntry playerPoints = point;
		DataEntry secondPoints = uPoint;
		DataEntry thirdPoints = rLuckyMoney;
		DataEntry fourthPoints = eLuckyMoney;
		DataEntry fifthPoints = mLuckyMoney;
		DataEntry isBindMobile = isAuthMobile;
		DataEntry needBindHint = memberHint;
		DataEntry isRedDotClear = redDotClear;
		DataEntry redownloadGameId = reDownloadResourcesGameId;
		DataEntry gmConnectFail = isGmConnectFail;
		DataEntry deliveryAddress = address;
		DataEntry deliveryPostalCode = postalCode;
		/**
		 * Persisted, but no loader reads these back, so they are absent from memory until set.
		 * getInt3 on one returns -1 before its first write.
		 */
		DataEntry orientation1009 = new DataEntry("profile.orientation_1009", 1);
		DataEntry orientation1013 = new DataEntry("profile.orientation_1013", 1);
		DataEntry orientation1193 = new DataEntry("profile.orientation_1193", 1);
		DataEntry orientation1202 = new DataEntry("profile.orientation_1202", 1);
		DataEntry orientation1210 = new DataEntry("profile.orientation_1210", 1);
		DataEntry orientation1232 = new DataEntry("profile.orientation_1232", 1);
		DataEntry orientation1234 = new DataEntry("profile.orientation_1234", 1);
		DataEntry game1009Value = orientation1009;
		DataEntry game1013Value = orientation1013;
		DataEntry game1193Value = orientation1193;
		DataEntry game1202Value = orientation1202;
		DataEntry game1210Value = orientation1210;
		DataEntry game1234Value = orientation1234;
		/**
		 * Memory-only entries with no loader. They are absent after each load or reset until a
		 * setter writes them.
		 */
		DataEntry breakpointIndex = new DataEntry("profile.breakpoint_index", 0);
		DataEntry breakpointGameId = new DataEntry("profile.breakpoint_game_id", 0);
		DataEntry breakpointGroupId = new DataEntry("profile.breakpoint_group_id", 0);
		DataEntry csVoiceRevoke = new DataEntry("profile.cs_voice_revoke", 0);
		DataEntry selectedGameId = new DataEntry("profile.selected_game_id", 0);
		DataEntry bankruptGameId = new DataEntry("profile.bankrupt_game_id", 0);
	}
	
	public interface InvoiceKeys {
		DataEntry type = new DataEntry("invoice.type", 0);
		DataEntry recipient = new DataEntry("invoice.recipient", 0);
		DataEntry email = new DataEntry("invoice.email", 0);
		DataEntry phone = new DataEntry("invoice.phone", 0);
		DataEntry address = new DataEntry("invoice.address", 0);
		DataEntry postalCode = new DataEntry("invoice.postal_code", 0);
	}
	
	/**
	 * Alias fields share the primary entries. For example, pendingGameId and gameId both read and
	 * write "virtual_treasure.gameid", an Integer starting at 0.
	 */
	public interface VirtualTreasureKeys {
		DataEntry typeInfos = new DataEntry("virtual_treasure.type_infos", 0);
		DataEntry titleInfos = new DataEntry("virtual_treasure.title_infos", 0);
		DataEntry treasureInfos = new DataEntry("virtual_treasure.treasure_infos", 0);
		DataEntry itemId = new DataEntry("virtual_treasure.itemid", 0);
		DataEntry itemType = new DataEntry("virtual_treasure.itemtype", 0);
		DataEntry itemName = new DataEntry("virtual_treasure.itemname", 0);
		DataEntry bet = new DataEntry("virtual_treasure.bet", 0);
		DataEntry gameId = new DataEntry("virtual_treasure.gameid", 0);
		DataEntry groupId = new DataEntry("virtual_treasure.groupid", 0);
		DataEntry isGameExist = new DataEntry("virtual_treasure.is_game_exist", 0);
		DataEntry isNeedChangeGame = new DataEntry("virtual_treasure.is_need_change_game", 0);
		DataEntry isGameLoadFin = new DataEntry("virtual_treasure.is_game_load_fin", 0);
		DataEntry d105FishGameId = new DataEntry("virtual_treasure.d105_fish_game_id", 0);
		DataEntry d105BattleGroupId = new DataEntry("virtual_treasure.d105_battle_group_id", 0);
		DataEntry fishGameId = d105FishGameId;
		DataEntry autoEnterGroupId = d105BattleGroupId;
		DataEntry loadFinished = isGameLoadFin;
		DataEntry pendingGameId = gameId;
		DataEntry pendingGroupId = groupId;
		DataEntry pendingJoin = isNeedChangeGame;
		DataEntry fromSeriesHall = new DataEntry("virtual_treasure.from_series_hall", 0);
		DataEntry gmConnectFail = new DataEntry("virtual_treasure.gm_connect_fail", 0);
		DataEntry originGroupId = new DataEntry("virtual_treasure.origin_group_id", 0);
		DataEntry received = new DataEntry("virtual_treasure.received", 0);
	}
	
	public interface Website {
		DataEntry TIME_STAMP = new DataEntry("website.time_stamp", 0);
		/** Device time minus server time, in milliseconds. */
		DataEntry TIME_OFFSET = new DataEntry("website.time_difference", 0);
		/**
		 * Persisted under "website.urls". loadWebsiteDefaults falls back to null for it, so
		 * getString3 can return null without any error.
		 */
		DataEntry values = new DataEntry("website.urls", 1);
		DataEntry version = new DataEntry("website.version", 1);
		DataEntry productName = new DataEntry("website.product_name", 1);
		// Names the callers read the same entries under.
		DataEntry TIMESTAMP = TIME_STAMP;
		DataEntry SERVER_TIME = TIME_OFFSET;
		DataEntry serverTime = TIME_OFFSET;
		DataEntry SERVER_TIME_OFFSET = TIME_OFFSET;
		DataEntry scheduleOffsetMillis = TIME_OFFSET;
		DataEntry VERSION = version;
		DataEntry PRODUCT_NAME = productName;
	}

    /**
     * winScore and credit alias score and point, which hold Strings after a load.
     */
    public interface AutoPlayKeys {
        DataEntry autoPlayMode = new DataEntry("autoplay.auto_play_mode", 0);

        DataEntry info = new DataEntry("autoplay.info", 0);
        DataEntry score = new DataEntry("autoplay.score", 0);
        DataEntry point = new DataEntry("autoplay.point", 0);
        DataEntry winScore = score;
        DataEntry credit = point;
    }

	public interface XmppKeys {
		/**
		 * Memory-only Boolean. The listener reloads the XMPP group while it is true.
		 */
		DataEntry settingObsoleted = new DataEntry("xmpp.setting_obsoleted", 0);
		/**
		 * Persisted, but no loader reads it, so it is absent until set.
		 */
		DataEntry nodeHost = new DataEntry("xmpp.node_host", 1);
		DataEntry host = new DataEntry("xmpp.host", 1);
		DataEntry port = new DataEntry("xmpp.port", 1);
		DataEntry resource = new DataEntry("xmpp.resource", 0);
		/**
		 * account and password are number 2, stored per environment and loaded by setLevel with
		 * fallback "". imAccount and imPassword alias them.
		 */
		DataEntry account = new DataEntry("xmpp.account", 2);
		DataEntry password = new DataEntry("xmpp.password", 2);
		DataEntry securityMode = new DataEntry("xmpp.security_mode", 0);
		DataEntry useCompression = new DataEntry("xmpp.use_compression", 0);
		DataEntry officialService = new DataEntry("xmpp.official_service", 1);
		DataEntry userService = new DataEntry("xmpp.user_service", 1);
		DataEntry publicJid = new DataEntry("xmpp.public_jid", 0);
		DataEntry systemJid = new DataEntry("xmpp.system_jid", 1);
		DataEntry csNameTag = new DataEntry("xmpp.cs_name_tag", 1);
		DataEntry imPublicChatFrequencySetting = new DataEntry("xmpp.im_public_chat_frequency_setting", 1);
		DataEntry imGroupChatFrequencySetting = new DataEntry("xmpp.im_group_chat_frequency_setting", 1);
		DataEntry imPrivateChatFrequencySetting = new DataEntry("xmpp.im_private_chat_frequency_setting", 1);
		DataEntry imAccount = account;
		DataEntry imPassword = password;
	}

	public interface CacheKeys {
		DataEntry resourceLanguage = new DataEntry("cache.resource_language", 1);
		DataEntry startOnBoot = new DataEntry("cache.start_on_boot", 0);
		DataEntry code = new DataEntry("cache.code", 1);
		/**
		 * The number-2 cache entries from here on are loaded by setLevel under the current prefix.
		 * The notification and black-list ones are also written back to preferences there.
		 */
		DataEntry unreadMessage = new DataEntry("cache.unread_message", 2);
		DataEntry receiveNotification = new DataEntry("cache.receive_notification", 2);
		DataEntry notificationRinging = new DataEntry("cache.notification_ringing", 2);
		DataEntry notificationVibrate = new DataEntry("cache.notification_vibrate", 2);
		DataEntry notificationAudio = new DataEntry("cache.notification_audio", 2);
		DataEntry chatFontSizeIndex = new DataEntry("cache.chat_font_size_index", 2);
		DataEntry chatBackgroundPath = new DataEntry("cache.chat_background_path", 2);
		DataEntry chatBackgroundChange = new DataEntry("cache.chat_background_change", 0);
		DataEntry precreatedRoomList = new DataEntry("cache.precreated_room_list", 0);
		DataEntry autoModeHint = new DataEntry("cache.auto_mode_hint", 2);
		DataEntry paymentEnable = new DataEntry("cache.payment_enable", 2);
		DataEntry memberGameStatus = new DataEntry("cache.member_game_status", 0);
		DataEntry showFacaijin = new DataEntry("cache.show_facaijin", 0);
		DataEntry networkState = new DataEntry("cache.network_state", 0);
		DataEntry fdsState = new DataEntry("cache.fds_state", 0);
		DataEntry publicRoomName = new DataEntry("cache.public_room_name", 0);
		DataEntry depositBankNumber = new DataEntry("cache.deposit_bank_number", 2);
		DataEntry depositBankAccount = new DataEntry("cache.deposit_bank_account", 2);
		DataEntry withdrawBankNumber = new DataEntry("cache.withdraw_bank_number", 2);
		DataEntry withdrawBankAccount = new DataEntry("cache.withdraw_bank_account", 2);
		DataEntry firstOrderQualification = new DataEntry("cache.first_order_qualification", 0);
		DataEntry giftOrderQualification = new DataEntry("cache.gift_order_qualification", 0);
		DataEntry storedValueQualification = new DataEntry("cache.stored_value_qualification", 0);
		DataEntry storedValueMessage = new DataEntry("cache.stored_value_message", 0);
		DataEntry storedValuePicUrl = new DataEntry("cache.stored_value_pic_url", 0);
		DataEntry storedValueBagIntroUrl = new DataEntry("cache.stored_value_bag_intro_url", 0);
		DataEntry storedValueBagIntroUrlSwitch = new DataEntry("cache.stored_value_bag_intro_url_switch", 0);
		DataEntry isRequireBindMobile = new DataEntry("cache.is_require_bind_mobile", 1);
		DataEntry shieldedWordList = new DataEntry("cache.shielded_word_list", 1);
		DataEntry adSourceId = new DataEntry("cache.ad_source_id", 0);
		DataEntry gamePlaying = new DataEntry("cache.game_playing", 0);
		DataEntry environmentDomain = new DataEntry("cache.environment_domain", 1);
		DataEntry imWarnningList = new DataEntry("cache.im_warnning_list", 1);
		DataEntry warnningInfoList = new DataEntry("cache.warnning_info_list", 1);
		DataEntry pinNumberList = new DataEntry("cache.pin_number_list", 1);
		DataEntry isShowRunnerHint = new DataEntry("cache.is_show_runner_hint", 1);
		DataEntry runnerGiftCode = new DataEntry("cache.runner_gift_code", 1);
		DataEntry proclamationNotifyTime = new DataEntry("cache.proclamation_notify_time", 2);
		DataEntry gmIsUsedF5Defense = new DataEntry("cache.gm_is_used_f5_defense", 1);
		DataEntry blackList = new DataEntry("cache.black_list", 2);
		DataEntry uniqueId = new DataEntry("cache.unique_id", 0);
		DataEntry hintChangeBean = new DataEntry("cache.hint_change_bean", 0);
		DataEntry bonusOffersNotifyTime = new DataEntry("cache.bonus_offers_notify_time", 2);
		DataEntry isNeedGameReconnection = new DataEntry("cache.is_need_game_reconnection", 2);
		DataEntry appVersion = new DataEntry("cache.app_version", 1);
		DataEntry doMobileVerifyFlow = new DataEntry("cache.do_mobile_verify_flow", 0);
		DataEntry isInBattle = new DataEntry("cache.is_in_battle", 0);
		DataEntry scale = new DataEntry("cache.scale", 1);
		DataEntry myFavoriteGameIdList = new DataEntry("cache.my_favorite_gameid_list",2);
		DataEntry myFavoriteGroupIdList = new DataEntry("cache.my_favorite_groupid_list",2);
		DataEntry myFavoriteTimeList = new DataEntry("cache.my_favorite_time_list",2);
		DataEntry isMaintainIp = new DataEntry("cache.is_maintain_ip", 1);
		DataEntry isUpdateBlackMobile = new DataEntry("cache.is_update_black_mobile", 0);

		DataEntry unreadNewsInfoId = new DataEntry("cache.unread_newsinfoid", 2);
		DataEntry unreadIsNewsInfoId = new DataEntry("cache.unread_isnewsinfoid", 2);
		DataEntry isCheckedPrivacy = new DataEntry("cache.is_checked_privacy", 1);

		DataEntry csMessage = new DataEntry("cache.cs_message", 2);
		DataEntry csPicture = new DataEntry("cache.cs_picture", 2);

		DataEntry opCampaignTime = new DataEntry("cache.op_campaign_time", 1);
		/**
		 * Number 1, yet loadCacheDefaults puts false rather than reading the stored value, so
		 * every load or reset starts it at false.
		 */
		DataEntry hasAnyActivityOpen = new DataEntry("cache.has_any_activity_open", 1);

		DataEntry fishKingJpLevel = new DataEntry("cache.fishking_jp_level", 1);
		DataEntry goldenJpLevel = new DataEntry("cache.golden_jp_level", 1);
		DataEntry holyShitJpLevel = new DataEntry("cache.holyshit_jp_level", 1);
		DataEntry opIconChargeUrl = new DataEntry("cache.op_icon_charge_url", 1);
		DataEntry opIconChargeTime = new DataEntry("cache.op_icon_charge_time", 1);

		DataEntry upgradeCardHint = new DataEntry("cache.upgrade_card_hint", 0);
		DataEntry isNeedDialogShow = new DataEntry("cache.is_need_dialog_show", 1);
		DataEntry blackLobbyUrl = new DataEntry("cache.black_lobby_url",1);
		DataEntry blackLobbyUrlEnable = new DataEntry("cache.black_lobby_url_enable",1);
		DataEntry blackLobbyAlertUrl = new DataEntry("cache.black_lobby_alert_url",1);

		DataEntry limDistId = new DataEntry("cache.lim_distid",2);
		DataEntry limEventId = new DataEntry("cache.lim_eventid",2);
		DataEntry opLimDistId = new DataEntry("cache.op_lim_distid",2);
		DataEntry opSkuId = new DataEntry("cache.op_sku_id",2);
		DataEntry isNeedToBackFishKingLobby = new DataEntry("cache.is_need_to_back_fish_king_lobby",0);
		DataEntry fishKingLobbyGroupId = new DataEntry("cache.fish_king_lobby_group_id",0);
		DataEntry isBackToHaotianGroup = new DataEntry("cache.is_back_to_haotian_group",0);
		DataEntry isNeedAutoLogoutWithLogin = new DataEntry("cache.is_need_auto_logout_with_login",0);
		DataEntry isChromeLogSuccess = new DataEntry("cache.is_chrome_log_success",0);
		DataEntry isFirstLogin = new DataEntry("cache.is_first_login",0);
		DataEntry isPhoneAutoLogin = new DataEntry("cache.is_phone_auto_login",0);
		DataEntry dontNotifyAgain = new DataEntry("cache.dont_notify_again",1);
		DataEntry isNeedToBackSeatLobby = new DataEntry("cache.is_need_to_back_seat_lobby",0);

		DataEntry evoMappingList = new DataEntry("cache.evo_mapping_list",0);

		DataEntry isInChatroom = new DataEntry("cache.is_in_chatroom",0);
		DataEntry isInChatOptionByChatroom = new DataEntry("cache.is_in_chat_option_by_chatroom",0);
		DataEntry isOpenedEvoPriveAd = new DataEntry("cache.is_opened_evo_prive_ad",0);
		DataEntry hasUnreadNewsInfo = unreadIsNewsInfoId;
		DataEntry upgradeCardName = upgradeCardHint;
		DataEntry inGame = gamePlaying;
		DataEntry inBattleHall = isInBattle;
		DataEntry blackLobbyMode = blackLobbyUrlEnable;
		DataEntry lastOfferPopupTime = bonusOffersNotifyTime;
		DataEntry opPageRequestTime = opCampaignTime;
		/**
		 * Memory-only entries with no default, except serviceState, which loadCacheDefaults sets
		 * to the Integer 0. The rest are absent until first set.
		 */
		DataEntry vipLimitUrl = new DataEntry("cache.vip_limit_url", 0);
		DataEntry activityJoinPending = new DataEntry("cache.activity_join_pending", 0);
		DataEntry fishMaintainPass = new DataEntry("cache.fish_maintain_pass", 0);
		DataEntry noticeEnabled = new DataEntry("cache.notice_enabled", 0);
		DataEntry rechargeResult = new DataEntry("cache.recharge_result", 0);
		DataEntry rechargeTips = new DataEntry("cache.recharge_tips", 0);
		DataEntry rechargeImageTips = new DataEntry("cache.recharge_image_tips", 0);
		DataEntry openGameZone = new DataEntry("cache.open_game_zone", 0);
		DataEntry serviceState = new DataEntry("cache.service_state", 0);
		DataEntry vipArea = new DataEntry("cache.vip_area", 0);
		DataEntry activityVideo = new DataEntry("cache.activity_video", 0);
		DataEntry posterImg = new DataEntry("cache.poster_img", 0);
		DataEntry checkRechargeGiftBox = new DataEntry("cache.check_recharge_gift_box", 0);
		DataEntry loadingError = new DataEntry("cache.loading_error", 0);
	}

	public interface LogSwitchKeys {
		DataEntry fdsMsg = new DataEntry("LogSwitch.fds_msg", 1);
		DataEntry tableState = new DataEntry("LogSwitch.table_state", 1);
		DataEntry cocos2d = new DataEntry("LogSwitch.cocos2d", 1);
		DataEntry battleRoomInfo = new DataEntry("LogSwitch.battle_room_info", 1);
	}

	public interface ProcessKeys {
		DataEntry use64bitNativeLib = new DataEntry("process.use.64bitNativeLib", 1);
	}

	/**
	 * The two rules loaded by loadGameScreenshotDefaults start at 999999. bonusRule has no default
	 * and is absent until set.
	 */
	public interface GameScreenshotRuleKeys {
		DataEntry betRule = new DataEntry("gameScreenshotRule.betRule", 0);
		DataEntry winRateRule = new DataEntry("gameScreenshotRule.winRateRule", 0);
		DataEntry bonusRule = new DataEntry("gameScreenshotRule.bonusRule", 0);
	}

	/*
	 * The key groups below name the same entries the way the lobby, the H5 game page, the
	 * initialize screen and the recharge dialog read them, plus the entries only they use.
	 */
	public interface Member {
		DataEntry MEMBER_ID = ProfileKeys.memberId;
		DataEntry ACCOUNT = ProfileKeys.account;
		DataEntry SOURCE_ID = ProfileKeys.loginSource;
		DataEntry VIP_LEVEL = ProfileKeys.vipLevel;
		DataEntry MEMBER_KIND = ProfileKeys.memberKind;
		DataEntry GAME_ID = ProfileKeys.gameId;
		DataEntry GROUP_ID = ProfileKeys.groupId;
		DataEntry NEWS_ID = ProfileKeys.newsId;
		DataEntry ACTIVE_ID = ProfileKeys.activityId;
		DataEntry PUBLIC_SEND_COUNT = ProfileKeys.publicSendCount;
		DataEntry PUBLIC_MAX_COUNT = ProfileKeys.publicMaxCount;
		DataEntry SECRET_SEND_COUNT = ProfileKeys.privateSendCount;
		DataEntry SECRET_MAX_COUNT = ProfileKeys.privateMaxCount;
		DataEntry OBO_SEND_COUNT = ProfileKeys.onebyoneSendCount;
		DataEntry OBO_MAX_COUNT = ProfileKeys.onebyoneMaxCount;
		DataEntry TALK_COUNT_TIME = ProfileKeys.imInfoUpdate;
		DataEntry EVENT_FLAGS = ProfileKeys.webLoginEventFlag;
		DataEntry HAS_NEW_SCRATCH_CARD = ProfileKeys.scratchCardShowNew;
		DataEntry LAST_SCRATCH_CARD_TIME = ProfileKeys.scratchCardPeriod;
		DataEntry GAME_STATE = CacheKeys.memberGameStatus;
		/**
		 * Entries defined only here are absent from the map until first set. TOKEN_LIST is number
		 * 2, so its writes go under the environment prefix.
		 */
		DataEntry TREASURE_STATUS = new DataEntry("profile.treasure_status", 0);
		DataEntry BONUS_ENABLED = new DataEntry("profile.bonus_enabled", 0);
		DataEntry TOKEN_LIST = new DataEntry("profile.token_list", 2);
		DataEntry STATE = new DataEntry("profile.state", 0);
		DataEntry PENDING_GAME_ID = new DataEntry("profile.pending_game_id", 0);
		DataEntry NOTIFY_QUEUE_ENABLED = new DataEntry("profile.notify_queue_enabled", 0);
		DataEntry GIFT_PRODUCT_ID = new DataEntry("profile.gift_product_id", 0);
	}

	public interface MemberKeys {
		DataEntry memberId = ProfileKeys.memberId;
		DataEntry nickName = ProfileKeys.nickname;
		/**
		 * Maps to the memory-only memberAccount entry, which no loader fills, not to the persisted
		 * ProfileKeys.account.
		 */
		DataEntry account = ProfileKeys.memberAccount;
		DataEntry level = ProfileKeys.level;
		DataEntry vipLevel = ProfileKeys.vipLevel;
		DataEntry memberKind = ProfileKeys.memberKind;
		DataEntry imageUrl = ProfileKeys.avatarUri;
		DataEntry appraisal = ProfileKeys.appraisal;
		DataEntry voiceRevoke = ProfileKeys.voiceRevoke;
		DataEntry webLoginEventFlag = ProfileKeys.webLoginEventFlag;
		DataEntry showEditNickNameBtn = ProfileKeys.canEditNickname;
		DataEntry isAuthMobile = ProfileKeys.isAuthMobile;
	}

	public interface Settings {
		DataEntry NOTIFY_ENABLED = CacheKeys.receiveNotification;
		DataEntry NOTIFY_SOUND = CacheKeys.notificationRinging;
		DataEntry NOTIFY_TUNE = CacheKeys.notificationAudio;
		DataEntry NOTIFY_VIBRATE = CacheKeys.notificationVibrate;
		DataEntry CONNECTION_STATE = CacheKeys.networkState;
		DataEntry UNREAD_TOTAL = CacheKeys.unreadMessage;
		DataEntry NEWEST_NEWS_ID = CacheKeys.unreadNewsInfoId;
		DataEntry HAS_UNREAD_NEWS = CacheKeys.unreadIsNewsInfoId;
		DataEntry SHIELDED_WORDS = CacheKeys.shieldedWordList;
		DataEntry EVO_ID_MAPPING = CacheKeys.evoMappingList;
		DataEntry PENDING_CARD_UPGRADE = CacheKeys.upgradeCardHint;
		/**
		 * Same object as CacheKeys.code, so the login token is persisted under "cache.code".
		 */
		DataEntry LOGIN_TOKEN = CacheKeys.code;
		DataEntry DEVICE_LOG_SENT = new DataEntry("cache.device_log_sent", 0);
		DataEntry NEED_RELOGIN = new DataEntry("cache.need_relogin", 0);
		/**
		 * RECONNECTING and CONNECTION_STATE are the same networkState entry, an Integer starting
		 * at 0 after each load.
		 */
		DataEntry RECONNECTING = CacheKeys.networkState;
		DataEntry JP_GRAND = CacheKeys.fishKingJpLevel;
		DataEntry JP_MAJOR = CacheKeys.goldenJpLevel;
		DataEntry JP_MINOR = CacheKeys.holyShitJpLevel;
		DataEntry RECHARGE_COUNT = new DataEntry("cache.recharge_count", 0);
		DataEntry RECHARGE_PHONE = new DataEntry("cache.recharge_phone", 0);
		DataEntry RECHARGE_LIMIT = new DataEntry("cache.recharge_limit", 0);
		DataEntry SUB_GAME_REWARD_DISABLED = new DataEntry("cache.sub_game_reward_disabled", 0);
		DataEntry IN_GAME_MENU = new DataEntry("cache.in_game_menu", 0);
		DataEntry BANK_TAB_RESET = new DataEntry("cache.bank_tab_reset", 0);
		DataEntry BANK_NEED_AUTH = new DataEntry("cache.bank_need_auth", 0);
		DataEntry NEED_JUMP_TO_HALL = new DataEntry("cache.need_jump_to_hall", 0);
		DataEntry GAME_MENU_TARGET = new DataEntry("cache.game_menu_target", 0);
		DataEntry GAME_MENU_REFRESH_PENDING = new DataEntry("cache.game_menu_refresh_pending", 0);
		DataEntry STORED_EVENT = new DataEntry("cache.stored_event", 0);
	}

	public interface CommonKeys {
		DataEntry loginCode = CacheKeys.code;
		DataEntry maintainIp = CacheKeys.isMaintainIp;
		DataEntry f5DefenseEnabled = CacheKeys.gmIsUsedF5Defense;
		DataEntry needMobileBind = CacheKeys.isRequireBindMobile;
		DataEntry roomsNeedingSync = CacheKeys.precreatedRoomList;
		DataEntry accountLevel = ProfileKeys.level;
		/**
		 * Alias of Settings.DEVICE_LOG_SENT, so both groups share one memory-only entry.
		 */
		DataEntry deviceLogSent = Settings.DEVICE_LOG_SENT;
		DataEntry initStarted = new DataEntry("cache.init_started", 0);
		DataEntry giftOrderFlag = new DataEntry("cache.gift_order_flag", 0);
		DataEntry giftCodes = new DataEntry("cache.gift_codes", 0);
		DataEntry giftPicUrl = new DataEntry("cache.gift_pic_url", 0);
		DataEntry giftRuleIntroUrl = new DataEntry("cache.gift_rule_intro_url", 0);
		DataEntry giftOrderChecked = new DataEntry("cache.gift_order_checked", 0);
	}

	public interface Common {
		DataEntry CHARGE_LEVEL = CacheKeys.storedValueQualification;
		DataEntry RECHARGE_PRIMARY_TEXT = CacheKeys.storedValueMessage;
		DataEntry RECHARGE_SECONDARY_TEXT = CacheKeys.storedValuePicUrl;
		DataEntry RECHARGE_EXTRA_TEXT = CacheKeys.storedValueBagIntroUrl;
		/**
		 * Persisted Integer restored by loadCacheDefaults with fallback 0, so it is read with
		 * getInt3.
		 */
		DataEntry DOMAIN_INDEX = CacheKeys.environmentDomain;
		DataEntry RELOGIN_REQUIRED = Settings.NEED_RELOGIN;
	}

	public interface Bank {
		DataEntry LIMIT_STORE_SKU_ID = CacheKeys.opSkuId;
		DataEntry LIMIT_STORE_DIST_ID = CacheKeys.opLimDistId;
		DataEntry FROM_FISH_LOBBY = CacheKeys.isNeedToBackFishKingLobby;
		DataEntry FISH_LOBBY_GROUP_ID = CacheKeys.fishKingLobbyGroupId;
		/**
		 * Memory-only entries with no default. Until first set, getInt3 returns -1 and getString3
		 * returns null.
		 */
		DataEntry CHARGE_STATUS = new DataEntry("bank.charge_status", 0);
		DataEntry CHARGE_ACTIVITY_TITLE = new DataEntry("bank.charge_activity_title", 0);
		DataEntry ACTIVITY_PICTURE_SRC = new DataEntry("bank.activity_picture_src", 0);
		DataEntry ACTIVITY_PAGE_URL = new DataEntry("bank.activity_page_url", 0);
		DataEntry IS_POPUP = new DataEntry("bank.is_popup", 0);
	}

	public interface Game {
		DataEntry GAME_RUNNING = CacheKeys.gamePlaying;
	}

	public interface Lobby {
		DataEntry OPEN_FROM_GAME = new DataEntry("lobby.open_from_game", 0);
	}

	/**
	 * The same entries as AutoPlayKeys. ENABLED holds a Boolean, and after a load the other three
	 * hold Strings.
	 */
	public interface AutoPlay {
		DataEntry ENABLED = AutoPlayKeys.autoPlayMode;
		DataEntry ORIENTATION = AutoPlayKeys.info;
		DataEntry FOCUS_X = AutoPlayKeys.score;
		DataEntry FOCUS_Y = AutoPlayKeys.point;
	}

	public interface VirtualTreasure {
		DataEntry ITEM_ID = VirtualTreasureKeys.itemId;
		DataEntry ITEM_TYPE = VirtualTreasureKeys.itemType;
		DataEntry ITEM_TYPE_NAME = VirtualTreasureKeys.itemName;
		/**
		 * Same entry as bet, a String starting at "", so it is read with getString3.
		 */
		DataEntry ITEM_REQUIREMENT = VirtualTreasureKeys.bet;
		DataEntry ITEM_GAME_ID = VirtualTreasureKeys.gameId;
		DataEntry ITEM_GROUP_ID = VirtualTreasureKeys.groupId;
		DataEntry ITEM_CHANGE_PENDING = VirtualTreasureKeys.isNeedChangeGame;
		DataEntry ITEM_CHANGE_GAME = VirtualTreasureKeys.isGameExist;
	}

	public interface Screenshot {
		/**
		 * Screenshot and ScreenshotKeys name the same two Integer rules, both starting at 999999.
		 */
		DataEntry MIN_BET = GameScreenshotRuleKeys.betRule;
		DataEntry MIN_WIN_RATE = GameScreenshotRuleKeys.winRateRule;
	}

	public interface ScreenshotKeys {
		DataEntry minBet = GameScreenshotRuleKeys.betRule;
		DataEntry minWinRate = GameScreenshotRuleKeys.winRateRule;
	}

	public interface Xmpp {
		/** The service of the members' rooms: a jid on it names a room (NewMainActivity.handleJidLink). */
		DataEntry SERVER = XmppKeys.userService;
	}

	/**
	 * Takes effect for the next reportError. Passing null turns reporting off again.
	 */
	@Override
	public void setCallback(ErrorCallback listener) {
		this.errorListener = listener;
	}

	/**
	 * Keeps the array itself rather than a copy, so later changes to it change the check. Null
	 * turns checking off, and an empty array accepts every environment.
	 */
	@Override
	public void setValues(int[] allowedIds) {
		this.allowedIds = allowedIds;
	}

	/**
	 * Keeps the caller's map itself. Setters then update its existing keys in place, and null
	 * turns checks and reports off. Checks start only once both this and setValues have supplied
	 * non-null values.
	 */
	@Override
	public void restore(Map<String, String> tempValues) {
		this.tempValues = tempValues;
	}
}
