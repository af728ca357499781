package flipboard.model;

import android.support.v4.util.ArrayMap;

import flipboard.json.JsonBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Carries unknown JSON fields in _more so they round-trip unchanged.
 */
public class UserState$Data extends JsonBean implements PreserveUnknownElements {
    public List<TocSection> tocSections;

    public List<String> hiddenURLStrings;

    public List<UserState$MutedAuthor> mutedAuthors;

    /**
     * Starts non-null, unlike the other lists; the State copy constructor relies on this when
     * copying it without a null check.
     */
    public List<String> mutedSourceDomains = new ArrayList<String>();

    public Map<String, List<UserState$MutedAuthor>> mutedAuthorsForSectionIdentifiers;

    public List<String> selectedShareServices;

    public FLObject pushNotificationSettings;

    public List<String> emailAddressesForBugReporting;

    public String prominenceOverrideType;

    public FLObject _more;

    public List<String> flipboardCompanyFollowPromptBlacklist;

    /**
     * Creates the map lazily so callers can put into it directly.
     */
    Map<String, List<UserState$MutedAuthor>> getMutedAuthorsForSectionIdentifiers() {
        if (mutedAuthorsForSectionIdentifiers == null) {
            mutedAuthorsForSectionIdentifiers = new ArrayMap<>();
        }
        return mutedAuthorsForSectionIdentifiers;
    }

    List<String> getSelectedShareServices() {
        return selectedShareServices;
    }

    public List<UserState$MutedAuthor> getMutedAuthors() {
        if (mutedAuthors == null) {
            mutedAuthors = new ArrayList<>();
        }
        return mutedAuthors;
    }

    FLObject getPushNotificationSettings() {
        // Always returns a fresh object, never the stored one, and an empty one when none is
        // stored.
        return pushNotificationSettings == null ? new FLObject() : new FLObject(pushNotificationSettings);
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
