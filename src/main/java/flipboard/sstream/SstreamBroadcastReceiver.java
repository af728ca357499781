/*
 * Brings the local user in line with sign-in details carried by a received broadcast. onReceive
 * reads the extras and, when asked, collects lowercased news categories. It then either converts
 * an OAuth token into ids through a token request, or uses a supplied uid and tuuid directly. Both
 * paths end in syncAppUser, which adds a section for the signed-in service, broadcasts the app's
 * own id back, or sets up a user that has no id yet. The oauthToken field carries the token from
 * onReceive into syncAppUser, so it always holds the latest broadcast's value.
 */
package flipboard.sstream;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import flipboard.app.FlipboardApplication;
import flipboard.model.ConfigFirstLaunch;
import flipboard.model.FLObject;
import flipboard.model.FirstRunSection;
import flipboard.service.Account;
import flipboard.service.FlapCallback;
import flipboard.service.ConvertTokenRequest;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.Observer;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SstreamBroadcastReceiver extends BroadcastReceiver {
    public static final Log SSTREAM_LOG = Log.get("sstream");
    /**
     * Overwritten on every onReceive, null when the intent has no token; syncAppUser reads it to
     * decide whether first launch is finished.
     */
    private String oauthToken = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        String uid = intent.getStringExtra("uid");
        String tuuid = intent.getStringExtra("tuuid");
        final String serviceName = intent.getStringExtra("logged_in_to_service");
        oauthToken = intent.getStringExtra("oauth_token");

        final List<String> categories = new ArrayList<String>();
        // Categories are read only when sync_categories is true; otherwise the list stays empty
        // and no first-run sections are added later.
        boolean shouldSyncCategories = intent.getBooleanExtra("sync_categories", false);
        if (shouldSyncCategories) {
            ArrayList<String> cs = intent.getStringArrayListExtra("news_stream_categories");
            if (cs != null) {
                for (String category : cs) {
                    // Lowercased so the later contains check can match against lowercased
                    // first-run section titles.
                    categories.add(category.toLowerCase(Locale.US));
                }
            }
        }

        Log.logApi(Log.Level.DEBUG, "api broadcast received, uid: %s, tuuid %s, serviceName %s, oauthToken %s", uid, Log.mask(6, tuuid), serviceName, Log.mask(6, oauthToken));


        final User user = FlipboardManager.instance.currentUser;
        // A token takes priority: when one is present, the uid and tuuid extras are ignored and
        // the ids come from the server response instead.
        if (oauthToken != null) {
            Log.logApi(Log.Level.DEBUG, "Converting token to userid, session id tuple ...");
            new ConvertTokenRequest(FlipboardManager.instance.getFlap(), user).configure(oauthToken, new FlapCallback() {
                @Override
                public void notifySuccess(Object object) {
                    FLObject fo = (FLObject) object;
                    Log.main.debug("ConvertToken success");
                    String userid = fo.getString("userid");
                    String udid = fo.getString("udid");
                    String tuuid = fo.getString("tuuid");
                    Log.logApi(Log.Level.DEBUG, "ConvertToken success. Userid is %s", userid);
                    syncAppUser(user, userid, udid, tuuid, serviceName, categories);
                }

                @Override
                public void notifyFailure(String message) {
                    // On failure nothing is synced; the error is only logged.
                    Log.main.error("ConvertToken failure %s", message);
                    Log.logApi(Log.Level.ERROR, "ConvertToken failure %s", message);
                }
            });
        } else if (uid != null && tuuid != null) {
            Log.logApi(Log.Level.DEBUG, "Received userid without authtoken, session id tuple, now sync user ...");
            // The broadcast carries no udid, so the manager's current udid is passed through
            // unchanged.
            syncAppUser(user, uid, FlipboardManager.instance.udid, tuuid, serviceName, categories);
        } else {
            Log.logApi(Log.Level.ERROR, "no user info found to sync user state");
        }
    }

    final void syncAppUser(final User user, final String uid, final String udid, final String tuuid, final String serviceName, final List<String> categories) {
        if (user.hasUserId()) {
            // A null or different uid does not replace the app's id; instead the app's own user id
            // and tuuid are broadcast back.
            if (uid != null && user.userId.equals(uid)) {
                addServiceSection(user, serviceName, "sstream_default");
                Log.logApi(Log.Level.DEBUG, "Userid synced from api is the same as app userid. Add new service %s", serviceName);
            } else {
                Log.logApi(Log.Level.DEBUG, "Userid synced from api is %s, but app already has userid %s, fire SStream intent to sync app userid %s", Log.mask(3, uid), user.userId, user.userId);
                FlipboardUtil.broadcastUserSyncChange(user.userId, FlipboardManager.instance.tuuid, null, false);
            }
        } else {
            Log.logApi(Log.Level.DEBUG, "App does not have userid yet. Setting it up ...");
            // First launch is finished here only on the uid path; on the token path oauthToken is
            // non-null and this is skipped.
            if (oauthToken == null) {
                FlipboardManager.instance.finishFirstLaunch();
            }
            // A null uid or "0" skips user setup, but any categories below are still applied.
            if (uid != null && !uid.equals("0")) {
                FlipboardManager.instance.setUser(user);
                // tuuid and udid are persisted to "uid-prefs" and mirrored on the manager before
                // the user id is set.
                FlipboardApplication.instance.getSharedPreferences("uid-prefs", Context.MODE_PRIVATE)
                        .edit()
                        .putString("tuuid", tuuid)
                        .putString("udid", udid)
                        .apply();
                FlipboardManager.instance.tuuid = tuuid;
                FlipboardManager.instance.udid = udid;
                user.setUserId(uid);
                // The service section is added only after a SYNC_SUCCEEDED message, so it follows
                // the down sync rather than racing it.
                user.addListener(new Observer() {
                    @Override
                    public void onNotify(Object sender, Object what, Object arg) {
                        if ((User.Message) what == User.Message.SYNC_SUCCEEDED) {
                            Log.logApi(Log.Level.DEBUG, "App down sync succeeded");
                            addServiceSection(user, serviceName, "sstream_default");
                        }
                    }
                });
                SSTREAM_LOG.info("SstreamBroadcastReceiver: Down sync");
            }
            if (categories != null && categories.size() > 0) {
                ConfigFirstLaunch config = FlipboardManager.instance.getFirstLaunchConfig();
                if (config != null) {
                    int numEnabled = 0;
                    // Each category equal to a lowercased first-run title adds that section,
                    // marked as fully loaded, and is counted.
                    if (!categories.isEmpty()) {
                        for (FirstRunSection frs : config.SectionsToChooseFrom) {
                            if (categories.contains(frs.title.toLowerCase())) {
                                Section frautoSection = new Section(frs, frs.title);
                                user.addSection(frautoSection, true, true, "sstream_default");
                                frautoSection.endReached = true;
                                numEnabled++;
                            }
                        }
                        // With three or more matches no further first-run sections are added;
                        // with, say, one match, addFirstRunSections receives 1 as the count
                        // already enabled.
                        if (numEnabled >= 3) {
                            return;
                        }
                    }
                    user.addFirstRunSections(config, numEnabled, "sstream_default");
                }
            }
        }
    }

    /**
     * Does nothing for a null service name; otherwise it fetches user info first so the account
     * for that service can be looked up.
     */
    final void addServiceSection(final User user, final String serviceName, final String sourceTag) {
        if (serviceName != null) {
            user.requestUserInfo(new FlapCallback() {
                @Override
                public void notifySuccess(Object object) {
                    Account account = user.getAccountByService(serviceName);
                    // A service with no matching account, or a failed user info request, adds no
                    // section.
                    if (account != null) {
                        Section frautoSection = new Section(account.userService);
                        frautoSection.endReached = true;
                        user.addOrMoveSection(frautoSection, sourceTag);
                    }
                }

                @Override
                public void notifyFailure(String message) {
                }
            });
        }
    }
}
