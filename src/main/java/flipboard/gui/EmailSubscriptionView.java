/*
 * Builds a centred vertical panel in code: the constructor sets orientation, gravity and padding,
 * and create adds the title, the message and a sign-up button beneath them, in the order they are
 * added. Tapping the button calls NavigationHelper.openCreateAccount with the activity and the
 * navFrom value it was given.
 */
package flipboard.gui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.toolbox.DisplayUtil;
import flipboard.util.NavigationHelper;

/**
 * Offers a user without an account of the app's own an email subscription: a title, a message and a
 * button that opens account creation, where the address is given.
 */
public class EmailSubscriptionView extends LinearLayout {

    public EmailSubscriptionView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // 24dp is converted to pixels for the screen density, so the padding looks the same on
        // every screen; at density 2 it is 48px on each side.
        int padding = DisplayUtil.dpToPx(24, context);
        setPadding(padding, padding, padding, padding);
    }

    /**
     * activity and navFrom are final because the click listener below captures them and uses them
     * later, when the button is tapped.
     */
    public static EmailSubscriptionView create(final FlipboardActivity activity, String title, String message, final String navFrom) {
        EmailSubscriptionView view = new EmailSubscriptionView(activity);
        TextView titleView = new TextView(activity);
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(title);
        view.addView(titleView);
        TextView messageView = new TextView(activity);
        messageView.setGravity(Gravity.CENTER);
        messageView.setText(message);
        view.addView(messageView);
        Button signUp = new Button(activity);
        signUp.setText(R.string.email_subscription_sign_up);
        signUp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // navFrom is passed through unchanged; this view does not read it.
                NavigationHelper.openCreateAccount(activity, navFrom);
            }
        });
        view.addView(signUp);
        return view;
    }
}
