package com.zenbevio.secure.util;

/**
 * Groups the digits of a card number (4 4 4 4 3) or a mobile number (3 4 4) with spaces, keeping
 * the cursor after the same digit it followed.
 */
public final class InputFormatter {

    /** A text and the cursor position in it. */
    public static class FormattedText {
        public String text;
        public int position;

        public FormattedText(String text, int position) {
            this.text = text;
            this.position = position;
        }
    }

    private InputFormatter() {
    }

    public static void formatCardNumber(FormattedText t) {
        group(t, new int[]{4, 4, 4, 4, 3});
    }

    public static void formatMobile(FormattedText t) {
        group(t, new int[]{3, 4, 4});
    }

    private static void group(FormattedText t, int[] groups) {
        int max = 0;
        for (int g : groups) {
            max += g;
        }
        int cursor = Math.max(0, Math.min(t.position, t.text.length()));
        int digitsBefore = 0;
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < t.text.length() && digits.length() < max; i++) {
            char c = t.text.charAt(i);
            if (c >= '0' && c <= '9') {
                digits.append(c);
                if (i < cursor) {
                    digitsBefore++;
                }
            }
        }
        StringBuilder out = new StringBuilder();
        int position = 0;
        int next = 0;
        int group = 0;
        for (int i = 0; i < digits.length(); i++) {
            if (i == next + groups[group] && group < groups.length - 1) {
                next += groups[group++];
                out.append(' ');
            }
            out.append(digits.charAt(i));
            if (i < digitsBefore) {
                position = out.length();
            }
        }
        t.text = out.toString();
        t.position = position;
    }
}
