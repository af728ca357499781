/*
 * Builds the flip sharing panel. It inflates its layout into itself and binds the header,
 * commentary box, magazine grid and two share toggles. It then fills the grid with the current
 * user's magazines and shows a Twitter or Facebook toggle only when the user has a composable
 * account for that service. Each visible toggle starts checked when its service is among the
 * user's selected share services. All setup runs once in init, which each constructor calls;
 * onLayout later sets the grid's column count from the view's width.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.section.component.MagazineGridComponent;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.User;

import java.util.ArrayList;
import java.util.List;

/**
 * UI for flip sharing, holding magazine grid and social share buttons.
 */
public class FlipUIView extends LinearLayout {

    /**
     * Wraps magazineGrid and is created in init only after binding, so it is null until init has
     * run.
     */
    MagazineGridComponent gridComponent;

    @Bind(R.id.flip_ui_header) LinearLayout header;
    @Bind(R.id.flip_ui_commentary) FLMentionEditText commentary;
    @Bind(R.id.flip_ui_grid) FLDynamicGridView magazineGrid;
    @Bind(R.id.flip_ui_share_twitter) FLChameleonToggleButton twitterShareToggle;
    @Bind(R.id.flip_ui_share_facebook) FLChameleonToggleButton facebookShareToggle;

    public FlipUIView(Context context) {
        super(context);
        init();
    }

    public FlipUIView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlipUIView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.background_light));
        // Inflation must come before ButterKnife.bind, because bind looks the fields up among the
        // views just added to this layout.
        inflate(getContext(), R.layout.flip_ui, this);
        ButterKnife.bind(this);

        commentary.setService("flipboard");

        // show the grid of your magazines
        gridComponent = new MagazineGridComponent(magazineGrid);
        // Set before setMagazines, so the grid is filled with the flag already off.
        gridComponent.autoSelect = false;
        gridComponent.setMagazines(FlipboardManager.instance.currentUser.getAllMagazines(), true, false);

        List<Account> accounts = new ArrayList<>(FlipboardManager.instance.getComposableAccounts());
        User user = FlipboardManager.instance.currentUser;
        List<String> selectedShareServices;
        // With no userState, no service counts as selected, so every visible toggle starts
        // unchecked.
        if (user.userState != null) {
            selectedShareServices = user.userState.getSelectedShareServices();
        } else {
            selectedShareServices = null;
        }

        boolean hasTwitter = false;
        boolean hasFacebook = false;
        //configure the fb/twitter sharing buttons based on user's accounts
        for (Account account : accounts) {
            boolean isServiceEnabled = false;
            if (selectedShareServices != null && selectedShareServices.contains(account.getService())) {
                isServiceEnabled = true;
            }

            // Accounts for any other service are skipped, and a toggle whose service has no
            // account stays hidden below.
            switch (account.getService()) {
                case "twitter":
                    hasTwitter = true;
                    twitterShareToggle.setChecked(isServiceEnabled);
                    break;
                case "facebook":
                    hasFacebook = true;
                    facebookShareToggle.setChecked(isServiceEnabled);
                    break;
            }
        }

        int checkedColor = getResources().getColor(R.color.gray_medium);
        int backgroundColor = getResources().getColor(R.color.gray);

        if (hasTwitter) {
            // configure twitter button
            int twitterColor = Color.parseColor("#FF" + FlipboardManager.instance.getConfigService("twitter").tocServiceTileColor);
            twitterShareToggle.setColors(checkedColor, twitterColor, backgroundColor, twitterColor);
            twitterShareToggle.setVisibility(VISIBLE);
        } else {
            twitterShareToggle.setVisibility(GONE);
        }

        if (hasFacebook) {
            // configure facebook button
            int facebookColor = Color.parseColor("#FF" + FlipboardManager.instance.getConfigService("facebook").tocServiceTileColor);
            facebookShareToggle.setColors(checkedColor, facebookColor, backgroundColor, facebookColor);
            facebookShareToggle.setVisibility(VISIBLE);
        } else {
            facebookShareToggle.setVisibility(GONE);
        }
    }

    @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The width is divided by the minimum column width and truncated. For example, 1000px /
        // 320px = 3.125 gives 3 columns, and a width below the minimum gives 0.
        int numColumns = (int) (getWidth() / getResources().getDimension(R.dimen.min_magazine_column_width));
        magazineGrid.setNumColumns(numColumns);
    }
}
