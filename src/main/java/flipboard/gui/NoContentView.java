/*
 * setSection keeps the section and picks the spinner or the message from its inProgress flag;
 * setLoading can be called again whenever loading changes. The section is kept so that its
 * no-items text can be read once loading ends.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.service.Section;

/**
 * The page shown for a section without items (layout no_content): a spinner with text while the
 * section loads, then the section's no-items message.
 */
public class NoContentView extends FrameLayout {

    private Section section;

    public NoContentView(Context context) {
        super(context);
    }

    public NoContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSection(Section section) {
        this.section = section;
        // A null section counts as not loading, so the fallback message appears.
        setLoading(section != null && section.inProgress.get());
    }

    public void setLoading(boolean loading) {
        View indicator = findViewById(R.id.loading_indicator_with_text);
        // Each child is looked up by id and skipped when absent, so the view does not fail if the
        // layout lacks one of them.
        if (indicator != null) {
            indicator.setVisibility(loading ? VISIBLE : GONE);
        }
        View message = findViewById(R.id.no_content);
        if (message != null) {
            message.setVisibility(loading ? GONE : VISIBLE);
        }
        TextView description = (TextView) findViewById(R.id.no_content_description);
        // The text is set only when not loading; while loading, the description keeps whatever it
        // had.
        if (description != null && !loading) {
            // Falls back to the no_items string when the section, its meta or its noItemsText is
            // null.
            String text = section != null && section.meta != null ? section.meta.noItemsText : null;
            if (text != null) {
                description.setText(text);
            } else {
                description.setText(R.string.no_items);
            }
        }
    }
}
