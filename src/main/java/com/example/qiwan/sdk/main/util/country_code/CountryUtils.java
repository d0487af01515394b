/*
 * Looks up a code for a Locale's country in a table read once from the CountryCodes string array
 * resource. Each resource entry is split on commas; the second field becomes the key and the first
 * the value, so "A,B" maps "B" to "A". Unknown countries yield an empty string.
 */
package com.example.qiwan.sdk.main.util.country_code;

import com.example.qiwan.sdk.R;
import com.example.qiwan.sdk.main.entry.SevenGioChiSDK;

import java.util.HashMap;
import java.util.Locale;

public class CountryUtils {

    private static final HashMap<String, String> countryCodeMap = new HashMap<>();

    public static String getCountryCodeByLanguage(Locale locale) {
        String ret = getCountryCodeFromMap().get(locale.getCountry());
        return ret == null ? "" : ret;
    }

    private static HashMap<String, String> getCountryCodeFromMap() {
        // The table is filled only while it is empty, so an empty resource array makes it be
        // re-read on every call.
        if (countryCodeMap.size() == 0) {
            String[] countryCodeArray = SevenGioChiSDK.getContext().getResources().
                    getStringArray(R.array.CountryCodes);
            for (String code : countryCodeArray) {
                String[] thisCountry = code.split(",");
                // Each entry needs at least two comma-separated fields, and a repeated key keeps
                // the last entry's value.
                countryCodeMap.put(thisCountry[1], thisCountry[0]);
            }
        }
        return countryCodeMap;
    }
}
