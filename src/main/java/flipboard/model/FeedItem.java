/*
 * Models one feed entry as a bag of public fields, plus getters that work out display data from
 * them. Images are chosen by a fixed fallback order over the poster, album children, inline,
 * album-art and main images. Text getters strip HTML once and cache the result in a field. Many
 * lookups defer to getPrimaryItem, which is the first referring item unless that is a comment, or
 * follow the original/originalFlip chain. Like, share and commentary changes write item state
 * inside Runnables run on the main thread. likeUnlike sets isLiked before its request is sent, and
 * LikeCallback reverts it if the request fails.
 */
package flipboard.model;

import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.ads.NativeAd;
import com.squareup.okhttp.HttpUrl;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.SettingsFragment;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.section.SectionFragment;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.LikeRequest;
import flipboard.service.Section;
import flipboard.service.ServiceReloginHandler;
import flipboard.service.User;
import flipboard.settings.Facebook;
import flipboard.toolbox.CommonUtils;
import flipboard.toolbox.DisplayUtil;
import flipboard.toolbox.Strings;
import flipboard.toolbox.usage.UsageEvent.EventAction;
import flipboard.toolbox.usage.UsageEvent.SourceData;
import flipboard.usage.UsageTracker;
import flipboard.util.VideoUtil.VideoType;
import flipboard.util.YouTubeHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import flipboard.json.JsonBean;

/**
 * The commentary and activityExpires state used by setActivity, setCommentary and the comment
 * helpers comes from HasCommentaryItem; implementing Cloneable is what lets copy() call clone().
 */
public class FeedItem extends HasCommentaryItem implements Cloneable {
    /**
     * Every type test below compares these strings with the type field by exact, case-sensitive
     * equality.
     */
    public static final String TYPE_COMMENT = "comment";
    public static final String TYPE_GIFT = "gift";
    public static final String TYPE_PROFILE_MAGAZINE_CAROUSEL = "synthetic-client-profile-magazine-carousel";
    public static final String TYPE_PROMOTED_VIDEO = "promotedVideo";
    public static final String TYPE_RATE_ME = "synthetic-rate-me";
    public static final String TYPE_REFRESH = "synthetic-action-refresh";
    public static final String TYPE_SECTION = "section";
    public static final String TYPE_UNKNOWN = "synthetic-client-unknown-item-type";
    public static final String TYPE_NATIVE_AD = "native-ad";

    public boolean hideTimelineDate;
    public boolean hideOnCover;
    public boolean hideCaretIcon;
    public boolean canRead;
    public boolean isRead;
    public boolean _private;
    public boolean preselected;
    public boolean meteringEnabled;

    public String id;

    public String remoteid;
    /**
     * Read by equals, which also requires matching ids; the hashCode() method is not involved.
     */
    public long hashCode;

    public String service;

    public String title;
    public String subtitle;
    public String description;

    public String postedBy;
    public String publisher;
    public String language;

    public String excerptText;

    public long time;

    public long dateCreated;

    public boolean EOS;

    public FeedSection section;

    public Image image;

    public Image inlineImage;

    public Image coverImage;
    public Image tileImage;
    public Image posterImage;
    public Image albumArtImage;

    public String imageURL;

    public String text;

    public String imageAttribution;

    public int totalCount;

    public String userid;
    public String authorDisplayName;

    public String type;

    public String nextPageKey;
    public String noItemsText;

    public String endOfArticleHTML;

    public List<String> urls;

    public List<String> impressionTrackingUrls;
    public String impressionValue;
    public List<String> clickTrackingUrls;
    public String clickValue;

    public String authorUsername;

    public List<FeedItem> items;
    public List<FeedItem> crossPosts;
    public List<FeedItem> referredByItems;

    public String strategy;

    public FeedArticle article;

    public String strippedExcerptText;

    public String pageKey;

    public FeedItem via;

    public String sourceURL;

    public List<String> categories;
    public List<String> urlsToPrepareForMinimalOffline;

    /**
     * Transient cache filled lazily by getStrippedTitle; it is never cleared, so a later change to
     * title is not reflected.
     */
    public transient String strippedTitle;

    public String subhead;

    public String callToActionText;
    public String action;
    public String actionTitle;

    public String alertLink;
    public String alertMessage;

    public String backgroundColor;
    public String textColor;

    public Image authorImage;

    public boolean hideContributors;

    public int original_width;
    public int original_height;
    public String original_hints;

    public int nsfw;

    // link sections
    public List<FeedSectionLink> sectionLinks;

    public FeedItem original;

    public String partnerID;
    public String flipboardSocialId;
    public String visibilityDisplayName;

    public boolean success;

    public UserServices user;
    public String sourceDomain;
    public String groupId;
    public String groupType;
    public String franchiseId;
    public String feedType;
    public String notificationType;
    public String sectionID;
    public String feedTitle;
    public String feedUrl;

    public String errormessage;
    public String version;

    public FeedItem originalFlip;

    public FeedItem refersTo;

    public String hostDisplayName;
    public String authorURL;

    public FeedItem.Note reason;
    public Invite invite;

    /**
     * These ad objects are transient and are therefore skipped by Java serialization;
     * getAdMetricValues falls back to flintAd's metric_values.
     */
    public transient NativeAd facebookNativeAd;
    public transient com.google.android.gms.ads.formats.NativeAd googleNativeAd;
    public transient Ad flintAd;

    public AdNativeImpressionValues metricValues;

    // group
    public List<SidebarGroup> groups;
    public int count;

    public List<FeedItem> inlineItems;
    public String contentService;
    public boolean isLiked;
    /**
     * Defaults to the midpoint 0.5 when nothing assigns it.
     */
    public float prominence = 0.5f;
    public boolean canLike = true;
    public boolean canUnlike = true;
    public boolean canFetchCommentary = true;

    public boolean canReply = true;

    public FLObject additionalUsage;

    public boolean disabled;

    public boolean canShare = true;

    public boolean canShareLink = true;

    public FeedSectionLink profileSectionLink;

    // Capabilities of the item.
    public transient boolean hideAvatar = false;

    /**
     * The flipmag page HTML and the indexes of its visible pages, as the detail view last read them.
     */
    public transient String flipmagHtmlString;
    public transient String flipmagPageIndexJSON;
    public transient boolean hideCaptionInAttribution = false;
    public boolean canUnread = true;
    public boolean canAutoplay = true;

    public FeedItem mainItem;

    /**
     * Transient back-reference that getAdditionalUsage follows when this item has no usage of its
     * own.
     */
    public transient FeedItem parentGroup;

    public boolean neverLoadMore;

    public String license;

    public boolean wantsFullPage = false;
    public String subtype;

    public boolean canSaveImage = true;

    public FeedItemRenderHints groupRenderHints;
    public String sidebarType;

    public boolean pinnedNotification;

    public String magazineTarget;
    public String magazineVisibility;

    public String videoSiteURL;
    public String videoEmbedHTML;
    public Ad.VideoInfo videoInfo;
    public String videoService;
    public String h264URL;

    public String album;
    public String artist;
    public String audioURL;

    public boolean sponsored;
    public String sponsoredCampaign;
    public String itemPrice;

    public String rssBaseURL;
    public String rssCustomClasses;
    public String rssText;
    public String sourceMagazineURL;

    public String fullText;
    public String plainText;


    public FeedItem() {
        super();
    }

    /**
     * Builds an author-style item from a section link. On a freshly constructed object authorImage
     * is always null, so a new Image is always created and only its smallURL is filled.
     */
    public FeedItem(FeedSectionLink link) {
        this.service = link.service;
        this.authorUsername = link.username;
        this.userid = link.userID;
        this.authorDisplayName = link.title;
        this.sourceURL = link.sourceURL;
        if (this.authorImage == null) {
            this.authorImage = new Image();
        }
        this.authorImage.smallURL = link.imageURL;
    }

    public FeedItem(String type) {
        super();
        this.type = type;
    }

    /**
     * A callToActionText that is blank by CommonUtils.isBlank falls back to actionTitle, which may
     * itself be null.
     */
    public String getCallToActionText() {
        if (!CommonUtils.isBlank(callToActionText)) {
            return callToActionText;
        } else {
            return actionTitle;
        }
    }

    /**
     * Returns null when clone throws CloneNotSupportedException, so callers must handle a null
     * copy.
     */
    public FeedItem copy() {
        try {
            return (FeedItem) this.clone();
        } catch (CloneNotSupportedException e) {
        }
        return null;
    }

    /**
     * A video with a poster returns the poster at once. An album returns the first child whose own
     * getImage is non-null, searched recursively. Otherwise the order is inline, then album art,
     * then the main image. For example, an album whose first child has no image and whose second
     * child has only an inlineImage returns that inlineImage.
     */
    public Image getImage() {
        Image ret = null;

        if (isVideo() && posterImage != null) {
            return posterImage;
        }

        if (isAlbum() && items != null && items.size() > 0) {
            // use the first item that has an image
            for (FeedItem item : items) {
                ret = item.getImage();
                if (ret != null) break;
            }
        }
        if (ret == null) {
            if (inlineImage != null)
                ret = inlineImage;
            else if (albumArtImage != null)
                ret = albumArtImage;
            else if (image != null)
                ret = image;
        }

        return ret;
    }

    /**
     * Mirrors getImage but returns a URL, ranking by size tier before source. All medium URLs are
     * tried (inline, album art, image), then all large URLs, then all small ones. So an image with
     * only a largeURL loses to an albumArtImage with a mediumURL. A video with a poster returns
     * posterImage.getImage() without this ranking.
     */
    public String getImageUrl() {
        String ret = null;

        if (isVideo() && posterImage != null) {
            return posterImage.getImage();
        }

        if (isAlbum() && items != null && items.size() > 0) {
            // use the first item that has an image url
            for (FeedItem item : items) {
                ret = item.getImageUrl();
                if (ret != null) break;
            }
        }
        if (ret == null) {
            if (inlineImage != null && inlineImage.mediumURL != null)
                ret = inlineImage.mediumURL;
            else if (albumArtImage != null && albumArtImage.mediumURL != null)
                ret = albumArtImage.mediumURL;
            else if (image != null && image.mediumURL != null)
                ret = image.mediumURL;
            else if (inlineImage != null && inlineImage.largeURL != null)
                ret = inlineImage.largeURL;
            else if (albumArtImage != null && albumArtImage.largeURL != null)
                ret = albumArtImage.largeURL;
            else if (image != null && image.largeURL != null)
                ret = image.largeURL;
            else if (inlineImage != null && inlineImage.smallURL != null)
                ret = inlineImage.smallURL;
            else if (albumArtImage != null && albumArtImage.smallURL != null)
                ret = albumArtImage.smallURL;
            else if (image != null && image.smallURL != null)
                ret = image.smallURL;
        }

        return ret;
    }

    /**
     * True if any one of the three candidate images allows cover display, even if getImage would
     * pick a different one.
     */
    public boolean canShowOnCover() {
        return (inlineImage != null && inlineImage.canShowOnCover()) ||
                (albumArtImage != null && albumArtImage.canShowOnCover()) ||
                (image != null && image.canShowOnCover());
    }

    public String getLargestUrl() {
        // Passing Integer.MAX_VALUE for both bounds lets getBestFitUrl choose without a size
        // limit; the GIF preference in getBestUrl still applies first.
        return getBestUrl(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public boolean hasImage() {
        // A drawable alone counts as an image even when no URL is valid.
        Image image = getImage();
        return image != null && (image.hasValidUrl() || image.drawable != null);
    }

    // Count how many croppable images this item contains.
    public int getImageCount() {
        // Must count the same images that getCroppableImages collects. The item's own image counts
        // once, and inline items count only when typed "image", holding an image, and not noCrop.
        int count = 0;
        if (hasImage() && !getImage().noCrop()) {
            count++;
        }
        if (inlineItems != null) {
            for (int i = 0, size = inlineItems.size(); i < size; i++) {
                FeedItem item = inlineItems.get(i);
                if (item != null && item.isImage() && item.hasImage() && !item.getImage().noCrop()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * maxCount is used as the list's initial capacity and as the cap inside the inline loop. The
     * item's own image is added before the cap is checked, so with maxCount 1 and a croppable own
     * image the list holds just that image and the loop never runs.
     */
    public List<Image> getCroppableImages(int maxCount) {
        List<Image> images = new ArrayList<Image>(maxCount);
        if (hasImage() && !getImage().noCrop()) {
            images.add(getImage());
        }
        if (inlineItems != null) {
            for (int i = 0, size = inlineItems.size(); images.size() < maxCount && i < size; i++) {
                FeedItem item = inlineItems.get(i);
                if (item != null && item.isImage() && item.hasImage() && !item.getImage().noCrop()) {
                    images.add(item.getImage());
                }
            }
        }
        return images;
    }

    /**
     * When the animate_gifs preference is on, with SettingsFragment.largeHeap as its default, the
     * image's largeURL wins if its file extension maps to a MIME type containing "gif". Otherwise,
     * or when there is no largeURL, getBestFitUrl picks by size. Returns null when getImage finds
     * nothing.
     */
    public String getBestUrl(int width, int height) {
        String filteredUrl = null;
        Image image = getImage();
        if (image != null) {
            // If item has any asset that has gif in url, favor gif url instead
            String animatedGifUrl = image.largeURL;
            if (animatedGifUrl != null && FlipboardManager.instance.preferences.getBoolean("animate_gifs", SettingsFragment.largeHeap)) {
                String mimeType = Strings.getMimeType(null, Strings.extractExtension(animatedGifUrl));
                filteredUrl = (mimeType != null && mimeType.contains("gif")) ? animatedGifUrl : null;
            }
            if (filteredUrl == null) {
                filteredUrl = image.getBestFitUrl(width, height);
            }
        }
        return filteredUrl;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public boolean canLike(ConfigService config) {
        // Both the service config and the item must allow liking.
        return config.supportsLike && canLike;
    }

    public String getSocialId() {
        // Prefers the Flipboard social id so social actions target it rather than the service id.
        return flipboardSocialId != null ? flipboardSocialId : id;
    }

    public boolean canUnlike(ConfigService config) {
        // Unlike also requires canLike(config), so an item that cannot be liked cannot be unliked
        // either.
        return canLike(config) && config.supportsUnlike && canUnlike;
    }

    public boolean canShare(ConfigService config) {
        // Sharing needs the item flag, the config flag, and at least one configured share button
        // title key.
        return canShare && config.canShare &&
                (config.primaryShareButtonTitleKey != null || config.secondaryShareButtonTitleKey != null);
    }

    /**
     * Allows additional usage key/value pairs to be associated with this FeedItem
     */
    public FLObject getAdditionalUsage() {
        // Recursion walks up the parentGroup chain, returning the nearest non-null
        // additionalUsage, or null at the top.
        if (additionalUsage != null) {
            return additionalUsage;
        }
        if (parentGroup != null) {
            // Fall back to the usage of the parent group.
            return parentGroup.getAdditionalUsage();
        }
        return null;
    }

    /**
     * Returns null rather than an empty list when there are no referring items. Each non-null
     * referrer yields one FLObject with the referrer's userid and service, plus this item's userid
     * and service as the original_ keys; absent values are simply not set.
     */
    public List<FLObject> getSource() {
        List<FLObject> source = null;
        if (referredByItems != null && referredByItems.size() > 0) {
            source = new ArrayList<FLObject>();
            for (FeedItem item : referredByItems) {
                if (item != null) {
                    FLObject singleSource = new FLObject();
                    if (item.userid != null)
                        singleSource.set(SourceData.id.name(), item.userid);
                    if (item.service != null)
                        singleSource.set(SourceData.service_id.name(), item.service);
                    if (userid != null)
                        singleSource.set(SourceData.original_id.name(), userid);
                    if (service != null)
                        singleSource.set(SourceData.original_service_id.name(), service);
                    source.add(singleSource);
                }
            }
        }
        return source;
    }

    /**
     * Get the name that should be displayed as author name
     *
     * @return author's name depending on some logic
     */
    public String getAuthorDisplayName() {
        String displayName;
        // Empty strings are skipped for hostDisplayName and authorDisplayName, but the final
        // authorUsername fallback may be null or empty.
        if (hostDisplayName != null && hostDisplayName.length() > 0)
            displayName = hostDisplayName;
        else if (authorDisplayName != null && authorDisplayName.length() > 0)
            displayName = authorDisplayName;
        else
            displayName = authorUsername;
        return displayName;
    }

    /**
     * Returns the first link whose isType matches, or null when there are no links or no match.
     */
    public FeedSectionLink getSectionLink(String typeKey) {
        if (sectionLinks != null) {
            for (FeedSectionLink sectionLink : sectionLinks) {
                if (sectionLink.isType(typeKey)) {
                    return sectionLink;
                }
            }
        }
        return null;
    }

    public FeedSectionLink getAuthorSectionLink() {
        return getSectionLink("author");
    }

    public FeedSectionLink getDetailSectionLink() {
        return getSectionLink("link");
    }

    public FeedSectionLink getMagazineSectionLink() {
        return getSectionLink("magazine");
    }

    public FeedSectionLink getMoreStoriesSectionLink() {
        return getSectionLink("moreStories");
    }

    public FeedSectionLink getTopicSectionLink() {
        return getSectionLink("topic");
    }

    /**
     * Unlike getTopicSectionLink, this collects every topic link, and it always returns a list,
     * empty when none match.
     */
    public List<FeedSectionLink> getRelatedTopics() {
        List<FeedSectionLink> relatedTopics = new ArrayList<FeedSectionLink>();
        if (sectionLinks != null) {
            for (FeedSectionLink sectionLink : sectionLinks) {
                if (sectionLink.isType("topic")) {
                    relatedTopics.add(sectionLink);
                }
            }
        }
        return relatedTopics;
    }

    public FeedItem getPrimaryItem() {
        // The first referring item becomes the primary item unless it is null or a comment; in
        // every other case the item is its own primary.
        if (hasReferredByItems() && referredByItems.get(0) != null && !referredByItems.get(0).isComment()) {
            return referredByItems.get(0);
        } else {
            return this;
        }
    }

    public boolean hasReferredByItems() {
        return referredByItems != null && referredByItems.size() > 0;
    }

    public boolean isAuthor(User user) {
        // Only applies when another item is primary. The user id must be non-null, must not be the
        // string "0", and must equal the primary item's userid.
        if (getPrimaryItem() != this) {
            String primaryUserId = getPrimaryItem().userid;
            return user.userId != null && !"0".equals(user.userId) && user.userId.equals(primaryUserId);
        } else {
            return false;
        }
    }

    public String getSourceURL() {
        // Falls back to the primary item's URL; when neither has one, an unwanted-performance
        // usage event is logged before null is returned.
        if (sourceURL != null) {
            return sourceURL;
        } else if (getPrimaryItem().sourceURL != null) {
            // Check primary item for sourceURL
            return getPrimaryItem().sourceURL;
        } else {
            UsageTracker.logPerformance(EventAction.unwanted, "no_source_url_for_item");
            return null;
        }
    }

    public FeedItem getOriginal() {
        // Follows original before originalFlip at each step, recursing until an item has neither,
        // and returns that last item.
        if (original != null) {
            return original.getOriginal();
        } else if (originalFlip != null) {
            return originalFlip.getOriginal();
        } else {
            return this;
        }
    }

    public String getStrippedExcerptText() {

        // Computed once and cached; later calls return the cached value even if excerptText
        // changes.
        if (strippedExcerptText == null && excerptText != null) {
            strippedExcerptText = Strings.stripHtml(excerptText);

            String head = strippedExcerptText, tail = null;

            final int MAX_EXCERPT = 80;

            // Only the first 80 characters get their line breaks and tabs replaced by spaces; the
            // tail is kept as stripped. For a 100-character excerpt with a newline at index 90,
            // that newline remains.
            if (strippedExcerptText.length() > MAX_EXCERPT) {
                head = strippedExcerptText.substring(0, MAX_EXCERPT);
                tail = strippedExcerptText.substring(MAX_EXCERPT, strippedExcerptText.length());
            }

            // "\r\n" is replaced before the lone "\n" so that a Windows line break becomes one
            // space instead of two.
            String nakedHead = head.replace("\r\n", " ")
                    .replace("\n", " ")
                    .replace("\t", " ");

            strippedExcerptText = (tail != null) ? nakedHead + tail : nakedHead;

        }

        return strippedExcerptText;
    }

    public String getPlainText() {
        // Cached after the first call on which text is non-null.
        if (plainText == null && text != null) {
            plainText = String.valueOf(Strings.stripHtml(text));
        }
        return plainText;
    }

    public String getStrippedTitle() {
        if (strippedTitle != null) {
            return strippedTitle;
        } else if (title != null) {
            strippedTitle = Strings.stripHtml(title);
            return strippedTitle;
        } else {
            return null;
        }
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getService() {
        return service;
    }

    public Image getCoverImage() {

        // Order: the item's cover image, the section's tile image, the item's tile image, the
        // section's image, then whatever getImage chooses.
        if (coverImage != null) {
            return coverImage;
        } else if (section != null && section.tileImage != null) {
            return section.tileImage;
        } else if (tileImage != null) {
            return tileImage;
        } else if (section != null && section.image != null) {
            return section.image;
        }

        return getImage();

    }

    public int getOriginalWidth() {
        int originalWidth;
        Image itemImg = getImage();
        // A positive size on the chosen image wins; zero or a missing image falls back to the
        // item's own original_width, and getOriginalHeight follows the same rule.
        if (itemImg != null && itemImg.original_width > 0) {
            originalWidth = itemImg.original_width;
        } else {
            originalWidth = original_width;
        }
        return originalWidth;
    }

    public int getOriginalHeight() {
        int originalHeight;
        Image itemImg = getImage();
        if (itemImg != null && itemImg.original_height > 0) {
            originalHeight = itemImg.original_height;
        } else {
            originalHeight = original_height;
        }
        return originalHeight;
    }

    public float duration;

    // Types
    public boolean isType(String type) {
        // A null type never matches any value.
        return this.type != null && this.type.equals(type);
    }

    public boolean isSidebar() {
        return isType("sidebar");
    }

    public boolean isSection() {
        return isType(TYPE_SECTION);
    }

    public boolean isGift() {
        return isType(TYPE_GIFT);
    }

    public boolean isSectionCover() {
        return isType("sectionCover");
    }

    public boolean isGroup() {
        return isType("group");
    }

    public boolean isAlbum() {
        return isType("album");
    }

    public boolean isPagebox() {
        return isType("pagebox");
    }

    public boolean isImage() {
        return isType("image");
    }

    public boolean isPost() {
        return isType("post");
    }

    public boolean isVideo() {
        return isType("video");
    }

    public boolean isAudio() {
        return isType("audio");
    }

    public boolean isStatus() {
        return isType("status");
    }

    public boolean isActivityItem() {
        return isType("activity");
    }

    public boolean isNativeAd() {
        return isType(TYPE_NATIVE_AD);
    }

    public boolean isProfileMagazineCarousel() {
        return isType(TYPE_PROFILE_MAGAZINE_CAROUSEL);
    }

    public boolean isFlipboardItem() {
        // Case-insensitive, so "Flipboard" and "googlereader" both count.
        return service != null && (service.equalsIgnoreCase("flipboard") || service.equalsIgnoreCase("googlereader"));
    }

    public boolean hasServiceItem() {
        // True exactly when getPrimaryItem chose a referring item.
        return getPrimaryItem() != this;
    }

    public boolean hideTimelineDate() {
        // Items without a creation date (dateCreated 0) also hide the timeline date.
        return hideTimelineDate || dateCreated == 0;
    }

    public boolean isRateMe() {
        return isType(TYPE_RATE_ME);
    }

    public boolean isLikeSubtype() {
        return "like".equals(subtype);
    }

    public boolean isComment() {
        // Calling equals on the constant means a null type just yields false.
        return TYPE_COMMENT.equals(type);
    }

    public boolean isPromotedVideo() {
        return isType(TYPE_PROMOTED_VIDEO);
    }

    public boolean canShareUrl() {
        // Checks only this item's own sourceURL, not the primary-item fallback that getSourceURL
        // uses.
        return canShareLink && !TextUtils.isEmpty(sourceURL);
    }

    public void setLiked(final boolean newLiked) {
        // The write happens inside a Runnable handed to runOnMainThread, so UI reads of isLiked
        // see it on the main thread.
        FlipboardManager.instance.runOnMainThread(new Runnable() {
            public void run() {
                isLiked = newLiked; // for instantaneous UI feedback
            }
        });
    }

    @Override
    public void setActivity(final CommentaryResult.Item result, final long expires) {
        // A null result is ignored. Otherwise the commentary is replaced, the expiry recorded for
        // shouldFetchActivity, and listeners are notified with a delta of 0.
        if (result != null)
            FlipboardManager.instance.runOnMainThread(new Runnable() {
                public void run() {
                    commentary = result;
                    activityExpires = expires;

                    notifyCommentaryChanged(0);
                }
            });
    }

    @Override
    public void setCommentary(final CommentaryResult.Item result, final boolean append) {
        if (result != null)
            FlipboardManager.instance.runOnMainThread(new Runnable() {
                public void run() {
                    // Appending needs existing commentary; if there is none, the result replaces
                    // it even when append is true. On append the page keys take the new values
                    // while the new commentary is added to the existing list.
                    if (append && commentary != null) {
                        // we've loaded activity page by page. append them rather than replace
                        commentary.likesPageKey = result.likesPageKey;
                        commentary.sharesPageKey = result.sharesPageKey;
                        commentary.commentsPageKey = result.commentsPageKey;
                        commentary.commentary.addAll(result.commentary);
                    } else {
                        commentary = result;
                    }

                    notifyCommentaryChanged(0);
                }
            });
    }

    public boolean canFetchActivity() {
        // Activity can be fetched only for types listed in SectionFragment.sectionItemTypes, so a
        // null type or any other type gets false.
        return SectionFragment.sectionItemTypes.contains(type);
    }

    public boolean shouldFetchActivity(long now) {
        // Inclusive: with activityExpires 1000 and now 1000, a fetch is due.
        return activityExpires <= now;
    }

    public void setShared() {
        FlipboardManager.instance.runOnMainThread(new Runnable() {
            public void run() {
                // The share is recorded for the account of the item's service, as comments are.
                Account account = FlipboardManager.instance.currentUser.getAccountByService(socialServiceName());
                if (commentary != null && account != null)
                    commentary.setShared(true, account);
            }
        });
    }

    public Commentary addCommentOnUIThread(String comment) {
        // ensureCommentary runs before commentary.addComment is called. The account is looked up
        // by socialServiceName; if the user has no such account, nothing changes and null is
        // returned. A successful add notifies with +1, matching the -1 in removeCommentOnUIThread.
        ensureCommentary();

        Commentary newComment = null;
        Account account = FlipboardManager.instance.currentUser.getAccountByService(socialServiceName());
        if (account != null) {
            newComment = commentary.addComment(comment, account);
            notifyCommentaryChanged(1);
        }
        return newComment;
    }

    public void removeCommentOnUIThread(Commentary comment) {
        if (commentary != null) {
            commentary.removeComment(comment);
            notifyCommentaryChanged(-1);
        }
    }

    /**
     * Like or Unlike an item
     *
     * @param activity        FlipboardActivity
     * @param liked           True if we are going to like, False if we are going to unlike
     * @param section         The section containing this item
     * @param reloginListener Handler to relogin in case user has to relogin.
     */
    public void likeUnlike(FlipboardActivity activity, boolean liked, Section section, WeakReference<ServiceReloginHandler> reloginListener, AdNativeImpressionValues metricValues) {
        // like first for instantaneous UI feedback
        setLiked(liked);
        // The callback keeps this item, the section and the activity so it can report or revert
        // the result later.
        ServiceReloginHandler callback = new FeedItemClosure5(this, reloginListener, section, liked, activity);
        User user = FlipboardManager.instance.currentUser;
        Account facebookAccount = user.getAccountByService("facebook");
        Bundle auxData = null;
        // Implicit Facebook sharing needs the global setting, a "flipboard" service item, a
        // Flipboard account, a linked Facebook account, and a public magazine section. The checks
        // short-circuit, so section.meta is read only after the earlier conditions pass. Note that
        // service.equals expects service to be non-null.
        if (Facebook.implicit_share_facebook &&
                service.equals("flipboard") &&
                !user.isFlipboardAccountMissing() && facebookAccount != null &&
                section.meta.magazineVisibility == Section.MagazineVisibility.publicMagazine) {
            // implicitly also share this public mag item on facebook
            auxData = new Bundle(1);
            auxData.putString("implicitShare", "facebook");
        }

        // The request is built and sent only after isLiked is already set, which lets the UI
        // update before the server replies.
        new LikeRequest(FlipboardManager.instance.getFlap(), user, section, this, metricValues)
                .configure(liked, auxData, callback);
    }

    public boolean hasAnyActivity() {
        // Recurses into cross posts; iterating backwards does not change the result, because any
        // one active post returns true.
        if (commentary != null && commentary.anyActivity()) {
            return true;
        } else if (crossPosts != null) {
            for (int i = crossPosts.size() - 1; i >= 0; --i) {
                if (crossPosts.get(i).hasAnyActivity()) {
                    return true;
                }
            }
        }
        return false;
    }

    public String getIdString() {
        // id is already a String, so this returns it unchanged, or null.
        return id == null ? null : String.valueOf(id);
    }

    public boolean canShowFullBleedImage(float enoughHeightDP, float enoughWidthDP) {
        Image image = getImage();
        // Items with an nsfw value above 0 and items without an image never qualify.
        if (image == null || nsfw > 0) {
            return false;
        }
        float density = FlipboardApplication.instance.getResources().getDisplayMetrics().density;
        // Thresholds scale screen dimensions by the dp factors and divide by density. With density
        // 2, a 1000-pixel-wide and 2000-pixel-high screen, and both factors 0.5, enoughHeight is
        // 250 and enoughWidth is 500.
        float enoughHeight = (DisplayUtil.getScreenWidth() * enoughHeightDP) / density;
        float enoughWidth = (DisplayUtil.getScreenHeight() * enoughWidthDP) / density;
        // Continuing that example, the image needs original_width of at least 250 and
        // original_height of at least 500.
        if (image.original_width < enoughHeight || image.original_height < enoughWidth) {
            return false;
        }
        if (!image.canShowFullBleed()) {
            return false;
        }
        // Here that gives a target of 250 / 500 = 0.5, so image.aspectRatio() must lie strictly
        // within 0.5 of it.
        float targetAspectRatio = enoughHeight / enoughWidth;
        return Math.abs(image.aspectRatio() - targetAspectRatio) < 0.5;
    }

    public String getPartnerID() {
        // A partner id on the article overrides the item's own.
        return article != null && article.partnerID != null ? article.partnerID : partnerID;
    }

    public String getSectionIdToReportWhenFlagged() {
        FeedItem primaryItem = getPrimaryItem();

        // Starts from sectionID; the first reason link's remoteid replaces it when a reason
        // exists.
        String sectionId = sectionID;

        if (reason != null && reason.sectionLinks != null && reason.sectionLinks.size() > 0) {
            sectionId = reason.sectionLinks.get(0).remoteid;
        }

        // For the cover stories section the author's section id is reported instead. If the
        // primary item has no section links but this item does, this item's author link is used.
        // An author link with a null or empty remoteid leaves the cover stories id in place.
        if ("auth/flipboard/coverstories".equals(sectionId)) {
            if ((primaryItem.sectionLinks == null || primaryItem.sectionLinks.size() == 0)
                    && sectionLinks != null && sectionLinks.size() > 0) {
                primaryItem = this;
            }
            FeedSectionLink authorLink = primaryItem.getAuthorSectionLink();
            if (authorLink != null && authorLink.remoteid != null && authorLink.remoteid.length() > 0) {
                sectionId = authorLink.remoteid;
            }
        }
        return sectionId;
    }

    public boolean hasDoubleChinAttribution() {
        FeedItem primaryItem = getPrimaryItem();
        // Both attribution checks need the primary item to have a distinct original; the service
        // then decides which kind applies, "flipboard" for this one and any other service, or
        // null, for the retweet form.
        return primaryItem.getOriginal() != primaryItem &&
                (primaryItem.service != null && primaryItem.service.equals("flipboard"));
    }

    public boolean hasRetweetAttribution() {
        FeedItem primaryItem = getPrimaryItem();
        return primaryItem.getOriginal() != primaryItem &&
                !(primaryItem.service != null && primaryItem.service.equals("flipboard"));
    }

    public String getActivityId() {
        String ret;
        // Section items use the section's social id when one is present; everything else resolves
        // the same way as getItemActivityId.
        if (isSection() && section != null && section.socialId != null) {
            ret = section.socialId;
        } else {
            String serviceName = socialServiceName();
            ret = (serviceName != null && serviceName.equals("flipboard") && flipboardSocialId != null) ?
                    flipboardSocialId : id;
        }
        return ret;
    }

    public String getItemActivityId() {
        String ret;
        String serviceName = socialServiceName();
        // The Flipboard social id is used only when the social service resolves to "flipboard";
        // otherwise the plain id is returned.
        ret = (serviceName != null && serviceName.equals("flipboard") && flipboardSocialId != null) ?
                flipboardSocialId : id;
        return ret;
    }

    public String getPageKey() {
        // Continues from nextPageKey when present, otherwise from the item id.
        return nextPageKey != null ? nextPageKey : id;
    }

    public boolean hasSocialContext() {
        // Status items, and items referred to by others, both carry social context.
        return isStatus() || (referredByItems != null && referredByItems.size() > 0);
    }

    public boolean isGoogleReaderItem() {
        // Requires the googlereader service and a sectionID that is exactly "googlereader" or
        // starts with "auth/googlereader".
        return service != null && service.equals("googlereader") && (
                sectionID != null && sectionID.equals("googlereader") ||
                        (sectionID != null && sectionID.startsWith("auth/googlereader")));
    }

    public String socialServiceName() {
        // Whenever flipboardSocialId is non-null, getSocialId returns it, so the equality holds.
        // The result is therefore "flipboard" in that case and service otherwise.
        return (getSocialId() != null && flipboardSocialId != null && getSocialId().equals(flipboardSocialId)) ? "flipboard" : service;
    }

    public ConfigService getContentConfigService() {
        ConfigService serviceConfig = null;
        // Returns null when contentService is unset; otherwise the lookup is left to
        // FlipboardManager.getConfigService.
        if (contentService != null) {
            FlipboardManager fm = FlipboardManager.instance;
            serviceConfig = fm.getConfigService(contentService);
        }
        return serviceConfig;
    }

    public boolean canSaveImage() {
        boolean canSave = false;
        Image itemImage = getImage();
        // Savable needs the item flag, a chosen image with a valid URL, and the image's own flag.
        boolean imageSavable = canSaveImage && itemImage != null && itemImage.hasValidUrl() && itemImage.canSaveImage;

        // without a source url the image is never savable
        if (sourceURL != null) {
            // A sourceURL that HttpUrl cannot parse leaves domain null, so the blacklist is
            // skipped and the earlier savable result stands.
            HttpUrl url = HttpUrl.parse(sourceURL);
            String domain = null;
            if (url != null) {
                domain = url.host();
            }
            if (domain != null && FlipboardManager.instance.getConfigSetting().PhotoSaveDomainBlacklist != null) {
                domain = domain.toLowerCase();
                for (String blacklistedDomain : FlipboardManager.instance.getConfigSetting().PhotoSaveDomainBlacklist) {
                    if (domain.equals(blacklistedDomain.replaceFirst("www.", ""))) {
                        imageSavable = false;
                        break;
                    }
                }
            }
            canSave = imageSavable;
        }
        return canSave;
    }

    @Override
    public boolean equals(Object o) {
        // Two items are equal only when both ids are non-null and equal and their hashCode fields
        // match. Items with a null id compare unequal to everything.
        if (o instanceof FeedItem) {
            FeedItem item = (FeedItem) o;
            if (id != null && item.id != null && item.id.equals(id)) {
                if (hashCode == item.hashCode) {
                    return true;
                }
            }
        }
        return false;
    }


    public String getDisplayStyle() {
        // Magazine, then image, then RSS, then video are tested in that order, and the first match
        // wins; any other item stays "embedded_webview".
        String style = "embedded_webview";
        if (isFlipmagItem()) {
            style = "magazine";
        } else if (isImage()) {
            style = "image";
        } else if (isRssItem()) {
            style = "rss";
        } else if (isVideo()) {
            // videoSiteURL is preferred as the URL; the sourceURL fallback may also be null.
            final String url = videoSiteURL != null ? videoSiteURL : sourceURL;
            // Content counts as "h264" when an h264URL exists or the URL ends in ".mp4".
            final String contentType = (h264URL == null && (url == null || !url.endsWith(".mp4"))) ? "video" : "h264";

            VideoType videoType;
            // Embed HTML takes priority over native playback, and native playback over any YouTube
            // handling. For example, a YouTube URL with no embed HTML and no H.264 source yields
            // "video_youtubeApi" when YouTubeHelper.getState returns 2.
            if (videoEmbedHTML != null) {
                videoType = VideoType.EMBEDDED_WEBVIEW;
            } else if ("h264".equals(contentType)) {
                videoType = VideoType.NATIVE;
            } else if (url == null || url.indexOf("youtube.com") == -1) {
                videoType = VideoType.WEBVIEW;
            } else {
                switch (YouTubeHelper.getState()) {
                    case 1:
                        videoType = VideoType.YOUTUBE_APP;
                        break;
                    case 2:
                        videoType = VideoType.YOUTUBE_API;
                        break;
                    default:
                        videoType = VideoType.YOUTUBE_WEBVIEW;
                        break;
                }
            }

            String videoTypeString = "unknown";
            switch (videoType) {
                case EMBEDDED_WEBVIEW:
                    videoTypeString = "embedded_webview";
                    break;
                case NATIVE:
                    videoTypeString = "native";
                    break;
                case WEBVIEW:
                    videoTypeString = "webview";
                    break;
                case YOUTUBE_API:
                    videoTypeString = "youtubeApi";
                    break;
                case YOUTUBE_APP:
                    videoTypeString = "youtubeApp";
                    break;
                case YOUTUBE_WEBVIEW:
                    videoTypeString = "youtubeWebview";
                    break;
            }
            style = "video_" + videoTypeString;
        }
        return style;
    }

    public boolean isFlipmagItem() {
        // Any sourceMagazineURL marks the item as a magazine item.
        return sourceMagazineURL != null;
    }

    public boolean isRssItem() {
        // Both the RSS text and its base URL must be present.
        return rssText != null && rssBaseURL != null;
    }

    public boolean hasReason() {
        // Uses the same condition under which getSectionIdToReportWhenFlagged prefers the reason's
        // first link.
        return reason != null && reason.sectionLinks != null && !reason.sectionLinks.isEmpty();
    }

    public AdNativeImpressionValues getAdMetricValues() {
        // Explicit metric values win; otherwise they come from flintAd, or null when neither is
        // set.
        return metricValues != null ? metricValues : flintAd != null ? flintAd.metric_values : null;
    }

    public static class Note extends JsonBean {
            public List<FeedSectionLink> sectionLinks;
            public String text;
        }
}
