/*
 * Builds Alipay order pieces. buildOrderParamMap fills the request fields, buildOrderParam gives
 * their URL-encoded query form, and getSign signs the same fields unencoded. Both go through join,
 * which sorts keys, so the signed text and the sent text list fields in the same order.
 */
package com.velrorio.camera.loginAndVip.alipay;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds and signs Alipay's app-pay order string (alipay.trade.app.pay).
 */
public class OrderInfoUtil {

    /** price is in yuan; packageName goes into the order body. */
    public static Map<String, String> buildOrderParamMap(String appId, boolean rsa2, String packageName,
                                                         String price, String subject, String outTradeNo) {
        Map<String, String> map = new HashMap<>();
        map.put("app_id", appId);
        // biz_content is JSON text built by concatenation, with a 30-minute timeout and the
        // quick-pay product code.
        map.put("biz_content", "{\"timeout_express\":\"30m\",\"product_code\":\"QUICK_MSECURITY_PAY\",\"total_amount\":\""
                + price + "\",\"subject\":\"" + subject + "\",\"body\":\"" + packageName + "\",\"out_trade_no\":\"" + outTradeNo + "\"}");
        map.put("charset", "utf-8");
        map.put("method", "alipay.trade.app.pay");
        map.put("sign_type", rsa2 ? "RSA2" : "RSA");
        // Formatted in the device's default time zone.
        map.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        map.put("version", "1.0");
        return map;
    }

    /** Sorted k=URL-encoded v joined by &amp;. */
    public static String buildOrderParam(Map<String, String> map) {
        return join(map, true);
    }

    /** "sign=" + URL-encoded signature of the sorted raw k=v string; an empty key gives an empty signature. */
    public static String getSign(Map<String, String> map, String rsaKey, boolean rsa2) {
        String sign = "";
        if (rsaKey != null && !rsaKey.isEmpty()) {
            try {
                Signature signature = Signature.getInstance(rsa2 ? "SHA256WithRSA" : "SHA1WithRSA");
                signature.initSign(KeyFactory.getInstance("RSA")
                        .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(rsaKey, Base64.DEFAULT))));
                signature.update(join(map, false).getBytes("UTF-8"));
                // NO_WRAP keeps the Base64 on one line so it can be URL-encoded as a single value.
                sign = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
            } catch (Exception e) {
                // A bad key or a signing error is only printed; sign stays empty and the result is
                // just "sign=".
                e.printStackTrace();
            }
        }
        return "sign=" + encode(sign);
    }

    private static String join(Map<String, String> map, boolean encode) {
        StringBuilder sb = new StringBuilder();
        // Copying into a TreeMap gives ascending key order whatever map is passed. For example,
        // {b=x y, a=1} joins as a=1&b=x+y when encoded, or a=1&b=x y when raw.
        for (Map.Entry<String, String> e : new TreeMap<>(map).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // A null value becomes an empty value, so its key is never dropped.
            String value = e.getValue() == null ? "" : e.getValue();
            sb.append(e.getKey()).append('=').append(encode ? encode(value) : value);
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this fallback is not expected to run.
            return s;
        }
    }
}
