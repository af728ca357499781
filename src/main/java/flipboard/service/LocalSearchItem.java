/*
 * Turns an account's profile, a section or a magazine into a search result, filling the inherited
 * result fields. Each constructor also builds searchText from two strings through lowerCase, so
 * matching needs no further case folding.
 */
package flipboard.service;

import flipboard.model.Magazine;
import flipboard.model.SearchResultItem;

import java.util.Locale;

/**
 * A search result from the user's own things (profile, sections, magazines), found before the
 * server answers by the lower-case text it holds.
 */
public final class LocalSearchItem extends SearchResultItem {
    /** Lower-case text that a query must be found in. */
    public String searchText;

    public LocalSearchItem(Account account) {
        title = account.getName();
        service = account.getService();
        imageURL = account.userService.getProfileImage();
        remoteid = account.userService.profileSection.remoteid;
        feedType = FEED_TYPE_PROFILE;
        // Name and screen name are joined, so "Ann Lee" and "annlee" give "ann lee annlee".
        searchText = lowerCase(title, account.userService.screenname);
    }

    public LocalSearchItem(Section section) {
        title = section.getTitle();
        service = section.getService();
        imageURL = section.getImage();
        remoteid = section.tocSection.remoteid;
        // Magazine is tested before profile, so a section that answers both is typed as a
        // magazine; anything else is a source.
        feedType = section.isMagazine() ? FEED_TYPE_MAGAZINE : section.isProfile() ? FEED_TYPE_PROFILE : FEED_TYPE_SOURCE;
        searchText = lowerCase(title, section.getAuthorName());
    }

    public LocalSearchItem(Magazine magazine) {
        title = magazine.title;
        description = magazine.description;
        service = magazine.service;
        imageURL = magazine.imageURL;
        remoteid = magazine.remoteid;
        feedType = FEED_TYPE_MAGAZINE;
        searchText = lowerCase(title, magazine.description);
    }

    /**
     * A null part is skipped: with only the second present the text begins with a space, and with
     * both null it is empty. Lowering uses the device's default locale.
     */
    private static String lowerCase(String first, String second) {
        StringBuilder text = new StringBuilder();
        if (first != null) {
            text.append(first);
        }
        if (second != null) {
            text.append(' ').append(second);
        }
        return text.toString().toLowerCase(Locale.getDefault());
    }
}
