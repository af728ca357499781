/*
 * Shows the first-launch cover as a flippable page and puts a sign-in link into its text. It logs
 * usage events when the reader moves between the cover and the category pages. On tablets only,
 * the constructor schedules an idle task that plays a timed flip after one second unless the view
 * has been touched. The touched flag, later page indexes and pauses cancel that task. Attaching
 * requests the remote config file and reveals the terms text once it loads; detaching
 * unsubscribes.
 */
package flipboard.gui.firstrun;

import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import flipboard.activities.FirstLaunchCategoryPickerActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.app.flipping.CancellableFlipTask;
import flipboard.app.flipping.FlipTarget;
import flipboard.app.flipping.FlipUtil;
import flipboard.gui.FLTextView;
import flipboard.gui.section.CoverUtils;
import flipboard.service.FlipboardManager;
import flipboard.service.RemoteFileListener;
import flipboard.service.RemoteFileWatcher;
import flipboard.toolbox.CommonUtils;
import flipboard.toolbox.Format;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.SignInClickListener;
import flipboard.util.SignInSpan;

public final class FirstRunView extends FlipTarget {
    public Button signInButton;
    public View contentView;

    private final CancellableFlipTask idleTask;

    /**
     * Volatile because the idle task reads it when it runs while touch and detach handling set it;
     * nothing here clears it once it is true.
     */
    volatile boolean touched = false;

    private RemoteFileListener configListener;
    private RemoteFileWatcher configSubscription;

    public enum PageType {
        category_selector,
        cover
    }

    /**
     * The page type last logged, compared in the page-change callback to detect a real move
     * between the cover and the category pages.
     */
    private PageType currentPageType;

    public FirstRunView(final Context context) {
        super(context, FlipboardApplication.instance.createPullRefreshConfig());
        this.shouldHaveFlipToRefresh = false;
        View tmp;
        if (FlipboardApplication.instance.isTabletLayout) {
            tmp = inflate(context, R.layout.first_launch_cover_categories, null);
            FLTextView signInText = (FLTextView) tmp.findViewById(R.id.first_launch_cover_sign_in);
            if (signInText != null) {
                signInText.setPaintFlags(signInText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            }
        } else {
            tmp = inflate(context, R.layout.first_launch_cover_topics, null);

            TextView swipeOrSignInText = (FLTextView) tmp.findViewById(R.id.first_launch_cover_swipe_or_sign_in);
            // The click handler casts the view's context, so on phones this view must be created
            // with a FirstLaunchCategoryPickerActivity or the click throws.
            View.OnClickListener signInClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((FirstLaunchCategoryPickerActivity) context).onSignInClicked(view);
                }
            };
            String swipeOrSignInMessage = FlipboardApplication.instance.getString(R.string.first_launch_swipe_up_or_sign_in);
            String signInButtonText = FlipboardApplication.instance.getString(R.string.login_button);
            String fullMessage =  Format.format(swipeOrSignInMessage, signInButtonText);
            SpannableString message = new SpannableString(fullMessage);
            SignInSpan signInSpan = new SignInSpan(signInClickListener);
            // Assumes the formatted message ends with the sign-in text: for a 30-character message
            // and a 7-character button label, both spans cover characters 23 to 30.
            int signInStartingPosition = fullMessage.length() - signInButtonText.length();
            message.setSpan(
                    new ForegroundColorSpan(FlipboardApplication.instance.getResources().getColor(R.color.text_link_blue)),
                    signInStartingPosition,
                    signInStartingPosition + signInButtonText.length(),
                    0);
            message.setSpan(signInSpan, signInStartingPosition, signInStartingPosition + signInButtonText.length(), 0);

            // Needed so taps on the clickable span are delivered to it; a plain text view ignores
            // span clicks.
            swipeOrSignInText.setMovementMethod(LinkMovementMethod.getInstance());
            swipeOrSignInText.setText(message, TextView.BufferType.SPANNABLE);
            swipeOrSignInText.setOnClickListener(new SignInClickListener(signInSpan));

            CoverUtils.setTermsText((TextView) tmp.findViewById(R.id.first_run_terms));
        }

        // When the store flag is set, the wordmark image is replaced with the color logo drawable.
        if (FlipboardManager.isSamsungStore) {
            ImageView splashWordmark =
                    (ImageView) tmp.findViewById(R.id.first_launch_flipboard_logo);
            splashWordmark.setImageResource(R.drawable.f_logo_color);
        }

        appendFlippableView(tmp);
        // Runs a flip animation unless the view has already been touched.
        idleTask = new CancellableFlipTask(this) {
            // Keeps the flip started by the last run so cancel can also stop a flip already in
            // progress, not just the pending run.
            CancellableFlipTask previousTask;
            @Override
            public void run() {
                // Checked again at run time because a touch between scheduling and running must
                // suppress the flip.
                if (!touched) {
                    FlipboardManager.instance.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            previousTask = FirstRunView.this.startTimedFlip(65.0f, 1500);
                        }
                    });
                }
            }

            @Override
            public void cancel() {
                if (previousTask != null) {
                    previousTask.cancel();
                }
                super.cancel();
            }
        };
        // Only tablets schedule the idle flip; on phones the task is created but only ever
        // cancelled.
        if (FlipboardApplication.instance.isTabletLayout) {
            FlipboardManager.instance.postToMainThreadDelayed(idleTask, 1000);
        }

        currentPageType = getCurrentPageType();
    }

    @Override
    public void setCurrentViewIndex(int currentViewIndex) {
        super.setCurrentViewIndex(currentViewIndex);
        // Any touch or any page other than index 0 stops the idle flip; staying on page 0
        // untouched leaves it pending.
        if (touched || currentViewIndex != 0) {
            idleTask.cancel();
        }

        currentPageType = getCurrentPageType();
    }

    @Override
    protected void onPageChanged(int index) {
        super.onPageChanged(index);
        PageType toPageType = getCurrentPageType();
        // Moves within one type, such as from index 1 to 2 (both category_selector), log nothing.
        if (currentPageType == toPageType) return;

        UsageEvent exitUsageEvent = UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.firstlaunch);
        exitUsageEvent.set(UsageEvent.CommonEventData.type, currentPageType);
        if (currentPageType == PageType.category_selector) {
            exitUsageEvent.set(UsageEvent.CommonEventData.success, 0);
        } else if (currentPageType == PageType.cover) {
            exitUsageEvent.set(UsageEvent.CommonEventData.success, 1);
        }

        UsageEvent usageEvent = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.firstlaunch);
        usageEvent.set(UsageEvent.CommonEventData.type, toPageType);

        if (PageType.cover == getCurrentPageType()) {
            // Counts entries into the cover in shared preferences across launches; the first entry
            // stores and logs 1 because a missing key reads as 0.
            int view_count = FlipboardManager.instance.preferences.getInt("app_view_count", 0) + 1;
            FlipboardManager.instance.preferences.edit().putInt("app_view_count", view_count).apply();
            usageEvent.set(UsageEvent.CommonEventData.view_count, view_count);
        }

        // A current user without a user id counts as new; both events get the same method value.
        boolean isNewUser = !FlipboardManager.instance.currentUser.hasUserId();
        if (isNewUser) {
            exitUsageEvent.set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.new_user);
            usageEvent.set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.new_user);
        } else {
            exitUsageEvent.set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.existing_user);
            usageEvent.set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.existing_user);
        }

        exitUsageEvent.submit();
        usageEvent.submit();

        // Updated only after submitting, so the exit event above carries the page being left.
        currentPageType = toPageType;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float p;
        // Only the first intercepted touch seeds the drag; later touches go straight to the
        // superclass.
        if (!touched) {
            touched = true;
            idleTask.cancel();
            float dim;
            float start;
            if (isVertical()) {
                dim = viewHeight / 2;
                start = ev.getY();
            } else {
                dim = viewWidth / 2;
                start = ev.getX();
            }
            // Trace with a vertical view 1000 px tall, so dim is 500: a touch at y 600 gives p
            // 100, dragOffset is raised to 250 and dragResidual is -150; a touch at y 900 keeps p
            // 400 with residual 0. Negative p mirrors this, so the offset is never smaller than
            // dim/2 in size.
            float dist = start - dim;
            p = CommonUtils.clamp(dist, -dim, dim);
            if (p >= 0) {
                this.dragOffset = Math.max(p, dim / 2);
            } else {
                this.dragOffset = Math.min(p, dim / -2);
            }
            dragResidual = p - this.dragOffset;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public synchronized void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Marks the view as touched so an idle run that is already queued skips its flip.
        idleTask.cancel();
        touched = true;
        // Listener and subscription are set together on attach, so checking the listener is
        // enough; clearing both makes a second detach do nothing.
        if (configListener != null) {
            configSubscription.removeListener(configListener);
            configListener = null;
            configSubscription = null;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        configListener = new RemoteFileListener() {
            @Override
            public void onFileLoaded(String url, byte[] body, boolean fresh) {
                FlipboardManager.instance.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        FirstRunView.this.showTerms();
                    }
                });
            }

            @Override
            public void onMaintenance(String url) {

            }

            @Override
            public void onLoadFailed(String url) {

            }
        };
        // Kept so detach can remove the listener from the same watcher.
        configSubscription = FlipboardManager.instance.requestFile("config.json", configListener);
    }

    @Override
    public void pauseFlipping() {
        super.pauseFlipping();
        idleTask.cancel();
    }

    public void setSignInEnabled(boolean enabled) {
        signInButton.setEnabled(enabled);
    }

    public void showTerms() {
        // Does nothing until contentView is set; the terms view inside it is then made visible and
        // filled.
        if (this.contentView != null) {
            FLTextView termsTextView = (FLTextView) this.contentView.findViewById(R.id.first_run_terms);
            termsTextView.setVisibility(View.VISIBLE);
            CoverUtils.setTermsText(termsTextView);
        }
    }

    public FirstRunView.PageType getCurrentPageType() {
        PageType pageType = PageType.category_selector;

        // Index 0 is the cover; every other index counts as the category selector.
        switch (currentIndex) {
            case 0: {
                pageType = PageType.cover;
                break;
            }
        }

        return pageType;
    }
}
