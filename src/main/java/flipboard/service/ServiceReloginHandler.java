/*
 * Opens a relogin flow for a service, on the main thread, on top of the activity the subclass
 * returns. For facebook, a FacebookAuthenticateFragment is added over the content view with the
 * error message and this handler as its failure listener. Any other service starts
 * ServiceLoginActivity with the service name, and nothing happens when there is no activity or it
 * is not resumed.
 */
package flipboard.service;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import flipboard.activities.FacebookAuthenticateFragment;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.model.FLObject;

/**
 * Opens the login for a service from the current {@link FlipboardActivity}.
 */
public abstract class ServiceReloginHandler implements FlapCallback<FLObject> {
    public abstract FlipboardActivity getActivity();

    public void reloginToService(final String service, final String errorMessage) {
        FlipboardManager.instance.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                FlipboardActivity activity = getActivity();
                // Committing a fragment transaction after the activity's state is saved throws, so
                // only a resumed activity is used; otherwise the relogin is dropped.
                if (activity != null && activity.resumed) {
                    Fragment fragment = getServiceFragment(service, errorMessage);
                    if (fragment != null) {
                        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
                    } else {
                        // other services log in through ServiceLoginActivity
                        Intent intent = new Intent(activity, ServiceLoginActivity.class);
                        intent.putExtra("service", service);
                        intent.putExtra("extra_usage_login_opened_from", "usageSocialLoginOriginRelogin");
                        activity.startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Returns null for every service except facebook, which tells the caller to start
     * ServiceLoginActivity instead. The error message goes both into the fragment's arguments and
     * directly into the fragment.
     */
    final Fragment getServiceFragment(String service, String errorMessage) {
        Fragment fragment = null;
        if ("facebook".equals(service)) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("fragmentAction", FacebookAuthenticateFragment.FragmentAction.RELOGIN_TO_FACEBOOK_SERVICE);
            bundle.putSerializable("errorMessage", errorMessage);
            fragment = new FacebookAuthenticateFragment();
            fragment.setArguments(bundle);
            FacebookAuthenticateFragment afragment = (FacebookAuthenticateFragment) fragment;
            afragment.failureListener = this;
            afragment.errorMessage = errorMessage;
        }
        return fragment;
    }
}
