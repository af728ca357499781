/*
 * List adapter for a drawer that shows either people or topic sections, chosen by the owning
 * fragment's filter. updateSections filters the given sections, sorts them by title, swaps in the
 * new list and notifies the list view. getView then binds one row per section, loading an avatar
 * for people or a brick image for topics. Until updateSections runs, the list is empty.
 */
package flipboard.gui.personal;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.model.Image;
import flipboard.service.Section;
import flipboard.util.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class TocDrawerAdapter extends BaseAdapter {
    /**
     * Starts empty so getCount is 0 before the first update. The list is replaced as a whole and
     * never changed in place.
     */
    List<Section> sections = Collections.emptyList();
    final TocDrawerListFragment fragment;

    TocDrawerAdapter(TocDrawerListFragment fragment) {
        this.fragment = fragment;
    }

    public final void updateSections(List<Section> sections) {
        ArrayList<Section> filtered = new ArrayList<>();

        switch (fragment.filter) {
            case PEOPLE:
                for (Section section : sections) {
                    // People keeps profile sections other than cover stories. Both branches drop
                    // untitled sections, so the title sort never meets a null.
                    if (!section.isCoverStories() && section.isFlipboardProfile() && section.getTitle() != null) {
                        filtered.add(section);
                    }
                }
                break;
            case TOPICS:
                for (Section section : sections) {
                    if (section.isTopic() && section.getTitle() != null) {
                        filtered.add(section);
                    }
                }
                break;
            default:
                // Any other filter value throws, so a new filter needs a case here as well as in
                // getView.
                throw new IllegalStateException("Unknown filter: " + fragment.filter);
        }

        // The list is sorted before it is published and before the change is announced.
        Collections.sort(filtered, new SectionTitleComparator(this));
        this.sections = filtered;
        notifyDataSetChanged();
    }

    private Section getSection(int position) {
        return sections.get(position);
    }

    @Override
    public final int getCount() {
        return sections.size();
    }

    @Override
    public final Object getItem(int i) {
        return getSection(i);
    }

    @Override
    public final long getItemId(int i) {
        // Ids are plain positions, so they change whenever the list is filtered again.
        return i;
    }

    @Override
    public final int getViewTypeCount() {
        return 1;
    }

    @Override
    public final int getItemViewType(int i) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        Section section = getSection(position);

        TocDrawerListFragment.Holder holder;

        if (convertView != null) {
            holder = (TocDrawerListFragment.Holder) convertView.getTag();
            // A recycled row reuses the holder stored in its tag. The old image is cleared so the
            // previous section's picture does not show while the new one loads.
            holder.image.setImageDrawable(null); // Clear the recycled image
        } else {
            LayoutInflater inflater = fragment.getActivity().getLayoutInflater();

            // The row layout depends on the filter. Only one view type is reported, which holds as
            // long as the filter does not change for this adapter.
            if (fragment.filter == TocDrawerListFragment.Filter.PEOPLE) {
                convertView = inflater.inflate(R.layout.toc_people_row, parent, false);
            } else {
                convertView = inflater.inflate(R.layout.toc_topics_row, parent, false);
            }

            holder = new TocDrawerListFragment.Holder();
            convertView.setTag(holder);
            ButterKnife.bind(holder, convertView);
        }

        holder.text.setText(section.getTitle());

        // People rows get a circle-cropped avatar, with the default avatar as placeholder and
        // fallback. Topic rows get the brick image, or a dark gray fill when the brick is missing
        // or has no valid URL.
        if (fragment.filter == TocDrawerListFragment.Filter.PEOPLE) {
            String imageURL = section.tocSection.getImage();
            if (imageURL != null) {
                ImageLoader.with(fragment.getActivity()).circleCrop().placeholder(R.drawable.avatar_default)
                        .load(imageURL)
                        .into(holder.image);
            } else {
                holder.image.setImageResource(R.drawable.avatar_default);
            }
        } else {
            Image brick = section.tocSection.brick;
            if (brick == null || !brick.hasValidUrl()) {
                holder.image.setImageResource(R.color.gray_dark);
            } else {
                ImageLoader.with(fragment.getActivity()).load(brick).placeholder(R.color.gray_dark).into(holder.image);
            }
        }

        return convertView;
    }
}
