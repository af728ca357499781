/*
 * Carries per-item layout inputs from page construction into item-view creation.
 */
package flipboard.gui.section;

import flipboard.model.SectionPageTemplate;

final class PageItemParams {
    SectionPageTemplate.Area area;
    boolean inverted;
    boolean fullBleed;
    int itemIndex;
    int numberOfItems;
    int position;
}
