/*
 * WeChat pay runs in two steps on one worker thread. First it builds a signed XML unified order,
 * posts it with OkHttp and parses the reply into a map. Given a prepay id, it then signs a PayReq
 * and sends it through a fresh IWXAPI on the UI thread. The listener waits in a static field until
 * onPayResult delivers the answer once, and getPayAppId exposes the app id of the last request.
 */
package com.velrorio.camera.loginAndVip.wechatpay;

import android.app.Activity;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.velrorio.camera.R;
import com.velrorio.camera.loginAndVip.MD5Util;

import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * WeChat APP pay: signed unified order to the pay server (R.string.wechat_pay_url), then a PayReq
 * through the WeChat SDK. WeChat's answer comes back through wxapi.WXPayEntryActivity to onPayResult.
 */
public class WechatPayTools {
    /**
     * Matches one element, with or without a CDATA wrapper; DOTALL lets a value span lines.
     */
    private static final Pattern XML_ITEM = Pattern.compile("<(\\w+)>(?:<!\\[CDATA\\[)?(.*?)(?:]]>)?</\\1>", Pattern.DOTALL);
    /**
     * Static and overwritten by each payment, so only the latest payment's listener gets an
     * answer.
     */
    private static OnRequestListener payListener;
    private static String payAppId;

    public static void wechatPayUnifyOrder(Activity activity, String appId, String mchId, String apiKey,
                                           WechatModel model, OnRequestListener listener) {
        String url = activity.getString(R.string.wechat_pay_url);
        new Thread(() -> {
            Map<String, String> result;
            try {
                Map<String, String> params = new TreeMap<>();
                params.put("appid", appId);
                params.put("mch_id", mchId);
                params.put("nonce_str", nonce());
                params.put("body", model.body);
                params.put("out_trade_no", model.outTradeNo);
                params.put("total_fee", model.price);
                params.put("spbill_create_ip", "127.0.0.1");
                params.put("notify_url", model.notifyUrl);
                params.put("trade_type", "APP");
                // Signed before sign is added, over the same non-empty values that the XML below
                // sends.
                params.put("sign", sign(params, apiKey));
                StringBuilder xml = new StringBuilder("<xml>");
                for (Map.Entry<String, String> e : params.entrySet()) {
                    // Empty values are left out, as sign does, so the server's check covers the
                    // same fields.
                    if (!TextUtils.isEmpty(e.getValue())) {
                        xml.append('<').append(e.getKey()).append("><![CDATA[").append(e.getValue())
                                .append("]]></").append(e.getKey()).append('>');
                    }
                }
                xml.append("</xml>");
                Request request = new Request.Builder().url(url)
                        .post(RequestBody.create(xml.toString(), MediaType.get("text/xml; charset=utf-8"))).build();
                try (Response response = new OkHttpClient().newCall(request).execute()) {
                    result = parseXml(response.body().string());
                }
            } catch (Exception e) {
                // Network and parse failures, like the two server errors below, are reported on
                // this worker thread; only the success path goes through the UI thread.
                listener.onCallback(-1, "网络异常，请重试！");
                return;
            }
            // return_code covers the call itself and result_code covers the order; both must be
            // SUCCESS and a prepay_id must be present.
            if (!"SUCCESS".equals(result.get("return_code"))) {
                listener.onCallback(-1, or(result.get("return_msg"), "支付失败"));
                return;
            }
            String prepayId = result.get("prepay_id");
            if (!"SUCCESS".equals(result.get("result_code")) || TextUtils.isEmpty(prepayId)) {
                listener.onCallback(-1, or(result.get("err_code_des"), "支付失败"));
                return;
            }
            PayReq req = new PayReq();
            req.appId = appId;
            req.partnerId = mchId;
            req.prepayId = prepayId;
            req.packageValue = "Sign=WXPay";
            req.nonceStr = nonce();
            // Uses seconds, not milliseconds: 12345 ms gives "12".
            req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
            // The second signature uses WeChat's lower-case keys, not the PayReq field names.
            Map<String, String> signParams = new TreeMap<>();
            signParams.put("appid", req.appId);
            signParams.put("partnerid", req.partnerId);
            signParams.put("prepayid", req.prepayId);
            signParams.put("package", req.packageValue);
            signParams.put("noncestr", req.nonceStr);
            signParams.put("timestamp", req.timeStamp);
            req.sign = sign(signParams, apiKey);
            activity.runOnUiThread(() -> {
                IWXAPI api = WXAPIFactory.createWXAPI(activity, appId, false);
                api.registerApp(appId);
                // Stored right before sendReq, so it is in place before WeChat can answer.
                payListener = listener;
                payAppId = appId;
                api.sendReq(req);
            });
        }).start();
    }

    /** Upper-case MD5 of the non-empty params sorted by key as k=v&amp;...&amp;key=apiKey. */
    static String sign(Map<String, String> params, String apiKey) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            // sign is skipped, so a map that already holds its signature gives the same result.
            // For example, {appid=a, body=, mch_id=m} with key K hashes "appid=a&mch_id=m&key=K".
            if (!TextUtils.isEmpty(e.getValue()) && !"sign".equals(e.getKey())) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        return MD5Util.md5(sb.append("key=").append(apiKey).toString()).toUpperCase();
    }

    private static Map<String, String> parseXml(String xml) {
        Map<String, String> map = new TreeMap<>();
        // The outer tags are cut first. Otherwise the pattern would match the whole xml element as
        // one item, and the loop would never reach the fields inside. A reply wrapping return_code
        // as CDATA SUCCESS yields return_code=SUCCESS.
        Matcher m = XML_ITEM.matcher(xml.replaceAll("^\\s*<xml>|</xml>\\s*$", ""));
        while (m.find()) {
            map.put(m.group(1), m.group(2));
        }
        return map;
    }

    private static String nonce() {
        // Produces 32 hex characters from the clock and a random number.
        return MD5Util.md5(System.nanoTime() + ":" + Math.random());
    }

    private static String or(String s, String fallback) {
        return TextUtils.isEmpty(s) ? fallback : s;
    }

    /** The app id of the last PayReq (for the entry activity's IWXAPI). */
    public static String getPayAppId() {
        return payAppId;
    }

    /** Hands WeChat's pay answer to the listener of the last PayReq (once). */
    public static void onPayResult(int error, String msg) {
        OnRequestListener listener = payListener;
        // Cleared before the call, so a repeated answer finds no listener.
        payListener = null;
        if (listener != null) {
            listener.onCallback(error, msg);
        }
    }
}
