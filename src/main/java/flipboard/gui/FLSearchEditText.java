/*
 * Search text field with a tap-to-clear icon kept as its right compound drawable. Each text change
 * calls updateClearIcon, which, only when clearWhenEmpty is set, hides the icon on empty text and
 * shows it otherwise. onTouch treats a touch in the icon's area as a press: down shows the pressed
 * drawable and up clears the text, which runs the watcher again and hides the icon. Pressing back
 * before the IME handles it notifies the keyboard close listener.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import flipboard.app.R;
import flipboard.app.Styleables;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.DisplayUtil;

/**
 * FLSearchEditText is a search box with a clear button.
 */
public class FLSearchEditText extends EditText implements View.OnTouchListener, TextHost {
    private PopoverDismissCallback keyboardCloseListener;

    private Drawable clearDrawable;
    private Drawable clearDownDrawable;
    /**
     * Both come from FLEditText attributes 0 and 1 and default to false; useInputStyle picks the
     * input_* icons instead of icon_*.
     */
    private boolean useInputStyle;
    private boolean clearWhenEmpty;

    /**
     * Padding between text and icon, also used to widen the vertical touch band of the icon.
     */
    final int iconPadding = DisplayUtil.dpToPx(11.0f, getContext());

    public FLSearchEditText(Context context) {
        super(context, null);
        init(context, null);
    }

    public FLSearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FLSearchEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public void setKeyBoardCloseListener(PopoverDismissCallback listener) {
        keyboardCloseListener = listener;
    }

    private void init(Context context, AttributeSet attrs) {
        DisplayUtil.setupPaint(getPaint());
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, Styleables.FLTextView);
            String fontFilename = a.getString(0);
            if (fontFilename == null) {
                fontFilename = "normal";
                if (attrs != null) {
                    String tmp = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textStyle");
                    if (tmp != null && (tmp.equals("0x1") || tmp.equals("0x3"))) {
                        fontFilename = "bold";
                    }
                }
            }
            setTypeface(FlipboardManager.instance.getTypefaceByName(fontFilename));
            a.recycle();

            a = context.obtainStyledAttributes(attrs, Styleables.FLEditText);
            useInputStyle = a.getBoolean(0, false);

            clearWhenEmpty = a.getBoolean(1, false);
            a.recycle();
        }

        addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                updateClearIcon();
            }

            @Override public void afterTextChanged(Editable editable) {

            }
        });
        setOnTouchListener(this);

        // Sets the icon for any initial text once the attributes are known.
        updateClearIcon();

        // Only when no IME action id is set does the action become search with this label.
        if (getImeActionId() == 0) {
            setImeActionLabel(getResources().getString(R.string.add_more_search_title), EditorInfo.IME_ACTION_SEARCH);
        }
    }

    /**
     * Example: COMPLEX_UNIT_SP with size 14 on a display with scaled density 2 gives 28, applied
     * as pixels.
     */
    @Override
    public final void setTextSize(int unit, int size) {
        // Turns the value in the given unit into pixels.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, TypedValue.applyDimension(unit, size, getContext().getResources().getDisplayMetrics()));
    }

    private void showClearIcon(boolean pressed) {
        // Both drawables load once and take the square of the normal icon's intrinsic height, so
        // the pressed and normal icons share the same bounds.
        if (clearDrawable == null) {
            clearDrawable = android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(), useInputStyle ? R.drawable.input_clear : R.drawable.icon_clear, null);
            int size = clearDrawable.getIntrinsicHeight();
            clearDrawable.setBounds(0, 0, size, size);
            clearDownDrawable = android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(), useInputStyle ? R.drawable.input_clear_down : R.drawable.icon_clear_down, null);
            clearDownDrawable.setBounds(0, 0, size, size);
        }
        setCompoundDrawablePadding(iconPadding);
        // The left, top and bottom drawables are read back and kept; only the right slot changes.
        setCompoundDrawables(
                getCompoundDrawables()[0],
                getCompoundDrawables()[1],
                pressed ? clearDownDrawable: clearDrawable,
                getCompoundDrawables()[3]);
    }

    final void updateClearIcon() {
        // With clearWhenEmpty false this does nothing, so clearDrawable stays null and onTouch
        // never reacts.
        if (clearWhenEmpty) {
            if (getText().toString().equals("")) {
                setCompoundDrawables(
                        getCompoundDrawables()[0],
                        getCompoundDrawables()[1],
                        null,
                        getCompoundDrawables()[3]);
                return;
            }
            showClearIcon(false);
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only back's key-up triggers the listener, so one press notifies once; the event still
        // goes to super, so default handling is unchanged.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (keyboardCloseListener != null) {
                keyboardCloseListener.onDismiss();
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override public boolean onTouch(View view, MotionEvent event) {
        // A hit needs x right of the icon's left edge (width minus right padding minus icon width)
        // and y in a band of icon height plus iconPadding centred on the view. Example: height
        // 100, icon 40, padding 22 gives 19 < y < 81 with integer division.
        if (clearDrawable != null && getCompoundDrawables()[2] != null && event.getX() > getWidth() - getPaddingRight()
                - clearDrawable.getIntrinsicWidth()) {
            if (event.getY() > (getHeight() - clearDrawable.getIntrinsicHeight() - iconPadding) / 2
                    && event.getY() < (getHeight() + clearDrawable.getIntrinsicHeight() + iconPadding) / 2) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showClearIcon(true);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Lifting the finger over the icon clears the text.
                    setText("");
                }
            }
        }
        // Returning false lets the EditText handle the touch as well, such as placing the cursor.
        return false;
    }
}
