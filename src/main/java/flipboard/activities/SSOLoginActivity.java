package flipboard.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.io.NetworkManager;
import flipboard.json.JsonUtils;
import flipboard.model.ConfigService;
import flipboard.model.UserInfo;
import flipboard.service.ActivityDialogs;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.toolbox.Observer;
import flipboard.toolbox.Strings;
import flipboard.util.Log;

public class SSOLoginActivity extends FlipboardActivity {
    public static Log log = Log.get("servicelogin");

    String serviceId;
    private boolean createAccount;
    private ConfigService configService;

    /**
     * The two extras set here are the ones onCreate reads, and onCreate closes the screen when
     * service_id is missing.
     */
    public static Intent createIntent(Context context, String serviceId, boolean createAccount) {
        Intent intent = new Intent(context, SSOLoginActivity.class);
        intent.putExtra("service_id", serviceId);
        intent.putExtra("should_create_account", createAccount);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isFinishing()) {
            return;
        }

        Intent intent = getIntent();
        serviceId = intent.getStringExtra("service_id");
        createAccount = intent.getBooleanExtra("should_create_account", false);

        // When FlipboardManager reports debug mode, a missing id throws so it gets noticed;
        // otherwise the screen just closes.
        if (serviceId == null) {
            if (FlipboardManager.instance.isDebug) {
                throw new IllegalArgumentException("Missing service id");
            }
            finish();
            return;
        }

        // Without a config there is nothing to log in to, and updateDialogSize also reads this
        // field, so the screen closes.
        configService = manager.getConfigService(String.valueOf(serviceId));
        if (configService == null) {
            Log.main.error("No service config in LoginActvity for service=%s", serviceId);
            finish();
            return;
        }
        ConfigService config = configService;

        // Phones fill the window, while tablets wrap the content and then size it from the
        // service's tablet dimensions. updateDialogSize must run after setContentView because it
        // edits the inflated layout.
        if (!FlipboardApplication.instance.isTabletLayout) {
            setContentView(R.layout.service_login_web);
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
        } else {
            setContentView(R.layout.service_login_web_dialog);
            getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            updateDialogSize();
        }

        gesturesEnabled = false;

        User user = manager.currentUser;

        String urlPath;
        // createAccount picks the connect path over the login path. Both paths are built with the
        // current user and with serviceId as the service parameter.
        if (createAccount) {
            urlPath = "/v1/flipboard/connectWithSSO";
        } else {
            urlPath = "/v1/flipboard/loginWithSSO";
        }
        String flipboardAuthUrl = FlipboardManager.instance.createUrl(urlPath, user,
                "service", serviceId);

        log.info("login: %s -> %s", config.id, flipboardAuthUrl);
        WebView webView = (WebView) findViewById(R.id.web_view);
        WebSettings webSettings = webView.getSettings();
        // Turns off saved passwords, caching and leftover cookies, so each login starts without
        // earlier web state. CookieSyncManager.createInstance is needed before CookieManager on
        // older Android releases.
        webSettings.setSavePassword(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(false);
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();

        final SSOLoginActivity ssoActivity = this;
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL, so navigation is dropped
                // while the screen is not resumed.
                if (!resumed) {
                    // Ignore loads while the activity is not resumed.
                    return true;
                }
                log.info("loading: %s", url);
                boolean handled = false;
                FlipboardActivity activity = SSOLoginActivity.this;
                String serviceId = ssoActivity.serviceId;
                // The loading dialog is shown for every URL checked here. onPageFinished
                // dismisses it while the screen is resumed, and the failure and market: branches
                // dismiss it themselves because those URLs are never loaded.
                ActivityDialogs.showLoadingDialog(activity);
                if (url.startsWith("flipboard://yoyo?json=")) {
                    String jsonData = Strings.urlDecode(url.substring(22));
                    final UserInfo userInfo = JsonUtils.fromJson(jsonData, UserInfo.class);
                    if (userInfo.success) {
                        // When switchToUser notifies the observer, finishFirstLaunch, RESULT_OK
                        // and finish are posted to the main thread, where activity calls belong.
                        FlipboardManager.instance.switchToUser(userInfo.get(), new Observer() {
                            @Override
                            public void onNotify(Object observable, Object message, Object hint) {
                                ssoActivity.manager.runOnMainThread(new Runnable() {
                                    public void run() {
                                        ssoActivity.manager.finishFirstLaunch();
                                        ssoActivity.setResult(RESULT_OK);
                                        ssoActivity.finish();
                                    }
                                });
                            }
                        });
                    } else if (userInfo.errorcode == 1103) {
                        log.info("%s: login was canceled: %s", config.id, userInfo);
                        ssoActivity.finish();
                    } else {
                        String errMsg;
                        // A displaymessage from the result wins. Otherwise code 1102 gets the
                        // sso_unauthorized_err_msg text and any other code gets the generic login
                        // error.
                        if (userInfo.displaymessage != null) {
                            errMsg = userInfo.displaymessage;
                        } else if (userInfo.errorcode == 1102) {
                            errMsg = ssoActivity.getResources().getString(R.string.sso_unauthorized_err_msg);
                        } else {
                            // Default error message.
                            errMsg = ssoActivity.getResources().getString(R.string.generic_login_err_msg);
                        }

                        ssoActivity.getSupportFragmentManager().executePendingTransactions();
                        ActivityDialogs.dismissDialog(ssoActivity, "loading");
                        String errTitle = ssoActivity.getString(R.string.generic_login_err_title);
                        ActivityDialogs.showErrorDialog(activity, errTitle, errMsg, true);
                    }
                    // The callback URL and market: links both return true, so the WebView never
                    // loads them, and market: links are opened through ACTION_VIEW. Any other URL
                    // returns false and loads in the WebView.
                    handled = true;
                } else if (url.startsWith("market:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    ssoActivity.getSupportFragmentManager().executePendingTransactions();
                    ActivityDialogs.dismissDialog(ssoActivity, "loading");
                    ssoActivity.startActivity(intent);
                    handled = true;
                }
                return handled;
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                log.info("page start: %s", url);
                // Web requests are tracked only while resumed, which matches the guard in
                // shouldOverrideUrlLoading.
                if (ssoActivity.resumed) {
                    NetworkManager.instance.trackWebRequest(url);
                }
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                log.info("page end: %s", url);
                if (ssoActivity.resumed) {
                    ActivityDialogs.dismissDialog(SSOLoginActivity.this, "loading");
                }
            }
        });

        // This dialog covers the first page load until onPageFinished removes it.
        ActivityDialogs.showLoadingDialog(this);
        webView.loadUrl(flipboardAuthUrl);
    }

    @Override
    protected final void onBackPressedDone() {
        overridePendingTransition(0, R.anim.fade_out);
    }

    /**
     * Sizes the login dialog's root view from dp values in the service config. Nothing changes
     * unless a portrait width or height is set. Then orientation picks the portrait or the
     * landscape pair, and a value of 0 means wrap content. For example, a landscape width of 600
     * dp at density 2 gives 1200 px.
     */
    private void updateDialogSize() {
        int dipWidth = 0;
        int dipHeight = 0;
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();

        if (configService.loginPageTabletPortraitWidth > 0 || configService.loginPageTabletPortraitHeight > 0) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                dipWidth = configService.loginPageTabletPortraitWidth;
                dipHeight = configService.loginPageTabletPortraitHeight;
            } else {
                dipWidth = configService.loginPageTabletLandscapeWidth;
                dipHeight = configService.loginPageTabletLandscapeHeight;
            }

            // The first child of the content container has its layout params edited in place.
            ViewGroup.LayoutParams lparams = ((ViewGroup) getContentContainer()).getChildAt(0).getLayoutParams();

            if (dipWidth == 0) {
                lparams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            } else {
                lparams.width = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, dipWidth, displayMetrics);
            }

            if (dipHeight == 0) {
                lparams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            } else {
                lparams.height = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, dipHeight, displayMetrics);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Sizing runs again whenever a configuration change reaches this activity, so a rotation
        // swaps between the portrait and landscape dimensions.
        updateDialogSize();
    }

    @Override
    public final String getScreenName() {
        return "login_sso";
    }
}
