/*
 * Shows one display section with a density option for the whole account and, when found, one for a
 * single section taken from the sid extra or else the cover stories section. Choosing an option
 * opens a single-choice dialog. A pick is stored on that section's tocSection or synced to the
 * user state, after which loadOptions rebuilds the items and the adapter is refreshed.
 * getDensityLabel turns a stored density mode into the footer text shown under each option.
 */
package flipboard.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.dialog.DialogListenerAdapter;
import flipboard.gui.dialog.SimpleDialogFragment;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.service.SetProminenceOverrideTask;
import flipboard.toolbox.Format;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsDensityActivity extends FlipboardActivity implements AdapterView.OnItemClickListener {
    SettingsDensityAdapter adapter;

    ArrayList<SettingsSection> groups;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.settings_screen);

        FLToolbar toolbar = getToolbar();
        toolbar.setTitle(getText(R.string.settings_vc_title));

        View view = findViewById(R.id.settings_listview);
        ListView listView = (ListView) view;
        prefs = getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE);

        loadOptions();

        adapter = new SettingsDensityAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * A null mode means no override, shown as auto when the flag is true (the account-wide option)
     * and as same as everywhere when it is false (a section). High and low get their own labels,
     * and any other value, such as the smart mode, shows as auto.
     */
    public static String getDensityLabel(String densityType, boolean isGlobalOrCoverstories) {
        String high = FlipboardApplication.instance.getResources().getString(R.string.prominence_override_high_density);
        String low = FlipboardApplication.instance.getResources().getString(R.string.prominence_override_low_density);
        String auto = FlipboardApplication.instance.getResources().getString(R.string.prominence_override_auto_density);
        String global = FlipboardApplication.instance.getResources().getString(R.string.prominence_override_same_as_everywhere);
        String label;

        if (densityType == null) {
            if (isGlobalOrCoverstories) {
                label = auto;
            } else {
                label = global;
            }
        } else if (densityType.equals(Section.highDensityMode)) {
            label = high;
        } else if (densityType.equals(Section.lowDensityMode)) {
            label = low;
        } else {
            label = auto;
        }
        return label;
    }

    /**
     * groups is replaced on every call, and each item captures the override value current at that
     * moment, so footers only change after this runs again.
     */
    final void loadOptions() {
        groups = new ArrayList<>();

        final SettingsSection displaySection = new SettingsSection(getString(R.string.prominence_override_density_display));
        groups.add(displaySection);

        final String userOverride = FlipboardManager.instance.currentUser.getUserStateCopy().state.data.prominenceOverrideType;
        SettingsItem globalItem = new SettingsItem(FlipboardApplication.instance.getResources().getString(R.string.prominence_override_density_global)) {
            @Override
            final String getFooter() {
                return getDensityLabel(userOverride, true);
            }

            @Override
            public void onSelected() {
                showDensityDialog(null, userOverride);
            }
        };
        displaySection.items.add(globalItem);

        String initMagazineId = getIntent().getStringExtra("sid");
        // Without a sid extra the section option refers to auth/flipboard/coverstories.
        if (initMagazineId == null) {
            initMagazineId = "auth/flipboard/coverstories";
        }
        final Section section = FlipboardManager.instance.currentUser.findSection(initMagazineId);
        // The option is added only if the user has this section and it has a tocSection, since the
        // dialog writes the override there.
        if (section != null && section.tocSection != null) {
            final String sectionSetting = section.tocSection.prominenceOverrideType;
            SettingsItem magazineItem = new SettingsItem(Format.format(FlipboardApplication.instance.getResources().getString(R.string.prominence_override_density_section), section.getTitle())) {
                @Override
                final String getFooter() {
                    return getDensityLabel(sectionSetting, false);
                }

                @Override
                public void onSelected() {
                    showDensityDialog(section, sectionSetting);
                }
            };
            displaySection.items.add(magazineItem);
        }
    }

    /**
     * values and results are parallel: the label at each index stores the mode at the same index.
     * A section offers four choices, where null follows the account setting and auto stores the
     * smart mode; the account offers three, where null is auto. indexOf picks the preselected
     * choice, so a section set to high preselects index 2, and a mode not in the list gives -1.
     */
    final void showDensityDialog(final Section section, final String densityType) {
        SimpleDialogFragment dialog = new SimpleDialogFragment();
        String high = FlipboardApplication.instance.getResources().getString(R.string.prominence_override_high_density);
        String low = FlipboardApplication.instance.getResources().getString(R.string.prominence_override_low_density);
        String auto = FlipboardApplication.instance.getResources().getString(R.string.prominence_override_auto_density);
        String global = FlipboardApplication.instance.getResources().getString(R.string.prominence_override_same_as_everywhere);
        final String[] values;
        final List<String> results;
        if (section != null) {
            values = new String[]{global, auto, high, low};
            results = Arrays.asList(null, Section.smartDensityMode, Section.highDensityMode, Section.lowDensityMode);
        } else {
            values = new String[]{auto, high, low};
            results = Arrays.asList(null, Section.highDensityMode, Section.lowDensityMode);
        }
        final int checkedIndex = results.indexOf(densityType);
        dialog.setItems(values, checkedIndex);
        dialog.title = FlipboardApplication.instance.getString(R.string.prominence_override_density_display);
        dialog.listener = new DialogListenerAdapter() {
            @Override
            public void onItemSelected(android.support.v4.app.DialogFragment dialog, int itemIndex) {
                super.onItemSelected(dialog, itemIndex);
                // Picking the already-checked choice writes nothing, but the list is still rebuilt
                // below.
                if (itemIndex != checkedIndex) {
                    if (section != null) {
                        // The section is touched and saved after its override is set, while the
                        // account-wide value is sent as a SetProminenceOverrideTask through
                        // trySyncUserState.
                        section.tocSection.prominenceOverrideType = results.get(itemIndex);
                        section.touch(true);
                        section.save();
                    } else {
                        User user = FlipboardManager.instance.currentUser;
                        user.trySyncUserState(new SetProminenceOverrideTask(user, results.get(itemIndex)));
                    }
                }
                loadOptions();
                adapter.notifyDataSetChanged();
            }
        };
        dialog.showIfActive(this, "display_options");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position is resolved through the adapter to its item, whose onSelected opens
        // the matching density dialog.
        adapter.getItemAt(position).onSelected();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result code of 10 reloads the options so the footers show current values.
        if (resultCode == 10) {
            loadOptions();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final String getScreenName() {
        return "settings_density";
    }
}
