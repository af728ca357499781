/*
 * Toast whose view is a FrameLayout holding the inflated toast_layout, with an optional icon
 * beside the message text. The static show helpers do nothing for a null activity. Otherwise they
 * post to the main thread, take the activity's toast from getToast, and set its icon and text
 * before showing it.
 */
package flipboard.gui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.DisplayUtil;

/**
 * Toast with an optional icon.
 * <p/>
 * Use the static show* methods to show it with a success, failure or no icon,
 * or set your own icon by calling #setIcon
 */
public final class ProgressToast extends Toast {

    private final ImageView icon;
    private final TextView messageView;
    public final ViewGroup container;

    /**
     * The icon and message fields stay null until the two lookups below assign them, which is why
     * setText and setIcon check for null. setIcon(0) starts the toast with the icon hidden.
     */
    public ProgressToast(Context context, String message) {
        super(context);

        container = new FrameLayout(context);
        View.inflate(context, R.layout.toast_layout, container);
        setView(container);

        icon = (ImageView) container.findViewById(R.id.image);
        messageView = (TextView) container.findViewById(R.id.text);

        setIcon(0);
        setText(message);
        setGravity(Gravity.CENTER_VERTICAL, 0, 0);
    }

    /**
     * Passes a null message, so the toast starts with no message text and no icon.
     */
    public ProgressToast(Context context) {
        this(context, null);
    }

    /**
     * Posting to the main thread lets this be called from any thread. Each call sets both icon and
     * text, so nothing from an earlier message carries over.
     */
    public static void showSuccess(final FlipboardActivity activity, final String message) {
        if (activity != null) {
            FlipboardManager.instance.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    activity.getToast().showWithIcon(R.drawable.progress_check, message);
                }
            });
        }
    }

    public static void showFailure(final FlipboardActivity activity, final String message) {
        if (activity != null) {
            FlipboardManager.instance.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    activity.getToast().showWithIcon(R.drawable.progress_fail, message);
                }
            });
        }
    }

    /**
     * An icon id of 0 makes setIcon hide the icon, so only the message shows.
     */
    public static void showNeutral(final FlipboardActivity activity, final String message) {
        if (activity != null) {
            FlipboardManager.instance.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    activity.getToast().showWithIcon(0, message);
                }
            });
        }
    }

    @Override
    public final void setText(int resId) {
        if (messageView != null) {
            DisplayUtil.setText(messageView, resId);
        }
    }

    @Override
    public final void setText(CharSequence s) {
        if (messageView != null) {
            DisplayUtil.setText(messageView, s);
        }
    }

    /**
     * A resid of 0 sets the icon to GONE, so it takes no space. Any other id makes it visible with
     * that drawable.
     */
    public final void setIcon(int resid) {
        if (icon != null) {
            if (resid != 0) {
                icon.setVisibility(View.VISIBLE);
                icon.setImageResource(resid);
            } else {
                icon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Icon and text are set before show so the toast appears already updated.
     */
    public final void showWithIcon(int resId, String message) {
        setIcon(resId);
        setText(message);
        show();
    }

    /**
     * Makes the container visible again each time the toast is shown.
     */
    @Override
    public final void show() {
        super.show();
        container.setVisibility(View.VISIBLE);
    }
}
