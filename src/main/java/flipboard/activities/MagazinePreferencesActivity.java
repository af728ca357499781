/*
 * Hosts an EditMagazineFragment for one magazine, under a toolbar with a visible save button.
 * createIntent looks for the user's magazine whose magazineTarget matches the section's. It puts
 * that magazine's string form and the section's remote id into extras, which onCreate passes to
 * the fragment and to an enter usage event. Saving sets a cancelled result and passes the fragment
 * to saveMagazine.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import flipboard.app.R;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.model.Magazine;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.usage.UsageEvent;

public class MagazinePreferencesActivity extends FlipboardActivity {

    @Bind(R.id.toolbar) FLToolbar toolbar;
    @Bind(R.id.save_button) Button saveButton;

    private EditMagazineFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container_with_toolbar_inverted);
        // Binding must come before the toolbar and button calls below.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.edit_magazine_title);
        saveButton.setVisibility(View.VISIBLE);

        Intent intent = getIntent();
        String object = intent.getStringExtra("edit_magazine_object");
        String sectionId = intent.getStringExtra("edit_magazine_sectionid");
        // The fragment is created only on a first launch. After recreation the restored fragment
        // is reused and looked up again from the fragment manager.
        if (savedInstanceState == null) {
            fragment = EditMagazineFragment.newInstance(object, sectionId);
            getFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .commit();
        } else {
            fragment = (EditMagazineFragment) getFragmentManager().findFragmentById(R.id.fragment_container);
        }

        UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.general)
                .set(UsageEvent.CommonEventData.type, UsageEvent.CommonEventData.magazine_settings)
                .set(UsageEvent.CommonEventData.section_id, sectionId)
                .submit();
    }

    /**
     * Returns null when the section has no magazine target, when no loaded magazine matches, or
     * when the user's magazines are not loaded yet. In the last case it starts fetchMagazines, so
     * a later call may succeed.
     */
    public static Intent createIntent(Section section, FlipboardActivity activity) {
        String target = section.tocSection.magazineTarget;
        if (target != null) {
            Magazine magazine = null;
            User user = FlipboardManager.instance.currentUser;
            if (user.magazines != null) {
                for (Magazine m : user.magazines) {
                    // The comparison is made from the user's magazine side, so each magazine needs
                    // a non-null magazineTarget.
                    if (m.magazineTarget.equals(target)) {
                        magazine = m;
                        break;
                    }
                }
            } else {
                user.fetchMagazines();
            }

            if (magazine != null) {
                Intent intent = new Intent(activity, MagazinePreferencesActivity.class);
                intent.putExtra("edit_magazine_object", magazine.toString());
                intent.putExtra("edit_magazine_sectionid", section.tocSection.remoteid);
                return intent;
            }
        }

        return null;
    }

    @OnClick(R.id.save_button)
    void onSaveClick() {
        // The result is set to RESULT_CANCELED before the save is handed to the fragment's static
        // saveMagazine.
        setResult(Activity.RESULT_CANCELED);
        EditMagazineFragment.saveMagazine(fragment);
    }

    @Override
    public final String getScreenName() {
        return "magazine_preferences";
    }

}
