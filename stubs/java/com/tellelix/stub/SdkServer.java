// Stand-in for the SDK's account/pay server and the center server behind ApiEndpoint (sign-in and billing): a plain in-memory HTTP server on loopback.
package com.tellelix.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class SdkServer {
    /** Pay-channel mask of a new order: bit 5 Alipay, bit 6 WeChat, bit 7 QR code. */
    private static final int PAY_CHANNELS = (1 << 5) | (1 << 6) | (1 << 7);

    private static class User {
        String uid;
        String name;
        String password;
        String phone = "";
        String token;
        int age = 18;
        int hasIdAuth;
        boolean isNew = true;
        int sealedMinutes;
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final HttpServer server;
    private final String base;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> guests = new HashMap<>();
    private final Map<String, String> thirdParty = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Double> centerOrders = new HashMap<>();
    private final Map<String, Boolean> orders = new LinkedHashMap<>();
    private final Map<String, Integer> customerUnread = new HashMap<>();
    private final List<Map.Entry<String, Map<String, String>>> log = new ArrayList<>();
    private int seq = 10000;
    private int forumUnread;
    private boolean idAuth;
    private boolean holiday;

    public SdkServer(int port) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        server.createContext("/", this::handle);
        base = "http://" + loopback.getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return base;
    }

    /** The last SMS code sent to a phone or username, or null. */
    public synchronized String smsCode(String target) {
        return codes.get(target);
    }

    public synchronized void seal(String username, int minutes) {
        User u = byNameOrPhone(username);
        if (u == null) {
            throw new IllegalArgumentException("no user " + username);
        }
        u.sealedMinutes = minutes;
    }

    public synchronized void markPaid(String oid) {
        if (!orders.containsKey(oid)) {
            throw new IllegalArgumentException("no order " + oid);
        }
        orders.put(oid, true);
    }

    public synchronized List<String> orderIds() {
        return new ArrayList<>(orders.keySet());
    }

    /** Whether logins must pass the real-name check (an ID card bound); off at start. */
    public synchronized void setIdAuth(boolean required) {
        idAuth = required;
    }

    /** Whether today counts as a legal holiday in login answers; off at start. */
    public synchronized void setHoliday(boolean today) {
        holiday = today;
    }

    /** Unread customer-service replies of the player with this uid. */
    public synchronized void setCustomerUnread(String uid, int count) {
        customerUnread.put(uid, count);
    }

    public synchronized void setForumUnread(int count) {
        forumUnread = count;
    }

    /** The form of every request to path, oldest first. */
    public synchronized List<Map<String, String>> requests(String path) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map.Entry<String, Map<String, String>> e : log) {
            if (e.getKey().equals(path)) {
                list.add(e.getValue());
            }
        }
        return list;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> form = parse(ex.getRequestURI().getRawQuery());
        form.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        log.add(Map.entry(path, form));
        System.out.println("SdkServer " + path + " " + form);
        if (path.startsWith("/page/") || path.equals("/pay/weixin_web")) {
            String name = path.substring(path.lastIndexOf('/') + 1);
            reply(ex, 200, "text/html; charset=utf-8", "<html><head><title>" + name + "</title></head><body><h1>" + name + "</h1></body></html>");
            return;
        }
        int status = 200;
        Map<String, Object> answer;
        try {
            answer = answer(path, form);
            if (answer == null) {
                status = 404;
                answer = result(-1, "unknown path " + path);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            answer = result(-1, e.toString());
        }
        reply(ex, status, "application/json; charset=utf-8", gson.toJson(answer));
    }

    private Map<String, Object> answer(String path, Map<String, String> f) {
        switch (path) {
            case "/oauth2/authorize/v4":
                return login(f);
            case "/user/registerV4":
                return register(f);
            case "/user/smscode":
                return sendCode(f);
            case "/user/bindV4":
                return bindPhone(f);
            case "/user/unbindPhone":
                return unbindPhone(f);
            case "/user/modify_password":
                return modifyPassword(f);
            case "/user/bindidV4":
                return bindIdCard(f);
            case "/user/logoffUser":
                return logoff(f);
            case "/appConfig/config":
                return appConfig();
            case "/appConfig/forum":
                return result(0, "ok", map("total", forumUnread));
            case "/customer/msgCount":
                return customerCount(f);
            case "/API/generateOrderId":
                return centerOrder(f);
            case "/charge/create_order":
                return createOrder(f);
            case "/pay/weixin":
                return payPage(f, "weixin");
            case "/pay/alipay":
                return payPage(f, "alipay");
            case "/pay/queryOrder":
                return checkOrder(f);
            case "/antiAddiction/userActionSend":
            case "/API/register":
            case "/API/loadsdkstep":
            case "/API/saveUserGameInfo":
                return result(0, "ok");
            default:
                return null;
        }
    }

    private Map<String, Object> login(Map<String, String> f) {
        String name = f.get("username");
        String type = f.get("type");
        User u;
        if (name == null) {
            if (type != null && !"device".equals(type)) {
                return result(-1, "参数错误");
            }
            u = linked(guests, f.getOrDefault("udid", ""));
        } else if ("autologin".equals(type)) {
            u = byToken(name);
            if (u == null) {
                return result(-1, "登录已过期，请重新登录");
            }
        } else if (type != null) {
            u = linked(thirdParty, type + ":" + name);
        } else if (f.containsKey("smscode")) {
            if (!checkCode(name, f.get("smscode"))) {
                return result(-1, "验证码错误");
            }
            u = byNameOrPhone(name);
            if (u == null) {
                u = create(null, null, name);
            }
        } else {
            u = byNameOrPhone(name);
            if (u == null) {
                return result(-1, "用户不存在");
            }
            if (u.password == null || !u.password.equals(f.get("password"))) {
                return result(-1, "密码错误");
            }
        }
        if (u.sealedMinutes > 0) {
            return result(-1802, "账号已被封禁", map("Minutes", u.sealedMinutes));
        }
        return loginAnswer(u);
    }

    private Map<String, Object> register(Map<String, String> f) {
        String name = f.get("username");
        if (empty(name) || empty(f.get("password"))) {
            return result(-1, "用户名/密码不能为空");
        }
        if (byNameOrPhone(name) != null) {
            return result(-1, "用户名已存在");
        }
        return loginAnswer(create(name, f.get("password"), ""));
    }

    private Map<String, Object> loginAnswer(User u) {
        Map<String, Object> d = map("age", u.age, "auth_code", UUID.randomUUID().toString(), "uid", u.uid,
                "phone", u.phone, "email", "", "isnew", u.isNew ? "1" : "0",
                "new_id_auth", idAuth ? 1 : 0, "newHasIdAuth", u.hasIdAuth, "id_auth", idAuth ? 1 : 0, "hasIdAuth", u.hasIdAuth,
                "QQ", "", "autoToekn", u.token, "Holiday", holiday ? "1" : "0");
        u.isNew = false;
        return result(0, "登录成功", d);
    }

    private Map<String, Object> sendCode(Map<String, String> f) {
        String target = f.containsKey("phone") ? f.get("phone") : f.get("username");
        if (empty(target)) {
            return result(-1, "手机号/用户名不能为空");
        }
        if (f.containsKey("username") && byNameOrPhone(target) == null) {
            return result(-1, "用户不存在");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(target, code);
        System.out.println("SdkServer SMS code for " + target + ": " + code);
        return result(0, "发送成功");
    }

    private Map<String, Object> bindPhone(Map<String, String> f) {
        User u = byToken(f.get("auto_token"));
        if (u == null) {
            return result(-1, "登录已过期，请重新登录");
        }
        String phone = f.get("phone");
        User other = byPhone(phone);
        if (other != null && other != u) {
            return result(-1, "手机号已被绑定");
        }
        if (!checkCode(phone, f.get("smscode"))) {
            return result(-1, "验证码错误");
        }
        u.phone = phone;
        return result(0, "绑定成功");
    }

    private Map<String, Object> unbindPhone(Map<String, String> f) {
        String token = f.get("auto_token");
        String phone = f.get("phone");
        User u = empty(token) ? byPhone(phone) : byToken(token);
        if (u == null && !empty(token)) {
            return result(-1, "登录已过期，请重新登录");
        }
        if (u == null || empty(phone) || !(phone.equals(u.phone) || phone.equals(u.phone.replaceAll("(\\d{3})\\d+(\\d{2})", "$1******$2")))) {
            return result(-1, "手机号未绑定");
        }
        if (!checkCode(phone, f.get("smscode"))) {
            return result(-1, "验证码错误");
        }
        u.phone = "";
        return result(0, "解绑成功");
    }

    private Map<String, Object> modifyPassword(Map<String, String> f) {
        String name = f.get("username");
        User u = byNameOrPhone(name);
        if (u == null) {
            return result(-1, "用户不存在");
        }
        if (!checkCode(name, f.get("smscode"))) {
            return result(-1, "验证码错误");
        }
        u.password = f.get("password");
        return result(0, "密码修改成功");
    }

    private Map<String, Object> bindIdCard(Map<String, String> f) {
        User u = byToken(f.get("auto_token"));
        if (u == null) {
            return result(-1, "登录已过期，请重新登录");
        }
        String idno = f.getOrDefault("idno", "");
        if (!idno.matches("\\d{17}[\\dXx]")) {
            return result(-1, "身份证号无效");
        }
        LocalDate birth;
        try {
            birth = LocalDate.parse(idno.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (DateTimeParseException e) {
            return result(-1, "身份证号无效");
        }
        u.age = Period.between(birth, LocalDate.now()).getYears();
        u.hasIdAuth = 1;
        return result(0, "实名认证成功", map("age", u.age));
    }

    private Map<String, Object> logoff(Map<String, String> f) {
        User u = users.remove(f.getOrDefault("uid", ""));
        if (u == null) {
            return result(-1, "用户不存在");
        }
        guests.values().remove(u.uid);
        thirdParty.values().remove(u.uid);
        return result(0, "账号已注销");
    }

    private Map<String, Object> appConfig() {
        return result(0, "ok", map("ForumUrl", base + "/page/forum", "ForumKey", "forum",
                "ForumShareUrl", base + "/page/forum_share", "ProtocolUrl", base + "/page/protocol",
                "UserProtocolUrl", base + "/page/user_protocol", "PrivacyProtocolUrl", base + "/page/privacy_protocol",
                "CustomerUrl", base + "/page/customer", "CustomerApiHost", base + "/customer/msgCount",
                "MiniGameUrl", base + "/page/mini_game",
                "LoginStart", 20, "LoginEnd", 21));
    }

    private Map<String, Object> customerCount(Map<String, String> f) {
        User u = byToken(f.get("token"));
        if (u == null || !u.uid.equals(f.get("uid"))) {
            return result(-1, "登录已过期，请重新登录");
        }
        return result(0, "ok", map("total", customerUnread.getOrDefault(u.uid, 0)));
    }

    private Map<String, Object> centerOrder(Map<String, String> f) {
        String money = f.get("ChargeMoney");
        if (empty(money)) {
            return result(-1, "金额错误");
        }
        String id = "M" + (++seq);
        centerOrders.put(id, Double.parseDouble(money));
        return result(0, "ok", map("ChangeType", 0, "Discount", 1.0, "OrderId", id,
                "SdkUserId", f.getOrDefault("UserId", ""),
                "UserGameInfo", f.getOrDefault("ServerId", "") + "_" + f.getOrDefault("PlayerId", "")));
    }

    private Map<String, Object> createOrder(Map<String, String> f) {
        Double money = centerOrders.get(f.getOrDefault("order_id", ""));
        if (money == null) {
            return result(-1, "订单不存在");
        }
        String oid = "S" + (++seq);
        orders.put(oid, false);
        int price = (int) Math.round(money * 100 * Double.parseDouble(f.getOrDefault("discount", "1")));
        return result(0, "ok", map("oid", oid, "price", price, "type", PAY_CHANNELS));
    }

    private Map<String, Object> payPage(Map<String, String> f, String channel) {
        String oid = f.getOrDefault("oid", "");
        if (!orders.containsKey(oid)) {
            return result(-1, "订单不存在");
        }
        return result(0, "ok", map("url", base + "/page/pay?channel=" + channel + "&oid=" + oid));
    }

    private Map<String, Object> checkOrder(Map<String, String> f) {
        Boolean paid = orders.get(f.getOrDefault("oid", ""));
        if (paid == null) {
            return result(-1, "订单不存在");
        }
        return paid ? result(0, "支付成功") : result(1, "订单未支付");
    }

    private User create(String name, String password, String phone) {
        User u = new User();
        u.uid = String.valueOf(++seq);
        u.name = name;
        u.password = password;
        u.phone = phone;
        u.token = UUID.randomUUID().toString().replace("-", "");
        users.put(u.uid, u);
        return u;
    }

    private User linked(Map<String, String> links, String key) {
        User u = users.get(links.getOrDefault(key, ""));
        if (u == null) {
            u = create(null, null, "");
            links.put(key, u.uid);
        }
        return u;
    }

    private boolean checkCode(String target, String code) {
        String sent = codes.get(target);
        if (sent == null || !sent.equals(code)) {
            return false;
        }
        codes.remove(target);
        return true;
    }

    private User byName(String name) {
        for (User u : users.values()) {
            if (u.name != null && u.name.equals(name)) {
                return u;
            }
        }
        return null;
    }

    private User byPhone(String phone) {
        for (User u : users.values()) {
            if (!empty(phone) && phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    private User byNameOrPhone(String name) {
        User u = byName(name);
        return u != null ? u : byPhone(name);
    }

    private User byToken(String token) {
        for (User u : users.values()) {
            if (u.token.equals(token)) {
                return u;
            }
        }
        return null;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static Map<String, Object> result(int code, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Code", code);
        m.put("Message", message);
        return m;
    }

    private static Map<String, Object> result(int code, String message, Map<String, Object> data) {
        Map<String, Object> m = result(code, message);
        m.put("Data", data);
        return m;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static Map<String, String> parse(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (empty(s)) {
            return m;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static void reply(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
