/*
 * Runs a two-step screen for making a new magazine: enter a title, an optional description and a
 * public or private setting, then invite contributors. onCreate chooses a background image from
 * the intent extras and wires text watchers and an optional education hint. onNextClick locks the
 * fields, schedules a progress dialog and sends a CreateMagazineRequest. The static showInviteStep
 * sets isSkipMode, so Next then only leaves the screen, and animates the invite views in.
 * onInviteClick requests share URLs for the magazine; the static inviteContributors either copies
 * an invite text or e-mails a snapshot of the form. isSkipMode, magazine and educationHint carry
 * state between these steps.
 */
package flipboard.activities;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.SwitchCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import flipboard.app.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLTextView;
import flipboard.gui.SimpleTextWatcher;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.dialog.DialogListenerAdapter;
import flipboard.gui.dialog.ProgressDialogFragment;
import flipboard.gui.hints.HintBubbleView;
import flipboard.json.JsonUtils;
import flipboard.model.Image;
import flipboard.model.Magazine;
import flipboard.service.ApiService;
import flipboard.service.CreateMagazineRequest;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.CommonUtils;
import flipboard.toolbox.DisplayUtil;
import flipboard.toolbox.rx.LifecycleBinder;
import flipboard.toolbox.rx.SimpleSubscriber;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.ImageLoader;
import flipboard.util.ImageRequest;
import flipboard.util.NavigationHelper;
import flipboard.util.SocialHelper;
import flipboard.util.ColorUtils;
import rx.Observable;

import java.util.ArrayList;
import java.util.List;

public class CreateMagazineActivity extends FlipboardActivity {
    /**
     * onInviteClick and inviteContributors read remoteid and title from this without a null check,
     * so it must be set before the invite views can be clicked.
     */
    Magazine magazine;
    /**
     * False during the form step; once true, onNextClick finishes the activity instead of creating
     * a magazine.
     */
    boolean isSkipMode;
    /**
     * Holds the "navFrom" extra; stays null when the intent has no extras.
     */
    String navFrom;

    @Bind(R.id.create_magazine_background_image) FLMediaView backgroundImageView;
    @Bind(R.id.create_magazine_next_button) TextView nextButton;
    @Bind(R.id.toolbar) FLToolbar toolbar;
    @Bind(R.id.create_magazine_edit_title) EditText editTitle;
    @Bind(R.id.create_magazine_edit_description) EditText editDescription;
    @Bind(R.id.create_magazine_visibility_toggle) SwitchCompat discoverabilityToggle;
    @Bind(R.id.create_magazine_discoverability_container) View discoverabilityContainer;
    @Bind(R.id.create_magazine_button_container) LinearLayout buttonsContainer;
    @Bind(R.id.create_magazine_invite_people) TextView invitePeopleText;
    @Bind(R.id.create_magazine_call_to_action) TextView callToActionTextView;
    @Bind(R.id.create_magazine_share_link) TextView shareLinkText;
    @Bind(R.id.create_magazine_edit_container) View editContainer;
    @Bind(R.id.create_magazine_discoverability_summary) TextView discoverabilitySummary;
    @Bind(R.id.create_magazine_edit_text_container) View editTextsContainer;
    /**
     * showInviteStep animates these in the listed order, each starting 100 ms after the one
     * before.
     */
    @Bind({R.id.create_magazine_call_to_action,
            R.id.create_magazine_invite_people_divider, R.id.create_magazine_invite_people,
            R.id.create_magazine_share_link_divider, R.id.create_magazine_share_link
    }) List<View> inviteViews;
    /**
     * Stays null when the configured default image is used or there are no extras; it is passed to
     * getShareUrls as is.
     */
    private String imageUrl;
    /**
     * Set only by showInviteStep in the education flow; onInviteClick dismisses it and clears it
     * so a later click does not dismiss it again.
     */
    HintBubbleView educationHint;

    // Switches the screen to the invite step and animates the invite views in.
    static void showInviteStep(CreateMagazineActivity activity) {
        // Set first so that any Next click from here on skips instead of resubmitting.
        activity.isSkipMode = true;
        activity.nextButton.setText(R.string.skip_button);
        activity.discoverabilityContainer.setVisibility(View.GONE);
        activity.toolbar.setVisibility(View.GONE);
        List<View> animatedViews;
        if (activity.getIntent().getBooleanExtra("in_education_flow", false)) {
            View educationHintBubbleView = activity.getLayoutInflater().inflate(R.layout.education_hint, null);
            ((FLTextView) educationHintBubbleView.findViewById(R.id.education_hint_step_text)).setText(R.string.group_mag_edu_hint2_step2);
            ((FLTextView) educationHintBubbleView.findViewById(R.id.education_hint_title)).setText(R.string.group_mag_edu_hint2_text);
            activity.educationHint = new HintBubbleView(activity);
            activity.educationHint.show(activity, activity.invitePeopleText, educationHintBubbleView);
            // Copied so that putting the hint at index 0 leaves the bound inviteViews list
            // unchanged.
            animatedViews = new ArrayList<>(activity.inviteViews);
            animatedViews.add(0, activity.educationHint);
        } else {
            animatedViews = activity.inviteViews;
        }
        for (int i = 0; i < animatedViews.size(); i++) {
            View view = animatedViews.get(i);
            view.setAlpha(0.0f);
            // Each view starts a screen height minus its top below its place, e.g. 1920 - 600 =
            // 1320 px, and fully transparent, which keeps it hidden before its delayed start.
            view.setTranslationY(DisplayUtil.getScreenHeight() - view.getTop());
            AnimatorSet set = new AnimatorSet();
            set.playTogether(ObjectAnimator.ofFloat(view, View.TRANSLATION_Y,
                    DisplayUtil.getScreenHeight() - view.getTop(), 0.0f),
                    ObjectAnimator.ofFloat(view, View.ALPHA, 0.0f, 1.0f));
            set.setDuration(500L);
            // The low tension of 0.4 lets each view slide only slightly past its place before it
            // settles.
            set.setInterpolator(new OvershootInterpolator(0.4f));
            set.addListener(new CreateMagazineActivityClosure3(activity, view));
            // Delays grow by 100 ms per index; with the hint the share link starts at 500 ms,
            // without it at 400 ms, and each runs for 500 ms.
            set.setStartDelay(i * 100);
            set.start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_magazine);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        // CANCELED is reported unless a later call replaces it, so backing out counts as no
        // magazine made.
        setResult(Activity.RESULT_CANCELED);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        // With no extras at all, no background image is loaded and navFrom stays null.
        if (extras != null) {
            ImageRequest imageRequest;
            // The image JSON extra wins over the URL extra, and the configured default URL is used
            // only when neither is present.
            if (extras.containsKey("extra_image_json")) {
                Image image = JsonUtils.fromJson(extras.getString("extra_image_json"), Image.class);
                imageRequest = ImageLoader.with(this)
                        .load(image);
                // The largest URL is saved for use as the share image.
                imageUrl = image.getLargestAvailableUrl();
            } else if (extras.containsKey("extra_image_url")) {
                imageUrl = extras.getString("extra_image_url");
                imageRequest = ImageLoader.with(this)
                        .load(imageUrl);
            } else {
                imageRequest = ImageLoader.with(this)
                        .load(FlipboardManager.instance.getConfigSetting().DefaultMagazineImageURLString);
            }
            imageRequest
                    .withoutCrossFade()
                    .into(backgroundImageView);
            navFrom = extras.getString("navFrom");
        }

        editTitle.setTypeface(FlipboardManager.instance.bold);
        editTitle.setHint(getString(R.string.edit_magazine_title_placeholder).toUpperCase());
        editTitle.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any character, a space included, enables Next; onNextClick trims the title
                // before it is used.
                if (s.length() > 0) {
                    nextButton.setEnabled(true);
                    nextButton.setBackgroundResource(R.drawable.paperbutton_round);
                    nextButton.setTextColor(getResources().getColor(R.color.gray_dark));
                } else {
                    nextButton.setTextColor(getResources().getColor(R.color.gray_medium));
                    nextButton.setBackgroundDrawable(null);
                    nextButton.setEnabled(false);
                }
            }
        });

        editTitle.addTextChangedListener(new CreateMagazineActivityClosure4(this));

        // In the education flow a hint points at the title field; a subscription to the field's
        // text changes, filtered by CreateMagazineActivityClosure6 and handled by
        // CreateMagazineActivityClosure5, is given that hint.
        if (intent.getBooleanExtra("in_education_flow", false)) {
            View educationHintBubbleView = getLayoutInflater().inflate(R.layout.education_hint, null);
            ((FLTextView) educationHintBubbleView.findViewById(R.id.education_hint_step_text)).setText(R.string.group_mag_edu_hint1_step1);
            ((FLTextView) educationHintBubbleView.findViewById(R.id.education_hint_title)).setText(R.string.group_mag_edu_hint1_text1);
            FLTextView messageTextView = (FLTextView) educationHintBubbleView.findViewById(R.id.education_hint_message);
            messageTextView.setVisibility(View.VISIBLE);
            messageTextView.setText(R.string.group_mag_edu_hint1_text2);
            final HintBubbleView educationHint = new HintBubbleView(this);
            educationHint.show(this, editTitle, educationHintBubbleView);
            // RxBinding's textChanges also emits the current text when subscribed, so the filter
            // sees the initial empty title as well.
            Observable dismisses = com.jakewharton.rxbinding.widget.RxTextView.textChanges(editTitle)
                    .compose(LifecycleBinder.bindActivity(this))
                    .filter(new CreateMagazineActivityClosure6(this));
            dismisses.subscribe(new CreateMagazineActivityClosure5(this, educationHint));
        }

        editDescription.setTypeface(FlipboardManager.instance.normal);
        editDescription.addTextChangedListener(new CreateMagazineActivityClosure7(this));

        Drawable icon = android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.mag_invite_people, null);
        // mutate gives this icon its own state, so the gray tint does not spread to other
        // drawables loaded from the same resource.
        icon.mutate().setColorFilter(ColorUtils.getColorFilter(getResources().getColor(R.color.gray_90)));
        invitePeopleText.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);

        icon = android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.mag_share_link, null);
        icon.mutate().setColorFilter(ColorUtils.getColorFilter(getResources().getColor(R.color.gray_90)));
        shareLinkText.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);

        // While the current user is still loading, the magazine is kept private: the switch is
        // forced off and disabled and its container can't be clicked.
        if (FlipboardManager.instance.currentUser.isLoading) {
            discoverabilityToggle.setChecked(false);
            discoverabilityToggle.setEnabled(false);
            discoverabilitySummary.setText(R.string.magazine_private_profile_msg);
            discoverabilityContainer.setEnabled(false);
        }
    }

    @Override
    public final String getScreenName() {
        return "magazine_create";
    }

    @OnClick(R.id.create_magazine_next_button)
    void onNextClick() {
        // A missing account only brings up the prompt; no field is locked and nothing is sent.
        if (FlipboardManager.instance.currentUser.isFlipboardAccountMissing()) {
            SocialHelper.createAccountPrompt(this, getScreenName());
            return;
        }
        // In skip mode the group_edu page opens only in the education flow; the activity finishes
        // either way.
        if (isSkipMode) {
            if (getIntent().getBooleanExtra("in_education_flow", false)) {
                Intent intent = NavigationHelper.startPageIntent(this, "group_edu");
                intent.putExtra("show_new_magazine_education", true);
                startActivity(intent);
            }
            finish();
            return;
        }

        // The title is trimmed but the description is not, so leading or trailing spaces in the
        // description reach the request.
        final String magazineTitle = editTitle.getText().toString().trim();
        final String magazineDescription = CommonUtils.nullToEmpty(editDescription.getText().toString());

        // lock down fields
        editTextsContainer.setPadding(0, DisplayUtil.dpToPx(20.0f, this), 0, 0);
        // OR-ing the flag keeps the field's other input-type bits.
        editTitle.setInputType(editTitle.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // Only the shown text is upper-cased; the request still sends magazineTitle in the case
        // the user typed.
        editTitle.setText(magazineTitle.toUpperCase());
        editTitle.setEnabled(false);
        editTitle.setBackgroundDrawable(null);
        editTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        editTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26);

        // An empty description is hidden entirely; otherwise it is restyled as read-only text.
        if (TextUtils.isEmpty(magazineDescription)) {
            editDescription.setVisibility(View.GONE);
        } else {
            editDescription.setEnabled(false);
            editDescription.setBackgroundDrawable(null);
            editDescription.setGravity(Gravity.CENTER_HORIZONTAL);
            editDescription.setInputType(editDescription.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            editDescription.setTextColor(getResources().getColor(R.color.white_60));
            editDescription.setTypeface(FlipboardManager.instance.medium);
            editDescription.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            editDescription.setPadding(0, 0, 0, 0);
        }

        final ProgressDialogFragment dialog = new ProgressDialogFragment();
        dialog.setMessage(R.string.create_magazine_progress_text);
        // Cancel here only dismisses the dialog; nothing in this method stops the request.
        dialog.listener = new DialogListenerAdapter() {
            @Override
            public void onCancel(DialogFragment dialog) {
                dialog.dismiss();
            }
        };
        final Runnable showDialogTask = new Runnable() {
            @Override
            public void run() {
                dialog.show(getSupportFragmentManager(), "creating_magazine");
            }
        };

        // The dialog appears only after 500 ms, so a quick request may finish before it shows; the
        // same task and dialog are passed to CreateMagazineActivityClosure2 with this activity.
        FlipboardManager.instance.postToMainThreadDelayed(showDialogTask, 500);
        CreateMagazineActivityClosure2 listener = new CreateMagazineActivityClosure2(this, showDialogTask, dialog);

        // A checked switch sends publicMagazine, an unchecked one privateMagazine.
        Section.MagazineVisibility visibility = discoverabilityToggle.isChecked() ? Section.MagazineVisibility.publicMagazine : Section.MagazineVisibility.privateMagazine;
        new CreateMagazineRequest(manager, manager.currentUser).create(magazineTitle, magazineDescription, visibility, listener);
    }

    @OnClick({R.id.create_magazine_invite_people, R.id.create_magazine_share_link})
    void onInviteClick(View v) {
        // Only the share-link view selects copy-link mode; the invite-people view takes the e-mail
        // path.
        final boolean copyLinkMode = (v.getId() == R.id.create_magazine_share_link);

        // The share URL request is built from the magazine's remoteid and title and the saved
        // imageUrl, mapped by CreateMagazineActivityClosure9, handed to
        // CreateMagazineActivityClosure8 with the mode, and composed with
        // LifecycleBinder.bindActivity before subscribing.
        ApiService.getShareUrls(this, magazine.remoteid, magazine.title, imageUrl, true)
                .map(new CreateMagazineActivityClosure9(this))
                .doOnNext(new CreateMagazineActivityClosure8(this, copyLinkMode))
                .compose(LifecycleBinder.bindActivity(this))
                .subscribe(new SimpleSubscriber());

        // Dismiss education hint, if active.
        if (educationHint != null) {
            // The hint is dismissed at once on click, not when the URLs arrive.
            educationHint.dismiss();
            educationHint = null;
        }
    }

    @OnClick({R.id.create_magazine_visibility_toggle, R.id.create_magazine_discoverability_container})
    void onDiscoverabilityToggled(View v) {
        // A click on the switch has already toggled it, so only a click on the container flips it
        // by hand; both paths then refresh the summary.
        if (v.getId() == R.id.create_magazine_discoverability_container)
            discoverabilityToggle.setChecked(!discoverabilityToggle.isChecked());

        if (discoverabilityToggle.isChecked()) {
            discoverabilitySummary.setText(R.string.magazine_public_msg);
        } else {
            discoverabilitySummary.setText(R.string.magazine_private_msg);
        }
    }

    // Invites contributors either through the share link or by e-mail with a snapshot of the edit container.
    static void inviteContributors(CreateMagazineActivity activity, boolean copyLinkMode, String inviteLink, String url) {
        // Copy mode puts the formatted invite text, with the magazine title and link, on the
        // clipboard and logs the tap without a target_id.
        if (copyLinkMode) {
            DisplayUtil.copyToClipboard(activity,
                    String.format(activity.getString(R.string.message_invite_to_contribute_body), activity.magazine.title, inviteLink));
            UsageEvent.create(UsageEvent.EventAction.tap_invite_contributor, UsageEvent.EventCategory.general)
                    .set(UsageEvent.CommonEventData.magazine_id, activity.magazine.remoteid)
                    .set(UsageEvent.CommonEventData.url, url)
                    .set(UsageEvent.CommonEventData.nav_from, "magazine_create")
                    .submit();
        } else {
            // The form is captured at its current size in RGB_565, two bytes per pixel, e.g. 1080
            // x 600 is about 1.3 MB; a width or height of zero makes createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(activity.editContainer.getWidth(), activity.editContainer.getHeight(),
                    Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            activity.editContainer.draw(canvas);
            Uri imageUri = SocialHelper.saveShareImage(activity, bitmap);
            // The sender name comes from the user's "flipboard" service account.
            SocialHelper.sendContributorInvite(activity, FlipboardManager.instance.currentUser.getAccountByService("flipboard").getName(),
                    activity.magazine.title, inviteLink, url, imageUri);
            // The bitmap is recycled after the save and send calls return, so those calls must be
            // done reading its pixels by then.
            bitmap.recycle();
            // The e-mail path logs the same event as copy mode plus a target_id of email.
            UsageEvent.create(UsageEvent.EventAction.tap_invite_contributor, UsageEvent.EventCategory.general)
                    .set(UsageEvent.CommonEventData.magazine_id, activity.magazine.remoteid)
                    .set(UsageEvent.CommonEventData.url, url)
                    .set(UsageEvent.CommonEventData.target_id, UsageEvent.InviteTarget.email)
                    .set(UsageEvent.CommonEventData.nav_from, "magazine_create")
                    .submit();
        }
    }
}
