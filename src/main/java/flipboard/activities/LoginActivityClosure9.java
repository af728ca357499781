/*
 * Keeps the login button's enabled state and look in step with the username and password fields.
 */
package flipboard.activities;

import android.text.Editable;
import android.text.TextWatcher;

import flipboard.app.R;

final class LoginActivityClosure9 implements TextWatcher {
    final LoginActivity activity;

    LoginActivityClosure9(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Both fields are read directly instead of using s, so the result is correct whichever
        // field changed. For example, username "a" with an empty password gives false.
        this.activity.loginButton.setEnabled(this.activity.usernameField.length() > 0 && this.activity.passwordField.length() > 0);
        if (this.activity.loginButton.isEnabled()) {
            // An enabled button gets a solid link-blue background with white text.
            this.activity.loginButton.setBackgroundColor(this.activity.getResources().getColor(R.color.link_blue));
            this.activity.loginButton.setTextColor(this.activity.getResources().getColor(R.color.white));
            return;
        }
        // A disabled button goes back to the outlined rectangle drawable with light gray text.
        this.activity.loginButton.setBackgroundResource(R.drawable.rectangle_button);
        this.activity.loginButton.setTextColor(this.activity.getResources().getColor(R.color.gray_light));
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
