package com.garlevan.dianlc.util;

/**
 * 全局的账户和服务器设置
 */
public class AppConfig {
    /** The server every request goes to; point it at the server this app runs against. */
    public static String baseUrl = "http://127.0.0.1:8080";

    /** 1 once logged in. */
    public static int loginState = 0;
    public static int accountType = 0;
    public static String accessToken = "";

    public static String totalAsset = "";
    public static String available = "";
    public static String profit = "";
    public static String totalProfit = "";
    public static String totalCapital = "";
    public static String availablePoint = "";
}
