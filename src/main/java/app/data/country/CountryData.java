/*
 * Holds currency rows parsed from a raw JSON resource in a lazily created singleton.
 */
package app.data.country;

import android.content.Context;
import android.content.res.Resources;

import com.weltano.app.R;
import com.weltano.client.android.weltano.common.Logger;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

public class CountryData {

    /**
     * Tag for log messages from this class.
     */
    public static final String TAG = CountryData.class.getSimpleName();
    private static CountryData instance;
    /**
     * Gson fills this from the JSON "rows" array.
     */
    @SerializedName("rows")
    ArrayList<CountryCurrency> rows;

    /**
     * Starts with an empty list, so lookups made before a successful load find nothing.
     */
    private CountryData() {
        rows = new ArrayList<>();
    }

    /**
     * Returns false when the resource is missing or the JSON is malformed. In both cases any
     * earlier instance is kept, and on success it is replaced.
     */
    public static boolean load(Context context) {
        Gson parser = new Gson();
        InputStream raw;
        try {
            raw = context.getResources().openRawResource(R.raw.country_data);
        } catch(Resources.NotFoundException e) {
            Logger.log(TAG, "res/raw/country_data.json not available!");
            return false;
        }
        try (Scanner scanner = new Scanner(raw)) {
            // The "\\A" delimiter makes next() return the whole resource as one string. If parsing
            // fails, instance keeps its earlier value. Closing the scanner closes the stream.
            instance = parser.fromJson(scanner.useDelimiter("\\A").next(), CountryData.class);
            return true;
        } catch(JsonSyntaxException ignored) {
            Logger.log(TAG, "json parsing for country data failed!");
        }
        return false;
    }

    /**
     * Gives an empty instance if load has not yet succeeded.
     */
    public static CountryData getInstance() {
        if (instance == null)
            instance = new CountryData();

        return instance;
    }

    ArrayList<CountryCurrency> getRows() {
        return rows;
    }
}
