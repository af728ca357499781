/*
 * Keeps a user's saved settings (hidden URLs, authors muted overall or per section, chosen share
 * services, push notification settings and table-of-contents sections) inside a State whose Data
 * holds the containers. UserState's mutators edit state.data in place and raise the modified flag
 * when they change something. The copy constructor goes through State(State), which puts the lists
 * and the section map into new containers and fills any missing ones with empty containers.
 * MutedAuthor.equals decides which authors count as duplicates when muting and which entries are
 * removed when unmuting.
 */
package flipboard.model;

import java.util.ArrayList;
import java.util.List;
import android.support.v4.util.ArrayMap;
import flipboard.json.JsonBean;
import java.util.Map;
import flipboard.toolbox.CommonUtils;
import flipboard.json.JsonUtils;
import flipboard.json.TypeToken;
import java.util.HashMap;

public class UserState extends FlapObjectResult {
    static final String USER = "user";

    /**
     * Every constructor leaves this as USER, including the copy and UserInfo constructors, since
     * neither assigns it.
     */
    public String type = USER;

    public String revision;
    /**
     * Set to true by the mutators below when they change data; nothing in this class ever sets it
     * back to false.
     */
    public transient boolean modified;

    public int userid;

    public UserState.State state;

    public UserStatistics statistics;

    /**
     * True only when no State is attached, as after the no-argument constructor; a State whose
     * data lists are all empty still counts as non-empty.
     */
    public boolean empty() {
        return state == null;
    }

    /**
     * Only the state is copied, so revision, userid, statistics and modified keep their defaults;
     * a null argument gives a fresh State with empty hidden-URL, muted-author and section
     * containers.
     */
    public UserState(UserState userState) {
        state = new UserState.State(userState == null ? null : userState.state); // make a copy of it
    }

    public UserState(UserInfo userInfo) {
        // The first state is assigned by reference, so changes made through this object show in
        // the user info's state as well.
        state = userInfo.get().states.get(0);
    }

    /**
     * Leaves state null, so state must be assigned before any mutator is called.
     */
    public UserState() {

    }

    /**
     * Creates the hidden list when the state has none; duplicates are still added.
     */
    public boolean addHiddenURL(String URL) {
        if (state.data.hiddenURLStrings == null) {
            state.data.hiddenURLStrings = new ArrayList<>();
        }
        boolean added = state.data.hiddenURLStrings.add(URL);
        if (added) {
            modified = true;
        }
        return added;
    }

    public boolean isHiddenURL(String URL) {
        // Each level is checked for null, so a missing state, data or list reads as not hidden;
        // matching uses String.equals, so case and every character count.
        return state != null && state.data != null && state.data.hiddenURLStrings != null && state.data.hiddenURLStrings.contains(URL);
    }

    public void addSection(TocSection section) {
        // Leaves modified unchanged and needs tocSections to be non-null, which State(State) and
        // applySectionPages provide.
        state.data.tocSections.add(section);
    }

    public boolean muteAuthors(List<UserState.MutedAuthor> authors, String sectionIdentifier) {
        List<UserState.MutedAuthor> mutedAuthors;
        // A section identifier selects that section's list, creating and storing an empty one on
        // first use so the additions land in the map; null selects the global list, which
        // getMutedAuthors creates if missing.
        if (sectionIdentifier != null) {
            mutedAuthors = state.data.getMutedAuthorsForSectionIdentifiers().get(sectionIdentifier);
            if (mutedAuthors == null) {
                mutedAuthors = new ArrayList<UserState.MutedAuthor>();
                // The field is used directly because the getter call above has already created the
                // map if it was null.
                state.data.mutedAuthorsForSectionIdentifiers.put(sectionIdentifier, mutedAuthors);
            }
        } else {
            mutedAuthors = state.data.getMutedAuthors();
        }
        int count = 0;
        for (UserState.MutedAuthor author : authors) {
            // An author is taken only with a service name and an ID or username, since
            // MutedAuthor.equals never matches one without them; duplicates by that equals are
            // skipped, so muting [A, A] adds one entry and returns true.
            if ((author.authorID != null ||
                    author.authorUsername != null)
                    && author.serviceName != null) {
                if (!mutedAuthors.contains(author)) {
                    mutedAuthors.add(author);
                    count++;
                }
            }
        }
        // Sets the flag only when something was muted, so an earlier modification is kept.
        modified |= (count > 0);
        return count > 0;
    }

    public boolean unmuteAuthors(List<UserState.MutedAuthor> authors, String sectionIdentifier) {
        List<UserState.MutedAuthor> mutedAuthors;
        // Nothing is created here: with a section identifier but no map, the global list is used
        // instead, and a section with no list removes nothing and returns false.
        if (sectionIdentifier != null && state.data.mutedAuthorsForSectionIdentifiers != null) {
            mutedAuthors = state.data.mutedAuthorsForSectionIdentifiers.get(sectionIdentifier);
        } else {
            mutedAuthors = state.data.mutedAuthors;
        }
        int count = 0;
        if (mutedAuthors != null) {
            for (UserState.MutedAuthor author : authors) {
                // Each call takes out at most one entry that MutedAuthor.equals matches.
                if (mutedAuthors.remove(author)) {
                    count++;
                }
            }
        }
        // Same as in muteAuthors: the flag is set only when something was removed.
        modified |= (count > 0);
        return count > 0;
    }

    public boolean isAuthorMuted(UserState.MutedAuthor targetAuthor, String sectionIdentifier) {
        if (state == null || state.data == null) {
            return false;
        }
        // The global list is checked first and applies to every section; for example, an author
        // muted only in section s gives false for a null identifier and true for s.
        if (state.data.mutedAuthors != null && state.data.mutedAuthors.contains(targetAuthor)) {
            return true;
        } else if (sectionIdentifier != null && state.data.mutedAuthorsForSectionIdentifiers != null) {
            List<UserState.MutedAuthor> mutedAuthors = state.data.mutedAuthorsForSectionIdentifiers.get(sectionIdentifier);
            return mutedAuthors != null && mutedAuthors.contains(targetAuthor);
        }
        return false;
    }

    public int getRevision() {
        // Expects state to be set; see State.getRevision for how the string is read.
        return state.getRevision();
    }

    public List<String> getSelectedShareServices() {
        // Returns the stored list itself, possibly null, so editing it changes the state without
        // raising modified.
        return state.data.getSelectedShareServices();
    }

    public void setSelectedShareServices(List<String> selectedShareServices) {
        // Stores the given list by reference and marks modified even when the contents are
        // unchanged.
        state.data.selectedShareServices = selectedShareServices;
        modified = true;
    }

    public FLObject getPushNotificationSettings() {
        // Null only when data is missing; with data but no stored settings, Data returns a new
        // empty FLObject instead of null.
        return state.data != null ? state.data.getPushNotificationSettings() : null;
    }

    public void setPushNotificationSettings(FLObject settings) {
        // With no state or data this does nothing and leaves modified as it was.
        if (state != null && state.data != null) {
            state.data.pushNotificationSettings = settings;
            modified = true;
        }
    }

    /**
     * Its getters create missing containers on first use, so UserState can add to them without its
     * own null checks.
     */
    public static class Data extends JsonBean implements PreserveUnknownElements {
        public List<TocSection> tocSections;

        public List<String> hiddenURLStrings;

        public List<UserState.MutedAuthor> mutedAuthors;

        /**
         * Starts as an empty list; State(State) copies this list without a null check.
         */
        public List<String> mutedSourceDomains = new ArrayList<String>();

        /**
         * Keys are section identifiers; the lists hold authors muted only in that section, on top
         * of mutedAuthors.
         */
        public Map<String, List<UserState.MutedAuthor>> mutedAuthorsForSectionIdentifiers;

        public List<String> selectedShareServices;

        public FLObject pushNotificationSettings;

        public List<String> emailAddressesForBugReporting;

        public String prominenceOverrideType;

        public FLObject _more;

        public List<String> flipboardCompanyFollowPromptBlacklist;

        public UserState.MuteStatus muteStatus;

        /**
         * The created ArrayMap is stored, so later calls and direct field reads see the same map.
         */
        Map<String, List<UserState.MutedAuthor>> getMutedAuthorsForSectionIdentifiers() {
            if (mutedAuthorsForSectionIdentifiers == null) {
                mutedAuthorsForSectionIdentifiers = new ArrayMap<>();
            }
            return mutedAuthorsForSectionIdentifiers;
        }

        List<String> getSelectedShareServices() {
            return selectedShareServices;
        }

        public List<UserState.MutedAuthor> getMutedAuthors() {
            if (mutedAuthors == null) {
                mutedAuthors = new ArrayList<>();
            }
            return mutedAuthors;
        }

        FLObject getPushNotificationSettings() {
            // Never returns null: a missing value yields a new empty FLObject, otherwise a new
            // FLObject built from the stored one.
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

    public static class TargetAuthor extends JsonBean {
        public String serviceName;

        public String authorID;

        public String authorUsername;

        public String authorDisplayName;

        /**
         * Equal when both service names are present and match by equalsIgnoreSpaceCase, and either
         * both IDs are present and equal exactly or both usernames are present and match by
         * equalsIgnoreSpaceCase. With the same service, IDs 1 and 2 and matching usernames, the ID
         * test fails but the username test passes, so the authors are equal. An author without a
         * service name equals nothing, not even itself.
         */
        @Override
        public boolean equals(Object object) {
            if (object instanceof UserState.TargetAuthor) {
                UserState.TargetAuthor other = (UserState.TargetAuthor) object;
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

    public static class State extends JsonBean {
        public String type;

        public UserState.Data data;

        public long dateModified;

        public String revision;

        public boolean unmodified;

        public State() {
        }

        /**
         * Always builds a new Data; selectedShareServices, muteStatus and unmodified are not
         * carried over, and tocSections ends up empty whatever the source held.
         */
        public State(UserState.State originalState) {
            data = new UserState.Data();
            if (originalState != null) {
                type = originalState.type;
                dateModified = originalState.dateModified;
                revision = originalState.revision;
                if (originalState.data != null) {
                    if (originalState.data.hiddenURLStrings != null) {
                        data.hiddenURLStrings = new ArrayList<>(originalState.data.hiddenURLStrings);
                    }
                    if (originalState.data.mutedAuthors != null) {
                        data.mutedAuthors = new ArrayList<>(originalState.data.mutedAuthors);
                    }
                    // Needs the source's mutedSourceDomains to be non-null, as the Data field
                    // initializer makes it.
                    data.mutedSourceDomains = new ArrayList<>(originalState.data.mutedSourceDomains);
                    if (originalState.data.mutedAuthorsForSectionIdentifiers != null) {
                        // The map is new, but its per-section lists are the source's own list
                        // objects.
                        data.mutedAuthorsForSectionIdentifiers = new HashMap<>(originalState.data.mutedAuthorsForSectionIdentifiers);
                    }
                    // Push settings, bug-report addresses and prominence type are assigned by
                    // reference; only _more is cloned.
                    data.pushNotificationSettings = originalState.data.pushNotificationSettings;
                    data.emailAddressesForBugReporting = originalState.data.emailAddressesForBugReporting;
                    data.prominenceOverrideType = originalState.data.prominenceOverrideType;
                    if (originalState.data._more != null) {
                        data._more = (FLObject) originalState.data._more.clone();
                    }
                    if (originalState.data.flipboardCompanyFollowPromptBlacklist != null) {
                        data.flipboardCompanyFollowPromptBlacklist = new ArrayList<>(originalState.data.flipboardCompanyFollowPromptBlacklist);
                    }
                }
            }
            // Whatever the source held, these three containers end up non-null, so muteAuthors,
            // unmuteAuthors and isAuthorMuted always find them.
            if (data.hiddenURLStrings == null) {
                data.hiddenURLStrings = new ArrayList<>();
            }
            if (data.mutedAuthors == null) {
                data.mutedAuthors = new ArrayList<>();
            }
            if (data.mutedAuthorsForSectionIdentifiers == null) {
                data.mutedAuthorsForSectionIdentifiers = new ArrayMap<>();
            }
            // Sections come back only through applySectionPages or addSection.
            data.tocSections = new ArrayList<>();
        }

        public int getRevision() {
            // Null gives -1; a revision string that is not a decimal integer makes
            // Integer.parseInt throw NumberFormatException.
            return revision == null ? -1 : Integer.parseInt(revision);
        }

        /**
         * A null pages argument does nothing; existing sections are kept and new ones are appended
         * after them.
         */
        public void applySectionPages(List<List<FLObject>> pages) {
            if (pages != null) {
                if (data.tocSections == null) {
                    data.tocSections = new ArrayList<>();
                }
                // required for JsonUtils.listFromJson
                TypeToken<List<TocSection>> dummyInstance = new TypeToken<List<TocSection>>() {
                };
                // Each page of raw FLObjects is turned back into JSON and parsed as TocSection
                // objects; pages of 3 and 2 sections add 5, first page first.
                for (List<FLObject> pageOfSections : pages) {
                    String json = JsonUtils.toJson(pageOfSections);
                    List<TocSection> sections = JsonUtils.listFromJson(json, dummyInstance);
                    data.tocSections.addAll(sections);
                }
            }
        }
    }

    /**
     * The mute settings that the server keeps in the user's state, kept as they come.
     */
    public static class MuteStatus extends FLObject {
    }

    public static class MutedAuthor extends UserState.TargetAuthor implements PreserveUnknownElements {
        public FLObject _more;

        @Override
        public boolean equals(Object object) {
            // Only another MutedAuthor can match; the field rule is the same as in
            // TargetAuthor.equals, and _more is ignored.
            if (object instanceof UserState.MutedAuthor) {
                UserState.MutedAuthor other = (UserState.MutedAuthor) object;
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
}
