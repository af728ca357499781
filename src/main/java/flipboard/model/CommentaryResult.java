/*
 * Holds social activity results: each Item carries counts of likes, shares, comments and generic
 * activity, the commentary objects themselves, paging keys and metrics. Item's setters keep the
 * commentary list and its matching count in step when the given account likes, shares or comments.
 * withActivity merges commentary from one item into another. Most Item methods require a non-null
 * commentary list; make() creates an item whose lists start empty.
 */
package flipboard.model;

import java.util.List;
import flipboard.json.JsonBean;
import flipboard.service.Account;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class CommentaryResult extends FlapObjectResult {
    public List<CommentaryResult.Item> items;

    public List<Metric> getProfileMetrics() {
        // Profile metrics come from the first item only; the result is null when there are no
        // items.
        return items != null && !items.isEmpty() ? items.get(0).profileMetrics : null;
    }

    public static class Item extends JsonBean {
        public String id;
        public int likeCount;
        public int commentCount;
        public int shareCount;
        public int genericCount;
        public int authorFollowerCount;
        public int subscribersCount;
        /**
         * like, share, comment
         */
        public String likesPageKey;
        public String sharesPageKey;
        public String commentsPageKey;
        public List<String> metrics;
        public List<Commentary> commentary;
        public List<FeedItem> inReplyToChain;
        public List<Metric> profileMetrics;
        public long ttl;

        /**
         * Fresh items start with empty commentary and reply lists, whereas JSON-bound items may
         * lack them.
         */
        public static CommentaryResult.Item make() {
            final CommentaryResult.Item activity = new Item();
            activity.commentary = new ArrayList<>();
            activity.inReplyToChain = new ArrayList<>();
            return activity;
        }

        /**
         * Adds any commentary from this item that isn't already in the other one.
         * Commentary is compared by its toString().
         *
         * @param newActivity the item that receives the commentary
         * @return the item with merged commentary
         */
        public CommentaryResult.Item withActivity(CommentaryResult.Item newActivity) {
            // The receiver's commentary keys go into a set first, so entries from this item whose
            // toString already appears are skipped. New entries are appended after the existing
            // ones, and newActivity itself is modified and returned.
            final Set<String> stringSet = new HashSet<String>(newActivity.commentary.size());
            for (Commentary comment : newActivity.commentary) {
                stringSet.add(comment.toString());
            }
            for (Commentary comment : this.commentary) {
                if (stringSet.add(comment.toString())) {
                    newActivity.commentary.add(comment);
                }
            }
            return newActivity;
        }

        public void setLiked(boolean on, Account account) {
            // Acts only when the requested state differs from the current one, so repeated calls
            // never change likeCount twice.
            if (on != isLiked(account)) {
                if (!on) {
                    for (final Iterator<Commentary> iter = commentary.iterator(); iter.hasNext(); ) {
                        Commentary commentary = iter.next();
                        // Removes only the first like that belongs to the account and decrements
                        // the count once.
                        if ("like".equals(commentary.type) &&
                                account.matchesUser(commentary.service, commentary.userid)) {
                            iter.remove();
                            likeCount--;
                            break;
                        }
                    }
                } else {
                    // A new like goes to the front of the list, with dateCreated set to the
                    // current time in seconds.
                    Commentary like = new Commentary().fromAccount("like", null, account);
                    commentary.add(0, like);
                    likeCount++;
                }
            }
        }

        public void setShared(boolean on, Account account) {
            // Mirrors setLiked for shares, keeping shareCount in step with the list.
            if (on != isShared(account)) {
                if (!on) {
                    for (final Iterator<Commentary> iter = commentary.iterator(); iter.hasNext(); ) {
                        Commentary share = iter.next();
                        if ("share".equals(share.type) &&
                                account.matchesUser(share.service, share.userid)) {
                            iter.remove();
                            shareCount--;
                            break;
                        }
                    }
                } else {
                    Commentary share =
                            new Commentary().fromAccount(String.valueOf("share"), null, account);
                    commentary.add(0, share);
                    shareCount++;
                }
            }
        }

        public Commentary addComment(String comment, Account Account) {
            final Commentary newComment =
                    new Commentary().fromAccount("comment", comment, Account);
            // Unlike setLiked, there is no duplicate check; every call adds a comment at the front
            // and increments commentCount.
            newComment.canDelete = false;
            commentary.add(0, newComment);
            commentCount++;
            return newComment;
        }

        public void removeComment(Commentary comment) {
            // The count drops only if the comment was actually found and removed by equals.
            if (commentary.remove(comment)) {
                commentCount--;
            }
        }

        public boolean isLiked(Account Account) {
            // A null account never counts as having liked.
            if (Account != null) {
                for (final Iterator<Commentary> iter = commentary.iterator(); iter.hasNext(); ) {
                    Commentary Commentary = iter.next();
                    if ("like".equals(Commentary.type)
                            && Account.matchesUser(Commentary.service, Commentary.userid)) {
                        return true;
                    }
                }
            }
            return false;
        }

        public boolean isShared(Account Account) {
            if (Account != null) {
                for (final Iterator<Commentary> iter = commentary.iterator(); iter.hasNext(); ) {
                    Commentary Commentary = iter.next();
                    if ("share".equals(Commentary.type)
                            && Account.matchesUser(Commentary.service, Commentary.userid)) {
                        return true;
                    }
                }
            }
            return false;
        }

        public boolean anyActivity() {
            // True if any count is positive, or if the list holds entries even when every count is
            // zero.
            return commentCount + likeCount + shareCount + genericCount > 0 || commentary.size() > 0;
        }

        /**
         * Checks whether the counts or metrics differ from those of the other item.
         */
        public boolean hasChanged(CommentaryResult.Item other) {
            // Compares only the counts and the metrics list; changes in commentary contents or
            // page keys are not detected. Null metrics on both sides count as equal.
            return commentCount != other.commentCount || likeCount != other.likeCount
                    || shareCount  != other.shareCount || genericCount != other.genericCount
                    || (metrics == null ? other.metrics != null : !metrics.equals(other.metrics));
        }

        public int getCountForType(String type) {
            final int count;
            // Keys are plural ("likes", "shares", "comments"), unlike the commentary type values
            // "like" and "share". Any other key throws IllegalArgumentException, and a null key
            // throws NullPointerException from the string switch.
            switch (type) {
                case "likes":
                    count = likeCount;
                    break;
                case "shares":
                    count = shareCount;
                    break;
                case "comments":
                    count = commentCount;
                    break;
                default:
                    throw new IllegalArgumentException("Invalid type - " + type);
            }
            return count;
        }

        public String getPageKeyForType(String type) {
            final String pageKey;
            // Uses the same plural keys and failure behavior as getCountForType.
            switch (type) {
                case "likes":
                    pageKey = likesPageKey;
                    break;
                case "shares":
                    pageKey = sharesPageKey;
                    break;
                case "comments":
                    pageKey = commentsPageKey;
                    break;
                default:
                    throw new IllegalArgumentException("Invalid type - " + type);
            }
            return pageKey;
        }
    }
}
