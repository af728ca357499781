/*
 * A compound button that inflates a layout holding an icon ImageView and a TextView into itself
 * and binds them with ButterKnife. When XML attributes are given, Barber copies the styled values
 * into fields, and those values are then pushed onto the two children. The caller's background is
 * kept unwrapped in a field but drawn wrapped with the pressed colour, so getBackground returns
 * the caller's drawable. Measuring reserves the icon's width on both sides of the text, so the
 * text can be centred across the whole button while the icon sits at the left.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.app.Styleables;
import flipboard.service.FlipboardManager;
import flipboard.util.ColorUtils;

import io.sweers.barber.Barber;

public class IconButton extends FLViewGroup {
    @Bind(R.id.icon_button_icon)
    ImageView iconImageView;
    @Bind(R.id.icon_button_text)
    TextView textView;
    /**
     * Stays -1 unless the style pass finds a size attribute; -1 means the layout's own text size
     * is kept.
     */
    int textSize = -1;
    int textColor;
    boolean allCaps;
    String typefaceName = "normal";
    String text;
    int pressedColor;
    Drawable icon;
    Drawable background;

    public IconButton(Context context) {
        super(context);
        // Without an AttributeSet no styling runs, so the fields keep their defaults and the
        // children keep the inflated layout's values.
        initViews(context);
    }

    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        applyAttributes(attrs);
    }

    public IconButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
        applyAttributes(attrs);
    }

    public IconButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
        applyAttributes(attrs);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The children must exist before ButterKnife.bind, which fails if either id is missing
        // from the inflated layout.
        inflater.inflate(R.layout.icon_button, this);
        ButterKnife.bind(this);
    }

    private void applyAttributes(AttributeSet attrs) {
        Barber.style(this, attrs, Styleables.IconButton);
        updateBackground();
        setIcon(icon);
        // icon and text only carry styled values into the children; clearing them after use drops
        // the extra references.
        icon = null;
        setText(text);
        text = null;
        setTextColor(textColor);
        if (textSize != -1) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        textView.setAllCaps(allCaps);
        Typeface typeface = FlipboardManager.instance.getTypefaceByName(typefaceName);
        textView.setTypeface(typeface);
    }

    private void updateBackground() {
        // Rebuilt from the unwrapped background and the current pressedColor, so it must be redone
        // whenever either one changes.
        Drawable newBackground = ColorUtils.rippleBackground(background, pressedColor);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Setting a background drawable resets the padding on older platforms
            int oldPaddingLeft = getPaddingLeft();
            int oldPaddingTop = getPaddingTop();
            int oldPaddingRight = getPaddingRight();
            int oldPaddingBottom = getPaddingBottom();
            // super is called directly because this class overrides setBackgroundDrawable to store
            // the caller's drawable; going through the override would replace this.background with
            // the wrapped one.
            super.setBackgroundDrawable(newBackground);
            setPadding(oldPaddingLeft, oldPaddingTop, oldPaddingRight, oldPaddingBottom);
        } else {
            super.setBackgroundDrawable(newBackground);
        }
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        // The identity check skips rebuilding the wrapped drawable when the same drawable is set
        // again.
        if (this.background != background) {
            this.background = background;
            updateBackground();
        }
    }

    @Override
    public Drawable getBackground() {
        return this.background;
    }

    public void setIcon(Drawable icon) {
        iconImageView.setImageDrawable(icon);
        // A null icon hides the image view with GONE instead of leaving an empty image in place.
        iconImageView.setVisibility(icon == null ? GONE : VISIBLE);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildView(iconImageView, widthMeasureSpec, heightMeasureSpec);

        // Twice the icon's width with margins is passed as width already used, which reserves
        // space on both sides for the text to centre without overlapping the icon; for example, a
        // 24px icon with 4px margins gives 64.
        int maxTextWidthHint = getWidthWithMargins(iconImageView) * 2;
        measureChildWithMargins(textView, widthMeasureSpec, maxTextWidthHint, heightMeasureSpec, 0);

        int hPadding = getPaddingLeft() + getPaddingRight();
        int vPadding = getPaddingTop() + getPaddingBottom();

        // Continuing the example, 16px side padding and 100px of text give 32 + 64 + 100 = 196
        // before resolveSize fits it to the parent's spec.
        int measuredWidth = hPadding + maxTextWidthHint + getWidthWithMargins(textView);
        int measuredHeight = vPadding + Math.max(getHeightWithMargins(iconImageView), getHeightWithMargins(textView));

        setMeasuredDimension(resolveSize(measuredWidth, widthMeasureSpec), resolveSize(measuredHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int startX = getPaddingLeft();
        int endX = right - left - getPaddingRight();
        int startY = getPaddingTop();
        int endY = bottom - top - getPaddingBottom();

        layoutWithVerticalGravity(iconImageView, startX, startY, endY, Gravity.CENTER_VERTICAL);
        // The text is given the full content box, not just the space right of the icon; only the
        // margin reserved in onMeasure keeps the two apart.
        layoutCentered(textView, startX, startY, endX, endY);
    }

}
