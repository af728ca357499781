package flipboard.model.flapresponse;

import flipboard.model.FeedSectionLink;

import java.util.List;

/**
 * The users that the current user blocks, as profile links.
 */
public class BlockedUsersResponse extends FlipboardBaseResponse {
    public List<FeedSectionLink> items;
}
