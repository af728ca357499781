/*
 * Shows a social card for one feed item as a fragment. onCreate rebuilds the section and items
 * from JSON arguments, and onCreateView binds them into the commentary list, the optional cover
 * item, the attribution row, the reply footer and the optional toolbar. The package-private fields
 * are shared with the companion listener, watcher, runnable and subscriber classes, which read
 * replyBox, sendButton, service and the items directly, so onCreateView must have run before any
 * of them fires. send posts a ReplyRunnable to the main thread and hides the keyboard, and
 * prefillReplyText resets the box after each accepted reply.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;

import flipboard.app.R;
import flipboard.gui.CommentaryList;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLMentionEditText;
import flipboard.gui.SocialCardMainItem;
import flipboard.gui.TextHost;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.dialog.BaseDialogFragment;
import flipboard.gui.dialog.SimpleDialogFragment;
import flipboard.gui.section.AttributionServiceInfo;
import flipboard.gui.section.CoverUtils;
import flipboard.json.JsonUtils;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.Format;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.ActionQueue;
import flipboard.util.ImageLoader;
import flipboard.util.Log;
import flipboard.util.TwitterMentions;
import android.text.Editable;
import android.text.TextWatcher;
import flipboard.util.FlipboardUtil;
import android.support.v7.widget.Toolbar;
import flipboard.util.SocialHelper;
import flipboard.toolbox.DisplayUtil;
import flipboard.model.FLObject;
import flipboard.service.ApiService;
import flipboard.util.LikeListener;
import android.content.Intent;
import flipboard.io.NetworkManager;
import flipboard.model.AdNativeImpressionValues;
import flipboard.model.FlapObjectResult;
import flipboard.service.ActivityDialogs;
import flipboard.service.FLAdManager;
import rx.Observer;
import flipboard.gui.dialog.DialogListenerAdapter;
import flipboard.service.User;

/**
 * A fragment that shows a social card for an item: its commentary, attribution and a reply box.
 */
public final class SocialCardFragment extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Maximum reply length used when characterLimited is set, which covers both Twitter and Weibo;
     * the text watcher subtracts the reply box length from it.
     */
    static final int TWITTER_CHARACTER_LIMIT = 140;

    Log log = Log.get("social_card");
    FlipboardManager flipboardManager = FlipboardManager.instance;

    /**
     * Config of the service whose account is used for the reply; chosen in onCreateView and
     * replaced by the login listener after a successful login.
     */
    ConfigService service;

    Section section;
    /**
     * Item passed in the arguments; it is bound to the cover view and attribution, and it is the
     * item whose author the mute actions target.
     */
    FeedItem secondaryItem;
    /**
     * Item whose commentary is listed and replied to: the secondary item itself when a root item
     * JSON argument exists, otherwise the secondary item's primary item.
     */
    FeedItem primaryItem;
    /**
     * Item flipped from the toolbar; falls back to the secondary item when no root item JSON
     * argument was given.
     */
    FeedItem rootItem;

    boolean isDialog = false;
    private boolean showMainItem;
    private boolean showActionBar = true;

    CommentaryList commentaryList;

    FLMentionEditText replyBox;
    private String navFrom;
    TextHost responseLengthView;
    /**
     * True only for Twitter and Weibo, set in onCreateView; it makes the text watcher show a
     * remaining-character count.
     */
    boolean characterLimited;
    Button sendButton;

    /**
     * Builds the fragment for in-page use, with the cover item shown, the toolbar hidden and
     * dialog styling off; no root item JSON is stored, so onCreate derives primaryItem from
     * secondaryItem.
     */
    public static SocialCardFragment newInstance(FeedSectionLink sectionLink, FeedItem secondaryItem, String navFrom) {
        SocialCardFragment fragment = new SocialCardFragment();
        Bundle args = new Bundle();
        args.putString("argument_section_link_json", JsonUtils.toJson(sectionLink));
        args.putString("argument_item_json", JsonUtils.toJson(secondaryItem));
        args.putBoolean("argument_show_main_item", true);
        args.putBoolean("argument_show_action_bar", false);
        args.putBoolean("argument_is_dialog", false);
        args.putString("argument_nav_from", navFrom);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Arguments are read without null checks, so the fragment must be created with at least
        // the section link and item JSON, as newInstance supplies.
        FeedSectionLink feedSectionLink = JsonUtils.fromJson(args.getString("argument_section_link_json"), FeedSectionLink.class);
        section = new Section(feedSectionLink);

        secondaryItem = JsonUtils.fromJson(args.getString("argument_item_json"), FeedItem.class);

        // With a root item, the passed item is already the primary one; without it, the passed
        // item becomes the root and its primary item is looked up.
        String rootItemJson = args.getString("argument_root_item_json");
        if (rootItemJson != null) {
            rootItem = JsonUtils.fromJson(rootItemJson, FeedItem.class);
            primaryItem = secondaryItem;
        } else {
            rootItem = secondaryItem;
            primaryItem = secondaryItem.getPrimaryItem();
        }
        // These defaults differ from newInstance's values: when an argument is absent, the main
        // item is hidden, the toolbar is shown and dialog mode is off.
        showMainItem = args.getBoolean("argument_show_main_item", false);
        showActionBar = args.getBoolean("argument_show_action_bar", true);
        isDialog = args.getBoolean("argument_is_dialog", false);
        navFrom = args.getString("argument_nav_from");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FlipboardActivity activity = (FlipboardActivity) getActivity();
        View social_card_screen = View.inflate(activity, R.layout.social_card_screen, null);

        // Returning null leaves the fragment without a view; ReplyRunnable checks getView() for
        // this before touching the reply box.
        if (section == null) {
            log.warn("section is null");
            return null;
        }

        if (secondaryItem == null) {
            log.info("secondary item is null: %s", section);
            return null;
        }

        if (primaryItem == null) {
            log.info("primary item is null: %s", section);
            return null;
        }

        // Logs one social_card_view usage event each time the view is created, tagged with the
        // navFrom origin.
        ActionQueue.createItemEvent(UsageEvent.EventCategory.item, UsageEvent.EventAction.social_card_view, section, primaryItem, null).set(UsageEvent.CommonEventData.nav_from, navFrom).submit();

        // Items with social context, or Google Reader items, reply through the primary item's own
        // service; all other items use the flipboard service config, which also picks the account
        // avatar and the service icon shown.
        if (secondaryItem.hasSocialContext() || secondaryItem.isGoogleReaderItem()) {
            service = FlipboardManager.instance.getConfigService(primaryItem.service);
        } else {
            service = FlipboardManager.instance.getConfigService("flipboard");
        }

        commentaryList = (CommentaryList) social_card_screen.findViewById(R.id.social_card_scrollview);
        commentaryList.setActivity(activity);
        // Fills the list from primaryItem; ReplySubscriber calls this again after a successful
        // reply to rebuild it.
        commentaryList.initCommentary(section, service, primaryItem);

        if (showMainItem) {
            //Add a cover item to the top of the social card:
            SocialCardMainItem coverView = (SocialCardMainItem) social_card_screen.findViewById(R.id.main_item);
            coverView.setVisibility(View.VISIBLE);
            if (section != null && secondaryItem != null) {
                coverView.section = section;
                coverView.item = secondaryItem;
                // Image, title and subtitle are each set to GONE when missing, so the cover
                // collapses instead of leaving blank space.
                if (secondaryItem.getImageUrl() != null) {
                    ImageLoader.with(coverView.getContext()).load(secondaryItem.getImageUrl()).into(coverView.imageView);
                    coverView.imageView.setVisibility(View.VISIBLE);
                } else {
                    coverView.imageView.setVisibility(View.GONE);
                }
                if (secondaryItem.getTitle() != null) {
                    coverView.titleView.setText(secondaryItem.getTitle());
                    coverView.titleView.setVisibility(View.VISIBLE);
                } else {
                    coverView.titleView.setVisibility(View.GONE);
                }
                String subtitle = CoverUtils.getItemSubtitle(secondaryItem);
                if (subtitle != null) {
                    coverView.subtitleView.setText(subtitle);
                    coverView.subtitleView.setVisibility(View.VISIBLE);
                } else {
                    coverView.subtitleView.setVisibility(View.GONE);
                }
            }
        }

        AttributionServiceInfo svcInfo = (AttributionServiceInfo) social_card_screen.findViewById(R.id.social_card_attribution);
        svcInfo.simplified = true;
        svcInfo.bindItem(section, secondaryItem);

        // Only items that allow replies get the reply footer and its listeners; otherwise
        // replyBox, sendButton and responseLengthView stay null and the whole footer is hidden.
        if (primaryItem.canReply) {
            replyBox = (FLMentionEditText) social_card_screen.findViewById(R.id.social_card_reply_box);
            replyBox.setService(primaryItem.service);
            replyBox.setItemReplyingTo(primaryItem);
            ImageView myAvatarView = (ImageView) social_card_screen.findViewById(R.id.social_card_my_avatar);
            Account myAccount = flipboardManager.currentUser.getAccountByService(service.id);
            myAvatarView.setOnClickListener(commentaryList);

            // myAccount is null when the user has no account for this service; the loader then
            // gets a null URL, with the default avatar as placeholder.
            String myAvatarUrl = (myAccount != null) ? myAccount.userService.getProfileImage() : null;
            ImageLoader.with(activity).circleCrop().placeholder(R.drawable.avatar_default).load(myAvatarUrl).into(myAvatarView);

            FLMediaView myServiceIcon = (FLMediaView) social_card_screen.findViewById(R.id.social_card_my_service_icon);
            // For Flipboard items, the service badge next to the avatar is hidden.
            if (secondaryItem.isFlipboardItem()) {
                myServiceIcon.setVisibility(View.GONE);
            } else {
                ImageLoader.with(activity).load(service.icon16URL).into(myServiceIcon);
            }

            characterLimited = "twitter".equalsIgnoreCase(service.id) || "weibo".equalsIgnoreCase(service.id); //currently limited only on Twitter and Weibo

            //Prefill the reply text
            prefillReplyText();

            responseLengthView = (TextHost) social_card_screen.findViewById(R.id.social_card_response_length);
            sendButton = (Button) social_card_screen.findViewById(R.id.social_card_send_button);
            sendButton.setOnClickListener(this);

            replyBox.setOnClickListener(new SocialCardFragment.ReplyClickListener(this));
            replyBox.setOnFocusChangeListener(new SocialCardFragment.ReplyFocusListener(this));
            // The watcher is registered after prefillReplyText, so the initial setText does not
            // run it; the counter and the send button state update from the first edit onward.
            replyBox.addTextChangedListener(new SocialCardFragment.ReplyTextWatcher(this));
        } else {
            social_card_screen.findViewById(R.id.social_card_response_footer).setVisibility(View.GONE);
        }

        FLToolbar actionBar = (FLToolbar) social_card_screen.findViewById(R.id.toolbar);
        if (showActionBar) {
            actionBar.setVisibility(View.VISIBLE);

            // Back navigation dismisses the fragment in dialog mode and otherwise navigates the
            // activity up.
            actionBar.setNavigationOnClickListener(new SocialCardFragment.NavigationClickListener(this));
            Menu optionsMenu = actionBar.getMenu();

            if (section != null && secondaryItem != null) {
                // Adds the standard social actions, passing rootItem for flipping, then appends
                // the mute entries; the in-section entry exists only for the cover stories
                // section, so muteInSectionMenu may be null.
                actionBar.inflateSocialActions(section, secondaryItem, false, false, rootItem, "social_card");

                MenuItem muteEverywhereMenu = optionsMenu.add(getString(R.string.hide_user_everywhere));
                MenuItem muteInSectionMenu = null;
                if (section.isCoverStories()) {
                    muteInSectionMenu =
                            optionsMenu.add(Format.format(getString(R.string.hide_user_in_section_format), getString(R.string.cover_stories_section_name)));
                }
                // The listener matches clicks against these two MenuItem references by identity.
                actionBar.addMenuItemClickListener(new SocialCardFragment.MenuItemClickListener(this, muteEverywhereMenu, muteInSectionMenu, activity));
            }
        } else {
            actionBar.setVisibility(View.GONE);
        }

        // Only dialog mode gets the share background drawable.
        if (isDialog) {
            social_card_screen.setBackgroundDrawable(android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.share_background, null));
        }
        return social_card_screen;
    }

    /**
     * Show an alert and if the user confirms attempt to mute the user, in the given section or everywhere.
     *
     * @param section The section to mute in, or null to mute everywhere
     */
    void showMuteDialog(Section section) {
        // Nothing happens while attached is false, so no dialog is shown from a detached fragment.
        if (attached) {
            // Muting is per section only for the cover stories section; any other section, or
            // null, mutes everywhere and uses the everywhere message.
            final boolean inSection = section != null && section.isCoverStories();
            SimpleDialogFragment dialog = new SimpleDialogFragment();
            dialog.setTitle(R.string.confirm_mute_user_title);

            String name = CoverUtils.getAuthorName(secondaryItem);
            if (inSection) {
                dialog.message = Format.format(getResources().getString(R.string.confirm_mute_user_in_section_msg_format),
                        name, service.getName(), section.getTitle());
            } else {
                dialog.message = Format.format(getResources().getString(R.string.confirm_mute_user_everywhere_msg_format),
                        name, service.getName());
            }
            dialog.setNeutralText(R.string.cancel_button);
            dialog.setPositiveText(R.string.hide_confirm_button);
            // The listener receives the same inSection flag and section, so the confirmed action
            // matches the message shown.
            dialog.listener = new SocialCardFragment.MuteConfirmListener(this, inSection, section);
            dialog.show(getChildFragmentManager(), "mute");
        }
    }

    //Start the reply box with replies already filled in
    void prefillReplyText() {
        // With default share text disabled, the box starts empty; otherwise it starts with
        // mentions built from primaryItem. The cursor goes to the end, so a 12-character prefill
        // puts the selection at 12.
        String replyPrefill = service.defaultShareTextEnabled ? TwitterMentions.buildMentions(primaryItem) : "";
        replyBox.setText(replyPrefill);
        replyBox.setSelection(replyPrefill.length());
    }

    public void send(View v) {
        // The reply is queued to run on the main thread, while the keyboard is hidden right away
        // in this call.
        flipboardManager.runOnMainThread(new SocialCardFragment.ReplyRunnable(this));

        //Hide keyboard
        Activity activity = getActivity();
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is closed through the focused view's window token; with nothing
            // focused, there is nothing to hide.
            if (activity.getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the send button is handled; other views that use this listener are ignored.
        switch (view.getId()) {
            case R.id.social_card_send_button:
                send(view);
                break;
        }
    }

    /*
     * After every edit of the reply box, updates the remaining-character counter and whether the send
     * button is enabled.
     */

    final static class ReplyTextWatcher implements TextWatcher {
        final SocialCardFragment fragment;

        ReplyTextWatcher(SocialCardFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            boolean validStatus = true;
            if (fragment.characterLimited) {
                FlipboardUtil.applyViewPadding(fragment.responseLengthView, 0);

                // The count applies only for Twitter and Weibo. For example, 150 typed characters give
                // 140 - 150 = -10, which is shown in red and disables sending.
                int remainingLength = SocialCardFragment.TWITTER_CHARACTER_LIMIT - fragment.replyBox.getText().length();
                fragment.responseLengthView.setText(String.valueOf(remainingLength));
                validStatus = remainingLength >= 0;
                fragment.responseLengthView.setTextColor(fragment.getResources().getColor(validStatus ? R.color.text_lightgray : R.color.red));
            }

            // Sending requires non-empty text and, when limited, a count of zero or more; the button
            // is made visible either way.
            fragment.sendButton.setEnabled(validStatus && fragment.replyBox.getText().length() > 0);
            fragment.sendButton.setVisibility(View.VISIBLE);
        }
    }

    /*
     * Handles the toolbar's back arrow: it dismisses the fragment when shown as a dialog, and
     * otherwise asks the hosting activity to navigate up, doing nothing if the fragment has no
     * activity.
     */

    final static class NavigationClickListener implements View.OnClickListener {
        final SocialCardFragment fragment;

        NavigationClickListener(SocialCardFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(final View v) {
            if (fragment.isDialog) {
                fragment.dismiss();
            } else {
                FlipboardActivity activity = (FlipboardActivity) fragment.getActivity();
                if (activity != null) {
                    activity.navigateUp();
                }
            }
        }
    }

    /*
     * Routes toolbar menu clicks: the two mute entries open the fragment's mute dialog, either
     * everywhere or for the fragment's section, and the flip action flips rootItem through
     * SocialHelper.
     */

    final static class MenuItemClickListener implements Toolbar.OnMenuItemClickListener {
        final SocialCardFragment fragment;
        final MenuItem muteEverywhereMenu;
        final MenuItem muteInSectionMenu;
        final FlipboardActivity activity;

        MenuItemClickListener(SocialCardFragment fragment, MenuItem muteEverywhereMenu, MenuItem muteInSectionMenu, FlipboardActivity activity) {
            this.fragment = fragment;
            this.muteEverywhereMenu = muteEverywhereMenu;
            this.muteInSectionMenu = muteInSectionMenu;
            this.activity = activity;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            boolean handled = true;
            // Mute entries are matched by identity; when muteInSectionMenu is null, its branch never
            // matches.
            if (item == muteEverywhereMenu) {
                fragment.showMuteDialog(null);
            } else if (item == muteInSectionMenu) {
                fragment.showMuteDialog(fragment.section);
            } else if (item.getItemId() == R.id.menu_flip) {
                // In dialog mode, the flip gets the activity's content view and then the dialog
                // closes; otherwise no view is passed and the card stays open.
                if (fragment.isDialog) {
                    SocialHelper.flipItem(activity, activity.getContentView(), fragment.section, fragment.rootItem, "social_card");
                    fragment.dismiss();
                } else {
                    SocialHelper.flipItem(activity, null, fragment.section, fragment.rootItem, "social_card");
                }
            } else {
                // Any other item returns false, reporting the click as not handled here.
                handled = false;
            }
            return handled;
        }
    }

    /*
     * Makes the send button visible when the reply box itself is clicked; any other view that uses
     * this listener is ignored because it fails the identity check against replyBox.
     */

    /**
     * Shows the send button when the reply box is tapped.
     */
    final static class ReplyClickListener implements View.OnClickListener {
        final SocialCardFragment fragment;

        ReplyClickListener(SocialCardFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View view) {
            if (view == fragment.replyBox) {
                DisplayUtil.setVisibility(fragment.sendButton, View.VISIBLE);
            }
        }
    }

    /*
     * Sends the typed reply when the user has an account for the fragment's service, and otherwise
     * asks the user to get one first.
     */

    final static class ReplyRunnable implements Runnable {
        final SocialCardFragment fragment;

        ReplyRunnable(SocialCardFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            // Stops if onCreateView returned null or the view is gone, since replyBox would be
            // missing.
            if (fragment.getView() == null) {
                return;
            }

            Account account = fragment.flipboardManager.currentUser.getAccountByService(fragment.service.id);
            // Without an account, the app's own service prompts account creation and other services
            // start a login; either way nothing is sent in this run and the text stays in the box.
            if (account == null) {
                if ("flipboard".equals(fragment.service.id)) {
                    SocialHelper.createAccountPrompt((FlipboardActivity) fragment.getActivity(), "social_card_view");
                } else {
                    SocialHelper.loginForService((FlipboardActivity) fragment.getActivity(), fragment.service, new SocialCardFragment.ReplyRunnable.LoginListener(this));
                }
            } else {
                FLObject[] mentions = fragment.replyBox.getMentions();
                String replyMessage = fragment.replyBox.getStrippedText();
                //Add the comment locally, then post it to the server
                if (fragment.primaryItem.addCommentOnUIThread(String.valueOf(replyMessage)) != null) {
                    ApiService.getClient().comment(fragment.secondaryItem.getPrimaryItem().getSocialId(), String.valueOf(replyMessage), mentions).subscribeOn(rx.schedulers.Schedulers.io())
                            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(new SocialCardFragment.ReplyRunnable.ReplySubscriber(this, mentions));
                    fragment.prefillReplyText();
                }
            }
        }

        /*
         * After a successful login started by ReplyRunnable, stores the returned service config on the
         * fragment, so the next send looks up the account for that service; a failed login changes
         * nothing.
         */

        final static class LoginListener implements LikeListener {
            final SocialCardFragment.ReplyRunnable replyRunnable;

            LoginListener(SocialCardFragment.ReplyRunnable replyRunnable) {
                this.replyRunnable = replyRunnable;
            }

            @Override
            public void onResult(boolean success, ConfigService service) {
                if (success) {
                    replyRunnable.fragment.service = service;
                }
            }
        }

        /*
         * Receives the server response to a posted reply. A success is logged as a comment usage event,
         * plus an ad comment metric when the item carries ad values, and the commentary list is rebuilt. A
         * failed result that asks for relogin opens the service login screen, and a thrown error shows a
         * dialog whose message depends on whether the device is online.
         */

        final static class ReplySubscriber implements Observer {
            final SocialCardFragment.ReplyRunnable replyRunnable;
            /**
             * Mentions that were sent with the reply; their count is logged as tap_count, so two mentions
             * log 2.
             */
            final FLObject[] mentions;

            ReplySubscriber(SocialCardFragment.ReplyRunnable replyRunnable, FLObject[] mentions) {
                this.replyRunnable = replyRunnable;
                this.mentions = mentions;
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                replyRunnable.fragment.log.info("reply failed");
                final FlipboardActivity flipboardActivity = (FlipboardActivity) replyRunnable.fragment.getActivity();
                // The dialog is shown only while the fragment is attached and has an activity; a reply
                // that fails after the user leaves is only logged.
                if (replyRunnable.fragment.attached && flipboardActivity != null) {
                    String message;
                    String title;
                    if (NetworkManager.instance.isOnline()) {
                        message = flipboardActivity.getString(R.string.reply_to_error_generic);
                        title = flipboardActivity.getString(R.string.social_action_reply_to_error_title);
                    } else {
                        message = flipboardActivity.getString(R.string.reply_to_error_offline);
                        title = flipboardActivity.getString(R.string.social_action_reply_to_error_title);
                    }
                    ActivityDialogs.showErrorDialog(flipboardActivity, title, message, false);
                }
            }

            @Override
            public void onNext(Object o) {
                FlapObjectResult result = (FlapObjectResult) o;
                if (result.success) {
                    ActionQueue.createItemEvent(UsageEvent.EventCategory.item, UsageEvent.EventAction.comment,
                            replyRunnable.fragment.section, replyRunnable.fragment.primaryItem, replyRunnable.fragment.primaryItem.service)
                            .set(UsageEvent.CommonEventData.tap_count, mentions.length).submit();
                    AdNativeImpressionValues values = replyRunnable.fragment.secondaryItem.getAdMetricValues();
                    if (values != null) {
                        FLAdManager.logAdEvent(values.comment);
                    }
                    replyRunnable.fragment.log.info("Reply successful");
                    // Reloads the list from primaryItem, which already holds the comment that
                    // ReplyRunnable added locally.
                    replyRunnable.fragment.commentaryList.initCommentary(replyRunnable.fragment.section, replyRunnable.fragment.service, replyRunnable.fragment.primaryItem);
                } else {
                    // An unsuccessful result without the relogin action is dropped silently.
                    if (result.result != null && "relogin".equals(((FLObject) result.result).get("action"))) {
                        Intent intent = new Intent(replyRunnable.fragment.getActivity(), ServiceLoginActivity.class);
                        intent.putExtra("service", replyRunnable.fragment.service.getService());
                        intent.putExtra("extra_usage_login_opened_from", "usageSocialLoginOriginRelogin");
                        replyRunnable.fragment.startActivity(intent);
                    }
                }
            }
        }
    }

    /*
     * Carries the mute choice from showMuteDialog to the confirm button. On a positive click it mutes
     * the author of the fragment's secondaryItem, either in the given section or, when inSection is
     * false, everywhere by passing a null section; other buttons are not overridden here.
     */

    final static class MuteConfirmListener extends DialogListenerAdapter {
        final SocialCardFragment fragment;
        final boolean inSection;
        final Section section;

        MuteConfirmListener(SocialCardFragment fragment, boolean inSection, Section section) {
            this.fragment = fragment;
            this.inSection = inSection;
            this.section = section;
        }

        @Override
        public void onPositiveClick(android.support.v4.app.DialogFragment dialog) {
            User currentUser = FlipboardManager.instance.currentUser;
            if (inSection) {
                currentUser.muteAuthor(fragment.secondaryItem, section);
            } else {
                currentUser.muteAuthor(fragment.secondaryItem, (Section) null);
            }
        }
    }

    /*
     * Reveals the send button when the reply box gains focus; losing focus changes nothing, so this
     * listener never hides the button again.
     */

    final static class ReplyFocusListener implements View.OnFocusChangeListener {
        final SocialCardFragment fragment;

        ReplyFocusListener(SocialCardFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                DisplayUtil.setVisibility(fragment.sendButton, View.VISIBLE);
            }
        }
    }
}
