/*
 * Orders sections alphabetically by title, ignoring case. The casts require every element to be a
 * Section, and the titles must be non-null, which the drawer adapter's filtering guarantees before
 * it sorts.
 */
package flipboard.gui.personal;

import flipboard.service.Section;

import java.util.Comparator;

final class SectionTitleComparator implements Comparator {
    final TocDrawerAdapter adapter;

    SectionTitleComparator(TocDrawerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        Section section1 = (Section) o1;
        Section section2 = (Section) o2;
        return section1.getTitle().compareToIgnoreCase(section2.getTitle());
    }
}
