/*
 * Route group of the stand-in API server for balance, charge orders and records (w11/charge...,
 * w11/pay_give_config, w11/usercharge, gift records, the H5 pay and game-bet pages). Orders are
 * made unpaid; an order becomes paid only through w11/charge/notify, the pay provider's callback,
 * which no stand-in calls: only tests play the provider. A paid balance charge raises the balance.
 * Under securepay/ it also stands in for the bank-card plug-in's pay server (com.zenbevio.secure,
 * whose PAY_SERVER setting points here): order settings and saved cards, banks by card BIN (from
 * seed_pay.json), SMS code requests; every card payment is refused (not paid).
 */
package api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class PayRoutes {
    private static String privateKey;
    private final ApiServer s;
    private final JsonObject seed;
    private final List<JsonObject> orders = new ArrayList<>();
    private final Map<String, JsonArray> savedCards = new HashMap<>();
    private final Map<String, String> payTokens = new ConcurrentHashMap<>();

    private PayRoutes(ApiServer s) throws IOException {
        this.s = s;
        seed = s.readSeed("seed_pay.json");
        for (JsonElement e : seed.getAsJsonArray("charges")) {
            orders.add(e.getAsJsonObject().deepCopy());
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("saved_cards").entrySet()) {
            savedCards.put(e.getKey(), e.getValue().getAsJsonArray().deepCopy());
        }
    }

    static void register(ApiServer s) {
        PayRoutes p;
        try {
            p = new PayRoutes(s);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.route("w11/pay_give_config", r -> ApiServer.ok("data", p.seed.getAsJsonArray("packages")));
        s.route("w11/charge", r -> p.charge(r, r.param("par1")));
        s.route("w11/charge/wx/android", r -> p.charge(r, "wx"));
        s.route("w11/charge/zfb/android", r -> p.charge(r, "zfb"));
        s.route("w11/charge/ll/android", r -> p.charge(r, "ll"));
        s.route("w11/charge/notify", p::notifyPaid);
        s.route("w11/goto/h5pay", p::h5pay);
        s.route("w11/usercharge", p::chargeList);
        s.route("w11/user/gift/send/list", r -> p.giftList(r, "from", "to", "receiver"));
        s.route("w11/user/gift/receive/list", r -> p.giftList(r, "to", "from", "consumer"));
        s.route("iumobile/h5/game_bet.php", p::gameBets);
        s.route("securepay/init", p::payInit);
        s.route("securepay/bankcardbin", p::cardBin);
        s.route("securepay/banklist", r -> payOk("bank_list", p.seed.getAsJsonArray("card_banks")));
        s.route("securepay/pay", p::cardPay);
        s.route("securepay/unbind", p::unbind);
        for (String page : new String[]{"agreement.html", "agreement_vp.html", "ysqxy.html"}) {
            s.route("securepay/" + page, r -> page("User agreement", "<p>You agree that OneTwo's payments are made by bank card through"
                    + " this pay service, which keeps your card for later payments until you remove it.</p>"));
        }
        for (String page : new String[]{"payh5/bank_list_notitle.html", "llpayh5/bank_list_notitle.html"}) {
            s.route("securepay/" + page, p::bankListPage);
        }
        for (String page : new String[]{"llpayh5/more.html", "about.html"}) {
            s.route("securepay/" + page, r -> page("Help", "<p>Pay with any supported bank card: enter the card, confirm with the"
                    + " SMS code sent to the card's mobile. Questions? Call " + s.seed().getAsJsonObject("config").get("phone_number")
                    .getAsString() + ".</p>"));
        }
    }

    /** A new unpaid order of the user for amount (yuan), or null when the amount is no positive number. */
    private JsonObject newOrder(JsonObject user, String amount, String channel, ApiServer.Request r) {
        double rmb;
        try {
            rmb = Double.parseDouble(amount);
        } catch (NumberFormatException e) {
            return null;
        }
        if (rmb <= 0 || rmb >= 500000) {
            return null;
        }
        String paytype = r.param("paytype");
        long add = 0;
        if (paytype.isEmpty()) {
            add = Math.round(rmb * s.seed().getAsJsonObject("config").get("RMB_XNB").getAsDouble());
            for (JsonElement e : seed.getAsJsonArray("packages")) {
                if (e.getAsJsonObject().get("rmb").getAsDouble() == rmb) {
                    add = e.getAsJsonObject().get("balance").getAsLong();
                }
            }
        } else if (paytype.equals("pay_week") || paytype.equals("pay_month")) {
            add = s.seed().getAsJsonObject("config").getAsJsonObject(paytype).get("sum").getAsLong();
        }
        JsonObject o = new JsonObject();
        synchronized (orders) {
            o.addProperty("orderid", "OT" + System.currentTimeMillis() + orders.size());
            o.addProperty("userid", user.get("userid").getAsString());
            o.addProperty("amount", String.format("%.2f", rmb));
            o.addProperty("balanceadd", String.valueOf(add));
            o.addProperty("paytype", paytype);
            o.addProperty("channel", channel);
            o.addProperty("status", 0);
            o.addProperty("created_at", String.valueOf(System.currentTimeMillis() / 1000));
            orders.add(o);
        }
        return o;
    }

    /** w11/charge: makes an order and answers the fields the pay SDK of the channel takes. */
    private Object charge(ApiServer.Request r, String channel) {
        JsonObject user = s.userOf(r);
        if (user == null) {
            return ApiServer.fail("401", "Please sign in first");
        }
        if (!channel.equals("wx") && !channel.equals("zfb") && !channel.equals("ll")) {
            return ApiServer.fail("400", "Unknown pay channel");
        }
        JsonObject o = newOrder(user, r.param("amount"), channel, r);
        if (o == null) {
            return ApiServer.fail("400", "Invalid amount");
        }
        String id = o.get("orderid").getAsString();
        String info = "Top-up " + o.get("amount").getAsString() + " yuan";
        String notify = r.base + "w11/charge/notify";
        JsonObject a = ApiServer.ok(null, null);
        if (channel.equals("wx")) {
            JsonObject wx = seed.getAsJsonObject("wx");
            a.addProperty("appid", wx.get("appid").getAsString());
            a.addProperty("partnerid", wx.get("partnerid").getAsString());
            a.addProperty("prepayid", "wx" + id);
            a.addProperty("noncestr", Long.toHexString(Double.doubleToLongBits(Math.random())));
            a.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            a.addProperty("package", "Sign=WXPay");
            a.addProperty("sign", md5("appid=" + a.get("appid").getAsString() + "&noncestr=" + a.get("noncestr").getAsString()
                    + "&package=Sign=WXPay&partnerid=" + a.get("partnerid").getAsString() + "&prepayid=" + a.get("prepayid").getAsString()
                    + "&timestamp=" + a.get("timestamp").getAsString() + "&key=" + wx.get("key").getAsString()).toUpperCase());
        } else if (channel.equals("zfb")) {
            JsonObject ali = seed.getAsJsonObject("alipay");
            a.addProperty("orderid", id);
            a.addProperty("info_order", info);
            a.addProperty("notify_url", notify);
            a.addProperty("partner", ali.get("partner").getAsString());
            a.addProperty("seller_email", ali.get("seller_email").getAsString());
            a.addProperty("private_key", privateKey());
        } else {
            JsonObject ll = seed.getAsJsonObject("lianlian");
            a.addProperty("app_request", "3");
            a.addProperty("busi_partner", ll.get("busi_partner").getAsString());
            a.addProperty("dt_order", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
            a.addProperty("no_order", id);
            a.addProperty("info_order", info);
            a.addProperty("name_goods", info);
            a.addProperty("notify_url", notify);
            a.addProperty("sign_type", "MD5");
            a.addProperty("valid_order", "30");
            a.addProperty("user_id", o.get("userid").getAsString());
            a.addProperty("money_order", o.get("amount").getAsString());
            a.addProperty("risk_item", "{\"user_info_mercht_userno\":\"" + o.get("userid").getAsString() + "\"}");
            a.addProperty("oid_partner", ll.get("oid_partner").getAsString());
            a.addProperty("sign", md5(id + o.get("amount").getAsString() + ll.get("key").getAsString()));
        }
        return a;
    }

    /**
     * The pay provider's notify (out_trade_no, trade_status): a successful payment marks the order
     * paid once and raises the user's balance by the order's balanceadd.
     */
    private Object notifyPaid(ApiServer.Request r) {
        String status = r.param("trade_status");
        if (!status.equals("TRADE_SUCCESS") && !status.equals("SUCCESS")) {
            return "fail";
        }
        synchronized (orders) {
            for (JsonObject o : orders) {
                if (o.get("orderid").getAsString().equals(r.param("out_trade_no")) && o.get("status").getAsInt() == 0) {
                    o.addProperty("status", 1);
                    JsonObject user = s.users().get(o.get("userid").getAsString());
                    long balance = Long.parseLong(user.get("balance").getAsString()) + o.get("balanceadd").getAsLong();
                    user.addProperty("balance", String.valueOf(balance));
                    return "success";
                }
            }
        }
        return "fail";
    }

    /** w11/goto/h5pay: the web pay page of an order for the user named in extra (usernumber_rmb). */
    private Object h5pay(ApiServer.Request r) {
        String number = r.param("extra").replaceFirst("_.*", "");
        JsonObject user = null;
        for (JsonObject u : s.users().values()) {
            if (u.get("usernumber").getAsString().equals(number)) {
                user = u;
            }
        }
        String way = r.param("type").equals("alipay") ? "Alipay" : "WeChat Pay";
        JsonObject o = user == null ? null : newOrder(user, r.param("amount"), "h5" + r.param("type"), r);
        if (o == null) {
            return page("Pay", "<p>This order cannot be paid: unknown user or invalid amount.</p>");
        }
        return page(way, "<p>Order " + o.get("orderid").getAsString() + ": " + o.get("amount").getAsString() + " yuan by " + way
                + ".</p><p>The " + way + " page cannot be reached here; the order is not paid.</p>");
    }

    /** w11/usercharge: the user's charge orders, newest first, page (from 0) of num. */
    private Object chargeList(ApiServer.Request r) {
        JsonObject user = s.userOf(r);
        if (user == null) {
            return ApiServer.fail("401", "Please sign in first");
        }
        JsonArray mine = new JsonArray();
        synchronized (orders) {
            for (int i = orders.size() - 1; i >= 0; i--) {
                if (orders.get(i).get("userid").getAsString().equals(user.get("userid").getAsString())) {
                    mine.add(orders.get(i));
                }
            }
        }
        return ApiServer.ok("data", page(mine, r));
    }

    /** The gift records (newest first) where the user is the mine side, with the other side's public profile. */
    private Object giftList(ApiServer.Request r, String mine, String other, String otherKey) {
        JsonObject user = s.userOf(r);
        if (user == null) {
            return ApiServer.fail("401", "Please sign in first");
        }
        String id = user.get("userid").getAsString();
        JsonArray items = new JsonArray();
        JsonArray gifts = seed.getAsJsonArray("gifts");
        for (int i = gifts.size() - 1; i >= 0; i--) { // newest first
            JsonObject g = gifts.get(i).getAsJsonObject();
            if (g.get(mine).getAsString().equals(id)) {
                JsonObject who = s.users().get(g.get(other).getAsString());
                JsonObject profile = new JsonObject();
                for (String k : new String[]{"userid", "usernumber", "nickname", "gender"}) {
                    profile.add(k, who.get(k));
                }
                JsonObject gift = new JsonObject();
                gift.addProperty("name", g.get("name").getAsString());
                gift.addProperty("icon", r.base + "files/" + g.get("icon").getAsString());
                JsonObject item = new JsonObject();
                item.add(otherKey, profile);
                item.add("item", gift);
                item.add("created_at", g.get("created_at"));
                items.add(item);
            }
        }
        JsonObject a = ApiServer.ok("items", page(items, r));
        if (mine.equals("from")) {
            JsonElement bullets = seed.getAsJsonObject("bullets").get(id);
            a.addProperty("bullet_count", bullets == null ? "0" : bullets.getAsString());
        }
        return a;
    }

    /** iumobile/h5/game_bet.php?token=: the page of the signed-in user's game bets. */
    private Object gameBets(ApiServer.Request r) {
        String id = s.tokens.get(r.param("token"));
        if (id == null) {
            return page("Game records", "<p>Please sign in first.</p>");
        }
        StringBuilder rows = new StringBuilder();
        for (JsonElement e : seed.getAsJsonArray("bets")) {
            JsonObject b = e.getAsJsonObject();
            if (b.get("userid").getAsString().equals(id)) {
                rows.append("<tr><td>").append(b.get("game").getAsString()).append("</td><td>").append(b.get("bet").getAsString())
                        .append("</td><td>").append(b.get("result").getAsString()).append("</td></tr>");
            }
        }
        return page("Game records", rows.length() == 0 ? "<p>No game records yet.</p>"
                : "<table><tr><th>Game</th><th>Bet</th><th>Result</th></tr>" + rows + "</table>");
    }

    private static JsonObject payOk(String key, JsonElement value) {
        JsonObject o = payAnswer("0000", "ok");
        if (key != null) {
            o.add(key, value);
        }
        return o;
    }

    private static JsonObject payAnswer(String code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("ret_code", code);
        o.addProperty("ret_msg", msg);
        return o;
    }

    /** securepay/init: the settings of an order made by w11/charge/ll/android, with a session token. */
    private Object payInit(ApiServer.Request r) {
        JsonObject order = null;
        synchronized (orders) {
            for (JsonObject o : orders) {
                if (o.get("orderid").getAsString().equals(r.param("no_order")) && o.get("userid").getAsString().equals(r.param("user_id"))) {
                    order = o;
                }
            }
        }
        if (order == null || order.get("status").getAsInt() != 0) {
            return payAnswer("1001", "Unknown or closed order");
        }
        JsonObject user = s.users().get(r.param("user_id"));
        String token = Long.toHexString(Double.doubleToLongBits(Math.random()));
        payTokens.put(token, order.get("orderid").getAsString());
        JsonObject a = payOk("token", new com.google.gson.JsonPrimitive(token));
        a.addProperty("verify_type", "1");
        a.addProperty("bind_mob", user.get("mobile").getAsString());
        a.addProperty("service_phone", s.seed().getAsJsonObject("config").get("phone_number").getAsString());
        a.add("cards", savedCards.getOrDefault(r.param("user_id"), new JsonArray()));
        a.add("bank_params", new JsonObject());
        JsonObject support = new JsonObject();
        JsonArray debit = new JsonArray();
        JsonArray credit = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("card_banks")) {
            JsonObject b = e.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.add("bankcode", b.get("bank_code"));
            item.add("bankname", b.get("bank_name"));
            item.add("bank_para", b.get("bank_para"));
            ("1".equals(b.get("card_type").getAsString()) ? credit : debit).add(item);
        }
        support.addProperty("bank_version", "1");
        support.addProperty("bank_count", String.valueOf(debit.size() + credit.size()));
        support.add("debit_banklist", debit);
        support.add("credit_banklist", credit);
        support.add("debit_suspend_banklist", new JsonArray());
        support.add("credit_suspend_banklist", new JsonArray());
        a.add("support_bank", support);
        return a;
    }

    /** The banks whose BIN starts the card number. */
    private JsonArray banksOf(String cardNo) {
        JsonArray banks = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("card_banks")) {
            if (!cardNo.isEmpty() && cardNo.startsWith(e.getAsJsonObject().get("bin").getAsString())) {
                banks.add(e);
            }
        }
        return banks;
    }

    /** securepay/bankcardbin: the bank of a card number's first digits. */
    private Object cardBin(ApiServer.Request r) {
        JsonArray banks = banksOf(r.param("card_no"));
        return banks.size() == 0 ? payAnswer("5001", "The bank of this card is not supported") : payOk("bank_list", banks);
    }

    /**
     * securepay/pay: without an SMS code, the code is "sent" to the card's mobile (8888); with one,
     * the payment is refused: the bank's side of a payment cannot be had here, so nothing is paid.
     */
    private Object cardPay(ApiServer.Request r) {
        String orderId = payTokens.get(r.param("token"));
        if (orderId == null) {
            return payAnswer("1001", "The payment session has expired");
        }
        boolean saved = false;
        for (JsonElement c : savedCards.getOrDefault(r.param("user_id"), new JsonArray())) {
            saved |= c.getAsJsonObject().get("no_agree").getAsString().equals(r.param("no_agree"));
        }
        if (!saved && banksOf(r.param("card_no")).size() == 0) {
            return payAnswer("091003", "This card is not supported");
        }
        if (r.param("verify_code").isEmpty()) {
            String mobile = r.param("bind_mob").length() == 11 ? r.param("bind_mob") : s.users().get(r.param("user_id")).get("mobile").getAsString();
            return payAnswer("8888", "The SMS code was sent to " + mobile.substring(0, 3) + "****" + mobile.substring(7));
        }
        return payAnswer("091005", "Not paid: the bank declined the payment (its pay service cannot be reached here)");
    }

    /** securepay/unbind: removes a saved card of the order's user. */
    private Object unbind(ApiServer.Request r) {
        JsonArray cards = savedCards.getOrDefault(r.param("user_id"), new JsonArray());
        for (int i = 0; i < cards.size(); i++) {
            if (cards.get(i).getAsJsonObject().get("no_agree").getAsString().equals(r.param("no_agree"))) {
                cards.remove(i);
                return payAnswer("0000", "The card was removed");
            }
        }
        return payAnswer("1001", "No such card");
    }

    private Object bankListPage(ApiServer.Request r) {
        StringBuilder rows = new StringBuilder();
        for (JsonElement e : seed.getAsJsonArray("card_banks")) {
            JsonObject b = e.getAsJsonObject();
            rows.append("<tr><td>").append(b.get("bank_name").getAsString()).append("</td><td>")
                    .append("1".equals(b.get("card_type").getAsString()) ? "Credit card" : "Debit card").append("</td></tr>");
        }
        return page("Supported banks", "<table>" + rows + "</table>");
    }

    private static JsonArray page(JsonArray all, ApiServer.Request r) {
        int num = r.param("num").isEmpty() ? 15 : Integer.parseInt(r.param("num"));
        int from = (r.param("page").isEmpty() ? 0 : Integer.parseInt(r.param("page"))) * num;
        JsonArray out = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + num); i++) {
            out.add(all.get(i));
        }
        return out;
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1>" + body + "</body></html>";
    }

    /** The merchant's RSA key (PKCS8, Base64) the Alipay order is signed with; made once per run. */
    private static synchronized String privateKey() {
        if (privateKey == null) {
            try {
                KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
                g.initialize(1024);
                privateKey = Base64.getEncoder().encodeToString(g.generateKeyPair().getPrivate().getEncoded());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return privateKey;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
