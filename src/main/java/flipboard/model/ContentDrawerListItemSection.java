/*
 * Abstract drawer bean for sections that exposes its own service, verified flag and unread count.
 * It prefers its own title suffix and image URL over the base values when those are set.
 */
package flipboard.model;

/**
 * Base JsonBean for showing sections in the drawer.
 */
public abstract class ContentDrawerListItemSection extends ContentDrawerListItemBase {
    public String titleSuffix;
    public String service;
    public String unreadRemoteid;
    public String sectionTitle;
    public String imageURL;
    public Object remoteid;
    public int unreadCount;
    public boolean showLogotypeImage;
    public boolean verified;
    public boolean _private;
    public boolean enumerated;

    @Override
    public String getTitleSuffix() {
        return titleSuffix == null ? super.getTitleSuffix() : titleSuffix;
    }

    @Override
    public String getService() {
        return service;
    }

    @Override
    public boolean isVerified() {
        return verified;
    }

    @Override
    public int getUnreadCount() {
        return unreadCount;
    }


    /**
     * A non-null imageURL wins; otherwise the icon field from the base class is returned.
     */
    @Override
    public String getIcon() {
        return imageURL == null ? super.getIcon() : imageURL;
    }
}
