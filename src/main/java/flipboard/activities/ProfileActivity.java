/*
 * Hosts the profile screen, with a white toolbar that has a divider, above a container that holds
 * a ProfileFragmentScrolling.
 */
package flipboard.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.section.ProfileFragmentScrolling;

public class ProfileActivity extends FlipboardActivity {
    @Bind(R.id.toolbar) FLToolbar toolbar;
    @Bind(R.id.fragment_container) View fragmentContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_container_with_toolbar);
        // This must follow setContentView, because the binder looks up the toolbar and the
        // container in the inflated layout. The fragment step below reads fragmentContainer's id,
        // so it depends on this call.
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.profile);
        toolbar.setBackgroundColor(Color.WHITE);
        toolbar.setDividerEnabled(true);

        getSupportFragmentManager().beginTransaction().add(fragmentContainer.getId(),
                ProfileFragmentScrolling.newInstance(), "PROFILE").commit();

    }

    @Override
    public final String getScreenName() {
        return "profile";
    }
}
