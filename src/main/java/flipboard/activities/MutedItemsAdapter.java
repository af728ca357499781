/*
 * Builds one flat list for the mute screen from the activity's state: a header followed by its
 * items, for muted source domains, authors muted everywhere, and authors muted in cover stories.
 * Each group is added only when it is non-empty, and author groups are sorted by display name
 * ignoring case. The item objects are also kept in mutedSources, mutedAuthors and
 * coverStoriesAuthors so that their checked flags, set by the row checkboxes, can be read back.
 * getView picks a layout by the item's class.
 */
package flipboard.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import flipboard.app.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.TextHost;
import flipboard.model.ConfigService;
import flipboard.model.UserState;
import flipboard.toolbox.Format;
import flipboard.util.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class MutedItemsAdapter extends ArrayAdapter<Object> {
  final MuteActivity activity;
  List<MutedSourceItem> mutedSources = new ArrayList<>();
  /**
   * Stays null when there are no muted authors; coverStoriesAuthors likewise stays null with no
   * cover-stories entries.
   */
  List<MutedAuthorItem> mutedAuthors;
  List<MutedAuthorItem> coverStoriesAuthors;

  MutedItemsAdapter(MuteActivity activity) {
    // The resource ids are zero because getView is overridden and inflates every row itself.
    super(activity, 0, 0);
    this.activity = activity;

    if (!activity.state.data.mutedSourceDomains.isEmpty()) {
      add(new HeaderItem(this, activity.getString(R.string.settings_muted_authors_title)));
      for (String source : activity.state.data.mutedSourceDomains) {
        MutedSourceItem item = new MutedSourceItem(this, source);
        mutedSources.add(item);
        add(item);
      }
    }

    if (activity.state.data.mutedAuthors.size() > 0) {
      add(new HeaderItem(this, activity.getString(R.string.hidden_everywhere)));
      mutedAuthors = buildAuthorItems(activity.state.data.mutedAuthors);
    }

    // Only the cover stories identifier is looked up, so authors muted in other sections are not
    // listed.
    List<UserState.MutedAuthor> coverStories = activity.state.data.mutedAuthorsForSectionIdentifiers.get("auth/flipboard/coverstories");
    if (coverStories != null && coverStories.size() > 0) {
      add(new HeaderItem(this, Format.format(activity.getString(R.string.hidden_in_section_format), activity.getString(R.string.cover_stories_section_name))));
      coverStoriesAuthors = buildAuthorItems(coverStories);
    }
  }

  private List<MutedAuthorItem> buildAuthorItems(List<UserState.MutedAuthor> mutedAuthors) {
    List<MutedAuthorItem> items = new ArrayList<>(mutedAuthors.size());
    for (UserState.MutedAuthor author : mutedAuthors) {
      items.add(new MutedAuthorItem(this, author));
    }
    // Items are sorted before being added, so the list order is alphabetical regardless of case;
    // for example, "bob" comes before "Carol".
    Collections.sort(items, new Comparator<MutedAuthorItem>() {
      @Override
      public int compare(MutedAuthorItem a, MutedAuthorItem b) {
        return a.getDisplayName().compareToIgnoreCase(b.getDisplayName());
      }
    });
    for (MutedAuthorItem item : items) {
      add(item);
    }
    return items;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // A new view is inflated on every call; convertView is not used.
    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View v;
    Object item = getItem(position);
    if (item instanceof HeaderItem) {
      v = inflater.inflate(R.layout.content_drawer_row_header, parent, false);
      final TextHost titleView = (TextHost) v.findViewById(R.id.title);
      titleView.setText(((HeaderItem) item).title);
    } else if (item instanceof MutedAuthorItem) {
      final MutedAuthorItem authorItem = (MutedAuthorItem) item;
      v = inflater.inflate(R.layout.mute_list_row, parent, false);

      // The author's service name selects the config whose 64-pixel icon URL is loaded into the
      // row.
      ConfigService service = activity.manager.getConfigService(authorItem.author.serviceName);

      FLMediaView iconView = (FLMediaView) v.findViewById(R.id.service_icon);
      if (iconView != null && service.icon64URL != null) {
        ImageLoader.with(activity).load(service.icon64URL).into(iconView);
      }

      TextHost name = (TextHost) v.findViewById(R.id.author_name);
      name.setText(authorItem.getDisplayName());

      final CheckBox checkmark = (CheckBox) v.findViewById(R.id.checkmark);
      checkmark.setChecked(authorItem.checked);
      checkmark.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          authorItem.checked = checkmark.isChecked();
          // Only author rows set changed; source rows update checked alone.
          authorItem.changed = true;
        }
      });
    } else if (item instanceof MutedSourceItem) {
      final MutedSourceItem sourceItem = (MutedSourceItem) item;
      v = inflater.inflate(R.layout.mute_list_row, parent, false);
      ((FLMediaView) v.findViewById(R.id.service_icon)).setVisibility(View.GONE);

      TextHost name = (TextHost) v.findViewById(R.id.author_name);
      name.setText(sourceItem.sourceDomain);

      final CheckBox checkmark = (CheckBox) v.findViewById(R.id.checkmark);
      checkmark.setChecked(sourceItem.checked);
      checkmark.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          sourceItem.checked = checkmark.isChecked();
        }
      });
    } else {
      // Items of any other class get no view.
      v = null;
    }

    return v;
  }

  @Override
  public boolean isEnabled(int position) {
    // Only author rows count as enabled. Headers and source rows do not, although a source row's
    // checkbox has its own click listener.
    return getItem(position) instanceof MutedAuthorItem;
  }
}
