/*
 * A stand-in for the shop's HTTP server, which can't be had here. It serves only the calls the
 * handheld stock app makes: form POSTs to /api/<name>, answered by {"code":1|0,"msg":"…","data":…},
 * and the payment image under static/. Its data (users, goods, outlets, discounts) comes from
 * stubs/shopserver/seed.json, read relative to the working directory on every start, and then
 * lives in memory only.
 */
package shopserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ShopServer {
    private static final String DIR = "stubs/shopserver/";
    private static final String[] INFO = {"purchase_contract_num", "system_certification", "ingredients", "level",
            "producing_area", "specifications", "supplier", "supplier_address", "supplier_mobile"};

    private static class User { String account, password, usertype; int id; }
    private static class Goods {
        int id, stock;
        String bar_code, name, price, chuku_price, purchase_contract_num, system_certification, ingredients, level,
                producing_area, specifications, supplier, supplier_address, supplier_mobile;
    }
    private static class Outlet { int id; String name; }
    private static class Discount { String name; int discount; }
    private static class Seed {
        List<User> users; List<Goods> goods; List<Outlet> outlets; List<Discount> discounts; String qrcode;
    }
    private static class Row { int goods_id, quantity, discount; String price; }
    private static class Order { int admin_id; LocalDateTime time; String payment; List<Row> rows = new ArrayList<>(); }

    /** A call the server turns down: answered with code 0 and this message. */
    private static class Refusal extends RuntimeException {
        Refusal(String msg) { super(msg); }
    }

    private final Gson gson = new Gson();
    private final List<Order> orders = new ArrayList<>();
    private final Seed seed;
    private final HttpServer http;

    private ShopServer(int port) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(DIR + "seed.json")), StandardCharsets.UTF_8);
        seed = gson.fromJson(text, Seed.class);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public static ShopServer start(int port) throws IOException {
        ShopServer server = new ShopServer(port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port);
        System.out.println("Shop server stand-in on http://127.0.0.1:" + port + "/");
    }

    public synchronized int stockOf(String barCode) {
        for (Goods g : seed.goods) if (g.bar_code.equals(barCode)) return g.stock;
        throw new IllegalArgumentException("no goods with bar code " + barCode);
    }

    public synchronized int orderCount() {
        return orders.size();
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (exchange.getRequestMethod().equals("GET") && path.equals("/" + seed.qrcode)) {
                send(exchange, 200, "image/png", Files.readAllBytes(Paths.get(DIR + "qrcode.png")));
                return;
            }
            JsonObject answer = null;
            if (exchange.getRequestMethod().equals("POST") && path.startsWith("/api/")) {
                answer = answer(path.substring("/api/".length()), form(exchange.getRequestBody()));
            }
            if (answer == null) {
                send(exchange, 404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(bytes.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return form;
    }

    private static JsonObject reply(int code, String msg, JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        answer.add("data", data);
        return answer;
    }

    private JsonObject ok(String msg, Object data) {
        return reply(1, msg, data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
    }

    /** The answer to one api call, or null for a name the server doesn't know. */
    private JsonObject answer(String name, Map<String, String> form) {
        try {
            return call(name, form);
        } catch (Refusal refusal) {
            return reply(0, refusal.getMessage(), new JsonObject());
        } catch (RuntimeException badInput) { // a number, JSON or field that isn't there or doesn't parse
            return reply(0, "参数错误", new JsonObject());
        }
    }

    private JsonObject call(String name, Map<String, String> form) {
        switch (name) {
            case "login/index": return login(arg(form, "account"), arg(form, "password"));
            case "index/search_goods": return searchGoods(arg(form, "keyword"));
            case "instock/scan_code":
                return ok("获取成功", describe(scan(form), "id", "name", "price"));
            case "instock/confirm": return instock(arg(form, "confirm_str"));
            case "outstock/scan_code":
                return ok("获取成功", describe(scan(form), "id", "name", "chuku_price", "sell_type", "stock_num"));
            case "outstock/shop": return ok("获取成功", seed.outlets);
            case "outstock/confirm": return outstock(arg(form, "shop_id"), arg(form, "confirm_str"));
            case "inventory/scan_code":
                return ok("获取成功", describe(scan(form), "id", "name", "bar_code", "stock_num"));
            case "inventory/confirm": return inventory(arg(form, "confirm_str"));
            case "settle/discount": return ok("获取成功", seed.discounts);
            case "settle/scan_code":
                return ok("获取成功", describe(scan(form), "id", "name", "bar_code", "price", "stock_num"));
            case "settle/get_qrcode": {
                JsonObject data = new JsonObject();
                data.addProperty("qrcode", seed.qrcode);
                return ok("获取成功", data);
            }
            case "settle/order":
                return order(Integer.parseInt(arg(form, "admin_id")), arg(form, "payment"), arg(form, "confirm_str"));
            case "statistics/today": {
                String day = arg(form, "date_str");
                LocalDate date = day.isEmpty() ? LocalDate.now() : date(day);
                return figures(Integer.parseInt(arg(form, "admin_id")), date, date);
            }
            case "statistics/month": {
                String begin = arg(form, "begin_date_str"), end = arg(form, "end_date_str");
                return figures(Integer.parseInt(arg(form, "admin_id")),
                        begin.isEmpty() ? LocalDate.now().withDayOfMonth(1) : date(begin),
                        end.isEmpty() ? LocalDate.now() : date(end));
            }
            default: return null;
        }
    }

    private static String arg(Map<String, String> form, String key) {
        String value = form.get(key);
        return value == null ? "" : value.trim();
    }

    private static LocalDate date(String text) {
        try {
            return LocalDate.parse(text);
        } catch (DateTimeParseException e) {
            throw new Refusal("日期格式错误");
        }
    }

    // ---- goods ----

    /** The given fields of a good, followed by the nine descriptive ones; stock goes out as text. */
    private JsonObject describe(Goods g, String... keys) {
        JsonObject all = gson.toJsonTree(g).getAsJsonObject();
        all.addProperty("stock_num", String.valueOf(g.stock));
        all.addProperty("sell_type", 0);
        JsonObject out = new JsonObject();
        for (String key : keys) out.add(key, all.get(key));
        for (String key : INFO) out.add(key, all.get(key));
        return out;
    }

    private Goods scan(Map<String, String> form) {
        String barCode = arg(form, "bar_code");
        for (Goods g : seed.goods) if (g.bar_code.equals(barCode)) return g;
        throw new Refusal("商品不存在");
    }

    private Goods goods(int id) {
        for (Goods g : seed.goods) if (g.id == id) return g;
        throw new Refusal("商品不存在");
    }

    /** The rows of a confirm_str: a JSON array with at least one object. */
    private static List<JsonObject> rows(String confirmStr) {
        JsonElement parsed = JsonParser.parseString(confirmStr);
        if (!parsed.isJsonArray() || parsed.getAsJsonArray().size() == 0) throw new Refusal("请先添加商品");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement row : parsed.getAsJsonArray()) rows.add(row.getAsJsonObject());
        return rows;
    }

    /** The sum of each row's quantity field per good; every id must be known. */
    private Map<Goods, Integer> tally(List<JsonObject> rows, String quantityField) {
        Map<Goods, Integer> totals = new LinkedHashMap<>();
        for (JsonObject row : rows) {
            Goods g = goods(row.get("id").getAsInt());
            Integer before = totals.get(g);
            totals.put(g, (before == null ? 0 : before) + row.get(quantityField).getAsInt());
        }
        return totals;
    }

    private static void checkStock(Map<Goods, Integer> totals) {
        for (Map.Entry<Goods, Integer> e : totals.entrySet()) {
            if (e.getValue() > e.getKey().stock) throw new Refusal("库存不足");
        }
    }

    // ---- calls ----

    private JsonObject login(String account, String password) {
        JsonObject data = new JsonObject();
        for (User u : seed.users) {
            if (u.account.equals(account) && u.password.equals(password)) {
                data.addProperty("id", u.id);
                data.addProperty("usertype", u.usertype);
                data.addProperty("logintoken", UUID.randomUUID().toString().replace("-", ""));
                return ok("登录成功", data);
            }
        }
        data.addProperty("id", 0);
        data.addProperty("usertype", "[]");
        data.addProperty("logintoken", "");
        return reply(0, "账号或密码错误", data);
    }

    private JsonObject searchGoods(String keyword) {
        JsonArray found = new JsonArray();
        for (Goods g : seed.goods) {
            if (g.name.contains(keyword) || g.bar_code.contains(keyword)) {
                found.add(describe(g, "id", "name", "bar_code", "price", "stock_num"));
            }
        }
        return ok("获取成功", found);
    }

    private JsonObject instock(String confirmStr) {
        for (Map.Entry<Goods, Integer> e : tally(rows(confirmStr), "num").entrySet()) e.getKey().stock += e.getValue();
        return ok("入库成功", new JsonObject());
    }

    private JsonObject outstock(String shopId, String confirmStr) {
        Outlet shop = null;
        for (Outlet o : seed.outlets) if (String.valueOf(o.id).equals(shopId)) shop = o;
        if (shop == null) throw new Refusal("请选择门店");
        Map<Goods, Integer> totals = tally(rows(confirmStr), "num");
        checkStock(totals);
        for (Map.Entry<Goods, Integer> e : totals.entrySet()) e.getKey().stock -= e.getValue();
        return ok("出库成功", new JsonObject());
    }

    private JsonObject inventory(String confirmStr) {
        Map<Goods, Integer> counted = new LinkedHashMap<>();
        for (JsonObject row : rows(confirmStr)) counted.put(goods(row.get("id").getAsInt()), row.get("real_stock").getAsInt());
        for (Map.Entry<Goods, Integer> e : counted.entrySet()) e.getKey().stock = e.getValue();
        return ok("盘点成功", new JsonObject());
    }

    private JsonObject order(int adminId, String payment, String confirmStr) {
        new BigDecimal(payment); // must be a number; statistics add these up
        List<JsonObject> rows = rows(confirmStr);
        Map<Goods, Integer> totals = tally(rows, "num");
        checkStock(totals);
        Order order = new Order();
        order.admin_id = adminId;
        order.time = LocalDateTime.now();
        order.payment = payment;
        for (JsonObject row : rows) {
            Row r = new Row();
            r.goods_id = row.get("id").getAsInt();
            r.quantity = row.get("num").getAsInt();
            r.discount = row.get("discount").getAsInt();
            r.price = goods(r.goods_id).price;
            order.rows.add(r);
        }
        for (Map.Entry<Goods, Integer> e : totals.entrySet()) e.getKey().stock -= e.getValue();
        orders.add(order);
        return ok("下单成功", new JsonObject());
    }

    /** Sales of one admin from one day to another, both included. */
    private JsonObject figures(int adminId, LocalDate from, LocalDate to) {
        int full = 0, reduced = 0, free = 0, all = 0;
        BigDecimal takings = BigDecimal.ZERO;
        JsonArray rows = new JsonArray();
        for (Order o : orders) {
            LocalDate day = o.time.toLocalDate();
            if (o.admin_id != adminId || day.isBefore(from) || day.isAfter(to)) continue;
            takings = takings.add(new BigDecimal(o.payment));
            for (Row r : o.rows) {
                all += r.quantity;
                if (r.discount == 100) full += r.quantity;
                else if (r.discount == 0) free += r.quantity;
                else if (r.discount > 0 && r.discount < 100) reduced += r.quantity;
                JsonObject row = gson.toJsonTree(r).getAsJsonObject();
                JsonObject order = new JsonObject();
                order.addProperty("payment", o.payment);
                row.add("order", order);
                row.add("goods", describe(goods(r.goods_id), "name", "bar_code"));
                rows.add(row);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("zhekoutypenum1", full);
        data.addProperty("zhekoutypenum2", reduced);
        data.addProperty("zhekoutypenum3", free);
        data.addProperty("allgoodsnum", all);
        data.addProperty("allprice", takings.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
        data.add("rows", rows);
        return ok("获取成功", data);
    }
}
