/*
 * JSON bean for a section's feed header: author, images, identity, magazine settings and display
 * flags. Commentary updates arriving through setActivity and setCommentary are ignored when null.
 * Otherwise they are applied in a Runnable posted to the main thread, where the commentary field
 * is read and replaced and listeners are told through notifyCommentaryChanged.
 */
package flipboard.model;

import flipboard.service.FlipboardManager;
import flipboard.service.Section;

public class FeedSection extends HasCommentaryItem {
    public Author author;
    public String authorDisplayName;
    public Image authorImage;
    public String authorUsername;
    public Image brick;
    /**
     * Decides if magazine contributors can invite others
     */
    public boolean magazineContributorsCanInviteOthers;
    public String campaignTarget;
    public String description;
    public Image image;
    public String partnerId;

    public String ecommerceCheckoutURL;
    public String remoteid;
    public String service;
    /**
     * Set to true if the sidebar should be fully initialized before opening this section.
     * Defaults to false.
     */
    public boolean shouldWaitForSidebar;
    public String title;
    public String unreadRemoteid;
    public String userid;
    public boolean isBlockingAuthor;
    public String feedType;
    public String socialId;
    public String type;
    public String magazineTarget;
    public Section.MagazineVisibility magazineVisibility;
    public String noContentDisplayStyle;
    public String verifiedType;
    public Image mastheadLogoDark;
    public Image mastheadLogoLight;
    public Image tileImage;
    public boolean _private;
    public boolean enumerated;
    public boolean showLogotypeImage;

    /**
     * Returns the URL chosen by the Image itself, or null when no image was parsed.
     */
    public String getImage() {
        return image != null ? image.getImage() : null;
    }

    @Override
    public void setActivity(final CommentaryResult.Item item, final long expires) {
        if (item != null) {
            FlipboardManager.instance.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ensureCommentary();
                    activityExpires = expires;
                    // hasChanged must run before commentary is replaced, since afterwards it would
                    // compare against the merged result; listeners hear only about real changes.
                    boolean activityChanged = commentary.hasChanged(item);
                    commentary = commentary.withActivity(item);
                    if (activityChanged) {
                        notifyCommentaryChanged(0);
                    }
                }
            });
        }
    }

    @Override
    public void setCommentary(final CommentaryResult.Item newItem, final boolean reset) {
        // A null newItem is dropped before posting, so the Runnable can read newItem without a
        // check.
        if (newItem != null) {
            FlipboardManager.instance.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    int countIncreased = 0;
                    // Reset replaces the commentary outright and reports no increase.
                    if (reset) {
                        commentary = newItem;
                    } else if (commentary != null && commentary.commentary != null && newItem.commentary != null) {
                        // Appending needs existing commentary with a list and a non-null new list;
                        // otherwise nothing is merged and listeners still get a count of zero.
                        commentary.commentary.addAll(newItem.commentary);
                        countIncreased = newItem.commentary.size();

                        // The first new entry's type picks which page key to advance; e.g. three
                        // entries starting with "comment" set commentsPageKey from newItem and
                        // report 3. An empty page yields "" and leaves all keys unchanged.
                        String firstType = newItem.commentary.isEmpty() ? "" : newItem.commentary.get(0).type;
                        int pageKind;
                        switch (firstType) {
                            case "like":
                                pageKind = 0;
                                break;
                            case "comment":
                                pageKind = 1;
                                break;
                            case "share":
                                pageKind = 2;
                                break;
                            default:
                                pageKind = -1;
                                break;
                        }
                        switch (pageKind) {
                            case 0:
                                commentary.likesPageKey = newItem.likesPageKey;
                                break;
                            case 1:
                                commentary.commentsPageKey = newItem.commentsPageKey;
                                break;
                            case 2:
                                commentary.sharesPageKey = newItem.sharesPageKey;
                                break;
                            default:
                                break;
                        }
                    }
                    // Runs on every path, including the reset and no-merge cases, with the number
                    // of appended entries.
                    notifyCommentaryChanged(countIncreased);
                }
            });
        }
    }
}
