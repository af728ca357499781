/*
 * Category header whose title uses the app's normal typeface. Before Lollipop the header is also
 * recolored and shown in mixed case, while on later versions the theme's color and capitalization
 * are left as they are.
 */
package flipboard.gui.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.service.FlipboardManager;

/**
 * Preference category that uses the normal font
 */
public class FLPreferenceCategory extends PreferenceCategory {

    /**
     * Needs the four-argument PreferenceCategory constructor, which exists only from Lollipop.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FLPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public FLPreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FLPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FLPreferenceCategory(Context context) {
        super(context);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        TextView title = (TextView) view.findViewById(android.R.id.title);
        title.setTypeface(FlipboardManager.instance.normal);
        // The version is checked on the device at bind time; e.g. an API 19 device takes the
        // branch and an API 21 device does not.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Before Lollipop, use the link color and turn off all caps.
            title.setTextColor(FlipboardManager.instance.context.getResources().getColor(R.color.link_blue));
            title.setAllCaps(false);
        }
    }
}
