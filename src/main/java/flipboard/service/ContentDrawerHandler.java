/*
 * Holds the content drawer's item list and tells UI observers when it changes. When the first
 * observer is added before loading, a CollateSectionsThread starts; that thread and
 * ContentGuideListener fill items and set loaded. Observers added later get the list at once.
 * combineBricks regroups sections with two or three bricks per row so they share one row entry,
 * and it is applied to the list after each content guide load.
 */
package flipboard.service;

import android.content.Context;

import flipboard.app.R;
import flipboard.model.ConfigSection;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.ContentDrawerListItemHeader;
import flipboard.model.DualBrick;
import flipboard.model.TripleBrick;
import flipboard.toolbox.Observer;
import flipboard.toolbox.ValueObservable;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ContentDrawerHandler {
    public static final Log log = Log.getLog("contentdrawerhandler");
    /**
     * Starts true. SectionsAndAccountObserver clears it when an account is added or a Flipboard
     * account logs in.
     */
    public boolean noAccountAdded = true;
    /** The content guide shows the sections of the app itself (set while it is open). */
    public boolean showFlipboardSections;
    final ValueObservable<ContentDrawerHandler, ContentDrawerHandler.ContentDrawerHandlerMessage, Object> observable;
    /**
     * A synchronized list that is also the lock and wait/notify monitor shared by the loader
     * thread and ContentGuideListener. Index 0 is the "add more favorites" header.
     */
    public List<ContentDrawerListItem> items;
    Context context;
    /**
     * Set true once ContentGuideListener has finished with the list, including when the guide data
     * was unusable. The loader thread waits for it.
     */
    boolean loaded;
    private boolean loadStartedByObserver;

    public ContentDrawerHandler(Context context) {
        this.context = context;
        this.observable = new ValueObservable<>(this);
        this.items = Collections.synchronizedList(new ArrayList<>());
        this.items.add(0, new ContentDrawerListItemHeader(context.getResources().getString(R.string.add_more_favorites_title), context.getResources().getString(R.string.add_more_favorites_title)));
        // Subscribes so that section, magazine and account events from FlipboardManager are
        // relayed to this handler's observers.
        FlipboardManager.instance.addObserver(new SectionsAndAccountObserver(this));
    }

    public final void removeObserver(Observer<ContentDrawerHandler, ContentDrawerHandler.ContentDrawerHandlerMessage, Object> observer) {
        this.observable.removeObserver(observer);
    }

    public final void addObserver(Observer<ContentDrawerHandler, ContentDrawerHandler.ContentDrawerHandlerMessage, Object> observer) {
        this.observable.addObserver(observer);
        // A new observer gets TOPLEVEL_INVALIDATED right away: with the list when loaded,
        // otherwise with null as the value.
        if (this.loaded) {
            observer.onNotify(this, ContentDrawerHandler.ContentDrawerHandlerMessage.TOPLEVEL_INVALIDATED, this.items);
            return;
        }
        observer.onNotify(this, ContentDrawerHandler.ContentDrawerHandlerMessage.TOPLEVEL_INVALIDATED, null);
        // Only the first observer added before loading finishes starts a loader thread.
        if (!this.loadStartedByObserver) {
            this.loadStartedByObserver = true;
            loadSections();
        }
    }

    /**
     * If already loaded, reports the current list to all observers. Otherwise it starts a new
     * loader thread on each call; that call returns at once, and the thread reports when loading
     * completes.
     */
    public final void loadSections() {
        if (this.loaded) {
            this.observable.notifyObservers(ContentDrawerHandler.ContentDrawerHandlerMessage.TOPLEVEL_INVALIDATED, this.items);
        } else {
            new CollateSectionsThread(this).start();
        }
    }

    /**
     * Merges consecutive sections with two or three bricks per row into a single
     * combined brick and clears subheads that repeat the previous section's one.
     */
    public static <T extends ContentDrawerListItem> List<T> combineBricks(List<T> list) {
        // Collects sections that were absorbed into a neighbour's combined brick. They are removed
        // only after the loop, so indices stay valid during the scan.
        List merged = new ArrayList();
        String lastSubhead = null;
        int i = 0;
        while (i < list.size()) {
            ContentDrawerListItem contentDrawerListItem = list.get(i);
            ContentDrawerListItem nextItem = i + 1 < list.size() ? list.get(i + 1) : null;
            if (contentDrawerListItem != null && contentDrawerListItem.getItemType() == ContentDrawerListItem.ITEM_TYPE_CONFIG_SECTION) {
                ConfigSection configSection = (ConfigSection) contentDrawerListItem;
                if (configSection.brick != null) {
                    if (configSection.brick.perRow == 2) {
                        // Worked example: for perRow-2 sections A, B, C, A gets a DualBrick whose
                        // child is B's brick. B is dropped, and C starts its own DualBrick with no
                        // child.
                        DualBrick dualBrick = new DualBrick();
                        dualBrick.setBrick(configSection.brick);
                        if (nextItem != null && nextItem.getItemType() == ContentDrawerListItem.ITEM_TYPE_CONFIG_SECTION) {
                            ConfigSection childSection = (ConfigSection) nextItem;
                            if (childSection.brick != null && childSection.brick.perRow == 2) {
                                dualBrick.childBrick = childSection.brick;
                                dualBrick.childBrick.section = childSection;
                                merged.add(nextItem);
                                i++;
                            }
                        }
                        configSection.brick = dualBrick;
                    } else if (configSection.brick.perRow == 3) {
                        // Worked example: for consecutive perRow-3 sections A, B, C, D, A's brick
                        // becomes a TripleBrick with B and C as its second and third columns. i
                        // moves past C, and D starts a new TripleBrick.
                        TripleBrick tripleBrick = new TripleBrick();
                        tripleBrick.setBrick(configSection.brick);
                        if (nextItem != null && nextItem.getItemType() == ContentDrawerListItem.ITEM_TYPE_CONFIG_SECTION) {
                            ConfigSection secondSection = (ConfigSection) nextItem;
                            if (secondSection.brick != null && secondSection.brick.perRow == 3) {
                                tripleBrick.secondColumn = secondSection.brick;
                                tripleBrick.secondColumn.section = secondSection;
                                merged.add(nextItem);
                                i++;
                            }
                        }
                        // This is read again because i may have advanced. If the second section
                        // was not merged, this is the same item that already failed the check, so
                        // a third column is filled only after a second.
                        ContentDrawerListItem thirdItem = i + 1 < list.size() ? list.get(i + 1) : null;
                        if (thirdItem != null && thirdItem.getItemType() == ContentDrawerListItem.ITEM_TYPE_CONFIG_SECTION) {
                            ConfigSection thirdSection = (ConfigSection) thirdItem;
                            if (thirdSection.brick != null && thirdSection.brick.perRow == 3) {
                                tripleBrick.thirdColumn = thirdSection.brick;
                                tripleBrick.thirdColumn.section = thirdSection;
                                merged.add(thirdItem);
                                i++;
                            }
                        }
                        configSection.brick = tripleBrick;
                    }
                }
                // Subheads "News", "News", "Sports" become "News", null, "Sports". lastSubhead
                // changes only when a subhead differs, and sections merged into a brick are
                // skipped and keep their subheads.
                if (lastSubhead != null && lastSubhead.equals(configSection.subhead)) {
                    configSection.subhead = null;
                } else {
                    lastSubhead = configSection.subhead;
                }
            }
            // Folder children are combined in place. The result is ignored because it is the same
            // list instance.
            if (contentDrawerListItem.getItemType() == ContentDrawerListItem.ITEM_TYPE_CONFIG_FOLDER && contentDrawerListItem.getChildren() != null) {
                combineBricks(contentDrawerListItem.getChildren());
            }
            i++;
        }
        // removeAll drops the merged items from the list passed in, and that same list is
        // returned.
        list.removeAll(merged);
        return list;
    }

    public enum ContentDrawerHandlerMessage {
        TOPLEVEL_INVALIDATED,
        FAIL_FETCH_SECTIONS,
        SECTIONS_INVALIDATED,
        SECTIONS_RESET,
        FLIPBOARD_ACCOUNT_UPDATED,
        FLIPBOARD_ACCOUNT_LOGGED_IN;
    }
}
