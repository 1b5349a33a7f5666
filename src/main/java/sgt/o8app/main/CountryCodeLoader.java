/*
 * Requests the country code list asynchronously, turns each country into one display string and
 * keeps the strings in static state with a flag that marks success. Callers start the request with
 * fetchCountryCodes, then check isCountryCodesLoaded before reading getCountryCodes, which stays
 * null until a load succeeds.
 */
package sgt.o8app.main;

import java.util.List;
import java.util.Locale;

import sgt.utils.website.command.GetCountryCodeListCommand;
import app.util.AppLogger;
import app.webapi.CountryParser;

public class CountryCodeLoader {

    private static GetCountryCodeListCommand.Listener countryCodeCallback = new GetCountryCodeListCommand.Listener() {
        @Override
        public void onError(String errorMessage) {
            AppLogger.error("Get Country Code List error:\n" + errorMessage);
            // An error clears the flag but leaves any array from an earlier success in place.
            countryCodesLoaded = false;
        }

        @Override
        public void onCountryCodesLoaded(List<CountryParser.Country> countyList) {
            countryCodes = new String[countyList.size()];
            for (int i=0; i<countyList.size(); ++i) {
                // Each entry is the name, then the English name in brackets, then the numeric code
                // after a colon; for example, name "A", eName "B" and code 1 give "A (B):1".
                countryCodes[i] = String.format(Locale.getDefault(), "%s (%s):%d",
                        countyList.get(i).name, countyList.get(i).eName, countyList.get(i).countryCode);
            }
            countryCodesLoaded = true;
        }
    };

    private static String[] countryCodes;
    private static boolean countryCodesLoaded = false;

    public static String[] getCountryCodes() {
        return countryCodes;
    }

    public static boolean isCountryCodesLoaded() {
        return countryCodesLoaded;
    }

    public static void fetchCountryCodes() {
        new GetCountryCodeListCommand(countryCodeCallback).execute();
    }
}
