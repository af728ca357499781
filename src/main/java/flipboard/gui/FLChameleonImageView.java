/*
 * Tints its drawable with one colour picked from its state. Colours come from
 * setDefaultColorResource, from updateDrawables or from a subclass. refreshColors picks the colour
 * and applyColor applies it, dimmed when the view is disabled. refreshColors runs on each drawable
 * state change and on each setChecked call. Until colorsSet is true, no tint is applied at all.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

/**
 * An image view whose drawable is tinted with a colour chosen by its state (default, pressed,
 * selected or checked, disabled), so one icon serves every state.
 */
public class FLChameleonImageView extends ImageView implements Checkable {

    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    /**
     * The selected, pressed and selected-pressed colours are kept in the fields below. The *Set
     * flags decide which of them refreshColors may use.
     */
    public int defaultColor;
    public boolean defaultColorSet;
    public int selectedColor;
    public int pressedColor;
    public boolean pressedColorSet;
    public int selectedPressedColor;
    public boolean colorsSet;

    /** When set, checked and pressed states use highlightedColor (see updateDrawables). */
    public boolean useStateColors;
    public int highlightedColor;
    public boolean pressedColorEnabled = true;
    public boolean disabledColorEnabled = true;

    private boolean checked;

    public FLChameleonImageView(Context context) {
        super(context);
    }

    public FLChameleonImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FLChameleonImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDefaultColorResource(int colorRes) {
        defaultColor = getResources().getColor(colorRes);
        defaultColorSet = true;
        colorsSet = true;
        refreshColors();
    }

    /** Applies the colour of the current state to the drawable. */
    public void refreshColors() {
        if (!colorsSet) {
            return;
        }
        int color = defaultColor;
        // Checked and selected are treated the same; either one counts as on.
        boolean on = checked || isSelected();
        // The pressed colours are used only when pressedColorSet is true. Otherwise a pressed,
        // checked view shows selectedColor and a pressed, unchecked one shows defaultColor.
        if (isPressed() && pressedColorSet) {
            color = on ? selectedPressedColor : pressedColor;
        } else if (on) {
            color = selectedColor;
        }
        applyColor(color);
    }

    /** Re-applies the colours after defaultColor, highlightedColor or the enabled flags changed. */
    public void updateDrawables() {
        colorsSet = true;
        defaultColorSet = true;
        // With useStateColors off, every state gets defaultColor, so the icon looks the same
        // whatever its state.
        selectedColor = useStateColors ? highlightedColor : defaultColor;
        pressedColorSet = pressedColorEnabled;
        pressedColor = useStateColors ? highlightedColor : defaultColor;
        // The pressed colour is the same whether or not the view is on.
        selectedPressedColor = pressedColor;
        refreshColors();
    }

    private void applyColor(int color) {
        if (!isEnabled() && disabledColorEnabled) {
            // When the view is disabled, the alpha byte is replaced and the RGB is kept:
            // 0xFF2196F3 becomes 0x602196F3, about 38% opaque.
            color = (color & 0x00ffffff) | 0x60000000;
        }
        // SRC_IN keeps the drawable's shape and alpha but replaces its colours with the given one.
        setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Runs again after each press, select or enable change, so the tint follows the state.
        refreshColors();
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so that state_checked can be merged in without overflowing the
        // array.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(state, CHECKED_STATE_SET);
        }
        return state;
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
        // Recolours even when the checked value did not change, so calling setChecked also
        // reapplies the current colours.
        refreshColors();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
