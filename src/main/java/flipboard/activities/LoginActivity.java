/*
 * Presents the sign-in screen and runs each sign-in route it offers: username and password,
 * Google, Facebook, Twitter and, when opened from briefing, samsung tokens. onCreate picks which
 * provider buttons show from build flags, config and launch extras, then wires each button to its
 * flow. Password login goes through doLogin into manager.login with a stored callback. Third-party
 * flows come back through onActivityResult keyed by request code, and token-based ones meet in
 * loginWithSSOToken. All flows share the loginInProgress flag, which onResume and onPause check
 * before logging the enter and exit usage events, so a user midway through a sign in is not
 * counted as entering or leaving.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.IconButton;
import flipboard.gui.ProgressToast;
import flipboard.gui.dialog.DialogListenerAdapter;
import flipboard.gui.dialog.ProgressDialogFragment;
import flipboard.gui.dialog.SimpleDialogFragment;
import flipboard.model.ConfigSetting;
import flipboard.service.ActivityDialogs;
import flipboard.service.Flap;
import flipboard.service.FlapRequest;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager.LoginMessage;
import flipboard.service.LoginHelper;
import flipboard.service.ShareCallback;
import flipboard.service.TokenLoginRequest;
import flipboard.toolbox.DisplayUtil;
import flipboard.toolbox.Format;
import flipboard.toolbox.Observer;
import flipboard.toolbox.rx.SimpleSubscriber;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.FirstRunHandler;
import flipboard.util.TocBuilder;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;
import flipboard.util.PlusSignInClient;
import flipboard.util.SignInCallback;

import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;
import rx.functions.Action1;

/**
 * Implements SignInCallback so the Google helper can report tokens, errors and connection back to
 * this activity.
 */
public class LoginActivity extends FlipboardActivity implements SignInCallback {
    /**
     * Assigned at the end of a completed onCreate and reset to null in onDestroy.
     */
    @Deprecated
    public static LoginActivity instance = null;
    /**
     * Kept as a field because the account-confirmation step reuses it for a second manager.login
     * call with the same credentials.
     */
    Observer<FlipboardManager, FlipboardManager.LoginMessage, Object> loginCallback;

    /**
     * True while a sign in has been started and not ended; onResume and onPause skip usage logging
     * while it is set, and success paths set it before finish so the closing activity logs no
     * failed exit.
     */
    boolean loginInProgress;
    /**
     * Set when the Facebook result comes back without RESULT_OK; consumed by the next onResume,
     * which then clears loginInProgress.
     */
    private boolean facebookCancelled;

    /**
     * Created fresh by each doLogin; the confirmation step shows this same instance again and the
     * success path dismisses it.
     */
    ProgressDialogFragment loginProgressDialog;
    private boolean ssoAvailable;
    ShareCallback ssoProvider;
    IconButton loginButton;
    TextView usernameField;
    TextView passwordField;
    /**
     * firstlaunch when the launching intent has in_first_launch set, else app; it picks which
     * enter and exit actions the usage events use.
     */
    UsageEvent.EventCategory eventCategory = UsageEvent.EventCategory.app;
    /**
     * Created lazily on the first Google button press and reused on later presses.
     */
    PlusSignInClient googleSignInHelper;


    /**
     * Where this screen was opened from: the Flipboard app itself or briefing.
     */
    LoginActivity.LoginInitFrom initFrom;
    /**
     * Added under android.R.id.content on first creation and found there again after recreation,
     * so the click listener talks to the attached instance.
     */
    FacebookAuthenticateFragment facebookFragment;

    Log log = Log.get("login");

    // Dismisses the given progress dialog through a task posted to the manager.
    static void dismissProgressDialog(LoginActivity activity, ProgressDialogFragment dialog) {
        // Wraps both the activity and the dialog in a closure and hands it to
        // manager.runOnMainThread instead of dismissing directly.
        activity.manager.runOnMainThread(new LoginActivityClosure7(activity, dialog));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the activity is already finishing after super.onCreate, no views are built and
        // instance stays unset.
        if (isFinishing()) {
            return;
        }

        ssoProvider = null;
        // With ssoProvider null, ssoAvailable comes out false, which makes the wechat visibility
        // check further down hide that button.
        ssoAvailable = ssoProvider != null && ssoProvider.isAvailable();

        Intent intent = getIntent();
        eventCategory = intent.getBooleanExtra("in_first_launch", false) ?
                UsageEvent.EventCategory.firstlaunch : UsageEvent.EventCategory.app;

        // initFrom later decides Facebook visibility, the samsung option, the nav_from field of
        // usage events and what a successful password login hands back.
        if (intent.getBooleanExtra("extra_initialized_from_briefing", false)) {
            initFrom = LoginActivity.LoginInitFrom.briefing;
        } else {
            initFrom = LoginActivity.LoginInitFrom.flipboard;
        }

        setContentView(R.layout.login);
        if (FlipboardManager.isChinaBuild || initFrom == LoginActivity.LoginInitFrom.briefing) {
            findViewById(R.id.facebook_button).setVisibility(View.GONE);
        }

        // Samsung sign in is offered only from briefing, and only when Samsung's sign in app is installed.
        if (initFrom == LoginActivity.LoginInitFrom.briefing && LoginHelper.samsungLoginEnabled
                && DisplayUtil.isPackageInstalled(this, "com.osp.app.signin")) {
            final IconButton samsungButton = (IconButton) findViewById(R.id.samsung_button);
            final String samsung = getString(R.string.sso_samsung);
            samsungButton.setText(samsung);
            samsungButton.setContentDescription(Format.format(getString(R.string.sso_sign_in_with_service_button), samsung));
            samsungButton.setVisibility(View.VISIBLE);
            samsungButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    LoginHelper.startSamsungSignIn(LoginActivity.this);
                }
            });
        }

        loginButton = (IconButton) findViewById(R.id.login_button);
        // The login button is disabled a few steps below; this watcher, attached to both fields,
        // is the only thing in this class that could enable it again.
        final LoginActivityClosure9 watcher = new LoginActivityClosure9(this);
        usernameField = (TextView) findViewById(R.id.login_username);
        usernameField.addTextChangedListener(watcher);
        passwordField = (TextView) findViewById(R.id.login_password);
        passwordField.addTextChangedListener(watcher);
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME Done, or any hardware key event such as Enter, counts as submit and is
                // consumed; login fires only on key down or the IME action, and only while the
                // button is enabled and the manager is idle, so a key-up returns true without
                // logging in twice.
                if (actionId == EditorInfo.IME_ACTION_DONE || event != null) {
                    if ((event == null || event.getAction() == KeyEvent.ACTION_DOWN)
                            && loginButton.isEnabled() && !manager.isBusy()) {
                        doLogin();
                    }
                    return true;
                }
                return false;
            }
        });

        loginButton.setEnabled(false);
        ConfigSetting config = manager.getConfigSetting();
        // The forgot-password link appears only when config provides a help URL, which gets the
        // manager's params added before being wrapped in an HTML anchor.
        if (config.AccountHelpURLString != null) {
            TextView loginHelpText = (TextView) findViewById(R.id.login_help_text);
            final String helpUrl =  manager.buildUrlWithParams(config.AccountHelpURLString);
            FlipboardUtil.setHtmlTextWithLinks(loginHelpText, Format.format("<a href=%s>%s</a>", helpUrl,
                    getResources().getString(R.string.flipboard_login_forgot_username_password)));
        }

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored while the manager is busy; when isAfterBuildTime is false, the
                // date_not_set dialog is shown instead of logging in.
                if (!manager.isBusy()) {
                    if (!FlipboardApplication.instance.isAfterBuildTime()) {
                        SimpleDialogFragment dateDialog = new SimpleDialogFragment();
                        dateDialog.setPositiveText(R.string.ok_button);
                        dateDialog.setMessage(R.string.date_not_set);
                        dateDialog.show(getSupportFragmentManager(), "date");
                        return;
                    }

                    doLogin();
                }
            }
        });

        IconButton googleSignInButton = (IconButton) findViewById(R.id.google_plus_sign_in_button);
        final String google = getString(R.string.google);
        googleSignInButton.setText(google);
        googleSignInButton.setContentDescription(Format.format(getString(R.string.sso_sign_in_with_service_button), google));
        if (FlipboardManager.isChinaBuild) {
            googleSignInButton.setVisibility(View.GONE);
        }

        IconButton facebookSignInButton = (IconButton) findViewById(R.id.facebook_button);
        String facebook = getString(R.string.facebook);
        facebookSignInButton.setText(facebook);
        facebookSignInButton.setContentDescription(Format.format(getString(R.string.sso_sign_in_with_service_button), facebook));

        IconButton twitterSignInButton = (IconButton) findViewById(R.id.twitter_button);
        twitterSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 10523 sends the result back to the Twitter branch of
                // onActivityResult.
                startActivityForResult(SSOLoginActivity.createIntent(LoginActivity.this, "twitter", false),
                        10523);
            }
        });
        String twitter = getString(R.string.twitter);
        twitterSignInButton.setText(twitter);
        twitterSignInButton.setContentDescription(Format.format(getString(R.string.sso_sign_in_with_service_button), twitter));
        // Twitter appears outside China builds when either the manager forces it or config enables
        // Twitter SSO.
        if (!FlipboardManager.isChinaBuild &&
                (FlipboardManager.instance.twitterSignInForced
                        || FlipboardManager.instance.getConfigSetting().TwitterSSOEnabled)) {
            twitterSignInButton.setVisibility(View.VISIBLE);
        } else {
            twitterSignInButton.setVisibility(View.GONE);
        }

        IconButton wechatSignInButton = (IconButton) findViewById(R.id.wechat_button);
        String wechat = getString(R.string.wechat);
        wechatSignInButton.setText(wechat);
        wechatSignInButton.setContentDescription(Format.format(getString(R.string.sso_sign_in_with_service_button), wechat));
        wechatSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ssoProvider.signIn();
            }
        });
        if (!FlipboardManager.isChinaBuild || !ssoAvailable) {
            wechatSignInButton.setVisibility(View.GONE);

        }

        // only allow Google sign-in if Google Play Services is available (0) or only needs an update (2).
        com.google.android.gms.common.GoogleApiAvailability.getInstance();
        int availability = com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        if (availability != 0 && availability != 2) {
            googleSignInButton.setVisibility(View.GONE);
        } else {
            googleSignInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before the asynchronous helper setup so a pause while connecting logs no
                    // exit; onError and the abort path in onResume clear it.
                    loginInProgress = true;

                    final Observable<PlusSignInClient> createObservable;
                    // The first press creates the helper and caches it through doOnNext; later
                    // presses skip creation and reconnect the cached helper.
                    if (googleSignInHelper == null) {
                        createObservable = PlusSignInClient.create(LoginActivity.this, 1, LoginActivity.this)
                                .doOnNext(new Action1<PlusSignInClient>() {
                                    @Override
                                    public final void call(PlusSignInClient helper) {
                                        googleSignInHelper = helper;
                                    }
                                });
                    } else {
                        createObservable = Observable.just(googleSignInHelper);
                    }

                    createObservable.subscribe(new SimpleSubscriber<PlusSignInClient>() {
                        @Override
                        public final void onNext(PlusSignInClient googleSignInHelper) {
                            // The connecting_google dialog stays until onConnected dismisses it,
                            // or until onResume does after a cancelled Google result has set
                            // connectingGoogle.
                            ActivityDialogs.showMessageDialog(LoginActivity.this,
                                    LoginActivity.this.getResources().getString(R.string.google_sign_in_progress_connecting),
                                    "connecting_google");
                            googleSignInHelper.reconnect();
                        }

                        @Override
                        public final void onError(Throwable e) {
                            loginInProgress = false;
                            ProgressToast.showFailure(LoginActivity.this,
                                    LoginActivity.this.getResources().getString(R.string.google_sign_in_error_aborted));
                        }
                    });
                }
            });
        }

        // Hide the sign in divider if there is none other sign in options except the basic Flipboard sign in.
        if (facebookSignInButton.getVisibility() == View.GONE &&
                googleSignInButton.getVisibility() == View.GONE &&
                twitterSignInButton.getVisibility() == View.GONE &&
                wechatSignInButton.getVisibility() == View.GONE) {
            findViewById(R.id.sign_in_divider).setVisibility(View.GONE);
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // After a restore, the fragment manager has already re-added the fragment, so it is looked
        // up instead of being added twice; eventCategory, the action argument and loginInitFrom
        // are only set on a freshly created instance.
        if (savedInstanceState == null) {
            facebookFragment = new FacebookAuthenticateFragment();
            facebookFragment.eventCategory = eventCategory;
            Bundle args = new Bundle();
            args.putSerializable("fragmentAction", FacebookAuthenticateFragment.FragmentAction.LOGIN_TO_FLIPBOARD);
            facebookFragment.setArguments(args);
            facebookFragment.loginInitFrom = initFrom;
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, facebookFragment).commit();
        } else {
            facebookFragment = (FacebookAuthenticateFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }

        facebookSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View ignore) {
                if (!FlipboardApplication.instance.isAfterBuildTime()) {
                    SimpleDialogFragment dateDialog = new SimpleDialogFragment();
                    dateDialog.setPositiveText(R.string.ok_button);
                    dateDialog.setMessage(R.string.date_not_set);
                    dateDialog.show(getSupportFragmentManager(), "date");
                    return;
                }

                loginInProgress = true;
                // The fragment's listener set below and a non-OK result on request 7738 are what
                // end this attempt's loginInProgress.
                facebookFragment.startPermissionRequest();
            }
        });

        // Reassigned on every onCreate, including after recreation, so the callback clears the
        // flag on the current activity.
        facebookFragment.listener = new ActionCallback() {
            @Override
            public void onAction() {
                loginInProgress = false;
            }
        };

        if (FlipboardUtil.isRtlLayout()) {
            usernameField.setGravity(Gravity.RIGHT);
            passwordField.setGravity(Gravity.RIGHT);
        }

        instance = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs entry only when no sign in is underway, so coming back from an external sign-in
        // screen is not counted as a new visit; first launch uses enter with type signin and a
        // gift method when a gift exists, other launches use enter_signin.
        if (!loginInProgress) {
            UsageEvent event;
            if (eventCategory == UsageEvent.EventCategory.firstlaunch) {
                event = UsageEvent.create(UsageEvent.EventAction.enter, eventCategory);
                event.set(UsageEvent.CommonEventData.type, "signin");
                if (FlipboardManager.instance.hasGift()) {
                    event.set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.gift);
                }
            } else {
                event = UsageEvent.create(UsageEvent.EventAction.enter_signin, eventCategory);
            }
            if (initFrom == LoginActivity.LoginInitFrom.briefing) {
                event.set(UsageEvent.CommonEventData.nav_from, initFrom);
            }
            event.submit();
        }

        // Runs after the logging check: after a cancelled Facebook attempt, loginInProgress is
        // still true, so this resume logs nothing, then the flag is cleared so the next pause logs
        // an exit.
        if (facebookCancelled) {
            loginInProgress = false;
            facebookCancelled = false;
        }

        // connectingGoogle is set by a cancelled Google result on request 9000 or 7737; the
        // connecting dialog is closed here.
        if (connectingGoogle) {
            ActivityDialogs.dismissDialog(this, "connecting_google");
            connectingGoogle = false;
            // The user aborted the Google sign in attempt.
            loginInProgress = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each pause with no sign in underway logs a failed exit (success 0, no method);
        // successful flows set loginInProgress before finish so they skip this.
        if (!loginInProgress) {
            logSignInResult(0, null, eventCategory, initFrom);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 7738 is handled as Facebook: OK logs a facebook success and restarts the launch
        // screen as a new task with the back stack cleared, then finishes; any other result only
        // marks the attempt cancelled.
        if (requestCode == 7738) {
            if (resultCode == RESULT_OK) {
                logSignInResult(1, LoginActivity.SignInMethod.facebook, eventCategory, initFrom);

                Intent launchIntent = LaunchActivity.createLaunchIntent(this);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(launchIntent);
                finish();
            } else {
                facebookCancelled = true;
            }
        } else if (requestCode == 7737 && resultCode == RESULT_OK) {
            // OK on request 7737 posts a closure over this activity to the main thread, and only
            // once a helper exists; OK on 9000 disconnects the helper.
            if (googleSignInHelper != null) {
                FlipboardManager.instance.postToMainThread(new LoginActivityClosure4(this));
            }
        } else if (requestCode == 9000 && resultCode == RESULT_OK) {
            if (googleSignInHelper != null) {
                googleSignInHelper.disconnect();
            }
        } else if (requestCode == 9000 && resultCode == RESULT_CANCELED) {
            connectingGoogle = true;
        } else if (requestCode == 7737 && resultCode == RESULT_CANCELED) {
            connectingGoogle = true;
        } else if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                if (intent != null && intent.getBooleanExtra("is_agree_to_disclaimer", false)) {
                    log.info("Agreed to TOS");
                    LoginHelper.requestSamsungToken(this);
                } else {
                    getToast().showWithIcon(R.drawable.progress_fail,
                            getResources().getString(R.string.samsung_sso_error_need_authorize_flipboard));
                }
            } else {
                getToast().showWithIcon(R.drawable.progress_fail,
                        getResources().getString(R.string.samsung_sso_error_not_logged_in_samsung));
            }
        } else if (requestCode == 200) {
            // Request 200 returns the samsung token; non-OK results are ignored.
            if (resultCode == RESULT_OK) {
                String samsungAccessToken = intent.getStringExtra("access_token");
                String samsungApiServerUrl = intent.getStringExtra("api_server_url");
                if (samsungApiServerUrl != null && !samsungApiServerUrl.startsWith("http")) {
                    samsungApiServerUrl = "https://" + samsungApiServerUrl;
                }

                loginWithSSOToken("samsung", samsungAccessToken, samsungApiServerUrl);
            }
        } else if (requestCode == 10523 && resultCode == RESULT_OK) {
            // Logs the twitter success and sets loginInProgress before finish, so onPause does not
            // add a second, failed exit event.
            logSignInResult(1, LoginActivity.SignInMethod.twitter, eventCategory, initFrom);
            loginInProgress = true;
            finish();
        }
    }

    @Override
    public final String getScreenName() {
        return "login";
    }

    /**
     * Set by cancelled Google results and consumed in onResume.
     */
    private boolean connectingGoogle = false;

    /**
     * Logs the result of a sign in attempt as a usage event.
     */
    public static void logSignInResult(int success, LoginActivity.SignInMethod method, UsageEvent.EventCategory eventCategory,
                                       LoginActivity.LoginInitFrom initFrom) {
        // Mirrors the enter event from onResume: first launch gets exit with type signin and the
        // gift method, other launches exit_signin; success is the 1 or 0 passed in, and target_id
        // carries the method only when it is non-null, as onPause passes null.
        UsageEvent event;
        if (eventCategory == UsageEvent.EventCategory.firstlaunch) {
            event = UsageEvent.create(UsageEvent.EventAction.exit, eventCategory);
            event.set(UsageEvent.CommonEventData.type, "signin");
            if (FlipboardManager.instance.hasGift()) {
                event.set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.gift);
            }
        } else {
            event = UsageEvent.create(UsageEvent.EventAction.exit_signin, eventCategory);
        }
        event.set(UsageEvent.CommonEventData.success, success);
        if (initFrom == LoginActivity.LoginInitFrom.briefing) {
            event.set(UsageEvent.CommonEventData.nav_from, initFrom);
        }
        if (method != null) {
            event.set(UsageEvent.CommonEventData.target_id, method);
        }
        event.submit();
    }

    /**
     * Signs in through the given SSO service with its access token.
     */
    private void loginWithSSOToken(final String service, final String accessToken, String serviceUrl) {
        // A closure over this activity is posted to the main thread before the token request is
        // sent.
        FlipboardManager.instance.postToMainThread(new LoginActivityClosure5(this));

        Flap flap = FlipboardManager.instance;
        LoginActivityClosure6 callback = new LoginActivityClosure6(this, service, accessToken);
        TokenLoginRequest request = new TokenLoginRequest(flap, flap.manager.currentUser);
        // All token sign ins hit the connectWithSSOWithToken endpoint for the current user;
        // samsung passes its server URL, Google passes null, and the result goes to a closure that
        // keeps the service name and token.
        request.login(service, accessToken, serviceUrl, "/v1/flipboard/connectWithSSOWithToken", callback);
    }

    @Override
    public final void onTokenReceived(int event, String googlePlusAccessToken) {
        // Tokens from the Google helper take the shared SSO token path under the service name
        // googleplus.
        loginWithSSOToken("googleplus", googlePlusAccessToken, null);
    }

    @Override
    public final void onError(String errorMessage) {
        final String dialogTitle = getString(R.string.generic_login_err_title);
        // The error dialog is shown only while the activity is resumed; loginInProgress is cleared
        // either way, so later pauses log exits again.
        if (this != null && resumed) {
            ActivityDialogs.showErrorDialog(this, dialogTitle, errorMessage, false);
        }
        loginInProgress = false;
    }

    @Override
    public final void onConnected() {
        ActivityDialogs.dismissDialog(this, "connecting_google");
    }

    private void doLogin() {
        // Holds the request in flight so cancelling the progress dialog can cancel it; the
        // confirmation step replaces it with its second login request.
        final AtomicReference<FlapRequest> progressRef = new AtomicReference<>();
        // Username is trimmed, but the password is used exactly as typed.
        final String username = usernameField.getText().toString().trim();
        final String password = passwordField.getText().toString();
        usernameField.clearFocus();
        passwordField.clearFocus();

        loginProgressDialog = new ProgressDialogFragment();
        loginProgressDialog.setMessage(R.string.signing_in);
        loginProgressDialog.listener = new DialogListenerAdapter() {
            @Override
            public void onCancel(DialogFragment dialogFragment) {
                // Null when the cancel comes before manager.login has returned and the reference
                // has been filled.
                final FlapRequest req = progressRef.get();
                if (req != null) {
                    req.cancel();
                }
                dialogFragment.dismiss();
            }
        };
        loginProgressDialog.show(getSupportFragmentManager(), "progress");

        // The callback captures the reference and the credentials so the confirmation step can
        // repeat the login with its flag set to true.
        loginCallback = new LoginActivityClosure3(this, progressRef, username, password);
        progressRef.set(manager.login(username, password, false, loginCallback));
    }

    /**
     * Builds the default table of contents from the first-launch config with a FirstRunHandler;
     * any exception becomes a generic error dialog rather than escaping.
     */
    static void buildDefaultToc(LoginActivity activity) {
        try {
            TocBuilder.buildWithDefaultCategories(activity, FlipboardManager.instance.getFirstLaunchConfig(), new FirstRunHandler(activity));
        } catch (Exception e) {
            ActivityDialogs.showErrorDialog(activity, activity.getString(R.string.generic_social_error_message_generic), null, false);
        }
    }

    /**
     * Sent as target_id in exit usage events to name the route that succeeded.
     */
    public enum SignInMethod {
        flipboard,
        google,
        facebook,
        twitter,
        samsung,
        wechat
    }

    /** Where the sign-in was started: the app itself or the briefing partner app. */
    public enum LoginInitFrom {
        flipboard,
        briefing
    }
}
