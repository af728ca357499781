/*
 * Composes the share text for a SharePackage by choosing one localized format string and writing
 * the result into sharePackage.text. The cases are tried in order: magazine, topic and profile,
 * each needing a section URL, then gift, then section item, and finally a plain story with or
 * without its title.
 */
package flipboard.sharepackages;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.toolbox.Format;

import rx.functions.Action1;

public final class SharePackageHelper$2 implements Action1 {
    final FlipboardActivity activity;
    final Section section;
    final FeedItem item;

    public SharePackageHelper$2(FlipboardActivity activity, Section section, FeedItem item) {
        this.activity = activity;
        this.section = section;
        this.item = item;
    }

    @Override
    public final void call(Object obj) {
        SharePackage sharePackage = (SharePackage) obj;
        boolean hasImage = sharePackage.imageUri != null;
        FlipboardActivity flipboardActivity = this.activity;
        Section section = this.section;
        FeedItem feedItem = this.item;
        String shortURL = sharePackage.shortURL;
        String sectionUrl = sharePackage.sectionUrl;
        // the title is only written into the text when no image is shared
        boolean withTitle = !hasImage && feedItem.title != null;
        String text;
        // Magazine and profile also require a non-private section. For example, a private magazine
        // with a section URL, a plain story and an image falls through to
        // share_package_story_no_section with only the short URL.
        if (sectionUrl != null && section.isMagazine() && !section.tocSection._private) {
            if (withTitle) {
                // The with-title formats take the title, short URL, section title and section URL
                // in that order; the plain variants drop only the title.
                text = Format.format(flipboardActivity.getString(R.string.share_package_story_magazine_with_title), feedItem.getTitle(), shortURL, section.getTitle(), sectionUrl);
            } else {
                text = Format.format(flipboardActivity.getString(R.string.share_package_story_magazine), shortURL, section.getTitle(), sectionUrl);
            }
        } else if (sectionUrl != null && section.isTopic()) {
            if (withTitle) {
                text = Format.format(flipboardActivity.getString(R.string.share_package_story_topic_with_title), feedItem.getTitle(), shortURL, section.getTitle(), sectionUrl);
            } else {
                text = Format.format(flipboardActivity.getString(R.string.share_package_story_topic), shortURL, section.getTitle(), sectionUrl);
            }
        } else if (sectionUrl != null && section.isProfile() && !section.tocSection._private) {
            if (withTitle) {
                text = Format.format(flipboardActivity.getString(R.string.share_package_story_generic_with_title), feedItem.getTitle(), shortURL, section.getTitle(), sectionUrl);
            } else {
                text = Format.format(flipboardActivity.getString(R.string.share_package_story_generic), shortURL, section.getTitle(), sectionUrl);
            }
        } else if (feedItem.isGift()) {
            // The gift text always includes the raw title field, whether or not an image is
            // attached.
            text = Format.format(flipboardActivity.getString(R.string.send_gift_of_flipboard_message), feedItem.title, shortURL);
        } else if (feedItem.isSection()) {
            // Section items get only the short URL, which SharePackageHelper$4 set to their source
            // URL.
            text = Format.format(flipboardActivity.getString(R.string.you_might_like_section_on_flipboard_format), shortURL);
        } else if (withTitle) {
            text = Format.format(flipboardActivity.getString(R.string.share_package_story_no_section_with_title), feedItem.getTitle(), shortURL);
        } else {
            text = Format.format(flipboardActivity.getString(R.string.share_package_story_no_section), shortURL);
        }
        sharePackage.text = text;
    }
}
