/*
 * Binds HomeFeedTuningMenu's header and list views and resolves the border color resource once at
 * bind time. Unbind nulls the two views but leaves the color.
 */
package flipboard.gui;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

public class HomeFeedTuningMenu$$ViewBinder<T extends HomeFeedTuningMenu>
    implements ButterKnife.ViewBinder<T>
{

    @Override
    public void bind(ButterKnife.Finder finder, T t, Object obj)
    {
        t.homeFeedTuningMenuHeader = (HomeFeedTuningMenuHeader)finder.castView((View)finder.findRequiredView(obj, R.id.tuning_menu_header, "field 'homeFeedTuningMenuHeader'"), R.id.tuning_menu_header, "field 'homeFeedTuningMenuHeader'");
        t.homeFeedTuningMenuList = (HomeFeedTuningMenuList)finder.castView((View)finder.findRequiredView(obj, R.id.tuning_menu_list, "field 'homeFeedTuningMenuList'"), R.id.tuning_menu_list, "field 'homeFeedTuningMenuList'");
        // This color becomes borderPaint's fill in onFinishInflate.
        t.colorMenuBorder = finder.getContext(obj).getResources().getColor(R.color.hf_tuning_menu_border);
    }

    @Override
    public void unbind(T t)
    {
        t.homeFeedTuningMenuHeader = null;
        t.homeFeedTuningMenuList = null;
    }
}
