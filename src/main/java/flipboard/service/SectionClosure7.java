/*
 * Subscribes to a contributors request and turns each returned section link into a Commentary
 * typed "contributor", with its service, user id, username, display name and any image. The built
 * list replaces the section's comments, then a CONTRIBUTORS_UPDATED event goes out on the
 * section's message stream.
 */
package flipboard.service;

import flipboard.model.Commentary;
import flipboard.model.FeedSectionLink;
import flipboard.model.Image;
import flipboard.model.flapresponse.ContributorsResponse;
import flipboard.toolbox.rx.SimpleSubscriber;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the magazine's contributors on the section, one commentary entry per contributor as the
 * contributor screens read them, and tells the section's observers.
 */
public final class SectionClosure7 extends SimpleSubscriber<ContributorsResponse> {
    final Section section;

    public SectionClosure7(Section section) {
        this.section = section;
    }

    @Override
    public final void onNext(ContributorsResponse response) {
        // A failed response, or one with no items, changes nothing and sends no event, so the
        // earlier contributors stay.
        if (response.success && response.items != null) {
            List<Commentary> contributors = new ArrayList<>(response.items.size());
            for (FeedSectionLink link : response.items) {
                Commentary contributor = new Commentary();
                contributor.type = "contributor";
                contributor.service = link.service;
                contributor.userid = link.userID;
                contributor.authorUsername = link.username;
                contributor.authorDisplayName = link.title;
                // Without a link image, authorImage stays unset rather than holding an empty
                // Image.
                if (link.getImage() != null) {
                    contributor.authorImage = new Image();
                    contributor.authorImage.smallURL = link.getImage();
                }
                contributors.add(contributor);
            }
            // The list is replaced whole, not merged; assigning before emitting lets observers
            // read the new list.
            section.comments = contributors;
            section.sectionMessages.emit(new SectionMessageEvent(Section.SectionMessage.CONTRIBUTORS_UPDATED, section));
        }
    }
}
