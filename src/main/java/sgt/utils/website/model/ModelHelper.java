/*
 * Static access to one shared IModel: initModel fetches it from GlobalModel for a Context and
 * stores it, and the getters and setters then delegate to it. setErrorCallback and isModelReady
 * check for a missing model; every other method dereferences it, so initModel must run first.
 * currentId mirrors the last id given to setCurrentId as a string and is cleared by resetModel.
 */
package sgt.utils.website.model;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelHelper
{
	/**
	 * Set only by initModel and shared by every static method here.
	 */
	private static IModel mModel;
	/**
	 * Decimal form of the current member id; an empty string before setCurrentId and after
	 * resetModel.
	 */
	public static String currentId = "";

	//get customer service email addr
	public static String getCustomerServiceEmail()
	{
		// The local part is a fixed name and the domain is the host stored in the model, both
		// lower-cased with the default locale.
		return new StringBuilder(128).append("customer_services".toLowerCase(Locale.getDefault())).append("@").append(getString(GlobalModel.XmppKeys.host).toLowerCase(Locale.getDefault())).toString();
	}
	
	//get gift center email addr
	public static String getGiftCenterEmail()
	{
		return new StringBuilder(128).append("gift_center_services".toLowerCase(Locale.getDefault())).append("@").append(getString(GlobalModel.XmppKeys.host).toLowerCase(Locale.getDefault())).toString();
	}
	
	//get account email addr, null without an account
	public static String getContactEmail()
	{
		// Builds lower(account)@lower(host) from the model, returning null when the stored account
		// is null.
		String account = getString(GlobalModel.XmppKeys.account);
        String domain = getString(GlobalModel.XmppKeys.host);
        if (account != null)
        {
            return new StringBuilder(128).append(account.toLowerCase(Locale.getDefault())).append("@").append(domain.toLowerCase(Locale.getDefault())).toString();
        }
        else
        {
        	return null;
        }
	}		

	
	/**
	 * Writes the id in three places in order: the model's memberId entry, the model's level
	 * through setLevel, then currentId; for id 42, currentId becomes "42".
	 */
	public static void setCurrentId(int id)
	{
		setInt(GlobalModel.ProfileKeys.memberId, id);
		mModel.setLevel(id);
		currentId = String.valueOf(id);
	}

	/**
	 * Resets the shared model in place and clears currentId; the same instance is returned, not a
	 * new one.
	 */
	public static IModel resetModel()
	{
		mModel.reset();		
		currentId = "";
		return mModel;
	}

	/**
	 * Does nothing when initModel has not run yet, so a callback passed that early is not kept.
	 */
	public static void setErrorCallback(ErrorCallback callback) {
		if(mModel != null) {
			mModel.setCallback(callback);
		}
    }

	/**
	 * Parses a JSON reply; when applyUserType is anything but 1, each name in paramKey maps to an
	 * empty string and each applyMemberID entry is read as an int. For
	 * {"applyUserType":2,"paramKey":["a","b"],"applyMemberID":[7,9]} the model receives
	 * restore({a="",b=""}) and then setValues([7,9]); with applyUserType 1 the model is left
	 * alone.
	 */
	public static void applyPlayerData(String result)  {		 
		 JSONObject jObj;
		 int code;
		try {
			jObj = new JSONObject(result);
			code = jObj.getInt("applyUserType");
			if (code != 1){
				Map<String,String> map = new HashMap<String,String>();
				JSONArray keys = jObj.getJSONArray("paramKey");
				for (int i = 0; i < keys.length(); i++) {
					map.put(keys.getString(i), "");
				}
				
				JSONArray data = jObj.getJSONArray("applyMemberID");
				int[] values = new int[data.length()];
				for (int i = 0; i < data.length(); i++) {
					values[i] = data.getInt(i);				
				}			
				
				// Both arrays are read in full before the model is touched, so a JSONException
				// from a missing key or bad element leaves the model unchanged.
				mModel.restore(map);
				mModel.setValues(values);			
				
			}
			
		} catch (JSONException e) {
			// Malformed JSON, a missing key or a non-integer id only prints the stack trace; the
			// caller gets no signal.
			e.printStackTrace();
		}					
	}

	
	private ModelHelper() {}
	
	public static IModel initModel(Context ctx)
	{
		// Replaces any model stored earlier and returns the same instance to the caller.
		mModel = GlobalModel.getInstance(ctx);
		return mModel;
	}
	
	public static boolean isModelReady()
	{
		// True only when a model is stored and its isEnabled reports false.
		return (mModel != null) && (!mModel.isEnabled());
	}
	
	/**
	 * Each accessor below maps one to one onto an IModel method, for example getBoolean onto
	 * getBoolean3.
	 */
	public static boolean getBoolean(DataEntry key) {
		return mModel.getBoolean3(key);
	}
	
	public static double getDouble(DataEntry key) {
		return mModel.getDouble2(key);
	}
	
	public static int getInt(DataEntry key) {
		return mModel.getInt3(key);
	}
	
	public static long getLong(DataEntry key) {
		return mModel.getLong2(key);
	}
	
	public static String getString(DataEntry key) {
		return mModel.getString3(key);
	}
	
	public static void setDouble(DataEntry key, double value) {
		mModel.setDouble(key, value);
	}
	
	public static void setInt(DataEntry key, int value) {
		mModel.setInt(key, value);
	}
	
	public static void setLong(DataEntry key, long value) {
		mModel.setLong(key, value);
	}
	
	public static void setString(DataEntry key, String value) {		
		mModel.setString(key, value);		
	}
	
	public static void setBoolean(DataEntry key, boolean value) {
		mModel.setBoolean(key, value);
	}
}
