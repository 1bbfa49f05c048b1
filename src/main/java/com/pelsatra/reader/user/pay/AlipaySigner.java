/*
 * Builds the order string for an Alipay app payment. buildOrderParams fills a map with the fixed
 * payment fields. toQueryString turns that map into sorted key=URL-encoded-value pairs, and
 * signParams signs the same sorted pairs unencoded and returns the "sign=" part. Both serialisers
 * sort the keys themselves, so the map's insertion order never reaches the output. The caller must
 * pass the same map to both so the signed text matches the sent fields, and the same rsa2 flag so
 * sign_type agrees with the digest used.
 */
package com.pelsatra.reader.user.pay;

import android.util.Base64;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Builds and signs the order string handed to the Alipay SDK (app pay, alipay.trade.app.pay).
 * The order string is toQueryString(params) + "&" + signParams(params, key, rsa2).
 */
public class AlipaySigner {

    /**
     * The order fields of one app payment.
     */
    public static Map<String, String> buildOrderParams(String appId, String orderId, double amount, String notifyUrl,
                                                       String subject, boolean rsa2) {
        // The insertion order kept here does not matter, because toQueryString and signParams sort
        // the keys before writing.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("app_id", appId);
        // biz_content is one JSON string built by concatenation. The amount is formatted with
        // Locale.US to two decimals, so 9.5 becomes "9.50" with a dot whatever the device locale.
        params.put("biz_content", "{\"timeout_express\":\"30m\",\"product_code\":\"QUICK_MSECURITY_PAY\",\"total_amount\":\""
                + String.format(Locale.US, "%.2f", amount) + "\",\"subject\":\"" + subject + "\",\"body\":\"" + subject
                + "\",\"out_trade_no\":\"" + orderId + "\"}");
        params.put("charset", "utf-8");
        params.put("method", "alipay.trade.app.pay");
        params.put("sign_type", rsa2 ? "RSA2" : "RSA");
        // The timestamp is taken when the map is built and is formatted with the device's default
        // locale and time zone.
        params.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
        params.put("version", "1.0");
        params.put("notify_url", notifyUrl);
        return params;
    }

    /**
     * key=URL-encoded value pairs, sorted by key, joined by "&".
     */
    public static String toQueryString(Map<String, String> params) {
        List<String> keys = new ArrayList<>(params.keySet());
        // Natural String order puts the keys as app_id, biz_content, charset, method, notify_url,
        // sign_type, timestamp, version, which is the order both outputs use.
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Each value goes through encode, so a null value is written as an empty value.
            sb.append(key).append('=').append(encode(params.get(key)));
        }
        return sb.toString();
    }

    /**
     * "sign=" + the URL-encoded Base64 signature of the sorted, unencoded key=value pairs
     * (SHA256withRSA for RSA2, SHA1withRSA otherwise) made with the PKCS#8 private key.
     */
    public static String signParams(Map<String, String> params, String privateKeyPkcs8, boolean rsa2) {
        List<String> keys = new ArrayList<>(params.keySet());
        Collections.sort(keys);
        StringBuilder content = new StringBuilder();
        for (String key : keys) {
            if (content.length() > 0) {
                content.append('&');
            }
            // The signed text is the query string before URL-encoding, so it differs from
            // toQueryString only in the encoding of the values.
            content.append(key).append('=').append(params.get(key));
        }
        // If any step below throws (bad Base64, bad key, missing algorithm), sign stays empty and
        // the result is just "sign=".
        String sign = "";
        try {
            // The key text is the Base64 of a PKCS#8 DER key; Base64.DEFAULT accepts line breaks
            // in it.
            PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.decode(privateKeyPkcs8, Base64.DEFAULT));
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(spec);
            Signature signature = Signature.getInstance(rsa2 ? "SHA256withRSA" : "SHA1withRSA");
            signature.initSign(key);
            signature.update(content.toString().getBytes("UTF-8"));
            // NO_WRAP keeps newlines out of the signature before it is URL-encoded.
            sign = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "sign=" + encode(sign);
    }

    /**
     * Encodes as UTF-8 form encoding (a space becomes "+") and treats null as "". If encoding
     * throws, the raw value is returned.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }
}
