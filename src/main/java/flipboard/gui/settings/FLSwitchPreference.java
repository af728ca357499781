/*
 * Check box preference whose row widget is swapped for a switch layout, keeping the typeface and
 * two-line title from FLCheckBoxPreference.
 */
package flipboard.gui.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import flipboard.app.R;

/**
 * Check box preference shown with a switch widget
 */
public class FLSwitchPreference extends FLCheckBoxPreference {

    public FLSwitchPreference(Context context) {
        super(context);
        // Every constructor sets the layout itself because each one calls a different superclass
        // constructor. The checked state is still kept by CheckBoxPreference, and only the widget
        // layout differs.
        setWidgetLayoutResource(R.layout.preference_switch_layout);
    }

    public FLSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.preference_switch_layout);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FLSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setWidgetLayoutResource(R.layout.preference_switch_layout);
    }

    public FLSwitchPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWidgetLayoutResource(R.layout.preference_switch_layout);
    }
}
