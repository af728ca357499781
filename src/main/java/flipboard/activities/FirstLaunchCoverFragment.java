/*
 * Shows the first-launch cover page: an underlined sign-in link, a panning image, an introduction
 * text and the terms text. It logs usage events when the page becomes visible or hidden. The
 * introduction's style comes from the A/B test group, and an override group takes precedence over
 * the picked group. Becoming visible starts the image panning and records an enter event with a
 * view count. Hiding stops the pan animation and records an exit event whose success depends on
 * pausing without a sign-in click.
 */
package flipboard.activities;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import flipboard.abtest.testcase.FirstLaunchTest;
import flipboard.app.R;
import flipboard.gui.PanningImageView;
import flipboard.gui.PanningImageViewClosure;
import flipboard.gui.section.CoverUtils;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.usage.UsageEvent;

public final class FirstLaunchCoverFragment extends BaseVisibleFragment implements View.OnClickListener {
    private PanningImageView panningImage;
    private boolean signInClicked;

    public static FirstLaunchCoverFragment newInstance() {
        return new FirstLaunchCoverFragment();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.first_launch_cover_lemmon, container, false);
        TextView signIn = (TextView) view.findViewById(R.id.first_launch_cover_sign_in);
        // ORs the underline flag into the existing paint flags, so the other flags stay set.
        signIn.setPaintFlags(signIn.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        signIn.setOnClickListener(this);


        this.panningImage = (PanningImageView) view.findViewById(R.id.first_launch_cover_image);

        TextView textView = (TextView) view.findViewById(R.id.first_launch_cover_introduction);
        // pickTestGroup supplies the default. A non-null override group replaces it even when its
        // value is false, and with neither group the HTML interests text is used.
        FirstLaunchTest.TestGroup testGroup = FirstLaunchTest.pickTestGroup();
        boolean useSimpleText = testGroup != null ? testGroup.useSimpleTextOnCover : false;
        testGroup = FirstLaunchTest.getOverrideGroup();
        if((testGroup != null ? testGroup.useSimpleTextOnCover : useSimpleText)) {
            textView.setText(R.string.first_launch_cover_title);
            textView.setAllCaps(true);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
        } else {
            textView.setText(Html.fromHtml(getString(R.string.first_launch_cover_interests_title)));
        }

        CoverUtils.setTermsText((TextView) view.findViewById(R.id.tos_and_privacy_policy));
        return view;
    }

    @Override
    public final void onClick(View view) {
        // Recorded so the exit event that follows reports success as false (value 1).
        signInClicked = true;
        ((FirstLaunchTopicPickerActivity) getActivity()).onSignInClicked(view);
    }

    @Override
    public final void onVisible(boolean firstView) {
        super.onVisible(firstView);

        if (this.panningImage != null) {
            // Skips posting while a pan is already running, so repeated visibility does not stack
            // pans.
            if (!this.panningImage.isPanning) {
                this.panningImage.post(new PanningImageViewClosure(this.panningImage));
            }
        }


        // Reset on each entry, so a sign-in click from an earlier visit does not affect this
        // visit's exit event.
        this.signInClicked = false;
        UsageEvent event = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.firstlaunch);
        event.set(UsageEvent.CommonEventData.type, "cover");
        event.set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.new_user);
        // The count persists in preferences and is incremented only on resume, not on hint
        // changes. For example, a stored 3 becomes 4 when resuming and stays 3 when the page is
        // shown by a hint.
        int viewCount = FlipboardManager.instance.preferences.getInt("app_view_count", 0);
        if (firstView) {
            viewCount++;
            FlipboardManager.instance.preferences.edit().putInt("app_view_count", viewCount).apply();
        }
        event.set(UsageEvent.CommonEventData.view_count, Integer.valueOf(viewCount));
        event.submit();

    }

    @Override
    public final void onInvisible(boolean isPausing) {
        super.onInvisible(isPausing);

        if (this.panningImage != null) {
            // Cancels the image's running pan animation so it stops while the page is hidden.
            this.panningImage.imageView.animate().cancel();
        }

        // Success needs a pause without sign-in and is written as 0 when true and 1 otherwise. A
        // hint change or a sign-in click therefore yields 1.
        boolean success = isPausing && !this.signInClicked;
        UsageEvent event = UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.firstlaunch);
        event.set(UsageEvent.CommonEventData.type, "cover");
        event.set(UsageEvent.CommonEventData.success, Integer.valueOf(success ? 0 : 1));
        event.set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.new_user);
        event.submit();
    }
}
