package flipboard.model;

import android.support.v4.util.ArrayMap;

import flipboard.json.JsonBean;
import flipboard.json.JsonUtils;
import flipboard.json.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserState$State extends JsonBean {
    public String type;

    public UserState$Data data;

    public long dateModified;

    public String revision;

    public boolean unmodified;

    public UserState$State() {
    }

    /**
     * Copies lists and maps into new containers, but their elements, push settings and email list
     * stay shared with the source. Section lists are never copied: tocSections always starts
     * empty.
     */
    public UserState$State(UserState$State originalState) {
        data = new UserState$Data();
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
                data.mutedSourceDomains = new ArrayList<>(originalState.data.mutedSourceDomains);
                if (originalState.data.mutedAuthorsForSectionIdentifiers != null) {
                    // Only the map is copied; the per-section lists inside are shared, so muting
                    // in one section of the copy also changes the original.
                    data.mutedAuthorsForSectionIdentifiers = new HashMap<>(originalState.data.mutedAuthorsForSectionIdentifiers);
                }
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
        // Guarantees these three containers are non-null after construction, whatever the source
        // held.
        if (data.hiddenURLStrings == null) {
            data.hiddenURLStrings = new ArrayList<>();
        }
        if (data.mutedAuthors == null) {
            data.mutedAuthors = new ArrayList<>();
        }
        if (data.mutedAuthorsForSectionIdentifiers == null) {
            data.mutedAuthorsForSectionIdentifiers = new ArrayMap<>();
        }
        data.tocSections = new ArrayList<>();
    }

    public int getRevision() {
        // Throws NumberFormatException if the revision is not an integer string.
        return revision == null ? -1 : Integer.parseInt(revision);
    }

    /**
     * Appends each page in order without removing existing or duplicate sections.
     */
    public void applySectionPages(List<List<FLObject>> pages) {
        if (pages != null) {
            if (data.tocSections == null) {
                data.tocSections = new ArrayList<>();
            }
            // required for JsonUtils.listFromJson
            TypeToken<List<TocSection>> dummyInstance = new TypeToken<List<TocSection>>() {
            };
            for (List<FLObject> pageOfSections : pages) {
                // Converts each page through JSON to turn the generic objects into TocSection
                // instances.
                String json = JsonUtils.toJson(pageOfSections);
                List<TocSection> sections = JsonUtils.listFromJson(json, dummyInstance);
                data.tocSections.addAll(sections);
            }
        }
    }
}
