/*
 * Builds a search result entry from a magazine, a section or an account, filling the inherited
 * SearchResultItem fields and choosing a feed type. Each constructor ends by storing the title,
 * lowercased, in searchText for matching; a null title appends nothing.
 */
package flipboard.service;

import flipboard.model.Magazine;
import flipboard.model.SearchResultItem;
import flipboard.model.TocSection;
import flipboard.model.UserService;

public final class SearchSuggestion extends SearchResultItem {
    public String searchText;

    public SearchSuggestion(Magazine magazine) {
        this.remoteid = magazine.remoteid;
        this.title = magazine.title;
        this.imageURL = magazine.imageURL;
        this.description = magazine.description;
        this.feedType = SearchResultItem.FEED_TYPE_MAGAZINE;
        StringBuilder sb = new StringBuilder();
        if (title != null) {
            sb.append(title);
        }
        this.searchText = sb.toString().toLowerCase();
    }

    public SearchSuggestion(Section section) {
        this.remoteid = section.tocSection.remoteid;
        this.title = section.getTitle();
        this.imageURL = section.tocSection.getImage();

        TocSection tocSection = section.tocSection;
        // The type is tested in the order topic, magazine, profile; anything else counts as a
        // source.
        if (section.isTopic()) {
            this.feedType = SearchResultItem.FEED_TYPE_TOPIC;
        } else if (section.isMagazine()) {
            this.feedType = SearchResultItem.FEED_TYPE_MAGAZINE;
        } else if (section.isProfile()) {
            this.feedType = SearchResultItem.FEED_TYPE_PROFILE;
        } else {
            this.feedType = SearchResultItem.FEED_TYPE_SOURCE;
        }
        if (tocSection != null) {
            // the section is the root feed of a service the user has an account for
            boolean showAccount = section.tocSection != null && section.tocSection.service != null
                    && section.tocSection.service.equals(section.tocSection.remoteid)
                    && section.getUser().hasAccountForService(section.tocSection.service);
            if (showAccount) {
                // The account is looked up on the current user, while the check above used the
                // section's user; if none is found, the description stays unset.
                Account account = FlipboardManager.instance.currentUser.getAccountByService(section.tocSection.service);
                if (account != null) {
                    this.description = account.getName();
                }
            } else {
                // Sections that are not a service's root feed with an account keep the section's
                // own description.
                this.description = tocSection.description;
            }
            this.imageURL = tocSection.getImage();
            this.service = tocSection.service;
        }

        StringBuilder sb = new StringBuilder();
        if (title != null) {
            sb.append(title);
        }
        this.searchText = sb.toString().toLowerCase();
    }

    public SearchSuggestion(Account account) {
        UserService userService = account.userService;
        // For the flipboard service the id comes from the user's profile section; any other
        // service uses the service's own remote id.
        if ("flipboard".equals(account.getService())) {
            this.remoteid = userService.profileSection.remoteid;
        } else {
            this.remoteid = userService.remoteid;
        }
        this.title = account.getName();
        this.description = account.userService.screenname;
        this.imageURL = userService.getProfileImage();
        this.feedType = SearchResultItem.FEED_TYPE_PROFILE;

        StringBuilder sb = new StringBuilder();
        if (title != null) {
            sb.append(title);
        }
        this.service = userService.name;
        this.searchText = sb.toString().toLowerCase();
    }
}
