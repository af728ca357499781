/*
 * Draws a single line of text straight onto the canvas instead of through a text layout. The
 * constructor reads styled attributes into a TextPaint, the text color, gravity and the ellipsize
 * flag, then calls setText, which copies the text into the reusable chars buffer and marks the
 * cached width stale. ensureTextWidth measures lazily for both onMeasure and onDraw. onMeasure
 * sizes the view to that width and the font's line height. onDraw cuts the text to the available
 * width with a trailing ellipsis, places it by gravity and draws the kept prefix of chars.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.app.Styleables;
import flipboard.app.flipping.Flippable;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.CommonUtils;
import flipboard.toolbox.DisplayUtil;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;
import flipboard.util.Log.Level;

import java.util.Locale;

/**
 * Lightweight single-line text view that draws its text directly on the canvas.
 */
public class FLLabelTextView extends View implements Flippable, TextHost {
    private static final Log textLog = Log.get("text");
    static final Log measureLog = Log.get("measure");

    private CharSequence text;
    /**
     * Reused buffer that only grows; only its first charCount entries belong to the current text.
     */
    private char[] chars;
    private int charCount;
    /**
     * -1 marks the width as stale so ensureTextWidth measures again.
     */
    private float textWidth;
    /**
     * Number of chars drawn; it is charCount until onDraw truncates, and onDraw resets it on each
     * draw.
     */
    private int truncatedLength;
    /**
     * Width of what onDraw draws, including the ellipsis once the text is truncated.
     */
    private float displayedWidth;
    /**
     * Zero until the first truncation measures the ellipsis character, then cached until
     * setTextSize.
     */
    private float ellipsisWidth;
    private boolean ellipsize = true;
    private int textColor;
    private final TextPaint paint;
    private int textSize;
    private int gravity;
    /**
     * Font top-to-bottom extent at the current text size; setTextSize recomputes it.
     */
    private float lineHeight;

    public FLLabelTextView(Context context) {
        this(context, null);
    }

    public FLLabelTextView(Context context, AttributeSet attrs) {
        this(context, attrs, R.style.FLLabelTextView);
    }

    public FLLabelTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Resources.Theme theme = context.getTheme();

        // paint
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        DisplayUtil.setupPaint(paint);

        int shadowColor = 0;
        int textColor = 0xff000000;
        CharSequence text = "";
        float shadowDx = 0, shadowDy = 0, shadowRadius = 1;
        int gravity = Gravity.TOP | Gravity.LEFT;
        int textSize = 14;

        // The loop below visits only attributes that are actually set, so anything absent keeps
        // the local default above.
        TypedArray a = theme.obtainStyledAttributes(attrs, Styleables.FLLabelTextView, defStyle, R.style.FLLabelTextView);
        String typefaceName = null;
        for (int i = 0, n = a.getIndexCount(); i < n; i++) {
            final int attr = a.getIndex(i);
            switch (attr) {
                case 2:
                    gravity = a.getInt(attr, -1);
                    break;
                case 0:
                    textSize = a.getDimensionPixelSize(attr, textSize);
                    break;
                case 1:
                    textColor = a.getInt(attr, 0);
                    break;
                case 5:
                    shadowDx = a.getFloat(attr, 0);
                    break;
                case 6:
                    shadowDy = a.getFloat(attr, 0);
                    break;
                case 7:
                    shadowRadius = a.getFloat(attr, 0);
                    break;
                case 4:
                    shadowColor = a.getInt(attr, 0);
                    break;
                case 3:
                    text = a.getText(attr);
                    setContentDescription(text);
                    break;
                case 8:
                    this.ellipsize = a.getBoolean(attr, false);
                    break;
                case 9:
                    typefaceName = a.getString(9);
                    break;
                default:
                    break;
            }
        }
        a.recycle();

        if (typefaceName == null) {
            // text style falls back to android:textStyle
            String textStyleAttributeValue = attrs == null ? null : attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textStyle");
            // Attribute values 0x1 (bold) and 0x3 (bold and italic) both map to the bold typeface;
            // anything else, or no attribute, gives normal.
            typefaceName = textStyleAttributeValue != null && (textStyleAttributeValue.equals("0x1") || textStyleAttributeValue.equals("0x3")) ? "bold" : "normal";
        }

        this.textSize = textSize;
        this.gravity = gravity;
        if (!isInEditMode()) {
            paint.setTypeface(FlipboardManager.instance.getTypefaceByName(typefaceName));
        }
        paint.setTextSize(textSize);
        setTextColor(textColor);
        if (shadowColor != 0) {
            paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Used for measuring and vertical placement; for example top -16 and bottom 5 give 21
        // pixels.
        lineHeight = fm.bottom - fm.top;
        setText(text);
    }

    @Override
    public void setText(CharSequence text) {
        isInEditMode();
        if (text == null) {
            text = "";
        }
        setContentDescription(text);
        this.text = text;
        // The buffer is reallocated only when too small, so repeated calls with shorter text reuse
        // it.
        if (chars == null || chars.length < text.length()) {
            chars = new char[text.length()];
        }
        // charCount comes from normalizeText and bounds every later read of chars, so it can
        // differ from text.length().
        charCount = FLStaticTextView.normalizeText(text, text.length(), chars, 1, false);
        textWidth = -1;
        invalidate();

        ViewGroup.LayoutParams lp = getLayoutParams();
        // With a MATCH_PARENT width the relayout request is skipped and only the invalidate above
        // takes effect.
        if (lp == null || lp.width != ViewGroup.LayoutParams.MATCH_PARENT) {
            requestLayout();
        }
    }

    /**
     * Flip state has no effect on this view.
     */
    @Override
    public final void setFlipActive(boolean active, int visibility) {
    }

    @Override
    public void setTextColor(int textColor) {
        // Only stored; onDraw copies it into the paint, and no redraw is requested here.
        this.textColor = textColor;
    }

    @Override
    public void setShadowLayer(float radius, float dx, float dy, int color) {
        paint.setShadowLayer(radius, dx, dy, color);
    }

    @Override
    public CharSequence getText() {
        return text;
    }

    public void setTextSize(int textSize) {
        // The size is read as scaled pixels.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    @Override
    public final void setTextSize(int unit, int size) {
        // applyDimension converts to pixels, so 14 sp at a scale of 2 gives 28 px on the paint,
        // while the field keeps the unconverted 14. The cached textWidth and lineHeight are
        // recomputed for the new size.
        paint.setTextSize(TypedValue.applyDimension(unit, size, getContext().getResources().getDisplayMetrics()));
        textSize = size;
        Paint.FontMetrics fm = paint.getFontMetrics();
        lineHeight = fm.bottom - fm.top;
        textWidth = -1;
        ellipsisWidth = 0;
        requestLayout();
        invalidate();
    }

    @Override
    public float getTextSize() {
        return textSize;
    }

    private void ensureTextWidth() {
        // Measures only when stale, and then resets truncation so the full text is drawn unless
        // onDraw cuts it again.
        if (textWidth < 0) {
            textWidth = Layout.getDesiredWidth(text, paint);
            truncatedLength = charCount;
            displayedWidth = textWidth;
        }
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Timing runs only when measure logging is on; the count and total feed the warning in
        // onDetachedFromWindow.
        if (measureLog.enabled) {
            measureCount++;
            long start = System.nanoTime();
            measureText(widthMeasureSpec, heightMeasureSpec);
            totalMeasureNanos += System.nanoTime() - start;
        } else {
            measureText(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private int measureCount;
    private long totalMeasureNanos;

    @Override protected synchronized void onDetachedFromWindow() {
        // Warns only for views measured more than twice, giving the count and total milliseconds.
        if (measureCount > 2) {
            if (measureLog.enabled) {
                measureLog.log(Level.WARN, "measured %d times, %fms: 0%x, \"%s\"", measureCount, totalMeasureNanos / 1e6f, hashCode(), CommonUtils.ellipsize(getText().toString(), 65));
            }
        }
        super.onDetachedFromWindow();
    }

    private void measureText(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (textLog.enabled) {
            textLog.info("onMeasure 0x%x, %d/%s, %d/%s, \"%s\"", hashCode(), width, DisplayUtil.measureSpecModeName(widthMode), height, DisplayUtil.measureSpecModeName(heightMode), CommonUtils.ellipsize(getText().toString(), 65));
        }
        ensureTextWidth();
        // EXACTLY keeps the given size. For example textWidth 57.3 and padding 4 + 4 give 66 when
        // unspecified, and 50 under an AT_MOST limit of 50.
        switch (widthMode) {
        case MeasureSpec.UNSPECIFIED:
            width = (int) Math.ceil(textWidth) + getPaddingLeft() + getPaddingRight();
            break;
        case MeasureSpec.AT_MOST:
            width = Math.min(width, (int) Math.ceil(textWidth) + getPaddingLeft() + getPaddingRight());
            break;
        }
        // Height follows the same rule, using lineHeight instead of the text width.
        switch (heightMode) {
        case MeasureSpec.UNSPECIFIED:
            height = (int) Math.ceil(lineHeight) + getPaddingTop() + getPaddingBottom();
            break;
        case MeasureSpec.AT_MOST:
            height = Math.min(height, (int) Math.ceil(lineHeight) + getPaddingTop() + getPaddingBottom());
            break;
        }
        textLog.info("measured 0x%x, %dx%d", hashCode(), width, height);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (textLog.enabled) {
            Paint bgPaint = new Paint();
            bgPaint.setColor(0x2505E020);
            canvas.drawRect(0, 0, getWidth(), getHeight(), bgPaint);
            bgPaint.setColor(0x2505F040);
            canvas.drawRect(getPaddingLeft(), getPaddingTop(),
                    getWidth() - getPaddingRight(), getHeight() - getPaddingBottom(),
                    bgPaint);
        }

        ensureTextWidth();
        int drawWidth = getWidth() - (getPaddingLeft() + getPaddingRight());
        int drawHeight = getHeight() - (getPaddingTop() + getPaddingBottom());
        // Truncation is reset on each draw and runs again only while the full width is too wide.
        truncatedLength = charCount;
        displayedWidth = textWidth;
        if (displayedWidth > drawWidth) {
            // text does not fit: either draw nothing or truncate it with an ellipsis
            if (!ellipsize) {
                return;
            }
            if (ellipsisWidth == 0) {
                float[] widths = new float[1];
                paint.getTextWidths("…", 0, 1, widths);
                ellipsisWidth = widths[0];
            }
            displayedWidth = 0;
            // For a right-to-left (Arabic) layout each prefix is measured with
            // Layout.getDesiredWidth; otherwise per-character widths from the paint are summed in
            // one pass.
            if (FlipboardUtil.isRtlLayoutLegacy()) {
                for (int i = 0; i < charCount; i++) {
                    float width = Layout.getDesiredWidth(text.subSequence(0, i), paint);
                    if (width + ellipsisWidth > drawWidth) {
                        displayedWidth += ellipsisWidth;
                        truncatedLength = i;
                        break;
                    }
                    displayedWidth = width;
                }
            } else {
                float[] widths = new float[charCount];
                paint.getTextWidths(chars, 0, charCount, widths);
                // For example drawWidth 100, ellipsis 10 and characters 30 wide keep three
                // characters (90 + 10 is not over 100), stop at the fourth, and leave
                // displayedWidth 100 and truncatedLength 3.
                for (int i = 0; i < charCount; i++) {
                    float width = widths[i];
                    if (displayedWidth + width + ellipsisWidth > drawWidth) {
                        displayedWidth += ellipsisWidth;
                        truncatedLength = i;
                        break;
                    }
                    displayedWidth += width;
                }
            }
        }
        // Nothing is drawn if the area cannot hold the ellipsis or a full line height.
        if (drawWidth < ellipsisWidth || drawHeight < lineHeight) {
            return;
        }
        float x = getPaddingLeft();
        float y = getPaddingTop();

        // In an Arabic locale START places text at the right edge and END at the left.
        boolean isArabic = Locale.getDefault().getLanguage().startsWith("ar");
        boolean handled = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // START and END include the relative-direction bit in this mask, so plain LEFT or
            // RIGHT match neither and fall to the absolute switch below.
            switch (gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) {
                case Gravity.START:
                    handled = true;
                    if (isArabic) {
                        x += (drawWidth - displayedWidth);
                    }
                    break;
                case Gravity.END:
                    handled = true;
                    if (!isArabic) {
                        x += (drawWidth - displayedWidth);
                    }
                    break;
            }
        }
        if (!handled) {
            switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                case Gravity.LEFT:
                    break;
                case Gravity.RIGHT:
                    x += (drawWidth - displayedWidth);
                    break;
                default:
                    // Any other horizontal gravity centers the text: drawWidth 200 and
                    // displayedWidth 120 shift x by 40.
                    x += (drawWidth - displayedWidth) / 2.0f;
            }
        }
        // y becomes the baseline. FontMetrics.top is negative, so subtracting it moves the text's
        // top down to the padded edge.
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                y = y - paint.getFontMetrics().top;
                break;
            case Gravity.BOTTOM:
                y = drawHeight - paint.getFontMetrics().bottom + y;
                break;
            default:
                // Centered: drawHeight 40, lineHeight 20 and top -16 put the baseline 10 + 16 = 26
                // below the top padding.
                y = (drawHeight - lineHeight) / 2.0f - paint.getFontMetrics().top + y;
        }
        canvas.translate(x, y);
        paint.setColor(textColor);
        if (FlipboardManager.isEricsson) {
            // Both branches draw the same first truncatedLength chars; this one first copies them
            // into a String.
            canvas.drawText(new String(chars, 0, truncatedLength), 0, 0, paint);
        } else {
            canvas.drawText(chars, 0, truncatedLength, 0, 0, paint);
        }

        if (truncatedLength < charCount) {
            // Drawn so its right edge lands at displayedWidth, which already includes
            // ellipsisWidth after truncation.
            canvas.drawText("…", displayedWidth - ellipsisWidth, 0, paint);
        }
    }
}
