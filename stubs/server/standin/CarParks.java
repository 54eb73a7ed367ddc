// Part of the stand-in back end (see StandInServer): the car park service's answers, computed
// from carparks.json and the request, and the directions host's routes.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Map;

/**
 * Reads carparks.json into memory and answers car park searches and route requests as Gson
 * objects. find() parses the "lat,lng" bounds and measures from referenceLocation, or else from
 * the bounds' centre. For each park with southwest inclusive and northeast exclusive, it builds an
 * answer with its haversine distance rounded to metres, its open state at referenceDate, a price
 * per comma-separated duration and one all-week price category per tariff. Opening times count
 * Sunday as weekday 0 and are scanned from the day before the date to a week after, giving the
 * current closing or the next opening as transitionDate. A price charges first, then each started
 * hour past firstMinutes, for each 1440-minute day, capped per day by dayMax: with first 200,
 * firstMinutes 60 and perHour 100, 150 minutes cost 200 + 2 × 100 = 400. route() gives a
 * Directions-style reply whose points go through encode().
 */
class CarParks {
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm");
    private final JsonArray carParks = JsonParser.parseReader(new InputStreamReader(
            CarParks.class.getResourceAsStream("carparks.json"), StandardCharsets.UTF_8)).getAsJsonArray();

    /** The car parks inside the bounds, priced for each duration at the reference date. */
    JsonObject find(Map<String, String> query) {
        double[] southwest = latLng(query.get("southwest"));
        double[] northeast = latLng(query.get("northeast"));
        String reference = query.getOrDefault("referenceLocation", "");
        double[] from = reference.isEmpty()
                ? new double[] {(southwest[0] + northeast[0]) / 2, (southwest[1] + northeast[1]) / 2} : latLng(reference);
        LocalDateTime date = LocalDateTime.parse(query.get("referenceDate"), DATE);
        JsonArray data = new JsonArray();
        for (JsonElement element : carParks) {
            JsonObject park = element.getAsJsonObject();
            double lat = park.get("lat").getAsDouble();
            double lng = park.get("lng").getAsDouble();
            if (lat >= southwest[0] && lat < northeast[0] && lng >= southwest[1] && lng < northeast[1]) {
                data.add(answer(park, (int) Math.round(distance(from[0], from[1], lat, lng)), date, query.get("parkingDurations")));
            }
        }
        JsonObject holder = new JsonObject();
        holder.add("data", data);
        return holder;
    }

    private JsonObject answer(JsonObject park, int distance, LocalDateTime date, String durations) {
        JsonObject answer = new JsonObject();
        for (String field : new String[] {"id", "title", "type", "address", "zipCode", "city", "country", "currency", "company",
                "attribution", "operatorUrl", "totalSpaces", "maxParkingDuration", "driveOutDuringClosingTime"}) {
            if (park.has(field)) {
                answer.add(field, park.get(field));
            }
        }
        answer.addProperty("distance", distance);
        JsonObject location = new JsonObject();
        location.add("lat", park.get("lat"));
        location.add("lng", park.get("lng"));
        answer.add("location", location);
        if (park.has("freeSpaces")) {
            JsonObject dynamic = new JsonObject();
            dynamic.add("freeSpaces", park.get("freeSpaces"));
            dynamic.addProperty("predictionValue", 0f);
            dynamic.addProperty("tendency", "STABLE");
            answer.add("dynamicData", dynamic);
        }
        if (park.has("height")) {
            JsonObject entrance = new JsonObject();
            entrance.addProperty("heightAvailable", true);
            entrance.addProperty("heightLimitType", "FIXED");
            entrance.add("height", park.get("height"));
            answer.add("entranceDetails", entrance);
        }
        JsonArray extras = new JsonArray();
        for (Map.Entry<String, JsonElement> extra : park.getAsJsonObject("extras").entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("type", extra.getKey());
            item.add("value", extra.getValue());
            extras.add(item);
        }
        answer.add("extras", extras);
        answer.add("paymentMethods", park.has("paymentMethods") ? park.get("paymentMethods") : new JsonArray());
        answer.addProperty("mobilePaymentAvailable", park.has("mobilePayment"));
        if (park.has("mobilePayment")) {
            JsonObject geofence = new JsonObject();
            geofence.add("lat", park.get("lat"));
            geofence.add("lng", park.get("lng"));
            geofence.add("radius", park.getAsJsonObject("mobilePayment").get("radius"));
            answer.add("mobilePaymentGeofence", geofence);
        }
        opening(park, answer, date);
        JsonArray prices = new JsonArray();
        for (String value : durations.split(",\\s*")) {
            if (!value.isEmpty()) {
                prices.add(price(park, Integer.parseInt(value.trim())));
            }
        }
        answer.add("calculatedPrices", prices);
        answer.add("priceRanges", priceRanges(park));
        return answer;
    }

    /** Open or closed at the date, and the next opening or closing; unknown without opening times. */
    private static void opening(JsonObject park, JsonObject answer, LocalDateTime date) {
        if (park.has("alwaysOpen")) {
            answer.addProperty("isOpen", true);
            return;
        }
        if (!park.has("openingTimes")) {
            return;
        }
        JsonArray times = park.getAsJsonArray("openingTimes");
        answer.add("openingTimes", times);
        LocalDateTime next = null;
        boolean open = false;
        for (int day = -1; day <= 7 && next == null; day++) {
            LocalDate when = date.toLocalDate().plusDays(day);
            for (JsonElement element : times) {
                JsonObject time = element.getAsJsonObject();
                if (time.get("weekday").getAsInt() != when.getDayOfWeek().getValue() % 7) {
                    continue;
                }
                LocalDateTime start = when.atTime(LocalTime.parse(time.get("start").getAsString()));
                LocalDateTime end = when.atTime(LocalTime.parse(time.get("end").getAsString()));
                if (!date.isBefore(start) && date.isBefore(end)) {
                    open = true;
                    next = end;
                } else if (start.isAfter(date) && next == null) {
                    next = start;
                }
            }
        }
        answer.addProperty("isOpen", open);
        if (next != null) {
            answer.addProperty("transitionDate", next.format(DATE));
        }
    }

    /** The tariff's cost for a stay of the given minutes, or the reason there is none. */
    static JsonObject price(JsonObject park, int minutes) {
        JsonObject price = new JsonObject();
        price.addProperty("duration", minutes);
        if (!park.has("tariff")) {
            price.add("error", error(3, "The price could not be calculated."));
            return price;
        }
        if (park.has("maxParkingDuration") && minutes > Integer.parseInt(park.get("maxParkingDuration").getAsString())) {
            price.add("error", error(1, "Longer than the maximum parking duration."));
            return price;
        }
        JsonObject tariff = park.getAsJsonObject("tariff");
        int firstMinutes = tariff.get("firstMinutes").getAsInt();
        int cost = 0;
        for (int day = 0; day * 1440 < minutes; day++) {
            int stay = Math.min(1440, minutes - day * 1440);
            int dayCost = tariff.get("first").getAsInt()
                    + (int) Math.ceil(Math.max(0, stay - firstMinutes) / 60.0) * tariff.get("perHour").getAsInt();
            cost += tariff.has("dayMax") ? Math.min(dayCost, tariff.get("dayMax").getAsInt()) : dayCost;
        }
        price.addProperty("cost", cost);
        return price;
    }

    private static JsonObject error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        return error;
    }

    private static JsonArray priceRanges(JsonObject park) {
        JsonArray ranges = new JsonArray();
        if (!park.has("tariff")) {
            return ranges;
        }
        ranges.add(category("null", "Standard", park.getAsJsonObject("tariff")));
        if (park.has("categories")) {
            for (JsonElement element : park.getAsJsonArray("categories")) {
                JsonObject category = element.getAsJsonObject();
                ranges.add(category(category.get("type").getAsString(), category.get("description").getAsString(), category.getAsJsonObject("tariff")));
            }
        }
        return ranges;
    }

    /** A price category whose one range covers the whole week with the tariff's prices. */
    private static JsonObject category(String type, String description, JsonObject tariff) {
        JsonArray prices = new JsonArray();
        prices.add(slot("FIRST", tariff.get("firstMinutes").getAsInt() / 60, "HOURS", tariff.get("first").getAsInt()));
        prices.add(slot("EVERY", 1, "HOURS", tariff.get("perHour").getAsInt()));
        if (tariff.has("dayMax")) {
            prices.add(slot("MAXIMUM", 1, "DAYS", tariff.get("dayMax").getAsInt()));
        }
        JsonObject range = new JsonObject();
        JsonArray weekdays = new JsonArray();
        for (int day = 1; day <= 7; day++) {
            weekdays.add(day);
        }
        range.add("weekday", weekdays);
        range.addProperty("start", "00:00");
        range.addProperty("end", "24:00");
        range.addProperty("pricesCode", 1);
        range.add("prices", prices);
        JsonArray rangeList = new JsonArray();
        rangeList.add(range);
        JsonObject category = new JsonObject();
        category.addProperty("type", type);
        category.addProperty("typeDescription", description);
        category.add("ranges", rangeList);
        return category;
    }

    private static JsonObject slot(String type, int amount, String units, int value) {
        JsonObject slot = new JsonObject();
        slot.addProperty("type", type);
        slot.addProperty("amount", amount);
        slot.addProperty("units", units);
        slot.addProperty("value", value);
        return slot;
    }

    /** The car park with the given id, or null. */
    JsonObject park(String lot) {
        for (JsonElement element : carParks) {
            if (element.getAsJsonObject().get("id").getAsString().equals(lot)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** Seconds of the given time of day ("24:00" is midnight after) on the day of timestamp. */
    static long timeOfDay(long timestamp, String time) {
        LocalDate day = Instant.ofEpochSecond(timestamp).atZone(ZoneId.systemDefault()).toLocalDate();
        LocalDateTime at = time.equals("24:00") ? day.plusDays(1).atStartOfDay() : day.atTime(LocalTime.parse(time));
        return at.atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    /** A route along the straight line, 30 percent longer, at 30 km/h by car or 5 km/h on foot. */
    static JsonObject route(String origin, String destination, boolean walking) {
        // Both ends must be "lat,lng" text; an address throws NumberFormatException here, where
        // the Directions service would geocode it.
        double[] from = latLng(origin);
        double[] to = latLng(destination);
        double metres = distance(from[0], from[1], to[0], to[1]) * 1.3;
        int seconds = (int) Math.round(metres / (walking ? 5 / 3.6 : 30 / 3.6));
        JsonObject leg = new JsonObject();
        leg.add("duration", value(seconds));
        leg.add("distance", value((int) Math.round(metres)));
        JsonArray legs = new JsonArray();
        legs.add(leg);
        JsonObject polyline = new JsonObject();
        // Three points, the ends and their midpoint, unlike the Directions service, whose polyline
        // follows the roads.
        polyline.addProperty("points", encode(new double[][] {from, {(from[0] + to[0]) / 2, (from[1] + to[1]) / 2}, to}));
        JsonObject route = new JsonObject();
        route.add("legs", legs);
        route.add("overview_polyline", polyline);
        JsonArray routes = new JsonArray();
        routes.add(route);
        JsonObject answer = new JsonObject();
        answer.add("routes", routes);
        answer.addProperty("status", "OK");
        return answer;
    }

    private static JsonObject value(int value) {
        JsonObject object = new JsonObject();
        object.addProperty("value", value);
        return object;
    }

    /** The encoded polyline format: deltas of 1e-5 degrees, zig-zag signed, in 5-bit chunks. */
    static String encode(double[][] points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5);
            long lng = Math.round(point[1] * 1e5);
            for (long delta : new long[] {lat - lastLat, lng - lastLng}) {
                long value = delta < 0 ? ~(delta << 1) : delta << 1;
                while (value >= 0x20) {
                    out.append((char) ((0x20 | (value & 0x1f)) + 63));
                    value >>= 5;
                }
                out.append((char) (value + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static double[] latLng(String text) {
        String[] parts = text.split(",");
        return new double[] {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
    }
}
