/*
 * A thumbnail layout that shows a checkmark child while selected and writes an author byline into
 * its subtitle child.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import flipboard.app.R;
import flipboard.toolbox.DisplayUtil;
import flipboard.toolbox.Format;
import flipboard.util.FlipboardUtil;

public class MagazineThumbView extends FLRelativeLayout {
    private boolean selected = false;

    public MagazineThumbView(Context context) {
        super(context);
    }

    public MagazineThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MagazineThumbView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setSelected(boolean selected) {
        // Only changes are acted on; since the flag starts false, a first setSelected(false)
        // leaves the checkmark as inflated. super.setSelected is not called, so only this class's
        // flag changes.
        if (this.selected != selected) {
            this.selected = selected;
            View checkImg = findViewById(R.id.checkmark);
            if (checkImg != null) {
                DisplayUtil.setVisibility(checkImg, selected ? VISIBLE : GONE);
            }
        }
    }

    public void setAuthor(String author) {
        if (author != null) {
            // A null author leaves the subtitle untouched; otherwise the subtitle must implement
            // TextHost or the cast fails.
            TextHost subtitle = (TextHost) findViewById(R.id.subtitle);
            FlipboardUtil.applyViewPadding(subtitle, 0);
            subtitle.setText(Format.format(getResources().getString(R.string.toc_magazine_byline), author));
        }
    }
}
