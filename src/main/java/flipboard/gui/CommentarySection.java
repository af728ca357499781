/*
 * Holds the author fields that subclasses set in their constructors and then complete by calling
 * fillImageUrl.
 */
package flipboard.gui;

import flipboard.model.ConfigService;
import flipboard.model.FeedSectionLink;
import flipboard.service.FlipboardManager;

/**
 * Base class holding the author details: service, names, image URL and section link.
 */
public class CommentarySection {
    public String serviceName;
    public String displayName;
    public String username;
    public String imageUrl; // falls back to the service icon in fillImageUrl()
    public FeedSectionLink sectionLink; // optional

    protected final void fillImageUrl() {
        // Only fills in a missing image, and only for services other than "flipboard", by taking
        // that service's icon64OpaqueURL from the configuration; if that is null, imageUrl stays
        // null.
        if (imageUrl == null && serviceName != null && !serviceName.equals("flipboard")) {
            ConfigService service = FlipboardManager.instance.getConfigService(serviceName);
            imageUrl = service.icon64OpaqueURL != null ? service.icon64OpaqueURL : null;
        }
    }
}
