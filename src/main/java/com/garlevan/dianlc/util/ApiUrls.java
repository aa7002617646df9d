/*
 * Builds request addresses by appending a fixed path to AppConfig.baseUrl, and request bodies as
 * JSONObjects from name and value pairs. The URL getters only concatenate strings, so any path
 * value or query parameter goes in exactly as passed. Every body builder goes through params.
 */
package com.garlevan.dianlc.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器接口地址和请求参数
 */
public class ApiUrls {

    /**
     * Plain concatenation: every path here starts with a slash, so e.g. getProductDetailUrl("12")
     * gives baseUrl followed by /products/12.
     */
    private static String url(String path) {
        return AppConfig.baseUrl + path;
    }

    public static String bannerUrl() {
        return url("/banners");
    }

    public static String bulletinUrl() {
        return url("/bulletin");
    }

    public static String homeProductsUrl() {
        return url("/products");
    }

    public static String newUserUrl() {
        return url("/products/newUser");
    }

    public static String aboutUsUrl() {
        return url("/pages/about");
    }

    public static String securityUrl() {
        return url("/pages/security");
    }

    public static String messageUrl() {
        return url("/pages/messages");
    }

    public static String getPayDealUrl() {
        return url("/pages/payDeal");
    }

    public static String getProductDetailUrl(String productId) {
        return url("/products/" + productId);
    }

    /**
     * The number is appended without URL encoding, e.g. 13812345678 gives baseUrl followed by
     * /salt?cellphone=13812345678.
     */
    public static String getSaltUrl(String cellphone) {
        return url("/salt?cellphone=" + cellphone);
    }

    public static String getLoginUrl() {
        return url("/login");
    }

    public static String getAssetUrl() {
        return url("/asset");
    }

    public static String getMyFinanceUrl() {
        return url("/finance");
    }

    public static String getOrderUrl() {
        return url("/orders");
    }

    /**
     * Same /orders path as the no-argument overload, with the order number as one more segment;
     * getTradeUrl adds /trade after it.
     */
    public static String getOrderUrl(String orderNo) {
        return url("/orders/" + orderNo);
    }

    public static String getTradeUrl(String orderNo) {
        return url("/orders/" + orderNo + "/trade");
    }

    public static String getPayUrl() {
        return url("/pay");
    }

    public static String getRedPacketsUrl() {
        return url("/redpackets");
    }

    public static String getOtpUrl() {
        return url("/otp");
    }

    public static String getCheckOtpUrl() {
        return url("/otp/check");
    }

    public static String getNewPhoneOtpUrl() {
        return url("/otp/newPhone");
    }

    public static String getResetPhoneUrl() {
        return url("/cellphone");
    }

    public static JSONObject buildLoginParams(String cellphone, String password) {
        return params("cellphone", cellphone, "password", password);
    }

    public static JSONObject buildOrderParams(String productId, String amount) {
        return params("productId", productId, "amount", amount);
    }

    /**
     * pointAmount is the only number in the body. The other values stay strings, so the JSON
     * carries it unquoted and the rest quoted.
     */
    public static JSONObject buildPayParams(String tradeSerialNo, String password, String amount,
                                            double pointAmount, String redAmount, String redAssetId) {
        return params("tradeSerialNo", tradeSerialNo, "password", password, "amount", amount,
                "pointAmount", pointAmount, "redAmount", redAmount, "redAssetId", redAssetId);
    }

    public static JSONObject buildCheckOtpParams(String otp) {
        return params("otp", otp);
    }

    public static JSONObject buildNewPhoneOtpParams(String cellphone) {
        return params("cellphone", cellphone);
    }

    public static JSONObject buildResetPhoneParams(String cellphone, String otp) {
        return params("cellphone", cellphone, "otp", otp);
    }

    /** Builds a JSON body from name, value pairs. */
    private static JSONObject params(Object... pairs) {
        // pairs must alternate a String name and a value, with an even count; an odd count throws
        // ArrayIndexOutOfBoundsException at the last name. A null value removes the name, so that
        // key is absent from the body. A NaN or infinite double makes put throw, which is logged,
        // leaving only the pairs put before it.
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            Logger.error("ApiUrls", e.getMessage());
        }
        return json;
    }
}
