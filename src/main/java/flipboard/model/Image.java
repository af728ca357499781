/*
 * Image description read from JSON: original pixel size, a hint string, attribution and several
 * URLs by size, answering layout questions from them. Hint checks, getFocus and getDominantColors
 * parse original_hints. Size selection goes through AvailabilityMap, which rebuilds a size-ordered
 * map of the non-null small, medium, large and xlarge URLs on each access. getBestFitUrl walks
 * that map from smallest to largest, asking isSizeLargeEnough, which lazily computes each
 * rendition's scaled dimensions once and compares them with the requested area capped at 250 PPI.
 * It records a debug summary that getDebugString reads back.
 */
package flipboard.model;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import flipboard.json.JsonBean;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.DisplayUtil;
import flipboard.toolbox.HashUtil;
import flipboard.util.Log;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class Image extends JsonBean {
    /**
     * Density cap for required pixels: screens denser than this ask for no more than this many
     * pixels per inch of view.
     */
    private static final float MAXIMUM_REQUIRED_PPI = 250.0f;

    /**
     * Longest side of the S, M and L renditions; initScaledDimensions uses these limits to predict
     * each rendition's pixel size.
     */
    private static final int   MAXIMUM_IMAGE_DIMENSION_SMALL  = 240;
    private static final int   MAXIMUM_IMAGE_DIMENSION_MEDIUM = 500;
    private static final int   MAXIMUM_IMAGE_DIMENSION_LARGE  = 1024;

    /**
     * Pieces of the debug text assembled by buildDebugString.
     */
    private static final String SELECTED     = " > ";
    private static final String NOT_SELECTED = "    ";
    private static final String COLON        = ": ";
    private static final String NEWLINE      = "\n";
    private static final String BY           = "x";
    private static final String NOT_AVAILABLE= "N/A" + NEWLINE;


    // this is used for determining aspect ratio:
    public int original_width;
    public int original_height;

    // hints. at some point these should be an object with functions.
    public String original_hints;
    public String original_features;

    public String attribution;

    // all the image URLs we have for the pictures
    public String smallURL;
    public String thumbnailURL;
    public String mediumURL;
    public String largeURL;
    public String xlargeURL;

    // video URL
    public String videoURL;

    /**
     * Cached result of getFocus, in fractions of width and height.
     */
    private transient PointF focus;

    // Calculated at runtime
    private transient int     smallWidth           = -1;
    private transient int     smallHeight          = -1;
    private transient int     mediumWidth          = -1;
    private transient int     mediumHeight         = -1;
    private transient int     largeWidth           = -1;
    private transient int     largeHeight          = -1;
    /**
     * Set once initScaledDimensions has filled the six -1 size fields; they are never recomputed
     * afterwards, even if the original dimensions change.
     */
    private transient boolean scaledDimensionsCalculated = false;

    // by default, image can be saved
    public boolean canSaveImage = true;

    // debug string for debugging
    private transient String debugLog = "N/A";

    public boolean hasValidDimensions() {
        return original_width > 0 && original_height > 0;
    }

    public int getNumPixels() {
        return original_width * original_height;
    }

    /**
     * Hint tests are substring checks on original_hints, so a null hint string answers false.
     */
    public boolean isGraphic() {
        return original_hints != null && original_hints.contains("graphic");
    }

    public boolean isLight() {
        return original_hints != null && original_hints.contains("light");
    }

    public boolean noCrop() {return original_hints != null && original_hints.contains("nocrop");}

    public boolean isStill() {
        return original_hints != null && original_hints.contains("still");
    }

    public boolean canShowFullBleed() {
        // Full bleed is allowed when there are no hints at all, and refused if any of graphic,
        // tiny or nocrop appears.
        return original_hints == null || !(original_hints.contains("graphic") || original_hints.contains("tiny") || original_hints.contains("nocrop"));
    }

    /**
     * Returns the point of interest in the image
     */
    public PointF getFocus() {
        // Returns the cached point once parsed; a missing focus hint or a failed parse leaves it
        // null, so later calls parse again.
        if (this.focus != null) {
            return this.focus;
        }
        if (original_hints == null) {
            return null;
        }
        int focus_start = original_hints.indexOf("focus-");
        if (focus_start >= 0) {
            try {
                // The x value starts right after the six-character "focus-" prefix and runs to the
                // next character with code 45; the y value runs from just after that to the next
                // code 44 or the end of the string.
                int focus_x_start = focus_start + 6;
                int focus_y_start = original_hints.indexOf(45, focus_x_start);
                int focus_end = original_hints.indexOf(44, focus_y_start + 1);
                if (focus_end < 0) {
                    focus_end = original_hints.length();
                }
                // Both values are pixel coordinates divided by the original size, so x 300 in a
                // 600-wide image gives 0.5. Only NumberFormatException is caught and logged.
                this.focus = new PointF(((float) Integer.valueOf(this.original_hints.substring(focus_x_start, focus_y_start)).intValue()) / ((float) this.original_width), ((float) Integer.valueOf(this.original_hints.substring(focus_y_start + 1, focus_end)).intValue()) / ((float) this.original_height));
            } catch (NumberFormatException e) {
                Log.main.warn("%-e", e);
            }
        }

        return this.focus;
    }

    /**
     * Online resource available keys and values map.
     * Key: size
     * Value: online resource URL
     */
    private transient AvailabilityMap availabilityMap = new AvailabilityMap(this);

    /**
     * Check if there is any valid URL
     */
    public boolean hasValidUrl() {
        // True when any of the small, medium, large or xlarge URLs is set; thumbnailURL and
        // videoURL do not count.
        return !availabilityMap.isEmpty();
    }

    private String getUrlBySize(Size size) {
        return availabilityMap.get(size);
    }

    private Size getSmallestAvailableSize() {
        // First key of the size-ordered map, e.g. M when only mediumURL and largeURL are set; null
        // when none are.
        return availabilityMap.getSmallestKey();
    }

    public String getSmallestAvailableUrl() {
        return getUrlBySize(getSmallestAvailableSize());
    }

    private Size getLargestAvailableSize() {
        // Last key in iteration order, so XL whenever xlargeURL is set; null when no URL is.
        return availabilityMap.getLargestKey();
    }

    public String getLargestAvailableUrl() {
        return getUrlBySize(getLargestAvailableSize());
    }

    public boolean canShowOnCover() {
        // True only when something larger than S is available, that is a medium, large or xlarge
        // URL.
        return getLargestAvailableSize().compareTo(Size.S) > 0;
    }

    public String getImage() {
        // Prefers medium, then large, then small; thumbnail and xlarge are never chosen, so the
        // result can be null.
        return (mediumURL != null) ? mediumURL : ((largeURL != null) ? largeURL : smallURL);
    }

    public boolean isPortrait() {
        // A width-to-height ratio at or below 0.625 counts as portrait, e.g. 500x1000 gives 0.5.
        return aspectRatio() <= 0.625f;
    }

    public boolean isLandscape() {
        // A ratio at or above 1.6 counts as landscape, e.g. 1600x900 gives about 1.78.
        return aspectRatio() >= 1.6f;
    }

    public boolean isSquare() {
        return original_width > 0 && original_width == original_height;
    }

    public float aspectRatio() {
        if (original_width <= 0 || original_height <= 0) {
            return 0f;
        }
        // Multiplying by 1f first makes the division floating point instead of integer.
        return 1f * original_width / original_height;
    }

    /**
     * Get the best available URL by constraint of width and height.
     * If not provide the match, return the largest one instead.
     * The return value might be null if no URL is satisfied.
     */
    public String getBestFitUrl(int widthPx, int heightPx) {
        // Select a largest available size by comparing with constraint for high DPI.
        Size fitSize = Size.NA;
        // fitSize stays NA and fitUrl null when no URL exists at all.
        String fitUrl = null;
        if (!availabilityMap.isEmpty()) {
            // Entries come smallest first, so the first large-enough size wins: with S, M and L
            // set and M large enough, M's URL is returned even though L exists.
            for (Map.Entry<Size, String> entry : availabilityMap.entrySet()) {
                fitSize = entry.getKey();
                if (isSizeLargeEnough(fitSize, widthPx, heightPx)) {
                    fitUrl = entry.getValue();
                    break;
                }
            }
            if (fitUrl == null) {
                // There is no enough large size, return the largest one.
                fitSize = getLargestAvailableSize();
                fitUrl = getUrlBySize(fitSize);
            }
        }

        // Overwrites the debug text on every call, so getDebugString reflects only the latest
        // selection.
        debugLog = buildDebugString(fitUrl, fitSize);
        return fitUrl;
    }

    private boolean isSizeLargeEnough(Size size, int widthPx, int heightPx) {
        if (!scaledDimensionsCalculated) {
           initScaledDimensions();
        }
        float dpiX = DisplayUtil.displayMetrics.xdpi;
        float dpiY = DisplayUtil.displayMetrics.ydpi;
        // Required pixels are the view size in inches times the screen density capped at 250. At
        // xdpi 400, 800 px is 2 inches and needs 500 px; at xdpi 200 the full 800 px is needed.
        int minRequiredWidthPx = (int) (Math.min(MAXIMUM_REQUIRED_PPI, dpiX) * (widthPx / dpiX));
        int minRequiredHeightPx = (int) (Math.min(MAXIMUM_REQUIRED_PPI, dpiY) * (heightPx / dpiY));
        // XL and NA have no case below, so they always count as large enough.
        boolean largeEnough = true;

        switch (size) {
            case S:
                if (smallWidth < minRequiredWidthPx || smallHeight < minRequiredHeightPx) {
                    largeEnough = false;
                }
                break;
            case M:
                if (mediumWidth < minRequiredWidthPx || mediumHeight < minRequiredHeightPx) {
                    largeEnough = false;
                }
                break;
            case L:
                if (largeWidth < minRequiredWidthPx || largeHeight < minRequiredHeightPx) {
                    largeEnough = false;
                }
                break;
        }

        return largeEnough;
    }

    private void initScaledDimensions() {
        // Scale factor that fits the original inside a box of the size limit. A factor of 1 or
        // more keeps the original size; otherwise both sides are scaled and rounded half up. For
        // 1000x500: S is 240x120, M is 500x250, and L keeps 1000x500 because its factor is 1.024.
        float ratio = Math.min(MAXIMUM_IMAGE_DIMENSION_SMALL / (float) original_width, MAXIMUM_IMAGE_DIMENSION_SMALL / (float) original_height);
        if (ratio >= 1.0f) {
            smallWidth = original_width;
            smallHeight = original_height;
        } else {
            smallWidth = (int) (original_width * ratio + .5f);
            smallHeight = (int) (original_height * ratio + .5f);
        }

        ratio = Math.min(MAXIMUM_IMAGE_DIMENSION_MEDIUM / (float) original_width, MAXIMUM_IMAGE_DIMENSION_MEDIUM / (float) original_height);
        if (ratio >= 1.0f) {
            mediumWidth = original_width;
            mediumHeight = original_height;
        } else {
            mediumWidth = (int) (original_width * ratio + .5f);
            mediumHeight = (int) (original_height * ratio + .5f);
        }

        ratio = Math.min(MAXIMUM_IMAGE_DIMENSION_LARGE / (float) original_width, MAXIMUM_IMAGE_DIMENSION_LARGE / (float) original_height);
        if (ratio >= 1.0f) {
            largeWidth = original_width;
            largeHeight = original_height;
        } else {
            largeWidth = (int) (original_width * ratio + .5f);
            largeHeight = (int) (original_height * ratio + .5f);
        }

        scaledDimensionsCalculated = true;
    }

    private String buildDebugString(String selectedUrl, Size selectedSize) {
        String info;

        // Outside debug builds the text is empty; with no selected URL it is just the
        // not-available marker.
        if (!FlipboardManager.instance.isDebug) {
            info = "";
        } else if (selectedUrl == null) {
            info = NOT_AVAILABLE;
        } else {
            StringBuilder sb = new StringBuilder();
            // Lists the original size, then S, M and L each with its predicted size, or N/A when
            // that URL is missing, marking the chosen one; XL appears only when chosen.
            sb.append("O: ").append(original_width).append(BY).append(original_height).append(NEWLINE);

            sb.append(selectedSize == Size.S ? SELECTED : NOT_SELECTED).append(Size.S.name()).append(COLON);
            sb.append(smallURL == null ? NOT_AVAILABLE : smallWidth + BY + smallHeight + NEWLINE);

            sb.append(selectedSize == Size.M ? SELECTED : NOT_SELECTED).append(Size.M.name()).append(COLON);
            sb.append(mediumURL == null ? NOT_AVAILABLE : mediumWidth + BY + mediumHeight + NEWLINE);

            sb.append(selectedSize == Size.L ? SELECTED : NOT_SELECTED).append(Size.L.name()).append(COLON);
            sb.append(largeURL == null ? NOT_AVAILABLE : largeWidth + BY + largeHeight + NEWLINE);

            if (selectedSize == Size.XL) {
                sb.append(SELECTED).append(Size.XL.name());
            }

            info = sb.toString();
        }

        return info;
    }

    public String getDebugString() {
        return debugLog;
    }

    public String getSmallestUrl() {
        // Falls back in the order small, thumbnail, medium, large, xlarge; null only when all five
        // are null.
        String s = smallURL;
        if (s == null) {
            s = thumbnailURL;
        }
        if (s == null) {
            s = mediumURL;
        }
        if (s == null) {
            s = largeURL;
        }
        if (s == null) {
            s = xlargeURL;
        }
        return s;
    }

    public int[] getDominantColors() {
        int start = -1;
        if (original_hints != null) {
            // Reads a segment of the form domcolor-<hex>-<hex> ended by a comma or the end of the
            // hints, so domcolor-ff0000-0000ff gives two colour ints.
            start = this.original_hints.indexOf("domcolor-");
        }
        if (start >= 0) {
            int end = this.original_hints.indexOf(",", start);
            if (end == -1) {
                end = original_hints.length();
            }
            String[] colors = original_hints.substring(start + "domcolor-".length(), end).split("-");
            int[] result = new int[colors.length];
            for (int i = 0; i < colors.length; i++) {
                // A segment Color.parseColor cannot read makes it throw IllegalArgumentException
                // to the caller.
                result[i] = Color.parseColor("#" + colors[i]);
            }
            return result;
        }
        // An empty array, not null, when there are no hints or no domcolor segment.
        return new int[0];
    }

    public Collection<String> getUrls() {
        // Values view of the size map: the non-null small, medium, large and xlarge URLs,
        // recomputed on each iteration.
        return availabilityMap.map.values();
    }

    @Override
    public boolean equals(Object o) {
        // Compares both dimensions, attribution, hints, features and the five non-video URLs;
        // videoURL, canSaveImage and all transient state are ignored, matching hashCode.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Image image = (Image) o;

        if (original_height != image.original_height) return false;
        if (original_width != image.original_width) return false;
        if (attribution != null ? !attribution.equals(image.attribution) : image.attribution != null)
            return false;
        if (largeURL != null ? !largeURL.equals(image.largeURL) : image.largeURL != null)
            return false;
        if (mediumURL != null ? !mediumURL.equals(image.mediumURL) : image.mediumURL != null)
            return false;
        if (original_features != null ? !original_features.equals(image.original_features) : image.original_features != null)
            return false;
        if (original_hints != null ? !original_hints.equals(image.original_hints) : image.original_hints != null)
            return false;
        if (smallURL != null ? !smallURL.equals(image.smallURL) : image.smallURL != null)
            return false;
        if (thumbnailURL != null ? !thumbnailURL.equals(image.thumbnailURL) : image.thumbnailURL != null)
            return false;
        return !(xlargeURL != null ? !xlargeURL.equals(image.xlargeURL) : image.xlargeURL != null);

    }

    @Override
    public int hashCode() {
    // Hashes exactly the fields equals compares, so equal images give equal hashes.
    return HashUtil.hashOf(smallURL != null ? smallURL.hashCode() : 0,
            mediumURL != null ? mediumURL.hashCode() : 0,
            largeURL != null ? largeURL.hashCode() : 0,
            xlargeURL != null ? xlargeURL.hashCode() : 0,
            thumbnailURL != null ? thumbnailURL.hashCode() : 0,
            original_hints != null ? original_hints.hashCode() : 0,
            original_features != null ? original_features.hashCode() : 0,
            attribution != null ? attribution.hashCode() : 0,
            original_width, original_height);
    }

    public transient Drawable drawable;

    /**
     * The server's image sizes, from smallest to largest; NA stands for none.
     */
    public enum Size {
        NA, S, M, L, XL
    }

    /**
     * The URLs of an image by size, read from the image's fields whenever it is asked, so it
     * always reflects what the JSON reader filled in; iterates from smallest to largest.
     */
    static class AvailabilityMap {
        /**
         * AbstractMap derives get, isEmpty and keySet from entrySet, so each of these calls builds
         * a new EnumMap; nothing is cached, and null URLs never appear as entries.
         */
        final Map<Size, String> map;

        AvailabilityMap(final Image image) {
            map = new AbstractMap<Size, String>() {
                @Override
                public Set<Entry<Size, String>> entrySet() {
                    Map<Size, String> urls = new EnumMap<>(Size.class);
                    putUrl(urls, Size.S, image.smallURL);
                    putUrl(urls, Size.M, image.mediumURL);
                    putUrl(urls, Size.L, image.largeURL);
                    putUrl(urls, Size.XL, image.xlargeURL);
                    return urls.entrySet();
                }
            };
        }

        private static void putUrl(Map<Size, String> urls, Size size, String url) {
            // Null URLs are skipped, so a size present in the map always has a URL.
            if (url != null) {
                urls.put(size, url);
            }
        }

        boolean isEmpty() {
            return map.isEmpty();
        }

        String get(Size size) {
            return map.get(size);
        }

        Set<Map.Entry<Size, String>> entrySet() {
            return map.entrySet();
        }

        Size getSmallestKey() {
            // EnumMap keys run in declaration order NA, S, M, L, XL, so the first key is the
            // smallest available size.
            Iterator<Size> keys = map.keySet().iterator();
            return keys.hasNext() ? keys.next() : null;
        }

        Size getLargestKey() {
            // Walks all keys and keeps the last, which is the largest; null when the map is empty.
            Size largest = null;
            for (Size size : map.keySet()) {
                largest = size;
            }
            return largest;
        }
    }
}
