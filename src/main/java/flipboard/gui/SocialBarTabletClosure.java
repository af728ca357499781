/*
 * Click handler that switches to a section: it builds the section's intent from the bar's activity
 * with the given launch source, marks it as not launched by a Flipboard activity, starts it with
 * the switch-app animation and finishes the current activity.
 */
package flipboard.gui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import flipboard.app.R;
import flipboard.service.Section;

public final class SocialBarTabletClosure implements View.OnClickListener {
    final SocialBarTablet tablet;
    final Section section;
    final String launchSource;

    @Override
    public final void onClick(View v) {
        final Activity activity = (Activity) tablet.getContext();
        final Intent i = section.createIntent(activity, launchSource);
        i.putExtra("launched_by_flipboard_activity", false);
        activity.startActivity(i);
        activity.overridePendingTransition(R.anim.switch_app_in, R.anim.switch_app_out);
        activity.finish();
    }

    public SocialBarTabletClosure(SocialBarTablet tablet, Section section, String launchSource) {
        this.tablet = tablet;
        this.section = section;
        this.launchSource = launchSource;
    }
}
