// Stand-in for the app's back end, which is not reachable here: the car park service, the user
// and booking API, the directions host and the card page of the payment provider, as one local
// HTTP server. It serves only the paths the app calls and computes each answer from its own store
// (car parks in carparks.json, users, tickets, bookings, feedback) and the request. The payment
// provider answers unpaid; only code among the tests may set another Billing.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

    /** The payment provider's decision on a card. */
    public interface Billing {
        boolean pays(String cardPan);
    }

    /** Unpaid: every card is declined. */
    private volatile Billing billing = cardPan -> false;
    /** An api key or uid the car park service refuses; none by default. */
    private volatile String blocked;
    /** How many state requests a new booking stays pending before the provider decides. */
    private volatile int pendingRequests = 1;
    /** Whether a gateway before the booking API answers with its own error page; no by default. */
    private volatile boolean bookingGatewayDown;

    private final List<String> feedback = new CopyOnWriteArrayList<>();
    private final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> offeredTickets = new ConcurrentHashMap<>();
    private final Map<String, Booking> bookings = new ConcurrentHashMap<>();
    private final Map<String, String> cardsByPseudoPan = new ConcurrentHashMap<>();
    private final AtomicInteger customers = new AtomicInteger(1000);
    private final CarParks carParks = new CarParks();
    private final Gson gson = new Gson();
    private final HttpServer http;

    private static final class Booking {
        String user;
        String lot;
        String plate;
        long start;
        long end;
        int price;
        String card;
        String state = "BSTATE_PAYMENT_PENDING";
        int requests;
    }

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    public void stop() {
        http.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Points the app's base URLs at this server. */
    public void pointAppHere() {
        System.setProperty("weltano.carpark.url", url() + "/v3/");
        System.setProperty("weltano.api.url", url() + "/");
        System.setProperty("weltano.directions.url", url());
        System.setProperty("weltano.payment.url", url() + "/payment/iframe/android.html");
    }

    public void setBilling(Billing billing) {
        this.billing = billing;
    }

    public void setBlocked(String apiKeyOrUid) {
        this.blocked = apiKeyOrUid;
    }

    public void setPendingRequests(int pendingRequests) {
        this.pendingRequests = pendingRequests;
    }

    public void setBookingGatewayDown(boolean bookingGatewayDown) {
        this.bookingGatewayDown = bookingGatewayDown;
    }

    /** The feedback messages received, oldest first. */
    public List<String> getFeedback() {
        return feedback;
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server at " + server.url());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            Matcher m;
            if (method.equals("GET") && path.equals("/v3/carparks")) {
                Map<String, String> auth = query(header(exchange, "Authorization").replace(',', '&'));
                if (!auth.containsKey("apiKey") || auth.get("apiKey").equals(blocked)) {
                    send(exchange, 401, "{\"message\":\"api key refused\"}");
                } else if (String.valueOf(auth.get("uid")).equals(blocked)) {
                    send(exchange, 403, "{\"message\":\"uid refused\"}");
                } else {
                    send(exchange, 200, gson.toJson(carParks.find(query)));
                }
            } else if (method.equals("POST") && path.equals("/v3/feedbackRatings")) {
                JsonObject body = body(exchange);
                feedback.add(body.get("message").getAsString());
                body.addProperty("id", feedback.size());
                send(exchange, 200, body.toString());
            } else if (method.equals("GET") && path.equals("/maps/api/directions/json")) {
                // The Directions API's key parameter is never read here, so a request with no key
                // or a wrong one still gets a route, unlike Google's service, which answers with
                // the REQUEST_DENIED status. Any mode other than walking, such as bicycling or
                // transit, reaches the route as not walking.
                send(exchange, 200, CarParks.route(query.get("origin"), query.get("destination"), "walking".equals(query.get("mode"))).toString());
            } else if (path.equals("/user")) {
                String user = user(exchange);
                if (user != null) {
                    user(exchange, user, method.equals("PUT") ? body(exchange) : null);
                }
            } else if (method.equals("GET") && (m = match("/ticket/([^/]+)/tickets/details", path)) != null) {
                send(exchange, 200, tickets(m.group(1), Long.parseLong(query.get("timestamp"))).toString());
            } else if (method.equals("POST") && bookingGatewayDown && path.startsWith("/booking/")) {
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                send(exchange, 502, "<html><body><h1>502 Bad Gateway</h1></body></html>");
            } else if (method.equals("POST") && (m = match("/booking/([^/]+)/createbooking", path)) != null) {
                String user = user(exchange);
                if (user != null) {
                    createBooking(exchange, user, m.group(1), body(exchange));
                }
            } else if (method.equals("GET") && (m = match("/booking/([^/]+)/getbookingstate/([^/]+)", path)) != null) {
                String user = user(exchange);
                if (user != null) {
                    bookingState(exchange, user, m.group(1), m.group(2));
                }
            } else if (method.equals("GET") && (m = match("/booking/([^/]+)/checkvalidbooking", path)) != null) {
                if (user(exchange) != null) {
                    JsonObject result = new JsonObject();
                    result.addProperty("validity", validity(m.group(1), query.get("licenseplate")));
                    send(exchange, 200, result.toString());
                }
            } else if (method.equals("GET") && path.equals("/payment/iframe/android.html")) {
                if (user(exchange) != null) {
                    exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                    send(exchange, 200, CARD_PAGE);
                }
            } else if (method.equals("POST") && path.equals("/payment/check")) {
                send(exchange, 200, checkCard(body(exchange)).toString());
            } else {
                send(exchange, 404, "{\"message\":\"not found\"}");
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "{\"message\":\"bad request\"}");
        }
    }

    /** The user a bearer token names, or null after answering 401. */
    private String user(HttpExchange exchange) throws IOException {
        String auth = header(exchange, "Authorization");
        try {
            String payload = auth.substring("Bearer ".length()).split("\\.")[1];
            JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(payload), StandardCharsets.UTF_8)).getAsJsonObject();
            if (claims.get("exp").getAsLong() * 1000 > System.currentTimeMillis()) {
                return claims.get("username").getAsString();
            }
        } catch (RuntimeException e) {
            // not a token
        }
        send(exchange, 401, "{\"message\":\"not authorized\"}");
        return null;
    }

    private void user(HttpExchange exchange, String name, JsonObject update) throws IOException {
        JsonObject stored = users.computeIfAbsent(name, key -> {
            JsonObject user = new JsonObject();
            user.addProperty("email", key);
            user.addProperty("customerId", "C" + customers.incrementAndGet());
            return user;
        });
        if (update != null) {
            if (update.has("firstName") || update.has("address")) {
                JsonObject address = update.has("address") ? update.getAsJsonObject("address") : new JsonObject();
                StringBuilder codes = new StringBuilder();
                String[][] fields = {{"101", "firstName"}, {"102", "lastName"}};
                for (String[] field : fields) {
                    if (blank(update.get(field[1]))) {
                        codes.append(field[0]).append(',');
                    }
                }
                String[][] addressFields = {{"103", "street"}, {"104", "city"}, {"105", "postcode"}};
                for (String[] field : addressFields) {
                    if (blank(address.get(field[1]))) {
                        codes.append(field[0]).append(',');
                    }
                }
                if (codes.length() > 0) {
                    send(exchange, 400, "{\"codes\":\"" + codes + "\"}");
                    return;
                }
            }
            for (Map.Entry<String, JsonElement> field : update.entrySet()) {
                if (!field.getKey().equals("email") && !field.getKey().equals("customerId")) {
                    stored.add(field.getKey(), field.getValue());
                }
            }
        }
        send(exchange, 200, stored.toString());
    }

    private static boolean blank(JsonElement value) {
        return value == null || value.isJsonNull() || value.getAsString().trim().isEmpty();
    }

    private JsonArray tickets(String lot, long timestamp) {
        JsonArray answer = new JsonArray();
        JsonObject park = carParks.park(lot);
        if (park == null || !park.has("tickets")) {
            return answer;
        }
        for (JsonElement element : park.getAsJsonArray("tickets")) {
            JsonObject product = element.getAsJsonObject();
            long start;
            long end;
            if (product.has("minutes")) {
                start = timestamp;
                end = timestamp + product.get("minutes").getAsLong() * 60;
            } else {
                start = CarParks.timeOfDay(timestamp, product.get("from").getAsString());
                end = CarParks.timeOfDay(timestamp, product.get("to").getAsString());
            }
            JsonObject details = new JsonObject();
            details.addProperty("title", product.get("title").getAsString());
            details.addProperty("description", product.get("description").getAsString());
            details.addProperty("coverageStart", start);
            details.addProperty("coverageEnd", end);
            details.addProperty("pricevalue", product.get("price").getAsInt());
            details.addProperty("pricecurrency", park.get("currency").getAsString());
            details.add("vat", product.get("vat"));
            JsonObject ticket = new JsonObject();
            ticket.addProperty("instanceid", lot + "-" + product.get("type").getAsString() + "-" + start);
            ticket.addProperty("tickettype", product.get("type").getAsString());
            ticket.add("details", details);
            offeredTickets.put(ticket.get("instanceid").getAsString(), details);
            answer.add(ticket);
        }
        return answer;
    }

    private void createBooking(HttpExchange exchange, String user, String lot, JsonObject request) throws IOException {
        String requestId = request.get("requestid").getAsString();
        JsonObject details = offeredTickets.get(request.get("ticketinstanceid").getAsString());
        JsonObject stored = users.get(user);
        if (details == null || stored == null || !stored.has("pseudoCardPan")) {
            send(exchange, 400, result(null, 2, "No ticket or no card", "BSTATE_ERROR"));
            return;
        }
        Booking booking = bookings.computeIfAbsent(requestId, key -> {
            Booking created = new Booking();
            created.user = user;
            created.lot = lot;
            created.plate = request.get("licenseplate").getAsString();
            created.start = details.get("coverageStart").getAsLong();
            created.end = details.get("coverageEnd").getAsLong();
            created.price = details.get("pricevalue").getAsInt();
            created.card = cardsByPseudoPan.get(stored.get("pseudoCardPan").getAsString());
            return created;
        });
        send(exchange, 200, result(requestId, 0, "", booking.state));
    }

    private void bookingState(HttpExchange exchange, String user, String lot, String requestId) throws IOException {
        Booking booking = bookings.get(requestId);
        if (booking == null || !booking.user.equals(user) || !booking.lot.equals(lot)) {
            send(exchange, 404, result(null, 4, "Unknown booking", "BSTATE_ERROR"));
            return;
        }
        synchronized (booking) {
            if (booking.state.equals("BSTATE_PAYMENT_PENDING") && ++booking.requests >= pendingRequests) {
                booking.state = booking.card != null && billing.pays(booking.card) ? "BSTATE_PAYMENT_APPROVED" : "BSTATE_PAYMENT_DECLINED";
            }
        }
        send(exchange, 200, result(requestId, 0, "", booking.state));
    }

    private static String result(String bid, int errorCode, String message, String state) {
        JsonObject result = new JsonObject();
        result.addProperty("bid", bid);
        result.addProperty("errorcode", errorCode);
        result.addProperty("message", message);
        result.addProperty("bstate", state);
        return result.toString();
    }

    private String validity(String lot, String plate) {
        long now = System.currentTimeMillis() / 1000;
        String validity = "VALIDITY_NONE";
        for (Booking booking : bookings.values()) {
            if (booking.lot.equals(lot) && booking.plate.equals(plate) && now >= booking.start && now < booking.end) {
                if (booking.state.equals("BSTATE_PAYMENT_APPROVED") || booking.state.equals("BSTATE_PAYMENT_PAID")) {
                    return "VALIDITY_PAYMENT_PAID";
                }
                if (booking.state.equals("BSTATE_PAYMENT_PENDING")) {
                    validity = "VALIDITY_PAYMENT_PENDING";
                }
            }
        }
        return validity;
    }

    /** The provider's card check, asked by the card page's script. */
    private JsonObject checkCard(JsonObject card) {
        String pan = card.has("cardpan") ? card.get("cardpan").getAsString().replaceAll("\\s", "") : "";
        JsonObject answer = new JsonObject();
        if (!luhn(pan)) {
            answer.addProperty("status", "INVALID");
            answer.addProperty("errorcode", "877");
            answer.addProperty("errormessage", "The card number is not valid.");
        } else if (!billing.pays(pan)) {
            answer.addProperty("status", "INVALID");
            answer.addProperty("errorcode", "DECLINED");
            answer.addProperty("errormessage", "The card was declined.");
        } else {
            String pseudoPan = "PCP" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            cardsByPseudoPan.put(pseudoPan, pan);
            answer.addProperty("status", "VALID");
            answer.addProperty("cardtype", pan.startsWith("4") ? "V" : "M");
            answer.addProperty("pseudocardpan", pseudoPan);
            answer.addProperty("truncatedcardpan", pan.substring(0, 6) + "X".repeat(pan.length() - 10) + pan.substring(pan.length() - 4));
            answer.addProperty("cardexpiredate", card.has("cardexpiredate") ? card.get("cardexpiredate").getAsString() : "");
        }
        return answer;
    }

    static boolean luhn(String pan) {
        if (!pan.matches("[0-9]{13,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < pan.length(); i++) {
            int digit = pan.charAt(pan.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (digit * 2 > 9 ? digit * 2 - 9 : digit * 2) : digit;
        }
        return sum % 10 == 0;
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private static String header(HttpExchange exchange, String name) {
        String value = exchange.getRequestHeaders().getFirst(name);
        return value == null ? "" : value;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static JsonObject body(HttpExchange exchange) {
        return JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        if (!exchange.getResponseHeaders().containsKey("Content-Type")) {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The card form; pay() sends the card to the provider's check and hands its answer to the app. */
    static final String CARD_PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>\n"
            + "<input id=\"cardpan\" placeholder=\"Card number\"><input id=\"cardexpiredate\" placeholder=\"YYMM\">"
            + "<input id=\"cardcvc2\" placeholder=\"CVC\">\n<script>\n"
            + "function pay() {\n"
            + "  var card = {cardpan: cardpan.value, cardexpiredate: cardexpiredate.value, cardcvc2: cardcvc2.value};\n"
            + "  if (!card.cardpan || !card.cardexpiredate || !card.cardcvc2) { PPAndroid.showError('FORM INCOMPLETE'); return; }\n"
            + "  var xhr = new XMLHttpRequest();\n"
            + "  xhr.open('POST', '/payment/check');\n"
            + "  xhr.onload = function () {\n"
            + "    var answer = JSON.parse(xhr.responseText);\n"
            + "    if (answer.status === 'VALID') { PPAndroid.handleCCCResponse(xhr.responseText); } else { PPAndroid.showError(answer.errormessage); }\n"
            + "  };\n"
            + "  xhr.send(JSON.stringify(card));\n"
            + "}\n</script></body></html>\n";
}
