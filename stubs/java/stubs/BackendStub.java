package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the card operator's backend, which can't be reached from here: one HTTPS server on
 * 127.0.0.1:443 for every backend host of the app (stubs/hosts points them here, stubs/tls.sh makes
 * its certificate). It answers each APIService endpoint from the card records of stubs/cards.json,
 * loaded at start and changed in memory as payments are made and written onto cards.
 * <p>
 * It also stands in for the bank's side of a payment, which is not rebuilt: check_payment says
 * paid only for an order that a test's own call to {@link #markPaid} marked paid.
 * <p>
 * A record's blocks 32-34 follow from it: 32 holds series and idtt, 33 the balance and 34 the write
 * counter (kopecks and counts as 16-byte big-endian numbers).
 */
public final class BackendStub {
    private static final Path DIR = Paths.get(System.getProperty("stubs.dir", "stubs"));
    private static final List<String> TYPED_SERIES = List.of("10", "20", "29", "99");

    public final JsonObject data;
    /** The endpoints asked, in order. */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Long> paidOrders = new HashMap<>();
    private final HttpsServer server;

    private BackendStub() throws Exception {
        data = JsonParser.parseString(Files.readString(DIR.resolve("cards.json"))).getAsJsonObject();
        KeyStore keys = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = new FileInputStream(System.getProperty("stubs.keystore"))) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(factory.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
    }

    public static BackendStub start() throws Exception {
        BackendStub backend = new BackendStub();
        backend.server.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
    }

    /** The bank's word that an order (idtt + series) was paid, in kopecks. */
    public synchronized void markPaid(String order, long kopecks) {
        paidOrders.put(order, kopecks);
    }

    public synchronized JsonObject card(String uid) {
        for (JsonElement card : data.getAsJsonArray("cards")) {
            if (card.getAsJsonObject().get("uid").getAsString().equals(uid)) {
                return card.getAsJsonObject();
            }
        }
        return null;
    }

    /** Blocks 32, 33 and 34 of the card as its record describes it. */
    public static String[] blocks(JsonObject card) {
        return new String[] {
                String.format("%02X%030X", Integer.parseInt(card.get("series").getAsString()), Long.parseLong(card.get("idtt").getAsString())),
                number(card.get("balance").getAsLong()),
                number(card.get("counter").getAsLong())};
    }

    private static String number(long value) {
        return String.format("%032X", value);
    }

    private static String rubles(long kopecks) {
        return String.format(Locale.ROOT, "%d.%02d", kopecks / 100, kopecks % 100);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        calls.add(path.substring(1));
        if (path.endsWith(".apk")) {
            Path release = DIR.resolve(data.get("release").getAsString());
            boolean found = Files.exists(release);
            reply(exchange, found ? 200 : 404, found ? Files.readAllBytes(release) : new byte[0]);
            return;
        }
        JsonObject request = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject card = request.has("uid") ? card(request.get("uid").getAsString()) : null;
        JsonElement answer;
        switch (path) {
            case "/startid6": answer = startid6(request, card); break;
            case "/startpay": answer = startpay(request, card); break;
            case "/endpay": answer = endpay(request, card); break;
            case "/payok": answer = payok(request, card); break;
            case "/form1": answer = form1(card); break;
            case "/history": answer = history(card); break;
            case "/check_payment": answer = checkPayment(request); break;
            default: answer = null;
        }
        byte[] body = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        reply(exchange, answer == null ? 404 : 200, body);
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static String state(JsonObject card) {
        return card.get("state").getAsString();
    }

    private static long pending(JsonObject card) {
        return card.get("pending").getAsLong();
    }

    /** Whether the blocks a request carries are the card's own. */
    private static boolean sameBlocks(JsonObject request, JsonObject card) {
        String[] blocks = blocks(card);
        for (int i = 0; i < 3; i++) {
            JsonElement sent = request.get("Block3" + (2 + i));
            if (sent == null || !sent.getAsString().equals(blocks[i])) {
                return false;
            }
        }
        return true;
    }

    private JsonObject startid6(JsonObject request, JsonObject card) {
        JsonObject answer = new JsonObject();
        String mess;
        if (!request.has("vercode") || request.get("vercode").getAsInt() < data.get("min_vercode").getAsInt()) {
            mess = "upgrade";
        } else if (card == null) {
            mess = "not found tk";
        } else if (pending(card) > 0) {
            mess = "ready to write";
        } else if (List.of("ok", "incorrect", "wait15", "stop", "top_limit", "empty tk").contains(state(card))) {
            mess = "great";
        } else {
            mess = state(card);
        }
        if (card != null) {
            answer.addProperty("keyB", Base64.getEncoder().encodeToString(CardStub.hex(card.get("key").getAsString())));
            answer.addProperty("idtt", card.get("idtt").getAsString());
            if (mess.equals("restoremob")) {
                String[] blocks = blocks(card);
                answer.addProperty("b33", blocks[1]);
                answer.addProperty("b34", blocks[2]);
            }
        }
        answer.addProperty("mess", mess);
        return answer;
    }

    private JsonObject cardValues(JsonObject card, long balance) {
        JsonObject answer = new JsonObject();
        answer.addProperty("info_card", card.get("idtt").getAsString());
        answer.addProperty("info_tariff", card.get("tariff").getAsString());
        answer.addProperty("info_balans", rubles(balance));
        answer.addProperty("info_lastdate", card.get("lastdate").getAsString());
        return answer;
    }

    private JsonObject startpay(JsonObject request, JsonObject card) {
        if (card == null) {
            return null;
        }
        JsonObject answer = cardValues(card, card.get("balance").getAsLong());
        String series = card.get("series").getAsString();
        answer.addProperty("idtt", card.get("idtt").getAsString());
        answer.addProperty("one_series", series);
        answer.addProperty("one_max_amount", TYPED_SERIES.contains(series)
                ? String.valueOf((data.get("max_balance").getAsLong() - card.get("balance").getAsLong()) / 100)
                : card.get("price").getAsString());
        answer.addProperty("all_series", card.get("all_series").getAsString());
        answer.addProperty("all_max_amount", card.get("all_amount").getAsString());
        boolean blocksSent = request.has("Block32");
        answer.addProperty("mess", blocksSent && !sameBlocks(request, card) ? "incorrect"
                : state(card).equals("ok") ? "great" : state(card));
        return answer;
    }

    /** A paid sum to write: block 32 of another card is "incorrect", a block 33/34 not the card's a torn read. */
    private JsonObject endpay(JsonObject request, JsonObject card) {
        if (card == null) {
            return null;
        }
        JsonObject answer = new JsonObject();
        String mess;
        if (!request.get("Block32").getAsString().equals(blocks(card)[0])) {
            mess = "incorrect";
        } else if (!sameBlocks(request, card)) {
            mess = "not full read";
        } else if (state(card).equals("block tk")) {
            mess = "block tk";
        } else if (pending(card) == 0) {
            mess = "empty tk";
        } else if (!state(card).equals("ok")) {
            mess = state(card);
        } else {
            long balance = card.get("balance").getAsLong() + pending(card);
            answer = cardValues(card, balance);
            answer.addProperty("b33", number(balance));
            answer.addProperty("b34", number(card.get("counter").getAsLong() + 1));
            answer.addProperty("series_card", card.get("series").getAsString());
            card.addProperty("writing", answer.get("b33").getAsString() + answer.get("b34").getAsString());
            mess = "great";
        }
        answer.addProperty("mess", mess);
        return answer;
    }

    /** The blocks 33 and 34 read back after a write (restore, or a paid sum). */
    private JsonObject payok(JsonObject request, JsonObject card) {
        JsonObject answer = new JsonObject();
        String readBack = request.get("Block33").getAsString() + request.get("Block34").getAsString();
        String status;
        if (card == null) {
            status = "not found tk";
        } else if (state(card).equals("restoremob")) {
            String[] blocks = blocks(card);
            status = readBack.equals(blocks[1] + blocks[2]) ? "great" : "not Write";
            if (status.equals("great")) {
                card.addProperty("state", "ok");
            }
        } else if (!card.has("writing") || pending(card) == 0) {
            status = "not found pay";
        } else if (readBack.equals(card.get("writing").getAsString())) {
            card.addProperty("balance", card.get("balance").getAsLong() + pending(card));
            card.addProperty("counter", card.get("counter").getAsLong() + 1);
            card.addProperty("pending", 0);
            card.remove("writing");
            status = "great";
        } else {
            String[] blocks = blocks(card);
            status = readBack.equals(blocks[1] + blocks[2]) ? "not Write" : "not great";
        }
        answer.addProperty("status", status);
        return answer;
    }

    private JsonObject form1(JsonObject card) {
        JsonObject answer = new JsonObject();
        String error = card == null ? "Карта не найдена"
                : state(card).equals("block tk") ? "Карта заблокирована, обратитесь в управление"
                : List.of("not delivered", "stop").contains(state(card)) ? "Технические сбои, повторите позже"
                : state(card).equals("top_limit") ? "Достигнут максимальный баланс карты" : null;
        if (error != null) {
            JsonArray message = new JsonArray();
            message.add(error);
            answer.addProperty("status", card != null && state(card).equals("top_limit") ? "error-top" : "error");
            answer.add("message", message);
            return answer;
        }
        long balance = card.get("balance").getAsLong();
        long room = data.get("max_balance").getAsLong() - balance;
        JsonObject values = new JsonObject();
        values.addProperty("serial", card.get("idtt").getAsString());
        values.addProperty("dis", rubles(balance));
        // notdis: the kopecks the card may still take, so Pay shows only on a card with room
        values.addProperty("notdis", String.valueOf(room - pending(card)));
        values.addProperty("status", pending(card) > 0 ? "error" : "ok");
        values.addProperty("message", card.get("tariff").getAsString());
        values.addProperty("money", rubles(room));
        JsonArray rows = new JsonArray();
        rows.add(values);
        answer.addProperty("status", "ok");
        answer.add("data", rows);
        return answer;
    }

    private static final List<String> HISTORY_KEYS = List.of("DATE_OF", "KIND", "AMOUNT", "AMOUNT_BAIL",
            "OPERATION_SUMMA", "EP_BALANCE", "ST_LIMIT", "DATE_TO", "CARD_SERIES", "NEW_CARD_SERIES", "CARD_NUM",
            "term_CODE", "oNAME", "Route", "TICKET_NUM", "vCode", "RTM");

    /** The card's history rows; a field that does not apply to a row comes as "N-A". */
    private JsonArray history(JsonObject card) {
        if (card == null) {
            return null;
        }
        JsonArray rows = new JsonArray();
        for (JsonElement row : card.getAsJsonArray("history")) {
            JsonObject full = new JsonObject();
            for (String key : HISTORY_KEYS) {
                JsonElement value = row.getAsJsonObject().get(key);
                full.addProperty(key, value == null ? "N-A" : value.getAsString());
            }
            rows.add(full);
        }
        return rows;
    }

    /** The bank's answer for an order: paid once markPaid said so; the sum then waits for the card. */
    private JsonObject checkPayment(JsonObject request) {
        JsonObject answer = new JsonObject();
        String order = request.get("idtt").getAsString();
        Long kopecks = paidOrders.remove(order);
        JsonObject card = null;
        for (JsonElement each : data.getAsJsonArray("cards")) {
            if (order.startsWith(each.getAsJsonObject().get("idtt").getAsString())) {
                card = each.getAsJsonObject();
            }
        }
        if (kopecks != null && card != null) {
            card.addProperty("pending", pending(card) + kopecks);
        }
        answer.addProperty("status", kopecks != null && card != null ? "great" : "not paid");
        return answer;
    }
}
