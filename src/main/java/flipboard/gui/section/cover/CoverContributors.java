/*
 * Shows a horizontal row of contributor avatars, with an optional invite button, for a magazine
 * cover, and animates them in once every avatar has loaded. CoverContributorsClosure2 fills the
 * row and sets visibleCount, centerX and inviteButton; each avatar then reports through
 * addLoadedView, which counts arrivals on the main thread. When the count reaches visibleCount, a
 * lone avatar with no invite button pops in by scale, otherwise all views slide out from the
 * screen center. Tapping the invite button requests an invite email, shares it with a screenshot
 * and logs a usage event.
 */
package flipboard.gui.section.cover;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.trello.rxlifecycle.RxLifecycle;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.service.Account;
import flipboard.service.ApiService;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.rx.SimpleSubscriber;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.SocialHelper;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class CoverContributors extends LinearLayout {
    Section section;

    View inviteButton;

    /**
     * Number of avatars expected to report; addLoadedView compares loadedViews against it, so it
     * must be set before any avatar finishes loading.
     */
    int visibleCount = 0;
    /**
     * Half the screen width, the x position every view starts from in staggerAction.
     */
    int centerX = 0;

    /**
     * Capacity of six matches the largest number of avatars the row allows.
     */
    final List<View> loadedViews = new ArrayList<>(6);
    final OvershootInterpolator interpolator = new OvershootInterpolator();
    /**
     * Shifts each view so it starts at centerX, makes it visible, then animates its translation
     * back to zero over 200 ms with overshoot. For example, with centerX 540 and a view whose left
     * is 100, it starts 440 px to the right.
     */
    final ButterKnife.Action<View> staggerAction = new ButterKnife.Action<View>() {
        @Override
        public void apply(View view, int index) {
            view.setTranslationX(centerX - view.getLeft());
            view.setVisibility(VISIBLE);
            view.animate().setDuration(200).translationX(0).setInterpolator(interpolator).start();
        }
    };

    // Records a contributor view as loaded; once all are loaded they are animated in together.
    static void addLoadedView(final CoverContributors contributors, final View view) {
        // Arrivals come from image-loading callbacks; doing the add and the size check on the main
        // thread keeps both in step and keeps view changes on the UI thread.
        FlipboardManager.instance.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                contributors.loadedViews.add(view);
                // Equality fires the animation only on the arrival that completes the set.
                if (contributors.loadedViews.size() == contributors.visibleCount) {
                    if (contributors.visibleCount == 1 && contributors.inviteButton == null) {
                        view.setScaleX(0);
                        view.setScaleY(0);
                        view.setVisibility(View.VISIBLE);
                        view.animate().setDuration(200).scaleX(1).scaleY(1).setInterpolator
                                (contributors.interpolator).start();
                    } else {
                        // Works on a copy so appending the invite button leaves loadedViews and
                        // its count unchanged.
                        List<View> loadedViews = new ArrayList<>(contributors.loadedViews);
                        if (contributors.inviteButton != null) {
                            loadedViews.add(contributors.inviteButton);
                        }
                        ButterKnife.apply(loadedViews, contributors.staggerAction);
                    }
                }
            }
        });
    }

    public CoverContributors(Context context) {
        this(context, null);
    }

    public CoverContributors(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoverContributors(Context context, AttributeSet attrs, int defstyle) {
        super(context, attrs, defstyle);
        this.setOrientation(HORIZONTAL);
    }

    @OnClick(R.id.section_cover_invite_contributors)
    public void inviteContributors() {
        // The view's context is cast, so this view must live inside a FlipboardActivity.
        final FlipboardActivity activity = ((FlipboardActivity) getContext());
        ApiService.createMagazineInvite(activity, section.tocSection.remoteid,
                section.getTitle(), section.tocSection.getImage(), true)
                .doOnNext(new Action1() {
                    @Override
                    public void call(Object object) {
                        // The invite observable emits a pair whose first element is the email
                        // subject and second the body.
                        Pair emailPair = (Pair) object;
                        String subject = (String) emailPair.first;
                        String body = (String) emailPair.second;
                        Account account = FlipboardManager.instance.currentUser.getAccountByService("flipboard");
                        // The button is hidden and the row shifted by half of the button width
                        // plus padding so the avatars stay centered for the screenshot; e.g. a 100
                        // px button with 20 px padding shifts by 60 px. Both are restored right
                        // after the share call returns.
                        inviteButton.setVisibility(INVISIBLE);
                        setTranslationX((inviteButton.getWidth() + getResources().getDimensionPixelSize(R.dimen.section_item_container_padding)) / 2f);
                        SocialHelper.shareWithScreenshot(activity, account.getName(), section.getTitle(),
                                subject, body);
                        setTranslationX(0);
                        inviteButton.setVisibility(VISIBLE);
                        // The subject is logged in the url field of the usage event.
                        UsageEvent.create(UsageEvent.EventAction.tap_invite_contributor, UsageEvent.EventCategory.general)
                                .set(UsageEvent.CommonEventData.magazine_id, section.tocSection.remoteid)
                                .set(UsageEvent.CommonEventData.url, subject)
                                .set(UsageEvent.CommonEventData.partner_id, section.meta.partnerId)
                                .set(UsageEvent.CommonEventData.target_id, UsageEvent.InviteTarget.email)
                                .set(UsageEvent.CommonEventData.nav_from, "magazine_cover")
                                .submit();
                    }
                }).compose(RxLifecycle.bindView(this)).subscribe(new SimpleSubscriber());
    }
}
