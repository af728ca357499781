/*
 * Plain preference row using the app's normal typeface, a title of up to two lines and an optional
 * title color. The color comes from XML through Barber, which fills textColor after the superclass
 * constructor, and binding then applies it to the title.
 */
package flipboard.gui.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import flipboard.app.Styleables;
import flipboard.service.FlipboardManager;

import io.sweers.barber.Barber;

/**
 * Preference that uses the normal font, allows multi line titles and an optional title color
 */
public class FLPreference extends Preference {
    /**
     * White means unset: binding keeps the theme's title color, so a color explicitly set to white
     * also leaves the title unchanged.
     */
    protected int textColor = Color.WHITE;

    /**
     * No attribute set is given here, so textColor stays white.
     */
    public FLPreference(Context context) {
        super(context);
    }

    public FLPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        Barber.style(this, attrs, Styleables.FLPreference);
    }

    public FLPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Barber.style(this, attrs, Styleables.FLPreference, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FLPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        Barber.style(this, attrs, Styleables.FLPreference, defStyle, defStyleRes);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        TextView title = ((TextView)view.findViewById(android.R.id.title));
        title.setTypeface(FlipboardManager.instance.normal);
        title.setSingleLine(false);
        // Must follow setSingleLine(false), which lifts the line limit.
        title.setMaxLines(2);
        if (textColor != Color.WHITE) {
            title.setTextColor(textColor);
        }
        ((TextView)view.findViewById(android.R.id.summary)).setTypeface(FlipboardManager.instance.normal);
    }
}
