package core.client.android.shared.base.plate;

import java.util.Locale;

/**
 * The one rule for licence plates, so a plate booked in the shop and a plate checked by an
 * inspector compare equal. Plates are German: district, letters, digits, an optional E or H.
 */
public class LicensePlates {

    /**
     * Upper case without spaces or hyphens: "m-ab 123" gives "MAB123". Null gives "".
     */
    public static String normalize(String plate) {
        if (plate == null) {
            return "";
        }
        return plate.toUpperCase(Locale.GERMANY).replaceAll("[\\s-]", "");
    }

    /**
     * For a normalized plate: one to three district letters, one or two letters, a number from 1
     * to 9999 and at most eight characters in all, e.g. "MAB123" or "BXY99E".
     */
    public static boolean isValid(String plate) {
        return plate != null && plate.length() <= 9
                && plate.matches("[A-ZÄÖÜ]{1,3}[A-Z]{1,2}[1-9][0-9]{0,3}[EH]?")
                && plate.replaceAll("[EH]$", "").length() <= 8;
    }
}
