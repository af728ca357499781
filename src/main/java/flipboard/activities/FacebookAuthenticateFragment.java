package flipboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import flipboard.model.UserInfo;
import flipboard.service.Account;
import flipboard.service.ActivityDialogs;
import flipboard.service.Flap;
import flipboard.service.FlapCallback;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.ServiceReloginHandler;
import flipboard.service.TokenLoginRequest;
import flipboard.toolbox.CommonUtils;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.Log;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A {@link Fragment} to facilitate user access through a Facebook login.
 */
public final class FacebookAuthenticateFragment extends Fragment implements com.facebook.FacebookCallback {
    public static final Log LOG = Log.getLog("servicelogin");

    public final FlipboardManager flipboardManager = FlipboardManager.instance;

    ActionCallback listener;

    FacebookAuthenticateFragment.FragmentAction fragmentAction;
    Section section;
    boolean finishActivityOnComplete;
    boolean startSectionAfterSuccess;
    private boolean openNewSessionOnCreate;
    private boolean getAllPermissions;

    public LoginActivity.LoginInitFrom loginInitFrom;

    String inviteString;

    /**
     * The config lists the permission names, which must match the granted set exactly.
     */
    private final List<String> readPermissions = flipboardManager.getConfigSetting().FacebookSingleSignOnReadPermissions;
    private final List<String> publishPermissions = flipboardManager.getConfigSetting().FacebookSingleSignOnPublishPermissions;

    /**
     * Simple flag to track if there is an active request in flight
     */
    AtomicBoolean requestInFlight = new AtomicBoolean();

    public String errorMessage;

    public ServiceReloginHandler failureListener = null;
    public UsageEvent.EventCategory eventCategory = UsageEvent.EventCategory.app;

    private boolean hasReadPermissions;
    private boolean hasPublishPermissions;

    /* The purpose of these permission requests is to first determine what permissions we
     * have, then fire off the appropriate permission requests based on that
     *
     * The session will:
     * 1. Check if we have the read permissions
     * 2. If not, proceed to request read permissions
     * 3. The login result handler is called, updating the permission flags
     * 4a. If we have the read permissions but not the publish permissions (and all
     *     permissions are wanted), start a second request asking for publish permissions
     * 4b. If we have both permissions, attempt to log in to Flipboard
     */
    private boolean isRelogin;
    private com.facebook.CallbackManager callbackManager;

    /**
     * This is a handler for the result we get from Facebook
     *
     * @param result The login result from Facebook
     */
    @Override
    public final void onSuccess(Object result) {
        LoginResult loginResult = (LoginResult) result;
        // Results are ignored while a Flipboard request is outstanding, so a second Facebook
        // callback cannot start a duplicate login.
        if (requestInFlight.get() || loginResult == null || loginResult.getAccessToken() == null) {
            return;
        }

        // Both flags are recomputed from the granted set on every result; startPermissionRequest
        // reads hasReadPermissions to pick which set to ask for next.
        hasReadPermissions = loginResult.getAccessToken().getPermissions().containsAll(readPermissions);
        hasPublishPermissions =
                loginResult.getAccessToken().getPermissions().containsAll(publishPermissions);

        if (hasReadPermissions) {
            if (hasPublishPermissions) {
                // A relogin that already holds every permission reports the stored error message
                // instead of logging in again.
                if (isRelogin && fragmentAction == FacebookAuthenticateFragment.FragmentAction.RELOGIN_TO_FACEBOOK_SERVICE) {
                    if (failureListener != null) {
                        failureListener.notifyFailure(errorMessage);
                    }
                } else {
                    LOG.info("FacebookAuthenticateFragment - Both permissions set, attempting to connect with Flipboard services");
                    loginToFlipboard(loginResult.getAccessToken().getToken());
                }
            } else {
                // Clearing isRelogin here lets the later publish-permission result go on to log in
                // rather than report failure.
                isRelogin = false;
                if (getAllPermissions) {
                    LOG.info("FacebookAuthenticateFragment - Closing Read Permission session and starting Publish Permission session");
                    startPermissionRequest();
                } else {
                    LOG.info("FacebookAuthenticateFragment - Read permissions are set, this is all we need right now");
                    loginToFlipboard(loginResult.getAccessToken().getToken());
                }
            }
        } else {
            // Without read permissions, login still proceeds unless all permissions were required;
            // in that case the flow stops silently.
            if (!getAllPermissions) {
                loginToFlipboard(loginResult.getAccessToken().getToken());
            }
        }
    }

    /**
     * @param savedInstanceState Instance state
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The login manager is fetched before the callback manager is created and registered.
        LoginManager.getInstance();

        // register this fragment for the Facebook login results
        this.callbackManager = new CallbackManagerImpl();
        // The callback is keyed by the login request code, so onActivityResult must forward
        // results for it to reach onSuccess.
        LoginManager.getInstance().registerCallback(this.callbackManager, this);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding every result lets the callback manager dispatch the Facebook login result
        // back to this fragment.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * @param inflater The layout inflator
     * @param container The view group container
     * @param savedInstanceState Bundle with fragment state
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Pull arguments from the fragment arguments
            fragmentAction = (FacebookAuthenticateFragment.FragmentAction) getArguments().getSerializable("fragmentAction");
            // Missing arguments default to starting the section and finishing the activity, but
            // not opening a session or asking for publish permissions.
            startSectionAfterSuccess = getArguments().getBoolean("startSectionAfterSuccess", true);
            finishActivityOnComplete = getArguments().getBoolean("finishActivityOnComplete", true);
            openNewSessionOnCreate = getArguments().getBoolean("openNewSessionOnCreate", false);
            getAllPermissions = getArguments().getBoolean("getAllPermissions", false);
            // The key is read as "invteString"; callers must use that exact spelling or the invite
            // string ends up empty.
            inviteString = getArguments().getString("invteString");
            if (inviteString == null) {
                inviteString = "";
            }
            errorMessage = getArguments().getString("errorMessage");
            if (errorMessage == null) {
                errorMessage = "";
            }
        } else {
            // If no arguments provided fallback to default action.
            fragmentAction = FacebookAuthenticateFragment.FragmentAction.LOGIN_TO_FLIPBOARD;
        }
        // Relogin overrides any passed flags: it always asks for both permission sets at once and
        // keeps the activity open.
        if (fragmentAction == FacebookAuthenticateFragment.FragmentAction.RELOGIN_TO_FACEBOOK_SERVICE) {
            getAllPermissions = true;
            openNewSessionOnCreate = true;
            finishActivityOnComplete = false;
            startSectionAfterSuccess = false;
            isRelogin = true;
        }
        // Check to see if we need to start a new permissions session

        if (openNewSessionOnCreate) {
            // Start a Facebook permission request right away
            startPermissionRequest();
        }

        // The fragment has no UI of its own; it only drives the login flow.
        return null;
    }

    /**
     * Asks for publish permissions only after read permissions have been granted; otherwise it
     * asks for read permissions first.
     */
    final void startPermissionRequest() {
        if (hasReadPermissions) {
            LoginManager.getInstance().logInWithPublishPermissions(this, publishPermissions);
        } else {
            LoginManager.getInstance().logInWithReadPermissions(this, readPermissions);
        }
    }

    @Override
    public final void onCancel() {
        // Both listeners run on this path; the activity is finished before the listener is
        // notified.
        if (fragmentAction == FacebookAuthenticateFragment.FragmentAction.ADD_TO_EXISTING_ACCOUNT) {
            finishActivity();
        }
        if (listener != null) {
            listener.onAction();
        }
    }

    @Override
    public final void onError(FacebookException error) {
        if (getActivity() instanceof ServiceLoginActivity) {
            finishActivity();
        }
        if (listener != null) {
            listener.onAction();
        }
    }

    private void finishActivity() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    // Logs in to the Flipboard servers through our API
    private void loginToFlipboard(String sessionToken) {
        // Set before any server call and cleared by the callbacks, or by the early return below.
        requestInFlight.set(true);

        // throw up a dialog signifying that we're doing work
        ActivityDialogs.showLoadingDialog((FlipboardActivity) getActivity());

        // Unknown actions leave requestInFlight set and the loading dialog showing.
        switch (fragmentAction) {
            case ADD_TO_EXISTING_ACCOUNT:
                // Send login request to Flipboard server, and update/add
                // Facebook credentials
                flipboardManager.loginToService("facebook", sessionToken, createLoginCallback());
                break;
            case RELOGIN_TO_FACEBOOK_SERVICE:
                // Update access token for corresponding Facebook credentials
                flipboardManager.loginToService("facebook", sessionToken, createLoginCallback());
                break;
            case LOGIN_TO_FLIPBOARD: {
                // Log in as existing Flipboard user
                Flap flap = this.flipboardManager;
                FlapCallback<UserInfo> callback = createLoginCallback();
                new TokenLoginRequest(flap, flap.manager.currentUser)
                        .login("facebook", sessionToken, null, "/v1/flipboard/loginWithSSOWithToken", callback);
                break;
            }
            case CREATE_FLIPBOARD_ACCOUNT: {
                // Create new Flipboard user
                LOG.debug("facebook login clicked");
                // An existing Facebook account skips token login and creates the Flipboard account
                // from its stored user id.
                if (flipboardManager.currentUser.getAccountByService("facebook") != null) {
                    // user already has Facebook credentials
                    ActivityDialogs.dismissDialog((FlipboardActivity) getActivity(), "loading");
                    Account account = flipboardManager.currentUser.getAccountByService("facebook");
                    if (account == null) {
                        requestInFlight.set(false); // don't block future requests
                        return;
                    }
                    String userid = account.userService.userid;
                    FlipboardManager.instance.createAccountWithFacebook(userid, loginInitFrom.name(), new FacebookAuthenticateFragment$2(this));
                    break;
                }
                // user has no existing Facebook credentials
                Flap flap = this.flipboardManager;
                FlapCallback<UserInfo> callback = createLoginCallback();
                new TokenLoginRequest(flap, flap.manager.currentUser)
                        .login("facebook", sessionToken, null, "/v1/flipboard/createWithSSOWithToken", callback);
                break;
            }
            default:
                break;
        }
    }

    // Completes a successful login, either switching to the new user or refreshing the Facebook sections
    static void handleLoginSuccess(FacebookAuthenticateFragment fragment, UserInfo result) {
        Activity savedActivity = fragment.getActivity();

        if (savedActivity != null) {
            savedActivity.setResult(Activity.RESULT_OK);

            // Login and create switch to the returned user; add and relogin keep the current user
            // and refresh its Facebook sections.
            if (fragment.fragmentAction != FacebookAuthenticateFragment.FragmentAction.ADD_TO_EXISTING_ACCOUNT
                    && fragment.fragmentAction != FacebookAuthenticateFragment.FragmentAction.RELOGIN_TO_FACEBOOK_SERVICE) {
                FlipboardManager.instance.switchToUser(result, new FacebookAuthenticateFragment$3(fragment));
            } else {
                // Reload the user's local Facebook sections
                for (Section servicesSection : fragment.flipboardManager.currentUser.sections) {
                    // Only sections backed by the Facebook service are reloaded.
                    if (servicesSection.tocSection.service.equals("facebook")) {
                        servicesSection.loadItemsWithCallback(true, null, null);
                    }
                }

                fragment.flipboardManager.createSectionForUser("facebook", result, "social_login",
                        new FacebookAuthenticateFragment$4(fragment));
            }
        }
    }

    /**
     * Creates a generic, Facebook-ready callback.
     *
     * @return an authenticating Flap callback
     */
    private FlapCallback<UserInfo> createLoginCallback() {
        return new FacebookAuthenticateFragment$1(this);
    }

    /** What the Facebook sign-in is for; passed in the "fragmentAction" argument. */
    public enum FragmentAction {
        LOGIN_TO_FLIPBOARD,
        CREATE_FLIPBOARD_ACCOUNT,
        ADD_TO_EXISTING_ACCOUNT,
        RELOGIN_TO_FACEBOOK_SERVICE
    }
}
