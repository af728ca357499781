/*
 * Opens the settings screen at the international content guides preference, through the adapter's
 * activity, when clicked.
 */
package flipboard.gui;

import android.view.View;

import flipboard.app.R;
import flipboard.util.NavigationHelper;

final class GuideSwitcherClickListener implements View.OnClickListener
{
    final ContentDrawerAdapter adapter;

    GuideSwitcherClickListener(ContentDrawerAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view)
    {
        adapter.activity.startActivityForResult(NavigationHelper.settingsIntent(adapter.activity, 0, "pref_international_content_guides"), 3);
        // Called right after starting the activity, so these animations replace that transition's
        // default ones.
        adapter.activity.overridePendingTransition(R.anim.slide_in_from_end, R.anim.stack_push);
    }
}
