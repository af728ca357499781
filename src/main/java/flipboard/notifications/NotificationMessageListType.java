/*
 * A type token for ArrayList<NotificationMessage>, so JSON code can name the generic list type.
 */
package flipboard.notifications;

import flipboard.json.TypeToken;
import flipboard.model.NotificationMessage;

import java.util.ArrayList;

public final class NotificationMessageListType extends TypeToken<ArrayList<NotificationMessage>> {
}
