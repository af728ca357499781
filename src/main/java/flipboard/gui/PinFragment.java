/*
 * Builds a vertical layout in code, with a numeric field and an OK button under it. The click
 * handler reads the field only when tapped, so the PIN is checked on OK and not while typing.
 */
package flipboard.gui;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import flipboard.activities.BaseFragment;
import flipboard.app.R;
import flipboard.service.FlipboardManager;

/**
 * Asks for a PIN. A PIN that FlipboardManager.isValidPin accepts is kept as the "last_used"
 * preference (which hasValidPin checks) and closes the screen; any other is refused.
 */
public class PinFragment extends BaseFragment {

    public static PinFragment newInstance() {
        return new PinFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        // Final so that the click listener below can read it.
        final EditText pinText = new EditText(getActivity());
        // The password variation hides the digits as they are typed.
        pinText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        layout.addView(pinText);
        Button okButton = new Button(getActivity());
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pin = pinText.getText().toString();
                if (FlipboardManager.isValidPin(pin)) {
                    // apply writes in the background, so the finish that follows does not wait for
                    // the disk.
                    FlipboardManager.instance.preferences.edit().putString("last_used", pin).apply();
                    // Finishes the whole host activity, not just this fragment.
                    getActivity().finish();
                } else {
                    // The wrong PIN is cleared before the error is shown, so the next attempt
                    // starts from an empty field.
                    pinText.setText("");
                    pinText.setError(getString(R.string.pin_invalid));
                }
            }
        });
        layout.addView(okButton);
        return layout;
    }
}
