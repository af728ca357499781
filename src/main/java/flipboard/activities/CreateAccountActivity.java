/*
 * Runs the sign-up screen. onCreate binds the form, reads the intent extras, picks which
 * single-sign-on buttons to show, adds validators and attaches a Facebook auth fragment. The email
 * form goes through manager.createAccount behind a progress dialog. The Google, Facebook, Twitter,
 * Samsung and WeChat paths each end in a service account creation, several of them by way of
 * request codes in onActivityResult. The shared signingIn flag keeps onResume and onPause from
 * logging enter and exit usage events while a sign-in flow is under way.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.google.android.gms.common.ConnectionResult;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLEditText;
import flipboard.gui.IconButton;
import flipboard.gui.dialog.ProgressDialogFragment;
import flipboard.gui.dialog.SimpleDialogFragment;
import flipboard.io.NetworkManager;
import flipboard.service.Account;
import flipboard.service.ActivityDialogs;
import flipboard.service.FlipboardManager;
import flipboard.service.LoginHelper;
import flipboard.service.ShareCallback;
import flipboard.toolbox.DisplayUtil;
import flipboard.toolbox.Format;
import flipboard.toolbox.rx.SimpleSubscriber;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;
import flipboard.util.PlusSignInClient;
import flipboard.util.SignInCallback;

import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;

/**
 * Create Flipboard account form.
 */
public class CreateAccountActivity extends ChooseAvatarActivity implements
        SignInCallback {
    Log log = Log.get("create account");
    private boolean wechatEnabled;
    ShareCallback session;
    /**
     * Set when the Facebook result (7738) is not OK; onResume then clears it along with signingIn.
     */
    private boolean facebookCanceled;
    private FacebookAuthenticateFragment authFragment;

    @Bind(R.id.create_button) IconButton createButton;
    @Bind(R.id.create_account_edit_password) FLEditText editPassword;
    @Bind(R.id.create_account_edit_email) FLEditText editEmail;
    @Bind(R.id.create_account_edit_fullname) FLEditText editFullname;
    @Bind(R.id.create_account_login_link) TextView signInView;

    /**
     * Each one becomes true the first time its field gains focus and is never reset.
     * refreshFocusedFields passes it to validate for fields that are not focused at the moment.
     */
    boolean fullnameFocused, emailFocused, passwordFocused;
    /**
     * While true, onResume skips the enter event and onPause skips the exit event. It is set when
     * a Google or Facebook sign-in starts and when Twitter returns OK, and cleared on errors and
     * cancels.
     */
    boolean signingIn;

    /**
     * Comes from the "extra_invite" extra. It goes into the Facebook fragment's arguments and back
     * to the caller after a Twitter sign-in.
     */
    String inviteCode;
    LoginActivity.LoginInitFrom initFrom;
    private String navFrom;

    /**
     * Set by a cancelled Google result (7737 or 9000). onResume then dismisses the
     * "connecting_google" dialog and clears signingIn.
     */
    private boolean googleCanceled = false;

    /**
     * ssoLogin creates a new client only while this is null and otherwise reuses it.
     */
    PlusSignInClient googleSignInClient;
    ProgressDialogFragment progressDialog;

    /**
     * When true, onCreate fills the form with a test account that has a random email.
     */
    public static boolean testAccountEnabled = false;

    /**
     * Set as the last step of onCreate and cleared in onDestroy. It stays null if onCreate returns
     * early because the activity is finishing.
     */
    @Deprecated
    public static CreateAccountActivity currentInstance;

    /**
     * Stays app unless the intent sets "in_first_launch". It decides which usage event actions are
     * logged.
     */
    UsageEvent.EventCategory eventCategory = UsageEvent.EventCategory.app;

    /**
     * Posts to the main thread, so callers on other threads can use it.
     */
    static void showLoginDialog(CreateAccountActivity activity, String title, String message) {
        FlipboardManager.instance.runOnMainThread(new CreateAccountActivityClosure13(activity, title, message));
    }

    /**
     * Static entry point with no service host, so the account is created against the default
     * server.
     */
    static void createAccountWithToken(CreateAccountActivity activity, String service, String token) {
        activity.createFlipboardAccountWithToken(service, token, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skips all setup when the activity is already finishing after super.onCreate.
        if(isFinishing()) {
            return;
        }

        session = null;
        wechatEnabled = session != null && session.isAvailable();

        setContentView(R.layout.createaccount);

        // Must follow setContentView because binding looks up views in the inflated layout. The
        // fields it sets are used right below.
        ButterKnife.bind(this);

        // This default covers a null intent. Without it, initFrom.name() calls later would fail.
        initFrom = LoginActivity.LoginInitFrom.flipboard;
        Intent intent = getIntent();
        if (intent != null) {
            inviteCode = intent.getStringExtra("extra_invite");
            boolean inFirstLaunch = intent.getBooleanExtra("in_first_launch", false);
            eventCategory = inFirstLaunch ? UsageEvent.EventCategory.firstlaunch : UsageEvent.EventCategory.app;
            initFrom = intent.getBooleanExtra("extra_initialized_from_briefing", false) ? LoginActivity.LoginInitFrom.briefing : LoginActivity.LoginInitFrom.flipboard;
            navFrom = intent.getStringExtra("extra_nav_from");
        }

        // always hide facebook button in china
        if (FlipboardManager.isChinaBuild || initFrom == LoginActivity.LoginInitFrom.briefing) {
            findViewById(R.id.facebook_button).setVisibility(View.GONE);
        }

        // Underlines only the login label, e.g. "<already text> <u><login text></u>".
        signInView.setText(Html.fromHtml(getString(R.string.already_have_an_account) + " <u>" + getString(R.string.login_button) + "</u>"));

        signInView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When opened from the briefing, it returns result code 102 to the caller instead
                // of opening LoginActivity. Both paths finish with a fade.
                if (initFrom == LoginActivity.LoginInitFrom.briefing) {
                    setResult(102);
                } else {
                    Intent intent = new Intent(CreateAccountActivity.this, LoginActivity.class);
                    intent.putExtra("in_first_launch", eventCategory == UsageEvent.EventCategory.firstlaunch);
                    startActivity(intent);
                }
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        /***** Samsung account integration - start ******/
        if (initFrom == LoginActivity.LoginInitFrom.briefing && LoginHelper.samsungLoginEnabled && DisplayUtil.isPackageInstalled(this, "com.osp.app.signin")) {
            IconButton b = (IconButton) findViewById(R.id.samsung_button);
            String service =  getString(R.string.sso_samsung);
            b.setText(service);
            b.setContentDescription(Format.format(getString(R.string.sso_create_with_service_button), service));
            b.setVisibility(View.VISIBLE);
            b.setOnClickListener(new CreateAccountActivityClosure12(this));
        }
        /***** Samsung account integration - end ******/

        String email = FlipboardUtil.getGoogleAccountEmail(this);
        // Prefills the email with the device's Google account address when one is found.
        if (email != null) {
            editEmail.setText(email);
        }
        // The same watcher instance is added to all three fields.
        CreateAccountActivityClosure15 tw = new CreateAccountActivityClosure15(this);
        editEmail.addTextChangedListener(tw);
        editEmail.addValidator(new CreateAccountActivityClosure16(this, ""));

        editPassword.addTextChangedListener(tw);
        editPassword.addValidator(new CreateAccountActivityClosure17(this, ""));

        editFullname.addTextChangedListener(tw);
        editFullname.addValidator(new CreateAccountActivityClosure18(this, ""));

        // Runs once after the validators are added, because it calls validate(false) on every
        // field to set the starting button state.
        updateCreateButton();

        IconButton google = (IconButton) findViewById(R.id.google_plus_sign_in_button);
        String accountService = getString(R.string.google);
        google.setText(accountService);
        google.setContentDescription(Format.format(getString(R.string.sso_create_with_service_button), accountService));

        if (FlipboardManager.isChinaBuild) {
            google.setVisibility(View.GONE);
        }
        IconButton facebook = (IconButton) findViewById(R.id.facebook_button);

        accountService = getString(R.string.facebook);
        facebook.setText(accountService);
        facebook.setContentDescription(Format.format(getString(R.string.sso_create_with_service_button), accountService));

        IconButton twitter = (IconButton) findViewById(R.id.twitter_button);

        accountService = getString(R.string.twitter);
        twitter.setText(accountService);
        twitter.setContentDescription(Format.format(getString(R.string.sso_create_with_service_button), accountService));
        // Twitter is shown only outside the China build, and then only in debug builds or when the
        // server config turns on TwitterSSOEnabled.
        if (!FlipboardManager.isChinaBuild && (FlipboardManager.instance.isDebug || FlipboardManager.instance.getConfigSetting().TwitterSSOEnabled)) {
            twitter.setVisibility(View.VISIBLE);
        } else {
            twitter.setVisibility(View.GONE);
        }
        IconButton wechat = (IconButton) findViewById(R.id.wechat_button);
        accountService = getString(R.string.wechat);
        wechat.setText(accountService);
        wechat.setContentDescription(Format.format(getString(R.string.sso_create_with_service_button), accountService));
        wechat.setOnClickListener(new CreateAccountActivityClosure19(this));
        // WeChat is shown only in the China build, and only when wechatEnabled is true.
        if (!FlipboardManager.isChinaBuild || !wechatEnabled) {
            wechat.setVisibility(View.GONE);
        }

        // If all sign-in buttons are hidden, hide the divider
        if (facebook.getVisibility() == View.GONE && google.getVisibility() == View.GONE &&
                twitter.getVisibility() == View.GONE && wechat.getVisibility() == View.GONE) {
            findViewById(R.id.sign_in_divider).setVisibility(View.GONE);
        }

        com.google.android.gms.common.GoogleApiAvailability.getInstance();
        int googleAPIStatus = com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        // The Google button stays only when Play services is available or just needs an update;
        // every other status hides it.
        if (googleAPIStatus != ConnectionResult.SUCCESS && googleAPIStatus != ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
            google.setVisibility(View.GONE);
        }

        // Keeps the keyboard hidden when the screen opens, even though the email may be prefilled.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // A new fragment is added only on first creation. After recreation the restored one is
        // found by its container id, so no second copy is added.
        if (savedInstanceState == null) {
            Bundle fargs = new Bundle();
            fargs.putSerializable("fragmentAction", FacebookAuthenticateFragment.FragmentAction.CREATE_FLIPBOARD_ACCOUNT);
            fargs.putString("invteString", inviteCode);
            authFragment = new FacebookAuthenticateFragment();
            authFragment.setArguments(fargs);
            authFragment.eventCategory = eventCategory;
            authFragment.loginInitFrom = initFrom;
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, authFragment).commit();
        } else {
            authFragment = (FacebookAuthenticateFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
        // Set in both branches because this is a plain field, and a restored fragment starts
        // without it.
        authFragment.listener = new CreateAccountActivityClosure20(this);

        if (testAccountEnabled) {
            editEmail.setText("null+" + CreateAccountActivity.this.generateRandomSuffix() + "@mail.example");
            editPassword.setText("password");
            editFullname.setText("Test Account");
        }

        if (FlipboardUtil.isRtlLayout()) {
            editPassword.setGravity(Gravity.RIGHT);
            editEmail.setGravity(Gravity.RIGHT);
            editFullname.setGravity(Gravity.RIGHT);
        }

        // The Google session check runs early only on Wi-Fi and outside restricted mode; otherwise
        // the client is created on the first Google tap.
        if (!FlipboardUtil.isRestrictedMode() && NetworkManager.instance.isOnWifi()) {
            checkSsoSession();
        }

        // Route clicks on the visible SSO buttons to ssoLogin
        Observable.from(new View[]{google, facebook, twitter}).flatMap(new CreateAccountActivityClosure2(this))
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .doOnNext(new CreateAccountActivityClosure21(this)).subscribe(new SimpleSubscriber());

        // Set only after setup is complete, so code using currentInstance sees a fully built
        // screen.
        currentInstance = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        currentInstance = null;
    }

    /**
     * Connects the Google sign-in client ahead of time, so that a session already on the device is
     * found and a tap on the Google button reuses the client.
     */
    private void checkSsoSession() {
        PlusSignInClient.create(this, 1, this).doOnNext(new CreateAccountActivityClosure3(this)).subscribe(new SimpleSubscriber());
    }

    /**
     * Called when the Google, Facebook or Twitter sign in button is clicked. Fires off the appropriate code.
     */
    public void ssoLogin(View button) {
        // signingIn is set before the client is created or reused, so the pause caused by Google's
        // sign-in screen logs no exit event.
        if (button.getId() == R.id.google_plus_sign_in_button) {
            signingIn = true;
            (googleSignInClient == null
                    ? PlusSignInClient.create(this, 1, this).doOnNext(new CreateAccountActivityClosure3(this))
                    : Observable.just(googleSignInClient))
                    .subscribe(new CreateAccountActivityClosure4(this));
        } else if (button.getId() == R.id.facebook_button) {
            // Facebook sign-in starts only when isAfterBuildTime is true. Otherwise a date_not_set
            // dialog appears and signingIn stays false.
            if (FlipboardApplication.instance.isAfterBuildTime()) {
                signingIn = true;
                authFragment.startPermissionRequest();
            } else {
                SimpleDialogFragment fragment = new SimpleDialogFragment();
                fragment.setPositiveText(R.string.ok_button);
                fragment.setMessage(R.string.date_not_set);
                fragment.show(getSupportFragmentManager(), "date");
            }
        } else if (button.getId() == R.id.twitter_button) {
            // The outcome comes back in onActivityResult under request code 7739.
            Intent intent = SSOLoginActivity.createIntent(this, "twitter", true);
            startActivityForResult(intent, 7739);
        }
    }

    @OnFocusChange({R.id.create_account_edit_fullname, R.id.create_account_edit_email, R.id.create_account_edit_password})
    void editTextFocusChanged(FLEditText editText, boolean hasFocus) {
        // Losing focus does nothing. Gaining focus marks the field as visited, and for the
        // password it also clears the helper text.
        if (hasFocus) {
            switch (editText.getId()) {
                case R.id.create_account_edit_fullname:
                    fullnameFocused = true;
                    break;
                case R.id.create_account_edit_email:
                    emailFocused = true;
                    break;
                case R.id.create_account_edit_password:
                    editPassword.setHelperText(null);
                    passwordFocused = true;
                    break;
            }
            // Revalidates the other, unfocused fields now that one has taken focus.
            refreshFocusedFields();
        }
    }

    @OnClick(R.id.create_button)
    void onButtonClicked() {
        // Ignores the tap while the manager is busy, so no second account request overlaps the
        // first.
        if (manager.isBusy()) {
            return;
        }

        String password = editPassword.getText().toString();
        // Email and full name are trimmed and the password is not, so spaces in a password are
        // kept. A field that is empty after trimming becomes null.
        String emailText = editEmail.getText().toString().trim();
        String fullnameText = editFullname.getText().toString().trim();

        String email;
        String fullname;
        if (emailText.isEmpty()) {
            email = null;
        } else {
            email = emailText;
        }
        if (fullnameText.isEmpty()) {
            fullname = null;
        } else {
            fullname = fullnameText;
        }

        // The dialog's listener gets this reference before createAccount returns and reads the
        // action once it has been set.
        final AtomicReference action = new AtomicReference();
        progressDialog = new ProgressDialogFragment();
        progressDialog.setMessage(R.string.fl_account_progress_create);
        progressDialog.listener = new CreateAccountActivityClosure5(this, action);
        progressDialog.show(getSupportFragmentManager(), "progress");
        CreateAccountActivityClosure6 flipboardAccessCallback = new CreateAccountActivityClosure6(this);
        // Uses the first avatar URL from the parent activity and the name of initFrom ("flipboard"
        // or "briefing").
        action.set(manager.createAccount(password, email, fullname, avatarUrls[0], initFrom.name(), flipboardAccessCallback));
    }

    final void updateCreateButton() {
        // && stops at the first field that fails, so later fields are not validated in that call.
        boolean enabled = editPassword.validate(false) && editEmail.validate(false) && editFullname.validate(false);
        createButton.setEnabled(enabled);
        if (enabled) {
            createButton.setBackgroundColor(getResources().getColor(R.color.link_blue));
            createButton.setTextColor(getResources().getColor(R.color.white));
        } else {
            createButton.setBackgroundResource(R.drawable.rectangle_button);
            createButton.setTextColor(getResources().getColor(R.color.gray_light));
        }
    }

    /**
     * The field being typed in is not validated, so it is not flagged while the user is still
     * typing.
     */
    final void refreshFocusedFields() {
        if (!editFullname.isFocused()) {
            editFullname.validate(fullnameFocused);
        }
        if (!editEmail.isFocused()) {
            editEmail.validate(emailFocused);
        }
        if (!editPassword.isFocused()) {
            editPassword.validate(passwordFocused);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs an enter event on every resume unless a sign-in is running. First launch logs enter
        // with type "signup" and "gift" when there is a gift; otherwise it logs enter_signup.
        if (!signingIn) {
            UsageEvent event_enter;
            if (eventCategory == UsageEvent.EventCategory.firstlaunch) {
                event_enter = UsageEvent.create(UsageEvent.EventAction.enter, eventCategory);
                event_enter.set(UsageEvent.CommonEventData.type, "signup");
                if (FlipboardManager.instance.hasGift()) {
                    event_enter.set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.gift);
                }
            } else {
                event_enter = UsageEvent.create(UsageEvent.EventAction.enter_signup, eventCategory);
            }
            // nav_from is "briefing" for briefing launches and otherwise the "extra_nav_from"
            // extra, which can be null.
            String navfrom = initFrom == LoginActivity.LoginInitFrom.briefing ? initFrom.name() : navFrom;
            event_enter.set(UsageEvent.CommonEventData.nav_from, navfrom);
            event_enter.submit();
        }
        // onActivityResult runs before onResume, so a cancelled sign-in still skips the enter
        // event above and clears signingIn only afterwards.
        if (facebookCanceled) {
            signingIn = false;
            facebookCanceled = false;
        }
        if (googleCanceled) {
            ActivityDialogs.dismissDialog(this, "connecting_google");
            googleCanceled = false;
            signingIn = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen without a sign-in logs an exit event with success 0.
        if (!signingIn) {
            logSignupExit(0, null, eventCategory, initFrom);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 7738 is Facebook, 7737 and 9000 are Google, 100 is the Samsung
        // disclaimer, 200 is the Samsung token and 7739 is Twitter.
        if (requestCode == 7738) {
            if (resultCode == Activity.RESULT_OK) {
                final Account fb = manager.currentUser.getAccountByService("facebook");
                // With no Facebook account on the current user there is nothing to create from, so
                // the screen closes.
                if (fb == null) {
                    finish();
                } else {
                    final String username = fb.userService.userid;
                    final String service = "facebook";
                    final CreateAccountActivityClosure8 callback = new CreateAccountActivityClosure8(this, service);
                    if ("facebook".equals(service)) {
                        FlipboardManager.instance.createAccountWithFacebook(username, initFrom.name(), callback);
                    } else {
                        FlipboardManager.instance.createAccountForService(service, null, null, initFrom.name(), callback);
                    }
                }

            } else {
                facebookCanceled = true;

            }
        } else if (requestCode == 7737 && resultCode == Activity.RESULT_OK) {
            // The Google follow-up runs in the background, and only when a sign-in client exists.
            if (googleSignInClient != null) {
                FlipboardManager.instance.runInBackground("CreateAccountActivity:onActivityResult", new CreateAccountActivityClosure7(this));
            }
        } else if (requestCode == 9000 && resultCode == Activity.RESULT_OK) {
            if (googleSignInClient != null) {
                googleSignInClient.disconnect();
            }
        } else if (requestCode == 9000 && resultCode == Activity.RESULT_CANCELED) {
            googleCanceled = true;
        } else if (requestCode == 7737 && resultCode == Activity.RESULT_CANCELED) {
            googleCanceled = true;
        } else if (requestCode == 100) {
            // A Samsung token is requested only when the result data says the user agreed to the
            // disclaimer.
            if (resultCode == RESULT_OK && data != null) {
                boolean result = data.getBooleanExtra("is_agree_to_disclaimer", false);
                if (result) {
                    log.info("Agreed to TOS");
                    LoginHelper.requestSamsungToken(CreateAccountActivity.this);
                }
            }
        } else if (requestCode == 200) {
            if (resultCode == Activity.RESULT_OK) {
                String accessToken = data.getStringExtra("access_token");
                String apiServerUrl = data.getStringExtra("api_server_url");
                if (apiServerUrl != null && !apiServerUrl.startsWith("http")) {
                    apiServerUrl = "https://" + apiServerUrl;
                }
                createFlipboardAccountWithToken("samsung", accessToken, apiServerUrl);
            }
        } else if (requestCode == 7739 && resultCode == Activity.RESULT_OK) {
            // signingIn is set before finish, so the following onPause does not log a second exit
            // event after this success.
            setResult(RESULT_OK, new Intent().putExtra("extra_invite", inviteCode));
            logSignupExit(1, LoginActivity.SignInMethod.twitter, eventCategory, initFrom);
            signingIn = true;
            finish();
        }
    }


    /**
     * Matches exact service names, and any other name maps to flipboard. service must not be null,
     * because equals is called on it.
     */
    static LoginActivity.SignInMethod signInMethodFor(String service) {
        return service.equals("facebook") ? LoginActivity.SignInMethod.facebook :
                service.equals("googleplus") ? LoginActivity.SignInMethod.google :
                        service.equals("twitter") ? LoginActivity.SignInMethod.twitter :
                                service.equals("samsung") ? LoginActivity.SignInMethod.samsung :
                                        service.equals("wechat") ? LoginActivity.SignInMethod.wechat :
                                                LoginActivity.SignInMethod.flipboard;
    }

    /**
     * Must run on the UI thread because it shows a dialog fragment. The dialog is kept in
     * progressDialog so the callbacks can dismiss it later.
     */
    private void createFlipboardAccountWithToken(final String service, String token, String serviceHost) {
        FlipboardUtil.assertUiThread("CreateAccountActivity:tryCreateSSOFlipboardAccountWithToken");
        final AtomicReference action = new AtomicReference();
        progressDialog = new ProgressDialogFragment();
        progressDialog.setMessage(R.string.fl_account_progress_create);
        progressDialog.listener = new CreateAccountActivityClosure9(this, action);
        progressDialog.show(getSupportFragmentManager(), "progress");
        CreateAccountActivityClosure10 callback = new CreateAccountActivityClosure10(this, service, token);
        FlipboardManager.instance.createAccountForService(service, token, serviceHost, initFrom.name(), callback);
    }

    @Override
    public final void onTokenReceived(int statusCode, String token) {
        // The token can arrive off the main thread, so it is handed to the main thread before the
        // UI is touched.
        FlipboardManager.instance.runOnMainThread(new CreateAccountActivityClosure11(this, token));
    }

    @Override
    public final void onError(String errorMessage) {
        final String errorTitle = getString(R.string.createaccount_failed_title);
        // The error dialog is shown only while the activity is resumed, but signingIn is reset in
        // every case.
        if (resumed) {
            ActivityDialogs.showErrorDialog(CreateAccountActivity.this, errorTitle, errorMessage, true);
        }

        signingIn = false;
    }

    @Override
    public final void onConnected() {
        // Removes the "connecting_google" dialog once the Google client connects.
        ActivityDialogs.dismissDialog(this, "connecting_google");
    }

    @Override
    public final String getScreenName() {
        return "account_create";
    }

    /**
     * nextInt(9) gives 0 to 8, so the result is always seven digits without any 9, e.g. "3071852".
     */
    private static String generateRandomSuffix() {
        String uId = "";
        Random rad = new Random();
        for (int j = 0; j < 7; ++j) {
            uId += rad.nextInt(9);
        }
        return uId;
    }

    /**
     * Mirrors onResume's enter event with the matching exit action. success is 1 or 0, and
     * target_id is added only when a sign-in method is given.
     */
    public final void logSignupExit(int success, LoginActivity.SignInMethod method, UsageEvent.EventCategory category, LoginActivity.LoginInitFrom loginInitFrom) {
        UsageEvent exit_event = null;
        if (category == UsageEvent.EventCategory.firstlaunch) {
            exit_event = UsageEvent.create(UsageEvent.EventAction.exit, category);
            exit_event.set(UsageEvent.CommonEventData.type, "signup");
            if (FlipboardManager.instance.hasGift()) {
                exit_event.set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.gift);
            }
        } else {
            exit_event = UsageEvent.create(UsageEvent.EventAction.exit_signup, category);
        }
        exit_event.set(UsageEvent.CommonEventData.success, Integer.valueOf(success));
        String navfrom = loginInitFrom == LoginActivity.LoginInitFrom.briefing ? loginInitFrom.name() : navFrom;
        exit_event.set(UsageEvent.CommonEventData.nav_from, navfrom);
        if (method != null) {
            exit_event.set(UsageEvent.CommonEventData.target_id, method);
        }
        exit_event.submit();
    }
}
