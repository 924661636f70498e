package in.impulse.utils;

import android.util.Patterns;
import android.widget.EditText;

public class InputValidator {
    /**
     * messageId 1 checks email, 2 alphanumeric, 3 non-empty. Any other value leaves validity
     * false, so the error is shown.
     */
    public static String validateInput(int messageId, EditText field, String errorMessage) {
        // Input is trimmed first, so whitespace-only text fails rule 3.
        String input = field.getText().toString().trim();
        boolean validity = false;
        switch (messageId) {
            case 1:
                validity = isValidEmail(input);
                break;
            case 2:
                // Text must not be empty and should contain only alphanumeric characters and spaces.
                validity = isAlphanumeric(input);
                break;
            case 3:
                validity = !InputValidator.isEmpty(input);
                break;
        }

        if (validity) {
            field.setError(null);
        } else {
            field.setError(errorMessage);
            // Null tells the caller validation failed. Otherwise the trimmed text is returned.
            input = null;
        }
        return input;
    }

    public static boolean isValidEmail(String input) {
        boolean result = false;
        if (input != null)
            result = Patterns.EMAIL_ADDRESS.matcher(input).matches();
        return result;
    }

    public static boolean isEmpty(String input) {
        boolean result = true;
        // Not empty when non-null with at least one character.
        if ((input != null) && (input.length() != 0))
            result = false;
        return result;
    }

    public static boolean isAlphanumeric(String input) {
        boolean result = true;
        // Empty text is not valid.
        if (isEmpty(input))
            result = false;
        else {
            // Must contain only alphanumerics and spaces.
            result = !input.matches("^.*[^a-zA-Z0-9 ].*$");
        }
        return result;
    }
}
