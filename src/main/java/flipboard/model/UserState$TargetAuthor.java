package flipboard.model;

import flipboard.json.JsonBean;
import flipboard.toolbox.CommonUtils;

/**
 * Equal only when both service names are set and match ignoring space and case, and either IDs
 * match exactly or usernames match ignoring space and case. Two authors with no ID and no username
 * are never equal.
 */
public class UserState$TargetAuthor extends JsonBean {
    public String serviceName;

    public String authorID;

    public String authorUsername;

    public String authorDisplayName;

    @Override
    public boolean equals(Object object) {
        if (object instanceof UserState$TargetAuthor) {
            UserState$TargetAuthor other = (UserState$TargetAuthor) object;
            return other.serviceName != null && serviceName != null &&
                    CommonUtils.equalsIgnoreSpaceCase(other.serviceName, serviceName) &&
                    (other.authorID != null && authorID != null &&
                            other.authorID.equals(authorID) ||
                            other.authorUsername != null && authorUsername != null &&
                                    CommonUtils.equalsIgnoreSpaceCase(other.authorUsername, authorUsername));
        }
        return false;
    }
}
