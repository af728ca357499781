/*
 * Shows either a follow text button or a following icon for one feed section link, and switches
 * between them. Tapping follow marks the link followed and asks the current user to refresh that
 * section; tapping following opens an unfollow confirmation dialog. For profile links, when the
 * user has no Flipboard account, a tap shows a login prompt that leads home instead. While
 * attached, the view listens on the user's message bus. It crossfades to the matching state when a
 * section event matches the link, and when a sync fails for the link it flips the link's follow
 * flag back and shows a failure toast. setSectionLink must be called before any tap.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.trello.rxlifecycle.RxLifecycle;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.dialog.DialogListenerAdapter;
import flipboard.gui.dialog.SimpleDialogFragment;
import flipboard.model.FeedSectionLink;
import flipboard.model.TocSection;
import flipboard.service.FlipboardManager;
import flipboard.service.HintManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.service.UserMessageEvent;
import flipboard.toolbox.Format;
import flipboard.util.NavigationHelper;

/**
 * Button that switches between follow / following views.
 */
public class FollowButton extends FrameLayout {
    /**
     * Shown while the link is not followed; a tap calls setFollowing(true).
     */
    public TextView followButton;
    /**
     * Shown while the link is followed; a tap calls setFollowing(false).
     */
    public FLChameleonImageView followingButton;

    /**
     * The link being followed or unfollowed. It is null until setSectionLink, and setFollowing
     * reads it without a check.
     */
    FeedSectionLink sectionLink;
    /**
     * Passed to refreshSection and unfollowAuthor; null unless setFrom was called.
     */
    String fromSource;
    /**
     * Outside listener notified after each inner tap has run setFollowing.
     */
    OnClickListener clickListener;

    public FollowButton(Context context) {
        super(context);
        initViews(context);
    }

    public FollowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public FollowButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the follow_button layout under this frame, so the findViewById calls below can
        // reach both inner buttons.
        inflater.inflate(R.layout.follow_button, this, true);

        followButton = (TextView) findViewById(R.id.follow_button_internal);
        followingButton = (FLChameleonImageView) findViewById(R.id.following_button_internal);

        followButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // setFollowing runs before the outside listener, so the listener sees
                // isFollowingAuthor already updated. The exception is the login-prompt path, which
                // leaves the flag as it was. setFollowing never calls crossfade: the visible swap
                // comes from the bus handler or setSectionLink.
                setFollowing(true);
                if (clickListener != null) {
                    clickListener.onClick(FollowButton.this);
                }
                // Only topic links log this extra hint action.
                if (sectionLink != null && sectionLink.isTopic()) {
                    HintManager.instance.logLocalAction("followTopicButtonTapped");
                }
            }
        });
        followingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setFollowing(false);
                if (clickListener != null) {
                    clickListener.onClick(FollowButton.this);
                }
            }
        });
    }

    // hardcoded styling for now
    public void setInverted(boolean inverted) {
        // Only changes backgrounds and colours; it does not change which button is visible.
        if (inverted) {
            followButton.setBackgroundResource(R.drawable.paperbutton_round);
            followButton.setTextColor(getResources().getColor(R.color.text_black));
            followingButton.setBackgroundResource(R.drawable.paperbutton_following);
            followingButton.setDefaultColorResource(R.color.separator_inverted);
        } else {
            followButton.setBackgroundResource(R.drawable.paperbutton_round_blue);
            followButton.setTextColor(getResources().getColor(R.color.text_white));
            followingButton.setBackgroundResource(R.drawable.paperbutton_following_dark);
            followingButton.setDefaultColorResource(R.color.grey_text_attribution);
        }
    }

    public void setFrom(String fromSource) {
        this.fromSource = fromSource;
    }

    /**
     * Profile links need a Flipboard account. Without one, a login dialog opens whose OK goes
     * home, and the follow flag is untouched. Otherwise the user's existing section with the
     * link's remote id is reused, or a new Section is built from the link. The follow flag is then
     * set before any server result arrives.
     */
    final void setFollowing(boolean isFollowing) {
        final FeedSectionLink link = sectionLink;
        if ("profile".equals(link.feedType) && FlipboardManager.instance.currentUser.isFlipboardAccountMissing()) {
            // getContext() must be a FlipboardActivity, or this cast throws ClassCastException.
            final FlipboardActivity context = (FlipboardActivity) getContext();
            SimpleDialogFragment dialogFragment = new SimpleDialogFragment();
            dialogFragment.setTitle(R.string.login_alert_title);
            dialogFragment.setMessage(R.string.login_alert_follow_item_msg_format);
            dialogFragment.setPositiveText(R.string.ok_button);
            dialogFragment.setNeutralText(R.string.cancel_button);
            dialogFragment.listener = new DialogListenerAdapter() {
                @Override
                public final void onPositiveClick(android.support.v4.app.DialogFragment f) {
                    NavigationHelper.openHome(context);
                }
            };
            dialogFragment.show(context.getSupportFragmentManager(), "login");
        } else {
            Section section = FlipboardManager.instance.currentUser.findSection(link.remoteid);
            if (section == null) {
                section = new Section(link);
            }

            // Set ahead of any server result; a SYNC_FAILED event for this section flips it back
            // in onAttachedToWindow.
            link.isFollowingAuthor = isFollowing;
            if (isFollowing) {
                FlipboardManager.instance.currentUser.refreshSection(section, fromSource);
                HintManager.instance.logLocalAction("sectionAddButtonTapped");
            } else {
                SimpleDialogFragment unfollowDialogFragment = new SimpleDialogFragment();
                unfollowDialogFragment.setTitle(R.string.remove_subscription_alert_title);
                // The message is set as text rather than a resource id because the link title has
                // to be filled into the template.
                unfollowDialogFragment.message = Format.format(getResources().getString(R.string.remove_subscription_alert_message), link.title);
                unfollowDialogFragment.setPositiveText(R.string.unfollow_button);
                unfollowDialogFragment.setNeutralText(R.string.cancel_button);
                final Section followedSection = section;
                unfollowDialogFragment.listener = new DialogListenerAdapter() {
                    @Override
                    public final void onPositiveClick(android.support.v4.app.DialogFragment f) {
                        // Runs only when the user confirms. It reads fromSource at that moment, so
                        // a setFrom call made while the dialog is open is used.
                        FlipboardManager.instance.currentUser.unfollowAuthor(followedSection, fromSource);
                    }
                };
                unfollowDialogFragment.showIfActive((FlipboardActivity) getContext(), "unfollow_confirmation");

                // Runs right away, without waiting for the dialog answer.
                FlipboardManager.instance.currentUser.addTempSection(section);
            }
        }
    }

    public final void centerContent() {
        // Center the following button
        LayoutParams layoutParams = (LayoutParams) followingButton.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        followingButton.setLayoutParams(layoutParams);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resyncs the visible state on each attach, since events sent while detached were never
        // observed.
        if (sectionLink != null) {
            crossfade(FlipboardManager.instance.currentUser.isSectionLinkFollowed(sectionLink));
        }
        // Skipped when isInEditMode() is true.
        if (!isInEditMode()) {
            // bindView ends the subscription when this view detaches, so each attach makes a fresh
            // one that does not outlive the view. Events are handled on the main thread because
            // the handler changes views.
            FlipboardManager.instance.currentUser.messageBus.observeOnly(new User.Message[]{
                    User.Message.SECTION_ADDED,
                    User.Message.SECTION_REMOVED,
                    User.Message.FOLLOWING_CHANGED,
                    User.Message.SYNC_FAILED})
                    .compose(RxLifecycle.bindView(this)).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .doOnNext(new rx.functions.Action1() {
                        @Override
                        public void call(Object o) {
                            UserMessageEvent event = (UserMessageEvent) o;
                            switch (event.message) {
                                case SYNC_FAILED:
                                    Section section = event.section;
                                    // Matches on remote id only, and only events that carry a
                                    // section.
                                    if (section != null && section.tocSection.remoteid.equals(sectionLink.remoteid)) {
                                        // revert the optimistic follow state
                                        TocSection tocSection = section.tocSection;
                                        // Inverts the current flag for both the link and the
                                        // section's TocSection. For example, a follow tap set it
                                        // true and the failed sync makes both false. No crossfade
                                        // is done here.
                                        sectionLink.isFollowingAuthor = tocSection.isFollowingAuthor = !sectionLink.isFollowingAuthor;
                                        ProgressToast.showFailure((FlipboardActivity) getContext(),
                                                getResources().getString(R.string.generic_social_error_message_generic));
                                    }
                                    break;
                                default:
                                    Section eventSection = event.section;
                                    // Each other event is matched through matchesLink, and the
                                    // button swaps to that section's own following state.
                                    if (eventSection != null && eventSection.matchesLink(sectionLink)) {
                                        crossfade(eventSection.isFollowing());
                                    }
                                    break;
                            }
                        }
                    })
                    .subscribe();
        }
    }

    /**
     * Stores the link and shows its follow state at once, so it works whether it is called before
     * or after attach.
     */
    public void setSectionLink(FeedSectionLink sectionLink) {
        this.sectionLink = sectionLink;
        crossfade(FlipboardManager.instance.currentUser.isSectionLinkFollowed(sectionLink));
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // A null listener is ignored, so an earlier listener cannot be cleared. The listener fires
        // from the inner buttons' taps, not from clicks on this frame itself.
        if (listener != null) {
            this.clickListener = listener;
        }
    }

    /**
     * Both animations last zero time, so the swap is effectively instant. The end listeners do the
     * real work: with following true, followingButton becomes visible and clickable, and
     * followButton becomes GONE and unclickable, so the hidden button takes no taps.
     */
    private void crossfade(boolean following) {
        final View fadeIn;
        if (following) {
            fadeIn = followingButton;
        } else {
            fadeIn = followButton;
        }

        final View fadeOut;
        if (following) {
            fadeOut = followButton;
        } else {
            fadeOut = followingButton;
        }

        AlphaAnimation outAnimation = new AlphaAnimation(1.0f, 0.0f);
        outAnimation.setDuration(0);
        outAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public final void onAnimationEnd(Animation animation) {
                fadeOut.setVisibility(GONE);
                fadeOut.setClickable(false);
            }

            @Override
            public final void onAnimationRepeat(Animation animation) {
            }

            @Override
            public final void onAnimationStart(Animation animation) {
            }
        });

        AlphaAnimation inAnimation = new AlphaAnimation(0.0f, 1.0f);
        inAnimation.setDuration(0);
        inAnimation.setStartOffset(0);
        inAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public final void onAnimationEnd(Animation animation) {
                fadeIn.setVisibility(VISIBLE);
                fadeIn.setClickable(true);
            }

            @Override
            public final void onAnimationRepeat(Animation animation) {
            }

            @Override
            public final void onAnimationStart(Animation animation) {
            }
        });

        fadeOut.startAnimation(outAnimation);
        fadeIn.startAnimation(inAnimation);
    }
}
