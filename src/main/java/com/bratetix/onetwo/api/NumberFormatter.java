package com.bratetix.onetwo.api;

import android.text.TextUtils;

import lib.util.NumberUtil;

public class NumberFormatter {

    /**
     * String length, not value, picks the unit: over 8 chars gives 亿 and over 4 gives 万. For
     * example, 123456789 / 1e8 = 1.23456789, formatted with pattern 0.00. Null or empty gives "0",
     * and a string that fails to parse comes back unchanged.
     */
    public static final String formatCount(String numberStr) {
        if (TextUtils.isEmpty(numberStr)) {
            return "0";
        }
        if (numberStr.length() > 8) {
            try {
                return NumberUtil.format(Long.parseLong(numberStr) / (1e8), "0.00") + "亿";
            } catch (Exception e) {
                return numberStr;
            }
        }
        if (numberStr.length() > 4) {
            try {
                return NumberUtil.format(Long.parseLong(numberStr) / (1e4), "0.00") + "万";
            } catch (Exception e) {
                return numberStr;
            }
        }
        return numberStr;
    }

    /**
     * Same rule, but over 6 chars gives 百万: 1234567 / 1e6 = 1.234567. Strings of up to 6 chars
     * come back as they are.
     */
    public static final String formatCountLarge(String numberStr) {
        if (TextUtils.isEmpty(numberStr)) {
            return "0";
        }
        if (numberStr.length() > 8) {
            try {
                return NumberUtil.format(Long.parseLong(numberStr) / (1e8), "0.00") + "亿";
            } catch (Exception e) {
                return numberStr;
            }
        }
        if (numberStr.length() > 6) {
            try {
                return NumberUtil.format(Long.parseLong(numberStr) / (1e6), "0.00") + "百万";
            } catch (Exception e) {
                return numberStr;
            }
        }
        return numberStr;
    }
}
