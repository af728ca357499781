package flipboard.util;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.LruCache;

import flipboard.app.FlipboardApplication;
import flipboard.toolbox.CommonUtils;

public final class ColorUtils {
    /**
     * Reduce the alpha of the given color to 67% and return the result
     */
    public static int dimColor(int original) {
        int newAlpha = CommonUtils.clamp((int) (0.67f * Color.alpha(original) + 0.5f), 255);
        return Color.argb(newAlpha, Color.red(original), Color.green(original), Color.blue(original));
    }

    /**
     * Cache of color filters, keyed by color.
     */
    private static final LruCache<Integer, ColorFilter> filterCache = new LruCache<Integer, ColorFilter>(30);

    public static ColorFilter getColorFilterForResource(int resource) {
        int color = FlipboardApplication.instance.getResources().getColor(resource);
        return getColorFilter(color);
    }

    public static ColorFilter getColorFilter(int color) {

        ColorFilter filter = filterCache.get(color);
        if (filter == null) {
            float a = 0xff & Color.alpha(color);
            int r = 0xff & Color.red(color);
            int g = 0xff & Color.green(color);
            int b = 0xff & Color.blue(color);

            final float[] m = {
                    0, 0, 0, 0, r,
                    0, 0, 0, 0, g,
                    0, 0, 0, 0, b,
                    0, 0, 0, a / 255, 0,
            };
            filter = new ColorMatrixColorFilter(m);
            filterCache.put(color, filter);
        }

        return filter;
    }

    /**
     * Get a color from a hex string. provide just 6 characters (no alpha), and FF will be assumed
     *
     * @param hex a 6 or 8 character hex color string without # or 0x
     * @return the parsed color, or black if the string can't be parsed
     */
    public static int parseHexColor(String hex) {
        int parsedColor;
        try {
            parsedColor = Color.parseColor("#" + hex);
        } catch (IllegalArgumentException e) {
            Log.main.error("Bad color: " + hex);
            Log.main.error("%-e", e);
            parsedColor = Color.BLACK;
        }

        return parsedColor;
    }

    public static Drawable rippleBackground(Drawable source, int rippleColor) {
        Drawable background = source;

        if (Color.alpha(rippleColor) != 0x00) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Only one color is used for all view states
                ColorStateList csl = new ColorStateList(new int[][]{
                        new int[]{android.R.attr.state_pressed},
                }, new int[]{
                        rippleColor,
                });
                background = new RippleDrawable(csl, background, null);
            } else {
                StateListDrawable prev = new StateListDrawable();
                prev.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(rippleColor));

                // If there's a background just draw it underneath the ripple.
                if (background == null) {
                    background = prev;
                } else {
                    background = new LayerDrawable(new Drawable[]{background, prev});
                }
            }
        }

        return background;
    }

    public static Drawable tintDrawable(Drawable drawable, int color) {
        if(!(drawable instanceof android.support.v4.graphics.drawable.WrappedDrawable)){
            drawable = android.support.v4.graphics.drawable.DrawableCompat.wrap(drawable);
        }
        android.support.v4.graphics.drawable.DrawableCompat.setTint(drawable, color);
        return drawable;
    }
}
