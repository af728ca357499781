package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.toolbox.DisplayUtil;

/**
 * A bar that shows a short notice (an icon and a line of text, e.g. "liked on Twitter") for a few
 * seconds and then hides again.
 */
public class NoticeBar extends LinearLayout {
    static final long NOTICE_DURATION = 3000;

    private final TextView noticeText;
    private final Runnable hideNotice = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    public NoticeBar(Context context) {
        this(context, null);
    }

    public NoticeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = DisplayUtil.dpToPx(8, context);
        setPadding(padding, padding, padding, padding);
        noticeText = new TextView(context);
        noticeText.setCompoundDrawablePadding(padding);
        addView(noticeText);
        setVisibility(GONE);
    }

    public void showNotice(String text, int iconResId) {
        noticeText.setText(text);
        noticeText.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
        setVisibility(VISIBLE);
        removeCallbacks(hideNotice);
        postDelayed(hideNotice, NOTICE_DURATION);
    }
}
