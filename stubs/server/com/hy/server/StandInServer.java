// Stand-in for the SDK's account and payment server, which can't be had here. It answers each MidConfig URL
// from its own state in memory: accounts and guests, SMS and e-mail codes (it plays the gateway: lastCode reads
// what it delivered), real names, notice, more games and orders. Orders stay unpaid until markPaid. Compiled with
// the tests; the tests and the example start it on 127.0.0.1 and point MidConfig's hy.server setting at it.
package com.hy.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class StandInServer {

    static class Account {
        String username = "";
        String password = "";
        String uid;
        String phone = ""; // null: 登录应答不带 phone
        String email = "";
        String idCard;
        long bannedUntil;
    }

    private final HttpServer server;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> guests = new HashMap<>();
    private final Map<String, Account> thirds = new HashMap<>();
    private final Map<String, Account> byUid = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> delivered = new HashMap<>();
    private final Set<String> paidOrders = new HashSet<>();
    private final Random random = new Random();
    private int nextUid = 10001;
    private int nextOrder = 1;
    private boolean realNameRequired;
    private Map<String, Object> notice;
    private Map<String, Object> moreGame;

    public StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    private static StandInServer shared;

    /** The one stand-in of this class loader: started on first use, with MidConfig's hy.server setting pointed at it. */
    public static synchronized StandInServer shared() throws IOException {
        if (shared == null) {
            shared = new StandInServer();
            System.setProperty("hy.server", shared.address());
        }
        return shared;
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    // --- the test's or example's side ---

    public synchronized String lastCode(String target) {
        return delivered.get(target);
    }

    public synchronized void setRealNameRequired(boolean required) {
        realNameRequired = required;
    }

    public synchronized void setNotice(Map<String, Object> data) {
        notice = data;
    }

    public synchronized void setMoreGame(Map<String, Object> data) {
        moreGame = data;
    }

    public synchronized void markPaid(String oid) {
        paidOrders.add(oid);
    }

    public synchronized void addAccount(String username, String password, String phone, String email) {
        Account account = newAccount();
        account.username = username;
        account.password = md5(password);
        account.phone = phone;
        account.email = email;
        accounts.put(username, account);
    }

    public synchronized void ban(String username, int minutes) {
        accounts.get(username).bannedUntil = System.currentTimeMillis() + minutes * 60000L;
    }

    // --- the server ---

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), p);
        try (InputStream in = exchange.getRequestBody()) {
            parse(new String(in.readAllBytes(), StandardCharsets.UTF_8), p);
        }
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        try {
            body = answer(path.substring(path.lastIndexOf('/') + 1), p).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            body = ("{\"Code\":500,\"Message\":\"" + e.getMessage() + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parse(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private synchronized JSONObject answer(String action, Map<String, String> p) throws JSONException {
        Account token = byUid.get(p.get("access_token"));
        String oid = p.get("oid");
        switch (action) {
            case "login":
                return login(p);
            case "autoregister":
                return loginData(guest(p.get("udid")), false);
            case "register":
                return register(p);
            case "smscode":
                return smsCode(p, token);
            case "emailcode":
                return emailCode(p, token);
            case "bind":
                if (token == null) return fail(1006, "请先登录");
                if (!useCode("bind:" + p.get("phone"), p.get("smscode"))) return fail(1003, "验证码错误");
                token.phone = p.get("phone");
                return ok(new JSONObject());
            case "bindphone": {
                Account account = find(p.get("username"));
                if (account == null || !account.password.equals(p.get("password"))) return fail(1001, "用户名或密码错误");
                if (!useCode("bind:" + p.get("phone"), p.get("smscode"))) return fail(1003, "验证码错误");
                account.phone = p.get("phone");
                // 绑定后可用手机号登录
                return ok(new JSONObject().put("name", account.phone));
            }
            case "bindemail": {
                Account account = find(p.get("username"));
                if (account == null || !account.password.equals(p.get("password"))) return fail(1001, "用户名或密码错误");
                if (!useCode("bind:" + p.get("email"), p.get("smscode"))) return fail(1003, "验证码错误");
                account.email = p.get("email");
                return ok(new JSONObject());
            }
            case "unbindphone":
                if (token == null || !holds(token.phone, p.get("phone"))) return fail(1005, "手机号与账号不符");
                if (!useCode("unbind:" + token.phone, p.get("smscode"))) return fail(1003, "验证码错误");
                // verify: 只验证原手机，更换时由新的绑定替换
                if (!"true".equals(p.get("verify"))) token.phone = "";
                return ok(new JSONObject());
            case "unbindemail":
                if (token == null || !holds(token.email, p.get("email"))) return fail(1005, "邮箱与账号不符");
                if (!useCode("unbind:" + token.email, p.get("smscode"))) return fail(1003, "验证码错误");
                if (!"true".equals(p.get("verify"))) token.email = "";
                return ok(new JSONObject());
            case "password": {
                Account account = find(p.get("username"));
                if (account == null) return fail(1004, "用户不存在");
                if (!useCode("retrieve:" + p.get("username"), p.get("smscode"))) return fail(1003, "验证码错误");
                account.password = p.get("password");
                return ok(new JSONObject());
            }
            case "idcard":
                if (token == null) return fail(1006, "请先登录");
                String name = new String(Base64.getDecoder().decode(p.get("name")), StandardCharsets.UTF_8);
                token.idCard = name + "|" + p.get("idno");
                return ok(new JSONObject());
            case "notice":
                return notice == null ? ok(new JSONObject().put("show_notice", 0).put("notice_url", "").put("qqgroup", "")
                        .put("qqnum", "").put("notice_str", "")) : ok(new JSONObject(notice));
            case "more":
                return moreGame == null ? fail(1, "暂无更多游戏") : ok(new JSONObject(moreGame));
            case "unionpay":
                return ok(new JSONObject().put("tn", "TN" + oid));
            case "wxwebpay":
                return ok(new JSONObject().put("mweburl", address() + "/pay/wx?oid=" + oid));
            case "wxpay":
                return ok(new JSONObject().put("oid", oid).put("prepayid", "WX" + oid));
            case "alipayweb":
            case "alipay":
                return ok(new JSONObject().put("str", "out_trade_no=" + oid));
            case "order":
                String type = p.get("type");
                return ok(new JSONObject().put("type", type == null ? "1" : type).put("oid", "HY" + nextOrder++));
            case "wxordercheck":
            case "aliordercheck":
                return paidOrders.contains(oid) ? ok(new JSONObject()) : fail(1, "未支付");
            default:
                return fail(404, "未知请求: " + action);
        }
    }

    private JSONObject login(Map<String, String> p) throws JSONException {
        Account account;
        boolean isNew = false;
        if ("device".equals(p.get("type"))) {
            isNew = !guests.containsKey(p.get("udid"));
            account = guest(p.get("udid"));
        } else if ("third".equals(p.get("type"))) {
            String channelUserId = p.get("channelUserId");
            if (channelUserId == null || channelUserId.isEmpty()) return fail(1007, "渠道用户为空");
            account = thirds.get(channelUserId);
            if (account == null) {
                isNew = true;
                account = newAccount();
                thirds.put(channelUserId, account);
            }
        } else {
            account = find(p.get("username"));
            if (account == null || !account.password.equals(p.get("password"))) return fail(1001, "用户名或密码错误");
        }
        long left = account.bannedUntil - System.currentTimeMillis();
        if (left > 0) {
            return new JSONObject().put("Code", -1802).put("Message", "账号已被禁用")
                    .put("Data", new JSONObject().put("Minutes", (int) ((left + 59999) / 60000)));
        }
        return loginData(account, isNew);
    }

    private JSONObject register(Map<String, String> p) throws JSONException {
        String username = p.get("username");
        if (username == null || username.isEmpty()) return fail(1008, "用户名不能为空");
        if (find(username) != null) return fail(1002, "用户名已存在");
        String phone = "";
        String smscode = p.get("smscode");
        if (smscode != null && !smscode.isEmpty()) {
            for (Map.Entry<String, String> code : codes.entrySet()) {
                if (code.getKey().startsWith("register:") && code.getValue().equals(smscode)) {
                    phone = code.getKey().substring("register:".length());
                }
            }
            if (phone.isEmpty()) return fail(1003, "验证码错误");
            codes.remove("register:" + phone);
        }
        Account account = "true".equals(p.get("isbind")) ? guests.remove(p.get("udid")) : null;
        if (account == null) {
            account = newAccount();
        }
        account.username = username;
        account.password = p.get("password");
        account.phone = phone;
        accounts.put(username, account);
        return loginData(account, true);
    }

    private JSONObject smsCode(Map<String, String> p, Account token) throws JSONException {
        String phone = p.get("phone");
        switch (String.valueOf(p.get("type"))) {
            case "1":
                return send("register:", phone);
            case "2": {
                Account account = find(p.get("username"));
                if (account == null) return fail(1004, "用户不存在");
                if (account.phone.isEmpty()) return fail(1005, "账号未绑定手机");
                return send("retrieve:", p.get("username"));
            }
            case "3":
                if (token == null) return fail(1006, "请先登录");
                return send("bind:", phone);
            case "4":
                if (token == null || !holds(token.phone, phone)) return fail(1005, "手机号与账号不符");
                return send("unbind:", token.phone);
            default:
                return fail(1009, "类型错误");
        }
    }

    private JSONObject emailCode(Map<String, String> p, Account token) throws JSONException {
        String email = p.get("email");
        switch (String.valueOf(p.get("type"))) {
            case "2": {
                Account account = find(p.get("username"));
                if (account == null) return fail(1004, "用户不存在");
                if (!holds(account.email, email)) return fail(1005, "邮箱与账号不符");
                return send("retrieve:", p.get("username"));
            }
            case "3":
                if (token == null) return fail(1006, "请先登录");
                return send("bind:", email);
            case "5":
                if (token == null || !holds(token.email, email)) return fail(1005, "邮箱与账号不符");
                return send("unbind:", token.email);
            default:
                return fail(1009, "类型错误");
        }
    }

    private JSONObject send(String purpose, String target) throws JSONException {
        if (target == null || target.isEmpty()) return fail(1010, "发送对象为空");
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(purpose + target, code);
        delivered.put(target, code);
        return ok(new JSONObject());
    }

    private boolean useCode(String key, String code) {
        if (code == null || !code.equals(codes.get(key))) {
            return false;
        }
        codes.remove(key);
        return true;
    }

    private Account guest(String udid) {
        Account account = guests.get(udid);
        if (account == null) {
            account = newAccount();
            guests.put(udid, account);
        }
        return account;
    }

    private Account newAccount() {
        Account account = new Account();
        account.uid = String.valueOf(nextUid++);
        byUid.put(account.uid, account);
        return account;
    }

    // 用户名或绑定的手机号
    private Account find(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        for (Account account : accounts.values()) {
            if (name.equals(account.username) || name.equals(account.phone)) {
                return account;
            }
        }
        return null;
    }

    // 账号的手机号或邮箱，明文或登录应答中的掩码
    private static boolean holds(String stored, String given) {
        return !stored.isEmpty() && (stored.equals(given) || mask(stored).equals(given));
    }

    // 手机号留前三位与后两位，邮箱留前两位与域名
    private static String mask(String value) {
        int keep = value.contains("@") ? 2 : 3;
        int end = keep == 2 ? value.indexOf('@') : value.length() - 2;
        if (end < keep) {
            return value;
        }
        return value.substring(0, keep) + "*".repeat(end - keep) + value.substring(end);
    }

    private JSONObject loginData(Account account, boolean isNew) throws JSONException {
        JSONObject data = new JSONObject()
                .put("uid", account.uid)
                .put("phone", account.phone == null || account.phone.isEmpty() ? account.phone : mask(account.phone))
                .put("email", account.email.isEmpty() ? "" : mask(account.email))
                .put("isnew", isNew ? "1" : "0")
                .put("id_auth", realNameRequired && account.idCard == null ? "1" : "0")
                .put("hasIdAuth", account.idCard == null ? 0 : 1);
        return ok(data);
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("Code", 0).put("Message", "").put("Data", data);
    }

    private static JSONObject fail(int code, String message) throws JSONException {
        return new JSONObject().put("Code", code).put("Message", message).put("Data", new JSONObject());
    }

    private static String md5(String value) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
