package flipboard.gui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ScrollView;

import com.afollestad.materialdialogs.MaterialDialog;

import flipboard.app.R;
import flipboard.service.FlipboardManager;

/**
 * Mimics AlertDialog.Builder usage for create alert dialogs.
 */
public final class AlertBuilder {

	public final FLMaterialDialogBuilder builder;
	public final Context context;

	/**
	 * Every dialog starts with the app's medium and normal typefaces plus the builder flags set
	 * here; later setters override the content.
	 */
	public AlertBuilder(Context context) {
		builder = new FLMaterialDialogBuilder(context);
		this.context = context;

		builder.typeface(FlipboardManager.instance.medium, FlipboardManager.instance.normal);
		builder.alwaysCallMultiChoiceCallback();
		builder.limitIconToDefaultSize();
		builder.alwaysCallInputCallback();
	}

	/**
	 * Sets the title to be shown in the Dialog
	 *
	 * @param titleId Textual ID of the title resource, such as R.string.main. The text will be retrieved by
	 * Dialog.
	 */
	public AlertBuilder setTitle(int titleId) {
		builder.title(titleId);
		return this;
	}

	/**
	 * @param title The title to be shown in the Dialog.
	 */
	public AlertBuilder setTitle(CharSequence title) {
		builder.title(title);
		return this;
	}

	/**
	 * Takes a textual ID, such as R.string.main, and sets it as the body message of the Dialog.
	 *
	 * @param messageId Textual ID of the message resource, such as R.string.main. The text will be retrieved by
	 * Dialog.
	 */
	public AlertBuilder setMessage(int messageId) {
		builder.content(messageId);
		return this;
	}

	/**
	 * Takes a <CharSequence> message and sets it as the body of the Dialog.
	 *
	 * @param message A textual message to be set as the body text in the Dialog.
	 */
	public AlertBuilder setMessage(CharSequence message) {
		builder.content(message);
		return this;
	}

	/**
	 * Sets a custom view as the content of the dialog. Views that scroll on their own
	 * are not wrapped in a scroll view.
	 *
	 * @return This Builder object to allow for chaining of calls to set methods
	 */
	public AlertBuilder setCustomView(View customView) {
		// Views that scroll on their own are not nested inside another scroll view. Any other view
		// gets wrapped.
		boolean wrapInScrollView = true;
		if (customView instanceof ScrollView || customView instanceof AdapterView || customView instanceof WebView) {
			wrapInScrollView = false;
		}

		builder.customView(customView, wrapInScrollView);
		return this;
	}

	/**
	 * Set a list of items to be displayed in the dialog as the content, you will be
	 * notified of the selected item via the supplied listener.
	 *
	 * @return This Builder object to allow for chaining of calls to set methods
	 */
	public AlertBuilder setItems(final CharSequence[] items,
	                             final DialogInterface.OnClickListener listener) {
		// Plain list; a tap is forwarded to the listener with the index of the tapped item.
		builder.items(items);
		builder.itemsCallback(new MaterialDialog.ListCallback() {
			@Override
			public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
				listener.onClick(dialog, which);
			}
		});

		return this;
	}

	/**
	 * Set a list of items to be displayed in the dialog as the content, with one item
	 * checked; you will be notified of the selected item via the supplied listener.
	 *
	 * @return This Builder object to allow for chaining of calls to set methods
	 */
	public AlertBuilder setSingleChoiceItems(final CharSequence[] items,
	                                         int checkedItem,
	                                         final DialogInterface.OnClickListener listener) {

		builder.items(items);
		// Switches the list to single-choice mode before the checked index and callback are set.
		builder.alwaysCallSingleChoiceCallback();
		builder.itemsCallbackSingleChoice(checkedItem, new MaterialDialog.ListCallbackSingleChoice() {
			@Override
			public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
				listener.onClick(dialog, which);
				// Returning true accepts the selection.
				return true;
			}
		});

		return this;
	}

	/**
	 * Set the callback that will be called when the user clicks the
	 * positive button of the newly created dialog.
	 */
	public AlertBuilder setPositiveButton(int textId, final DialogInterface.OnClickListener listener) {
		// The resource is resolved here with the builder's context, so the CharSequence overload
		// does the rest.
		return setPositiveButton(context.getString(textId), listener);
	}

	/**
	 * Set the callback that will be called when the user clicks the
	 * positive button of the newly created dialog.
	 */
	public AlertBuilder setPositiveButton(CharSequence text, final DialogInterface.OnClickListener listener) {
		builder.positiveText(text);
		// The listener is stored, not registered. FLMaterialDialogBuilder.build wires it up, so it
		// must be set before build is called.
		builder.positiveListener = listener;

		return this;
	}

	/**
	 * Set the callback that will be called when the user clicks the
	 * neutral button of the newly created dialog.
	 */
	public AlertBuilder setNeutralButton(int textId, final DialogInterface.OnClickListener listener) {
		return setNeutralButton(context.getString(textId), listener);
	}

	/**
	 * Set the callback that will be called when the user clicks the
	 * neutral button of the newly created dialog.
	 */
	public AlertBuilder setNeutralButton(CharSequence text, final DialogInterface.OnClickListener listener) {
		builder.neutralText(text);
		builder.neutralListener = listener;

		return this;
	}

	/**
	 * Set the callback that will be called when the user clicks the
	 * negative button of the newly created dialog.
	 */
	public AlertBuilder setNegativeButton(int textId, final DialogInterface.OnClickListener listener) {
		return setNegativeButton(context.getString(textId), listener);
	}

	/**
	 * Set the callback that will be called when the user clicks the
	 * negative button of the newly created dialog.
	 */
	public AlertBuilder setNegativeButton(CharSequence text, final DialogInterface.OnClickListener listener) {
		builder.negativeText(text);
		builder.negativeListener = listener;

		return this;
	}

	/**
	 * @return This Builder object to allow for chaining of calls to set methods
	 */
	public AlertBuilder setOnDismissListener(final DialogInterface.OnDismissListener listener) {
		builder.dismissListener(listener);
		return this;
	}

	/** Applies the brand color to the dialog being built. */
	public AlertBuilder useBrandColor() {
		// Reads the color from the builder's context.
		int brandColor = context.getResources().getColor(R.color.brand_red);
		builder.widgetColor(brandColor);
		return this;
	}

	/**
	 * Builds the dialog with the arguments supplied to this builder and shows it.
	 */
	public FLMaterialDialog show() {
		// Each call builds and shows a new dialog from the current builder state.
		FLMaterialDialog dialog = builder.build();
		dialog.show();
		return dialog;
	}

}
