package flipboard.gui;

import android.view.View;

import flipboard.app.R;
import flipboard.util.NavigationHelper;

final class NClosure implements View.OnClickListener
{
    final ContentDrawerAdapter outer;

    NClosure(ContentDrawerAdapter outer)
    {
        this.outer = outer;
    }

    @Override
    public final void onClick(View paramView)
    {
        outer.activity.startActivityForResult(NavigationHelper.settingsIntent(outer.activity, 0, "pref_international_content_guides"), 3);
        outer.activity.overridePendingTransition(R.anim.slide_in_from_end, R.anim.stack_push);
    }
}
