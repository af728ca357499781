/*
 * Text view for a username that shows the vip_account drawable to the right of the text when a
 * verified type is given.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;

import flipboard.app.R;
import flipboard.toolbox.DisplayUtil;

public class UsernameTextView extends FLTextView {

    public UsernameTextView(Context context) {
        super(context);
    }

    public UsernameTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UsernameTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Any non-null value, even an empty string, shows the badge. null removes the drawable and
     * resets the padding to 0, so a reused view drops an earlier badge.
     */
    public void setVerifiedType(String verifiedType) {
        int right = 0;
        int padding = 0;
        if (verifiedType != null) {
            right = R.drawable.vip_account;
        }
        setCompoundDrawablesWithIntrinsicBounds(0, 0, right, 0);
        if (right != 0) {
            // The dimension is already in pixels and is used as is.
            padding = getResources().getDimensionPixelSize(R.dimen.item_space_very_small);
        }
        setCompoundDrawablePadding(padding);
    }

}
