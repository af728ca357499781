/*
 * Exercises settings and debug screens end to end under Robolectric. Each test opens
 * SettingsActivity or a related screen through TestApp, taps rows by their visible text, answers
 * whatever ShadowDialog.getLatestDialog returns, and then checks either the process-wide object
 * the choice should change (NetworkManager, Flap, DownloadCache, the current user's state) or the
 * text on screen. A test follows into the next activity with TestApp.follow, signs in first when
 * the setting is stored per user, and polls with TestApp.waitFor wherever content comes from the
 * server. The locale test restores the JVM default locale, and the server test stops its second
 * server, in finally blocks.
 */
package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.app.TestApp;
import flipboard.io.NetworkManager;
import flipboard.model.UserState;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.DownloadCache;
import flipboard.util.ImageLoader;
import flipboard.util.NavigationHelper;
import standin.server.FlapServer;

/** A setting chosen on the settings screen changes what the app does. */
@RunWith(RobolectricTestRunner.class)
// a tall screen, so the general screen's rows are all laid out without scrolling
@Config(qualifiers = "h1600dp")
public class SettingsTest {
    @Test
    public void mobileDataTurnedOff() throws Exception {
        SettingsActivity settings = TestApp.start(SettingsActivity.class, null);
        // The row is picked by its label text, so changing the label string changes what this
        // click finds.
        TestApp.click(settings.getWindow().getDecorView(), "Mobile data");
        // The tap opens a choice dialog, which is read as the latest dialog Robolectric has seen.
        Dialog choice = ShadowDialog.getLatestDialog();
        // Entry 2 of the pref_data_usage array is the option this test expects to map to
        // "disabled". Reordering that array would make the tap choose another option.
        TestApp.click(choice.getWindow().getDecorView(), settings.getResources().getStringArray(R.array.pref_data_usage)[2]);

        // NetworkManager is checked at once. The row's summary text is polled below instead,
        // because it may redraw later than the setting is stored.
        assertEquals("disabled", NetworkManager.instance.mobileDataSetting);
        TestApp.waitFor(() -> TestApp.texts(settings.getWindow().getDecorView()).contains(settings.getString(R.string.settings_mobile_data_disabled)));
    }

    @Test
    public void clearingTheCacheEmptiesIt() throws Exception {
        // the app has loaded images and downloaded an image
        ImageLoader.getImageDownloadClient();
        // The image is served by the test server, so the download below needs no outside network.
        String image = TestApp.server.baseUrl() + "/img/space.png";
        // toBlocking().first() blocks until the download finishes, so the cache is filled before
        // it is checked.
        DownloadCache.download(image).toBlocking().first();
        // This precondition shows the file is cached. Without it, the null below would not prove
        // that clearing removed anything.
        assertNotNull(DownloadCache.fetchForCache(image));

        // The index 3 opens the settings screen that holds the "Clear cache" row.
        SettingsActivity settings = TestApp.start(SettingsActivity.class, NavigationHelper.settingsIntent(RuntimeEnvironment.getApplication(), 3, null));
        TestApp.click(settings.getWindow().getDecorView(), "Clear cache");
        // Clearing happens only after OK is pressed in the confirmation dialog.
        TestApp.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), settings.getString(R.string.ok_button));

        assertNull(DownloadCache.fetchForCache(image));
    }

    @Test
    public void aboutShowsTheAppVersionAndOpensItsPages() throws Exception {
        SettingsActivity settings = TestApp.start(SettingsActivity.class, null);
        TestApp.click(settings.getWindow().getDecorView(), "About");
        // The About screen that the tap started is taken so its views can be read.
        Activity about = TestApp.follow(settings);

        // The expected line is the app title, one space, then the version string.
        assertTrue(TestApp.texts(about.getWindow().getDecorView()).contains(about.getString(R.string.flipboard_app_title) + " " + FlipboardApplication.getAppVersion()));
        TestApp.click(about.getWindow().getDecorView(), about.getString(R.string.terms_of_use));
        // The Terms row starts an activity whose "detail_open_url" extra is the URL from the
        // server's config, not a fixed string.
        assertEquals(FlipboardManager.instance.getConfigSetting().TermsOfUseURLString, shadowOf(about).getNextStartedActivity().getStringExtra("detail_open_url"));
        TestApp.click(about.getWindow().getDecorView(), about.getString(R.string.open_source_licenses));
        Activity licenses = TestApp.follow(about);
        // The licenses page is a bundled asset loaded into the first WebView on that screen.
        assertEquals("file:///android_asset/licenses.html", shadowOf(TestApp.views(licenses.getWindow().getDecorView(), WebView.class).get(0)).getLastLoadedUrl());
    }

    @Test
    public void serverAddressAddedInToolsIsUsed() throws Exception {
        // A second FlapServer gives a base URL that differs from the default one. It is stopped in
        // finally even if an assertion fails.
        FlapServer other = FlapServer.start();
        try {
            // The index 4 opens the settings screen that holds the "API server" and "Locale
            // override" rows.
            SettingsActivity settings = TestApp.start(SettingsActivity.class, NavigationHelper.settingsIntent(RuntimeEnvironment.getApplication(), 4, null));
            TestApp.click(settings.getWindow().getDecorView(), "API server");
            // Choosing Custom opens a second dialog with the text field filled next.
            TestApp.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), settings.getString(R.string.custom));
            Dialog custom = ShadowDialog.getLatestDialog();
            ((EditText) custom.findViewById(R.id.edit_text)).setText(other.baseUrl());
            TestApp.click(custom.getWindow().getDecorView(), settings.getString(R.string.add_button));
            // the list of servers is offered again, with the added one
            Dialog servers = ShadowDialog.getLatestDialog();
            // The added URL still has to be selected in the new list, and Done pressed, before
            // Flap switches to it.
            TestApp.click(servers.getWindow().getDecorView(), other.baseUrl());
            TestApp.click(servers.getWindow().getDecorView(), settings.getString(R.string.done_button));

            // Flap now reports the added server, so later requests in the process would go there.
            assertEquals(other.baseUrl(), Flap.getBaseUrl());
        } finally {
            other.stop();
        }
    }

    @Test
    public void layoutDensityChosenIsTheUsers() throws Exception {
        // Density is kept in the signed-in user's state, so a user must exist before the choice is
        // made.
        TestApp.signIn("ada", "lovelace1");
        SettingsDensityActivity density = TestApp.start(SettingsDensityActivity.class, null);
        TestApp.click(density.getWindow().getDecorView(), density.getString(R.string.prominence_override_density_global));
        TestApp.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), density.getString(R.string.prominence_override_high_density));

        // The stored override equals the constant Section.highDensityMode. The next check confirms
        // the row also shows the chosen label.
        assertEquals(Section.highDensityMode, FlipboardManager.instance.currentUser.getUserStateCopy().state.data.prominenceOverrideType);
        assertTrue(TestApp.texts(density.getWindow().getDecorView()).contains(density.getString(R.string.prominence_override_high_density)));
    }

    @Test
    public void mutedAuthorUnmutedInTheMutedList() throws Exception {
        TestApp.signIn("ada", "lovelace1");
        // The muted author is written straight into user state, so the test skips the flow that
        // normally mutes someone.
        UserState.MutedAuthor cleo = new UserState.MutedAuthor();
        cleo.authorID = "1002";
        cleo.authorDisplayName = "Cleo";
        cleo.serviceName = "flipboard";
        FlipboardManager.instance.currentUser.addMutedAuthors(Collections.singletonList(cleo), null);

        SettingsActivity settings = TestApp.start(SettingsActivity.class, null);
        TestApp.click(settings.getWindow().getDecorView(), "Muted sources");
        // MuteActivity is built by hand from the Intent that settings started. The controller is
        // kept so the screen can be paused below.
        ActivityController<MuteActivity> muted = Robolectric.buildActivity(MuteActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
        // Child 1 of the first ListView is taken as the author row. The next assertion confirms it
        // holds only the one muted name.
        View row = TestApp.views(muted.get().getWindow().getDecorView(), ListView.class).get(0).getChildAt(1);
        assertEquals(Arrays.asList("Cleo"), TestApp.texts(row));
        row.findViewById(R.id.checkmark).performClick();
        // The removal is checked only after pause, the point at which this test expects the screen
        // to store the change.
        muted.pause();

        assertTrue(FlipboardManager.instance.currentUser.getUserStateCopy().state.data.mutedAuthors.isEmpty());
    }

    @Test
    public void debugLayoutListsTheTemplatesThisScreenTakes() throws Exception {
        DebugLayoutActivity layouts = TestApp.start(DebugLayoutActivity.class, null);
        // The list prints each template's name after a "Name: " prefix. The first valid template
        // is enough to prove the list is shown.
        String name = "Name: " + FlipboardApplication.instance.validTemplates.get(0).name;
        assertTrue(TestApp.texts(layouts.getWindow().getDecorView()).contains(name));

        // a tap shows the template's JSON, and Back returns to the list
        String json = flipboard.toolbox.CommonUtils.prettyPrintJson(FlipboardApplication.instance.validTemplates.get(0).toString());
        // The JSON is expected in the same pretty-printed form that CommonUtils.prettyPrintJson
        // gives.
        TestApp.click(layouts.getWindow().getDecorView(), name);
        assertTrue(TestApp.texts(layouts.getWindow().getDecorView()).contains(json));
        layouts.onBackPressed();
        // Idling the main looper runs the work that Back posted, before the screen is read again.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // Back returns to the list inside the same activity: the activity is not finishing and the
        // JSON is gone.
        assertTrue(!layouts.isFinishing() && !TestApp.texts(layouts.getWindow().getDecorView()).contains(json));
    }

    @Test
    public void contentGuideEditionChosenIsTheGuideShown() throws Exception {
        TestApp.signIn("ada", "lovelace1");
        SettingsActivity settings = TestApp.start(SettingsActivity.class, null);
        // Waiting for the current edition's name means the edition data has loaded before the
        // dialog is opened.
        TestApp.waitFor(() -> TestApp.texts(settings.getWindow().getDecorView()).contains("English (US)"));
        TestApp.click(settings.getWindow().getDecorView(), "Content guides");
        // The dialog's editions come from the server, so the French entry is polled for before it
        // is tapped.
        TestApp.waitFor(() -> TestApp.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Fran\u00e7ais"));
        TestApp.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Fran\u00e7ais");
        TestApp.waitFor(() -> TestApp.texts(settings.getWindow().getDecorView()).contains("Fran\u00e7ais"));

        // The guide is opened as from discovery, through the "opened_from_discovery" extra.
        Activity guide = TestApp.start(ContentDrawerPhoneActivity.class, new Intent(settings, ContentDrawerPhoneActivity.class).putExtra("opened_from_discovery", true));
        TestApp.waitFor(() -> TestApp.texts(guide.getWindow().getDecorView()).contains("Sujets"));
        TestApp.click(guide.getWindow().getDecorView(), "Sujets");
        // The French folder opens to French topic names, showing the whole guide follows the
        // chosen edition.
        TestApp.waitFor(() -> TestApp.texts(guide.getWindow().getDecorView()).contains("Espace"));
    }

    @Test
    public void contentGuideShownBeforeAnEditionIsChosenShowsOnlyTheNewEdition() throws Exception {
        TestApp.signIn("ada", "lovelace1");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ContentDrawerPhoneActivity.class).putExtra("opened_from_discovery", true);
        Activity english = TestApp.start(ContentDrawerPhoneActivity.class, open);
        // The English guide is loaded first, so its folders exist before the edition changes.
        TestApp.waitFor(() -> TestApp.texts(english.getWindow().getDecorView()).contains("Topics"));
        SettingsActivity settings = TestApp.start(SettingsActivity.class, null);
        TestApp.click(settings.getWindow().getDecorView(), "Content guides");
        TestApp.waitFor(() -> TestApp.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Fran\u00e7ais"));
        TestApp.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Fran\u00e7ais");

        // the guide loaded again lists the new edition's folders in place of the old ones
        Activity guide = TestApp.start(ContentDrawerPhoneActivity.class, open);
        TestApp.waitFor(() -> TestApp.texts(guide.getWindow().getDecorView()).contains("Sujets"));
        // The old edition's folder must be gone as well, not merely listed beside the new one.
        assertFalse(TestApp.texts(guide.getWindow().getDecorView()).contains("Topics"));
    }

    @Test
    public void localeChosenInToolsIsTheAppsLocaleWhenItStartsAgain() throws Exception {
        SettingsActivity settings = TestApp.start(SettingsActivity.class, NavigationHelper.settingsIntent(RuntimeEnvironment.getApplication(), 4, null));
        TestApp.click(settings.getWindow().getDecorView(), "Locale override");
        // "fr_FR" is the override chosen here. It only takes effect when the application starts
        // again.
        TestApp.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "fr_FR");

        // onCreate changes the JVM-wide default locale, so the device's default is saved here and
        // put back in finally for the tests that follow.
        java.util.Locale device = java.util.Locale.getDefault();
        try {
            // the app starts again, as the restart the settings ask for starts it
            RuntimeEnvironment.getApplication().onCreate();
            assertEquals("fr_FR", java.util.Locale.getDefault().toString());
            // The resources' configuration follows the override too, not only Locale.getDefault().
            assertEquals("fr", RuntimeEnvironment.getApplication().getResources().getConfiguration().locale.getLanguage());
        } finally {
            java.util.Locale.setDefault(device);
        }
    }

    /**
     * The FileImageDecoder shadow applies to this test alone.
     */
    @Test
    @Config(shadows = flipboard.app.FileImageDecoder.class)
    public void issueReportIsFiledWithTheScreenshot() throws Exception {
        SettingsActivity settings = TestApp.start(SettingsActivity.class, null);
        // The bug-report menu item is clicked through the shadow, so no menu has to be opened on
        // screen.
        shadowOf(settings).clickMenuItem(R.id.debug_report_bug);
        // Idling the main looper lets the report dialog appear before it is read as the latest
        // dialog.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        View form = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        flipboard.gui.ReportIssueView report = TestApp.views(form, flipboard.gui.ReportIssueView.class).get(0);
        // The form already holds an image in its attachment view before the user has typed
        // anything.
        assertNotNull(report.attachment.getDrawable());
        report.reporter.setText("ada@example.org");
        report.summary.setText("Settings rows overlap");
        // Filing runs asynchronously, and its result appears in a later dialog. The poll below
        // allows for no dialog existing at first.
        TestApp.click(form, "Send");

        // the tracker's stand-in files it under the next key of the Android project, as the tracker's user with that address
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && TestApp.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Created issue with id AND-1 as user ada"));
    }

    @Test
    public void helpShowsTheFaqSectionsAndASectionsQuestions() throws Exception {
        SettingsActivity settings = TestApp.start(SettingsActivity.class, null);
        TestApp.click(settings.getWindow().getDecorView(), "Help");
        View help = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The FAQ sections load from the server, so they are polled for in the help dialog.
        TestApp.waitFor(() -> TestApp.texts(help).containsAll(Arrays.asList("Your account", "Reading")));
        TestApp.click(help, "Reading");

        // Tapping a section lists its questions in the same dialog view, which is polled again.
        TestApp.waitFor(() -> TestApp.texts(help).containsAll(Arrays.asList("Can I read without a connection?", "How do I free up space?")));
    }

    @Test
    public void jsonExplorerShowsAnItemsJson() throws Exception {
        TestApp.signIn("ada", "lovelace1");
        SectionActivity section = TestApp.start(SectionActivity.class, new android.content.Intent(RuntimeEnvironment.getApplication(), SectionActivity.class).putExtra("sid", "flipboard/topic%2Fspace"));
        Section space = FlipboardManager.instance.currentUser.findSection("flipboard/topic%2Fspace");
        // Items load asynchronously, so the wait ensures get(0) below has an item.
        TestApp.waitFor(() -> !space.getItems().isEmpty());
        // a debug build's long-press menu offers the item's debug menu, with its "JSON Explorer" choice
        FlipboardManager.instance.isDebug = true;
        // The long press is aimed at the first item by its title text.
        TestApp.longPress(section, space.getItems().get(0).title);
        TestApp.waitFor(() -> TestApp.texts(section.getWindow().getDecorView()).contains("Debug"));
        TestApp.click(section.getWindow().getDecorView(), "Debug");
        TestApp.waitFor(() -> TestApp.texts(section.getWindow().getDecorView()).contains("JSON Explorer"));
        TestApp.click(section.getWindow().getDecorView(), "JSON Explorer");
        Activity explorer = TestApp.follow(section);
        TestApp.click(explorer.getWindow().getDecorView(), "ITEM");
        // Two follows walk from the section into the explorer and then into the item's JSON
        // screen.
        Activity item = TestApp.follow(explorer);

        // The JSON text fills asynchronously, so it is polled for the title before the id is
        // checked.
        TestApp.waitFor(() -> ((TextView) item.findViewById(R.id.json)).getText().toString().contains(space.getItems().get(0).title));
        assertTrue(((TextView) item.findViewById(R.id.json)).getText().toString().contains(space.getItems().get(0).id));
    }

    @Test
    public void testScreenFromLabsShowsItsToolbars() throws Exception {
        // The index 5 opens the settings screen that holds the "Test activity" row.
        SettingsActivity settings = TestApp.start(SettingsActivity.class, NavigationHelper.settingsIntent(RuntimeEnvironment.getApplication(), 5, null));
        TestApp.click(settings.getWindow().getDecorView(), "Test activity");
        Activity test = TestApp.follow(settings);

        assertTrue(test instanceof TestActivity);
        // The long greeting text proves the screen laid out its own content, not only its class.
        assertTrue(TestApp.texts(test.getWindow().getDecorView()).contains("Hello! This is going to be really long now"));
    }
}
