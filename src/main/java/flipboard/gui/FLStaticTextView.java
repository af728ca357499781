/*
 * Renders read-only text as a custom View, breaking it into lines itself rather than through the
 * platform text layout. Setters store the text, paint settings and line limits and clear the
 * cached layout. onMeasure calls formatText, which normalizes the text with normalizeText, fills a
 * shared per-character width table and builds a list of positioned TextSegment pieces. It breaks
 * lines at spaces, at soft hyphens and between CJK-like characters, with optional full
 * justification and a trailing ellipsis. onDraw reuses that list when the view size matches the
 * size it was built for, then draws each segment. The fields lines, formatWidth, formatHeight and
 * layoutDirty together decide when the layout must be rebuilt.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import flipboard.app.R;
import flipboard.app.Styleables;
import flipboard.app.flipping.Flippable;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.CommonUtils;
import flipboard.toolbox.DisplayUtil;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FLStaticTextView extends View implements Flippable, TextHost {

    public FLStaticTextView(Context context) {
        this(context, null);
    }

    public FLStaticTextView(Context context, AttributeSet attrs) {
        // Passes the FLStaticTextView style resource as defStyle, so every attribute missing from
        // attrs falls back to that style.
        this(context, attrs, R.style.FLStaticTextView);
    }

    public void setText(int resid) {
        setText(getContext().getString(resid));
    }

    @Override
    public void setText(CharSequence s) {
        setTextWithLanguage(s, null);
    }

    /**
     * Does nothing when the new text equals the current text, so binding the same text again keeps
     * the cached layout; null is stored as an empty string. Otherwise, clearing lines makes the
     * next formatText rebuild even at an unchanged size, and invalidate plus requestLayout
     * schedule both a redraw and a remeasure. A language code starting with "ar" turns
     * right-to-left alignment on and justification off. A code starting with "zh", or the
     * isChinaBuild flag, turns justification off only.
     */
    public final void setTextWithLanguage(CharSequence s, String language) {
        isInEditMode();
        if (s == null) {
            s = "";
        }
        if (!s.equals(text)) {
            setContentDescription(s);
            text = s;
            lines = null;
            invalidate();
            requestLayout();
            if (language != null && language.startsWith("ar")) {
               justify = false;
               rtl = true;
            }
            if (FlipboardManager.isChinaBuild || (language != null && language.startsWith("zh"))) {
                justify = false;
            }
        }
    }

    public void setTypeface(Typeface typeface) {
        // Zeroing spaceWidth makes formatText measure the space, hyphen and ellipsis widths again
        // with the new typeface.
        paint.setTypeface(typeface);
        spaceWidth = 0;
    }

    @Override
    public void setTextColor(int color) {
        // Only the draw color changes, so invalidate is enough; onDraw copies textColor into the
        // paint before drawing the segments.
        textColor = color;
        invalidate();
    }

    public void setTextColorResource(int colorRes) {
        setTextColor(getResources().getColor(colorRes));
    }

    @Override
    public void setShadowLayer(float radius, float x, float y, int color) {
        paint.setShadowLayer(radius, x, y, color);
    }

    @Override
    public CharSequence getText() {
        return text;
    }

    /**
     * Sets the paint's text size: value is converted from the given TypedValue complex unit to
     * pixels with the display metrics, so 14 in COMPLEX_UNIT_PX stays 14 pixels. textSize keeps
     * the unconverted value, which getTextSize returns. Zeroing spaceWidth forces the cached
     * space, hyphen and ellipsis widths to be measured again.
     */
    @SuppressWarnings("ResourceType")
    @Override public final void setTextSize(int complexUnit, int value) {
        paint.setTextSize(TypedValue.applyDimension(complexUnit, value,
                getContext().getResources().getDisplayMetrics()));
        spaceWidth = 0;
        textSize = value;
    }

    @Override
    public float getTextSize() {
        return textSize;
    }

    /**
     * Reads the styleable attributes into locals first, then applies them: line limits and
     * textSize are stored, the typeface is looked up by name, and the paint gets its size, color
     * and an optional shadow. text starts as an empty string, and attribute 9 can replace it
     * before any layout runs.
     */
    public FLStaticTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Resources.Theme theme = context.getTheme();
        text = "";

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        DisplayUtil.setupPaint(paint);

        // With a nonzero defStyle, styleAttr is the fixed FLStaticTextView style and style is
        // defStyle. With zero, styleAttr is 0 and style falls back to the fixed style.
        int styleAttr = defStyle != 0 ? R.style.FLStaticTextView : defStyle;
        int style = defStyle == 0 ? R.style.FLStaticTextView : defStyle;
        TypedArray a = theme.obtainStyledAttributes(attrs, Styleables.FLStaticTextView, styleAttr, style);
        int attr;
        String typefaceName = null;
        // Defaults for absent attributes: shadow radius 2, but no shadow unless a nonzero shadow
        // color is set; opaque black text; and 14, which is stored as the pixel size when no size
        // attribute is present.
        float shadowX = 0, shadowY = 0, shadowRadius = 2;
        int shadowColor = 0;
        int minLines = 0;
        int maxLines = 0;
        int fixedLines = 0;
        int color = 0xFF000000;
        int textSize = 14;
        // Only attributes actually present are visited. The case numbers are positions in
        // Styleables.FLStaticTextView, so reordering that array changes which branch handles which
        // attribute.
        for (int i = 0, count = a.getIndexCount(); i < count; ++i) {
            attr = a.getIndex(i);
            switch (attr) {
                case 0: // text size
                    textSize = a.getDimensionPixelSize(attr, textSize);
                    break;
                case 1: // text color
                    color = a.getInt(attr, 0);
                    break;
                case 9: // text
                    text = a.getText(attr);
                    setContentDescription(text);
                    break;
                case 10: // max lines
                    maxLines = a.getInt(attr, 0);
                    break;
                case 11: // fixed lines
                    fixedLines = a.getInt(attr, 0);
                    break;
                case 12: // min lines
                    minLines = a.getInt(attr, 0);
                    break;
                case 13: // shadow color
                    shadowColor = a.getInt(attr, 0);
                    break;
                case 14: // shadow dx
                    shadowX = a.getFloat(attr, 0);
                    break;
                case 15: // shadow dy
                    shadowY = a.getFloat(attr, 0);
                    break;
                case 16: // shadow radius
                    shadowRadius = a.getFloat(attr, 0);
                    break;
                case 17: // line spacing multiplier
                    lineSpacingMultiplier = a.getFloat(attr, 1);
                    break;
                case 18: // rtl alignment
                    int align = a.getInt(18, 0);
                    // Alignment 0 forces left-to-right and 1 forces right-to-left; 2 follows
                    // FlipboardUtil.isRtlLayoutLegacy. Enabling right-to-left through
                    // setRtlAlignment also clears justify.
                    switch (align) {
                        case 0:
                            setRtlAlignment(false);
                            break;
                        case 1:
                            setRtlAlignment(true);
                            break;
                        case 2:
                            setRtlAlignment(FlipboardUtil.isRtlLayoutLegacy());
                            break;
                    }
                    break;
                case 19: // justification
                    String s = a.getString(19);
                    // Any other value leaves justify as it is, which is false unless set earlier.
                    if ("full".equals(s)) {
                        justify = true;
                    }
                    break;
                case 20: // typeface name
                    typefaceName = a.getString(20);
                    break;
            }
        }

        a.recycle();
        isInEditMode();
        // With no typeface attribute, the name is "normal", or "bold" when the raw
        // android:textStyle value is exactly "0x1" or "0x3", the two values whose bold bit is set.
        if (typefaceName == null) {
            typefaceName = "normal";
            if (attrs != null) {
                String defStyleAttr = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textStyle");
                if (defStyleAttr != null && (defStyleAttr.equals("0x1") || defStyleAttr.equals("0x3"))) {
                    typefaceName = "bold";
                }
            }
        }

        this.fixedLines = fixedLines;
        this.maxLines = maxLines;
        this.minLines = minLines;
        this.textSize = textSize;

        // In the layout editor the shared manager instance is not consulted, so the paint keeps
        // the typeface it already has.
        if (!isInEditMode()) {
            paint.setTypeface(FlipboardManager.instance.getTypefaceByName(typefaceName));
        }
        paint.setTextSize(textSize);
        setTextColor(color);
        if (shadowColor != 0) {
            paint.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
        }
    }

    /**
     * Raw text as set; formatText writes a normalized copy into textChars and measures that copy.
     */
    private CharSequence text;
    /**
     * Pixel size when set by the constructor, but the unconverted unit value after setPadding;
     * only getTextSize reads it.
     */
    private int textSize;
    /**
     * spaceWidth of 0 marks all three cached widths as stale, so formatText measures them again
     * before using any of them.
     */
    private float spaceWidth;
    private float ellipsisWidth;
    private float hyphenWidth;
    /**
     * Positioned segments from the last formatText. null forces the next formatText to rebuild
     * whatever the size.
     */
    private List<TextSegment> lines;
    /**
     * Set by setBlockedArea so the next onMeasure reformats even when the measure sizes equal
     * formatWidth and formatHeight.
     */
    private boolean layoutDirty;
    /**
     * Width of the widest formatted line, excluding padding; onMeasure adds the padding to report
     * a wrap-content width.
     */
    private float measuredWidth;
    private float leading;
    /**
     * fontHeight spans FontMetrics top to bottom. scaledFontHeight multiplies it by
     * lineSpacingMultiplier, and each line after the first adds scaledFontHeight plus leading.
     */
    private float fontHeight;
    private float scaledFontHeight;
    private int lineCount;
    /**
     * Outer sizes, padding included, that lines was built for; an unspecified measure dimension is
     * recorded as Integer.MAX_VALUE.
     */
    private int formatWidth;
    private int formatHeight;
    /**
     * 0 means no line limit, and a negative value makes formatText produce no lines. The value is
     * also passed to normalizeText as its newline limit.
     */
    private int maxLines;
    private int minLines;
    /**
     * When positive, onMeasure derives an exact height from this many lines for AT_MOST and
     * UNSPECIFIED height specs.
     */
    private int fixedLines;
    private int textColor;
    /**
     * Block at the right edge set by setBlockedArea; lines inside its vertical band are limited to
     * blockWidth minus the left padding.
     */
    private BlockType blockType;
    private int blockHeight;
    private int blockWidth;
    boolean rtl;
    private float lineSpacingMultiplier = 1.0f;

    /**
     * Measure call count and total time, updated only while measureLog is enabled.
     */
    private int measureCount;
    private long measureNanos;
    static final Log measureLog = Log.get("measure");

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (measureLog.enabled) {
            measureCount += 1;
            long startNanos = System.nanoTime();
            measureContent(widthMeasureSpec, heightMeasureSpec);
            measureNanos += System.nanoTime() - startNanos;
        } else {
            measureContent(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Turns the measure specs into a size. With both specs exact, it reports them directly without
     * formatting and leaves formatText to onDraw. Otherwise it formats with each unspecified
     * dimension treated as Integer.MAX_VALUE, then reports the padded content size for every
     * dimension that is not exact.
     */
    private void measureContent(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthSpec = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpec = MeasureSpec.getMode(heightMeasureSpec);

        // This branch uses the scaledFontHeight and leading stored by the most recent formatText;
        // an EXACTLY height is left untouched.
        if (fixedLines > 0) {
            // A fixed-line text with an at-most/unspecified height gets an exact height
            // that fits whole lines only
            switch (heightSpec) {
                case MeasureSpec.AT_MOST:
                    // Fit as many of the fixed lines as the available height allows
                    int visibleLines = (int) ((heightSize - scaledFontHeight) / (scaledFontHeight + leading)) + 1;
                    visibleLines = Math.min(fixedLines, visibleLines);
                    heightSize = getPaddingTop() + (int) Math.ceil((visibleLines - 1) * (scaledFontHeight + leading) + scaledFontHeight) + getPaddingBottom();
                    heightSpec = MeasureSpec.EXACTLY;
                    break;

                case MeasureSpec.UNSPECIFIED:
                    // Set height so that all fixed lines are exactly shown
                    heightSize = getPaddingTop() + (int) Math.ceil((fixedLines - 1) * (scaledFontHeight + leading) + scaledFontHeight) + getPaddingBottom();
                    heightSpec = MeasureSpec.EXACTLY;
                    break;
            }
        }
        if (widthSpec == MeasureSpec.EXACTLY && heightSpec == MeasureSpec.EXACTLY) {
            setMeasuredDimension(widthSize, heightSize);
        } else {
            int mw = widthSpec == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : widthSize;
            int mh = heightSpec == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : heightSize;
            // Reformats when the height changed, when the width changed to something other than
            // this view's own padded content width, or when setBlockedArea marked the layout dirty.
            // Example: formatting under AT_MOST 500 yields content width 320 with padding 10 on
            // each side. A second pass at 340 then matches 10 + 320 + 10 and keeps the lines.
            if (mh != formatHeight || (mw != formatWidth && mw != getPaddingLeft() + (int) Math.ceil(measuredWidth) + getPaddingRight()) || layoutDirty) { // change in width will cause line breaks
                formatText(mw, mh);
                layoutDirty = false;
            }
            if (widthSpec != MeasureSpec.EXACTLY) {
                mw = getPaddingLeft() + (int) Math.ceil(measuredWidth) + getPaddingRight();
            }
            if (heightSpec != MeasureSpec.EXACTLY) {
                // One scaledFontHeight for the first line plus scaledFontHeight plus leading for
                // each further line; with 3 lines of 20 and leading 4 this is ceil(20 + 48) = 68
                // plus padding.
                mh = getPaddingTop() + (int) Math.ceil(scaledFontHeight + (lineCount - 1) * (scaledFontHeight + leading)) + getPaddingBottom();
            }
            // With lineCount 0 the height expression goes below the padding sum, so both sizes are
            // clamped at zero.
            setMeasuredDimension(Math.max(0, mw), Math.max(0, mh));
        }
    }

    public int getLineCount() {
        return lineCount;
    }

    public int getMaxLines() {
        return maxLines;
    }

    public int getMinLines() {
        return minLines;
    }

    public void setMaxLines(int maxLines) {
        // Zeroing formatWidth and formatHeight and clearing lines guarantees that the next
        // onMeasure or onDraw rebuilds the lines. This method requests neither layout nor redraw
        // itself.
        formatHeight = formatWidth = 0;
        lines = null;
        this.maxLines = maxLines;
    }

    public void setMinLines(int minLines) {
        // Only stores the value. formatText reads it the next time it rebuilds and lays out
        // nothing when the height holds fewer than minLines lines.
        this.minLines = minLines;
    }

    @Override public final void setFlipActive(boolean flipActive, int flags) {
        // does nothing
    }

    /**
     * Width of each normalized character, shared by every instance and overwritten by each
     * formatText, so formats must not overlap. Its length also caps how many normalized characters
     * can be laid out.
     */
    private static final float[] charWidths = new float[8192];
    /**
     * Per-view buffer for the normalized text; it is reused across formats and only ever grown.
     */
    char[] textChars;
    private boolean justify;
    final Paint paint;
    private static final Log textLog = Log.get("text");

    /**
     * Allows a break between ch and nextCh when either one lies in 0x4e00 to 0x9faf. It also
     * allows one when exactly one of the pair lies in 0x3040 to 0x309f, or exactly one lies in
     * 0x31f0 to 0x31ff, so runs within those two ranges stay together. Two plain ASCII letters
     * return false.
     */
    private static boolean seemsLikeCJK(char ch, char nextCh) {
        boolean ret = false;

        if (ch >= 0x4e00 && ch <= 0x9faf) {
           ret = true;
        } else if (nextCh >= 0x4e00 && nextCh <= 0x9faf) {
           ret = true;
        } else {
           if (ch >= 0x3040 && ch <= 0x309f) {
              if (nextCh < 0x3040 || nextCh > 0x309f) {
                 ret = true;
              }
           }
           if (nextCh >= 0x3040 && nextCh <= 0x309f) {
              if (ch < 0x3040 || ch > 0x309f) {
                 ret = true;
              }
           }
           if (ch >= 0x31f0 && ch <= 0x31ff) {
              if (nextCh < 0x31f0 || nextCh > 0x31ff) {
                 ret = true;
              }
           }
           if (nextCh >= 0x31f0 && nextCh <= 0x31ff) {
              if (ch < 0x31f0 || ch > 0x31ff) {
                 ret = true;
              }
           }
        }
        return ret;
    }

    // Space and closing punctuation that must not start a line
    private static boolean cannotStartLine(char ch) {
        // Called with the character after a candidate break; a true result forbids that break and
        // takes precedence over breaksAfter.
        switch (ch) {
            case ' ':
            case '!':
            case '%':
            case ')':
            case ',':
            case '.':
            case ':':
            case ';':
            case '>':
            case '?':
            case ']':
            case '}':
            case '\u00a2':
            case '\u00a8':
            case '\u00b0':
            case '\u00b7':
            case '\u00bb':
            case '\u02c7':
            case '\u02c9':
            case '\u2015':
            case '\u2016':
            case '\u2019':
            case '\u201d':
            case '\u201e':
            case '\u201f':
            case '\u2020':
            case '\u2021':
            case '\u203a':
            case '\u2103':
            case '\u2236':
            case '\u3001':
            case '\u3002':
            case '\u3003':
            case '\u3006':
            case '\u3009':
            case '\u300b':
            case '\u300c':
            case '\u300d':
            case '\u300e':
            case '\u300f':
            case '\u3011':
            case '\u3015':
            case '\u3017':
            case '\u3019':
            case '\u301e':
            case '\u301f':
            case '\ufe35':
            case '\ufe39':
            case '\ufe3d':
            case '\ufe3f':
            case '\ufe43':
            case '\ufe58':
            case '\ufe5a':
            case '\ufe5c':
            case '\uff01':
            case '\uff02':
            case '\uff05':
            case '\uff07':
            case '\uff09':
            case '\uff0c':
            case '\uff0e':
            case '\uff1a':
            case '\uff1b':
            case '\uff1f':
            case '\uff3d':
            case '\uff40':
            case '\uff5c':
            case '\uff5d':
            case '\uff5e':
            case '\uff60':
                return true;
            default:
                return false;
        }
    }

    // Opening punctuation and currency signs that must not end a line
    private static boolean cannotEndLine(char ch) {
        // Called with the character before a candidate break; a true result forbids it. Characters
        // found in both this list and cannotStartLine, such as ',', never allow a break between
        // characters on either side.
        switch (ch) {
            case '$':
            case '(':
            case '*':
            case ',':
            case '[':
            case '\u00a3':
            case '\u00a5':
            case '\u00ab':
            case '\u00b7':
            case '\u2018':
            case '\u201c':
            case '\u3008':
            case '\u300a':
            case '\u300c':
            case '\u300e':
            case '\u3010':
            case '\u3014':
            case '\u3016':
            case '\u3018':
            case '\u301d':
            case '\ufe57':
            case '\ufe59':
            case '\ufe5b':
            case '\uff04':
            case '\uff08':
            case '\uff0e':
            case '\uff3b':
            case '\uff5b':
            case '\uff5f':
            case '\uffe1':
            case '\uffe5':
                return true;
            default:
                return false;
        }
    }

    // Punctuation after which a line may always be broken
    private static boolean breaksAfter(char ch) {
        // Consulted only when neither rule above forbids the break, and then it allows the break
        // even where seemsLikeCJK would not.
        switch (ch) {
            case '\u00b7':
            case '\u3001':
            case '\u3002':
            case '\u3009':
            case '\u300b':
            case '\u3011':
            case '\uff02':
            case '\uff07':
            case '\uff09':
            case '\uff0c':
            case '\uff0e':
            case '\uff1f':
            case '\uff5d':
                return true;
            default:
                return false;
        }
    }

    // Copies the text into chars, normalizing line breaks and white space, and returns the new length
    static int normalizeText(CharSequence s, int nchars, char[] chars, int maxNewlines, boolean keepSoftHyphens) {
        TextUtils.getChars(s, 0, nchars, chars, 0);
        int source = 0;
        int newlines = 0;
        int target = 0;
        while (source < nchars) {
            // Reads whole code points so surrogate pairs stay together; Character.toChars writes
            // them back as two chars.
            int ch = Character.codePointAt(chars, source, nchars);
            source += Character.charCount(ch);
            // A \r followed by \n is skipped so the pair yields a single newline; a lone \r
            // becomes \n.
            if (ch == '\r') {
                if (source < nchars && chars[source] == '\n') {
                    continue;
                }
                ch = '\n';
            } else if (ch != '\n' && (ch <= 0x20 || ch >= 0x7F)) {
                if (ch == 0xad) { // soft-hyphen
                    if (!keepSoftHyphens) {
                        continue;
                    }
                } else if (ch != 0x200b /* zero width space */ && ch != 0xa0 /* nbsp */) {
                    if (Character.isSpaceChar(ch)) {
                        // collapse runs of spaces and drop leading ones
                        if (target == 0 || Character.isSpaceChar(chars[target - 1])) {
                            continue;
                        }
                        ch = ' ';
                    } else if (Character.isISOControl(ch) || Character.getType(ch) == Character.PRIVATE_USE) {
                        continue;
                    }
                }
            }

            if (ch == '\n') {
                newlines++;
                if (maxNewlines > 0 && newlines >= maxNewlines) {
                    break;
                }
                // A space directly before a newline is removed so that lines never end with one.
                if (target > 0 && chars[target - 1] == ' ') {
                    --target;
                }
            }
            char[] cc = Character.toChars(ch);
            for (char aCc : cc) {
                chars[target++] = aCc;
            }
        }
        while (target > 0 && Character.isSpaceChar(chars[target - 1])) {
            target--;
        }
        return target;
    }

    /**
     * Builds lines for the outer size mw by mh and returns at once if lines already exist for
     * exactly that size. Every early return below leaves lines empty, with lineCount 0 and
     * measuredWidth 0.
     */
    private void formatText(int mw, int mh) {
        if (lines != null && formatWidth == mw && formatHeight == mh) {
            return;
        }
        textLog.debug("formatText mw=%d/%d, mh=%d/%d", mw, formatWidth, mh, formatHeight);
        // Metrics are refreshed on every rebuild, so changes to size, typeface or line spacing
        // reach the line heights used by onMeasure and onDraw.
        Paint.FontMetrics fm = paint.getFontMetrics();
        fontHeight = fm.bottom - fm.top;
        scaledFontHeight = fontHeight * lineSpacingMultiplier;
        leading = fm.leading;
        formatWidth = mw;
        formatHeight = mh;
        lines = new ArrayList<TextSegment>(10);
        lineCount = 0;
        measuredWidth = 0;

        mw -= getPaddingLeft() + getPaddingRight();
        mh -= getPaddingTop() + getPaddingBottom();
        int nchars = text.length();
        if (mw <= 0) {
            return;
        }
        if (mh < scaledFontHeight) {
            return;
        }
        if (maxLines < 0) {
            return;
        }
        if (nchars == 0) {
            return;
        }
        if (minLines > 0 && mh < scaledFontHeight * minLines) {
            return;
        }

        if (textChars == null || textChars.length < nchars) {
            textChars = new char[nchars];
        }
        // the normalized text is limited to the size of the width buffer
        int count = Math.min(normalizeText(text, nchars, textChars, maxLines, maxLines != 1), charWidths.length);
        if (count == 0) {
            return;
        }

        // calculate character widths, in small batches for rtl text below API 17
        if (rtl && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            int batchSize = 5;
            float[] widths = new float[batchSize];
            for (int i = 0; i < count; i += batchSize) {
                int size = Math.min(batchSize, count - i);
                paint.getTextWidths(textChars, i, size, widths);
                System.arraycopy(widths, 0, charWidths, i, size);
            }
        } else {
            paint.getTextWidths(textChars, 0, count, charWidths);
        }

        if (spaceWidth == 0) {
            float[] widths = new float[3];
            // One call measures all three characters: index 0 is the space, 1 the hyphen and 2 the
            // ellipsis.
            paint.getTextWidths(" -\u2026", 0, 3, widths);
            spaceWidth = widths[0];
            hyphenWidth = widths[1];
            ellipsisWidth = widths[2];
        }

        char[] chars = textChars;
        // y is the baseline of the current line; fm.top is negative, so -fm.top places the first
        // baseline at the top of the content area.
        float y = -fm.top;
        lineCount = 1;
        int maxLineCount = maxLines == 0 ? Integer.MAX_VALUE : maxLines;
        // Also limits the count to the lines that fit the height: with mh 70, scaledFontHeight 20
        // and leading 4 at most 3 lines, even when maxLines is 0.
        maxLineCount = Math.min(maxLineCount, (int) ((mh - scaledFontHeight) / (scaledFontHeight + leading)) + 1);
        // ellipsis is true while the current line is the last allowed one, which switches on the
        // ellipsis handling in steps 3 and 4.
        boolean ellipsis = lineCount >= maxLineCount;
        int lineStart = 0; // first segment of the current line
        int i = 0; // current character
        char ch = chars[0];
        int wordSpaceCount = 0;
        float x = 0;
        TextSegment lastSegment = null;
        boolean firstWord = true; // Need this to trim long words without space
        formatLoop:
        while (true) {
            int maxWidth = mw;
            // TOP_RIGHT narrows lines whose top lies above blockHeight; BOTTOM_RIGHT narrows lines
            // once y - fm.top passes mh - blockHeight.
            if (blockType == BlockType.TOP_RIGHT) {
                if (y + fm.top < blockHeight) {
                    maxWidth = blockWidth - getPaddingLeft();
                }
            } else if (blockType == BlockType.BOTTOM_RIGHT) {
                if (y - fm.top > mh - blockHeight) {
                    maxWidth = blockWidth - getPaddingLeft();
                }
            }
            measuredWidth = Math.min(measuredWidth, mw);
            // Step 1: end of text
            if (ch == '\0') {
                measuredWidth = Math.max(measuredWidth, x);
                break; // Ends the loop at last line
            }
            // Consumes the one separator before the next word; normalizeText has already collapsed
            // runs of spaces.
            if (ch == ' ' || ch == '\u200b') {
                i++;
                ch = (i == count) ? '\0' : chars[i];
            }

            // Step 2: measure next word including soft hyphenations
            int wordSegmentStart = lines.size();
            float cw = 0; // width of the word part after the last hyphenation
            boolean hyphen = false;
            float hyphenOffset = 0;
            int hyphenIndex = i;
            float ww = 0; // width of the word parts before the last hyphenation
            int t = i; // first character of the measured word part
            int hyphenSegmentCount = wordSegmentStart;
            int s = i; // first character of the next segment
            while (true) {
                boolean breakAtSpace;
                char next;
                if (ch != '\0' && ch != '\n' && ch != ' ' && ch != '\u200b') {
                    // The part before the soft hyphen becomes its own segment only if it fits
                    // together with a hyphen. If the line still has room for the hyphen
                    // afterwards, this position becomes the preferred wrap point; otherwise only
                    // the segment start moves past it.
                    if (ch == '\u00ad') { // soft-hyphen
                        if (x + ww + cw + hyphenWidth <= maxWidth) {
                            lines.add(new TextSegment(this, s, i, x + ww, y, cw));
                            lastSegment = null;
                            ww += cw;
                            cw = 0;
                            firstWord = false;
                            if (x + ww + hyphenWidth <= maxWidth) {
                                hyphenSegmentCount = lines.size();
                                s = i + 1;
                                hyphen = true;
                                hyphenOffset = ww;
                                hyphenIndex = i + 1;
                                t = i + 1;
                            } else {
                                s = i + 1;
                            }
                        }
                    } else {
                        // The soft hyphen adds no width of its own and is skipped by every
                        // segment, so it stays invisible unless it becomes a wrap point.
                        cw += charWidths[i];
                    }
                    i++;
                    next = (i == count) ? '\0' : chars[i];
                    // At the end of text the loop runs once more, and the '\0' branch then treats
                    // the word as ending at a space.
                    if (next == '\0') {
                        ch = next;
                        continue;
                    }

                    // texts without spaces (Chinese, Japanese) may be broken between characters
                    boolean canBreak;
                    // Example: two characters from 0x4e00 to 0x9faf may break apart, but not when
                    // the second one is in cannotStartLine, so closing punctuation stays with the
                    // character before it.
                    if (cannotStartLine(next) || cannotEndLine(ch)) {
                        canBreak = false;
                    } else if (breaksAfter(ch)) {
                        canBreak = true;
                    } else {
                        canBreak = seemsLikeCJK(ch, next);
                    }
                    if (!canBreak) {
                        ch = next;
                        continue;
                    }
                    textLog.debug("needsspace=false, ch='%c', ch=0x%x", next, (int) next);
                    // A break between characters adds no space width, and the next word starts at
                    // next itself, because only ' ' and zero width space are skipped at the top of
                    // the loop.
                    breakAtSpace = false;
                } else {
                    breakAtSpace = true;
                    next = ch;
                }

                // Step 3: Handle words longer than maxWidth
                if (firstWord && x + ww + measureChars(chars, t, i - t, cw) > maxWidth) {
                    // We have to trim this word by prefix (continuing in following lines)
                    while (i > s && x + ww + measureChars(chars, t, i - t, cw) > maxWidth) {
                        i--;
                        next = chars[i];
                        cw -= charWidths[i];
                    }
                    // On the last allowed line, further characters are removed until the ellipsis
                    // fits as well, and formatting then stops.
                    if (ellipsis) {
                        float trimmedWidth = measureChars(chars, t, i - t, cw);
                        // Remove characters until the ellipsis actually fits into the line
                        while (i > s && x + ww + trimmedWidth + ellipsisWidth > maxWidth) {
                            i--;
                            cw -= charWidths[i];
                            trimmedWidth = measureChars(chars, t, i - t, cw);
                        }
                        if (s < i) {
                            lines.add(new TextSegment(this, s, i, x + ww, y, trimmedWidth));
                        }
                        textLog.debug("word ellipsis firstWord=%s, s=%d, i=%d, nchars=%d/%d, text=%s", firstWord, s, i, count, nchars, text);
                        lines.add(new StringTextSegment(this, "\u2026", x + ww + trimmedWidth, y, ellipsisWidth));
                        measuredWidth = Math.max(measuredWidth, x + ww + trimmedWidth + ellipsisWidth);
                        break;
                    }
                    // The cut prefix fills this line, and formatting continues on a new line from
                    // the first character that did not fit.
                    lines.add(new TextSegment(this, s, i, x + ww, y, cw));
                    measuredWidth = Math.max(measuredWidth, x + ww + cw);
                    y += leading + scaledFontHeight;
                    lineStart = lines.size();
                    ellipsis = ++lineCount >= maxLineCount;
                    wordSpaceCount = 0;
                    x = 0;
                    lastSegment = null;
                    ch = next;
                    firstWord = true;
                    continue formatLoop;
                }

                // Step 4: add word to line
                float wordWidth = measureChars(chars, t, i - t, cw);
                // Example: maxWidth 100, a word ending at 90 and ellipsisWidth 15 gives 105. ew is
                // then 10, and if the rest of the text measures 11 it drops below zero and an
                // ellipsis replaces the word. If the rest measured 5, ew stays at 5 and the text
                // is laid out without an ellipsis.
                if (ellipsis && (next == '\0' ? 0 : ellipsisWidth) + (x + ww + wordWidth) > maxWidth) {
                    textLog.debug("x=%f, ww=%f, cw=%f, ch=0x%x, mw=%f, sum=%f, i=%d, nchars=%d/%d, text=%s", x, ww, wordWidth, (int) next, maxWidth, x + ww + wordWidth, i, count, nchars, text);

                    // At last line of text and width of word exceeds maximum.
                    float ew = next == '\0' ? -1 : maxWidth - (x + ww + wordWidth);
                    int re = i;
                    while (re < count && ew >= 0) {
                        ew -= charWidths[re++];
                    }
                    textLog.debug("remainder=%f", ew);
                    if (ew < 0) {
                        textLog.debug("ellipsis y=%f, lh=%f, mh=%f, lc=%d, ml=%d, x=%f, mw=%f, ew=%f", y, scaledFontHeight, mh, lineCount, maxLines, x + ww + wordWidth, maxWidth, ellipsisWidth);
                        // All segments of this word are removed and the ellipsis takes its place
                        // at x, so the last line ends with the words that fitted whole.
                        lines.subList(wordSegmentStart, lines.size()).clear();
                        lines.add(new StringTextSegment(this, "\u2026", x, y, ellipsisWidth));
                        measuredWidth = Math.max(measuredWidth, ellipsisWidth + x);
                        if (textLog.enabled) {
                            checkLineWidths(maxWidth);
                        }
                        break;
                    }
                }
                // The word is too wide: a recorded soft hyphen keeps the part before it and adds a
                // visible "-". Without one, every segment of the word is dropped, because
                // hyphenSegmentCount then equals wordSegmentStart and hyphenIndex equals the
                // word's first character.
                if (x + ww + wordWidth > maxWidth) {
                    // The word does not fit into current line. We have to put it in a new line.
                    if (wordSegmentStart < hyphenSegmentCount) {
                        ww = hyphenOffset;
                    }
                    ch = (hyphenIndex == count) ? '\0' : chars[hyphenIndex];
                    lines.subList(hyphenSegmentCount, lines.size()).clear();
                    if (hyphen) {
                        lines.add(new StringTextSegment(this, "-", hyphenOffset + x, y, hyphenWidth));
                        ww += hyphenWidth;
                    }
                    // Justifies only when justify is on, this is not the last allowed line, and
                    // the line is wider than 50 spaces. A space after the final segment is not a
                    // gap, so it is taken off wordSpaceCount.
                    if (justify && !ellipsis && maxWidth > spaceWidth * 50) {
                        if (justify && lastSegment != null && lastSegment.reversed) {
                            wordSpaceCount--;
                        }
                        if (wordSpaceCount > 0) {
                            // Example: maxWidth 300, content ending at 270 and 4 gaps give inc
                            // 7.5, which is below 3 spaces at spaceWidth 5. Segments shift by 0,
                            // 7.5, 15, 22.5 and 30, so the line ends at 300. A larger inc leaves
                            // the line unjustified.
                            float inc = (maxWidth - (x + ww)) / wordSpaceCount;
                            float accx = 0;
                            if (inc < spaceWidth * 3) {
                                for (; lineStart < lines.size(); lineStart++) {
                                    TextSegment segment = lines.get(lineStart);
                                    segment.x += accx;
                                    accx = segment.reversed ? accx + inc : accx;
                                }
                                measuredWidth = maxWidth;
                            }
                        }
                    }
                    measuredWidth = Math.max(measuredWidth, x + ww);
                    // On the last allowed line the text simply stops; otherwise the next line
                    // starts at hyphenIndex with fresh line state.
                    if (!ellipsis) {
                        y += leading + scaledFontHeight;
                        lineStart = lines.size();
                        ellipsis = ++lineCount >= maxLineCount;
                        wordSpaceCount = 0;
                        x = 0;
                        firstWord = true;
                        lastSegment = null;
                        i = hyphenIndex;
                        continue formatLoop;
                    }
                    break;
                }

                // Insert line segments with same style into the same array nodes
                if (s < i) {
                    // Reuse last segment and grow it to include current word
                    if (lastSegment != null && !justify) {
                        lastSegment.end = i;
                        lastSegment.width = x + ww + wordWidth - lastSegment.x;
                    } else {
                        lastSegment = new TextSegment(this, s, i, x + ww, y, wordWidth);
                        lines.add(lastSegment);
                        // Words followed by a space are flagged through reversed; justification
                        // counts these flags as gaps.
                        if (next == ' ') { // mark words followed by a space for justification
                            lastSegment.reversed = true;
                            wordSpaceCount++;
                        }
                    }
                }
                x += ww + wordWidth;
                // A newline starts a new line and is consumed, unless this is already the last
                // allowed line.
                if (next == '\n') {
                    measuredWidth = Math.max(measuredWidth, x);
                    if (!ellipsis) {
                        y += leading + scaledFontHeight;
                        lineStart = lines.size();
                        ellipsis = ++lineCount >= maxLineCount;
                        i++;
                        if (i == count) {
                            ch = '\0';
                        } else {
                            ch = chars[i];
                        }
                        wordSpaceCount = 0;
                        x = 0;
                        firstWord = true;
                        lastSegment = null;
                        continue formatLoop;
                    }
                    break;
                }
                if (next != '\0') {
                    firstWord = false;
                    // Only a real space adds spaceWidth; zero width spaces and breaks between
                    // characters add none.
                    if (next != '\u200b' && breakAtSpace) {
                        x += spaceWidth;
                    }
                }
                ch = next;
                continue formatLoop;
            }
            break;
        }
        if (textLog.enabled) {
            textLog.info("format mw=%f, mh=%f, ml=%d, lc=%d, wl=%f, fc=%d, \"%s\"",
                    mw, mh, maxLines, lineCount, measuredWidth,
                    lines.size(), CommonUtils.ellipsize(getText().toString(), 65));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (textLog.enabled) {
            Paint debugPaint = new Paint();
            debugPaint.setColor(0x25e04020);
            canvas.drawRect(0, 0, getWidth(), getHeight(), debugPaint);
            debugPaint.setColor(0x25f05040);
            canvas.drawRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom(), debugPaint);
            debugPaint.setColor(0xff0000ff);
            canvas.drawLine(0, 0, getWidth(), getHeight(), debugPaint);
            canvas.drawLine(0, getHeight(), getWidth(), 0, debugPaint);
            if (blockWidth > 0 || blockHeight > 0) {
                debugPaint.setColor(0xff8833ee);
                canvas.drawRect(blockWidth, 0, getWidth(), blockHeight, debugPaint);
            }
        }

        // Reuses the lines from onMeasure when getWidth and getHeight match the formatted size;
        // otherwise it rebuilds them for the actual view size.
        formatText(getWidth(), getHeight());
        paint.setColor(textColor);
        if (rtl) {
            canvas.translate(-getPaddingRight(), getPaddingTop());
        } else {
            canvas.translate(getPaddingLeft(), getPaddingTop());
        }
        if (lineSpacingMultiplier != 1.0f) {
            // Centers the extra line spacing: with fontHeight 20 and multiplier 1.5,
            // scaledFontHeight is 30, so everything moves down by 5.
            canvas.translate(0, (scaledFontHeight - fontHeight) / 2);
        }
        for (TextSegment segment : lines) {
            segment.draw(canvas);
        }
    }

    public Paint getPaint() {
        return paint;
    }

    /**
     * Acts only when something changed. Clearing lines and setting layoutDirty make the next
     * onMeasure reformat even at equal sizes, and forceLayout marks the view for a new measure
     * pass.
     */
    public final void setBlockedArea(BlockType blockType, int blockWidth, int blockHeight) {
        if (blockWidth != this.blockWidth || blockHeight != this.blockHeight || blockType != this.blockType) {
            this.blockWidth = blockWidth;
            this.blockHeight = blockHeight;
            this.blockType = blockType;
            lines = null;
            layoutDirty = true;
            forceLayout();
        }
    }

    /**
     * Uses the metrics of the last formatText, so it is 0 until the first format.
     */
    public float getLineHeight() {
        return scaledFontHeight + leading;
    }

    /**
     * Debug check, run only while textLog is enabled, that warns about segments that pass
     * maxWidth, start left of 0 or differ from the paint's own measurement.
     */
    private void checkLineWidths(int mw) {
        if (lines != null) {
            for (TextSegment segment : lines) {
                if (segment.x + segment.width > mw) {
                    Log.main.warn("invalid line width: %f > %f, %s", segment.x + segment.width, mw, segment);
                }
                if (segment.x < 0) {
                    Log.main.warn("invalid x position: %s", segment);
                }
                if (segment.width != paint.measureText(segment.getText())) {
                    Log.main.warn("invalid string width: %f != %f, %s", segment.width, paint.measureText(segment.getText()), segment);
                }
            }
            StringBuilder sb = new StringBuilder();
            for (TextSegment segment : lines) {
                if (sb.length() > 0) {
                    sb.append("|");
                }
                sb.append(segment.toString());
            }
        }
    }

    /**
     * For right-to-left text on API 17 and above, widths are measured over the whole run and
     * truncated to whole pixels. Otherwise the width summed from charWidths is returned unchanged.
     */
    private float measureChars(char[] chars, int offset, int length, float measured) {
        // with rtl alignment on API 17 and above, measure the characters directly in whole pixels
        return rtl && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? (int) paint.measureText(chars, offset, length) : measured;
    }

    /**
     * Enabling right-to-left always clears justify, and disabling it leaves justify unchanged.
     */
    public void setRtlAlignment(boolean rtlAlignment) {
        rtl = rtlAlignment;
        if (rtl) {
            justify = false;
        }
    }

    /**
     * Corner of the view that a block (an icon or an image beside the text) takes from the lines.
     */
    public enum BlockType {
        TOP_RIGHT, BOTTOM_RIGHT
    }
}
