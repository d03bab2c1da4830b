/*
 * Part of the API server stand-in: the personal centre (profile, cover, VIP, mounts, pretty numbers,
 * daily sign-in). Catalogues come from seed_personal.json; what a user owns is kept here, and each
 * purchase is paid from the user's balance in the server's state.
 */
package api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

class PersonalRoutes {
    private static final long DAY = 24 * 3600 * 1000L;
    private final ApiServer s;
    private final JsonObject seed;
    /** By user id: bought mounts and numbers (by horse id / number), and sign-in days. */
    private final Map<String, Map<String, JsonObject>> horses = new HashMap<>();
    private final Map<String, Map<String, JsonObject>> numbers = new HashMap<>();
    private final Map<String, List<LocalDate>> signs = new HashMap<>();

    private PersonalRoutes(ApiServer s) throws IOException {
        this.s = s;
        seed = s.readSeed("seed_personal.json");
    }

    static void register(ApiServer s) throws IOException {
        PersonalRoutes g = new PersonalRoutes(s);
        s.route("w11/users/save", g::save);
        s.route("iumobile/apis/index.php?action=upload_avatar", g::upload);
        s.route("iumobile/apis/index.php?action=upload_cover", g::upload);
        s.route("w11/vip/list", r -> {
            JsonObject o = ApiServer.ok("data", g.seed.getAsJsonArray("vip"));
            o.add("type", g.seed.getAsJsonArray("vip_types"));
            return o;
        });
        for (JsonElement v : g.seed.getAsJsonArray("vip")) {
            s.route("w11/vip/buy/" + str(v.getAsJsonObject(), "id"), r -> g.buyVip(r, v.getAsJsonObject()));
        }
        s.route("w11/horse/list", r -> ApiServer.ok("data", g.seed.getAsJsonArray("horses")));
        for (JsonElement group : g.seed.getAsJsonArray("horses")) {
            for (JsonElement h : group.getAsJsonObject().getAsJsonArray("horses")) {
                String id = str(h.getAsJsonObject(), "id");
                s.route("w11/horse/buy/" + id, r -> g.buyHorse(r, h.getAsJsonObject()));
                s.route("w11/users/horse/active/" + id, r -> g.activate(r, g.horses, id));
            }
        }
        s.route("w11/users/horse", r -> g.owned(r, g.horses));
        s.route("w11/haoma/list", g::freeNumbers);
        for (JsonElement n : g.seed.getAsJsonArray("haoma")) {
            String haoma = str(n.getAsJsonObject(), "haoma");
            s.route("w11/haoma/buy/" + haoma, r -> g.buyNumber(r, n.getAsJsonObject(), false));
            s.route("w11/haoma/renew/" + haoma, r -> g.buyNumber(r, n.getAsJsonObject(), true));
            s.route("w11/users/haoma/active/" + haoma, r -> g.activate(r, g.numbers, haoma));
        }
        s.route("w11/users/haoma", r -> g.owned(r, g.numbers));
        s.route("w11/sign", g::sign);
    }

    // Helpers shared by the route groups of this package.

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static long num(JsonObject o, String key) {
        return num(str(o, key));
    }

    static long num(String s) {
        try {
            return (long) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static void add(JsonObject o, String key, long delta) {
        o.addProperty(key, String.valueOf(num(o, key) + delta));
    }

    /** A success answer with the message the app shows. */
    static JsonObject done(String msg) {
        JsonObject o = ApiServer.ok(null, null);
        o.addProperty("api_msg", msg);
        return o;
    }

    static JsonObject notSignedIn() {
        return ApiServer.fail("598", "Please log in again");
    }

    /** The user a number (or id) names. */
    static JsonObject userByNumber(ApiServer s, String number) {
        for (JsonObject u : s.users().values()) {
            if (!number.isEmpty() && (number.equals(str(u, "usernumber")) || number.equals(str(u, "userid")))) {
                return u;
            }
        }
        return null;
    }

    /** Takes the price from the buyer's balance; null when paid, else the refusal. */
    static JsonObject pay(JsonObject buyer, long price) {
        if (num(buyer, "balance") < price) {
            return ApiServer.fail("201", "Not enough coins: the price is " + price + ", your balance is " + num(buyer, "balance"));
        }
        add(buyer, "balance", -price);
        return null;
    }

    /** One page of a list, by the page number (from 0) and size the app sends. */
    static JsonArray page(List<JsonObject> all, ApiServer.Request r) {
        int size = (int) Math.max(1, num(r.param("num")));
        int from = (int) num(r.param("page")) * size;
        JsonArray out = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + size); i++) {
            out.add(all.get(i));
        }
        return out;
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    /** The end of a term of aging × unit (day, month, year) added to a start time. */
    private static long extend(long start, JsonObject item) {
        long n = Math.max(1, num(item, "aging"));
        String unit = str(item, "aging_unit");
        return start + n * DAY * ("year".equals(unit) ? 365 : "month".equals(unit) ? 30 : 1);
    }

    private Object save(ApiServer.Request r) {
        JsonObject user = s.userOf(r);
        if (user == null) {
            return notSignedIn();
        }
        if (r.params.containsKey("nickname")) {
            String nick = r.param("nickname").trim();
            if (nick.isEmpty()) {
                return ApiServer.fail("201", "Please enter a nickname");
            }
            if (nick.length() > num(seed, "nickname_max")) {
                return ApiServer.fail("201", "A nickname has at most " + num(seed, "nickname_max") + " characters");
            }
        }
        if (r.params.containsKey("tuijianren")) {
            JsonObject recommender = userByNumber(s, r.param("tuijianren"));
            if (recommender == null || recommender == user) {
                return ApiServer.fail("201", "No other user has this code");
            }
        }
        for (String key : new String[]{"nickname", "summary", "gender", "emotion", "birthday", "hometown_province",
                "hometown_city", "tuijianren"}) {
            if (r.params.containsKey(key)) {
                user.addProperty(key, r.param(key).trim());
            }
        }
        JsonObject o = user.deepCopy();
        o.remove("pwd");
        for (Map.Entry<String, JsonElement> e : ApiServer.ok(null, null).entrySet()) {
            o.add(e.getKey(), e.getValue());
        }
        return o;
    }

    /** iumobile/apis/index.php: the action names what is asked; here the avatar and live cover uploads. */
    private Object upload(ApiServer.Request r) {
        JsonObject user = s.userOf(r);
        String action = r.param("action");
        if (user == null) {
            return notSignedIn();
        }
        if (r.param(action).isEmpty()) {
            return ApiServer.fail("201", "No picture sent");
        }
        if (action.equals("upload_avatar")) {
            user.addProperty("avatar", "avatar/" + r.param(action));
            user.addProperty("update_avatar_time", String.valueOf(System.currentTimeMillis() / 1000));
        } else {
            user.addProperty("live_banner", "cover/" + r.param(action));
        }
        return done("Uploaded");
    }

    /** The user a purchase is for: the number typed (bb_id), or the buyer. */
    private JsonObject receiver(ApiServer.Request r, JsonObject buyer) {
        return r.param("bb_id").isEmpty() ? buyer : userByNumber(s, r.param("bb_id"));
    }

    /**
     * A sale: the buyer pays the item's price from the balance when the receiver passes the check
     * (null: allowed), and the grant gives it, answering the message shown.
     */
    private Object sell(ApiServer.Request r, JsonObject item, boolean toBuyer, Function<JsonObject, JsonObject> check,
                        Function<JsonObject, String> grant) {
        JsonObject buyer = s.userOf(r);
        if (buyer == null) {
            return notSignedIn();
        }
        JsonObject to = toBuyer ? buyer : receiver(r, buyer);
        if (to == null) {
            return ApiServer.fail("201", "User not found");
        }
        JsonObject refused = check.apply(to);
        if (refused == null) {
            refused = pay(buyer, num(item, "price"));
        }
        return refused != null ? refused : done(grant.apply(to));
    }

    private Object buyVip(ApiServer.Request r, JsonObject vip) {
        return sell(r, vip, false, to -> null, to -> {
            long until = extend(Math.max(System.currentTimeMillis(), num(to, "vip_util") * 1000), vip);
            to.addProperty("vip_util", String.valueOf(until / 1000));
            return "VIP until " + time(until);
        });
    }

    private Object buyHorse(ApiServer.Request r, JsonObject horse) {
        return sell(r, horse, false, to -> num(to, "exp") < num(horse, "need_exp")
                ? ApiServer.fail("201", "This vehicle needs " + num(horse, "need_exp") + " experience") : null, to -> {
            JsonObject item = grant(horses, to, str(horse, "id"), horse);
            item.add("horse", horse);
            return "Vehicle until " + str(item, "expiration");
        });
    }

    private Object buyNumber(ApiServer.Request r, JsonObject number, boolean renew) {
        String haoma = str(number, "haoma");
        return sell(r, number, renew, to -> {
            JsonObject owner = ownerOf(haoma);
            return (renew ? owner != to : owner != null)
                    ? ApiServer.fail("201", renew ? "You do not own this number" : "This number is taken") : null;
        }, to -> {
            JsonObject item = grant(numbers, to, haoma, number);
            item.addProperty("haoma", haoma);
            item.add("haoma_info", number);
            return "Number " + haoma + " until " + str(item, "expiration");
        });
    }

    private JsonObject ownerOf(String haoma) {
        for (Map.Entry<String, Map<String, JsonObject>> e : numbers.entrySet()) {
            if (e.getValue().containsKey(haoma)) {
                return s.users().get(e.getKey());
            }
        }
        return null;
    }

    /** Adds a term of the item to what the user owns; the first one owned is put in use. */
    private JsonObject grant(Map<String, Map<String, JsonObject>> owned, JsonObject to, String id, JsonObject term) {
        Map<String, JsonObject> mine = owned.computeIfAbsent(str(to, "userid"), k -> new LinkedHashMap<>());
        JsonObject item = mine.get(id);
        long start = System.currentTimeMillis();
        if (item == null) {
            item = new JsonObject();
            item.addProperty("id", id);
            item.addProperty("active", mine.isEmpty() ? 1 : 0);
            mine.put(id, item);
        } else {
            try {
                start = Math.max(start, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str(item, "expiration")).getTime());
            } catch (java.text.ParseException e) {
                // an unreadable end counts from now
            }
        }
        item.addProperty("expiration", time(extend(start, term)));
        return item;
    }

    private Object owned(ApiServer.Request r, Map<String, Map<String, JsonObject>> owned) {
        JsonObject user = s.userOf(r);
        if (user == null) {
            return notSignedIn();
        }
        return ApiServer.ok("data", new ArrayList<>(owned.getOrDefault(str(user, "userid"), new HashMap<>()).values()));
    }

    private Object activate(ApiServer.Request r, Map<String, Map<String, JsonObject>> owned, String id) {
        JsonObject user = s.userOf(r);
        if (user == null) {
            return notSignedIn();
        }
        Map<String, JsonObject> mine = owned.getOrDefault(str(user, "userid"), new HashMap<>());
        if (!mine.containsKey(id)) {
            return ApiServer.fail("201", "You do not own this");
        }
        for (JsonObject item : mine.values()) {
            item.addProperty("active", item == mine.get(id) ? 1 : 0);
        }
        if (owned == numbers) {
            user.addProperty("usernumber", id);
            user.addProperty("haoma", id);
        }
        return done("Now in use");
    }

    private Object freeNumbers(ApiServer.Request r) {
        JsonArray free = new JsonArray();
        for (JsonElement n : seed.getAsJsonArray("haoma")) {
            if (ownerOf(str(n.getAsJsonObject(), "haoma")) == null) {
                free.add(n);
            }
        }
        return ApiServer.ok("data", free);
    }

    /** w11/sign: type info (today's card), sign (today's reward once a day) or list (days signed). */
    private Object sign(ApiServer.Request r) {
        JsonObject user = s.userOf(r);
        if (user == null) {
            return notSignedIn();
        }
        List<LocalDate> days = signs.computeIfAbsent(str(user, "userid"), k -> new ArrayList<>());
        LocalDate today = LocalDate.now();
        boolean signedToday = days.contains(today);
        int streak = 0;
        for (LocalDate d = signedToday ? today : today.minusDays(1); days.contains(d); d = d.minusDays(1)) {
            streak++;
        }
        JsonArray rewards = seed.getAsJsonArray("sign_rewards");
        JsonObject o;
        switch (r.param("type")) {
            case "sign":
                if (signedToday) {
                    return ApiServer.fail("201", "You have already signed in today");
                }
                long reward = rewards.get(streak % rewards.size()).getAsLong();
                add(user, "balance", reward);
                days.add(today);
                o = done("Signed in: +" + reward);
                o.addProperty("leiji", streak + 1);
                o.addProperty("is_sign", true);
                return o;
            case "list":
                o = ApiServer.ok(null, null);
                JsonArray times = new JsonArray();
                for (LocalDate d : days) {
                    times.add(d.atStartOfDay(ZoneId.systemDefault()).toEpochSecond());
                }
                o.add("usersign_time", times);
                o.addProperty("continue_days", streak);
                o.addProperty("message", signedToday ? "Come back tomorrow" : "Sign in today for +"
                        + rewards.get(streak % rewards.size()).getAsLong());
                return o;
            default:
                o = ApiServer.ok("give_money", rewards);
                o.addProperty("leiji", streak);
                o.addProperty("is_sign", signedToday);
                return o;
        }
    }
}
