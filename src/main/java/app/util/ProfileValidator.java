/*
 * Validates e-mail text with the platform's e-mail pattern; isValid is a second name for the same
 * check.
 */
package app.util;

import android.util.Patterns;

/**
 * Checks of the values a member types into profile and support forms.
 */
public class ProfileValidator {

    public boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** The e-mail field of the member's data form (PortfolioFormFragment): the same rule. */
    public boolean isValid(String email) {
        return isValidEmail(email);
    }
}
