package app.util;

import android.util.Patterns;

/**
 * Checks of the values a member types into profile and support forms.
 */
public class ProfileValidator {

    /** Area codes of the first letter of a Taiwanese national ID, A to Z. */
    private static final int[] AREA_CODES = {10, 11, 12, 13, 14, 15, 16, 17, 34, 18, 19, 20, 21,
            22, 35, 23, 24, 25, 26, 27, 28, 29, 32, 30, 31, 33};

    public boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * A Taiwanese national ID number: a letter, 1 or 2, then eight digits, the last being the
     * check digit. For example "A123456789" is valid.
     */
    public boolean isValid(String idNumber) {
        if (idNumber == null || !idNumber.toUpperCase().matches("[A-Z][12][0-9]{8}")) {
            return false;
        }
        String value = idNumber.toUpperCase();
        int area = AREA_CODES[value.charAt(0) - 'A'];
        int sum = area / 10 + (area % 10) * 9;
        for (int i = 1; i < 9; i++) {
            sum += (value.charAt(i) - '0') * (9 - i);
        }
        sum += value.charAt(9) - '0';
        return sum % 10 == 0;
    }
}
