package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import flipboard.app.R;
import flipboard.app.TestApp;
import flipboard.gui.FLEditText;
import flipboard.service.FlipboardManager;

/** Job 5: signing in, signing up, the account's user name and signing out. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    /** The sign-in screen as a new user reaches it: the first-launch cover's sign-in link. */
    private static LoginActivity signInScreen(String username, String password) throws Exception {
        Activity cover = TestApp.follow(TestApp.start(LaunchActivity.class, null));
        cover.findViewById(R.id.first_launch_cover_sign_in).performClick();
        LoginActivity login = (LoginActivity) TestApp.follow(cover);
        ((TextView) login.findViewById(R.id.login_username)).setText(username);
        ((TextView) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    @Test
    public void signInTakesTheUsersAccount() throws Exception {
        LoginActivity login = signInScreen("ada", "lovelace1");
        TestApp.waitFor(login::isFinishing);

        assertEquals("1001", FlipboardManager.instance.currentUser.userId);
        assertFalse(FlipboardManager.instance.isFirstLaunch());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        LoginActivity login = signInScreen("ada", "wrong");
        // the manager gives its own refusal text for the server's unauthorized codes
        String refusal = login.getString(R.string.generic_unauthorized_err_msg);
        TestApp.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && TestApp.texts(dialog.getWindow().getDecorView()).contains(refusal);
        });

        assertFalse(login.isFinishing());
        assertTrue(FlipboardManager.instance.currentUser.isFlipboardAccountMissing());
    }

    @Test
    public void signUpWithATakenEmailIsRefused() throws Exception {
        CreateAccountActivity signUp = TestApp.start(CreateAccountActivity.class, null);
        ((TextView) signUp.findViewById(R.id.create_account_edit_fullname)).setText("Another Ada");
        ((TextView) signUp.findViewById(R.id.create_account_edit_email)).setText("ada@example.org");
        ((TextView) signUp.findViewById(R.id.create_account_edit_password)).setText("secret77");
        signUp.findViewById(R.id.create_button).performClick();
        // the screen shows its own failure title for a refusal with an error code (only a network failure's text is shown as it is)
        String refusal = signUp.getString(R.string.createaccount_failed_title);
        TestApp.waitFor(() -> ShadowToast.getLatestToast() != null && TestApp.texts(ShadowToast.getLatestToast().getView()).contains(refusal));

        assertFalse(signUp.isFinishing());
        assertTrue(FlipboardManager.instance.currentUser.isFlipboardAccountMissing());
    }

    @Test
    public void takenUserNameIsShownTaken() throws Exception {
        assertEquals(FlipboardManager.LoginMessage.SUCCEEDED, TestApp.signIn("ada", "lovelace1"));
        UpdateAccountActivity update = TestApp.start(UpdateAccountActivity.class, new Intent(RuntimeEnvironment.getApplication(), UpdateAccountActivity.class));
        FLEditText username = (FLEditText) update.findViewById(R.id.update_account_edit_username);
        username.setText("ben");

        String taken = update.getString(R.string.fl_account_reason_taken);
        TestApp.waitFor(() -> username.getHelperText() != null && taken.contentEquals(username.getHelperText()));
    }

    @Test
    public void signOutLeavesAnAnonymousUser() throws Exception {
        assertEquals(FlipboardManager.LoginMessage.SUCCEEDED, TestApp.signIn("ada", "lovelace1"));
        LogOutActivity logOut = TestApp.start(LogOutActivity.class, null);
        Dialog confirm = ShadowDialog.getLatestDialog();
        TestApp.click(confirm.getWindow().getDecorView(), logOut.getString(R.string.sign_out));

        TestApp.waitFor(() -> FlipboardManager.instance.currentUser.isFlipboardAccountMissing());
        assertTrue(logOut.isFinishing());
        assertTrue(FlipboardManager.instance.isFirstLaunch());
    }
}
