/*
 * Shows a preference screen for one magazine and saves edits to the server. onCreate decodes the
 * magazine from its JSON argument, finds its section, and fills the title, description and switch
 * preferences. Text edits go through dialogs that only write back into a preference's summary. The
 * summaries and switch states act as the working copy: saveMagazine reads them into the magazine,
 * updates the user, sends the request and schedules the progress dialog, which
 * EditMagazineCallback then cancels or dismisses. Other keys share the section, invite people,
 * open member info, reset the cover or delete the magazine.
 */
package flipboard.activities;

import android.app.Activity;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.support.v4.app.DialogFragment;
import android.text.InputType;

import com.rengwuxian.materialedittext.validation.METValidator;

import flipboard.app.R;
import flipboard.gui.FLEditText;
import flipboard.gui.ProgressToast;
import flipboard.gui.dialog.DialogListenerAdapter;
import flipboard.gui.dialog.EditTextDialog;
import flipboard.gui.dialog.ProgressDialogFragment;
import flipboard.gui.dialog.SimpleDialogFragment;
import flipboard.gui.settings.FLSwitchPreference;
import flipboard.json.JsonUtils;
import flipboard.model.FLObject;
import flipboard.model.Magazine;
import flipboard.service.EditMagazineRequest;
import flipboard.service.FlapCallback;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.CommonUtils;
import flipboard.toolbox.DisplayUtil;
import flipboard.toolbox.Format;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.UsageTracker;
import flipboard.util.NavigationHelper;
import flipboard.util.SectionUpdater;

/**
 * Editor for magazine settings.
 */
public final class EditMagazineFragment extends LifecyclePreferenceFragment {
    /**
     * Set in onCreate. EditMagazineCallback and ShowProgressRunnable read it to reach the toast,
     * the fragment manager and the resumed flag.
     */
    FlipboardActivity activity;
    /**
     * The magazine decoded from the arguments. saveMagazine overwrites its title, description,
     * visibility and invite flag before sending it.
     */
    Magazine magazine;
    private Section section;
    /**
     * These preferences hold the edited values until save: the text fields in their summaries, the
     * switches in their checked state.
     */
    Preference titlePreference;
    Preference descriptionPreference;
    FLSwitchPreference discoverablePreference;
    FLSwitchPreference membersCanInvitePreference;

    final FlipboardManager flipboardManager = FlipboardManager.instance;

    /**
     * Copies the edited values into the magazine and sends them to the server,
     * showing a progress dialog if the request takes longer than half a second.
     */
    static void saveMagazine(EditMagazineFragment fragment) {
        // The runnable and the callback share this one dialog instance, so the callback dismisses
        // exactly the dialog that the runnable shows.
        ProgressDialogFragment progressDialog = new ProgressDialogFragment();
        progressDialog.setMessage(R.string.editing_magazine_progress_text);
        progressDialog.listener = new ProgressDialogListener(fragment);
        ShowProgressRunnable showProgress = new ShowProgressRunnable(fragment, progressDialog);
        EditMagazineCallback callback = new EditMagazineCallback(fragment, showProgress, progressDialog);
        // Summaries are trimmed, so "  Travel  " becomes "Travel". A null description summary
        // becomes an empty string first; the title summary is used as it is.
        fragment.magazine.title = fragment.titlePreference.getSummary().toString().trim();
        fragment.magazine.description = CommonUtils.nullToEmpty(fragment.descriptionPreference.getSummary()).trim();
        // A checked discoverable switch maps to public visibility and an unchecked one to private.
        fragment.magazine.magazineVisibility = fragment.discoverablePreference.isChecked() ? Section.MagazineVisibility.publicMagazine
                : Section.MagazineVisibility.privateMagazine;
        fragment.magazine.magazineContributorsCanInviteOthers = fragment.membersCanInvitePreference.isChecked();
        User user = fragment.flipboardManager.currentUser;
        Magazine magazine = fragment.magazine;
        // The user's copy is updated before the request returns, and again by the callback on
        // success.
        user.updateMagazine(magazine);
        FlipboardManager manager = user.flipboardManager;
        new EditMagazineRequest(manager, user)
                .edit(magazine.magazineTarget, magazine.magazineVisibility, magazine.title, magazine.description, magazine.magazineCategory,
                magazine.magazineContributorsCanInviteOthers, callback);
        // This is posted after the request starts. If the callback fires within 500 ms, it removes
        // this runnable and no dialog is shown.
        FlipboardManager.instance.postToMainThreadDelayed(showProgress, 500L);
    }

    /**
     * magazineJSON may be null. In that case its key is left out and onCreate treats the arguments
     * as missing.
     */
    public static EditMagazineFragment newInstance(String magazineJSON, String sectionId) {
        Bundle bundle = new Bundle(2);
        if (magazineJSON != null) {
            bundle.putString("edit_magazine_object", magazineJSON);
        }
        bundle.putString("edit_magazine_sectionid", sectionId);
        EditMagazineFragment f = new EditMagazineFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without the magazine JSON, debug builds throw. Other builds log a performance event and
        // finish the activity, returning before any field is set.
        if (args == null || !args.containsKey("edit_magazine_object")) {
            if (FlipboardManager.instance.isDebug) {
                throw new IllegalArgumentException("Missing magazine object json!!");
            } else {
                UsageTracker.logPerformance(UsageEvent.EventAction.unwanted, "missing_magazine_in_edit_magazine");
                getActivity().finish();
                return;
            }
        }
        magazine = JsonUtils.fromJson(args.getString("edit_magazine_object"), Magazine.class);
        section = flipboardManager.currentUser.findSection(args.getString("edit_magazine_sectionid"));
        activity = (FlipboardActivity) getActivity();
        addPreferencesFromResource(R.xml.prefs_magazine);

        titlePreference = findPreference("pref_key_mag_title");
        titlePreference.setSummary(magazine.title);

        descriptionPreference = findPreference("pref_key_mag_description");
        descriptionPreference.setSummary(magazine.description);

        discoverablePreference = (FLSwitchPreference) findPreference("pref_key_mag_discoverable");
        // While the current user is loading, the discoverable switch is forced off and disabled
        // with a fixed summary. A save at that point therefore sends private visibility.
        if (FlipboardManager.instance.currentUser.isLoading) {
            discoverablePreference.setSummary(R.string.magazine_private_profile_msg);
            discoverablePreference.setSummaryOn(null);
            discoverablePreference.setSummaryOff(null);
            discoverablePreference.setChecked(false);
            discoverablePreference.setEnabled(false);
        } else {
            discoverablePreference.setChecked(magazine.isMagazineVisible());
        }

        membersCanInvitePreference = (FLSwitchPreference) findPreference("pref_key_members_can_invite");
        // For magazines that are not public, the invite switch is still set from the magazine and
        // then removed from the screen. saveMagazine still reads its checked state.
        if (magazine.magazineVisibility == Section.MagazineVisibility.publicMagazine) {
            membersCanInvitePreference.setChecked(magazine.magazineContributorsCanInviteOthers);
        } else {
            membersCanInvitePreference.setChecked(magazine.magazineContributorsCanInviteOthers);
            ((PreferenceCategory) findPreference("pref_cat_key_general")).removePreference(findPreference("pref_key_members_can_invite"));
        }

        // Manage members is offered only when the section has comments; the click handler repeats
        // the same check.
        if (section.comments == null || section.comments.isEmpty()) {
            ((PreferenceCategory) findPreference("pref_cat_key_general")).removePreference(findPreference("pref_key_manage_members"));
        }

    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, final Preference preference) {
        // Returns true when the click is fully handled here. The share, invite and manage-members
        // cases act and then still return false.
        switch (preference.getKey()) {
            case "pref_key_mag_title":
                EditTextDialog textDialog = new EditTextDialog();
                textDialog.inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_WORDS;
                // The validator passes 1 to 140 characters, matching what the field permits.
                textDialog.maxCharacters = 140;
                textDialog.singleLine = true;
                textDialog.text = preference.getSummary();
                // Text that fails this check keeps the dialog open and shakes the field (see
                // showEditDialog); for example, 141 characters fails.
                textDialog.textValidators.add(new METValidator("") {
                    @Override
                    public boolean isValid(CharSequence text, boolean isEmpty) {
                        return !isEmpty && text.length() <= 140;
                    }
                });
                showEditDialog(textDialog, preference, R.string.edit_magazine_title_placeholder);
                return true;
            case "pref_key_mag_description":
                // The description dialog has no validator, so any text is accepted, including
                // empty text.
                EditTextDialog description = new EditTextDialog();
                description.inputType = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
                description.maxLines = 8;
                description.text = preference.getSummary();
                showEditDialog(description, preference, R.string.edit_magazine_description_placeholder);
                return true;
            case "pref_key_share_link":
                SectionUpdater.shareSection(activity, section, false, "magazine_menu");
                break;
            case "pref_key_invite_people":
                SectionUpdater.shareSection(activity, section, true, "magazine_menu");
                break;
            case "pref_key_manage_members":
                if (section.comments != null && !section.comments.isEmpty()) {
                    // The section is opened by its table-of-contents remote id.
                    NavigationHelper.openSectionInfo(activity, section.tocSection.remoteid, "magazine_menu");
                }
                break;
            case "pref_key_reset_cover":
                // Passes null as the item. Success shows a done toast; failure is only logged.
                SectionUpdater.addItemToMagazine(section, null, new FlapCallback() {
                    @Override
                    public void notifySuccess(Object success) {
                        FLObject object = (FLObject) success;
                        SectionUpdater.log.info("successfully reseted the cover - %s", object);
                        ProgressToast.showSuccess(activity, activity.getString(R.string.done_button));
                    }

                    @Override
                    public void notifyFailure(String error) {
                        SectionUpdater.log.info("reseting the magazine cover has failed %s", error);
                    }
                });
                return true;
            case "pref_key_members_delete":
                SimpleDialogFragment dialog = new SimpleDialogFragment();
                dialog.title = activity.getString(R.string.delete_section_alert_title);
                dialog.message = Format.format(activity.getString(R.string.delete_section_alert_message_format), magazine.title);
                // The positive button is labelled cancel and has no handler of its own here; the
                // neutral button carries the delete.
                dialog.setPositiveText(R.string.cancel_button);
                dialog.setNeutralText(R.string.delete_button);
                dialog.listener = new DialogListenerAdapter() {
                    @Override
                    public void onNeutralClick(DialogFragment dialogFragment) {
                        super.onNeutralClick(dialogFragment);
                        // Deletes the magazine, then finishes with RESULT_FIRST_USER only if the
                        // activity is resumed.
                        SectionUpdater.deleteMagazine(magazine.magazineTarget);
                        if (activity.resumed) {
                            activity.setResult(Activity.RESULT_FIRST_USER);
                            activity.finish();
                        }
                    }
                };
                dialog.show(activity.getSupportFragmentManager(), "delete_magazine_dialog");
                return true;
        }
        return false;
    }

    /**
     * Shared by the title and description dialogs. autoDismiss is off so the dialog stays open
     * until a valid OK or a cancel dismisses it explicitly. An accepted value only changes the
     * preference summary; nothing is sent until saveMagazine runs.
     */
    private void showEditDialog(final EditTextDialog dialog, final Preference preference, int titleId) {
        dialog.setTitle(titleId);
        dialog.autoDismiss = false;
        dialog.setPositiveText(R.string.ok_button);
        dialog.setNeutralText(R.string.cancel_button);
        dialog.listener = new DialogListenerAdapter() {
            @Override
            public void onPositiveClick(DialogFragment dialogFragment) {
                FLEditText editText = dialog.editText;
                if (editText != null) {
                    // Invalid text shakes the field instead of closing the dialog. If the edit
                    // text is not yet created, OK does nothing.
                    if (editText.validate()) {
                        preference.setSummary(dialog.editText.getText().toString());
                        dialogFragment.dismiss();
                    } else {
                        DisplayUtil.createShakeAnimator(editText).start();
                    }
                }
            }

            @Override
            public void onNeutralClick(DialogFragment dialogFragment) {
                dialogFragment.dismiss();
            }

            @Override
            public void onDismiss(DialogFragment dialogFragment) {
                // The keyboard is hidden on every dismissal, whether after OK or cancel.
                DisplayUtil.hideKeyboard(getActivity());
            }
        };
        dialog.showIfActive(activity, "edit_dialog");
    }
}
