/*
 * Plain data holder for a page's text, colors, typeface and drawables. It has no behavior of its
 * own.
 */
package flipboard.app.flipping;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public final class PageDecoration {
    public String title;
    public String subtitle;
    public String author;
    public String source;
    public int strokeColor;
    public int fillColor;
    public boolean highlighted;
    public Typeface typeface;
    public boolean enabled;
    public Drawable background;
    public Drawable foreground;
}
