package flipboard.gui;

import android.content.Context;

import flipboard.app.R;
import flipboard.model.ConfigService;

/**
 * Headings of the groups of people on an item's social card.
 */
final class SocialLabels {

    private SocialLabels() {
    }

    /**
     * Heading of the people who liked the item on service.
     */
    static String likeLabel(Context context, ConfigService service) {
        return context.getString(R.string.social_likes_header);
    }
}
