/*
 * Text field built on MaterialEditText. It takes its typeface from a named style, shows its
 * underline only on request, and can show a clear icon at its right edge. A text watcher updates
 * the icon on every change. The touch listener swaps in the pressed icon on press and empties the
 * text when the finger lifts inside the icon region, which in turn hides the icon. validate runs
 * the configured validators in order and stops at the first failure, showing its message or
 * clearing it.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.rengwuxian.materialedittext.validation.METValidator;

import android.support.v4.content.res.ResourcesCompat;
import flipboard.app.R;
import flipboard.app.Styleables;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.DisplayUtil;

public class FLEditText extends MaterialEditText implements OnTouchListener, TextHost {

	private Drawable clearDrawable;
	private Drawable clearDownDrawable;
	private boolean clearButtonEnabled;

	/**
	 * Used both as the gap between text and icon and as vertical slack around the icon when
	 * hit-testing touches.
	 */
	final int touchPadding = DisplayUtil.dpToPx(11.0F, getContext());


	public FLEditText(Context context) {
		super(context, null);
		initView(context, null);
	}

	public FLEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public FLEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		// In a layout editor preview all setup is skipped, including the typeface lookup through
		// FlipboardManager.instance.
		if (isInEditMode()) {
			return;
		}

		DisplayUtil.setupPaint(getPaint());
		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleables.FLTextView);
			String style = typedArray.getString(0);
			// Without a style name, the platform textStyle attribute decides: the two listed
			// values pick bold, and any other value or none keeps normal.
			if (style == null) {
				style = "normal";
				String textStyle = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textStyle");
				if (textStyle != null && (textStyle.equals("0x1") || textStyle.equals("0x3"))) {
					style = "bold";
				}
			}
			setTypeface(FlipboardManager.instance.getTypefaceByName(style));
			typedArray.recycle();

			typedArray = context.obtainStyledAttributes(attrs, Styleables.FLEditText);
			// Both flags default to false, so the underline stays hidden unless it is asked for.
			clearButtonEnabled = typedArray.getBoolean(1, false);
			boolean showUnderline = typedArray.getBoolean(2, false);
			typedArray.recycle();

			setHideUnderline(!showUnderline);
		}

		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every edit, so the icon appears with the first character and goes away
				// when the text becomes empty.
				updateClearVisibility();
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// onTouch always returns false, so normal cursor and selection handling still runs.
		setOnTouchListener(this);
		// An initial pass covers text that was set before the watcher was added.
		updateClearVisibility();

		setAccentTypeface(FlipboardManager.instance.normal);
	}

	/**
	 * Applies a text size in the given unit.
	 */
	@Override public final void setTextSize(int unit, int size) {
		// Converts to pixels and forwards to the float overload; for example, 16 sp at a scaled
		// density of 2.0 becomes 32 px.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, TypedValue.applyDimension(unit, size, getContext().getResources().getDisplayMetrics()));
	}

	private void showClearIcon(boolean isDown) {
		// Both drawables are loaded once and sized to the normal icon's intrinsic height, so the
		// pressed icon fills the same square.
		if (clearDrawable == null) {
			clearDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_clear, null);
			int iconSize = clearDrawable.getIntrinsicHeight();
			clearDrawable.setBounds(0, 0, iconSize, iconSize);

			clearDownDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_clear_down, null);
			clearDownDrawable.setBounds(0, 0, iconSize, iconSize);
		}
		setCompoundDrawablePadding(touchPadding);
		Drawable src = isDown ? clearDownDrawable : clearDrawable;
		// Only the right drawable slot is replaced; the left, top and bottom drawables are kept.
		setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], src, getCompoundDrawables()[3]);
	}

	final void updateClearVisibility() {
		if (clearButtonEnabled) {
			// Empty text removes the right drawable; when the clear button is disabled, the
			// drawables are never touched here.
			if (getText().toString().equals("")) {
				setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], null, getCompoundDrawables()[3]);
			} else {
				showClearIcon(false);
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Nothing happens until the icon has been loaded and is shown in the right slot.
		if (clearDrawable != null && getCompoundDrawables()[2] != null) {
			// Horizontally the region runs from the icon's width inside the right padding to the
			// edge; vertically it is the icon height plus touchPadding, centred. For example,
			// height 100, icon 48 and padding 22 give y between 15 and 85.
			boolean tappedX = event.getX() > (getWidth() - getPaddingRight() - clearDrawable.getIntrinsicWidth())
					&& (event.getY() > (getHeight() - clearDrawable.getIntrinsicHeight() - touchPadding) / 2) && (event.getY() < ((getHeight() + clearDrawable
					.getIntrinsicHeight() + touchPadding) / 2));
			if (tappedX) {
				// Press shows the pressed icon; lifting the finger in the region clears the text.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					showClearIcon(true);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// Clearing fires the text watcher, which hides the icon again.
					setText("");
				}
			}
		}
		return false;
	}

	public final boolean validate(boolean showError) {
		boolean isValid = true;
		// With no validators the text counts as valid and any error is cleared.
		if (getValidators() == null || getValidators().isEmpty()) {
			return isValid;
		} else {
			CharSequence text = getText();
			boolean isEmpty = text.length() == 0;
			for (METValidator validator : getValidators()) {
				if (validator.isValid(text, isEmpty)) {
					isValid = true;
				} else {
					isValid = false;
				}
				// The first failing validator decides; with showError false its error is cleared
				// rather than shown, so a silent check leaves no old message behind.
				if (!isValid) {
					if (showError) {
						setError(validator.getErrorMessage());
					} else {
						setError(null);
					}
					break;
				}
			}
		}
		if (isValid) {
			setError(null);
		}
		// Requests a redraw so the changed error state becomes visible.
		postInvalidate();
		return isValid;
	}
}
