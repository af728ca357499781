/*
 * Builds and sends a post for one of the user's composable accounts, from a reference item, shared
 * text, a shared file or an attached image. onCreate reads the arguments, picks the starting
 * account and extracts a link from shared text. onCreateView fills the layout and may switch to a
 * reply account. updateComposeView is the central redraw: it stores the selected account and share
 * targets, may start a one-time share-target load, and rewrites the post text per service. Text
 * edits flow through updateCharCount into updateSendButton, link changes through
 * updateLinkPreview, and activity results come back through onActivityResult. send reads the text
 * view and hands everything to FlipboardManager.share.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.gui.TextHost;
import flipboard.gui.ProgressToast;
import flipboard.gui.dialog.DialogListenerAdapter;
import flipboard.gui.dialog.ProgressDialogFragment;
import flipboard.gui.dialog.SimpleDialogFragment;
import flipboard.model.ConfigService;
import flipboard.model.FLObject;
import flipboard.service.Account;
import flipboard.service.ApiService;
import flipboard.service.FlapException;
import flipboard.service.FlapRequestCallback;
import flipboard.service.FlapShareListsTask;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.Format;
import flipboard.toolbox.Strings;
import flipboard.toolbox.DisplayUtil;
import flipboard.toolbox.rx.LifecycleBinder;
import flipboard.toolbox.rx.SimpleSubscriber;
import flipboard.util.FlipboardUtil;
import flipboard.util.ImageLoader;
import flipboard.util.Log;
import flipboard.util.NavigationHelper;
import flipboard.util.SectionUpdater;
import flipboard.util.ShortenedLink;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ComposeFragment extends BaseFragment {
    /**
     * Logger tagged "compose"; used for both debug traces and the error paths below.
     */
    static Log log = Log.get("compose");

    /**
     * Service string of the selected account, set in updateComposeView and passed to share as the
     * target service.
     */
    String serviceName;
    /**
     * Looked up from "extra_section_id" in onCreate; stays null when that argument is absent and
     * is passed to share either way.
     */
    Section section;
    private Bundle arguments;
    /**
     * Absolute path of sharePhoto.jpg in the external cache; stays null when there is no external
     * cache directory, which the take-photo menu item checks before launching the camera.
     */
    private String photoPath;
    /**
     * When non-null, the twitter branches of updateComposeView build their text with
     * getDefaultShareText, which asserts this is set.
     */
    String referenceUrl;
    private String referenceTitle;
    private String referenceAuthor;
    /**
     * Also used by countChars and the twitter prefill; the clear menu action sets it to null.
     */
    String referenceLink;
    private String referenceService;
    private String postServiceId;
    String referenceType;

    /**
     * Set true once a share-target load completes or fails, so updateComposeView does not start
     * another load for the same account; reset to false when the account changes.
     */
    boolean shareTargetsLoaded;
    /**
     * Keys of this map become the target list passed to share; for services without share-target
     * support, updateComposeView replaces it with a single entry keyed by the service id.
     */
    private FLObject shareTargets;
    private String sharedText;
    /**
     * Share-target load in flight; while non-null the busy indicator shows and updateSendButton
     * keeps send disabled.
     */
    FlapShareListsTask shareTargetsTask;
    /**
     * When non-null, send shortens this link first and shares with the short url instead of
     * linkUrl.
     */
    ShortenedLink shortenedLink;
    String navFrom;

    /**
     * True when non-empty shared text came from a launch not made by a FlipboardActivity;
     * updateComposeView then keeps the existing text and only adds links, and isTextEdited reports
     * it.
     */
    boolean textPrefilled = false;

    FlipboardManager flipboardManager = FlipboardManager.instance;

    /**
     * Composable accounts in the reversed order built by getComposableAccounts; null if onCreate
     * returned early.
     */
    private List<Account> accounts;

    Account selectedAccount;
    /**
     * Link attached to the post: starts as the reference link, is replaced by the first link in
     * shared text or by an attached image url, and drives the link preview.
     */
    String linkUrl;

    /**
     * Retaining the instance keeps selectedAccount, shareTargets and shareTargetsTask across activity
     * recreation instead of rebuilding them.
     */
    public ComposeFragment() {
        setRetainInstance(true);
    }

    /**
     * Reads the arguments, aborts to the first-launch flow when the user has no TOC, chooses the
     * starting account, and captures the reference fields and shared text used by the later views.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Falling back to an empty Bundle lets every later getString return null instead of
        // failing on missing arguments.
        arguments = this.getArguments();
        if(arguments==null){
            arguments = new Bundle();
        }
        navFrom = arguments.getString("extra_nav_from");
        // Only debug builds show this dialog; release builds continue with a null navFrom.
        if(navFrom==null && FlipboardManager.instance.isDebug){
            SimpleDialogFragment simpleDialogFragment = new SimpleDialogFragment();
            simpleDialogFragment.message = "\"From\" usage is missing for this case, please report this (debugging message only)";
            simpleDialogFragment.show(getFragmentManager(),"missing_usage");
        }

        boolean launchedByFlipboardActivity = arguments.getBoolean("launched_by_flipboard_activity", false);
        String sectionIdentifier = arguments.getString("extra_section_id");
        if (sectionIdentifier != null && FlipboardManager.instance.currentUser != null) {
            section = FlipboardManager.instance.currentUser.findSection(sectionIdentifier);
        }

        // Without a user or a built TOC nothing can be composed; the activity is sent to the
        // first-launch screen and finished, and onCreate returns before accounts or photoPath are
        // set.
        if (flipboardManager.currentUser == null || !flipboardManager.currentUser.isValidUser()) {
            log.error("User id not exist because user has not built TOC yet, no way to compose anything. Cancelling compose");
            FlipboardActivity activity = (FlipboardActivity) getActivity();
            if(activity!=null) {
                FlipboardManager.instance.setFirstLaunch();
                Intent i = NavigationHelper.firstLaunchIntent(getActivity());
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(i);
                activity.finish();
            }
            return;
        }

        // With no composable accounts the keyboard is kept hidden and the account chooser opens at
        // once.
        accounts = getComposableAccounts();
        if (accounts == null || accounts.isEmpty()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            chooseAccount();
        }
        // Example: a cache dir of "/x/cache" gives "/x/cache/sharePhoto.jpg"; the slash check
        // avoids doubling the separator.
        File externalCacheDir = getActivity().getExternalCacheDir();
        if(externalCacheDir!=null) {
            photoPath = externalCacheDir.getAbsolutePath();
            if (!photoPath.endsWith("/")) {
                photoPath += "/";
            }
            photoPath += "sharePhoto.jpg";
        }

        // Account precedence: the unique key passed in the arguments, then the saved preference,
        // then a weibo account on China builds, then the first entry of accounts.
        if (selectedAccount == null && !accounts.isEmpty()) {
            //get account from intent
            String uniqueKey = arguments.getString("flipboard.extra.selectedAccount");
            if (uniqueKey != null) {
                selectedAccount = flipboardManager.currentUser.getAccountByService(uniqueKey);
            }
            else {
                //get account from preferences
                String selectedAccountId = FlipboardManager.instance.preferences.getString("pref_compose_account_id", null);
                if (selectedAccountId != null && flipboardManager.currentUser != null) {
                    selectedAccount = flipboardManager.currentUser.getAccountByService(selectedAccountId);
                }
                //default to weibo on china builds
                if(selectedAccount==null && FlipboardManager.isChinaBuild){
                    // The loop does not break, so with several matching accounts the last one in
                    // the list is chosen.
                    for (Account acc :
                            accounts) {
                        if(acc.getService()!=null && "weibo".equals(acc.getService())){
                            selectedAccount = acc;
                        }
                    }
                }
                // default the first account, if there's no selected one
                if (selectedAccount == null) {
                    selectedAccount = accounts.get(0);
                }
            }
        }

        // arguments is never null here because of the fallback above, so these fields are always
        // read.
        if (arguments != null) {
            referenceUrl = arguments.getString("flipboard.extra.reference");
            referenceTitle = arguments.getString ("flipboard.extra.reference.title");
            referenceAuthor = arguments.getString("flipboard.extra.reference.author");
            referenceLink = arguments.getString("flipboard.extra.reference.link");
            referenceService = arguments.getString("flipboard.extra.reference.service");
            postServiceId = arguments.getString("flipboard.extra.post.service.id");
            referenceType = arguments.getString("flipboard.extra.reference.type");
            // linkUrl starts as the reference link and may be overwritten below by a link found in
            // the shared text.
            linkUrl = referenceLink;
            sharedText = arguments.getString(Intent.EXTRA_TEXT);
            log.info("User wants to share this text: " + sharedText);
        }
        if (sharedText != null) {
            Set<String> links = DisplayUtil.findUrls(sharedText, 0);
            if (links.size() > 0) {
                String link = links.iterator().next();
                linkUrl = link;
                if (null != selectedAccount && !selectedAccount.getService().equals("twitter") && link.equals(sharedText)) {
                    sharedText = "";
                }
            }
            // textPrefilled stays false for empty text or launches made by a FlipboardActivity.
            if (sharedText.length() > 0)
                textPrefilled = !launchedByFlipboardActivity;
        }
    }

    /**
     * Inflates the compose screen, draws the current account, processes a shared stream, switches
     * to a reply account if one matches, and installs the text and account listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.compose_screen, container, false);
        setHasOptionsMenu(true);

        //set custom typeface
        TextView post = (TextView)v.findViewById(R.id.compose_post);
        post.setTypeface(FlipboardManager.instance.normal);

        // shareTargets is still null on first creation, so this draw starts a share-target load
        // when the service supports them.
        updateComposeView(v, selectedAccount, shareTargets);

        // Refreshes the counter and preview even when no account is selected, because
        // updateComposeView only does so for a non-null account.
        if(linkUrl != null) {
            updateCharCount(v);
            updateLinkPreview(v);
        }

        Uri stream = null;
        if (arguments != null) {
            stream = (Uri) arguments.get(Intent.EXTRA_STREAM);
        }
        // Streams that resolve to no path or to a file inside the app's own data directory are
        // rejected with a failure toast instead of being read or uploaded.
        if (stream != null) {
            log.debug("User wants to share this URI: %s", stream);
            String imagePath = FlipboardUtil.getImagePathFromUri(stream, getActivity());
            if (imagePath == null || isAppPrivateFile(new File(imagePath))) {
                FlipboardActivity activity = (FlipboardActivity) getActivity();
                ProgressToast.showFailure(activity, activity.getString(R.string.upload_bad_image));
            } else {
                File file = new File(imagePath);
                String type = Strings.getMimeType(file);
                // Plain-text files become the shared text; any other type is treated as an image
                // and attached.
                if (type != null && type.equalsIgnoreCase("text/plain")) {
                    try {
                        log.debug("User wants to share a text file, trying to read it: %s", imagePath);
                        FileReader reader = new FileReader(file);
                        BufferedReader in = new BufferedReader(reader);
                        try {
                            StringBuilder text = new StringBuilder();
                            // read at most 10000 characters, ending a cut text with "..."
                            for (String line = in.readLine(); text.length() < 10000 && line != null; ) {
                                // Lines are joined with "\n" up to the cap. Example: with 9995
                                // characters collected and a 20-character next line, the line is
                                // cut to 2 characters and "..." is added, filling 10000 characters
                                // before any separator, so the loop stops after this pass.
                                if (text.length() + line.length() > 10000) {
                                    text.append(line.substring(0, Math.max(0, 9997 - text.length())));
                                    text.append("...");
                                } else {
                                    text.append(line);
                                }

                                line = in.readLine();
                                if (line != null) {
                                    text.append("\n");
                                }
                            }

                            log.info("File read successfully");
                            sharedText = text.toString();
                        } catch (IOException readException) {
                            // A read failure is logged and sharedText keeps its earlier value.
                            Logger.getLogger(ComposeActivity.class.getName()).log(Level.SEVERE, null, readException);
                        } finally {
                            // Both readers are closed in finally so the file is released even when
                            // reading fails.
                            reader.close();
                            in.close();
                        }
                    } catch (IOException openException) {
                        // Opening or closing failures are logged here; the compose screen still
                        // opens.
                        Logger.getLogger(ComposeActivity.class.getName()).log(Level.SEVERE, null, openException);
                    }
                } else {
                    log.debug("User wants to share this image: %s", imagePath);
                    // attachImage turns the path into a link url and updates the preview.
                    attachImage(imagePath);
                }
            }
        }

        Account replyAccount = null;
        // A reply first looks up the account matching the post's service id, then falls back to an
        // account of the reference service.
        if (null != postServiceId) {
            //find replied to account
            replyAccount = flipboardManager.currentUser.getAccountByService(postServiceId);
        }
        if (null == replyAccount && referenceService != null) {
            //default to reference service
            for(int i = accounts.size(); i-->0;) {
                Account account = accounts.get(i);
                if (referenceService.equals(account.getService())) {
                    replyAccount = account;
                    break;
                }
            }
        }
        // Redraws with the reply account and the share targets last saved on it, replacing the
        // account chosen in onCreate.
        if (null != replyAccount) {
            updateComposeView(v, replyAccount, replyAccount.meta.selectedShareTargets);
        }

        // Clearing and then appending replaces any text that updateComposeView just wrote with the
        // shared text, then recounts.
        if (sharedText != null) {
            TextView textView = (TextView) v.findViewById(R.id.compose_post);
            textView.setText("");
            textView.append(sharedText);
            updateCharCount(v);
        }

        ((TextView) v.findViewById(R.id.compose_post)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCharCount(v);
            }
        });

        // Tapping the account row opens the account chooser; its result arrives in
        // onActivityResult with request code 7801.
        v.findViewById(R.id.account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseAccount();
            }
        });
        return v;
    }

    /**
     * Cancels any in-flight share-target load and drops the reference before the fragment is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        if (shareTargetsTask != null) {
            shareTargetsTask.cancel();
            shareTargetsTask = null;
        }
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.compose_screen, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Starts ChooseAccountActivity with the current account key and share targets so it can show
     * the current choice; the result comes back under request code 7801.
     */
    final void chooseAccount() {
        Intent intent = new Intent(getActivity(), ChooseAccountActivity.class);
        if (selectedAccount != null) {
            intent.putExtra("flipboard.extra.selectedAccount", selectedAccount.getUniqueKey());
        }
        if (shareTargets != null) {
            SectionUpdater.putShareTargets(intent, shareTargets);
        }
        startActivityForResult(intent, 7801);
    }

    /**
     * Keeps logged-in services that have an account and allow composing, then reverses. Example:
     * composable services A, B, C give [C, B, A], so the default accounts.get(0) is C.
     */
    private List<Account> getComposableAccounts() {
        List<Account> answer = new ArrayList<Account>();
        // build list of accounts that this user can compose to
        for (ConfigService service : flipboardManager.getLoggedInServices()) {
            Account account = flipboardManager.currentUser.getAccountByService(service.id);
            if(account != null && service.canCompose){
                answer.add(account);
            }

        }
        Collections.reverse(answer);
        return answer;
    }

    /**
     * Hides the keyboard, requires a selected account, reads the post text, shows the "uploading"
     * progress dialog and shares, optionally shortening the link first.
     */
    public void send() {

        log.debug("Send pressed");

        FlipboardActivity fbActivity = (FlipboardActivity) getActivity();

        if (fbActivity != null) {
            InputMethodManager imm = (InputMethodManager) fbActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                View currentFocus = fbActivity.getCurrentFocus();
                if (currentFocus != null) {
                    imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }


        // Without an account there is nothing to send; a login message is shown and no dialog is
        // opened.
        if (selectedAccount == null) {
            log.error("No services logged in, no way to compose anything. Cancelling compose");
            if (fbActivity != null) {
                ProgressToast.showFailure(fbActivity, fbActivity.getString(R.string.login_alert_compose_msg));

            }
            return;
        }

        final View v = getView();
        String contents = null;
        TextView tv;
        // contents stays null only when the view or the text view is missing.
        if (v != null && ((tv = (TextView) v.findViewById(R.id.compose_post)) != null)) {
            contents = String.valueOf(tv.getText());
        }
        if (contents == null) {
            contents = null;
        }
        final String text = contents;

        // Target keys become the list sent with the post; null when no share targets are set.
        List<String> shareTagsList = shareTargets != null ? new ArrayList<String>(shareTargets.keySet()) : null;
        // On success the hosting activity is finished; on error the dialog is located by its
        // "uploading" tag, dismissed, and a generic failure toast is shown.
        final FlapRequestCallback callback = new FlapRequestCallback() {
            @Override
            public void complete(FLObject response) {
                FlipboardActivity act = (FlipboardActivity) getActivity();
                if (act != null) {
                    act.finish();
                }
            }

            @Override
            public void error(FlapException exception) {
                ProgressDialogFragment progressDialogFragment = (ProgressDialogFragment) getFragmentManager().findFragmentByTag("uploading");
                if (progressDialogFragment != null) {
                    progressDialogFragment.dismiss();
                }
                FlipboardActivity act = (FlipboardActivity) getActivity();
                if(act!=null){
                    ProgressToast.showFailure(act, getString(R.string.upload_error_generic));
                }
            }
        };

        // The dialog is shown under the tag "uploading" so the error callback can find it later;
        // canceling it runs an empty listener.
        final ProgressDialogFragment loading = new ProgressDialogFragment();
        loading.setMessage(R.string.sending);
        loading.listener = new DialogListenerAdapter() {
            @Override
            public void onCancel(android.support.v4.app.DialogFragment dialog) {
            }
        };
        loading.show(getFragmentManager(), "uploading");
        // Shortening runs before share, and its result is observed on the Android main scheduler;
        // a shortening error dismisses the dialog directly and shows a toast without sharing.
        if(shortenedLink!=null){
            // shorten the link before sharing
            ApiService.shorten(shortenedLink).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleSubscriber<String>() {
                @Override
                public void onNext(String shortUrl) {
                    // Uses the captured text and the short url in place of linkUrl.
                    FlipboardManager.instance.share(referenceUrl, text, serviceName, shareTagsList, shortUrl, section, callback);
                }

                @Override
                public void onError(Throwable e) {
                    loading.dismiss();
                    FlipboardActivity act = (FlipboardActivity) getActivity();
                    if (act != null) {
                        ProgressToast.showFailure(act, act.getString(R.string.upload_error_generic));
                    }
                }
            });
        } else {
            // Without a link to shorten the post goes out at once with linkUrl as its link.
            FlipboardManager.instance.share(referenceUrl, contents, serviceName, shareTagsList, linkUrl, section, callback);
        }
    }


    /** True once an edit of the post dropped its short link (ComposeFragmentClosure), false after the post is cleared. */
    boolean linkChanged;

    /** What a twitter post ends with once its short link is appended (a space and the link). */
    final String linkSuffix() {
        return linkUrl != null ? " " + linkUrl : null;
    }

    /** Drops the link of the post and its preview. */
    final void removeShortenedLink(View view) {
        shortenedLink = null;
        linkUrl = null;
        updateLinkPreview(view);
    }

    static boolean hasShareTargets(ComposeFragment fragment, ConfigService configService) {
        return fragment.hasShareTargets(configService);
    }

    static void clearShareTargetsTask(ComposeFragment fragment) {
        fragment.shareTargetsTask = null;
    }

    static void setShareTargetsLoaded(ComposeFragment fragment) {
        fragment.shareTargetsLoaded = true;
    }

    static void clearShortenedLink(ComposeFragment fragment) {
        fragment.shortenedLink = null;
    }

    /**
     * True when the service supports share targets but none are chosen yet, which is the case
     * where a load is needed and no summary is shown.
     */
    private boolean hasShareTargets(ConfigService configService) {
        return configService.supportsShareTargets && (this.shareTargets == null || this.shareTargets.isEmpty());
    }

    /**
     * Central redraw. A null account shows the default avatar and an account prompt. Otherwise it
     * stores the account and filtered share targets, persists them on the account, may start a
     * share-target load, updates the avatar, name, status, busy indicator and counter, rewrites or
     * extends the post text, sets the hint, and refreshes the count and preview.
     */
    final void updateComposeView(View view, final Account account, FLObject requestedShareTargets) {
        String placeholder = null;

        if (account == null) {
            view.findViewById(R.id.compose_avatar).setBackgroundResource(R.drawable.avatar_default);

            ((TextHost) view.findViewById(R.id.compose_service_name)).setText(getResources().getString(R.string.compose_select_an_account));
        } else { //account != null
            serviceName = account.getService();
            final ConfigService configService = flipboardManager.getConfigService(String.valueOf(serviceName));

            // optional shareTargetsParams - check if the configService supports sharing to shareTargets and clear shareTargetsParams if it doesn't
            FLObject shareTargetsParams = requestedShareTargets;
            // Targets for a service without share-target support are dropped before being stored.
            if (!configService.supportsShareTargets) {
                shareTargetsParams = null;
            }

            //clear shareTargetsTask when selected account changed
            if (selectedAccount != account) {
                if (shareTargetsTask != null) {
                    shareTargetsTask.cancel();
                    shareTargetsTask = null;
                }
                shareTargetsLoaded = false;
            }

            selectedAccount = account;
            shareTargets = shareTargetsParams;

            // save the selected shareTargets @ the selected account object
            Log.main.verbose("saving selected targets for %s - %s", account.getService(), shareTargets);
            // Saving the targets on the account's meta is what lets onCreateView restore them for
            // a reply account.
            account.meta.selectedShareTargets = shareTargets;
            flipboardManager.currentUser.addAccount(account);

            // Loads at most once per account: only when no targets are chosen, no load is running
            // and none has finished.
            if (hasShareTargets(configService)) {
                if (shareTargetsTask == null && !shareTargetsLoaded) {
                    // capture the selected account in a final local var because the callback will find it dynamically
                    // and the user might have changed it
                    final Account selectedAccount = this.selectedAccount;
                    shareTargetsTask = flipboardManager.loadShareTargets(flipboardManager.currentUser, configService, new FlapRequestCallback() {
                        @Override
                        public void complete(final FLObject response) {
                            // The load answers on a network thread; the redraw runs on the main thread.
                            flipboardManager.runOnMainThread(new Runnable() {
                                public void run() {
                                    // shareTargetsTask is cleared and shareTargetsLoaded set before redrawing;
                                    // otherwise the recursive updateComposeView would see no targets and
                                    // start another load.
                                    shareTargetsTask = null;
                                    shareTargetsLoaded = true;
                                    shareTargets = response;
                                    if (getView() != null) {
                                        TextView postView = (TextView) getView().findViewById(R.id.compose_post);
                                        String typed = String.valueOf(postView.getText());
                                        updateComposeView(getView(), selectedAccount, shareTargets);
                                        postView.setText(typed);
                                    }
                                }
                            });
                        }

                        @Override
                        public void error(FlapException exception) {
                            flipboardManager.runOnMainThread(new Runnable() {
                                public void run() {
                                    // On failure the redraw uses the current, still empty targets, and
                                    // shareTargetsLoaded stops another attempt.
                                    shareTargetsTask = null;
                                    shareTargetsLoaded = true;
                                    if (getView() != null) {
                                        updateComposeView(getView(), selectedAccount, shareTargets);
                                    }
                                }
                            });
                        }
                    });
                }
            }

            ImageView iv = (ImageView) view.findViewById(R.id.compose_avatar);
            ImageLoader.with((FlipboardActivity) getActivity())
                    .load(account.userService.getProfileImage()).placeholder(R.drawable.avatar_default).into(iv);

            ((TextHost) view.findViewById(R.id.compose_username)).setText(account.getName());
            ((TextHost) view.findViewById(R.id.compose_service_name)).setText(account.getService());

            // Status is the service name plus either the single target's value or a count.
            // Example: three targets give the name, the separator and "3 " followed by the plural
            // display name.
            String statusText = configService.getName();
            if(configService.supportsShareTargets) {
                if (!hasShareTargets(configService)) {
                    String tagSummaryString = null;
                    // With exactly one target its value is shown; the loop only reads the first
                    // entry.
                    if (shareTargets.size() == 1) {
                        for (Map.Entry<String, Object> entry : shareTargets.entrySet()) {
                            tagSummaryString = entry.getValue().toString();
                            break;
                        }
                    } else {
                        tagSummaryString = Format.format("%d %s", shareTargets.size(), configService.pluralShareTargetDisplayName());
                    }
                    assert tagSummaryString != null;
                    statusText += Format.format("%s%s", getResources().getString(R.string.list_tags_separator), tagSummaryString);
                }
            } else {
                // For services without share targets a one-entry map keyed by the service id is
                // synthesized, so send always passes a target list.
                shareTargets = new FLObject();
                shareTargets.put(configService.id, configService.id);
            }

            ((TextHost) view.findViewById(R.id.compose_service_name)).setText(statusText);
            // The busy indicator tracks an in-flight share-target load.
            view.findViewById(R.id.busy).setVisibility(shareTargetsTask != null ? View.VISIBLE : View.GONE);
            View charsLeft = view.findViewById(R.id.compose_chars_left);
            // The character counter fades in for twitter, weibo, tcweibo and qzone and fades out
            // otherwise; the animation runs only when visibility actually changes.
            if ("twitter".equals(account.getService()) || "weibo".equals(account.getService()) || "tcweibo".equals(account.getService()) || "qzone".equals(account.getService())) {
                if (charsLeft.getVisibility() == View.GONE) {
                    AlphaAnimation fadein = new AlphaAnimation(0.0f, 1.0f);
                    fadein.setDuration(700L);
                    fadein.setFillAfter(true);
                    charsLeft.startAnimation(fadein);

                    charsLeft.setVisibility(View.VISIBLE);
                }
            } else {
                if (charsLeft.getVisibility() == View.VISIBLE) {
                    AlphaAnimation fadeout = new AlphaAnimation(1.0f, 0.0f);
                    fadeout.setDuration(700L);
                    fadeout.setFillAfter(true);
                    charsLeft.startAnimation(fadeout);

                    charsLeft.setVisibility(View.GONE);
                }
            }

            // The text written below depends on textPrefilled, the reference fields and the
            // service.
            TextView textView = (TextView) view.findViewById(R.id.compose_post);

            // Prefilled text is kept; only a link is added for twitter.
            if (textPrefilled) {
                String content = String.valueOf(textView.getText());

                // For a reference item, empty twitter text gets the default share text and
                // non-empty text gets the reference link.
                if (referenceUrl != null) {
                    if ("twitter".equals(account.getService())) {
                        if (content.length() == 0) {
                            // Default text for sharing on twitter
                            String tweet = getDefaultShareText();
                            textView.setText(tweet);
                        } else if(referenceLink != null && !(content.contains("http://")) && !(content.contains("https://"))) {
                            // Appends the reference link only when the text has no http or https
                            // link. Example: "Nice read" becomes "Nice read " plus the link; a
                            // trailing space avoids a double space.
                            String format = "%s %s";
                            if (content.endsWith(" ")) {
                                format = "%s%s";
                            }
                            textView.setText(Format.format(format, textView.getText(), referenceLink));
                        }
                    }
                } else {
                    // Without a reference, twitter text gets linkUrl appended after a space unless
                    // the text already contains it.
                    if (linkUrl != null && "twitter".equals(account.getService())) {
                        if (!content.contains(linkUrl)) {
                            if (!content.endsWith(" "))
                                textView.append(" ");
                            textView.append(linkUrl);
                        }
                    }
                }
            } else {
                // Each redraw in this branch replaces the text view's contents: the default share
                // text or linkUrl for twitter, the formatted title for weibo, and the shared text
                // for any other service.
                if ("twitter".equals(account.getService())) {
                    if (referenceUrl != null) {
                        String tweet = getDefaultShareText();

                        textView.setText(tweet);
                    } else if (linkUrl != null) {
                        textView.setText(linkUrl);
                    }
                } else if ("weibo".equals(account.getService())) {
                    // A missing title is formatted as an empty string.
                    String weiboTitle = referenceTitle != null ? referenceTitle : "";
                    String weiboText = Format.format(getResources().getString(R.string.weibo_share_default_format), weiboTitle);
                    textView.setText(weiboText);
                } else {
                    textView.setText(sharedText);
                }
                textPrefilled = false;
            }

            // The hint comes from the account's service config; the final refreshes keep the
            // counter, preview and send button in step with the new account.
            ConfigService configService2 = flipboardManager.getConfigService(String.valueOf(account.getService()));
            placeholder = configService2.shareItemPlaceholderString();
            if (placeholder == null) {
                placeholder = null;
            }
            textView.setHint(placeholder);
            updateCharCount(view);
            updateLinkPreview(view);
        }
    }

    private String getDefaultShareText() {
        String tweet;
        assert referenceUrl != null;
        if("twitter".equals(referenceService) && referenceAuthor != null && referenceTitle != null) {
            String format = "RT @%s: %s";
            tweet = Format.format(format, referenceAuthor, this.referenceTitle);
        } else if(referenceTitle != null && referenceLink != null) {
            // If the reference link is already included in the reference title, don't add it again
            if(referenceTitle.contains(referenceLink)) {
                tweet = referenceTitle;
            } else {
                String format = "%s %s";
                if (referenceTitle.endsWith(" ")) {
                    format = "%s%s";
                }
                tweet = Format.format(format, this.referenceTitle, referenceLink);
            }
        } else if(referenceLink != null) {
            tweet = referenceLink;
        } else {
            tweet = "";
        }
        return tweet;
    }


    /**
     * Enables send by service: twitter, tcweibo and qzone need 1 to 140 characters (twitter
     * counted by countChars); weibo needs 1 to 140 weibo characters or a link; other services need
     * text or a link; no account disables it. A running share-target load also keeps it disabled.
     */
    private void updateSendButton(View view) {
        Button send = (Button) view.findViewById(R.id.compose_send);
        TextView tv = (TextView) view.findViewById(R.id.compose_post);
        int count = tv.getText().length();
        if (selectedAccount != null && "twitter".equals(selectedAccount.getService())) {
            count = countChars(tv.getText().toString());
        }
        boolean cantPost;
        if (selectedAccount != null && selectedAccount.getService() != null) {
            if(selectedAccount.getService().equals("twitter") || selectedAccount.getService().equals("tcweibo") || selectedAccount.getService().equals("qzone")){
                cantPost = (count <= 0 || count > 140);
            }else if(selectedAccount.getService().equals("weibo")){
                int weiboCount = countWeiboChars(tv.getText());
                cantPost = !((weiboCount > 0 && weiboCount <= 140) || linkUrl != null);
            }else{
                cantPost = (linkUrl != null) ? false : count <= 0;
            }
        }else {
            cantPost = true;
        }
        send.setEnabled(!cantPost && shareTargetsTask == null);
    }

    /**
     * Shows 140 minus the count, in red when over the limit. Example: 150 characters show "-10" in
     * red. Twitter uses countChars, weibo uses countWeiboChars, others raw length; it always ends
     * by updating the send button.
     */
    final void updateCharCount(View view) {
        CharSequence chars = ((TextView) view.findViewById(R.id.compose_post)).getText();
        int count = chars.length();
        TextView charsLeft = (TextView) view.findViewById(R.id.compose_chars_left);

        if (selectedAccount != null && "twitter".equals(selectedAccount.getService())) {
            count = countChars(chars.toString());
        }
        if (selectedAccount != null && "weibo".equals(selectedAccount.getService())) {
            count = countWeiboChars(chars);
        }
        charsLeft.setText(String.valueOf(140 - count));
        if (count > 140) {
            charsLeft.setTextColor(getResources().getColor(R.color.red));

        } else {
            charsLeft.setTextColor(getResources().getColor(R.color.text_lightgray));
        }
        updateSendButton(view);
    }

    /**
     * Shows the link preview when linkUrl is set and the account is not twitter, fading the text
     * and icon in on first show; otherwise fades them out if visible. Animations fill after so the
     * final alpha stays, and the send button is updated at the end.
     */
    final void updateLinkPreview(View view) {
        FLTextView textView = (FLTextView) view.findViewById(R.id.link_URL);
        ImageView imageView = (ImageView) view.findViewById(R.id.compose_link_icon);

        // Show the link preview unless the selected account is twitter
        if(linkUrl != null && (selectedAccount == null || !selectedAccount.getService().equals("twitter"))) {

            // First appearance sets the url text before fading in text and icon together.
            if (textView.getVisibility() == View.GONE) {
                Animation fadeIn = new AlphaAnimation(0, 1);
                fadeIn.setDuration(700L);
                fadeIn.setFillAfter(true);
                textView.setText(linkUrl);
                textView.startAnimation(fadeIn);
                textView.setVisibility(View.VISIBLE);
                imageView.startAnimation(fadeIn);
                imageView.setVisibility(View.VISIBLE);
            } else {
                // Animate the preview change to the new url
                if (!(linkUrl.equals(textView.getText()))) {
                    // A changed url fades the old text out, and the listener sets the new url and
                    // fades it back in once the fade-out ends.
                    final String url = linkUrl;
                    final FLTextView linkTextView = (FLTextView) view.findViewById(R.id.link_URL);

                    Animation alpha = new AlphaAnimation(1, 0f);
                    alpha.setDuration(700L);
                    alpha.setFillAfter(true);
                    alpha.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            linkTextView.setText(url);
                            linkTextView.invalidate();

                            Animation fadeIn = new AlphaAnimation(0, 1);
                            fadeIn.setDuration(700L);
                            fadeIn.setFillAfter(true);
                            linkTextView.startAnimation(fadeIn);

                            linkTextView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    linkTextView.startAnimation(alpha);
                }
            }
        } else if(textView.getVisibility() == View.VISIBLE) {
            Animation fadeOut = new AlphaAnimation(1, 0);
            fadeOut.setDuration(700L);
            fadeOut.setFillAfter(true);
            textView.startAnimation(fadeOut);
            textView.setVisibility(View.GONE);
            imageView.startAnimation(fadeOut);
            imageView.setVisibility(View.GONE);
        }
        updateSendButton(view);
    }

    /**
     * Handles results only on RESULT_OK: 7802 attaches the captured photo at photoPath, 7803
     * resolves the picked image and rejects unresolvable or app-private paths, and 7801 applies
     * the chosen account and its share targets.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            String imagePath = null;
            // 7802: photo taken, 7803: image picked, 7801: account chosen
            if (requestCode == 7802) {
                log.debug("Picture taken, using path %s", photoPath);
                imagePath = photoPath;
            } else if (requestCode == 7803) {
                imagePath = FlipboardUtil.getImagePathFromUri(data.getData(), getActivity());
                log.info("Selected image with path: " + imagePath);
                if (imagePath == null || isAppPrivateFile(new File(imagePath))) {
                    FlipboardActivity activity = (FlipboardActivity) getActivity();
                    if (activity != null) {
                        ProgressToast.showFailure(activity, activity.getString(R.string.upload_bad_image));
                    }
                    return;
                }
            }
            if (imagePath != null) {
                attachImage(imagePath);
            }
            // The account list is rebuilt before matching the returned key; a key with no
            // composable match changes nothing.
            if (requestCode == 7801 && data != null) {
                String selectedAccountUniqueKey = data.getStringExtra("flipboard.extra.selectedAccount");
                FLObject shareTargets = SectionUpdater.getShareTargets(data);
                if(selectedAccountUniqueKey!=null){
                    accounts = getComposableAccounts();
                    for (Account acct : accounts) {
                        if(acct.getUniqueKey().equals(selectedAccountUniqueKey)){
                            updateComposeView(getView(), acct, shareTargets);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Compares canonical paths so links and ".." cannot hide a file under the app's data
     * directory. Example: with data dir "/d/app", "/d/app/f/x.jpg" is private but "/d/app2/x.jpg"
     * is not, thanks to the appended separator; a path that cannot be resolved counts as private.
     */
    private boolean isAppPrivateFile(File file) {
        try {
            String dataDir = new File(getActivity().getApplicationInfo().dataDir).getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Shows the link spinner and asks SectionUpdater.fetchPageContent for a url for the image;
     * null hides the spinner, otherwise the url becomes linkUrl on the main thread and the count
     * and preview refresh.
     */
    private void attachImage(String imagePath) {
        View v = getView();
        if (v != null) {
            v.findViewById(R.id.compose_link_busy).setVisibility(View.VISIBLE);
        }
        String imageUrl = SectionUpdater.fetchPageContent(getActivity(), imagePath);
        if (imageUrl == null) {
            if (v != null) {
                v.findViewById(R.id.compose_link_busy).setVisibility(View.GONE);
            }
        } else {
            flipboardManager.runOnMainThread(new Runnable() {
                public void run() {
                    View view = getView();
                    // The view may be gone by the time this runs; the update is then skipped.
                    if (view == null) {
                        return;
                    }
                    linkUrl = imageUrl;
                    updateCharCount(view);
                    updateLinkPreview(view);
                    view.findViewById(R.id.compose_link_busy).setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Reports edited text only when the view exists, the text is non-empty and textPrefilled is
     * true.
     */
    final boolean isTextEdited() {
        View v = getView();
        if (v == null) {
            return false;
        } else {
            TextView tv = (TextView) v.findViewById(R.id.compose_post);
            CharSequence txt = tv.getText();
            return txt != null && txt.length() > 0 && textPrefilled;
        }
    }

    // the reference link counts with the length of a shortened url
    private  int countChars(String text) {
        // Example: a 30-character text containing a 25-character reference link, with a configured
        // short length of 23, counts 30 - 25 + 23 = 28; the link is discounted once however often
        // it appears.
        int length = text.length();
        if(referenceLink != null && text.contains(referenceLink)) {
            int shortenedUrl = FlipboardManager.instance.getConfigSetting().ShortenedURLCharacterCount;
            length = length - referenceLink.length() + shortenedUrl;
        }
        return length;
    }

    // ASCII characters count as half a character on weibo
    private static int countWeiboChars(CharSequence chars) {
        // Characters 1 to 126 add half, all others add one, and the total is rounded. Example:
        // "abc" is 1.5, rounded to 2.
        double weiboLength = 0;
        for (int i = 0; i < chars.length(); i++) {
            char curChar = chars.charAt(i);
            if (curChar > 0 && curChar < 127) {
                weiboLength += 0.5;
            } else {
                weiboLength++;
            }
        }
        return (int) Math.round(weiboLength);
    }

    /**
     * Handles the menu: change account, take a photo (7802), pick from the library (7803), shorten
     * links in the text, and clear the text after confirmation; each handled item returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean answer = false;
        if (item.getItemId() == R.id.compose_change_service) {
            chooseAccount();
            answer = true;
        } else if (item.getItemId() == R.id.compose_take_photo) {
            // Without an external cache path there is nowhere for the camera to write, so a
            // failure toast is shown instead.
            if (photoPath == null) {
                FlipboardActivity activity = (FlipboardActivity) getActivity();
                if(activity!=null) {
                    ProgressToast.showFailure(activity, activity.getString(R.string.compose_need_sd_card));
                }
                return true;
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            log.debug("Starting camera with output path %s", photoPath);
            File f = new File(photoPath);
            // Removes any earlier capture at the same path before the camera writes there.
            if (f.exists()) {
                f.delete();
            }

            // The camera writes to photoPath, which onActivityResult reads back for request 7802.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
            startActivityForResult(intent, 7802);
            answer = true;
        } else if (item.getItemId() == R.id.compose_from_library) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, 7803);
            answer = true;
        } else if(item.getItemId() == R.id.compose_shorten_links) {
            // Collects the links found in the text with extractLinks and the argument 21, plus
            // linkUrl, as a set so each url is shortened once.
            final TextView tv = (TextView) getView().findViewById(R.id.compose_post);

            Set<String> links = DisplayUtil.findUrls(String.valueOf(tv.getText()), 21);
            if(linkUrl != null) {
                links.add(linkUrl);
            }

            if(!links.isEmpty()) {
                final String content = tv.getText().toString();

                // Each link is shortened on a background scheduler into a pair of long and short
                // url; the pairs are folded into successive versions of the text, bound to this
                // fragment's lifecycle and delivered on the main scheduler.
                Observable<String> shortenedText = Observable.from(links)
                        .subscribeOn(Schedulers.io())
                        // map each link to an observable of its long and its shortened url
                        .flatMap(new Func1<String, Observable<String[]>>() {
                            @Override
                            public Observable<String[]> call(final String longUrl) {
                                return ApiService.shorten(new ShortenedLink(longUrl, null)).map(new Func1<String, String[]>() {
                                    @Override
                                    public String[] call(String shortUrl) {
                                        return new String[]{longUrl, shortUrl};
                                    }
                                });
                            }
                        })
                        .onBackpressureBuffer()
                        // replace each long url in the text with its shortened url
                        .map(new Func1<String[], String>() {
                            // Holds the previous result so each replacement builds on the last.
                            // Example: "see L1 and L2" first becomes "see S1 and L2", then "see S1
                            // and S2".
                            String text = content;

                            @Override
                            public String call(String[] link) {
                                text = text.replace(link[0], link[1]);
                                return text;
                            }
                        })
                        .compose(LifecycleBinder.bindFragment(this))
                        .observeOn(AndroidSchedulers.mainThread());
                // The activity's progress builder is enabled and applied to the stream; each
                // emitted text is written to the text view, and the Action0 recounts characters if
                // the view still exists.
                LoadingDialogBuilder progressBuilder = ((FlipboardActivity) getActivity()).createProgressBuilder();
                progressBuilder.showProgress = true;
                shortenedText.compose(progressBuilder.build())
                        .doOnCompleted(new Action0() {
                            @Override
                            public void call() {
                                View view = getView();
                                if (view != null) {
                                    updateCharCount(view);
                                }
                            }
                        }).doOnNext(new Action1<String>() {
                            @Override
                            public void call(String s) {
                                tv.setText(s);
                            }
                        }).subscribe(new SimpleSubscriber<String>());
            }

            // The item counts as handled even when no links were found.
            answer = true;

        } else if (item.getItemId() == R.id.compose_clear) {
            ((ComposeActivity)getActivity()).showDataLossDialog(new Runnable() {
                @Override
                public void run() {
                    // After confirmation the reference link is dropped so countChars no longer
                    // discounts it, the text is cleared and the count refreshed.
                    referenceLink = null;
                    ((TextView) ComposeFragment.this.getView().findViewById(R.id.compose_post)).setText("");
                    updateCharCount(getView());
                }
            });
            answer = true;
        }
        return answer;
    }
}
