/*
 * Push notification payload read from JSON, with helpers that turn it into display text.
 * getContentTitle and getContentText build the title and body from the payload and its group.
 * isOfKnownType decides whether the body comes from a localized template or the raw alert.
 * Actor.isMuted checks the actor against the current user's muted authors.
 */
package flipboard.model;

import android.content.Context;
import android.text.TextUtils;

import flipboard.app.R;
import flipboard.json.JsonBean;
import flipboard.service.FlipboardManager;

import java.util.Arrays;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import flipboard.service.User;

public class NotificationMessage extends JsonBean {
    public String serviceMsgId;
    public long   dateSent;
    public String alert;
    public String pinnedItemId;
    public String actionURL;
    public String ignoreUid;
    public String smallImage;
    public String largeImage;
    public String flab_experiment_id;
    public String flab_cell_id;
    public long   expireAt;
    public String uid;
    public String title;
    public String usage_event_type;

    // group notifications
    public NotificationMessage.Group group = new NotificationMessage.Group();

    public String getContentTitle(Context context) {
        String contentTitle;

        // default to App Name
        if (TextUtils.isEmpty(title)) {
            contentTitle = context.getString(R.string.flipboard_app_title);
        } else {
            contentTitle = title;
        }

        // if beta, append " beta" to contentTitle.
        if (FlipboardManager.instance.isDebug) {
            // Driven by FlipboardManager.instance.isDebug: a title News shows as News beta, and an
            // empty title gives the app name plus the suffix.
            contentTitle += " beta";
        }

        return contentTitle;
    }

    public String getContentText(Context context) {
        String contentText = null;
        // if we know the type group type, set the text
        if (isOfKnownType()) {
            // Both known types need group.actor set, since its name fills the template's argument.
            switch (group.type) {
                case NotificationMessage.Group.GROUP_TYPE_FOLLOWED:
                    contentText = context.getString(R.string.notification_title_followed, group.actor.name);
                    break;
                case NotificationMessage.Group.GROUP_TYPE_SHARED:
                    contentText = context.getString(R.string.notification_title_shared, group.actor.name);
                    break;
            }
        }
        // otherwise show default
        else {
            // The raw alert text, which may itself be null.
            contentText = alert;
        }
        return contentText;
    }

    public boolean isOfKnownType() {
        // A null or unrecognized group.type gives false, sending getContentText to the alert.
        return Arrays.asList(new String[]{NotificationMessage.Group.GROUP_TYPE_FOLLOWED, NotificationMessage.Group.GROUP_TYPE_SHARED}).contains(group.type);
    }

    /**
     * A notification's group: a type string, which the GROUP_TYPE_ constants match for templated
     * text, and the actor it names.
     */
    public static class Group {
        public static final String GROUP_TYPE_FOLLOWED = "followedYou";
        public static final String GROUP_TYPE_SHARED   = "sharedWithYou";

        public String type;
        public NotificationMessage.Group.Actor actor;

        @Retention(RetentionPolicy.SOURCE)
        public @interface GroupType {}

        public static class Actor {
            public String image;
            public String name;
            public long uid;

            public boolean isMuted() {
                // Compares the uid's decimal string with each muted author's ID, so uid 42 matches
                // authorID 42. currentUser must be set, while missing user state or data just
                // gives false.
                FlipboardManager flipboardManager = FlipboardManager.instance;
                User user = flipboardManager.currentUser;
                String authorId = String.valueOf(uid);

                if (authorId != null && user.userState != null && user.userState.state != null
                        && user.userState.state.data != null) {
                    for (UserState.MutedAuthor mutedAuthor : user.userState.state.data.getMutedAuthors()) {
                        if (authorId.equals(mutedAuthor.authorID)) {
                            return true;
                        }
                    }
                }

                return false;
            }
        }
    }
}
