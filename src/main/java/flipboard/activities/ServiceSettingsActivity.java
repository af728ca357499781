/*
 * Builds a settings screen for one connected account from the intent extras: a header with the
 * account name, avatar and username, and a list generated by reflection over the public static
 * fields of a settings class chosen by account id. Boolean fields become checkbox rows, and enum
 * fields become rows that open a single-choice dialog. Each change is written both to the class's
 * shared preferences under the field name and to the static field itself. Row and value labels
 * come from the class's STRINGS map through lookupLabel and buildLabel, and a sign-out handler
 * asks for confirmation before logging the account out.
 */
package flipboard.activities;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.TextHost;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.dialog.AlertBuilder;
import flipboard.gui.dialog.DialogListenerAdapter;
import flipboard.gui.dialog.SimpleDialogFragment;
import flipboard.service.FlipboardManager;
import flipboard.settings.Settings;
import flipboard.toolbox.Format;
import flipboard.util.ImageLoader;
import flipboard.util.Log;

import java.lang.reflect.Field;
import java.util.Map;

public class ServiceSettingsActivity extends FlipboardActivity {
    private ViewGroup itemsContainer;
    String accountId;
    SharedPreferences prefs;
    /**
     * Resolved in onCreate; lookupLabel reads its STRINGS field, so it must be set before any
     * label lookup.
     */
    private Class settingsClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stops here if super.onCreate has already called finish, so no layout is set on a closing
        // activity.
        if (isFinishing()) {
            return;
        }

        Bundle extras = getIntent().getExtras();
        // Every header value and the settings class come from the extras, so without them there is
        // nothing to show.
        if (extras == null) {
            finish();
            return;
        }

        setContentView(R.layout.service_settings);

        if (FlipboardApplication.instance.isTabletLayout) {
            getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.service_login_webview_width),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        FLToolbar toolbar = getToolbar();
        setSupportActionBar(toolbar);
        toolbar.setTitle(extras.getString("account_name"));

        ImageView image = (ImageView) findViewById(R.id.service_settings_image);
        ImageLoader.with(this).circleCrop().load(extras.getString("account_image")).placeholder(R.drawable.avatar_default).into(image);
        FLLabelTextView userName = (FLLabelTextView) findViewById(R.id.service_settings_username);
        userName.setText(extras.getString("account_username"));
        accountId = extras.getString("account_id");

        itemsContainer = (ViewGroup) findViewById(R.id.service_settings_items);

        // load the settings class of this service, e.g. flipboard.settings.<AccountId>
        String clsName = Format.format("flipboard.settings.%s%s", accountId.substring(0, 1).toUpperCase(), accountId.substring(1));
        // The class name capitalises the first letter of the account id, so an id of abc resolves
        // to flipboard.settings.Abc. Any failure from here on is logged, and the rows already
        // added stay in place.
        try {
            settingsClass = Class.forName(clsName);
            prefs = Settings.getPrefsFor(settingsClass);

            // getFields returns only public fields, and each one is read with a null receiver, so
            // settings are read as public static fields. A field that is neither boolean nor enum
            // still gets a titled row, but with no value and no click handling.
            for (final Field field : settingsClass.getFields()) {
                final String name = field.getName();
                final Class type = field.getType();
                // STRINGS holds the label map, not a setting, so it gets no row.
                if (name.equals("STRINGS")) {
                    continue;
                }

                View row = getLayoutInflater().inflate(R.layout.settings_click_row, null);
                final TextHost title = (TextHost) row.findViewById(R.id.settings_click_row_text);
                final TextHost valueView = (TextHost) row.findViewById(R.id.settings_click_row_text_value);
                final CheckBox box = (CheckBox) row.findViewById(R.id.settings_click_row_checkbox);
                View icon = row.findViewById(R.id.settings_click_row_image);
                icon.setVisibility(View.GONE);

                title.setText(lookupLabel(field.getName()));
                if (type == boolean.class) {
                    box.setVisibility(View.VISIBLE);
                    box.setChecked(field.getBoolean(null));
                    box.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // When isTilted is true the click only toggles the checkbox; neither
                            // the preference nor the field is written.
                            if (!manager.isTilted()) {
                                // The preference is written before the static field, so the stored
                                // value is kept even if the reflective set fails.
                                prefs.edit().putBoolean(name, box.isChecked()).apply();
                                try {
                                    field.setBoolean(null, box.isChecked());
                                } catch (Exception e) {
                                    Log.main.warn("Failed to set setting %s to %s", field, box.isChecked());
                                }
                            }
                        }
                    });
                } else if (type.isEnum()) {
                    valueView.setText(buildLabel(type, field.get(null)));
                    valueView.setVisibility(View.VISIBLE);
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertBuilder builder = new AlertBuilder(ServiceSettingsActivity.this);
                            builder.setTitle(lookupLabel(field.getName()));
                            // If the field cannot be read, the fallback string matches no
                            // constant, so index stays 0 and the first option is preselected.
                            Object value = readFieldValue(field);
                            int index = 0;
                            final Object[] enumConstants = type.getEnumConstants();
                            String[] labels = new String[enumConstants.length];
                            for (int i = 0; i < enumConstants.length; i++) {
                                if (enumConstants[i] == value) {
                                    index = i;
                                }
                                labels[i] = buildLabel(type, enumConstants[i]);
                            }
                            builder.setSingleChoiceItems(labels, index, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Object value = enumConstants[which];
                                    // Stored as the constant's toString under the field name, next
                                    // to the in-memory field update below.
                                    prefs.edit().putString(name, value.toString()).apply();
                                    try {
                                        field.set(null, value);
                                    } catch (Exception e) {
                                        Log.main.warn("Failed to set setting %s to %s", field, value);
                                    }
                                    dismissDialogSafely(dialog);
                                    // Only this row's value text is refreshed; the other rows keep
                                    // their text.
                                    valueView.setText(buildLabel(type, value));
                                }
                            });
                            showBuiltDialog(builder);
                        }
                    });
                }
                itemsContainer.addView(row);
            }
        } catch (Exception e) {
            Log.main.warn("%-e", e);
        }
    }

    /**
     * Prefixes the key with the account id and looks it up in the settings class's STRINGS map of
     * string resource ids. A missing STRINGS field, or a key absent from the map, ends in the
     * catch, and the raw text label: <accountId>_<key> is shown instead.
     */
    private String lookupLabel(String key) {
        try {
            key = accountId + "_" + key;
            Field stringsField = settingsClass.getDeclaredField("STRINGS");
            @SuppressWarnings("unchecked")
            Map<String, Integer> stringsMap = (Map<String, Integer>) stringsField.get(null);
            return getString(stringsMap.get(key));
        } catch (Exception e) {
            Log.main.warn("Error looking up label for %s", key);
            return "label: " + key;
        }
    }

    /**
     * Takes the enum's simple name by cutting after the last dot or dollar sign, then looks up
     * <name>_<value>. For type flipboard.settings.Abc$Mode and constant LARGE the prefix is Mode,
     * and after lookupLabel adds account id abc the key becomes abc_Mode_LARGE.
     */
    private String buildLabel(Class type, Object val) {
        String name = type.getName();
        String prefix = name.substring(Math.max(name.lastIndexOf('.'), name.lastIndexOf('$')) + 1);
        return lookupLabel(Format.format("%s_%s", prefix, val));
    }

    /**
     * Returns the static value, or on any reflection failure a placeholder string that equals no
     * enum constant.
     */
    private static Object readFieldValue(Field field) {
        try {
            return field.get(null);
        } catch (Exception e) {
            Log.main.warn("Failed to get setting value for %s", field);
            return "value: " + field.getName();
        }
    }

    /**
     * The service's display name from config fills the dialog title and message. Confirming
     * finishes this screen and then logs the account out through FlipboardManager.
     */
    public void onSignOutClicked(View v) {
        String service = FlipboardManager.instance.getConfigService(accountId).getName();
        SimpleDialogFragment dialog = new SimpleDialogFragment();
        dialog.setNeutralText(R.string.cancel_button);
        dialog.title = Format.format(getString(R.string.confirm_sign_out_title_format), service);
        dialog.setPositiveText(R.string.sign_out);
        dialog.message = Format.format(getString(R.string.confirm_sign_out_msg_format), service);
        dialog.listener = new DialogListenerAdapter() {
            @Override
            public void onPositiveClick(android.support.v4.app.DialogFragment fragment) {
                finish();
                FlipboardManager.instance.logoutService(accountId);
            }
        };
        dialog.show(getSupportFragmentManager(), "sign_out");
    }

    @Override
    public final String getScreenName() {
        return "service_settings";
    }
}
