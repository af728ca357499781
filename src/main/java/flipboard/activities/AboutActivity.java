package flipboard.activities;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.gui.ProgressToast;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.toolbox.DisplayUtil;
import flipboard.toolbox.Format;
import flipboard.util.FlipboardUtil;
import flipboard.util.HelpshiftHelper;
import flipboard.util.NavigationHelper;

/**
 * Shows general info about the app.
 */
public class AboutActivity extends FlipboardActivity {
    @Bind(R.id.about_flipboard_version) FLTextView flipboardVersion;
    @Bind(R.id.about_flipboard_copyright) FLTextView flipboardCopyright;
    @Bind(R.id.about_build_date) FLTextView buildDate;
    @Bind(R.id.about_udid) FLTextView udid;
    @Bind(R.id.about_userid) FLTextView userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the superclass has already started finishing the activity, the layout is never
        // inflated or bound.
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.about_screen);
        ButterKnife.bind(this);

        flipboardVersion.setText(Format.format("%s %s", getString(R.string.flipboard_app_title), FlipboardApplication.getAppVersion()));
        flipboardCopyright.setText(Format.format("%s", getString(R.string.about_copyright_flipboard)));

        StringBuilder text = new StringBuilder();
        // The text reads device info, build date, then the fixed word release, with the build
        // number appended only when it is nonzero.
        text.append(DisplayUtil.getDeviceInfo(this)).append(", ").append(FlipboardApplication.getBuildDate()).append(", release");
        if (FlipboardApplication.getBuildNumber() != 0) {
            text.append(", ").append(FlipboardApplication.getBuildNumber());
        }
        buildDate.setText(text.toString());

        udid.setText(FlipboardManager.instance.udid);

        final User user = FlipboardManager.instance.currentUser;
        final String uid = (user != null) ? user.userId : null;
        // The UID row appears only on internal installs with a signed-in user id; otherwise GONE
        // hides it and frees its space.
        if (FlipboardManager.instance.isInternalInstall && uid != null) {
            userId.setText("UID - " + uid);
            userId.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DisplayUtil.copyToClipboard(AboutActivity.this, uid);
                    new ProgressToast(AboutActivity.this, "UID copied to clipboard!").show();
                }
            });
        } else {
            userId.setVisibility(View.GONE);
        }
    }

    @Override
    public final String getScreenName() {
        return "about";
    }

    private float touchStartX;
    private float touchStartY;
    private int tapCount;

    // Tracks a hidden sequence of swipes; the third one opens the about page.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = true;
        // Each ACTION_DOWN raises tapCount, and while the count is above one the following events
        // are swallowed instead of reaching the views.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                tapCount++;
                touchStartX = ev.getX();
                touchStartY = ev.getY();
                break;

            case MotionEvent.ACTION_UP:
                // Worked sequence: a first drag straight down, say from y 100 to y 600 with under
                // 50 px of sideways drift, keeps tapCount at 1; a following rightward drag over
                // 100 px keeps it at 2; a third such drag opens the page.
                if (tapCount == 1 && Math.abs(ev.getX() - touchStartX) < 50 && ev.getY() > touchStartY + 400) {
                    return super.dispatchTouchEvent(ev);
                } else if (tapCount == 2 && Math.abs(ev.getY() - touchStartY) < 50 && ev.getX() > touchStartX + 100) {
                    return result;
                } else if (tapCount == 3 && Math.abs(ev.getY() - touchStartY) < 50 && ev.getX() > touchStartX + 100) {
                    FlipboardUtil.openDetailActivity(this, "http://shortlink.example/about-android", null);
                }
                // Once past the first step, a release that fails its check is consumed here and
                // restarts the count, while a plain first tap resets and falls through to normal
                // dispatch.
                if (tapCount > 1) {
                    tapCount = 0;
                    return result;
                }
                tapCount = 0;
                break;
        }
        // Only events seen while tapCount is at most one reach normal dispatch; swallowed events
        // still report true, as handled.
        if (tapCount <= 1 && !super.dispatchTouchEvent(ev)) {
            result = false;
        }
        return result;
    }

    @OnClick(R.id.about_flipboard_logo)
    public void onClickFlipboardLogo() {
        HelpshiftHelper.openHelp(this, null);
    }

    public void openTermsOfUse(View unused) {
        // The URL comes from the config settings; when it is null the tap does nothing, and
        // openPrivacy below follows the same rule.
        String url = FlipboardManager.instance.getConfigSetting().TermsOfUseURLString;
        if (url != null) {
            FlipboardUtil.openDetailActivity(this, url, null);
        }
    }

    public void openPrivacy(View unused) {
        String url = FlipboardManager.instance.getConfigSetting().PrivacyPolicyURLString;
        if (url != null) {
            FlipboardUtil.openDetailActivity(this, url, null);
        }
    }

    public void openLicenses(View unused) {
        NavigationHelper.openLicenses(this, "about");
    }
}
