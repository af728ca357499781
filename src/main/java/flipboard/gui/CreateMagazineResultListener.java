/*
 * Receives the result of the create-magazine screen opened from FlipItemSheet. When the screen
 * returns OK with data, it finds the new magazine among the current user's magazines by remote id,
 * flips the item into it and tells the refresher the flip is done.
 */
package flipboard.gui;

import android.app.Activity;
import android.content.Intent;

import flipboard.activities.ActivityResultListener;
import flipboard.model.Magazine;
import flipboard.service.FlipboardManager;

final class CreateMagazineResultListener implements ActivityResultListener {
    final FlipItemSheet owner;

    CreateMagazineResultListener(FlipItemSheet itemSheet) {
        this.owner = itemSheet;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String createdMagazineId = data.getStringExtra("extra_created_magazine_id");
                FlipboardManager flipboardManager = FlipboardManager.instance;
                for (Magazine m : flipboardManager.currentUser.getAllMagazines()) {
                    // Only the first match is flipped into. If no magazine has the returned id,
                    // neither the flip nor the refresher runs.
                    if (m.remoteid.equals(createdMagazineId)) {
                        owner.composeFlip(m);
                        owner.refresher.onFlipped();
                        break;
                    }
                }
            }
        }
    }
}
