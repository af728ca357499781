package flipboard.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;

import com.squareup.okhttp.HttpUrl;

import java.util.Set;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLWebViewNoScale;
import flipboard.gui.ProgressToast;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.dialog.DialogListenerAdapter;
import flipboard.io.NetworkManager;
import flipboard.json.JsonUtils;
import flipboard.model.ConfigService;
import flipboard.model.UserInfo;
import flipboard.service.AbstractCallback;
import flipboard.service.ActivityDialogs;
import flipboard.service.FlapCallback;
import flipboard.service.FlipboardManager;
import flipboard.service.LoginTask;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.DisplayUtil;
import flipboard.toolbox.Format;
import flipboard.toolbox.Observer;
import flipboard.toolbox.Strings;
import flipboard.toolbox.rx.SimpleSubscriber;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.FlipboardUtil;
import flipboard.util.HelpshiftHelper;
import flipboard.util.Log;
import flipboard.util.PlusSignInClient;
import flipboard.util.SignInCallback;
import rx.Observable;
import rx.functions.Action1;

/**
 * ServiceLoginActivity shows a limited web browser window that's able to display
 * a username/password login page for a given service.
 */
public class ServiceLoginActivity extends FlipboardActivity implements
        TextWatcher, SignInCallback {

    /**
     * Logger tagged "servicelogin" that traces the web and native login steps; it is static, so
     * every instance shares it.
     */
    public static Log log = Log.get("servicelogin");

    /**
     * Assigned only on the web path and stays null for the native form, Facebook and Google paths;
     * onBackPressed uses that null to skip stepping back through web history.
     */
    FLWebViewNoScale webView;

    /**
     * Service identifier from the "service" extra; onCreate finishes at once when it is null, so
     * later methods can rely on it being set.
     */
    String service;

    private EditText usernameField;

    private EditText passwordField;

    private Button loginButton;

    /**
     * Uptime in milliseconds of the last back press that was allowed to step back through web
     * history; it starts at 0.
     */
    private long lastBackPressTime;

    /**
     * When true, the web login URL also carries subscribe=true.
     */
    boolean subscribe;

    /**
     * Defaults to true; when false, the created section is not opened after a successful login and
     * the activity just finishes.
     */
    boolean viewSectionAfterSuccess;

    /**
     * Section created for the service after login; it is written on the main thread just before
     * openSectionIfNeeded can run.
     */
    Section section;

    /**
     * Server config for the service; its authenticationMode picks native versus web login, and its
     * tablet dimensions drive applyTabletSize.
     */
    private ConfigService configService;

    /**
     * Passed to the login usage event as nav_from; it is null when the extra is absent.
     */
    private String loginOpenedFrom;

    /**
     * Created lazily by startGoogleSignIn and reused on later calls; it stays null unless the
     * Google path ran.
     */
    PlusSignInClient plusSignInClient;

    /**
     * Optional value appended to the web login URL as a token query parameter.
     */
    private String queryToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The base class may already have finished the activity during its own onCreate, so stop
        // here and start no layout or login flow.
        if (isFinishing()) {
            return;
        }

        Intent intent = getIntent();
        service = intent.getStringExtra("service");
        subscribe = intent.getBooleanExtra("subscribe", false);
        viewSectionAfterSuccess = intent.getBooleanExtra("viewSectionAfterSuccess", true);
        loginOpenedFrom = intent.getStringExtra("extra_usage_login_opened_from");
        queryToken = intent.getStringExtra("extra_query_parameter_token");

        // Without a service there is nothing to log in to, so the activity closes at once.
        if (service == null) {
            Log.main.error("missing service for LoginActivity");
            finish();
            return;
        }

        // set the config for the requested service
        configService = manager.getConfigService(String.valueOf(service));
        if (configService == null) {
            Log.main.warning("No service config in LoginActivity for service=%s", service);
            finish();
            return;
        }

        // Facebook goes through the native app only when it is installed; otherwise singleFragment
        // stays null and control falls through to the native or web login below.
        if ("facebook".equals(service)) {
            Fragment singleFragment = null;
            if (service.equals("facebook")) {
                if (DisplayUtil.isPackageInstalled(this, "com.facebook.katana")) {
                    // open a fragment which will delegate the authentication process to the native Facebook app
                    singleFragment = new FacebookAuthenticateFragment();

                    Bundle args = new Bundle();
                    // These arguments tell the fragment to add the account to the existing user,
                    // open a session on creation, and follow the same open-section-after-success
                    // choice.
                    args.putSerializable("fragmentAction",
                            FacebookAuthenticateFragment.FragmentAction.ADD_TO_EXISTING_ACCOUNT);
                    args.putBoolean("openNewSessionOnCreate", true);
                    args.putBoolean("startSectionAfterSuccess", viewSectionAfterSuccess);
                    singleFragment.setArguments(args);
                }
            }

            if (singleFragment != null) {
                // The fragment fills the content area and takes over the rest of the flow, so no
                // layout is set here.
                getSupportFragmentManager().beginTransaction().add(android.R.id.content, singleFragment).commit();
                return;
            }
        }

        // When Google Play services are missing, these two services also fall through to the
        // native form or the web page.
        if ("googleplus".equals(service) ||
                "youtube".equals(service)) {
            com.google.android.gms.common.GoogleApiAvailability.getInstance();
            // 0 means Google Play services are available
            if (com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext()) == 0) {
                if ("googleplus".equals(service)) {
                    // onTokenReceived maps scope type 2 back to googleplus and 3 back to youtube.
                    startGoogleSignIn(2);
                } else if ("youtube".equals(service)) {
                    startGoogleSignIn(3);
                }
                return;
            }
        }

        // Only an exact "native" value selects the form; a null or any other mode uses the web
        // page.
        boolean isNativeLoginPageEnabled = configService.authenticationMode != null && configService
                .authenticationMode.equals("native");
        if (isNativeLoginPageEnabled) {
            ConfigService config = configService;
            setContentView(R.layout.service_login_native);

            FLToolbar toolbar = (FLToolbar) findViewById(R.id.toolbar);
            toolbar.setTitle(config.getName());
            setSupportActionBar(toolbar);

            usernameField = (EditText) findViewById(R.id.username);
            usernameField.addTextChangedListener(this);
            passwordField = (EditText) findViewById(R.id.password);
            passwordField.addTextChangedListener(this);
            // Keeps the keyboard shown so the user can start typing right away.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

            loginButton = (Button) findViewById(R.id.login_button);
            // The config is stored on the button as its tag, and onNativeSubmitClicked reads it
            // back from the clicked view.
            loginButton.setTag(config);

        } else {

            // Phones fill the whole window; tablets use a dialog-style window that wraps its
            // content and is then sized from the service config.
            if (!FlipboardApplication.instance.isTabletLayout) {
                setContentView(R.layout.service_login_web);
                getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            } else {
                setContentView(R.layout.service_login_web_dialog);
                getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                applyTabletSize();
            }

            // Clears the inherited gesturesEnabled flag while the web login page is shown.
            gesturesEnabled = false;

            final User user = manager.currentUser;
            String url;
            // Both branches call the same endpoint; only the subscribe parameter differs.
            if (subscribe) {
                url = manager.createUrl("/v1/users/services", user,
                        "loginService", service,
                        "subscribe", true);
            } else {
                url = manager.createUrl("/v1/users/services", user,
                        "loginService", service);
            }
            // The separator depends on the URL built so far: a URL ending
            // "services?loginService=x" with token abc becomes "...&token=abc", while a URL
            // without "?" gets "?token=abc".
            if (queryToken != null) {
                url = url.contains("?")
                        ? Format.format("%s&token=%s", url, queryToken)
                        : Format.format("%s?token=%s", url, queryToken);
            }

            log.info("login: %s -> %s", service, url);
            webView = (FLWebViewNoScale) findViewById(R.id.web_view);
            WebSettings settings = webView.getSettings();
            // The WebView stores no credentials or form data and serves no cached pages, so each
            // login starts from a fresh page.
            settings.setSavePassword(false);
            settings.setSaveFormData(false);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setAppCacheEnabled(false);
            // The negative lookbehind inserts "Mobile " only where it is not already present: "...
            // Safari/537.36" becomes "... Mobile Safari/537.36", and an existing "Mobile Safari"
            // is left unchanged.
            if (FlipboardManager.instance.getConfigSetting().ModifyUserAgentForTabletServiceLogin) {
                String userAgentString = settings.getUserAgentString();
                if (userAgentString != null) {
                    settings.setUserAgentString(userAgentString.replaceAll("(?<!Mobile )Safari",
                            "Mobile Safari"));
                }
            }

            // a new login page is about to be loaded - clear
            // existing cookies to allow new account login.
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            // Cookies stay enabled after clearing, because the login pages set session cookies
            // while the user signs in.
            cookieManager.setAcceptCookie(true);

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String s) {
                    // While the activity is not resumed, every navigation is swallowed by
                    // returning true, so no dialog or new activity is started from the background.
                    if (!resumed)
                        return true;

                    log.info("loading: %s", s);

                    final FlipboardActivity context = ServiceLoginActivity.this;

                    // show the loading dialog, in case it might take some time until
                    // the next page loads. this loading dialog is dismissed in #onPageFinished
                    ActivityDialogs.showLoadingDialog(context);

                    if (s.startsWith("flipboard://yoyo?json=")) {
                        // user probably logged in or dismissed
                        // decode json and decide what to do
                        UserInfo userInfo = JsonUtils.fromJson(Strings.urlDecode(s.substring(22)), UserInfo.class);
                        if (userInfo.success) {
                            finishSocialLogin(userInfo.get());
                        } else if (userInfo.errorcode == 1103) {
                            log.info("%s: login was canceled: %s", service, userInfo);
                            finish();
                        } else {
                            // server sent us a useful message, show that
                            String msg = userInfo.displaymessage != null
                                    ? userInfo.displaymessage
                                    : getResources().getString(R.string.generic_login_err_msg);
                            String title = getString(R.string.generic_login_err_title);
                            ActivityDialogs.showErrorDialog(context, title, msg, true);
                        }

                        return true;

                    } else if (s.startsWith("flipboard://openUrl?url=")) {
                        // Opens the page named by the url query parameter in an outside app
                        // instead of the login WebView.
                        Uri uri = Uri.parse(s);
                        String externalUrl = uri.getQueryParameter("url");
                        Intent flipboardIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(externalUrl));
                        startActivity(flipboardIntent);
                        return true;

                    } else if ("nytimes".equals(service)) {
                        ServiceLoginActivity activity = ServiceLoginActivity.this;
                        boolean handled = false;

                    // The labeled block lets the success case leave the nested checks early with
                    // break.
                    NYTimes:
                        if (s != null) {
                            HttpUrl url = HttpUrl.parse(s);
                            if (url != null) {
                                String path = url.encodedPath();
                                // A success page is one whose path ends in success.html and whose
                                // query has an NYT-S parameter. Its whole query string is
                                // forwarded to the nytimesCallback endpoint, which is then loaded
                                // in the same WebView.
                                if (path.endsWith("success.html")) {
                                    Set<String> qpNames = url.queryParameterNames();
                                    if (qpNames.contains("NYT-S")) {
                                        String callback = activity.manager.createUrl("/v1/users/nytimesCallback", user,
                                                "url", url.query());
                                        activity.webView.loadUrl(callback);
                                        handled = true;
                                        break NYTimes;
                                    }
                                }
                            }
                        }

                        // Any other page of this service is loaded normally by the WebView.
                        if (handled) {
                            return true;
                        }

                    } else if (s.startsWith("market:")) {
                        Intent flipboardIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
                        startActivity(flipboardIntent);
                        return true;

                    } else if (s.startsWith("mailto:")) {
                        // The login closes and the email app starts only when canHandleIntent
                        // accepts the email intent; otherwise the link falls through to the
                        // WebView.
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                        emailIntent.setType("text/html");
                        emailIntent.setData(Uri.parse(s));
                        if (DisplayUtil.canHandleIntent(ServiceLoginActivity.this, emailIntent)) {
                            ServiceLoginActivity.this.finish();
                            ServiceLoginActivity.this.startActivity(emailIntent);
                            return true;
                        }
                    }

                    // let the webview handle it, if all our callbacks ignored the request
                    return false;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    log.info("page start: %s", url);
                    if (ServiceLoginActivity.this.resumed) {
                        // Pages are passed to trackWebRequest only while the activity is resumed.
                        NetworkManager.instance.trackWebRequest(url);
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    log.info("page end: %s", url);
                    if (ServiceLoginActivity.this.resumed) {
                        ActivityDialogs.dismissDialog(ServiceLoginActivity.this, "loading");
                    }
                }
            });

            // show a loading dialog until the first page has finished loading
            ActivityDialogs.showLoadingDialog(this);

            log.info("load url %s", url);
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Closes the login when it is paused with the screen off; a pause with the screen on keeps
        // it open.
        if (!pm.isScreenOn()) {
            finish();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // One watcher serves both fields, so both are re-read whichever one changed; the button is
        // enabled only when each field holds at least one character.
        Editable usernameEditable = usernameField.getText();
        Editable passwordEditable = passwordField.getText();
        loginButton.setEnabled(
                usernameEditable != null && usernameEditable.length() > 0
                        && passwordEditable != null && passwordEditable.length() > 0);
    }

    /**
     * The click listener for the native sign-in button.
     */
    public void onNativeSubmitClicked(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the keyboard before the authenticating dialog appears.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        String username = usernameField.getText().toString();
        String password = passwordField.getText().toString();
        String via = "native";
        ActivityDialogs.showAuthenticatingDialog(this, via, service);
        ConfigService tag = (ConfigService) view.getTag();
        LoginTask loginTask = new LoginTask(manager.getFlap(), manager.currentUser, tag);
        // Both callbacks post their UI work through runOnMainThread, and each first dismisses the
        // "authenticating" dialog shown above.
        loginTask.login(username, password, new AbstractCallback() {
            @Override
            public void notifySuccess(Object o) {
                final UserInfo info = (UserInfo) o;
                manager.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ActivityDialogs.dismissDialog(ServiceLoginActivity.this, "authenticating");
                        getToast().showWithIcon(R.drawable.progress_check,
                                getString(R.string.native_sign_in_progress_login_succeeded));
                        // info.get() gives finishSocialLogin the UserInfo it takes, the same way
                        // the web path does.
                        finishSocialLogin(info.get());
                        log.info("native login, service: %s", service);
                    }
                });
            }

            @Override
            public void notifyFailure(int errorCode, String errorMessage) {
                manager.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ActivityDialogs.dismissDialog(ServiceLoginActivity.this, "authenticating");
                        getToast().showWithIcon(R.drawable.progress_fail, getString(R.string.native_sign_in_progress_login_failed));
                    }
                });
            }
        });
    }

    /**
     * The click listener for the native help button.
     */
    public void onHelpClicked(View view) {
        HelpshiftHelper.openHelp(this, null);
    }

    /**
     * On tablets, sizes the login page from the dimensions configured for the service.
     */
    private void applyTabletSize() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Sizing runs only when one of the portrait dimensions is positive; the current
        // orientation then decides which pair of values is applied.
        if (configService.loginPageTabletPortraitWidth > 0
                || configService.loginPageTabletPortraitHeight > 0) {
            int width, height;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                width = configService.loginPageTabletPortraitWidth;
                height = configService.loginPageTabletPortraitHeight;
            } else {
                width = configService.loginPageTabletLandscapeWidth;
                height = configService.loginPageTabletLandscapeHeight;
            }
            // The first child of the content container is the login page root, and that is the
            // view resized here.
            ViewGroup viewGroup = (ViewGroup) getContentContainer();
            if (viewGroup != null) {
                View child = viewGroup.getChildAt(0);
                if (child != null) {
                    ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
                    // A zero dimension makes the view wrap its content; any other value is in dp,
                    // so 540 at a density of 2.0 gives 1080 pixels.
                    if (width == 0) {
                        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    } else {
                        layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, metrics);
                    }
                    if (height == 0) {
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    } else {
                        layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, metrics);
                    }
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Re-applies the size so the portrait or landscape values match the new orientation.
        applyTabletSize();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 7737: Google SSO request
        if (requestCode == 7737
                && resultCode == RESULT_OK) {
            if (plusSignInClient != null) {
                // On a successful 7737 result with a client present, fetchToken runs in the
                // background rather than on the main thread.
                FlipboardManager.instance.runInBackground("ServiceLoginActivity:onActivityResult:REQUEST_GOOGLE_SSO:RESULT_OK",
                        new Runnable() {
                            @Override
                            public void run() {
                                plusSignInClient.fetchToken();
                            }
                        });
            }
        } else if (requestCode == 9000
                && resultCode == RESULT_OK) {
            // A successful 9000 result dismisses the pending authenticating dialog and disconnects
            // the client.
            ActivityDialogs.dismissDialog(this, "authenticating");
            if (plusSignInClient != null) {
                plusSignInClient.disconnect();
            }
        } else if (requestCode == 9000
                && resultCode == RESULT_CANCELED) {
            // Cancelling either request closes the login with the reverse slide animation.
            overridePendingTransition(R.anim.stack_pop, R.anim.slide_out_to_end);
            finish();
        } else if (requestCode == 7737
                && resultCode == RESULT_CANCELED) {
            overridePendingTransition(R.anim.stack_pop, R.anim.slide_out_to_end);
            finish();
        }
    }

    /**
     * Shared success step for the web, native and Google paths.
     */
    protected final void finishSocialLogin(UserInfo userInfo) {
        UsageEvent.create(UsageEvent.EventAction.login, UsageEvent.EventCategory.social)
                .set(UsageEvent.CommonEventData.target_id, service)
                .set(UsageEvent.CommonEventData.nav_from, loginOpenedFrom)
                .submit();

        // The result is set before any section work, so the caller gets RESULT_OK even though the
        // activity finishes later in the section callbacks.
        setResult(RESULT_OK);

        FlipboardUtil.broadcastUserSyncChange(manager.currentUser.userId, manager.tuuid,
                service, false);
        // reload the sections that belong to the service just logged in to
        for (Section s : manager.currentUser.sections) {
            if (s.tocSection.service.equals(service)) {
                s.loadItemsWithCallback(true, null, null);
            }
        }

        manager.createSectionForUser(service, userInfo, "social_login", new Observer() {
            @Override
            public void onNotify(final Object sender, final Object target, Object arg) {
                final FlipboardManager manager = (FlipboardManager) sender;
                final Section section = (Section) target;
                manager.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // If the activity is no longer resumed when the section arrives, nothing
                        // is done here, including finishing.
                        if (resumed) {
                            if (section != null) {
                                // Start the first section.
                                ServiceLoginActivity.this.section = section;
                                DialogListenerAdapter listener = new DialogListenerAdapter() {
                                    @Override
                                    public void onDismiss(android.support.v4.app.DialogFragment dialog) {
                                        openSectionIfNeeded();
                                    }
                                };
                                // When the manager shows a limited access alert, the section opens
                                // only after that dialog is dismissed; otherwise it opens right
                                // away.
                                if (!manager.tryShowLimitedAccessAlert(ServiceLoginActivity.this, service, false, listener)) {
                                    openSectionIfNeeded();
                                }
                            } else {
                                // A null section closes the activity without opening anything.
                                finish();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Reads the section field set in finishSocialLogin, so it must run only after that assignment;
     * it finishes the activity in every case.
     */
    private void openSectionIfNeeded() {
        if (viewSectionAfterSuccess) {
            startActivity(section.createIntent(this, "serviceSignIn"));
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        if (webView != null) {
            long currentTime = SystemClock.uptimeMillis();
            // Stepping back through web history happens at most once per 400 ms and never while
            // orientation is locked; any other press, or one with no history left, goes to the
            // default handling. For example, with history left, a press at 1000 ms steps back, and
            // a second press at 1300 ms is only 300 ms later, so it closes the activity.
            if (!manager.isOrientationLocked() && (currentTime - lastBackPressTime) >= 400) {
                lastBackPressTime = currentTime;
                if (webView.canGoBack()) {
                    webView.goBack();
                    return;
                }
            }
        }
        super.onBackPressed();
    }

    @Override
    public String getScreenName() {
        return "service_login";
    }

    /**
     * An existing client is reused. A new one is stored in the field by doOnNext before the
     * subscriber's onNext runs, which is why onNext can call reconnect through the field.
     */
    private void startGoogleSignIn(final int authScopeType) {
        Observable<PlusSignInClient> plusSignInClientObservable;
        if (plusSignInClient == null) {
            plusSignInClientObservable = PlusSignInClient.create(this, authScopeType, this)
                    .doOnNext(new Action1<PlusSignInClient>() {
                        @Override
                        public void call(PlusSignInClient plusSignInClient) {
                            ServiceLoginActivity.this.plusSignInClient = plusSignInClient;
                        }
                    });
        } else {
            plusSignInClientObservable = Observable.just(plusSignInClient);
        }

        plusSignInClientObservable.subscribe(new SimpleSubscriber<PlusSignInClient>() {
            @Override
            public void onNext(PlusSignInClient plusSignInClient) {
                ServiceLoginActivity.this.plusSignInClient.reconnect();
            }

            @Override
            public void onError(Throwable e) {
                // An error while creating the client shows a failure toast, and the activity stays
                // open.
                ProgressToast.showFailure(ServiceLoginActivity.this,
                        getResources().getString(R.string.google_sign_in_error_aborted));
            }
        });
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onTokenReceived(final int authScopeType, final String token) {
        final String serviceName;
        // Maps the scope type back to the service that startGoogleSignIn was given; any value
        // other than 2 or 3 throws.
        if (authScopeType == 2) {
            serviceName = "googleplus";
        } else if (authScopeType == 3) {
            serviceName = "youtube";
        } else {
            throw new RuntimeException("Google plus sign in succeeds with a service that we don't know. authScopeType is " + authScopeType);
        }

        ActivityDialogs.showAuthenticatingDialog(this, "googleplussso", serviceName);
        // Both callbacks clear the token from the client once the server has answered.
        manager.loginToService(serviceName, token, new FlapCallback() {
            @Override
            public void notifySuccess(Object o) {
                UserInfo userInfo = (UserInfo) o;
                plusSignInClient.clearToken(token);

                // When success is false, the server's errormessage is shown, or the generic
                // message if it is null.
                if (userInfo.success) {
                    finishSocialLogin(userInfo);
                } else {
                    // handle errormessage
                    log.error("Login to flipboard with Google token error " + userInfo.errormessage);
                    showErrorDialog(ServiceLoginActivity.this, userInfo.errormessage);
                }
            }

            @Override
            public void notifyFailure(String errorMessage) {
                plusSignInClient.clearToken(token);
                ActivityDialogs.dismissDialog(ServiceLoginActivity.this, "authenticating");
                // An error message of exactly "418" shows the maintenance dialog instead of the
                // generic error.
                if (errorMessage.equals("418")) {
                    ActivityDialogs.showMaintenanceDialog(ServiceLoginActivity.this);
                } else {
                    showErrorDialog(ServiceLoginActivity.this, null);
                }
            }
        });
    }

    /**
     * Shows nothing unless the activity is resumed, and replaces a null server message with the
     * generic login error text.
     */
    private static void showErrorDialog(FlipboardActivity context, String errFromServer) {
        if (context != null && context.resumed) {
            if (errFromServer == null) {
                errFromServer = context.getString(R.string.generic_login_err_msg);
            }
            String title = context.getString(R.string.generic_login_err_title);
            ActivityDialogs.showErrorDialog(context, title, errFromServer, true);
        }
    }

    @Override
    public void onError(String errorMessage) {
        // The authenticating dialog is dismissed first, and the error dialog is shown only while
        // the activity is still resumed.
        ActivityDialogs.dismissDialog(ServiceLoginActivity.this, "authenticating");
        FlipboardActivity context = ServiceLoginActivity.this;
        String title = context.getString(R.string.generic_login_err_title);
        if (context != null && context.resumed) {
            ActivityDialogs.showErrorDialog(context, title, errorMessage, true);
        }
    }
}
