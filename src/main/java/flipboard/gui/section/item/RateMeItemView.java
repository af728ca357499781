/*
 * Shows an in-feed prompt that asks the user to rate the app and offers yes, no and support
 * actions. Butter Knife fills the view fields once inflation finishes, and bind only remembers the
 * feed item and paints the background. Both yes and no write "rate_state" to the shared
 * preferences and submit a usage event that carries the stored "rate_me_shown_count". They then
 * swap the prompt for follow-up text. Yes opens the configured rating URL and makes the swap after
 * one second. No animates the change over 400 ms and reveals the support link, which opens a chat.
 */
package flipboard.gui.section.item;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.HelpshiftHelper;

/**
 * Call-to-action item that asks the user to rate the app.
 */
public class RateMeItemView extends FrameLayout implements PostItemHolder {

    /**
     * These fields are filled in onFinishInflate and cleared by unbind. The click handlers and
     * runnables below read them without checking for null.
     */
    @Bind(R.id.rate_me_yes_button) View yesButton;
    @Bind(R.id.rate_me_no_button) View noButton;
    @Bind(R.id.rate_me_message) View messageView;
    @Bind(R.id.rate_me_after_top) TextView afterTopTextView;
    @Bind(R.id.rate_me_after_bottom) TextView afterBottomTextView;
    @Bind(R.id.rate_me_support_button) FLTextView supportText;
    private FeedItem item;

    public RateMeItemView(Context context) {
        super(context);
    }

    public RateMeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RateMeItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
        // OR-ing keeps the paint flags already set and adds underlining, so the support text is
        // drawn underlined.
        supportText.setPaintFlags(supportText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    public final void bind(Section section, FeedItem feedItem) {
        this.item = feedItem;
        // The section argument is not used, and every item gets the same brand_red background.
        setBackgroundColor(getResources().getColor(R.color.brand_red));
    }

    @Override
    public FeedItem getItem() {
        return item;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public final View getButtonView(int id) {
        // This view has no action-bar buttons, so every id yields null.
        return null;
    }

    @Override
    public final void setButtonClickListener(int id, View.OnClickListener listener) {

    }

    @OnClick(R.id.rate_me_yes_button)
    public void rateMe() {
        final FlipboardManager flipboardManager = FlipboardManager.instance;
        SharedPreferences.Editor editor = flipboardManager.preferences.edit();
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the answer can be read back right away.
        editor.putString("rate_state", "yes").apply();

        // The rating URL comes from the config settings. ACTION_VIEW lets the system choose the
        // app that opens it.
        Uri uri = Uri.parse(flipboardManager.getConfigSetting().AppRatingURL);
        getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));

        UsageEvent usageEvent = UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.alert);
        usageEvent.set(UsageEvent.CommonEventData.type, "rate_app");
        usageEvent.set(UsageEvent.CommonEventData.target_id, "rate clicked");
        // The prompt's shown count defaults to 0 when the key is absent and is reported as the
        // event's item count.
        int shownCount = flipboardManager.preferences.getInt("rate_me_shown_count", 0);
        usageEvent.set(UsageEvent.CommonEventData.number_items, shownCount);
        usageEvent.submit();

        // The swap waits 1000 ms, so the buttons stay on screen while the rating page opens. The
        // runnable is posted through the view's handler and runs on the UI thread.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                afterTopTextView.setText(getResources().getString(R.string.confirm_email_follow_up_completion_alert_title));
                afterBottomTextView.setText(getResources().getString(R.string.section_swipe_up_for_more_content));
                afterTopTextView.setVisibility(VISIBLE);
                afterBottomTextView.setVisibility(VISIBLE);
                // INVISIBLE rather than GONE keeps the hidden views' space, so the card's layout
                // does not shift.
                yesButton.setVisibility(INVISIBLE);
                noButton.setVisibility(INVISIBLE);
                messageView.setVisibility(INVISIBLE);
            }
        }, 1000);
    }

    @OnClick(R.id.rate_me_no_button)
    public void noThanks() {
        FlipboardManager flipboardManager = FlipboardManager.instance;
        SharedPreferences.Editor editor = flipboardManager.preferences.edit();
        editor.putString("rate_state", "no").apply();

        UsageEvent usageEvent = UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.alert);
        usageEvent.set(UsageEvent.CommonEventData.type, "rate_app");
        usageEvent.set(UsageEvent.CommonEventData.target_id, "rate denied");
        int shownCount = flipboardManager.preferences.getInt("rate_me_shown_count", 0);
        usageEvent.set(UsageEvent.CommonEventData.number_items, shownCount);
        usageEvent.submit();


        afterTopTextView.setText(getResources().getString(R.string.section_swipe_up_for_more_content));
        // Turning off child clipping lets the buttons and message slide past the card's edges
        // while they fade.
        setClipChildren(false);
        // The buttons slide down by their own height and the message slides up by its height, and
        // each fades to transparent over 400 ms.
        yesButton.animate().translationY(yesButton.getHeight()).alpha(0).setDuration(400).start();
        noButton.animate().translationY(noButton.getHeight()).alpha(0).setDuration(400).start();
        messageView.animate().translationY(-messageView.getHeight()).alpha(0).setDuration(400).start();
        afterTopTextView.setVisibility(VISIBLE);
        supportText.setVisibility(VISIBLE);
        // Each new view starts one height away and fully transparent, so the animations below
        // slide it back to its laid-out place. If the view has never been laid out, its height is
        // 0 and it only fades.
        afterTopTextView.setTranslationY(afterTopTextView.getHeight());
        supportText.setTranslationY(-supportText.getHeight());
        afterTopTextView.setAlpha(0);
        supportText.setAlpha(0);
        afterTopTextView.animate().alpha(1).translationY(0).setDuration(400).start();
        supportText.animate().alpha(1).translationY(0).setDuration(400).start();

        // Requests a single redraw once the 400 ms animations have had time to finish.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        }, 400);
    }

    @OnClick(R.id.rate_me_support_button)
    public void support() {
        // The cast requires the view's context to be an Activity. The "layout" argument is passed
        // to the chat helper as given.
        HelpshiftHelper.openChat((Activity) getContext(), "layout");
    }
}
