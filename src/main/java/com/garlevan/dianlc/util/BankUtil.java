package com.garlevan.dianlc.util;

import android.content.Context;

import com.garlevan.dianlc.R;

/**
 * 银行编号和银行名称
 */
public class BankUtil {

    /** The name listed beside bankNo, or bankNo itself when it is not listed. */
    public static String getBankName(String bankNo, Context context) {
        String[] codes = context.getResources().getStringArray(R.array.aim_bank_codes);
        String[] names = context.getResources().getStringArray(R.array.aim_bank_names);
        for (int i = 0; i < codes.length; i++) {
            if (codes[i].equals(bankNo)) {
                return names[i];
            }
        }
        return bankNo;
    }
}
