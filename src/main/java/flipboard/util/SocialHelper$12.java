/*
 * Records whether likes should also be shared on Facebook. The positive button turns implicit
 * sharing on and the neutral button turns it off. Either way the choice is stored in the
 * Facebook.implicit_share_facebook static and in the "implicit_share_facebook" preference. The
 * pending like is then carried out through SocialHelper.performLike with the values captured at
 * construction.
 */
package flipboard.util;

import android.content.SharedPreferences;
import android.support.v4.app.DialogFragment;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.dialog.DialogListenerAdapter;
import flipboard.model.AdNativeImpressionValues;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.settings.Facebook;

final class SocialHelper$12 extends DialogListenerAdapter {
    final FlipboardActivity activity;
    final boolean fromMenu;
    final AdNativeImpressionValues impressionValues;
    final SharedPreferences prefs;
    final Section section;
    final ConfigService service;
    final FeedItem shareItem;

    SocialHelper$12(SharedPreferences prefs, ConfigService service, FeedItem shareItem, boolean fromMenu, FlipboardActivity activity, Section section, AdNativeImpressionValues impressionValues) {
        this.prefs = prefs;
        this.service = service;
        this.shareItem = shareItem;
        this.fromMenu = fromMenu;
        this.activity = activity;
        this.section = section;
        this.impressionValues = impressionValues;
    }

    @Override
    public final void onPositiveClick(DialogFragment dialog) {
        setImplicitShareFacebook(true);
    }

    @Override
    public final void onNeutralClick(DialogFragment dialog) {
        setImplicitShareFacebook(false);
    }

    /**
     * The static is updated at once, while apply() writes the preference in the background, so the
     * new value is already in memory when performLike is called.
     */
    private void setImplicitShareFacebook(boolean value) {
        Facebook.implicit_share_facebook = value;
        this.prefs.edit().putBoolean("implicit_share_facebook", value).apply();
        SocialHelper.performLike(this.service, this.shareItem, this.fromMenu, this.activity, this.section, this.impressionValues);
    }
}
