package com.belremex.sdk.android.common.ext;

/**
 * Checks a vehicle identification number by the standard rules: 17 characters from digits and
 * the letters other than I, O and Q, whose ninth character is the check digit (0-9 or X) of the
 * weighted sum of the transliterated characters modulo 11.
 */
public class VinValidator {

    private static final int VIN_LENGTH = 17;
    private static final int CHECK_DIGIT_INDEX = 8;
    /**
     * Weight 0 at the check digit, so its own value does not count toward the sum.
     */
    private static final int[] WEIGHTS = {8, 7, 6, 5, 4, 3, 2, 10, 0, 9, 8, 7, 6, 5, 4, 3, 2};
    /** Values of the letters A..Z; I, O and Q are not allowed and marked -1. */
    private static final int[] LETTER_VALUES = {1, 2, 3, 4, 5, 6, 7, 8, -1, 1, 2, 3, 4, 5, -1, 7, -1, 9,
            2, 3, 4, 5, 6, 7, 8, 9};

    public boolean validate(String vin) {
        if (vin == null || vin.length() != VIN_LENGTH) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < VIN_LENGTH; i++) {
            int value = transliterate(vin.charAt(i));
            if (value < 0) {
                return false;
            }
            sum += value * WEIGHTS[i];
        }
        int remainder = sum % 11;
        // A remainder of 10 is written X, e.g. sum 351 gives 351 % 11 = 10, so X.
        char expected = remainder == 10 ? 'X' : (char) ('0' + remainder);
        return vin.charAt(CHECK_DIGIT_INDEX) == expected;
    }

    private static int transliterate(char c) {
        if (c >= '0' && c <= '9') {
            return c - '0';
        }
        if (c >= 'A' && c <= 'Z') {
            // Lowercase letters are rejected, not uppercased.
            return LETTER_VALUES[c - 'A'];
        }
        return -1;
    }
}
