/*
 * Text view that picks its typeface by font-style name and makes text with spans respond to touch.
 * Construction runs the styling helper to read attributes and maps a bold textStyle to the bold
 * font. It then sets the typeface and the paint setup, both of which are skipped in the layout
 * editor. setText adds a touch listener for spannable text with spans, and setSpanColors recolours
 * Leveled spans.
 */
package flipboard.gui;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannedString;
import android.util.AttributeSet;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.app.Styleables;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.DisplayUtil;
import flipboard.util.Leveled;
import flipboard.util.FLTextUtilClosure3;

import io.sweers.barber.Barber;

public class FLTextView extends TextView implements TextHost {
    /**
     * Default font name. The font attribute or a bold textStyle can replace it before the typeface
     * is chosen.
     */
    String fontStyle = "normal";

    public FLTextView(Context context) {
        // With null attrs the shown styling code sets no fields, so fontStyle stays normal.
        this(context, (AttributeSet) null);
    }

    public FLTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTextStyle(attrs);
        if (!isInEditMode()) {
            DisplayUtil.setupPaint(getPaint());
        }
    }

    public FLTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTextStyle(attrs);
        if (!isInEditMode()) {
            DisplayUtil.setupPaint(getPaint());
        }
    }

    /**
     * Raw android:textStyle string copied in by the styling helper.
     */
    String textStyleAttr = null;

    private void applyTextStyle(AttributeSet attrs) {
        Barber.style(this, attrs, Styleables.FLTextView);
        // Matches the string forms 0x1 (bold) and 0x3 (bold|italic); this overrides any font set
        // by the font attribute. Italic alone (0x2) keeps the current font.
        if (textStyleAttr != null &&
                (textStyleAttr.equals("0x1") || textStyleAttr.equals("0x3"))) {
            // android:textStyle is bold or bold|italic
            fontStyle = "bold";
        }
        if (!isInEditMode()) {
            // The typeface is looked up by name through FlipboardManager.instance, so that
            // instance must exist before an FLTextView is built outside the editor.
            setTypeface(FlipboardManager.instance.getTypefaceByName(fontStyle));
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Only spannable text with at least one span of any type gets the listener; this code
        // never removes it, so later plain text keeps it.
        if ((text instanceof SpannableString) && ((SpannableString) text).getSpans(0, text.length(), Object.class).length > 0) {
            setOnTouchListener(new FLTextUtilClosure3());
        }
        super.setText(text, type);
    }

    /**
     * Picks white or dark link blue and passes it to setLevel on each Leveled span. Only
     * SpannedString text is handled, so SpannableString or plain text is left unchanged.
     */
    public final void setSpanColors(boolean useWhite) {
        int color = getResources().getColor(useWhite ? R.color.white : R.color.text_link_darker_blue);
        CharSequence text = getText();
        if (text instanceof SpannedString) {
            SpannedString spannedString = (SpannedString) text;
            Leveled[] spans = (Leveled[]) spannedString.getSpans(0, spannedString.length(), Leveled.class);
            if (spans.length != 0) {
                int length = spans.length;
                for (int i = 0; i < length; i++) {
                    spans[i].setLevel(color);
                }
                // Redraw is requested only when at least one span was recoloured; postInvalidate
                // can be called from any thread.
                postInvalidate();
            }
        }
    }

    @Override
    public final void setTextSize(int unit, int size) {
        super.setTextSize(unit, size);
    }

}
