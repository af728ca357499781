/*
 * Abstract JSON bean that implements ContentDrawerListItem with fixed defaults, so subclasses
 * override only what differs. Name and title share the title field, and the text getters return
 * their fields as stored. Folder status comes from getChildren, which returns null here, so an
 * item counts as a folder only when a subclass returns a list. Visibility lives in the invisible
 * field; the unread count is zero, the service is null, and editing is allowed.
 */
package flipboard.model;

import flipboard.json.JsonBean;

import java.util.List;

/**
 * Base class for json beans that can be shown in the content drawer list.
 */
public abstract class ContentDrawerListItemBase extends JsonBean implements ContentDrawerListItem {
    public String description;
    public String icon;
    public transient List<ContentDrawerListItem> children;
    public transient boolean invisible;
    public transient boolean clipRound = false;
    public String title;

    /**
     * Name is an alias for title: getName and setName both go through the title accessors, so
     * overriding those changes both.
     */
    @Override
    public String getName() {
        return getTitle();
    }

    public void setName(String name) {
        setTitle(name);
    }

    @Override
    public String getTitle() {
        return title == null ? null : title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getDescription() {
        return description == null ? null : description;
    }

    @Override
    public String getIcon() {
        return icon == null ? null : icon;
    }

    @Override
    public boolean isFolder() {
        return getChildren() != null;
    }

    @Override
    public String getTitleSuffix() {
        return null;
    }

    @Override
    public int getUnreadCount() {
        return 0;
    }

    @Override
    public boolean isDisabled() {
        return false;
    }

    @Override
    public boolean hideImageURL() {
        return false;
    }

    @Override
    public boolean isInvisible() {
        return invisible;
    }

    @Override
    public void setIsInvisible(boolean v) {
        invisible = v;
    }

    @Override
    public String getService() {
        return null;
    }

    @Override
    public boolean isVerified() {
        return false;
    }

    @Override
    public List<ContentDrawerListItem> getChildren() {
        return null;
    }

    @Override
    public boolean canEdit() {
        return true;
    }
}
