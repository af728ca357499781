/*
 * Handles the result of the create-magazine screen that onCreateNewMagazine opens, and scrolls the
 * magazine grid to the top when that screen succeeds.
 */
package flipboard.gui.section;

import android.app.Activity;
import android.content.Intent;

import flipboard.activities.ActivityResultListener;

final class ProfileFragmentScrolling$2 implements ActivityResultListener {
    final ProfileFragmentScrolling fragment;

    ProfileFragmentScrolling$2(final ProfileFragmentScrolling profileFragmentScrolling) {
        this.fragment = profileFragmentScrolling;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Cancelled or other results leave the grid where it is.
        if (requestCode == 19632 && resultCode == Activity.RESULT_OK) {
            // 19632 matches the request code that onCreateNewMagazine passes; the scroll runs 400
            // ms later on the UI thread.
            this.fragment.container.postDelayed(new ProfileFragmentScrolling$2$1(this), 400L);
        }
    }
}
