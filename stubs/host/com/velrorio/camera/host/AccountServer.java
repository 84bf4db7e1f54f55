// Replacement for the app's account server (api/doRegister, dologin, updatePsw, delAccount, updateVip,
// queryVipPriceByKey; users in memory), plus the stand-in for WeChat's pay server (pay/unifiedorder),
// which answers unpaid unless a test calls setPaid(true), and for WeChat's sign-in API (sns/oauth2/access_token,
// sns/userinfo: a code gives an openid and a token made from it, the token gives the openid and a nickname).
package com.velrorio.camera.host;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountServer {
    private static volatile boolean paid;
    private final int port;
    private final Map<String, Account> users = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>(); // WeChat access_token -> openid
    private final Gson gson = new Gson();
    private HttpServer server;

    /** A user as the app's model User reads it (the password is never sent back). */
    private static class Account {
        String username, nickName, loginType, vipType, vipDay, orderNo;
        int isVip;
        transient String pwd;
    }

    private static class Plan {
        final String productName, productPrice, productOriginalPrice;

        Plan(String name, String price, String originalPrice) {
            productName = name;
            productPrice = price;
            productOriginalPrice = originalPrice;
        }
    }

    public AccountServer(int port) {
        this.port = port;
    }

    /** Makes the pay stand-in answer paid (true) or unpaid (false, the default). */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public void start() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/api/", ex -> reply(ex, "application/json; charset=utf-8", gson.toJson(api(
                ex.getRequestURI().getPath().substring(5), form(read(ex) + "&" + ex.getRequestURI().getRawQuery())))));
        server.createContext("/sns/", ex -> reply(ex, "application/json; charset=utf-8", gson.toJson(sns(
                ex.getRequestURI().getPath().substring(5), form(String.valueOf(ex.getRequestURI().getRawQuery()))))));
        server.createContext("/pay/unifiedorder", ex -> reply(ex, "text/xml; charset=utf-8", unifiedOrder(read(ex))));
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private synchronized Map<String, Object> api(String name, Map<String, String> p) {
        String username = p.getOrDefault("username", "");
        Account user = users.get(username);
        switch (name) {
            case "doRegister":
                if (username.isEmpty() || p.getOrDefault("pwd", "").isEmpty()) return answer(0, "账号或密码为空", null);
                if (user != null) return answer(1, "账号已存在", null);
                user = new Account();
                user.username = username;
                user.pwd = p.get("pwd");
                user.loginType = p.getOrDefault("loginType", "1");
                user.nickName = p.getOrDefault("nickName", username);
                user.vipType = "";
                users.put(username, user);
                return answer(200, "注册成功", user);
            case "dologin":
                if (user == null || !user.pwd.equals(p.get("pwd"))) return answer(0, "账号或密码错误", null);
                return answer(200, "登录成功", user);
            case "updatePsw":
                if (user == null || !user.pwd.equals(p.get("oldPsw"))) return answer(0, "原密码错误", null);
                if (p.getOrDefault("newPsw", "").isEmpty()) return answer(0, "新密码为空", null);
                user.pwd = p.get("newPsw");
                return answer(200, "修改成功", user);
            case "delAccount":
                if (user == null || !user.pwd.equals(p.get("password"))) return answer(0, "账号或密码错误", null);
                users.remove(username);
                return answer(200, "注销成功", null);
            case "updateVip":
                if (user == null || !user.pwd.equals(p.get("psw"))) return answer(0, "账号或密码错误", null);
                String type = p.getOrDefault("vipType", "");
                if (!Arrays.asList("0", "1", "2").contains(type)) return answer(0, "会员类型错误", null);
                user.isVip = 1;
                user.vipType = type;
                user.vipDay = "0".equals(type) ? "" : "1".equals(type) ? "365" : "30";
                user.orderNo = p.get("orderNo");
                return answer(200, "开通成功", user);
            case "queryVipPriceByKey":
                List<Plan> plans = Arrays.asList(new Plan("永久会员", "68", "198"),
                        new Plan("年度会员", "38", "98"), new Plan("月度会员", "18", "38"));
                return answer(200, "", plans);
            default:
                return answer(404, "接口不存在", null);
        }
    }

    /** WeChat's sign-in API: a code gives an openid and an access_token; the token, with its openid, gives the user. */
    private synchronized Map<String, Object> sns(String name, Map<String, String> p) {
        Map<String, Object> map = new LinkedHashMap<>();
        String code = p.getOrDefault("code", ""), openid = p.getOrDefault("openid", "");
        // Real WeChat also requires appid, secret and grant_type and accepts a code only once;
        // here any non-empty code works, again and again, giving the same openid each time.
        if (name.equals("oauth2/access_token") && !code.isEmpty()) {
            map.put("openid", "wx_" + code);
            map.put("access_token", "at_" + code);
            tokens.put("at_" + code, "wx_" + code);
        } else if (name.equals("userinfo") && !openid.isEmpty() && openid.equals(tokens.get(p.get("access_token")))) {
            map.put("openid", openid);
            map.put("nickname", "微信用户" + openid.substring(3));
        } else {
            map.put("errcode", "40029");
        }
        return map;
    }

    private static Map<String, Object> answer(int code, String msg, Object obj) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("code", code);
        map.put("msg", msg);
        if (obj != null) map.put("obj", obj);
        return map;
    }

    /** WeChat's unified order: checks the fields an order needs, then answers unpaid unless setPaid(true). */
    private static String unifiedOrder(String xml) {
        Map<String, String> order = new HashMap<>();
        Matcher m = Pattern.compile("<(\\w+)>(?:<!\\[CDATA\\[)?(.*?)(?:]]>)?</\\1>", Pattern.DOTALL)
                .matcher(xml.replaceAll("^\\s*<xml>|</xml>\\s*$", ""));
        while (m.find()) order.put(m.group(1), m.group(2));
        // Only presence is checked: the real WeChat unified order also verifies sign against the
        // merchant key, while here any non-empty sign passes.
        for (String key : new String[]{"appid", "mch_id", "nonce_str", "out_trade_no", "total_fee", "trade_type", "sign"}) {
            if (order.getOrDefault(key, "").isEmpty()) {
                return "<xml><return_code>FAIL</return_code><return_msg>缺少参数" + key + "</return_msg></xml>";
            }
        }
        if (!paid) {
            return "<xml><return_code>SUCCESS</return_code><result_code>FAIL</result_code>"
                    + "<err_code>ORDERNOTPAID</err_code><err_code_des>未支付</err_code_des></xml>";
        }
        return "<xml><return_code>SUCCESS</return_code><result_code>SUCCESS</result_code><prepay_id>wx"
                + System.currentTimeMillis() + "</prepay_id><trade_type>APP</trade_type></xml>";
    }

    private static String read(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return map;
    }

    private static void reply(HttpExchange ex, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
