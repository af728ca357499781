/*
 * Check box preference whose title and summary use the app's normal typeface, with the title
 * allowed to wrap onto two lines; apart from that binding it behaves as a plain
 * CheckBoxPreference.
 */
package flipboard.gui.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import flipboard.service.FlipboardManager;

/**
 * Custom preference only difference being it uses normal font and allows multi line titles
 */
public class FLCheckBoxPreference extends CheckBoxPreference {

    public FLCheckBoxPreference(Context context) {
        super(context);
    }

    public FLCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FLCheckBoxPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public FLCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onBindView(View view) {
        // The superclass binds the text and checked state first, and the typeface and line changes
        // are applied on top each time the row view is bound.
        super.onBindView(view);
        TextView title = ((TextView)view.findViewById(android.R.id.title));
        title.setTypeface(FlipboardManager.instance.normal);
        // setSingleLine(false) lifts the line limit, so the two-line cap has to come after it.
        title.setSingleLine(false);
        title.setMaxLines(2);
        ((TextView)view.findViewById(android.R.id.summary)).setTypeface(FlipboardManager.instance.normal);
    }
}
