/*
 * List preference that renders its row like the other settings rows and replaces the platform
 * choice dialog with one built by AlertBuilder. showDialog maps the stored value to a position in
 * the entry values and shows the entries as single-choice items with that position checked. It
 * writes back the value at the tapped position once the change listener allows it.
 */
package flipboard.gui.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import flipboard.gui.dialog.AlertBuilder;
import flipboard.service.FlipboardManager;

import java.util.Arrays;

/**
 * List preference that uses the normal font, allows multi line titles and shows its
 * choices in the app's own dialog
 */
public class FLListPreference extends ListPreference {
    /**
     * Kept because the replacement dialog is built from this context.
     */
    private final Context context;

    public FLListPreference(Context context) {
        super(context);
        this.context = context;
    }

    public FLListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        TextView title = ((TextView)view.findViewById(android.R.id.title));
        title.setTypeface(FlipboardManager.instance.normal);
        title.setSingleLine(false);
        title.setMaxLines(2);
        ((TextView)view.findViewById(android.R.id.summary)).setTypeface(FlipboardManager.instance.normal);
    }

    // Shows the choices in the app's own dialog instead of the platform one
    @Override
    protected void showDialog(Bundle state) {
        String selectedItem = getValue();
        CharSequence[] entryValues = getEntryValues();
        // Index is -1 when there are no entry values or the current value is not among them, so no
        // item starts checked; e.g. value "b" in ["a","b"] gives 1.
        int selectedIndex = entryValues != null ? Arrays.asList(entryValues).indexOf(selectedItem) : -1;
        AlertBuilder dialog = new AlertBuilder(context);
        dialog.setTitle(getTitle());
        Drawable icon = getDialogIcon();
        dialog.builder.icon(icon);
        dialog.setSingleChoiceItems(getEntries(), selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                // Negative positions are ignored, and a tapped entry is mapped to the entry value
                // at the same position.
                if (which >= 0 && entryValues != null) {
                    String value = entryValues[which].toString();
                    // The change listener can veto the choice, in which case the stored value
                    // stays as it was.
                    if (callChangeListener(value)) {
                        setValue(value);
                    }
                }
            }
        });
        View dialogView = onCreateDialogView();
        if (dialogView != null) {
            onBindDialogView(dialogView);
            dialog.setCustomView(dialogView);
        } else {
            dialog.setMessage(getDialogMessage());
        }
        dialog.show();
    }
}
