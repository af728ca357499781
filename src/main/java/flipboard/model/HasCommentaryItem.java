/*
 * Base for JSON beans that carry commentary and activity data and tell registered observers when
 * it changes. Subclasses implement setCommentary and setActivity and call notifyCommentaryChanged
 * with an int of their choosing. Observers are held only through weak references in a lazily
 * created synchronized list, so registering does not keep them alive. Cleared references are
 * dropped during removal and notification.
 */
package flipboard.model;

import flipboard.json.JsonBean;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class HasCommentaryItem extends JsonBean {
    public transient long                         activityExpires;
    public transient CommentaryResult.Item        commentary;
    protected transient volatile List<WeakReference<HasCommentaryItem.CommentaryChangedObserver>> commentaryChangedObservers;

    public void setCommentary(CommentaryResult.Item item) {
        setCommentary(item, true);
    }

    /**
     * Lazily creates an empty item through CommentaryResult.Item.make, so subclasses can write
     * into commentary without a null check.
     */
    protected void ensureCommentary() {
        if (commentary == null) {
            commentary = CommentaryResult.Item.make();
        }
    }

    public abstract void setActivity(CommentaryResult.Item activity, long expires);

    public abstract void setCommentary(CommentaryResult.Item commentary, boolean override);

    /**
     * Double-checked lazy creation: the volatile field lets the unlocked first check see a fully
     * built list, and the lock on this stops two threads from each creating a list and losing an
     * observer. Adding the same observer twice stores two references, and removeObserver later
     * drops both.
     */
    public void addObserver(HasCommentaryItem.CommentaryChangedObserver observer) {
        if (this.commentaryChangedObservers == null) {
            synchronized (this) {
                if (this.commentaryChangedObservers == null) {
                    this.commentaryChangedObservers = Collections.synchronizedList(new ArrayList<WeakReference<HasCommentaryItem.CommentaryChangedObserver>>(5));
                }
            }
        }
        this.commentaryChangedObservers.add(new WeakReference(observer));
    }

    public void removeObserver(HasCommentaryItem.CommentaryChangedObserver commentaryChangedObserver) {
        if (this.commentaryChangedObservers != null) {
            // Iterating a synchronized list needs a manual lock on the list itself. This pass also
            // prunes references whose observer was already collected.
            synchronized (this.commentaryChangedObservers) {
            Iterator iterator = this.commentaryChangedObservers.iterator();
            while (iterator.hasNext()) {
                HasCommentaryItem.CommentaryChangedObserver existing = (HasCommentaryItem.CommentaryChangedObserver) ((WeakReference) iterator.next()).get();
                if (existing == null || existing == commentaryChangedObserver) {
                    iterator.remove();
                }
            }
            }
        }
    }

    protected void notifyCommentaryChanged(int commentaryOrActivityChanged) {
        if (this.commentaryChangedObservers != null) {
            // Iterates a snapshot so an observer may add or remove observers from its callback
            // without disturbing the loop; dead references are removed from the live list instead
            // of the copy.
            Iterator iterator = new ArrayList(this.commentaryChangedObservers).iterator();
            while (iterator.hasNext()) {
                WeakReference ref = (WeakReference) iterator.next();
                HasCommentaryItem.CommentaryChangedObserver observer = (HasCommentaryItem.CommentaryChangedObserver) ref.get();
                if (observer != null) {
                    observer.onCommentaryChanged(this, commentaryOrActivityChanged);
                } else {
                    this.commentaryChangedObservers.remove(ref);
                }
            }
        }
    }

    public interface CommentaryChangedObserver {
        public void onCommentaryChanged(HasCommentaryItem hasCommentaryItem, int commentaryOrActivityChanged);
    }
}
