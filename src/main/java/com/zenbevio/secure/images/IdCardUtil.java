package com.zenbevio.secure.images;

/**
 * Checks a mainland ID card number: 15 digits, or 17 digits and the ISO 7064 check character.
 */
public final class IdCardUtil {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECKS = "10X98765432";

    private IdCardUtil() {
    }

    public static boolean isValidIdCard(String idNo) {
        if (idNo == null) {
            return false;
        }
        if (idNo.matches("[0-9]{15}")) {
            return true;
        }
        if (!idNo.matches("[0-9]{17}[0-9xX]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idNo.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECKS.charAt(sum % 11) == Character.toUpperCase(idNo.charAt(17));
    }
}
