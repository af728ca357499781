package flipboard.util;

import java.util.LinkedHashSet;
import java.util.Set;

import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;

/**
 * Builds the start of a reply to a post: "@name " for its author and for each user it links to,
 * each once, leaving out the reader's own name on the post's service.
 */
public final class TwitterMentions {

    private TwitterMentions() {
    }

    public static String buildMentions(FeedItem item) {
        Set<String> names = new LinkedHashSet<>();
        if (item.authorUsername != null) {
            names.add(item.authorUsername);
        }
        if (item.sectionLinks != null) {
            for (FeedSectionLink link : item.sectionLinks) {
                if (link.username != null) {
                    names.add(link.username);
                }
            }
        }
        Account account = item.service != null ? FlipboardManager.instance.currentUser.getAccountByService(item.service) : null;
        if (account != null) {
            names.remove(account.userService.screenname);
        }
        StringBuilder mentions = new StringBuilder();
        for (String name : names) {
            mentions.append('@').append(name).append(' ');
        }
        return mentions.toString();
    }
}
