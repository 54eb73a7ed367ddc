/*
 * Maps currency codes to symbols using the loaded country rows.
 */
package app.data.country;

import java.util.ArrayList;

public abstract class CurrencyLookup {
    private static String defaultValue = "N/A";
    public static class Defaults {
        public static String getDefaultValue() {
            return defaultValue;
        }
    }

    /**
     * Scans the rows in order and returns the first case-insensitive match, or "N/A". A null code
     * throws NullPointerException.
     */
    public static String symbolForCode(String code) {

        ArrayList<CountryCurrency> list = CountryData.getInstance().getRows();
        for (CountryCurrency cc : list) {
            if(cc.currencyCode.toUpperCase().equals(code.toUpperCase())) {
                return cc.currencySymbol;
            }
        }

        return defaultValue;
    }
}
