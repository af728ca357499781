/*
 * JSON-mapped magazine with title, visibility, author, image, ids and cover topics. It also has
 * factories that build one from feed items, from a stored JSON blob, or as a placeholder. Dummy
 * instances come from the public four-argument constructor and carry a drawable id and link map
 * instead of server data.
 */
package flipboard.model;

import flipboard.json.JsonBean;
import flipboard.json.JsonUtils;
import flipboard.service.Section;
import flipboard.service.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Magazine extends JsonBean {
    public static final int MAX_TITLE_CHARS = 140;
    public String          title;
    public String          description;
    public String          imageURL;
    public transient boolean isSelected;
    public Image           image;
    public String giftCoverImageURL;

    public Section.MagazineVisibility magazineVisibility;
    public Author                  author;
    public String                  feedType;
    public int                     defaultMagazineDrawableId;
    public Map                     link;
    public boolean                 isDummyMagazine;

    public String remoteid;
    public String service;

    public String magazineTarget;
    public boolean magazineContributorsCanInviteOthers;

    public String magazineCategory;

    public boolean magazineIsDefault;

    public List<String> coverTopics;

    public Magazine() {}

    /**
     * Sets isDummyMagazine so callers can tell this placeholder apart from a server magazine.
     */
    public Magazine(String title, Section.MagazineVisibility magazineVisibility, int defaultMagazineDrawableId, Map link) {
        this.title = title;
        this.magazineVisibility = magazineVisibility;
        this.defaultMagazineDrawableId = defaultMagazineDrawableId;
        this.link = link;
        isDummyMagazine = true;
    }

    private Magazine(FeedItem feedItem) {
        this.title = feedItem.title;
        // Only the exact string "public" makes a public magazine; null or any other value maps to
        // private.
        this.magazineVisibility = "public".equals(feedItem.magazineVisibility) ? Section.MagazineVisibility.publicMagazine : Section.MagazineVisibility.privateMagazine;
        this.remoteid = feedItem.remoteid;
        this.author = new Author(feedItem);
        this.feedType = feedItem.feedType;
        this.image = feedItem.image;
    }

    public static List<Magazine> convertFeedItemListToMagazineList(List<FeedItem> items) {
        // Keeps input order, with one Magazine per item; the list is sized to the input up front.
        List<Magazine> result = new ArrayList<>(items.size());
        for (FeedItem feedItem : items) {
            result.add(new Magazine(feedItem));
        }
        return result;
    }

    public static Magazine magazineFromDatabaseHandler(DatabaseHandler dbh) {
        Magazine magazine;
        // Reads the descriptor column as JSON; a row without it yields null rather than an empty
        // magazine.
        byte [] descriptorBlob = dbh.getBlob("descriptor");
        if (descriptorBlob != null) {
            magazine = JsonUtils.fromJson(descriptorBlob, Magazine.class);
        } else {
            magazine = null;
        }
        return magazine;
    }

    public boolean isMagazineVisible() {
        // Null visibility counts as not visible.
        return magazineVisibility == Section.MagazineVisibility.publicMagazine;
    }

    public String getAuthStrippedRemoteId() {
        // Strips the five-character auth/ prefix, so auth/abc becomes abc; other ids, and null,
        // are returned unchanged.
        if (remoteid != null && remoteid.startsWith("auth/")) {
            return remoteid.substring(5);
        }
        return remoteid;
    }

}
