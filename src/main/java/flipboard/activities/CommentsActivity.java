/*
 * Shows the comments for one feed item and lets the user post a reply, opened through an Intent
 * built by createIntent whose extras onCreate reads back. onCreate resolves the section and item
 * from those extras and finishes at once if either is missing. It then picks the service whose
 * account and settings apply to replies, and wires the input, fab and comment list. On phones the
 * list sits in a bottom sheet whose drag progress slides the input and fab in, and hiding the
 * sheet ends the activity. The fab animates in and out as the input becomes non-empty or empty,
 * and tapping it posts the comment on a background thread.
 */
package flipboard.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import butterknife.Bind;
import butterknife.BindDimen;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.flipboard.bottomsheet.BottomSheetLayout;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.usage.ActionQueue;
import flipboard.gui.CommentsView;
import flipboard.gui.FLMentionEditText;
import flipboard.io.NetworkManager;
import flipboard.model.AdNativeImpressionValues;
import flipboard.model.ConfigService;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.model.FlapObjectResult;
import flipboard.remoteservice.LibraryItemUrlHandler;
import flipboard.service.ActivityDialogs;
import flipboard.service.ApiService;
import flipboard.service.FLAdManager;
import flipboard.service.FeedItemHelper;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.CommonUtils;
import flipboard.toolbox.DisplayUtil;
import flipboard.toolbox.rx.LifecycleBinder;
import flipboard.toolbox.rx.SimpleSubscriber;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.LikeListener;
import flipboard.util.SocialHelper;
import flipboard.util.TwitterMentions;

public final class CommentsActivity extends FlipboardActivity {

    @Bind(R.id.comments_bottomsheet)
    BottomSheetLayout bottomsheet;

    @Bind(R.id.comments_view)
    CommentsView commentsView;

    @Bind(R.id.comments_input_container)
    View inputContainer;

    @Bind(R.id.comments_input)
    FLMentionEditText input;

    @Bind(R.id.comments_input_fab)
    FloatingActionButton fab;

    @BindDimen(R.dimen.action_bar_height)
    int actionbarSize;

    @BindDimen(R.dimen.container_margin)
    int containerMargin;

    String itemId;
    ConfigService configService;
    Section section;
    /**
     * Item found in the section after unwrapping; it is the one whose ad metrics are logged on a
     * successful comment.
     */
    FeedItem feedItem;
    /**
     * Item the comments belong to, taken from feedItem; replies, usage events and the comment list
     * all use it.
     */
    FeedItem primaryItem;

    /**
     * The three extra keys written here are the ones onCreate reads; the section is passed by
     * remote id rather than by object.
     */
    public static Intent createIntent(Context context, Section section, FeedItem feedItem, String navFrom) {
        Intent intent = new Intent(context, CommentsActivity.class);
        intent.putExtra("sid", section.tocSection.remoteid);
        intent.putExtra("item_id_string", feedItem.getIdString());
        intent.putExtra("source", navFrom);
        return intent;
    }

    @Override
    public final String getScreenName() {
        return "social_card";
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bottomSheetEnabled = false;
        setContentView(R.layout.comments_screen);
        ButterKnife.bind(this);
        disableGestures();

        // Section lookup falls through three sources: the user's own sections, then the library
        // lookup by remote id, then a new temporary section registered with the user so later
        // lookups by the same id find it.
        String id = getIntent().getStringExtra("sid");
        if (id != null) {
            section = manager.currentUser.findSection(id);
            if (section == null) {
                section = LibraryItemUrlHandler.findSectionByRemoteId(id);
            }
            if (section == null) {
                section = new Section(id, null, "flipboard", null, false);
                FlipboardManager.instance.currentUser.addTempSection(section);
            }
        }

        itemId = getIntent().getStringExtra("item_id_string");

        // Without an item id no item is looked up, so feedItem stays null and the activity
        // finishes below.
        if (itemId != null && section != null) {
            feedItem = section.findItem(itemId);
            feedItem = FeedItemHelper.unwrapActivityItem(feedItem);
        }

        if (feedItem != null && section != null) {
            primaryItem = feedItem.getPrimaryItem();
            // Items with social context or from the reader service reply through the primary
            // item's own service; every other item replies through the "flipboard" service.
            if (feedItem.hasSocialContext() || feedItem.isGoogleReaderItem()) {
                configService = FlipboardManager.instance.getConfigService(primaryItem.service);
            } else {
                configService = FlipboardManager.instance.getConfigService("flipboard");
            }

            if (primaryItem.canReply) {
                // Posted so it runs after layout, when the fab's measured width is known; the
                // right padding then grows so text does not run under the fab, e.g. padding 8 +
                // fab 56 + margin 16 gives 80 px.
                input.post(new Runnable() {
                    @Override
                    public void run() {
                        input.setPadding(input.getPaddingLeft(), input.getPaddingTop(), input.getPaddingRight() + fab.getMeasuredWidth() + containerMargin, input.getPaddingBottom());
                    }
                });
                input.setService(primaryItem.service);
                prefillShareText();
            } else {
                // Items that cannot be replied to hide the whole input row; the fab is inside it
                // and goes with it.
                inputContainer.setVisibility(View.GONE);
            }

            // On phones a fresh comments view is inflated into the sheet, replacing the one bound
            // from the layout; elsewhere the layout's own comments view is used directly.
            if (FlipboardApplication.instance.isPhone()) {
                commentsView = (CommentsView) getLayoutInflater().inflate(R.layout.comments_view, bottomsheet, false);
                // The sheet peeks at two thirds of the screen height, e.g. 1280 px on a 1920 px
                // screen.
                bottomsheet.setPeekSheetTranslation(DisplayUtil.getScreenHeight() * 2 / 3);
                bottomsheet.setShouldDimContentView(true);
                // The input is kept invisible and the fab transparent until the sheet's
                // transformer starts reporting progress, so neither flashes before the sheet
                // slides in.
                inputContainer.setVisibility(View.INVISIBLE);
                fab.setAlpha(0.0f);

                // Posted so the sheet is shown after the first layout pass, when the sheet and
                // input have real heights.
                bottomsheet.post(new Runnable() {
                    @Override
                    public void run() {
                        // Slides the input and the fab in as the sheet is pulled up
                        bottomsheet.showWithSheetView(commentsView, new com.flipboard.bottomsheet.BaseViewTransformer() {
                            @Override
                            public void transformView(float progress, float maxProgress, BottomSheetLayout selfBottomSheetLayout, View sheetView) {
                                inputContainer.setVisibility(View.VISIBLE);
                                // Progress is normalised to 0..1; values outside the range are
                                // clamped so the views never overshoot.
                                float fraction = CommonUtils.clamp(progress / maxProgress, 0f, 1f);
                                // Slides the input up from one full height below its place, e.g.
                                // height 100 and fraction 0.5 give a 50 px offset, reaching 0 when
                                // fully open.
                                inputContainer.setTranslationY(inputContainer.getHeight() - inputContainer.getHeight() * fraction);
                                // The fab starts only half its height down and rises to 0, e.g. a
                                // 56 px fab is offset 28 px at fraction 0 and 14 px at 0.5.
                                fab.setTranslationY(fab.getHeight() - fab.getHeight() * (0.5f + fraction / 2));
                                // A hardware layer is used only while the sheet is mid-move; at
                                // progress 0 or at the layout's full height the layer is removed.
                                if (progress != 0.0f && progress != selfBottomSheetLayout.getHeight()) {
                                    DisplayUtil.setLayerType(fab, View.LAYER_TYPE_HARDWARE);
                                } else {
                                    DisplayUtil.setLayerType(fab, View.LAYER_TYPE_NONE);
                                }
                                fab.setAlpha(fraction);
                            }
                        });
                    }
                });
                // Hiding the sheet ends the activity; the listener removes itself so a later
                // HIDDEN state cannot call finish again.
                bottomsheet.addOnSheetStateChangeListener(new com.flipboard.bottomsheet.OnSheetStateChangeListener() {
                    @Override
                    public void onSheetStateChanged(BottomSheetLayout.State state) {
                        if (state == BottomSheetLayout.State.HIDDEN) {
                            finish();
                            bottomsheet.removeOnSheetStateChangeListener(this);
                        }
                    }
                });
            }

            // Whichever comments view is current (inflated on phones, bound otherwise) is given
            // the section, item and service; the item registers it as an observer.
            commentsView.section = section;
            commentsView.feedItem = primaryItem;
            commentsView.feedItem.addObserver(commentsView);
            if (!primaryItem.hasSocialContext() && !primaryItem.isGoogleReaderItem()) {
                commentsView.configService = FlipboardManager.instance.getConfigService("flipboard");
            } else {
                commentsView.configService = FlipboardManager.instance.getConfigService(primaryItem.service);
            }
            commentsView.showComments(false);
            input.setItemReplyingTo(primaryItem);
            final RecyclerView list = commentsView.getList();
            // The list's original bottom padding is captured once so repeated layout changes do
            // not keep adding to it.
            final int paddingBottom = list.getPaddingBottom();
            inputContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Keeps the last comments clear of the input row and the half of the fab that
                    // rises above it, e.g. 0 + 120 + 56/2 = 148 px of bottom padding.
                    list.setPadding(list.getPaddingLeft(), list.getPaddingTop(), list.getPaddingRight(), paddingBottom + v.getMeasuredHeight() + fab.getMeasuredHeight() / 2);
                }
            });

            String navFrom = getIntent().getStringExtra("source");
            ActionQueue.createItemEvent(UsageEvent.EventCategory.item, UsageEvent.EventAction.social_card_view, section, primaryItem, null).set(UsageEvent.CommonEventData.nav_from, navFrom).submit();

            // The fab is only shown while there is text to send
            final AccelerateInterpolator interpolator = new AccelerateInterpolator();
            // textChanges emits the current text on subscribe, so the fab's first state follows
            // the prefilled text; mapping to an emptiness flag with distinctUntilChanged means
            // animations run only when the input switches between empty and non-empty, and the
            // subscription ends with the activity.
            com.jakewharton.rxbinding.widget.RxTextView.textChanges(input).map(new rx.functions.Func1() {
                @Override
                public Object call(Object charSequence) {
                    return TextUtils.isEmpty((CharSequence) charSequence);
                }
            }).distinctUntilChanged()
                    .compose(LifecycleBinder.bindActivity(this))
                    .subscribe(new rx.functions.Action1() {
                        @Override
                        public void call(Object isEmpty) {
                            // Shrinks the fab over 100 ms, then hides it and restores its normal
                            // scale.
                            if ((Boolean) isEmpty) {
                                ViewCompat.animate(fab).scaleX(0f).scaleY(0f).setDuration(100L).setInterpolator(interpolator).setListener(new ViewPropertyAnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(View view) {
                                        fab.setVisibility(View.INVISIBLE);
                                        fab.setScaleX(1);
                                        fab.setScaleY(1);
                                    }
                                }).start();
                            } else {
                                // Any running shrink is cancelled and the fab restarts from zero
                                // scale; setListener(null) drops the hide listener so this grow
                                // animation does not end by hiding the fab.
                                ViewCompat.animate(fab).cancel();
                                fab.setScaleX(0);
                                fab.setScaleY(0);
                                fab.setVisibility(View.VISIBLE);
                                ViewCompat.animate(fab).scaleX(1f).scaleY(1f).setDuration(100L).setInterpolator(interpolator).setListener(null).start();
                            }
                        }
                    });

        } else {
            finish();
        }

    }

    /**
     * Resets the input after a post as well as on open: with default share text enabled it holds
     * the item's mentions, otherwise it is empty, and the cursor goes to the end.
     */
    private void prefillShareText() {
        DisplayUtil.hideKeyboard(this);
        String text = "";
        if (configService.defaultShareTextEnabled) {
            text = TwitterMentions.buildMentions(primaryItem);
        }
        input.setText(text);
        input.setSelection(text.length());
    }

    @OnClick(R.id.comments_input_fab)
    public final void addNewComment() {

        // Without an account for the reply service the user is sent to sign up (for "flipboard")
        // or to log in; nothing is posted on this tap either way.
        if (manager.currentUser.getAccountByService(configService.id) == null) {
            if ("flipboard".equals(configService.id)) {
                SocialHelper.createAccountPrompt(this, "social_card_view");
            } else {
                SocialHelper.loginForService(this, configService, new LikeListener() {
                    @Override
                    public void onResult(boolean success, ConfigService service) {
                        if (success) {
                            // On a successful login the returned service replaces the current one,
                            // so the next tap finds the new account.
                            configService = service;
                        }
                    }
                });
            }
        } else {

            // Mentions and text are read now because prefillShareText below resets the input
            // before the network call returns.
            final FLObject[] mentions = input.getMentions();
            final String strippedText = input.getStrippedText();

            // The request runs on the io scheduler and its result is handled on the main thread,
            // where views can be touched.
            ApiService.getClient().comment(primaryItem.getSocialId(), String.valueOf(strippedText), mentions)
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new SimpleSubscriber() {
                        @Override
                        public void onNext(Object value) {
                            FlapObjectResult result = (FlapObjectResult) value;
                            // On success the usage event records the mention count as tap_count,
                            // the ad comment metric is logged from feedItem when it has ad values,
                            // and the list reloads.
                            if (result.success) {
                                ActionQueue.createItemEvent(UsageEvent.EventCategory.item, UsageEvent.EventAction.comment, section, primaryItem, primaryItem.service).set(UsageEvent.CommonEventData.tap_count, mentions.length).submit();

                                AdNativeImpressionValues adValues = feedItem.getAdMetricValues();
                                if (adValues != null) {
                                    FLAdManager.logAdEvent(adValues.comment);
                                }

                                commentsView.showComments(true);
                            } else if (result.result != null) {
                                if ("relogin".equals(((FLObject) result.result).get("action"))) {
                                    Intent i = new Intent(CommentsActivity.this, ServiceLoginActivity.class);
                                    i.putExtra("service", configService.getService());
                                    i.putExtra("extra_usage_login_opened_from", "usageSocialLoginOriginRelogin");
                                    startActivity(i);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            String msg;
                            String title;
                            // Both cases share one title; only the message differs between the
                            // generic and the offline error.
                            if (NetworkManager.instance.isOnline()) {
                                msg = getString(R.string.reply_to_error_generic);
                                title = getString(R.string.social_action_reply_to_error_title);
                            } else {
                                msg = getString(R.string.reply_to_error_offline);
                                title = getString(R.string.social_action_reply_to_error_title);
                            }

                            ActivityDialogs.showErrorDialog(CommentsActivity.this, title, msg, false);
                        }
                    });

            // The input is reset right after the request is started, so it clears whatever the
            // outcome.
            prefillShareText();
        }
    }

    @Override
    public final void finish() {
        super.finish();
        // On phones the exit transition is disabled, leaving the sheet's own slide as the only
        // visible animation.
        if (FlipboardApplication.instance.isPhone()) {
            overridePendingTransition(0, 0);
        }
    }
}
