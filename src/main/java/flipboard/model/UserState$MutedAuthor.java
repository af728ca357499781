package flipboard.model;

import flipboard.toolbox.CommonUtils;

/**
 * Equality matches TargetAuthor: same service ignoring space and case, plus equal ID or username
 * ignoring space and case. No hashCode is overridden, so hash-based collections may not find equal
 * authors.
 */
public class UserState$MutedAuthor extends UserState$TargetAuthor implements PreserveUnknownElements {
    public FLObject _more;

    @Override
    public boolean equals(Object object) {
        if (object instanceof UserState$MutedAuthor) {
            UserState$MutedAuthor other = (UserState$MutedAuthor) object;
            return other.serviceName != null && serviceName != null &&
                    CommonUtils.equalsIgnoreSpaceCase(other.serviceName, serviceName) &&
                    (other.authorID != null && authorID != null &&
                            other.authorID.equals(authorID) ||
                            other.authorUsername != null && authorUsername != null &&
                                    CommonUtils.equalsIgnoreSpaceCase(other.authorUsername, authorUsername));
        }
        return false;
    }

    @Override
    public FLObject getUnknownElements() {
        return _more;
    }

    @Override
    public void setUnknownElements(FLObject unknownElements) {
        _more = unknownElements;
    }
}
