package flipboard.model.flapresponse;

import flipboard.model.FeedSectionLink;

import java.util.List;

/**
 * The contributors of a magazine, as links to their profiles.
 */
public class ContributorsResponse extends FlipboardBaseResponse {
    public List<FeedSectionLink> items;
}
