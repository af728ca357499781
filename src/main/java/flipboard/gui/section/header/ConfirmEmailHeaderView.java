/*
 * Shows a header that pre-fills the signed-in user's email and lets them edit and submit it. Title
 * and message sit at the top, and the email field and confirm button sit side by side at the
 * bottom. confirmEmail trims the input and rejects a blank value with an error dialog. Otherwise
 * it sends an update request off the main thread and shows a success or error dialog back on it.
 * Dialogs only appear once setActivity has supplied a host activity. On success the locally cached
 * account email is replaced if it changed. Two static helpers handle the prompt: one sets a
 * preference that skips the waiting period, the other decides from the account's confirmed flag
 * and creation time whether the prompt should show.
 */
package flipboard.gui.section.header;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.DialogFragment;
import android.util.AttributeSet;
import android.view.Gravity;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLButton;
import flipboard.gui.FLEditText;
import flipboard.gui.FLTextView;
import flipboard.gui.FLViewGroup;
import flipboard.gui.dialog.DialogListenerAdapter;
import flipboard.gui.dialog.SimpleDialogFragment;
import flipboard.model.FlapObjectResult;
import flipboard.model.UserService;
import flipboard.service.Account;
import flipboard.service.ApiService;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.toolbox.CommonUtils;
import flipboard.toolbox.usage.UsageEvent;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Header view that asks the user to confirm the email address of their account.
 */
public class ConfirmEmailHeaderView extends FLViewGroup {

    /**
     * Package-private so the generated binder can assign them in onFinishInflate; they are null
     * before binding and after unbind.
     */
    @Bind(R.id.confirm_email_title) FLTextView titleTextView;
    @Bind(R.id.confirm_email_message) FLTextView messageTextView;
    @Bind(R.id.confirm_email_user_email) FLEditText emailEditTextView;
    @Bind(R.id.confirm_email_confirm_button) FLButton confirmButtonView;

    /**
     * Host for every dialog this view shows; while it is null, results and errors of confirmEmail
     * are silently dropped.
     */
    FlipboardActivity activity;

    public ConfirmEmailHeaderView(Context context) {
        super(context);
    }

    public ConfirmEmailHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConfirmEmailHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding must come first, because the next lines and measure/layout dereference the bound
        // fields.
        ButterKnife.bind(this);

        // Pre-fill user email
        String userEmail = FlipboardManager.instance.currentUser.getAccountByService("flipboard").userService.email;
        // The lookup above dereferences the flipboard account and its userService without null
        // checks, so inflation expects a signed-in user who has that account.
        emailEditTextView.setText(userEmail);

        // A display usage event is logged each time the header is inflated, not each time it
        // becomes visible.
        UsageEvent event = UsageEvent.create(UsageEvent.EventAction.display, UsageEvent.EventCategory.general);
        event.set("type", "confirm_email");
        event.submit();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure all children with the specs the parent gave us; the email field leaves room for the button.
        measureChildWithMargins(titleTextView, widthMeasureSpec, 0, heightMeasureSpec, 0);
        measureChildWithMargins(messageTextView, widthMeasureSpec, 0, heightMeasureSpec, 0);
        measureChildWithMargins(confirmButtonView, widthMeasureSpec, 0, heightMeasureSpec, 0);
        // The button's width with margins is passed as width already used, so the field gets what
        // remains. For example, with a 400px spec and a 120px button, the field's spec is 280px
        // less padding and the field's own margins.
        measureChildWithMargins(emailEditTextView, widthMeasureSpec, getWidthWithMargins(confirmButtonView), heightMeasureSpec, 0);

        // Now find out how much height we actually used by stacking them on top of each other.
        int childrenHeight = Math.max(getHeightWithMargins(emailEditTextView), getHeightWithMargins(confirmButtonView));
        // Measured height is the title and message stacked, plus the taller of field and button.
        // For example, title 40 + message 60 and a row of max(48, 56) gives 156, which resolveSize
        // then fits to the parent's spec.
        int topHeight = getTotalHeightWithMargins(titleTextView, messageTextView);

        // Width always takes the full spec size, whatever the children measured.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(topHeight + childrenHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Bottom edge of the area inside the bottom padding.
        int height = (bottom - top) - getPaddingBottom();

        int paddingLeft = getPaddingLeft();
        // Despite its name, this is the x coordinate of the right content edge, not a padding
        // amount; paddingLeft likewise serves as the left edge coordinate.
        int paddingRight = (right - left) - getPaddingRight();

        // Position content relative to top of container.
        int offsetTop = getPaddingTop();
        // layoutBelowTop's return value is added to offsetTop so the message starts directly below
        // the title.
        offsetTop += layoutBelowTop(titleTextView, offsetTop, paddingLeft, paddingRight, Gravity.CENTER);
        layoutBelowTop(messageTextView, offsetTop, paddingLeft, paddingRight, Gravity.CENTER);

        // Position the button and the email field side by side at the bottom of the container.
        int confirmButtonLeft = paddingRight - getWidthWithMargins(confirmButtonView);
        // The button is pinned to the right content edge and the field fills the span from the
        // left edge to the button. For example, with a right edge at 380 and a 120px button, the
        // button spans 260 to 380 and the field ends at 260. Both are laid out upward from the
        // bottom padding edge.
        layoutAboveBottom(confirmButtonView, height, confirmButtonLeft, paddingRight, Gravity.CENTER);
        layoutAboveBottom(emailEditTextView, height, paddingLeft, confirmButtonLeft, Gravity.CENTER);
    }

    /**
     * Reached through the binder's debouncing listener; every click that passes validation starts
     * a new, independent request.
     */
    @OnClick(R.id.confirm_email_confirm_button)
    public void confirmEmail() {
        // Trimming means surrounding spaces are neither sent nor treated as a change when compared
        // with the stored email later.
        final String email = emailEditTextView.getText().toString().trim();
        if (CommonUtils.isBlank(email)) {
            String errorMessage = getResources().getString(R.string.fl_account_reason_invalid_email);
            showErrorDialog(errorMessage);
        } else {
            // The request runs on the IO scheduler, and callbacks are delivered on the main
            // thread, because they touch views and show dialogs.
            Observable<FlapObjectResult<String>> task = ApiService.getClient().updateEmail(email)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
            task.subscribe(new Subscriber<FlapObjectResult<String>>() {
                @Override
                public void onCompleted() {
                    // Nothing
                }

                @Override
                public void onError(Throwable e) {
                    // Any failure of the request itself produces the generic retry-later message;
                    // server-side rejections arrive through onNext instead.
                    if (activity != null) {
                        String errorMessage = activity.getString(R.string.please_try_again_later);
                        showErrorDialog(errorMessage);
                    }
                }

                @Override
                public void onNext(FlapObjectResult<String> result) {
                    if (activity != null) {
                        if (result.success) {
                            SimpleDialogFragment successDialog = new SimpleDialogFragment();
                            successDialog.setTitle(R.string.confirm_email_follow_up_prompt_alert_title);
                            // The submitted, trimmed address is substituted into the follow-up
                            // message.
                            successDialog.message = String.format(getResources().getString(R.string.confirm_email_follow_up_prompt_alert_message), email);
                            // Intent.makeMainSelectorActivity exists only from API 15. That is why
                            // only SDK 15 and up get the open-mail choice and its listener, while
                            // older devices get a single OK button with no usage events for the
                            // exit.
                            if (Build.VERSION.SDK_INT > 14) {
                                successDialog.setNeutralText(R.string.not_now_button);
                                successDialog.setPositiveText(R.string.open_mail_button);
                                successDialog.listener = new DialogListenerAdapter() {
                                    @Override
                                    @TargetApi(15)
                                    public void onPositiveClick(DialogFragment dialog) {
                                        UsageEvent event = UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.alert);
                                        event.set("type", "confirm_email_prompt");
                                        event.set("method", "open_mail");
                                        event.submit();

                                        // The selector intent asks the system for the user's
                                        // default email app; it is only started when both it and
                                        // the context are present.
                                        Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_EMAIL);
                                        if (getContext() != null && intent != null) {
                                            getContext().startActivity(intent);
                                        }
                                    }

                                    // Dismissing the prompt without choosing open-mail is logged
                                    // with method not_now.
                                    @Override
                                    public void onCancel(DialogFragment dialog) {
                                        UsageEvent event = UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.alert);
                                        event.set("type", "confirm_email_prompt");
                                        event.set("method", "not_now");
                                        event.submit();
                                    }
                                };
                            } else {
                                successDialog.setNegativeText(R.string.ok_button);
                            }
                            successDialog.showIfActive(activity, "confirm_success_dialog");

                            // The enter event is logged right after the success dialog is
                            // requested, on every SDK level.
                            UsageEvent event = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.alert);
                            event.set("type", "confirm_email_prompt");
                            event.submit();

                            String userEmail = FlipboardManager.instance.currentUser.getAccountByService("flipboard").userService.email;
                            // The cached account email is overwritten only when the confirmed
                            // address differs from what is stored.
                            if (!email.equals(userEmail)) {
                                FlipboardManager.instance.currentUser.getAccountByService("flipboard").userService.email = email;
                                FlipboardManager.instance.currentUser.addListener(null);
                            }
                        } else {
                            // A response with success false shows the server's displaymessage text
                            // in the error dialog.
                            showErrorDialog(result.displaymessage);
                        }
                    }
                }
            });
        }
    }

    /**
     * Shared by three paths: blank input, a failed request, and a server rejection. It does
     * nothing when no activity has been set.
     */
    private void showErrorDialog(String errorMessage) {
        if (activity != null) {
            SimpleDialogFragment errorDialog = new SimpleDialogFragment();
            errorDialog.setTitle(R.string.compose_upload_failed_title);
            errorDialog.message = errorMessage;
            errorDialog.setPositiveText(R.string.ok_button);
            errorDialog.showIfActive(activity, "error_dialog");
        }
    }

    /**
     * Must be called before the user can confirm; otherwise every outcome of confirmEmail is
     * invisible.
     */
    public void setActivity(FlipboardActivity activity) {
        this.activity = activity;
    }

    /**
     * Skips the waiting period before the "Confirm Email" prompt is shown.
     */
    public static void bypassConfirmEmailPrompt() {
        // The flag is written with apply, so it is saved asynchronously; the manager is then
        // notified that the account changed.
        FlipboardManager.instance.preferences.edit().putBoolean("pref_key_bypass_confirm_email_prompt_delay", true).apply();
        FlipboardManager.instance.notifyAccountUpdated();
    }

    /**
     * Should we still show "Confirm Email" prompt?
     *
     * @param user Current logged in user.
     * @return True if the user's email is not confirmed and either the configured delay has passed since the account
     * was created or the delay was bypassed, false otherwise.
     */
    public static boolean shouldPromptConfirmEmail(User user) {
        // Stays false when there is no flipboard account, no userService, or the email is already
        // confirmed.
        boolean shouldShowConfirmEmailPrompt = false;
        Account userAccount = user.getAccountByService("flipboard");
        if (userAccount != null) {
            UserService userService = userAccount.userService;
            if (userService != null) {
                if (!userService.confirmedEmail) {
                    boolean delayBypassed = FlipboardManager.instance.preferences.getBoolean("pref_key_bypass_confirm_email_prompt_delay", false);
                    if (!delayBypassed) {
                        // A createdTime of zero or less never triggers the prompt unless the delay
                        // was bypassed.
                        if (userService.createdTime > 0) {
                            // createdTime is in seconds
                            final long MILLIS_TO_MS = 1000;
                            // 86,400,000 ms per day fits in an int, and the division below is done
                            // in long arithmetic.
                            final int DAY_TO_MS = 1000 * 60 * 60 * 24;
                            long emailCreateTimeMs = userService.createdTime * MILLIS_TO_MS;
                            long currentTimeMs = System.currentTimeMillis();
                            long differenceMs = currentTimeMs - emailCreateTimeMs;
                            long confirmEmailPromptDelayDays = FlipboardManager.instance.getConfigSetting().confirmEmailPromptDelayDays;
                            // Whole days are counted by integer division, and the count must
                            // strictly exceed the configured delay. For example, with a delay of
                            // 3, an account 3.9 days old gives 3 > 3, which is false; at 4.0 days
                            // it gives 4 > 3, which is true.
                            if (((differenceMs / DAY_TO_MS) > confirmEmailPromptDelayDays)) {
                                shouldShowConfirmEmailPrompt = true;
                            }
                        }
                    } else {
                        // With the bypass flag set, an unconfirmed email is prompted regardless of
                        // account age.
                        shouldShowConfirmEmailPrompt = true;
                    }
                }
            }
        }

        return shouldShowConfirmEmailPrompt;
    }
}
