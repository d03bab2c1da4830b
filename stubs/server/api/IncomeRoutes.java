/*
 * Part of the API server stand-in: income (live points, game and recommendation earnings), withdrawals,
 * exchanges into coins and the earnings records. Seeded from seed_income.json, which is also put under
 * "income" in the server's seed() so that a test can set up a case (say, the withdrawal hours).
 */
package api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static api.PersonalRoutes.add;
import static api.PersonalRoutes.done;
import static api.PersonalRoutes.notSignedIn;
import static api.PersonalRoutes.num;
import static api.PersonalRoutes.page;
import static api.PersonalRoutes.str;

class IncomeRoutes {
    private final ApiServer s;
    private final JsonObject seed;
    /** By user id: earnings by source, and the withdrawal and exchange records (newest first). */
    private final Map<String, JsonObject> earnings = new HashMap<>();
    private final Map<String, List<JsonObject>> withdrawals = new HashMap<>();
    private final Map<String, List<JsonObject>> exchanges = new HashMap<>();

    private IncomeRoutes(ApiServer s) throws IOException {
        this.s = s;
        seed = s.readSeed("seed_income.json");
        s.seed().add("income", seed);
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("earnings").entrySet()) {
            earnings.put(e.getKey(), e.getValue().getAsJsonObject().deepCopy());
        }
    }

    static void register(ApiServer s) throws IOException {
        IncomeRoutes g = new IncomeRoutes(s);
        s.route("w11/withdraw-time", g::withdrawInfo);
        s.route("w11/withdraw", g::withdraw);
        s.route("w11/withdraw/list", r -> g.records(r, g.withdrawals));
        s.route("w11/exchange", g::exchange);
        s.route("w11/exchange/list", r -> g.records(r, g.exchanges));
        s.route("w11/game/shouyi", g::earningsOf);
        s.route("w11/game/shouyi_jilu", r -> g.dated(r, "game_records"));
        s.route("w11/xingtan/tuiguang", r -> g.dated(r, "recommend_records"));
        s.route("w11/xingtan/yongjin", r -> g.dated(r, "commission_records"));
        s.route("w11/my/shows", g::recommended);
    }

    private JsonObject earningsOf(JsonObject user) {
        return earnings.computeIfAbsent(str(user, "userid"), k -> new JsonObject());
    }

    private Object earningsOf(ApiServer.Request r) {
        JsonObject user = s.userOf(r);
        if (user == null) {
            return notSignedIn();
        }
        JsonObject o = ApiServer.ok(null, null);
        for (String key : new String[]{"total", "gailv", "choushui", "taifei", "xingtan_chongzhi", "xingtan_tixian"}) {
            o.addProperty(key, str(earningsOf(user), key));
        }
        return o;
    }

    private Object withdrawInfo(ApiServer.Request r) {
        JsonObject o = ApiServer.ok(null, null);
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("withdraw").entrySet()) {
            if (!e.getKey().equals("hours")) {
                o.add(e.getKey(), e.getValue());
            }
        }
        JsonObject user = s.userOf(r);
        List<JsonObject> mine = user == null ? new ArrayList<>() : withdrawals.getOrDefault(str(user, "userid"), new ArrayList<>());
        o.addProperty("last_tixian_count1", mine.isEmpty() ? "0" : str(mine.get(0), "amount"));
        return o;
    }

    private static void record(Map<String, List<JsonObject>> records, JsonObject user, JsonObject item) {
        item.addProperty("created_at", String.valueOf(System.currentTimeMillis() / 1000));
        records.computeIfAbsent(str(user, "userid"), k -> new ArrayList<>()).add(0, item);
    }

    /**
     * A withdrawal of live points (type point, amount in yuan) or of a whole earnings source
     * (moneyfrom). The account must have a bound mobile and WeChat and a verified identity, and it
     * must be within the withdrawal hours.
     */
    private Object withdraw(ApiServer.Request r) {
        JsonObject user = s.userOf(r);
        if (user == null) {
            return notSignedIn();
        }
        if (str(user, "mobile").isEmpty()) {
            return ApiServer.fail("105", "Please bind your mobile number first");
        }
        if (!user.has("oauths") || !user.get("oauths").toString().contains("\"type\":\"4\"")) {
            return ApiServer.fail("104", "Please bind WeChat first");
        }
        if (!"3".equals(str(user, "person_verify"))) {
            return ApiServer.fail("103", "Please verify your identity first");
        }
        JsonObject rules = seed.getAsJsonObject("withdraw");
        int hour = LocalTime.now().getHour();
        long from = rules.getAsJsonArray("hours").get(0).getAsLong(), to = rules.getAsJsonArray("hours").get(1).getAsLong();
        if (hour < from || hour >= to) {
            return ApiServer.fail("201", "Withdrawals are open from " + from + ":00 to " + to + ":00");
        }
        long amount;
        String source = r.param("moneyfrom");
        if (source.isEmpty()) {
            amount = num(r.param("amount"));
            long points = amount * num(rules, "JF_TIXIAN");
            if (amount <= 0 || points < num(rules, "XNB_TI_MIN") || points > num(user, "point")) {
                return ApiServer.fail("201", "Withdrawals start at " + num(rules, "XNB_TI_MIN") + " points");
            }
            add(user, "point", -points);
        } else {
            JsonObject mine = earningsOf(user);
            amount = num(mine, source) - ("game".equals(source) ? num(mine, "taifei") : 0);
            if (amount <= 0) {
                return ApiServer.fail("201", "Nothing to withdraw yet");
            }
            mine.addProperty("game".equals(source) ? "total" : source, "0");
        }
        JsonObject item = new JsonObject();
        item.addProperty("status", 0);
        item.addProperty("amount", String.valueOf(amount));
        record(withdrawals, user, item);
        return done("Withdrawal of " + amount + " yuan requested");
    }

    /** Live points (amount) into coins at the config's rate, or a whole earnings source (moneyfrom). */
    private Object exchange(ApiServer.Request r) {
        JsonObject user = s.userOf(r);
        if (user == null) {
            return notSignedIn();
        }
        String source = r.param("moneyfrom");
        long amount;
        long coins;
        if (source.isEmpty()) {
            amount = num(r.param("amount"));
            if (amount <= 0 || amount > num(user, "point")) {
                return ApiServer.fail("201", "Not enough points: you have " + num(user, "point"));
            }
            coins = Math.round(amount * seed.get("duihuan_bili").getAsDouble());
            add(user, "point", -amount);
        } else {
            JsonObject mine = earningsOf(user);
            String key = "game".equals(source) ? "total" : source;
            amount = num(mine, key);
            if (amount <= 0) {
                return ApiServer.fail("201", "Nothing to exchange yet");
            }
            coins = amount * ("game".equals(source) ? num(mine, "gailv") : num(seed, "rmb_to_coins"));
            mine.addProperty(key, "0");
        }
        add(user, "balance", coins);
        JsonObject item = new JsonObject();
        item.addProperty("exchange_amount", String.valueOf(amount));
        item.addProperty("receive_amount", String.valueOf(coins));
        record(exchanges, user, item);
        return done("Exchanged " + amount + " for " + coins + " coins");
    }

    private Object records(ApiServer.Request r, Map<String, List<JsonObject>> records) {
        JsonObject user = s.userOf(r);
        return user == null ? notSignedIn()
                : ApiServer.ok("data", page(records.getOrDefault(str(user, "userid"), new ArrayList<>()), r));
    }

    /** Dated earnings records of the user, between the start and end days sent, a page of them. */
    private Object dated(ApiServer.Request r, String kind) {
        JsonObject user = s.userOf(r);
        if (user == null) {
            return notSignedIn();
        }
        List<JsonObject> out = new ArrayList<>();
        JsonElement mine = seed.getAsJsonObject(kind).get(str(user, "userid"));
        for (JsonElement e : mine == null ? new com.google.gson.JsonArray() : mine.getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            String date = LocalDate.now().minusDays(num(item, "days_ago")).toString();
            if (date.compareTo(r.param("start")) >= 0 && date.compareTo(r.param("end")) <= 0) {
                item.addProperty("date", date);
                JsonObject who = s.users().get(str(item, "userid"));
                if (who != null) {
                    item.addProperty("nickname", str(who, "nickname"));
                    item.addProperty("usernumber", str(who, "usernumber"));
                }
                out.add(item);
            }
        }
        return ApiServer.ok("data", page(out, r));
    }

    /** The users who named this user as their recommender, with their shows. */
    private Object recommended(ApiServer.Request r) {
        JsonObject user = s.userOf(r);
        if (user == null) {
            return notSignedIn();
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : s.users().values()) {
            if (str(user, "userid").equals(str(u, "tuijianren"))) {
                JsonObject item = new JsonObject();
                for (String key : new String[]{"userid", "nickname", "usernumber"}) {
                    item.addProperty(key, str(u, key));
                }
                JsonObject shows = seed.getAsJsonObject("shows").getAsJsonObject(str(u, "userid"));
                item.addProperty("kaibo_time", shows == null ? "0" : str(shows, "kaibo_time"));
                item.addProperty("qixia_shows", shows == null ? "0" : str(shows, "qixia_shows"));
                item.addProperty("regtime", str(u, "reg_time"));
                out.add(item);
            }
        }
        out.sort((a, b) -> str(a, "userid").compareTo(str(b, "userid")));
        return ApiServer.ok("data", page(out, r));
    }
}
