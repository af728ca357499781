package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An icon that a tap checks or unchecks, tinted by its state: one colour each for unchecked,
 * checked, pressed and checked-pressed.
 */
public class FLChameleonToggleButton extends FLChameleonImageView {

    public FLChameleonToggleButton(Context context) {
        super(context);
    }

    public FLChameleonToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int defaultColor, int checkedColor, int pressedColor, int checkedPressedColor) {
        this.defaultColor = defaultColor;
        this.selectedColor = checkedColor;
        this.pressedColor = pressedColor;
        this.selectedPressedColor = checkedPressedColor;
        defaultColorSet = true;
        pressedColorSet = true;
        colorsSet = true;
        refreshColors();
    }

    @Override
    public boolean performClick() {
        toggle();
        return super.performClick();
    }
}
