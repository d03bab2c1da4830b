/*
 * Part of the API server stand-in: caught dolls (stored, exchanged for points, shipped), the shipping
 * address and the points shops. Seeded from seed_shop.json; the state is kept here per user.
 */
package api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import static api.PersonalRoutes.add;
import static api.PersonalRoutes.done;
import static api.PersonalRoutes.notSignedIn;
import static api.PersonalRoutes.num;
import static api.PersonalRoutes.str;

class ShopRoutes {
    private final ApiServer s;
    private final JsonObject seed;
    /** By user id: {"held": [...], "delivered": [...]}, and the shipping address. */
    private final Map<String, JsonObject> dolls = new HashMap<>();
    private final Map<String, JsonObject> addresses = new HashMap<>();

    private ShopRoutes(ApiServer s) throws IOException {
        this.s = s;
        seed = s.readSeed("seed_shop.json");
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("dolls").entrySet()) {
            dolls.put(e.getKey(), e.getValue().getAsJsonObject().deepCopy());
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("addresses").entrySet()) {
            addresses.put(e.getKey(), e.getValue().getAsJsonObject().deepCopy());
        }
    }

    static void register(ApiServer s) throws IOException {
        ShopRoutes g = new ShopRoutes(s);
        s.route("w11/mydolls", g::myDolls);
        s.route("w11/mydolls_exchange", g::exchange);
        s.route("w11/mydolls_fahuo", g::ship);
        s.route("w11/fahuo_address", g::address);
        s.route("w11/fahuo_address_save", g::saveAddress);
        s.route("w11/goods_list", g::goods);
        s.route("w11/goods_detail", g::goodsDetail);
    }

    private JsonArray list(JsonObject user, String which) {
        JsonObject mine = dolls.computeIfAbsent(str(user, "userid"), k -> new JsonObject());
        if (!mine.has(which)) {
            mine.add(which, new JsonArray());
        }
        return mine.getAsJsonArray(which);
    }

    private boolean neverCharged(JsonObject user) {
        return seed.getAsJsonArray("never_charged").contains(user.get("userid"));
    }

    /** Shipping is free from a number of dolls on; a user who never charged needs the free-shipping coupon. */
    private boolean freeShipping(JsonObject user) {
        return !neverCharged(user) && list(user, "held").size() >= num(seed, "free_shipping_count");
    }

    private Object myDolls(ApiServer.Request r) {
        JsonObject user = s.userOf(r);
        if (user == null) {
            return notSignedIn();
        }
        JsonObject o = ApiServer.ok("data_hold", list(user, "held"));
        o.add("data_delivered", HomeRoutes.page(list(user, "delivered"), r));
        o.addProperty("youfei", str(seed, "postage"));
        o.addProperty("is_baoyou", freeShipping(user) ? "1" : "0");
        o.addProperty("is_nomoney", neverCharged(user) ? "1" : "0");
        // The coupon is bought through billing, which never answers paid here.
        o.addProperty("is_payed", "0");
        return o;
    }

    /** A stored doll is swapped for its points. */
    private Object exchange(ApiServer.Request r) {
        JsonObject user = s.userOf(r);
        if (user == null) {
            return notSignedIn();
        }
        JsonArray held = list(user, "held");
        for (JsonElement e : held) {
            if (str(e.getAsJsonObject(), "id").equals(r.param("id"))) {
                held.remove(e);
                add(user, "point", num(e.getAsJsonObject(), "point"));
                return done("Exchanged for " + str(e.getAsJsonObject(), "point") + " points");
            }
        }
        return ApiServer.fail("201", "This doll is not in your storage");
    }

    /** All stored dolls are shipped to the saved address, when shipping is free. */
    private Object ship(ApiServer.Request r) {
        JsonObject user = s.userOf(r);
        if (user == null) {
            return notSignedIn();
        }
        JsonArray held = list(user, "held");
        if (held.size() == 0) {
            return ApiServer.fail("201", "No dolls in storage");
        }
        if (!addresses.containsKey(str(user, "userid"))) {
            return ApiServer.fail("201", "Please add a shipping address");
        }
        if (!freeShipping(user)) {
            return ApiServer.fail("201", "The postage of " + str(seed, "postage") + " is not paid");
        }
        list(user, "delivered").addAll(held);
        dolls.get(str(user, "userid")).add("held", new JsonArray());
        return done(held.size() + " dolls will be shipped");
    }

    private Object address(ApiServer.Request r) {
        JsonObject user = s.userOf(r);
        return user == null ? notSignedIn() : ApiServer.ok("data", addresses.get(str(user, "userid")));
    }

    private Object saveAddress(ApiServer.Request r) {
        JsonObject user = s.userOf(r);
        if (user == null) {
            return notSignedIn();
        }
        if (r.param("shouhuo_name").isEmpty() || r.param("province").isEmpty() || r.param("shouhuo_address").isEmpty()) {
            return ApiServer.fail("201", "Please fill in the whole address");
        }
        if (!r.param("shouhuo_mobile").matches("1\\d{10}")) {
            return ApiServer.fail("201", "Please enter an 11-digit mobile number");
        }
        JsonObject a = new JsonObject();
        for (String key : new String[]{"shouhuo_name", "shouhuo_mobile", "province", "city", "area", "shouhuo_address"}) {
            a.addProperty(key, r.param(key));
        }
        addresses.put(str(user, "userid"), a);
        return done("Address saved");
    }

    private Object goods(ApiServer.Request r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("goods")) {
            JsonObject g = e.getAsJsonObject();
            if (str(g, "category").equals(r.param("category"))) {
                JsonObject item = new JsonObject();
                for (String key : new String[]{"id", "title", "price", "cover"}) {
                    item.add(key, g.get(key));
                }
                out.add(item);
            }
        }
        return ApiServer.ok("data", out);
    }

    private Object goodsDetail(ApiServer.Request r) {
        for (JsonElement e : seed.getAsJsonArray("goods")) {
            if (str(e.getAsJsonObject(), "id").equals(r.param("id"))) {
                return ApiServer.ok("data", e);
            }
        }
        return ApiServer.fail("201", "This item is no longer on sale");
    }
}
