package flipboard.model;

import java.util.ArrayList;
import java.util.List;

public class UserState extends FlapObjectResult {
    static final String USER = "user";

    public String type = USER;

    public String revision;
    public transient boolean modified;

    public int userid;

    public UserState$State state;

    public UserStatistics statistics;

    public boolean empty() {
        return state == null;
    }

    public UserState(UserState userState) {
        // The copy constructor always produces a non-null state, even from a null source, so the
        // add and mute methods can be called on it.
        state = new UserState$State(userState == null ? null : userState.state); // make a copy of it
    }

    /**
     * Takes the first entry of the states list; an empty list throws.
     */
    public UserState(UserInfo userInfo) {
        state = userInfo.get().states.get(0);
    }

    public UserState() {

    }

    /**
     * Returns false without marking the state modified when the hidden list is null or the list
     * rejects the URL; duplicates are still added.
     */
    public boolean addHiddenURL(String URL) {
        boolean added = state.data.hiddenURLStrings != null && state.data.hiddenURLStrings.add(URL);
        if (added) {
            modified = true;
        }
        return added;
    }

    public boolean isHiddenURL(String URL) {
        return state != null && state.data != null && state.data.hiddenURLStrings != null && state.data.hiddenURLStrings.contains(URL);
    }

    public void addSection(TocSection section) {
        state.data.tocSections.add(section);
    }

    /**
     * Authors lacking a service name, or lacking both ID and username, are skipped. Duplicates by
     * equals are not added twice.
     */
    public boolean muteAuthors(List<UserState$MutedAuthor> authors, String sectionIdentifier) {
        List<UserState$MutedAuthor> mutedAuthors;
        if (sectionIdentifier != null) {
            mutedAuthors = state.data.getMutedAuthorsForSectionIdentifiers().get(sectionIdentifier);
            if (mutedAuthors == null) {
                mutedAuthors = new ArrayList<UserState$MutedAuthor>();
                state.data.mutedAuthorsForSectionIdentifiers.put(sectionIdentifier, mutedAuthors);
            }
        } else {
            mutedAuthors = state.data.getMutedAuthors();
        }
        int count = 0;
        for (UserState$MutedAuthor author : authors) {
            if ((author.authorID != null ||
                    author.authorUsername != null)
                    && author.serviceName != null) {
                if (!mutedAuthors.contains(author)) {
                    mutedAuthors.add(author);
                    count++;
                }
            }
        }
        // Overwrites the flag, so a call that mutes nobody clears an earlier modification.
        modified = (count > 0);
        return count > 0;
    }

    /**
     * Unlike muteAuthors, never creates missing lists; with no list for the section it falls back
     * to the global mute list.
     */
    public boolean unmuteAuthors(List<UserState$MutedAuthor> authors, String sectionIdentifier) {
        List<UserState$MutedAuthor> mutedAuthors;
        if (sectionIdentifier != null && state.data.mutedAuthorsForSectionIdentifiers != null) {
            mutedAuthors = state.data.mutedAuthorsForSectionIdentifiers.get(sectionIdentifier);
        } else {
            mutedAuthors = state.data.mutedAuthors;
        }
        int count = 0;
        if (mutedAuthors != null) {
            for (UserState$MutedAuthor author : authors) {
                if (mutedAuthors.remove(author)) {
                    count++;
                }
            }
        }
        // Same overwrite as in muteAuthors: no removals resets the modified flag.
        modified = (count > 0);
        return count > 0;
    }

    /**
     * A globally muted author counts as muted in every section.
     */
    public boolean isAuthorMuted(UserState$MutedAuthor targetAuthor, String sectionIdentifier) {
        if (state == null || state.data == null) {
            return false;
        }
        if (state.data.mutedAuthors != null && state.data.mutedAuthors.contains(targetAuthor)) {
            return true;
        } else if (sectionIdentifier != null && state.data.mutedAuthorsForSectionIdentifiers != null) {
            List<UserState$MutedAuthor> mutedAuthors = state.data.mutedAuthorsForSectionIdentifiers.get(sectionIdentifier);
            return mutedAuthors != null && mutedAuthors.contains(targetAuthor);
        }
        return false;
    }

    /**
     * Returns -1 when no revision is set.
     */
    public int getRevision() {
        return state.getRevision();
    }

    public List<String> getSelectedShareServices() {
        return state.data.getSelectedShareServices();
    }

    public void setSelectedShareServices(List<String> selectedShareServices) {
        state.data.selectedShareServices = selectedShareServices;
        modified = true;
    }

    /**
     * Hands back a copy, so edits must go through setPushNotificationSettings to reach the state.
     */
    public FLObject getPushNotificationSettings() {
        return state.data != null ? state.data.getPushNotificationSettings() : null;
    }

    public void setPushNotificationSettings(FLObject settings) {
        if (state != null && state.data != null) {
            state.data.pushNotificationSettings = settings;
            modified = true;
        }
    }
}
