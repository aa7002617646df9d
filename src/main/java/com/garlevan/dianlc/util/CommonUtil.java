package com.garlevan.dianlc.util;

import android.content.Context;
import android.os.SystemClock;

import com.garlevan.dianlc.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 通用工具：金额、利率、日期格式和防重复点击
 */
public class CommonUtil {
    /** The server's date format. */
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final long FAST_CLICK_MILLIS = 500;
    private static long lastClickTime = 0;

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** Two decimals, e.g. 95 gives "95.00". */
    public static String formatAmount(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    /** An amount string in yuan with two decimals; a string that is not a number stays as it is. */
    public static String formatAmount(String amount, Context context) {
        try {
            return context.getString(R.string.aim_common_amount_yuan, formatAmount(Double.parseDouble(amount)));
        } catch (NumberFormatException e) {
            return amount;
        }
    }

    /** A yearly rate in percent with two decimals, e.g. "8.5" gives "8.50". */
    public static String formatRate(String rate) {
        try {
            return formatAmount(Double.parseDouble(rate));
        } catch (NumberFormatException e) {
            return rate;
        }
    }

    /** The date part of a server date, e.g. "2026-12-01 10:00:00" gives "2026-12-01". */
    public static String formatDate(String date) {
        long millis = parseDateMillis(date);
        return millis == 0 ? date : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
    }

    /** Milliseconds of a server date, 0 when it does not parse. */
    public static long parseDateMillis(String date) {
        try {
            return new SimpleDateFormat(DATE_TIME, Locale.US).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static String getCurrentTime() {
        return new SimpleDateFormat(DATE_TIME, Locale.US).format(new Date());
    }

    /** True for a tap that follows the previous one within FAST_CLICK_MILLIS. */
    public static boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = lastClickTime != 0 && now - lastClickTime < FAST_CLICK_MILLIS;
        lastClickTime = now;
        return fast;
    }

    /** The name of interest type 1, 2 ..., "" for an unknown type. */
    public static String getInterestTypeName(int interestType, Context context) {
        String[] names = context.getResources().getStringArray(R.array.aim_interest_types);
        return interestType >= 1 && interestType <= names.length ? names[interestType - 1] : "";
    }

    /** The profit of amount at a yearly rate in percent over days, on a 365-day year. */
    public static double calcExpectProfit(double rate, int amount, int days) {
        return amount * rate / 100 * days / 365;
    }
}
