/*
 * Builds author details either from a section link or from a Commentary, without any comment text
 * or timestamp. Both constructors end with fillImageUrl, so a missing image falls back to the
 * service icon.
 */
package flipboard.gui;

import flipboard.model.Commentary;
import flipboard.model.FeedSectionLink;

/**
 * Author details taken from a section link or a commentary.
 */
final class SectionAuthor extends CommentarySection {
    SectionAuthor(FeedSectionLink c) {
        serviceName = c.service;
        displayName = c.title;
        // A username is kept only when the link type is exactly "user"; any other type, or no
        // type, leaves it null.
        username = c.linkType == null || !c.linkType.equals("user") ? null : c.username;
        imageUrl = c.imageURL;
        // The link the author was built from doubles as the author's own section link.
        sectionLink = c;
        fillImageUrl();
    }

    SectionAuthor(Commentary c) {
        serviceName = c.service;
        displayName = c.authorDisplayName;
        username = c.authorUsername;
        imageUrl = c.authorImage != null ? c.authorImage.getImage(): null;
        // Takes the first link marked as the author; if none matches or the list is null,
        // sectionLink stays null.
        if (c.sectionLinks != null) {
            for (FeedSectionLink sectionLink: c.sectionLinks) {
                if (sectionLink.isAuthor()) {
                    this.sectionLink = sectionLink;
                    break;
                }
            }
        }
        fillImageUrl();
    }
}
