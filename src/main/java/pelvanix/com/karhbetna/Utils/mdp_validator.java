/*
 * Accepts the field only when its text is longer than five characters, so six passes and five
 * fails.
 */
package pelvanix.com.karhbetna.Utils;

import android.widget.EditText;

import com.andreabaccega.formedittextvalidator.Validator;

public class mdp_validator extends Validator {
    public mdp_validator(String customErrorMessage) {
        super(customErrorMessage);
    }

    @Override
    public boolean isValid(EditText et) {
        return et.getText().length()>5;
    }
}
