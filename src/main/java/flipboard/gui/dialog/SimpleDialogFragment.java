/*
 * Builds a material dialog from public fields that callers fill in before showing the fragment.
 * Each time the dialog is created, onCreateDialog reads them and feeds them through an
 * AlertBuilder into its inner FLMaterialDialogBuilder. List picks and button clicks are forwarded
 * to the inherited listener, if one is set, with this fragment as the argument. Texts given as
 * resource IDs are resolved at once through the application context.
 */
package flipboard.gui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ListAdapter;

import com.afollestad.materialdialogs.MaterialDialog;

import flipboard.app.FlipboardApplication;

public class SimpleDialogFragment extends BaseDialogFragment {
    /**
     * Plain list entries without a checked state; a pick is reported through onItemSelected.
     */
    public CharSequence[] items;
    /**
     * Must be START, END, CENTER or CENTER_HORIZONTAL. Any other value throws in debug builds and
     * falls back to START otherwise, when the dialog is created.
     */
    public int gravity = Gravity.START;
    public String title;
    public View view;
    /**
     * Passed to the material builder. When false, the buttons added here never close the dialog
     * themselves, because each one gets a listener, so the DialogListener must dismiss it.
     */
    public boolean autoDismiss = true;
    /**
     * When set, it builds a fresh view on every dialog creation, replacing view.
     */
    public CustomViewFactory customViewFactory;
    /**
     * A value above zero takes precedence over view and customViewFactory; the layout is inflated
     * anew each time.
     */
    public int layoutResId;

    public String positiveText;
    String negativeText, neutralText;
    public ListAdapter adapter;
    String[] stringItems;
    /**
     * Index of the checked entry in stringItems, set together with it by setItems.
     */
    int selectedIndex;

    public final void setTitle(int titleResId) {
        title = FlipboardApplication.instance.getString(titleResId);
    }

    public final void setPositiveText(int positiveResId) {
        positiveText = FlipboardApplication.instance.getString(positiveResId);
    }

    public final void setNeutralText(int neutralResId) {
        neutralText = FlipboardApplication.instance.getString(neutralResId);
    }

    public final void setNegativeText(int negativeResId) {
        negativeText = FlipboardApplication.instance.getString(negativeResId);
    }

    public final void setItems(String[] items, int selectedIndex) {
        stringItems = items;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertBuilder builder = new AlertBuilder(getActivity());

        if (title != null) {
            builder.setTitle(title);
        }

	    builder.builder.titleGravity(FLMaterialDialog.getGravityEnum(gravity));

        if (message != null) {
            builder.setMessage(message);
        }

	    if (customViewFactory != null) {
		    view = customViewFactory.createView(getActivity());
	    }

	    if (layoutResId > 0) {
			builder.setCustomView(View.inflate(builder.context, layoutResId, null));
		} else if (view != null) {
			builder.setCustomView(view);
		}

	    builder.builder.autoDismiss(autoDismiss);

	    if (stringItems != null) {
            builder.setSingleChoiceItems(stringItems, selectedIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onItemSelected(SimpleDialogFragment.this, which);
                    }
                }
            });

        }

        if (adapter != null) {
            final ListAdapter temp = adapter;
            final android.content.DialogInterface.OnClickListener itemListener = new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onItemSelected(SimpleDialogFragment.this, which);
                    }
                }
            };
            // A row click closes the dialog first and only then reports the index, so the listener
            // sees a dismissed dialog even when autoDismiss is false.
            builder.builder.adapter(temp, new MaterialDialog.ListCallback() {
                @Override
                public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                    dialog.dismiss();
                    itemListener.onClick(dialog, which);
                }
            });
        }

        if (items != null) {
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onItemSelected(SimpleDialogFragment.this, which);
                    }
                }
            });
        }

        if (positiveText != null) {
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onPositiveClick(SimpleDialogFragment.this);
                    }
                }
            });
        }

        if (negativeText != null) {
            builder.setNeutralButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onNegativeClick();
                    }
                }
            });
        }

        if (neutralText != null) {
            builder.setNegativeButton(neutralText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onNeutralClick(SimpleDialogFragment.this);
                    }
                }
            });
        }

        // Built directly rather than through AlertBuilder.show(), because the fragment machinery
        // shows the returned dialog.
        FLMaterialDialog dialog = builder.builder.build();
        dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);

        return dialog;
    }

    @Override
    public void onDestroyView() {
        // The base class retains this instance, so a view set directly is dropped here. After a
        // configuration change, only customViewFactory or layoutResId bring a custom view back.
        view = null;
        super.onDestroyView();
    }
}
