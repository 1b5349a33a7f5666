/*
 * Appends one Country per JSON array element to the caller's list, reading Name, EName and integer
 * CountryCode; the list is not cleared first, and an element missing a key throws after earlier
 * ones were added.
 */
package app.webapi;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CountryParser
{

	public static final class Country
	{
		public String name;
		public String eName;
		public int countryCode;
	}

	public final static void parseCountries(final JSONArray array, final List<Country> countries) throws JSONException
	{
		final int len = array.length();
		for (int i = 0; i < len; i++)
		{
			final JSONObject obj = array.getJSONObject(i);
			final Country country = new Country();
			country.name = obj.getString("Name");
			country.eName = obj.getString("EName");
			country.countryCode = obj.getInt("CountryCode");
			countries.add(country);
		}
	}
}
