/*
 * Describes a page layout template as a set of rectangular areas in page-relative units from 0 to
 * 1, with an optional separate landscape area set. It also holds size limits in dp, how often the
 * template may be used, and whether it may be the first page. Each Area stores one orientation's
 * coordinates, and its getters swap axes depending on orientation.
 */
package flipboard.model;

import flipboard.json.JsonBean;

import java.util.List;

public class SectionPageTemplate extends JsonBean {
    public String name;
    public String description;
    public List<SectionPageTemplate.Area> areas;
    public List<SectionPageTemplate.Area> areasLandscape;
    public List<String> types;
    public float maxFrequency;
    public boolean dontUseNormally;
    public boolean allowedAsFirstPage;
    public boolean allowedAsFirstPageForPriorityOrdered;
    public boolean tweetlist;
    public int minWidthDp;
    /**
     * With no limit set, the maximum width and height default to Integer.MAX_VALUE, so any screen
     * passes.
     */
    public int maxWidthDp = Integer.MAX_VALUE;
    public int minHeightDp;
    public int maxHeightDp = Integer.MAX_VALUE;

    /**
     * Returns false when areas is null or any area is empty or extends past the page.
     */
    public boolean isValid() {
        if (areas != null) {
            for (SectionPageTemplate.Area a : areas) {
                // Coordinates are fractions of the page; for example, x 0.5 with width 0.6 ends at
                // 1.1 and fails the check.
                if (a.height <= 0 || a.width <= 0 || a.x < 0 || a.x + a.width > 1 || a.y < 0 || (a.y + a.height > 1)) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    public boolean isAllowedAsFirstPage(boolean landscape) {
        // allowedAsFirstPage counts only in portrait, while the priority-ordered flag allows it in
        // either orientation.
        return (allowedAsFirstPage && !landscape) || allowedAsFirstPageForPriorityOrdered;
    }

    public int getNumberOfItems() {
        // Counts only the entries in areas, never areasLandscape, and needs areas to be non-null.
        return areas.size();
    }

    public List<SectionPageTemplate.Area> getAreas(boolean landscape) {
        if (!landscape && areasLandscape != null) {
            return areasLandscape;
        }
        return areas;
    }

    public static class Area extends JsonBean {
        public float x;
        public float y;
        public float width;
        public float height;
        public List<String> allowedTypes;

        public boolean fullBleedPortrait;
        public boolean fullBleedLandscape;
        public boolean landscapeArea;

        /**
         * Unless landscape or landscapeArea, the stored axes are swapped, so width comes from
         * height; for example, width 0.3 and height 0.7 give 0.7 in portrait.
         */
        public float getWidth(boolean landscape) {
            return (landscape || landscapeArea) ? width : height;
        }

        public float getHeight(boolean landscape) {
            return (landscape || landscapeArea) ? height : width;
        }

        /**
         * Swaps the same way as the size getters, so a portrait x is read from the stored y.
         */
        public float getX(boolean landscape) {
            return (landscape || landscapeArea) ? x : y;
        }

        public float getY(boolean landscape) {
            return (landscape || landscapeArea) ? y : x;
        }

    }
}
