package flipboard.gui.section;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.model.ConfigService;
import flipboard.util.ColorUtils;
import flipboard.util.FlipboardUtil;

/**
 * A like, comment or share button of an attribution: the service's icon followed by a count.
 */
public class AttributionButtonWithText extends FLTextView {

    public enum Type {
        like, comment, share
    }

    public AttributionButtonWithText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the service's icon for the type, in link blue when active, else white over an
     * inverted background and grey otherwise.
     */
    public void configure(ConfigService service, Type type, boolean active, boolean inverted) {
        int iconRes;
        switch (type) {
            case like:
                iconRes = FlipboardUtil.getSocialLikeIcon(service);
                break;
            case comment:
                iconRes = FlipboardUtil.getSocialReplyIcon(service);
                break;
            default:
                iconRes = FlipboardUtil.getSocialShareIcon(service);
                break;
        }
        int color = ContextCompat.getColor(getContext(), active ? R.color.link_blue : inverted ? R.color.white : R.color.grey_text_attribution);
        Drawable icon = ContextCompat.getDrawable(getContext(), iconRes);
        if (icon != null) {
            icon = ColorUtils.tintDrawable(icon.mutate(), color);
        }
        setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        setTextColor(color);
    }

    /** Shows the count beside the icon, nothing when it is 0. */
    public void setCount(int count) {
        setText(count > 0 ? String.valueOf(count) : null);
    }
}
