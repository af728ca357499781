/*
 * Drives the account flows end to end under Robolectric, against the HTTP server that
 * TestApp.server exposes: password sign-in and sign-up, sign-in through another service's web page
 * or a vendor account app, profile and avatar edits, connecting and disconnecting services, and
 * the read-later service. Most tests first reach a signed-in state with TestApp.signIn, open a
 * screen with TestApp.start, and move to the screen it opened with TestApp.follow. Results arrive
 * asynchronously, so outcomes are polled with TestApp.waitFor instead of being asserted at once.
 * The shared state is FlipboardManager.instance, whose currentUser the tests read, while
 * serverAnswer asks the server directly whether a change was stored there.
 */
package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import flipboard.app.R;
import flipboard.app.TestApp;
import flipboard.gui.FLEditText;
import flipboard.io.NetworkManager;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.Format;
import flipboard.util.SocialHelper;

import static org.robolectric.Shadows.shadowOf;

/** Signing in and up, other services, the account and its profile, signing out; read-later services. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    /** The sign-in screen as a new user reaches it: the first-launch cover's sign-in link. */
    private static LoginActivity signInScreen(String username, String password) throws Exception {
        // Following the launch screen lands on the first-launch cover, which holds the sign-in
        // link, so the login screen is two hops from launch.
        Activity cover = TestApp.follow(TestApp.start(LaunchActivity.class, null));
        cover.findViewById(R.id.first_launch_cover_sign_in).performClick();
        // The link click starts LoginActivity, and following the cover picks up that started
        // screen, hence the cast.
        LoginActivity login = (LoginActivity) TestApp.follow(cover);
        ((TextView) login.findViewById(R.id.login_username)).setText(username);
        ((TextView) login.findViewById(R.id.login_password)).setText(password);
        // The click only sends the sign-in; its answer comes later, so each caller waits on its
        // own signal, such as finishing or a dialog.
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    /** What the stand-in server answers to a GET of the path. */
    private static JsonNode serverAnswer(String path) throws Exception {
        // Jackson fetches and parses the URL in one call, so a test can ask the server itself,
        // bypassing the app, for example by logging in with new credentials to see whether a
        // change took.
        return new ObjectMapper().readTree(new URL(TestApp.server.baseUrl() + path));
    }

    /**
     * Robolectric's web view loads no pages, so the test plays the browser: it posts the service's sign-in form of
     * the page the app loaded, and hands the address the page redirects to back to the app's web view client.
     */
    private static void signInOnThePage(WebView web, String username, String password) throws Exception {
        // The address the web view last loaded is the service's sign-in page, and a plain
        // HttpURLConnection to it lets the test post the form.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        // The redirect must not be followed, because its Location header is the value the app's
        // web view client needs to see.
        page.setInstanceFollowRedirects(false);
        // With output enabled, asking for the output stream turns the request into a POST that
        // carries a body.
        page.setDoOutput(true);
        page.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = page.getOutputStream()) {
            // Values go in without URL encoding, so usernames and passwords passed here must not
            // contain characters such as &, = or spaces.
            out.write(("username=" + username + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        }
        // Any answer other than a 302 redirect fails the test here, before the app sees anything.
        assertEquals(302, page.getResponseCode());
        // Handing the redirect target to shouldOverrideUrlLoading is the call a real web view
        // would make on navigation, and it is how the app's client learns the sign-in result.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.getHeaderField("Location"));
    }

    /**
     * Password sign-in from the cover must leave the known account, user id 1001, as the current
     * user.
     */
    @Test
    public void signInTakesTheUsersAccount() throws Exception {
        LoginActivity login = signInScreen("ada", "lovelace1");
        // The login screen finishing is the success signal; on refusal it stays open (see
        // wrongPasswordIsRefused), so this wait would not end.
        TestApp.waitFor(login::isFinishing);

        assertEquals("1001", FlipboardManager.instance.currentUser.userId);
        // The first-launch flag must be cleared once a real account has signed in.
        assertFalse(FlipboardManager.instance.isFirstLaunch());
    }

    /**
     * Sign-in through the vendor account app, started from the briefing entry point, must end on
     * the same user 1001 as password sign-in.
     */
    @Test
    public void samsungSignInFromBriefingTakesTheSamsungAccountsUser() throws Exception {
        android.content.pm.PackageInfo samsungAccount = new android.content.pm.PackageInfo();
        samsungAccount.packageName = "com.osp.app.signin";
        // The package is registered before LoginActivity starts, so the screen already finds the
        // account app when it is created.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(samsungAccount);
        LoginActivity login = TestApp.start(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("extra_initialized_from_briefing", true));
        login.findViewById(R.id.samsung_button).performClick();
        // the Samsung account app signs the user in with its terms, then hands over the user's token
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        // The first request must be addressed to the account app's package.
        assertEquals("com.osp.app.signin", signIn.getPackage());
        // The two requests are answered in the order they were started: first the disclaimer
        // agreement, then the token request that follows it.
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("is_agree_to_disclaimer", true));
        Intent token = shadowOf(login).getNextStartedActivityForResult().intent;
        // The token and API server address in this result are what the screen gets back from the
        // account app; the expected user is the same 1001.
        shadowOf(login).receiveResult(token, Activity.RESULT_OK, new Intent().putExtra("access_token", "ada").putExtra("api_server_url", "api.samsung.example"));
        TestApp.waitFor(login::isFinishing);

        assertEquals("1001", FlipboardManager.instance.currentUser.userId);
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        // The same account with a wrong password must be refused.
        LoginActivity login = signInScreen("ada", "wrong");
        // the manager gives its own refusal text for the server's unauthorized codes
        String refusal = login.getString(R.string.generic_unauthorized_err_msg);
        TestApp.waitFor(() -> {
            // The latest dialog is null until the refusal arrives, so the poll checks for null
            // before reading its view tree.
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && TestApp.texts(dialog.getWindow().getDecorView()).contains(refusal);
        });

        // The login screen stays open and the user keeps no app account.
        assertFalse(login.isFinishing());
        assertTrue(FlipboardManager.instance.currentUser.isFlipboardAccountMissing());
    }

    @Test
    public void signUpWithATakenEmailIsRefused() throws Exception {
        // The email already belongs to an existing account, so the server refuses the new one.
        CreateAccountActivity signUp = TestApp.signUp(null, "Another Ada", "ada@example.org", "secret77");
        // the screen shows its own failure title for a refusal with an error code (only a network failure's text is shown as it is)
        String refusal = signUp.getString(R.string.createaccount_failed_title);
        // The refusal is a toast, not a dialog, and the latest toast is null until one is shown.
        TestApp.waitFor(() -> ShadowToast.getLatestToast() != null && TestApp.texts(ShadowToast.getLatestToast().getView()).contains(refusal));

        // As with the wrong password, the screen stays and no account is attached.
        assertFalse(signUp.isFinishing());
        assertTrue(FlipboardManager.instance.currentUser.isFlipboardAccountMissing());
    }

    /**
     * Typing a username that another account holds must mark it as taken, with no button press.
     */
    @Test
    public void takenUserNameIsShownTaken() throws Exception {
        // Signing in first gives the update screen an account to edit.
        assertEquals(FlipboardManager.LoginMessage.SUCCEEDED, TestApp.signIn("ada", "lovelace1"));
        UpdateAccountActivity update = TestApp.start(UpdateAccountActivity.class, new Intent(RuntimeEnvironment.getApplication(), UpdateAccountActivity.class));
        FLEditText username = (FLEditText) update.findViewById(R.id.update_account_edit_username);
        username.setText("ben");

        String taken = update.getString(R.string.fl_account_reason_taken);
        // The helper text is a CharSequence, so contentEquals compares its characters with the
        // string; null means the check has not answered yet.
        TestApp.waitFor(() -> username.getHelperText() != null && taken.contentEquals(username.getHelperText()));
    }

    /**
     * Signing out through LogOutActivity's confirmation must leave an anonymous user and a
     * first-launch state.
     */
    @Test
    public void signOutLeavesAnAnonymousUser() throws Exception {
        assertEquals(FlipboardManager.LoginMessage.SUCCEEDED, TestApp.signIn("ada", "lovelace1"));
        LogOutActivity logOut = TestApp.start(LogOutActivity.class, null);
        // LogOutActivity shows its confirmation dialog on start; the test clicks that dialog's
        // button by its label.
        Dialog confirm = ShadowDialog.getLatestDialog();
        TestApp.click(confirm.getWindow().getDecorView(), logOut.getString(R.string.sign_out));

        // The manager keeps a current user after sign-out, so the check is on the missing account,
        // not on a null user.
        TestApp.waitFor(() -> FlipboardManager.instance.currentUser.isFlipboardAccountMissing());
        assertTrue(logOut.isFinishing());
        assertTrue(FlipboardManager.instance.isFirstLaunch());
    }

    /**
     * A new account must carry the name it was created with, both locally and on the server.
     */
    @Test
    public void signUpMakesAnAccountThatSignsIn() throws Exception {
        CreateAccountActivity signUp = TestApp.signUp(null, "Grace Coder", "grace@example.org", "cobol59");
        TestApp.waitFor(signUp::isFinishing);

        assertEquals("Grace Coder", FlipboardManager.instance.currentUser.getAccountByService("flipboard").getName());
        // Logging in with the new credentials through the server shows the account was stored
        // there; success is read as a boolean from the JSON.
        assertTrue(serverAnswer("/v1/flipboard/login?username=grace@example.org&password=cobol59").path("success").asBoolean());
    }

    /**
     * Neither sign-up nor sign-in may put the password into any request URL.
     */
    @Test
    public void signUpAndSignInKeepThePasswordOutOfTheAddress() throws Exception {
        List<String> addresses = new CopyOnWriteArrayList<>();
        // An interceptor on the app's shared HTTP client records each request's URL before passing
        // it on; the list is thread-safe because requests may run on threads other than the
        // test's.
        NetworkManager.instance.client.interceptors().add(chain -> {
            addresses.add(chain.request().urlString());
            return chain.proceed(chain.request());
        });
        CreateAccountActivity signUp = TestApp.signUp(null, "Grace Coder", "grace@example.org", "cobol59");
        TestApp.waitFor(signUp::isFinishing);
        assertEquals(FlipboardManager.LoginMessage.SUCCEEDED, TestApp.signIn("grace@example.org", "cobol59"));

        // Both endpoints must appear, proving the interceptor saw the traffic; the list is the
        // failure message, so a leak shows which address carried the password.
        assertTrue(addresses.toString(), addresses.stream().anyMatch(address -> address.contains("/v1/flipboard/connect")));
        assertTrue(addresses.toString(), addresses.stream().anyMatch(address -> address.contains("/v1/flipboard/login")));
        // None of the recorded addresses may contain the password.
        assertFalse(addresses.toString(), addresses.stream().anyMatch(address -> address.contains("cobol59")));
    }

    /**
     * An email without an @ must be refused by the screen itself, before any request.
     */
    @Test
    public void badEmailIsRefusedOnTheSignUpScreen() throws Exception {
        CreateAccountActivity signUp = TestApp.start(CreateAccountActivity.class, null);
        FLEditText email = (FLEditText) signUp.findViewById(R.id.create_account_edit_email);
        ((TextView) signUp.findViewById(R.id.create_account_edit_fullname)).setText("Grace Coder");
        ((TextView) signUp.findViewById(R.id.create_account_edit_password)).setText("cobol59");
        // Focusing the email field, typing and then focusing the password field is what a user
        // leaving the field does; the error is expected by then.
        email.requestFocus();
        email.setText("grace-at-example");
        signUp.findViewById(R.id.create_account_edit_password).requestFocus();

        // String.valueOf turns a missing error into the text null, so no error fails as a mismatch
        // rather than a NullPointerException.
        assertEquals(signUp.getString(R.string.fl_account_reason_invalid_email), String.valueOf(email.getError()));
        // Name and password are filled, so only the bad email keeps the button disabled.
        assertFalse(signUp.findViewById(R.id.create_button).isEnabled());
    }

    /**
     * A new name, bio and username must be saved to the server.
     */
    @Test
    public void updatedAccountIsSavedOnTheServer() throws Exception {
        assertEquals(FlipboardManager.LoginMessage.SUCCEEDED, TestApp.signIn("ada", "lovelace1"));
        UpdateAccountActivity update = TestApp.start(UpdateAccountActivity.class, new Intent(RuntimeEnvironment.getApplication(), UpdateAccountActivity.class));
        ((TextView) update.findViewById(R.id.update_account_name_edittext)).setText("Ada Stargazer");
        ((TextView) update.findViewById(R.id.update_account_edit_bio)).setText("Watches the sky.");
        ((TextView) update.findViewById(R.id.update_account_edit_username)).setText("stargazer");
        // The button must be enabled before the click can save, which includes the username check
        // that answers later (see takenUserNameIsShownTaken).
        TestApp.waitFor(() -> update.findViewById(R.id.update_button).isEnabled());
        update.findViewById(R.id.update_button).performClick();
        TestApp.waitFor(update::isFinishing);

        // Logging in under the new username proves the rename reached the server; path(0) takes
        // the first entry of myServices, and a missing node gives empty text instead of throwing.
        JsonNode account = serverAnswer("/v1/flipboard/login?username=stargazer&password=lovelace1").path("myServices").path(0);
        assertEquals("Ada Stargazer", account.path("name").asText());
        assertEquals("Watches the sky.", account.path("description").asText());
    }

    /**
     * A photo picked from the gallery must be uploaded and saved as the profile image.
     */
    @Test
    public void chosenAvatarIsUploadedAndSaved() throws Exception {
        assertEquals(FlipboardManager.LoginMessage.SUCCEEDED, TestApp.signIn("ada", "lovelace1"));
        UpdateAccountActivity update = TestApp.start(UpdateAccountActivity.class, new Intent(RuntimeEnvironment.getApplication(), UpdateAccountActivity.class));
        update.findViewById(R.id.account_avatar).performClick();
        // Clicking the avatar opens a chooser dialog, and idling the main looper lets it show
        // before its option is clicked.
        ShadowLooper.idleMainLooper();
        TestApp.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), update.getString(R.string.choose_existing_photo));
        // the gallery hands back the photo the user picked
        Intent pick = shadowOf(update).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The gallery's answer points at an image served by the test server.
        shadowOf(update).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse(TestApp.server.baseUrl() + "/img/new-face.png")));
        // avatarUrls[0] changes to an address containing /uploads/ once the upload ends, and the
        // button must be enabled too before saving.
        TestApp.waitFor(() -> update.avatarUrls[0].contains("/uploads/") && update.findViewById(R.id.update_button).isEnabled());
        update.findViewById(R.id.update_button).performClick();
        TestApp.waitFor(update::isFinishing);

        JsonNode account = serverAnswer("/v1/flipboard/login?username=ada&password=lovelace1").path("myServices").path(0);
        // The server's saved largeURL must be exactly the uploaded address the screen held.
        assertEquals(update.avatarUrls[0], account.path("profileImage").path("largeURL").asText());
    }

    /**
     * A photo taken with the camera must be uploaded; the profile is not saved in this test.
     */
    @Test
    public void photoTakenForTheAvatarIsUploaded() throws Exception {
        assertEquals(FlipboardManager.LoginMessage.SUCCEEDED, TestApp.signIn("ada", "lovelace1"));
        UpdateAccountActivity update = TestApp.start(UpdateAccountActivity.class, new Intent(RuntimeEnvironment.getApplication(), UpdateAccountActivity.class));
        update.findViewById(R.id.account_avatar).performClick();
        ShadowLooper.idleMainLooper();
        TestApp.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), update.getString(R.string.take_photo));
        // the camera writes the photo where it is asked to and hands back no address
        Intent capture = shadowOf(update).peekNextStartedActivityForResult().intent;
        // The capture request names in EXTRA_OUTPUT the Uri where the photo should go, and the
        // test writes the image there itself.
        Uri output = capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        try (java.io.InputStream photo = new URL(TestApp.server.baseUrl() + "/img/new-face.png").openStream();
             OutputStream file = update.getContentResolver().openOutputStream(output)) {
            photo.transferTo(file);
        }
        // A null result intent is the camera's answer here, so the app has to read the photo from
        // the output Uri it chose.
        shadowOf(update).receiveResult(capture, Activity.RESULT_OK, null);

        // avatarUrls[0] may still be null before the upload, hence the null check.
        TestApp.waitFor(() -> update.avatarUrls[0] != null && update.avatarUrls[0].contains("/uploads/"));
    }

    /**
     * The profile screen must show the account's display name, which differs from its username.
     */
    @Test
    public void profileShowsTheUsersName() throws Exception {
        assertEquals(FlipboardManager.LoginMessage.SUCCEEDED, TestApp.signIn("ada", "lovelace1"));
        ProfileActivity profile = TestApp.start(ProfileActivity.class, null);

        TestApp.waitFor(() -> TestApp.texts(profile.getWindow().getDecorView()).contains("Ada Reader"));
    }

    /**
     * Sign-in through another service's web page from the cover must leave user 1001 as the
     * current user, as password sign-in does.
     */
    @Test
    public void signInWithAnotherServiceTakesTheUsersAccount() throws Exception {
        Activity cover = TestApp.follow(TestApp.start(LaunchActivity.class, null));
        cover.findViewById(R.id.first_launch_cover_sign_in).performClick();
        LoginActivity login = (LoginActivity) TestApp.follow(cover);
        // The service's button leads to SSOLoginActivity, whose web view holds the service's
        // sign-in page.
        login.findViewById(R.id.twitter_button).performClick();
        SSOLoginActivity sso = (SSOLoginActivity) TestApp.follow(login);
        signInOnThePage((WebView) sso.findViewById(R.id.web_view), "ada", "lovelace1");
        TestApp.waitFor(sso::isFinishing);

        assertEquals("1001", FlipboardManager.instance.currentUser.userId);
        assertFalse(FlipboardManager.instance.isFirstLaunch());
    }

    /**
     * Connecting another service from the accounts screen must store its screen name and add its
     * section.
     */
    @Test
    public void signInToAnotherServiceConnectsIt() throws Exception {
        assertEquals(FlipboardManager.LoginMessage.SUCCEEDED, TestApp.signIn("ada", "lovelace1"));
        // the accounts screen offers the services that the user can sign in to
        Activity accounts = TestApp.start(GenericFragmentActivity.class, GenericFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), "Your accounts", 2, "briefing"));
        // The service list fills asynchronously, so the test waits for the label before clicking
        // it.
        TestApp.waitFor(() -> TestApp.texts(accounts.getWindow().getDecorView()).contains("Twitter"));
        TestApp.click(accounts.getWindow().getDecorView(), "Twitter");
        ServiceLoginActivity login = (ServiceLoginActivity) TestApp.follow(accounts);
        signInOnThePage((WebView) login.findViewById(R.id.web_view), "ada", "lovelace1");
        TestApp.waitFor(login::isFinishing);

        assertEquals("ada", FlipboardManager.instance.currentUser.getAccountByService("twitter").userService.screenname);
        // Connecting the service also adds a section under the service's id.
        assertTrue(FlipboardManager.instance.currentUser.findSection("twitter") != null);
    }

    /**
     * A partner whose sign-in is a native username and password form must be connected through
     * that form.
     */
    @Test
    public void signInWithAServicesOwnFormConnectsIt() throws Exception {
        assertEquals(FlipboardManager.LoginMessage.SUCCEEDED, TestApp.signIn("cleo", "cleopatra3"));
        // the partner's road block's sign-in link, once the started app has the stand-in's services.json: the partner
        // signs in on its own form
        TestApp.follow(TestApp.start(LaunchActivity.class, null));
        // The wait makes sure the service config includes the partner before the login screen is
        // started for it.
        TestApp.waitFor(() -> FlipboardManager.instance.hasConfigService("partnernews"));
        // The road-block origin together with this service gives the form with username and
        // password fields instead of a web view.
        ServiceLoginActivity login = TestApp.start(ServiceLoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), ServiceLoginActivity.class)
                .putExtra("service", "partnernews").putExtra("extra_nav_from", "roadblockPage"));
        ((TextView) login.findViewById(R.id.username)).setText("cleo");
        ((TextView) login.findViewById(R.id.password)).setText("cleopatra3");
        login.findViewById(R.id.login_button).performClick();
        TestApp.waitFor(login::isFinishing);

        assertEquals("cleo", FlipboardManager.instance.currentUser.getAccountByService("partnernews").userService.screenname);
        // The server's record for user 1003 is polled until it lists two services, since it may
        // update later than the local account.
        TestApp.waitFor(() -> serverAnswer("/v1/flipboard/userInfo/1003").path("myServices").size() == 2);
    }

    /**
     * Choosing another account in the chooser must hand that account's key back to the screen that
     * asked.
     */
    @Test
    public void accountChosenToPostWithIsHandedBack() throws Exception {
        // This account has the other service connected, so the chooser offers it.
        assertEquals(FlipboardManager.LoginMessage.SUCCEEDED, TestApp.signIn("ben", "bicycle22"));
        // the intent that the compose screen builds for its account chooser
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseAccountActivity.class)
                .putExtra("flipboard.extra.selectedAccount", FlipboardManager.instance.currentUser.getAccountByService("flipboard").getUniqueKey());
        ChooseAccountActivity choose = TestApp.start(ChooseAccountActivity.class, intent);
        TestApp.click(choose.getWindow().getDecorView(), "Twitter");
        // back on a screen opened by another one finishes it (Robolectric's activity is the root of its task, which back only moves away)
        choose.finish();

        // RESULT_OK with the other account's key shows that the click set the result; finishing
        // only delivers it.
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        assertEquals(FlipboardManager.instance.currentUser.getAccountByService("twitter").getUniqueKey(),
                shadowOf(choose).getResultIntent().getStringExtra("flipboard.extra.selectedAccount"));
    }

    /**
     * Signing out of a connected service from its settings page must drop it locally and on the
     * server; the tall h1600dp screen lets the settings list lay out the service's row.
     */
    @Test
    @Config(qualifiers = "h1600dp")
    public void signOutOfAServiceInSettings() throws Exception {
        assertEquals(FlipboardManager.LoginMessage.SUCCEEDED, TestApp.signIn("ben", "bicycle22"));
        // settings list the connected services that have settings of their own
        SettingsActivity general = TestApp.start(SettingsActivity.class, null);
        TestApp.waitFor(() -> TestApp.texts(general.getWindow().getDecorView()).contains("Facebook"));
        TestApp.click(general.getWindow().getDecorView(), "Facebook");
        ServiceSettingsActivity settings = (ServiceSettingsActivity) TestApp.follow(general);
        // The service's settings page shows the connected account's username.
        assertTrue(TestApp.texts(settings.getWindow().getDecorView()).contains("ben"));
        TestApp.click(settings.getWindow().getDecorView(), settings.getString(R.string.sign_out));
        // The first click opens a confirmation dialog whose button has the same label, and the
        // second click confirms.
        TestApp.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), settings.getString(R.string.sign_out));

        assertTrue(settings.isFinishing());
        assertTrue(FlipboardManager.instance.currentUser.getAccountByService("facebook") == null);
        // The account is gone locally at once, while the server's record for user 1002 is polled
        // until it falls to two services.
        TestApp.waitFor(() -> serverAnswer("/v1/flipboard/userInfo/1002").path("myServices").size() == 2);
    }

    /**
     * Sharing a link into the app and picking a magazine must flip the link into that magazine.
     */
    @Test
    public void userWithTwitterFlipsALinkIntoAMagazine() throws Exception {
        assertEquals(FlipboardManager.LoginMessage.SUCCEEDED, TestApp.signIn("ben", "bicycle22"));
        String link = TestApp.server.baseUrl() + "/article/cyc-2";
        Intent send = new Intent(Intent.ACTION_SEND).setClass(RuntimeEnvironment.getApplication(), ShareActivity.class).putExtra(Intent.EXTRA_TEXT, link);
        ShareActivity share = TestApp.start(ShareActivity.class, send);
        // the flip sheet offers the user's magazines, and the connected Twitter account in its colour
        TestApp.waitFor(() -> TestApp.texts(share.getWindow().getDecorView()).contains("Road Songs"));
        // The connected service's share button must be showing on the flip sheet.
        assertTrue(share.findViewById(R.id.flip_ui_share_twitter).isShown());
        TestApp.click(share.getWindow().getDecorView(), "Road Songs");
        // The commentary API, called directly rather than through the UI, reports a share count of
        // 1 once the flip is recorded.
        TestApp.waitFor(() -> flipboard.service.ApiService.getClient().commentary(java.util.Collections.singletonList("cyc-2")).toBlocking().single().items.get(0).shareCount == 1);

        // A section built for the magazine's id lets the test load it and find the flipped item.
        Section roadSongs = new Section("flipboard/magazine%2F5002", "Road Songs", "flipboard", null, false);
        roadSongs.loadItems(true);
        TestApp.waitFor(() -> roadSongs.findItem("cyc-2") != null);
    }

    /**
     * Signing in to a read-later service from its settings screen must then let an item be saved
     * to it.
     */
    @Test
    public void itemIsSavedToTheReadLaterServiceSignedInFromSettings() throws Exception {
        assertEquals(FlipboardManager.LoginMessage.SUCCEEDED, TestApp.signIn("ada", "lovelace1"));
        ReadLaterActivity readLater = TestApp.start(ReadLaterActivity.class, null);
        TestApp.click(readLater.getWindow().getDecorView(), "Laterbox");
        // The sign-in request is kept so the login's result can be fed back to the read-later
        // screen as the answer to it.
        Intent toSignIn = shadowOf(readLater).peekNextStartedActivityForResult().intent;
        ServiceLoginActivity login = (ServiceLoginActivity) TestApp.follow(readLater);
        signInOnThePage((WebView) login.findViewById(R.id.web_view), "ada", "lovelace1");
        TestApp.waitFor(login::isFinishing);
        // Feeding the login's result code back is what a returning activity would do; the
        // read-later screen then shows the account.
        shadowOf(readLater).receiveResult(toSignIn, shadowOf(login).getResultCode(), null);
        TestApp.waitFor(() -> TestApp.texts(readLater.getWindow().getDecorView()).contains("ada"));

        Section space = FlipboardManager.instance.currentUser.findSection("flipboard/topic%2Fspace");
        space.loadItems(true);
        // An item to save is needed, so the section's items are waited for after the load.
        TestApp.waitFor(() -> !space.getItems().isEmpty());
        // the item menu's read-later action
        SocialHelper.readLater(readLater, space.getItems().get(0));
        // The expected toast is the format with the service's name filled in.
        String saved = Format.format(readLater.getString(R.string.saved_to_read_later_service_format), "Laterbox");
        TestApp.waitFor(() -> ShadowToast.getLatestToast() != null && TestApp.texts(ShadowToast.getLatestToast().getView()).contains(saved));
    }

    /**
     * Tapping a read-later service that this account already has connected opens the sign-out
     * screen, and confirming must remove the service.
     */
    @Test
    public void signOutOfTheReadLaterService() throws Exception {
        assertEquals(FlipboardManager.LoginMessage.SUCCEEDED, TestApp.signIn("cleo", "cleopatra3"));
        ReadLaterActivity readLater = TestApp.start(ReadLaterActivity.class, null);
        TestApp.click(readLater.getWindow().getDecorView(), "Laterbox");
        ReadLaterSignOutActivity signOut = (ReadLaterSignOutActivity) TestApp.follow(readLater);
        TestApp.click(signOut.getWindow().getDecorView(), signOut.getString(R.string.sign_out));
        // As in the service settings, one click opens the confirmation dialog and the second
        // confirms.
        TestApp.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), signOut.getString(R.string.sign_out));

        assertTrue(signOut.isFinishing());
        assertTrue(FlipboardManager.instance.currentUser.getAccountByService("laterbox") == null);
        // The server's record for user 1003 is polled until its read-later list is empty.
        TestApp.waitFor(() -> serverAnswer("/v1/flipboard/userInfo/1003").path("myReadLaterServices").size() == 0);
    }

    /**
     * A connected service's entry on the accounts screen must list its lists, and picking one must
     * open it as a section with its items.
     */
    @Test
    public void connectedServiceShowsItsListsAndOneOpens() throws Exception {
        assertEquals(FlipboardManager.LoginMessage.SUCCEEDED, TestApp.signIn("ben", "bicycle22"));
        // the accounts screen as the briefing profile opens it
        Activity accounts = TestApp.start(GenericFragmentActivity.class, GenericFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), "Your accounts", 2, "briefing"));
        TestApp.waitFor(() -> TestApp.texts(accounts.getWindow().getDecorView()).contains("Twitter"));
        TestApp.click(accounts.getWindow().getDecorView(), "Twitter");
        // The lists load after the screen opens, so both names are waited for before one is
        // clicked.
        Activity lists = TestApp.follow(accounts);
        TestApp.waitFor(() -> TestApp.texts(lists.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("Hill Climbers", "Bands on Tour")));
        TestApp.click(lists.getWindow().getDecorView(), "Bands on Tour");
        Activity section = TestApp.follow(lists);

        // The list opens as an ordinary SectionActivity, which then loads and shows the list's
        // items.
        assertTrue(section instanceof SectionActivity);
        TestApp.waitFor(() -> TestApp.texts(section.getWindow().getDecorView()).contains("Tonight: the harbour stage."));
    }
}
