/*
 * Represents one linked service account: a UserService descriptor plus a Meta object of
 * per-account settings. The database constructor reads the descriptor as JSON, or rebuilds it from
 * legacy columns and migrates old metadata. Meta changes go through notifyMetaModified into a
 * debounced subject, which saves the account to the current user on an io thread. The account also
 * acts as a content drawer item with fixed values, and static helpers map the two subscription
 * service keys to alert string resources.
 */
package flipboard.service;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.json.JsonBean;
import flipboard.json.JsonUtils;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.FLObject;
import flipboard.model.UserService;
import flipboard.toolbox.CommonUtils;
import flipboard.toolbox.Format;
import flipboard.toolbox.rx.StateSubject;

import java.util.List;
import java.util.concurrent.TimeUnit;

public final class Account implements ContentDrawerListItem, StoredObject {
    public UserService userService;
    public Meta meta;
    int accountId;
    private final StateSubject<UserMessageEvent, User.Message> metaChangeSubject;

    public Account(final DatabaseHandler dbHandler) {
        // Chaining sets up a default Meta and the save subscription before any row data is read.
        this((UserService) null);
        accountId = dbHandler.getInt("id");

        final byte[] serviceData = dbHandler.getBlob("descriptor");
        // A descriptor blob marks a row already in JSON form; without one, the row is treated as
        // legacy and migrated.
        boolean regenerate = (serviceData != null);

        if (regenerate) {
            // Read the data from the JSON-encoded descriptor
            userService = JsonUtils.fromJson(serviceData, UserService.class);
        } else {
            // Read the data from the old non-encoded table row fields.
            userService = new UserService();
            userService.service = dbHandler.getString("service");
            userService.userid = dbHandler.getString("serviceId");
            userService.name = dbHandler.getString("name");
            userService.screenname = dbHandler.getString("screenName");
            userService.email = dbHandler.getString("email");
            userService.setProfileImage(dbHandler.getString("image"));
            userService.profileURL = dbHandler.getString("profile");
        }

        final byte[] metaData = dbHandler.getBlob("metaData");
        // metaData may be null, it's ok
        if (regenerate) {
            // Read the data from the JSON-encoded descriptor
            if (metaData != null) {
                // When no metadata blob exists, the default Meta from the chained constructor
                // stays in place.
                meta = JsonUtils.fromJson(metaData, Meta.class);
            }
        } else {
            // Migrate from possibly legacy binary data to the new json format.
            LazyMetadata lazyMeta = new LazyMetadata(this);
            lazyMeta.setMetadata(metaData);
            meta.isReadLaterService = lazyMeta.getMetadata().getBoolean("isReadLaterService", false);
            meta.selectedShareTargets = lazyMeta.getMetadata().getObject("selectedShareTargets");
            notifyMetaModified();
        }
    }

    public Account(UserService userService, boolean isReadLaterService) {
        this(userService);
        // A fresh Meta has the flag false, so this only notifies, and saves, when true is passed.
        if (meta.isReadLaterService != isReadLaterService) {
            meta.isReadLaterService = isReadLaterService;
            notifyMetaModified();
        }
    }

    public Account(UserService userService) {
        meta = new Meta();
        this.userService = userService;
        metaChangeSubject = new StateSubject<UserMessageEvent, User.Message>();
        // The 1000 ms debounce merges a burst of modifications into one save, which uses the last
        // event's user. On the io thread the account is stored through addAccount, and then the
        // modified flag is cleared.
        metaChangeSubject.observeOnly(User.Message.META_MODIFIED).debounce(1000, TimeUnit.MILLISECONDS)
                .observeOn(rx.schedulers.Schedulers.io())
                .subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        UserMessageEvent event = (UserMessageEvent) o;
                        event.user.addAccount(Account.this);
                        meta.modified = false;
                    }
                });
    }

    @Override
    public int getId() {
        return accountId;
    }

    @Override
    public String getKey() {
        return "accounts";
    }

    @Override
    public boolean equals(final Object o) {
        if (o instanceof Account) {
            final Account account = (Account) o;
            // Meta equality ignores tokens and the modified flag, so accounts that differ only
            // there are equal.
            return userService.equals(account.userService) && CommonUtils.equal(meta, account.meta);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int result = 5;
        // The hash uses the same two fields as equals, with 0 for a null field.
        result = result * 41 + ((userService != null) ? userService.hashCode() : 0);
        result = result * 41 + ((meta != null) ? meta.hashCode() : 0);
        return result;
    }

    public boolean matchesUser(String service, String id) {
        // Returns false when either argument is null; otherwise both the service and the user id
        // must match.
        return service != null && id != null &&
            service.equals(this.userService.service) && id.equals(this.userService.userid);
    }

    public String getUniqueKey() {
        // For service "s" and user id "42" the key is "s:42".
        return userService.service + ":" + userService.userid;
    }

    @Override
    public String getService() {
        return userService.service;
    }

    @Override
    public String toString() {
        return Format.format("Account[%s:%s: %s: meta=%s]", userService.service, userService.userid,
                userService.screenname, meta);
    }

    @Override
    public String getName() {
        return userService.name;
    }

    @Override
    public String getTitle() {
        return userService.name;
    }

    @Override
    public String getDescription() {
        return userService.screenname;
    }

    @Override
    public String getIcon() {
        return userService.getProfileImage();
    }

    @Override
    public void setTitle(String value) {
        // Accounts take their title from the service descriptor, so renaming is rejected with an
        // exception.
        throw new RuntimeException("Cannot set title on an account!");
    }

    @Override
    public void setIsInvisible(boolean value) {
    }


    @Override
    public boolean hideImageURL() {
        return false;
    }

    @Override
    public boolean isDisabled() {
        return false;
    }


    @Override
    public boolean isInvisible() {
        return false;
    }


    @Override
    public String getTitleSuffix() {
        return null;
    }

    @Override
    public List<ContentDrawerListItem> getChildren() {
        return null;
    }

    @Override
    public boolean isFolder() {
        return false;
    }

    @Override
    public boolean isVerified() {
        return false;
    }

    @Override
    public int getItemType() {
        return 2;
    }

    @Override
    public int getUnreadCount() {
        return 0;
    }

    public boolean hasPaidSubscription() {
        boolean paid = false;
        // Only the two subscription services can be paid. For them, any level other than "none",
        // including a missing level, counts as paid.
        if ("nytimes".equals(userService.service)) {
            paid = !"none".equals(userService.subscriptionLevel);
        } else if ("ft".equals(userService.service)) {
            paid = !"none".equals(userService.subscriptionLevel);
        }
        return paid;
    }

    public boolean hasFullAccess() {
        boolean hasAccess = false;
        if ("nytimes".equals(userService.service)) {
            // The first service grants access by device type: "all" or "smartphone" on phones, and
            // "all" or "tablet" otherwise.
            if (FlipboardApplication.instance.isPhone()) {
                hasAccess = "all".equals(userService.subscriptionLevel) ||
                        "smartphone".equals(userService.subscriptionLevel);
            } else {
                hasAccess = "all".equals(userService.subscriptionLevel) ||
                        "tablet".equals(userService.subscriptionLevel);
            }
        } else if ("ft".equals(userService.service)) {
            // The second service grants full access only at the "premium" level.
            hasAccess = "premium".equals(userService.subscriptionLevel);
        } else {
            // just be optimistic for any other services
            hasAccess = userService.subscriptionLevel != null &&
                    !"none".equals(userService.subscriptionLevel);
        }

        return hasAccess;
    }

    public static int getFreeUserLimitedMessageRes(String service) {
        // 0 is returned for services without a specific message, so callers must treat 0 as "no
        // resource".
        int result = 0;
        if ("nytimes".equals(service)) {
            result = R.string.nyt_limited_access_alert_message;
        } else if ("ft".equals(service)) {
            result = R.string.ft_login_free_user_limited_access_alert_message;
        }

        return result;
    }

    public static int getSubscriptionTitleRes(String service) {
        int result = 0;
        if ("nytimes".equals(service)) {
            result = R.string.subscription_required_alert_title;
        } else if ("ft".equals(service)) {
            result = R.string.upgrade_alert_title;
        }

        return result;
    }

    public static int getLimitedAccessMessageRes(String service) {
        int result = 0;
        if ("nytimes".equals(service)) {
            result = R.string.nyt_limited_access_alert_message;
        } else if ("ft".equals(service)) {
            result = R.string.ft_login_standard_user_limited_access_alert_message;
        }

        return result;
    }

    public static int getLimitedAccessTitleRes(String service, boolean hasPaidSubscription) {
        // The upgrade title is the default. The second service uses its own title only for users
        // without a paid subscription, and other services get 0.
        int result = R.string.upgrade_alert_title;
        if ("nytimes".equals(service)) {
            // use default title
        } else if ("ft".equals(service)) {
            if (!hasPaidSubscription) {
                result = R.string.ft_login_standard_user_limited_access_alert_title;
            }
        } else {
            result = 0;
        }

        return result;
    }

    public static boolean isSubscriptionService(String service) {
        // Only these two service keys count as subscription services, matching the branches of the
        // helpers above.
        return "nytimes".equals(service)
                || "ft".equals(service);
    }

    @Override
    public boolean canEdit() {
        return true;
    }

    public void notifyMetaModified() {
        // The flag is set even when there is no current user. In that case nothing is emitted, so
        // no save happens.
        meta.modified = true;
        final User currentUser = FlipboardManager.instance.currentUser;
        if (currentUser != null) {
            metaChangeSubject.emit(new UserMessageEvent(User.Message.META_MODIFIED, currentUser, null, this));
        }
    }

    /**
     * Settings stored per account. Only the read-later flag and share targets take part in
     * equality and hashing.
     */
    public static class Meta extends JsonBean {
        public boolean isReadLaterService;
        public FLObject selectedShareTargets;

        // OAuth2 tokens.
        @SuppressWarnings("UnusedDeclaration")
        public String accessToken;
        @SuppressWarnings("UnusedDeclaration")
        public String refreshToken;

        /**
         * Marks a save that has been queued but not yet done, and is cleared by the save
         * subscriber.
         */
        transient boolean modified;

        @Override
        public int hashCode() {
            int result = 7;
            result = result * 79 + (isReadLaterService ? 1 : 0);
            result = result * 79 + ((selectedShareTargets != null)? selectedShareTargets.hashCode() : 0);
            return result;
        }

        @Override
        public boolean equals(final Object o) {
            if (o instanceof Meta) {
                final Meta meta = (Meta) o;
                return meta.isReadLaterService == isReadLaterService && CommonUtils.equal(meta.selectedShareTargets, selectedShareTargets);
            } else {
                return false;
            }
        }
    }
}
