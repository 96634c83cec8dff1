// Stand-in for the game's servers: one plain HTTP server on loopback (com.sun.net.httpserver) with the
// Melvilia endpoints that MemberApi, PayApi, MessageCountLoader, ConfigManager and ErrorReporter call,
// and the SJ server's (/user/getToken, /pay/getOrderId, the simulated channel's login and pay).
// It keeps users, SMS codes, balances, coupons and orders in memory and answers from the request.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Serves every request on one loopback HttpServer through handle, which records the request in
 * requests, answers 302 for paths listed in moved, and otherwise asks answer for a JSON object,
 * PNG bytes or null, which becomes a 404. The users, SMS codes, coupons and orders live in the
 * public maps here and are changed by those requests and by helpers such as addUser, addCoupon and
 * markPaid. The query string and form body are merged into one field map, and the params field is
 * parsed as JSON and checked against sign whenever it carries a sign. start must run before url,
 * stop or any request.
 */
public class GameServer {

    public static class User {
        public String userId, username, password, mobile, token;
        public int certif, age;
        public double platformCoins, specialCoins;
        public final List<JSONObject> coupons = new CopyOnWriteArrayList<>();
    }

    public static class Order {
        public String orderNum, userId, payType;
        public long cashFee;
        public boolean paid;
    }

    /** A request as received: its path, form fields, the `params` JSON and the `headInfo` header. */
    public static class Request {
        public String path;
        public Map<String, String> fields;
        public JSONObject params;
        public String headInfo;
    }

    public final Map<String, User> users = new ConcurrentHashMap<>();
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    public final Map<String, Order> orders = new ConcurrentHashMap<>();
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    /** Paths that have moved: answered with 302 and the new path's address. */
    public final Map<String, String> moved = new ConcurrentHashMap<>();
    /** The SJ side: the simulated channel's accounts, the SJ users by channel user id, SJ orders' amounts. */
    public final Map<String, String> simpleUsers = new ConcurrentHashMap<>();
    public final Map<String, String> sjUsers = new ConcurrentHashMap<>();
    public final Map<String, String> sjOrders = new ConcurrentHashMap<>();
    private final Random random = new Random();
    private final String signKey;
    private String sjAppId = "", sjAppKey = "";
    private HttpServer server;
    private int ids = 10000;

    /** appId and appKey: the manifest's meta-data, from which the sign key is derived as the SDK does. */
    public GameServer(String appId, String appKey) {
        signKey = hex(md5(appId + "DY" + appKey)).toLowerCase();
    }

    /** The SJ app whose requests the SJ endpoints check: its id and key from the game's settings. */
    public GameServer sjApp(String appId, String appKey) {
        sjAppId = appId;
        sjAppKey = appKey;
        return this;
    }

    /** Starts on a free port of 127.0.0.1. */
    public GameServer start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The SMS code last issued to a mobile number. */
    public String codeFor(String mobile) {
        return codes.get(mobile);
    }

    /** The last request received on a path, or null. */
    public Request last(String path) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).path.equals(path)) {
                return requests.get(i);
            }
        }
        return null;
    }

    public synchronized User addUser(String username, String password, String mobile) {
        User user = new User();
        user.userId = String.valueOf(++ids);
        user.username = username;
        user.password = password;
        user.mobile = mobile;
        user.token = hex(md5(username + System.nanoTime()));
        users.put(username, user);
        return user;
    }

    public JSONObject addCoupon(User user, String id, double balance, double miniRecharge, int overlay) throws Exception {
        JSONObject coupon = new JSONObject().put("id", id).put("name", balance + "元代金券")
                .put("amount", balance).put("balance", String.valueOf(balance))
                .put("mini_recharge", String.valueOf(miniRecharge)).put("overlay", overlay)
                .put("start_time", 0).put("end_time", System.currentTimeMillis() / 1000 + 86400).put("status", 1);
        user.coupons.add(coupon);
        return coupon;
    }

    /** The payment channel's notice that an order was paid. */
    public void markPaid(String orderNum) {
        orders.get(orderNum).paid = true;
    }

    private void handle(HttpExchange exchange) {
        try {
            Request request = new Request();
            request.path = exchange.getRequestURI().getPath().substring(1);
            request.fields = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), request.fields);
            parseForm(new String(readAll(exchange.getRequestBody()), "UTF-8"), request.fields);
            request.headInfo = exchange.getRequestHeaders().getFirst("headInfo");
            String params = request.fields.get("params");
            request.params = params == null ? new JSONObject() : new JSONObject(params);
            requests.add(request);
            String location = moved.get(request.path);
            if (location != null) {
                exchange.getResponseHeaders().add("Location", url() + location);
                exchange.sendResponseHeaders(302, -1);
                exchange.close();
                return;
            }
            Object answer = answer(request);
            if (answer == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            boolean png = answer instanceof byte[];
            byte[] body = png ? (byte[]) answer : answer.toString().getBytes("UTF-8");
            exchange.getResponseHeaders().add("Content-Type", png ? "image/png" : "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
            exchange.close();
        }
    }

    /** The answer to a request, or null for an unknown path. */
    protected Object answer(Request request) throws Exception {
        JSONObject p = request.params;
        if (p.has("sign") && !p.optString("sign").equals(sign(p))) {
            return fail("1000", "签名错误");
        }
        switch (request.path) {
            case "member/reg":
                return register(p.optString("username"), p.optString("passwd"), "");
            case "member/mobilereg":
                if (!takeCode(p)) {
                    return fail("1005", "验证码错误");
                }
                return register(p.optString("mobile"), p.optString("passwd"), p.optString("mobile"));
            case "member/sendcode":
                return sendCode(p.optString("mobile"));
            case "member/login":
                return login(p);
            case "member/retriepasswd": {
                User user = byMobile(p.optString("mobile"));
                if (user == null) {
                    return fail("1003", "用户不存在");
                }
                if (!takeCode(p)) {
                    return fail("1005", "验证码错误");
                }
                user.password = p.optString("passwd");
                return ok("修改成功", new JSONObject());
            }
            case "member/certif":
                return certify(p);
            case "member/info": {
                User user = byToken(p.optString("access_token"));
                return user == null ? fail("1007", "登录已失效") : ok("获取成功", loginData(user));
            }
            case "member/gamehandle":
            case "sys/error_report":
                return ok("上报成功", new JSONObject());
            case "sys/globalconf":
                return ok("获取成功", new JSONObject().put("customerServiceNum", "400-000-0000"));
            case "games/popup_recommend":
                return ok("获取成功", new JSONObject().put("poster_url", url() + "poster.png").put("web_url", url() + "recommend"));
            case "poster.png":
                return Files.readAllBytes(Paths.get("stubs/gameserver/poster.png"));
            case "member/get_statistic_nums": {
                User user = byId(p.optString("userkey"));
                int orderCount = 0;
                for (Order order : orders.values()) {
                    orderCount += user != null && order.userId.equals(user.userId) ? 1 : 0;
                }
                return ok("获取成功", new JSONObject().put("gift_pack_nums", user == null ? 0 : user.coupons.size())
                        .put("message_nums", orderCount).put("content_nums", 0).put("notice_nums", 0).put("game_zone_nums", 0));
            }
            case "member/pay_coupon_optimal":
                return optimalCoupon(p);
            case "member/pay_coupons": {
                User user = byId(p.optString("userKey"));
                return user == null ? fail("1003", "用户不存在") : ok("获取成功", new JSONArray(user.coupons));
            }
            case "order/place":
                return placeOrder(p);
            case "order/paystate": {
                Order order = orders.get(p.optString("orderNum"));
                if (order == null) {
                    return fail("2002", "订单不存在");
                }
                return order.paid ? ok("支付成功", new JSONObject().put("orderNum", order.orderNum)) : fail("2003", "订单未支付");
            }
            case "order/real_verify":
                return minorCheck(byId(p.optString("userKey")), (long) p.optDouble("order_amount", 0));
            case "user/getToken":
                return getToken(request.fields);
            case "pay/getOrderId":
                return sjOrder(request.fields);
            case "simple/login": {
                Map<String, String> f = request.fields;
                if (!simpleSign(f) || !f.get("password").equals(simpleUsers.get(f.get("username")))) {
                    return new JSONObject().put("state", 0).put("data", "用户名或密码错误");
                }
                return new JSONObject().put("state", 1).put("data", new JSONObject()
                        .put("userId", "s" + f.get("username")).put("username", f.get("username")));
            }
            case "simple/pay": {
                Map<String, String> f = request.fields;
                String amount = sjOrders.get(f.get("order_id").split("#")[0]);
                if (!simpleSign(f) || amount == null || !amount.equals(f.get("money"))) {
                    return new JSONObject().put("msg_code", 400).put("msg_content", "订单或金额不正确");
                }
                return new JSONObject().put("msg_code", 200).put("msg_content", "支付成功");
            }
            default:
                return null;
        }
    }

    /** A UToken for the channel's login extension, when the sign md5(pchannel=…extension=…+appid+appkey) is right. */
    private JSONObject getToken(Map<String, String> f) throws Exception {
        String sign = hex(md5("pchannel=" + f.get("pchannel") + "extension=" + f.get("extension") + sjAppId + sjAppKey));
        if (!sjAppId.equals(f.get("appid")) || !sign.toLowerCase().equals(f.get("sign"))) {
            return new JSONObject().put("state", 2).put("data", "sign error");
        }
        JSONObject extension = new JSONObject(f.get("extension"));
        String sdkUserId = extension.optString("userId");
        String sjUserId = sjUsers.get(sdkUserId);
        if (sjUserId == null) {
            sjUserId = String.valueOf(++ids);
            sjUsers.put(sdkUserId, sjUserId);
        }
        JSONObject token = new JSONObject().put("userID", sjUserId).put("sdkUserID", sdkUserId)
                .put("token", hex(md5(sjUserId + System.nanoTime()))).put("extension", f.get("pchannel") + ":" + sdkUserId);
        return new JSONObject().put("state", 1).put("data", token.toString());
    }

    /** An SJ order for a user that /user/getToken knows and a positive amount. */
    private JSONObject sjOrder(Map<String, String> f) throws Exception {
        String uid = f.get("uid");
        if (uid == null || !uid.equals(sjUsers.get(f.get("sdkuid"))) || Integer.parseInt(f.get("amount")) <= 0
                || f.get("sign") == null) {
            return new JSONObject().put("state", 0).put("data", "order refused");
        }
        String orderId = "SJ" + System.currentTimeMillis() + random.nextInt(1000);
        sjOrders.put(orderId, f.get("amount"));
        return new JSONObject().put("state", 1).put("data",
                new JSONObject().put("orderID", orderId).put("extension", f.get("sj_ext")).toString());
    }

    /** The simulated channel's sign: the sorted fields but sign as k=v joined by #, the app key, md5. */
    private boolean simpleSign(Map<String, String> f) {
        List<String> keys = new ArrayList<>(f.keySet());
        keys.remove("sign");
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            sb.append(sb.length() == 0 ? "" : "#").append(key).append('=').append(f.get(key));
        }
        return hex(md5(sb + sjAppKey)).toLowerCase().equals(f.get("sign"));
    }

    private JSONObject register(String username, String password, String mobile) throws Exception {
        if (username.isEmpty() || users.containsKey(username)) {
            return fail("1002", "用户名已存在");
        }
        if (password.length() < 6) {
            return fail("1008", "密码至少需要6位");
        }
        return ok("注册成功", loginData(addUser(username, password, mobile)));
    }

    private JSONObject sendCode(String mobile) throws Exception {
        if (!mobile.matches("1\\d{10}")) {
            return fail("1009", "手机号码不正确");
        }
        codes.put(mobile, String.format("%06d", random.nextInt(1000000)));
        return ok("验证码已发送", new JSONObject());
    }

    private boolean takeCode(JSONObject p) {
        String code = codes.get(p.optString("mobile"));
        if (code == null || !code.equals(p.optString("verifyCode"))) {
            return false;
        }
        codes.remove(p.optString("mobile"));
        return true;
    }

    private JSONObject login(JSONObject p) throws Exception {
        User user;
        if ("mobile".equals(p.optString("action"))) {
            if (!takeCode(p)) {
                return fail("1005", "验证码错误");
            }
            user = byMobile(p.optString("mobile"));
            if (user == null) {
                user = addUser(p.optString("mobile"), "", p.optString("mobile"));
            }
        } else {
            user = users.get(p.optString("username"));
            if (user == null) {
                return fail("1003", "用户不存在");
            }
            if (!user.password.equals(p.optString("passwd"))) {
                return fail("1004", "密码错误");
            }
        }
        return ok("登录成功", loginData(user));
    }

    private JSONObject certify(JSONObject p) throws Exception {
        User user = byId(p.optString("userKey"));
        if (user == null) {
            return fail("1003", "用户不存在");
        }
        int age = ageOf(p.optString("authCode"));
        if (p.optString("name").isEmpty() || age < 0) {
            return fail("1006", "姓名或身份证号码不正确");
        }
        user.certif = 1;
        user.age = age;
        return ok("认证成功", new JSONObject().put("real", 1).put("age", age));
    }

    /** The age from an 18-digit ID number whose check digit is right, else -1. */
    static int ageOf(String id) {
        if (!id.matches("\\d{17}[\\dXx]")) {
            return -1;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        if ("10X98765432".charAt(sum % 11) != Character.toUpperCase(id.charAt(17))) {
            return -1;
        }
        Calendar now = Calendar.getInstance();
        int year = Integer.parseInt(id.substring(6, 10));
        int monthDay = Integer.parseInt(id.substring(10, 14));
        int age = now.get(Calendar.YEAR) - year;
        if ((now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH) < monthDay) {
            age--;
        }
        return age;
    }

    private JSONObject optimalCoupon(JSONObject p) throws Exception {
        User user = byId(p.optString("userKey"));
        if (user == null) {
            return fail("1003", "用户不存在");
        }
        double amount = p.optDouble("order_amount", 0);
        JSONObject best = null;
        for (JSONObject coupon : user.coupons) {
            if (coupon.optDouble("mini_recharge") <= amount
                    && (best == null || coupon.optDouble("balance") > best.optDouble("balance"))) {
                best = coupon;
            }
        }
        JSONArray ids = new JSONArray();
        if (best != null) {
            ids.put(best.optString("id"));
        }
        return ok("获取成功", new JSONObject().put("platform_coins", user.platformCoins).put("special_coins", user.specialCoins)
                .put("discount", best == null ? 0 : best.optDouble("balance")).put("coupon_ids", ids));
    }

    private JSONObject placeOrder(JSONObject p) throws Exception {
        User user = byId(p.optString("userKey"));
        if (user == null) {
            return fail("1003", "用户不存在");
        }
        long payable = p.optLong("cashFee");
        List<JSONObject> used = new ArrayList<>();
        JSONArray couponIds = new JSONArray(p.optString("coupon_ids", "[]"));
        for (JSONObject coupon : user.coupons) {
            for (int i = 0; i < couponIds.length(); i++) {
                if (coupon.optString("id").equals(couponIds.optString(i))) {
                    used.add(coupon);
                    payable -= Math.round(coupon.optDouble("balance") * 100);
                }
            }
        }
        payable = Math.max(payable, 0);
        Order order = new Order();
        order.orderNum = "DY" + System.currentTimeMillis() + random.nextInt(1000);
        order.userId = user.userId;
        order.payType = p.optString("payType");
        order.cashFee = payable;
        String payString = "";
        if ("PLATFORM".equals(order.payType) || "SPECIAL".equals(order.payType)) {
            boolean platform = "PLATFORM".equals(order.payType);
            double balance = platform ? user.platformCoins : user.specialCoins;
            if (balance * 100 < payable) {
                return fail("2001", (platform ? "平台币" : "专用币") + "余额不足");
            }
            if (platform) {
                user.platformCoins -= payable / 100.0;
            } else {
                user.specialCoins -= payable / 100.0;
            }
            order.paid = true;
        } else if ("ALIPAY".equals(order.payType)) {
            payString = "app_id=2021000000000000&biz_content=" + order.orderNum + "&total_amount=" + payable / 100.0;
        } else {
            payString = url() + "pay/wx/h5?orderNum=" + order.orderNum;
        }
        user.coupons.removeAll(used);
        orders.put(order.orderNum, order);
        return ok(order.paid ? "支付成功" : "下单成功", new JSONObject().put("orderNum", order.orderNum)
                .put("payString", payString).put("payStatus", order.paid ? 1 : 0));
    }

    /** A minor's single payment: none uncertified or under 8, at most 50 yuan under 16, 100 yuan under 18. */
    private JSONObject minorCheck(User user, long amountFen) throws Exception {
        if (user == null) {
            return fail("1003", "用户不存在");
        }
        if (user.certif != 1) {
            return fail("3001", "根据国家规定，未实名认证的用户无法充值");
        }
        if (user.age < 8) {
            return fail("3002", "根据国家规定，未满8周岁的用户无法充值");
        }
        if (user.age < 16 && amountFen > 5000) {
            return fail("3003", "根据国家规定，未满16周岁的用户单次充值不得超过50元");
        }
        if (user.age < 18 && amountFen > 10000) {
            return fail("3004", "根据国家规定，未满18周岁的用户单次充值不得超过100元");
        }
        return ok("校验通过", new JSONObject());
    }

    private JSONObject loginData(User user) throws Exception {
        return new JSONObject().put("userId", user.userId).put("username", user.username).put("mobile", user.mobile)
                .put("certif", user.certif).put("age", user.age).put("access_token", user.token)
                .put("game_id", "1").put("box_url", url() + "box/index.html");
    }

    private User byMobile(String mobile) {
        for (User user : users.values()) {
            if (mobile.equals(user.mobile)) {
                return user;
            }
        }
        return null;
    }

    private User byId(String userId) {
        for (User user : users.values()) {
            if (user.userId.equals(userId)) {
                return user;
            }
        }
        return null;
    }

    private User byToken(String token) {
        for (User user : users.values()) {
            if (user.token.equals(token)) {
                return user;
            }
        }
        return null;
    }

    static JSONObject ok(String message, Object data) throws Exception {
        return new JSONObject().put("code", "0").put("message", message).put("data", data);
    }

    static JSONObject fail(String code, String message) throws Exception {
        return new JSONObject().put("code", code).put("message", message);
    }

    /** The HMAC-SHA256 sign over the sorted non-empty, non-null fields, as the SDK signs them. */
    private String sign(JSONObject p) throws Exception {
        List<String> keys = new ArrayList<>();
        for (java.util.Iterator<String> it = p.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            if (!key.equals("sign") && !p.isNull(key) && p.optString(key).length() > 0) {
                sb.append(key).append('=').append(p.optString(key)).append('&');
            }
        }
        sb.append("key=").append(signKey);
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(signKey.getBytes("UTF-8"), "HmacSHA256"));
        return hex(mac.doFinal(sb.toString().getBytes("UTF-8")));
    }

    static byte[] md5(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }

    static void parseForm(String form, Map<String, String> into) throws Exception {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }
}
