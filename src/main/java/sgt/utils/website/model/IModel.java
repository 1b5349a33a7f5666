/*
 * Declares a model contract with no implementation in view: an error callback, a reset and an
 * enabled check, typed getters and setters keyed by a DataEntry, a bulk int setter, a level setter
 * and a restore from a string map.
 */
package sgt.utils.website.model;

import java.util.Map;

public interface IModel {
	void setCallback(ErrorCallback callback);
	void reset();
	boolean isEnabled();
	String getString3(DataEntry entry);
	int getInt3(DataEntry entry);
	long getLong2(DataEntry entry);
	double getDouble2(DataEntry entry);
	boolean getBoolean3(DataEntry entry);
	void setString(DataEntry entry, String value);
	void setInt(DataEntry entry, int value);
	void setValues(int[] idAndValues);
	void setLong(DataEntry entry, long value);
	void setDouble(DataEntry entry, double value);
	void setBoolean(DataEntry entry, boolean value);
	void setLevel(int level);
	void restore(Map<String, String> data);
}
