package com.garlevan.dianlc.util;

/**
 * 手机号校验
 */
public class PhoneValidator {

    /** An 11-digit mobile number starting with 13 to 19. */
    public static boolean isValidPhone(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }
}
