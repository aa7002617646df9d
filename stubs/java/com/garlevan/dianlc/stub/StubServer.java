// Stand-in for the app's own server, which can't be had: a loopback HTTP server with its state in
// memory, seeded from stubs/data.json, answering in the JSON fields that the app reads.
package com.garlevan.dianlc.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Start: {@code mvn -q test-compile exec:java -Dexec.args="8080"} (port, then optionally the data
 * file). Every answer is computed from the state: the account, products, banners, bulletins, red
 * packets, investments, and the orders, trades, tokens and one-time codes made while it runs.
 */
public class StubServer {
    /** Order lifetime from when it is made, in milliseconds. */
    static final long ORDER_TTL = 15 * 60 * 1000;
    /** Points worth one yuan. */
    static final int POINTS_PER_YUAN = 100;
    private static final String DATE = "yyyy-MM-dd HH:mm:ss";

    private final HttpServer server;
    private final byte[] bannerPng;
    private final JSONObject account;
    private final JSONArray products;
    private final JSONArray banners;
    private final JSONArray bulletins;
    private final JSONArray redPackets;
    private final JSONArray investments;
    private final Map<String, JSONObject> orders = new HashMap<>();
    private final Map<String, JSONObject> trades = new HashMap<>();
    private final Set<String> tokens = new HashSet<>();
    /** One-time codes by phone number. */
    private final Map<String, String> otps = new HashMap<>();
    private boolean oldPhoneVerified = false;
    private final SecureRandom random = new SecureRandom();
    private int serial = 0;

    public StubServer(int port, String dataDir) throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataDir, "data.json")), StandardCharsets.UTF_8));
        bannerPng = Files.readAllBytes(Paths.get(dataDir, "banner.png"));
        account = data.getJSONObject("account");
        products = data.getJSONArray("products");
        banners = data.getJSONArray("banners");
        bulletins = data.getJSONArray("bulletins");
        redPackets = data.getJSONArray("redPackets");
        investments = data.getJSONArray("investments");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws Exception {
        StubServer stub = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : "stubs");
        stub.start();
        System.out.println("stub server on http://127.0.0.1:" + stub.getPort());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The account as the server holds it. */
    public synchronized JSONObject account() {
        return account;
    }

    /** The bulletins as the server holds them, the latest first. */
    public synchronized JSONArray bulletins() {
        return bulletins;
    }

    /** The account's investments as the server holds them. */
    public synchronized JSONArray investments() {
        return investments;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            String base = "http://" + ex.getRequestHeaders().getFirst("Host");
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject in = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            if (path.equals("/images/banner.png")) {
                send(ex, "image/png", bannerPng);
            } else if (path.startsWith("/pages/") || path.startsWith("/banner/")) {
                send(ex, "text/html; charset=utf-8", ("<html><body><h1>" + path + "</h1>"
                        + "<button onclick=\"android.onBack()\">back</button></body></html>").getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, "application/json; charset=utf-8", route(method, path, in, ex, base).toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException e) {
            byte[] answer = ("{\"error\":400,\"message\":\"" + e.getMessage().replace('"', '\'') + "\"}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(400, answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        }
    }

    private JSONObject route(String method, String path, JSONObject in, HttpExchange ex, String base) throws JSONException {
        String[] parts = path.substring(1).split("/");
        switch (method + " " + parts[0]) {
            case "GET banners": {
                JSONArray list = new JSONArray();
                for (int i = 0; i < banners.length(); i++) {
                    JSONObject banner = banners.getJSONObject(i);
                    JSONObject out = new JSONObject().put("originUrl", base + banner.getString("originUrl"));
                    if (banner.has("fileUrl")) {
                        out.put("fileUrl", base + banner.getString("fileUrl"));
                    }
                    list.put(out);
                }
                return ok(list);
            }
            case "GET bulletin":
                return ok(bulletins);
            case "GET products":
                if (parts.length == 1 || parts[1].equals("newUser")) {
                    boolean newUser = parts.length > 1;
                    JSONArray list = new JSONArray();
                    for (int i = 0; i < products.length(); i++) {
                        if (products.getJSONObject(i).optBoolean("newUser") == newUser) {
                            list.put(productJson(products.getJSONObject(i)));
                        }
                    }
                    return ok(list);
                }
                JSONObject product = product(parts[1]);
                return product == null ? fail(1004, "产品不存在") : ok(productJson(product));
            case "GET salt":
                String cellphone = ex.getRequestURI().getQuery();
                return ("cellphone=" + account.getString("cellphone")).equals(cellphone)
                        ? ok(new JSONObject().put("salt", account.getString("salt"))) : fail(1001, "用户不存在");
            case "POST login":
                if (!account.getString("cellphone").equals(in.optString("cellphone"))
                        || !account.getString("password").equals(in.optString("password"))) {
                    return fail(1002, "手机号或密码错误");
                }
                String token = "T" + Long.toHexString(random.nextLong());
                tokens.add(token);
                return ok(new JSONObject().put("accessToken", token).put("accountType", account.getInt("accountType"))
                        .put("bankNo", account.getString("bankNo")).put("cardNo", account.getString("cardNo")));
            default:
                break;
        }
        if (!tokens.contains(ex.getRequestHeaders().getFirst("accessToken"))) {
            return fail(1401, "请先登录");
        }
        switch (method + " " + parts[0]) {
            case "GET asset":
                return ok(asset());
            case "GET finance":
                return ok(investments);
            case "POST orders":
                return parts.length == 1 ? createOrder(in.optString("productId"), in.optString("amount")) : trade(parts[1]);
            case "GET orders": {
                JSONObject order = orders.get(parts[1]);
                return order == null ? fail(2050, "订单不存在") : ok(new JSONObject().put("orderNo", parts[1]).put("amount", order.getDouble("amount"))
                        .put("ttl", Math.max(0, ORDER_TTL - (System.currentTimeMillis() - order.getLong("createdAt")))));
            }
            case "POST pay":
                return pay(in);
            case "GET redpackets":
                return ok(redPacketsJson());
            case "GET otp":
                return ok(new JSONObject().put("otp", newOtp(account.getString("cellphone"))));
            case "POST otp":
                if (parts.length > 1 && parts[1].equals("check")) {
                    oldPhoneVerified = in.optString("otp").equals(otps.get(account.getString("cellphone")));
                    if (!oldPhoneVerified) {
                        return fail(2101, "验证码错误");
                    }
                    otps.remove(account.getString("cellphone"));
                    return ok(new JSONObject());
                }
                String newPhone = in.optString("cellphone");
                return newPhone.matches("1[3-9]\\d{9}") ? ok(new JSONObject().put("otp", newOtp(newPhone))) : fail(2102, "手机号格式错误");
            case "PUT cellphone":
                String phone = in.optString("cellphone");
                if (!oldPhoneVerified || !in.optString("otp").equals(otps.get(phone))) {
                    return fail(2101, "验证码错误");
                }
                otps.remove(phone);
                oldPhoneVerified = false;
                account.put("cellphone", phone);
                return ok(new JSONObject());
            default:
                return fail(404, "no such request: " + method + " " + path);
        }
    }

    private JSONObject createOrder(String productId, String amountText) throws JSONException {
        JSONObject product = product(productId);
        double amount;
        try {
            amount = Double.parseDouble(amountText);
        } catch (NumberFormatException e) {
            return fail(2051, "金额错误");
        }
        if (product == null || product.getInt("prodStatus") != 1) {
            return fail(2052, "产品不可购买");
        }
        if (amount < product.getDouble("minApplyAmount") || amount > available(product)) {
            return fail(2053, "金额超出可投范围");
        }
        String orderNo = "O" + (++serial);
        orders.put(orderNo, new JSONObject().put("productId", productId).put("amount", amount)
                .put("createdAt", System.currentTimeMillis()));
        return ok(new JSONObject().put("orderNo", orderNo));
    }

    private JSONObject trade(String orderNo) throws JSONException {
        JSONObject order = orders.get(orderNo);
        if (order == null) {
            return fail(2050, "订单不存在");
        }
        JSONArray assets = new JSONArray();
        if (account.getInt("points") > 0) {
            assets.put(new JSONObject().put("assetType", 4).put("assetCode", String.valueOf(account.getInt("points")))
                    .put("assetPolicy", POINTS_PER_YUAN + "积分抵1元").put("amount", money(pointValue())));
        }
        for (int i = 0; i < redPackets.length(); i++) {
            JSONObject packet = redPackets.getJSONObject(i);
            if (packet.getInt("status") == 0 && packet.getDouble("minInvestAmount") <= order.getDouble("amount")) {
                assets.put(new JSONObject().put("assetType", 3).put("assetId", packet.getString("couponId"))
                        .put("amount", packet.getString("amount")));
            }
        }
        String tradeSerialNo = "S" + (++serial);
        trades.put(tradeSerialNo, new JSONObject().put("orderNo", orderNo));
        return ok(new JSONObject().put("tradeSerialNo", tradeSerialNo).put("assets", assets));
    }

    /**
     * Checks the password, the red packet and the balance, then takes the order less the points
     * and the packet, and records the investment.
     */
    private JSONObject pay(JSONObject in) throws JSONException {
        JSONObject trade = trades.get(in.optString("tradeSerialNo"));
        if (trade == null || trade.optBoolean("paid")) {
            return fail(2057, "交易不存在或已支付");
        }
        if (!account.getString("password").equals(in.optString("password"))) {
            return fail(2055, "支付密码错误");
        }
        JSONObject order = orders.get(trade.getString("orderNo"));
        JSONObject product = product(order.getString("productId"));
        double invested = order.getDouble("amount");
        JSONObject packet = null;
        for (int i = 0; i < redPackets.length(); i++) {
            if (redPackets.getJSONObject(i).getString("couponId").equals(in.optString("redAssetId"))) {
                packet = redPackets.getJSONObject(i);
            }
        }
        if (packet != null && (packet.getInt("status") != 0 || packet.getDouble("minInvestAmount") > invested)) {
            return fail(2058, "红包不可用");
        }
        double points = in.optDouble("pointAmount", 0) > 0 ? pointValue() : 0;
        double amount = invested - points - (packet != null ? packet.getDouble("amount") : 0);
        if (amount > account.getDouble("balance")) {
            return fail(2056, "可用余额不足");
        }
        trade.put("paid", true);
        account.put("balance", account.getDouble("balance") - amount);
        if (points > 0) {
            account.put("points", 0);
        }
        if (packet != null) {
            packet.put("status", 1);
        }
        product.put("raisedAmount", product.getDouble("raisedAmount") + invested);
        if (available(product) <= 0) {
            product.put("prodStatus", 2);
        }
        product.put("investCount", product.getInt("investCount") + 1);
        long now = System.currentTimeMillis();
        int period = product.getInt("prodPeriod");
        investments.put(new JSONObject().put("productId", investments.length() + 1)
                .put("productName", product.getString("prodName")).put("productPeriod", period)
                .put("productRate", product.getString("expectYearReturn"))
                .put("sumSettled", money(invested))
                .put("expectedProfit", money(invested * product.getDouble("expectYearReturn") / 100 * period / 365))
                .put("cashInAt", date(now)).put("productEndAt", date(now + period * 86400000L))
                .put("updatedAt", date(now)).put("status", 1));
        return ok(new JSONObject().put("payAmount", money(amount)));
    }

    private JSONObject asset() throws JSONException {
        double capital = 0;
        double expectProfit = 0;
        for (int i = 0; i < investments.length(); i++) {
            // Only investments in return (status 1) hold capital.
            if (investments.getJSONObject(i).getInt("status") == 1) {
                capital += investments.getJSONObject(i).getDouble("sumSettled");
                expectProfit += investments.getJSONObject(i).getDouble("expectedProfit");
            }
        }
        double balance = account.getDouble("balance");
        return new JSONObject().put("totalAsset", money(balance + capital)).put("lockExpire", account.getInt("lockExpire"))
                .put("balance", new JSONObject().put("available", money(balance)))
                .put("asset", new JSONObject().put("totalCapital", money(capital)).put("expectProfit", money(expectProfit))
                        .put("yesterProfit", money(account.getDouble("yesterProfit")))
                        .put("totalProfit", money(account.getDouble("totalProfit")))
                        .put("availablePoint", String.valueOf(account.getInt("points"))));
    }

    private JSONArray redPacketsJson() throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < redPackets.length(); i++) {
            JSONObject packet = new JSONObject(redPackets.getJSONObject(i).toString());
            JSONArray names = new JSONArray();
            JSONArray ids = packet.getJSONArray("products");
            for (int j = 0; j < ids.length(); j++) {
                names.put(new JSONObject().put("prodName", product(ids.getString(j)).getString("prodName")));
            }
            list.put(packet.put("products", names));
        }
        return list;
    }

    private JSONObject productJson(JSONObject product) throws JSONException {
        double max = product.getDouble("maxRaisedAmount");
        JSONObject out = new JSONObject(product.toString());
        for (String key : new String[] {"prodPeriod", "investCount", "prodStatus", "minApplyAmount", "minAddAmount"}) {
            out.put(key, String.valueOf(product.get(key)));
        }
        out.remove("raisedAmount");
        return out.put("maxRaisedAmount", money(max)).put("availableAmount", money(available(product)))
                .put("quotaProgress", money((max - available(product)) * 100 / max));
    }

    private JSONObject product(String id) throws JSONException {
        for (int i = 0; i < products.length(); i++) {
            if (products.getJSONObject(i).getString("prodCodeId").equals(id)) {
                return products.getJSONObject(i);
            }
        }
        return null;
    }

    /** The points' cash value by the stated rule. */
    private double pointValue() throws JSONException {
        return account.getInt("points") / (double) POINTS_PER_YUAN;
    }

    private static double available(JSONObject product) throws JSONException {
        return product.getDouble("maxRaisedAmount") - product.getDouble("raisedAmount");
    }

    private String newOtp(String phone) {
        String otp = String.format(Locale.US, "%06d", random.nextInt(1000000));
        otps.put(phone, otp);
        return otp;
    }

    private static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    private static String date(long millis) {
        return new SimpleDateFormat(DATE, Locale.US).format(new Date(millis));
    }

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("error", 0).put("data", data);
    }

    private static JSONObject fail(int error, String message) throws JSONException {
        return new JSONObject().put("error", error).put("message", message);
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
