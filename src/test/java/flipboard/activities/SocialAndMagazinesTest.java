/*
 * Drives the app's social actions (comments, mentions, likes, mutes, blocks, flags, follows) and
 * magazine management (edit, delete, contributors, invites, flips, creation) end to end under
 * Robolectric against a test server. Before each test the user signs in and the home screen is
 * opened, and that activity is the starting context for intents, dialogs and navigation. Tests act
 * through real screens by clicking views found by their text or id, then check the outcome on
 * screen, in the signed-in user's local state, or by asking the server directly. Results arrive
 * asynchronously, so almost every check is a wait on a condition rather than a single assertion.
 */
package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import flipboard.app.R;
import flipboard.app.TestApp;
import flipboard.gui.FLMentionEditText;
import flipboard.gui.FollowButton;
import flipboard.json.JsonUtils;
import flipboard.model.Commentary;
import flipboard.model.FLObject;
import flipboard.model.FeedSectionLink;
import flipboard.model.UserListResult;
import flipboard.model.FeedItem;
import flipboard.model.Magazine;
import flipboard.service.ApiService;
import flipboard.service.Flap;
import flipboard.service.FlapCallback;
import flipboard.service.FollowListRequest;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.NavigationHelper;
import flipboard.util.SocialHelper;

/** The social actions on an item and its author, and the user's magazines. */
@RunWith(RobolectricTestRunner.class)
public class SocialAndMagazinesTest {
    /**
     * The home activity reached after launch, set again before every test and used as the parent
     * context for the screens and helpers the tests open.
     */
    private FlipboardActivity home;

    @Before
    public void signInAndOpenTheHome() throws Exception {
        // Every test depends on a signed-in user, so a failed sign-in stops the test here instead
        // of failing later in a less clear way.
        assertEquals(FlipboardManager.LoginMessage.SUCCEEDED, TestApp.signIn("ada", "lovelace1"));
        // The launch screen moves on to another activity by itself, and the test keeps that next
        // activity as the home.
        home = (FlipboardActivity) TestApp.follow(TestApp.start(LaunchActivity.class, null));
    }

    /** A section of the user's, loaded as the app's service code loads it, up to its item of the id (items arrive one by one; a magazine's first is its cover). */
    private static Section loadedSection(String remoteid, String lastItemId) throws Exception {
        // The id must name one of the user's own sections; otherwise this is null and the next
        // line throws.
        Section section = FlipboardManager.instance.currentUser.findSection(remoteid);
        // Starting the load does not hand back items, so the wait below is what makes the section
        // usable.
        section.loadItems(true);
        // Waits for a specific item rather than a count; for example, waiting for sci-2 in the
        // science topic also means sci-1, which arrives before it, is present.
        TestApp.waitFor(() -> section.findItem(lastItemId) != null);
        return section;
    }

    @Test
    public void commentIsPostedAndShown() throws Exception {
        // Waiting for sci-2 guarantees sci-1, the commented story, is loaded.
        Section science = loadedSection("flipboard/topic%2Fscience", "sci-2");

        CommentsActivity comments = TestApp.start(CommentsActivity.class, CommentsActivity.createIntent(home, science, science.findItem("sci-1"), "layout_item"));
        // Seeing an existing comment shows the thread has loaded before anything is typed.
        TestApp.waitFor(() -> TestApp.texts(comments.getWindow().getDecorView()).contains("Gravity really does ruin everything."));
        ((TextView) comments.findViewById(R.id.comments_input)).setText("Orbit makes better crystals.");
        // The send button posts whatever the input holds at the moment of the click.
        comments.findViewById(R.id.comments_input_fab).performClick();

        // The new comment counts as shown once its exact text is among the screen's texts.
        TestApp.waitFor(() -> TestApp.texts(comments.getWindow().getDecorView()).contains("Orbit makes better crystals."));
    }

    @Test
    public void mentionTypedOnASecondLineOpensTheMentionList() throws Exception {
        Section science = loadedSection("flipboard/topic%2Fscience", "sci-2");

        CommentsActivity comments = TestApp.start(CommentsActivity.class, CommentsActivity.createIntent(home, science, science.findItem("sci-1"), "layout_item"));
        TestApp.waitFor(() -> TestApp.texts(comments.getWindow().getDecorView()).contains("Gravity really does ruin everything."));
        // The input is the mention-aware field, which owns the drop-down list checked below.
        FLMentionEditText input = (FLMentionEditText) comments.findViewById(R.id.comments_input);
        // Appended after a line break, so the mention starts a new line: the token being typed is
        // "@be", not "Agreed.\n@be".
        input.append("Agreed.\n@be");

        // the list opens, and the people looked up for the mention come into it
        assertTrue(input.isPopupShowing());
        // Lookup results fill the adapter asynchronously, so the wait requires both a non-empty
        // adapter and the expected person in the first row.
        TestApp.waitFor(() -> input.getAdapter().getCount() > 0 && "Ben Rider".equals(((flipboard.model.SearchResultItem) input.getAdapter().getItem(0)).title));
        // Closes the popup this test opened.
        input.dismissDropDown();
    }

    @Test
    public void commentOnAMagazineItemIsRepliedToFromItsNotification() throws Exception {
        // Ben commented on a story of Ada's Picks: the notification opens its social card
        Activity tab = TestApp.start(MainActivity.class, new Intent(home, MainActivity.class).putExtra("key_start_tab", 3));
        // The same string serves as the text to wait for and the row to tap, so it must match the
        // notification row exactly.
        String notification = "Ben Rider commented on A new kind of crystal grows in orbit";
        TestApp.waitFor(() -> TestApp.texts(tab.getWindow().getDecorView()).contains(notification));
        // Tapping the notification starts another activity; the next line picks it up.
        TestApp.click(tab.getWindow().getDecorView(), notification);
        Activity card = TestApp.follow(tab);
        // The existing comment appearing shows the card has loaded its thread.
        TestApp.waitFor(() -> TestApp.texts(card.getWindow().getDecorView()).contains("Gravity really does ruin everything."));

        ((TextView) card.findViewById(R.id.social_card_reply_box)).setText("It grows better up there.");
        // The reply goes out from the card's own send button, not from the comments screen.
        card.findViewById(R.id.social_card_send_button).performClick();
        // Asks the server for one item's commentary, so items.get(0) is that item; the reply must
        // match both text and author, so a same-text comment by someone else would not pass.
        TestApp.waitFor(() -> ApiService.getClient().commentary(Collections.singletonList("sci-1")).toBlocking().single().items.get(0).commentary.stream()
                .anyMatch(comment -> "It grows better up there.".equals(comment.text) && "Ada Reader".equals(comment.authorDisplayName)));
    }

    /** Taps the button of the dialog on top that shows the text. */
    private static void tapInDialog(String text) throws Exception {
        // A dialog may appear only after an asynchronous step, so the wait covers both its
        // existence and its text; the latest dialog is the one most recently shown.
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null && TestApp.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text));
        // The wait above guarantees the dialog read here is the one holding the text.
        TestApp.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** The names of those who like the item, as the server lists them. */
    private static List<String> likers(FeedItem item) {
        List<String> names = new ArrayList<>();
        // One item is asked for, so the first entry of the response holds its likes.
        for (Commentary like : ApiService.fetchCommentaryPage("likes", null, item).toBlocking().single().items.get(0).commentary) {
            names.add(like.authorDisplayName);
        }
        // Returns an empty list when nobody likes the item.
        return names;
    }

    @Test
    public void itemIsLikedAndUnliked() throws Exception {
        Section science = loadedSection("flipboard/topic%2Fscience", "sci-2");
        FeedItem delta = science.findItem("sci-2");

        // The same call toggles: the first call likes the item, and the second call below unlikes
        // it.
        SocialHelper.toggleLike(delta, home, science, null);
        // Both the item's local flag and the server's list must agree before the test moves on.
        TestApp.waitFor(() -> delta.isLiked() && likers(delta).contains("Ada Reader"));
        SocialHelper.toggleLike(delta, home, science, null);
        // The unlike is confirmed both locally and on the server, mirroring the like check.
        TestApp.waitFor(() -> !delta.isLiked() && !likers(delta).contains("Ada Reader"));
    }

    @Test
    public void mutedAuthorIsListedInMuteSettings() throws Exception {
        Section science = loadedSection("flipboard/topic%2Fscience", "sci-2");

        // Only asks for confirmation; nothing is muted until the dialog's button is tapped.
        SocialHelper.confirmMuteUser(home, science, science.findItem("sci-2"), null);
        // The confirm button is found by its localized text, so it must match the resource string.
        tapInDialog(home.getString(R.string.hide_confirm_button));

        MuteActivity mute = TestApp.start(MuteActivity.class, new Intent(home, MuteActivity.class));
        // The author of sci-2 showing in the mute settings confirms the mute reached the user's
        // state.
        TestApp.waitFor(() -> TestApp.texts(mute.getWindow().getDecorView()).contains("Cleo Writer"));
    }

    /** The user's state as the server holds it. */
    private static String stateOnTheServer() throws Exception {
        // Reads the state with a plain HTTP request, bypassing the app's client, so the check
        // reflects only what the server stored.
        java.net.URL url = new java.net.URL(TestApp.server.baseUrl() + "/v1/flipboard/getState/" + FlipboardManager.instance.currentUser.userId);
        try (java.util.Scanner in = new java.util.Scanner(url.openStream(), "UTF-8")) {
            // The "\A" delimiter matches only the start of input, so the single token returned is
            // the whole response body; an empty body makes next() throw.
            return in.useDelimiter("\\A").next();
        }
    }

    @Test
    public void magazineIsFollowedFromItsSectionAndUnfollowed() throws Exception {
        // Opens the magazine by id, as a link would, rather than from the user's own list.
        NavigationHelper.openSectionById(home, "flipboard/magazine%2F5003", "River Notes", "flipboard", null, "test");
        Activity section = TestApp.follow(home);
        // A follow button shows its follow view only while the magazine is not yet followed, so
        // this waits for the unfollowed state to render.
        TestApp.waitFor(() -> TestApp.views(section.getWindow().getDecorView(), flipboard.gui.FollowButton.class).stream()
                .anyMatch(button -> button.followButton.isShown()));
        // Takes the first such button in view order; the section may contain more than one.
        flipboard.gui.FollowButton follow = TestApp.views(section.getWindow().getDecorView(), flipboard.gui.FollowButton.class).stream()
                .filter(button -> button.followButton.isShown()).findFirst().get();

        follow.followButton.performClick();
        // A substring check: the magazine id appearing anywhere in the raw state counts as
        // followed.
        TestApp.waitFor(() -> stateOnTheServer().contains("magazine%2F5003"));
        // Once followed, the same widget shows its following view, and tapping it asks to confirm
        // the unfollow.
        follow.followingButton.performClick();
        tapInDialog(home.getString(R.string.unfollow_button));
        // The id disappearing from the state confirms the unfollow reached the server.
        TestApp.waitFor(() -> !stateOnTheServer().contains("magazine%2F5003"));
    }

    @Test
    public void sourceIsMutedAndUnmutedInMuteSettings() throws Exception {
        // Opens the topic from the home screen by its title.
        Activity science = TestApp.openFromHome(home, "Science");
        // the first story's "..." opens its tuning menu; the story has a source domain, so muting offers its source alone
        TestApp.waitFor(() -> TestApp.views(science.getWindow().getDecorView(), android.view.View.class).stream().anyMatch(view -> view.getId() == R.id.caret_wrapper));
        // Taps the first caret in view order, which belongs to the first story.
        TestApp.views(science.getWindow().getDecorView(), android.view.View.class).stream().filter(view -> view.getId() == R.id.caret_wrapper).findFirst().get().performClick();
        // The tuning menu is a popup window, not a dialog, so it is found through the
        // application's latest popup.
        TestApp.click(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "orbitweekly.example");
        // The mute takes effect only after the confirmation button is tapped.
        tapInDialog(home.getString(R.string.hide_confirm_button));
        // Waits for the server to record the muted source.
        TestApp.waitFor(() -> stateOnTheServer().contains("orbitweekly.example"));

        MuteActivity mute = TestApp.start(MuteActivity.class, new Intent(home, MuteActivity.class));
        TestApp.waitFor(() -> TestApp.texts(mute.getWindow().getDecorView()).contains("orbitweekly.example"));
        // The first checkbox is taken as the muted source's row, which holds while it is the only
        // muted source listed.
        TestApp.views(mute.getWindow().getDecorView(), android.widget.CheckBox.class).get(0).performClick();
        // The unmute is checked on the server only after the screen pauses, so the pause is needed
        // here.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(mute);
        // The source disappearing from the state confirms the unmute reached the server.
        TestApp.waitFor(() -> !stateOnTheServer().contains("orbitweekly.example"));
    }

    @Test
    public void commenterIsBlockedAndUnblocked() throws Exception {
        Section science = loadedSection("flipboard/topic%2Fscience", "sci-2");
        // Same comments screen as the comment tests, so the thread's first comment is by the user
        // to be blocked.
        CommentsActivity comments = TestApp.start(CommentsActivity.class, CommentsActivity.createIntent(home, science, science.findItem("sci-1"), "layout_item"));
        TestApp.waitFor(() -> TestApp.texts(comments.getWindow().getDecorView()).contains("Gravity really does ruin everything."));
        // Tapping a comment opens a dialog of actions on its author.
        TestApp.click(comments.getWindow().getDecorView(), "Gravity really does ruin everything.");
        // The block option's label is the resource string filled with the commenter's name, so the
        // name must match exactly.
        tapInDialog(String.format(comments.getString(R.string.block_user_with_name), "Ben Rider"));

        ManageBlockedUsersActivity blocked = TestApp.start(ManageBlockedUsersActivity.class, new Intent(home, ManageBlockedUsersActivity.class));
        TestApp.waitFor(() -> TestApp.texts(blocked.getWindow().getDecorView()).contains("Ben Rider"));
        // Tapping the blocked user's row changes the selection, and the change takes effect only
        // when saved.
        TestApp.click(blocked.getWindow().getDecorView(), "Ben Rider");
        // Saving goes through the screen's options menu item.
        shadowOf(blocked).clickMenuItem(R.id.save);
        // The screen finishing is the sign that saving is done.
        TestApp.waitFor(blocked::isFinishing);

        // A new instance loads the list afresh, so it reflects the server rather than the previous
        // screen's state.
        ManageBlockedUsersActivity after = TestApp.start(ManageBlockedUsersActivity.class, new Intent(home, ManageBlockedUsersActivity.class));
        // The adapter's items are null until loaded; an empty list afterwards means no one is
        // blocked.
        TestApp.waitFor(() -> after.adapter.items != null);
        assertTrue(after.adapter.items.isEmpty());
    }

    /** The title of the visible item of the id in the menus of the section screen's page headers, or null. */
    private static String headerMenuTitle(Activity section, int id) {
        // The section screen can hold several toolbars, one per page header, and the first one
        // with the item visible wins.
        for (flipboard.gui.actionbar.FLToolbar toolbar : TestApp.views(section.getWindow().getDecorView(), flipboard.gui.actionbar.FLToolbar.class)) {
            android.view.MenuItem item = toolbar.getMenu().findItem(id);
            // An item can exist in a menu yet be hidden, so visibility is checked as well.
            if (item != null && item.isVisible()) {
                return item.getTitle().toString();
            }
        }
        // Returns null when no toolbar shows the item.
        return null;
    }

    /** Taps the menu item of the id that shows the title in a page header's menu. */
    private static void tapHeaderMenuItem(Activity section, int id, String title) throws Exception {
        // The same id can carry different titles, for example block or unblock, so the wait is on
        // the title, which shows the menu is in the expected state.
        TestApp.waitFor(() -> title.equals(headerMenuTitle(section, id)));
        for (flipboard.gui.actionbar.FLToolbar toolbar : TestApp.views(section.getWindow().getDecorView(), flipboard.gui.actionbar.FLToolbar.class)) {
            // Repeats the test from the helper above to find the toolbar whose item is visible.
            if (toolbar.getMenu().findItem(id) != null && toolbar.getMenu().findItem(id).isVisible()) {
                // Runs the item's action directly, with no flags, as a tap on it would.
                toolbar.getMenu().performIdentifierAction(id, 0);
                // Acts on the first matching toolbar only.
                return;
            }
        }
    }

    /** The names of the users the user blocks, as the server lists them. */
    private static List<String> blockedOnTheServer() {
        // The blocks list comes back as section links, so the shared titles helper turns them into
        // names.
        return titles(ApiService.getClient().blocks("flipboard").toBlocking().single().items);
    }

    @Test
    public void blockedUsersProfileOffersUnblock() throws Exception {
        // a follower's profile, opened from the user's list of followers, blocks its author
        NavigationHelper.openFollowers(home, "1001", "Ada Reader", 1, "profile");
        // The followers list opens as a new activity, and the next line waits for its rows.
        Activity followers = TestApp.follow(home);
        TestApp.waitFor(() -> TestApp.texts(followers.getWindow().getDecorView()).contains("Ben Rider"));
        TestApp.click(followers.getWindow().getDecorView(), "Ben Rider");
        // Tapping a follower opens their profile as the next activity.
        Activity profile = TestApp.follow(followers);
        // Waits for the menu to offer blocking this user, then taps it.
        tapHeaderMenuItem(profile, R.id.section_block_user_toggle, profile.getString(R.string.block_user_with_name, "Ben Rider"));
        // Blocking needs a confirmation tap; the unblock below has none in this test.
        tapInDialog(profile.getString(R.string.block_user_confirm_button));
        // The blocked user appearing in the server's list confirms the block.
        TestApp.waitFor(() -> blockedOnTheServer().contains("Ben Rider"));

        // the blocked user's profile now offers to unblock
        tapHeaderMenuItem(profile, R.id.section_block_user_toggle, profile.getString(R.string.unblock_user_with_name, "Ben Rider"));
        // Unblocking takes effect with no dialog tapped; the user leaving the server's list
        // confirms it.
        TestApp.waitFor(() -> !blockedOnTheServer().contains("Ben Rider"));
    }

    @Test
    public void itemIsFlaggedAndHidden() throws Exception {
        Section science = loadedSection("flipboard/topic%2Fscience", "sci-2");
        FeedItem delta = science.findItem("sci-2");

        // Asks for confirmation first; nothing is sent until the dialog's flag button is tapped.
        SocialHelper.confirmFlagInappropriate(home, science, delta, null);
        tapInDialog(home.getString(R.string.flag_inappropriate));

        // The server records each flag as colon-joined fields: the kind, the item's social id and
        // a third field, which is null here.
        TestApp.waitFor(() -> TestApp.server.flags().contains("inappropriate:" + delta.getSocialId() + ":null"));
        // Flagging also hides the item for the user within the topic's section, checked against
        // the section's own remote id.
        assertTrue(FlipboardManager.instance.currentUser.isItemMuted(delta, science.tocSection.remoteid));
    }

    /** The titles of the user's magazines, as the server lists them. */
    private static List<String> magazineTitlesOnTheServer() {
        List<String> titles = new ArrayList<>();
        // Lists magazines by the signed-in user's id, so it shows only their own.
        for (Magazine magazine : ApiService.getClient().getUserMagazines(FlipboardManager.instance.currentUser.userId).toBlocking().single().magazines) {
            titles.add(magazine.title);
        }
        return titles;
    }

    /**
     * Opens the preferences screen of the user's magazine with id 5001.
     */
    private MagazinePreferencesActivity magazinePreferences() throws Exception {
        Section picks = FlipboardManager.instance.currentUser.findSection("flipboard/magazine%2F5001");
        // The intent can be null until the app is ready to build it, so the wait repeats the call
        // until it returns one, and the next line builds it again for use.
        TestApp.waitFor(() -> MagazinePreferencesActivity.createIntent(picks, home) != null);
        return TestApp.start(MagazinePreferencesActivity.class, MagazinePreferencesActivity.createIntent(picks, home));
    }

    @Test
    public void magazineIsRenamed() throws Exception {
        // Edit magazine from the magazine page's menu
        Activity magazine = TestApp.openFromHome(home, "Ada's Picks");
        TestApp.waitFor(() -> TestApp.texts(magazine.getWindow().getDecorView()).contains("Ada's Picks"));
        // The edit item in the magazine screen's menu starts the preferences screen for a result.
        shadowOf(magazine).clickMenuItem(R.id.section_edit_magazine);
        // Taking the started intent lets the same request be answered later with receiveResult.
        Intent request = shadowOf(magazine).getNextStartedActivityForResult().intent;
        MagazinePreferencesActivity preferences = (MagazinePreferencesActivity) TestApp.open(request);
        // Tapping the current title opens a dialog for editing it.
        TestApp.click(preferences.getWindow().getDecorView(), "Ada's Picks");
        Dialog edit = ShadowDialog.getLatestDialog();
        // The dialog's first edit field holds the title.
        TestApp.views(edit.getWindow().getDecorView(), EditText.class).get(0).setText("Ada's Best");
        // Confirming the dialog only changes the screen; nothing is sent until save.
        tapInDialog(preferences.getString(R.string.ok_button));
        // Saving sends the new title to the server.
        preferences.findViewById(R.id.save_button).performClick();

        TestApp.waitFor(() -> magazineTitlesOnTheServer().contains("Ada's Best"));
        // The old title must be gone, so a second magazine was not added alongside it.
        assertFalse(magazineTitlesOnTheServer().contains("Ada's Picks"));
        // back on the magazine page, which reloads, the cover shows the new title
        shadowOf(magazine).receiveResult(request, shadowOf(preferences).getResultCode(), null);
        TestApp.waitFor(() -> TestApp.texts(magazine.getWindow().getDecorView()).contains("Ada's Best"));
    }

    @Test
    public void magazineKeepsItsCategoryWhenSaved() throws Exception {
        MagazinePreferencesActivity preferences = magazinePreferences();
        // Saves with nothing changed, so any category change would come from the save itself.
        preferences.findViewById(R.id.save_button).performClick();
        TestApp.waitFor(preferences::isFinishing);

        // Picks the magazine out by its target id rather than its title, so the match does not
        // depend on the name.
        Magazine picks = ApiService.getClient().getUserMagazines(FlipboardManager.instance.currentUser.userId).toBlocking().single().magazines.stream()
                .filter(magazine -> "5001".equals(magazine.magazineTarget)).findFirst().get();
        // The category the fixture gives this magazine must survive an unchanged save.
        assertEquals("science", picks.magazineCategory);
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void magazineIsDeleted() throws Exception {
        MagazinePreferencesActivity preferences = magazinePreferences();
        // The delete option is found by its localized label.
        TestApp.click(preferences.getWindow().getDecorView(), preferences.getString(R.string.edit_magazine_delete));
        // Deletion happens only after the confirmation dialog's delete button.
        tapInDialog(preferences.getString(R.string.delete_button));

        TestApp.waitFor(() -> !magazineTitlesOnTheServer().contains("Ada's Picks"));
        // Checked after the server confirms, by which point the preferences screen is already
        // closing.
        assertTrue(preferences.isFinishing());
    }

    /** The names of the magazine's contributors, as the server lists them. */
    private static List<String> contributorsOnTheServer() {
        return titles(ApiService.getClient().magazineContributors("flipboard/magazine%2F5001").toBlocking().single().items);
    }

    /** Opens the magazine's contributors from its preferences and taps Remove on Cleo's row; the removal is sent when the screen pauses. */
    private Activity removeCleoFromTheContributors() throws Exception {
        // Opening the magazine's page is what makes its section load its contributors.
        TestApp.openFromHome(home, "Ada's Picks");
        Section picks = FlipboardManager.instance.currentUser.findSection("flipboard/magazine%2F5001");
        // the magazine's cover page asks for its contributors
        TestApp.waitFor(() -> picks.comments != null && !picks.comments.isEmpty());
        MagazinePreferencesActivity preferences = magazinePreferences();
        TestApp.click(preferences.getWindow().getDecorView(), "Manage contributors");
        Activity members = TestApp.follow(preferences);
        // The contributors list has loaded once the contributor to remove shows.
        TestApp.waitFor(() -> TestApp.texts(members.getWindow().getDecorView()).contains("Cleo Writer"));

        // Finds the contributor's name label by its exact text.
        android.view.View row = TestApp.views(members.getWindow().getDecorView(), TextView.class).stream()
                .filter(view -> "Cleo Writer".equals(view.getText().toString())).findFirst().get();
        // The label itself is not long-clickable, so the walk climbs parents until it reaches the
        // row; some ancestor must be long-clickable.
        while (!row.isLongClickable()) {
            row = (android.view.View) row.getParent();
        }
        // Long-pressing the row reveals its actions, including Remove.
        assertTrue(row.performLongClick());
        TestApp.waitFor(() -> TestApp.texts(members.getWindow().getDecorView()).contains(members.getString(R.string.remove_button)));
        // Tapping Remove changes only the list on screen; the server hears of it when the screen
        // pauses.
        TestApp.click(members.getWindow().getDecorView(), members.getString(R.string.remove_button));
        return members;
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void contributorIsRemoved() throws Exception {
        Activity members = removeCleoFromTheContributors();
        // Pausing the screen sends the pending removal.
        new android.app.Instrumentation().callActivityOnPause(members);

        // The contributor leaving the server's list confirms the removal.
        TestApp.waitFor(() -> !contributorsOnTheServer().contains("Cleo Writer"));
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void refusedRemovalBringsTheContributorBack() throws Exception {
        // The contributor is already removed from the list on screen, but nothing has been sent
        // yet.
        Activity members = removeCleoFromTheContributors();
        // Cleo has left the magazine herself, so the server refuses her removal
        Section picks = FlipboardManager.instance.currentUser.findSection("flipboard/magazine%2F5001");
        // Calls the test server's endpoint directly so the contributor leaves first and the
        // removal sent next is refused.
        new java.net.URL(TestApp.server.baseUrl() + "/v1/curator/removeSelfAsContributor/1003?target=" + picks.tocSection.magazineTarget).openStream().close();
        // The pause sends the removal, which the server now refuses.
        new android.app.Instrumentation().callActivityOnPause(members);

        // the refusal arrives off the main thread: the list's rows stay what the list was told until the main thread tells it more
        Thread.sleep(1000);
        // The contributors list view on the screen.
        android.widget.ListView list = (android.widget.ListView) members.findViewById(R.id.magazine_contributors_list);
        // Equal counts show the adapter did not change its rows behind the list; ListView compares
        // the two during layout and throws when they differ without a change notification.
        assertEquals(list.getCount(), list.getAdapter().getCount());
        // After the refusal, the removed contributor returns to the list.
        TestApp.waitFor(() -> TestApp.texts(members.getWindow().getDecorView()).contains("Cleo Writer"));
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void contributorIsInvited() throws Exception {
        Activity magazine = TestApp.openFromHome(home, "Ada's Picks");
        // The invite button is part of the cover, which appears only after the page loads.
        TestApp.waitFor(() -> magazine.findViewById(R.id.section_cover_invite_contributors) != null);
        magazine.findViewById(R.id.section_cover_invite_contributors).performClick();

        // The invite starts an activity, which takes a moment, so the test waits for it.
        TestApp.waitFor(() -> shadowOf(magazine).peekNextStartedActivity() != null);
        // The started activity is a chooser; the email intent itself is wrapped in its
        // EXTRA_INTENT.
        Intent email = shadowOf(magazine).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // its links lead to the invite short link, which lengthens to the magazine, and to the magazine's page
        Spanned text = (Spanned) email.getCharSequenceExtra(Intent.EXTRA_TEXT);
        URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
        // Expected page: the magazine's remote id encoded once more, so '/' becomes %2F and the
        // existing %2F becomes %252F, giving flipboard%2Fmagazine%252F5001.
        String magazinePage = TestApp.server.baseUrl() + "/section/flipboard%2Fmagazine%252F5001";
        // The first link is a short link under /s/ on the test server.
        assertTrue(links[0].getURL().startsWith(TestApp.server.baseUrl() + "/s/"));
        // Lengthening the short link through the server must lead to the magazine's page.
        assertEquals(magazinePage, ApiService.lengthenUrl(links[0].getURL()).toBlocking().single().result.url);
        // The second link points straight at the magazine's page.
        assertEquals(magazinePage, links[1].getURL());
    }

    @Test
    public void invitedUserAcceptsAndContributes() throws Exception {
        // Ben invited Ada to his private magazine; she opens it from the invitation's link
        NavigationHelper.openSectionById(home, "flipboard/magazine%2F5002", "Road Songs", "flipboard", null, "test");
        // Opening the magazine from the link prompts the invited user to accept.
        TestApp.follow(home);
        // Accepting is what makes the user a contributor.
        tapInDialog(home.getString(R.string.accept_button));

        // The user appearing among the magazine's contributors on the server confirms the
        // acceptance.
        TestApp.waitFor(() -> titles(ApiService.getClient().magazineContributors("flipboard/magazine%2F5002").toBlocking().single().items).contains("Ada Reader"));
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void contributorsAreInvitedFromEditMagazine() throws Exception {
        // the magazine's cover story, as its section has loaded it, is drawn as the invite's picture
        loadedSection("flipboard/magazine%2F5001", "spc-2");
        // The preferences screen opens after the magazine's items have loaded.
        MagazinePreferencesActivity preferences = magazinePreferences();
        TestApp.click(preferences.getWindow().getDecorView(), preferences.getString(R.string.invite_contributors_button));

        // The email chooser starts asynchronously, so the test waits for it.
        TestApp.waitFor(() -> shadowOf(preferences).peekNextStartedActivity() != null);
        // As on the cover, the email intent is wrapped in the chooser's EXTRA_INTENT.
        Intent email = shadowOf(preferences).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The email MIME type targets email apps.
        assertEquals("message/rfc822", email.getType());
        // The body carries a short link under /s/.
        assertTrue(email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains(TestApp.server.baseUrl() + "/s/"));
        // The attached stream is the invite's picture.
        assertTrue(email.hasExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void toolbarFlipOnAMagazineOpensTheComposeScreen() throws Exception {
        Activity magazine = TestApp.openFromHome(home, "Ada's Picks");
        // The compose item may be absent or hidden in some toolbars, so the wait finds one toolbar
        // where it exists and is visible.
        TestApp.waitFor(() -> TestApp.views(magazine.getWindow().getDecorView(), flipboard.gui.actionbar.FLToolbar.class).stream()
                .anyMatch(toolbar -> toolbar.getMenu().findItem(R.id.menu_flip_compose) != null && toolbar.getMenu().findItem(R.id.menu_flip_compose).isVisible()));
        flipboard.gui.actionbar.FLToolbar toolbar = TestApp.views(magazine.getWindow().getDecorView(), flipboard.gui.actionbar.FLToolbar.class).stream()
                .filter(bar -> bar.getMenu().findItem(R.id.menu_flip_compose) != null && bar.getMenu().findItem(R.id.menu_flip_compose).isVisible()).findFirst().get();
        // Runs the menu item's action directly, as a tap would.
        toolbar.getMenu().performIdentifierAction(R.id.menu_flip_compose, 0);

        // the compose screen of the magazine, by its owner
        Activity compose = TestApp.open(shadowOf(magazine).getNextStartedActivityForResult().intent);
        // The started activity must be the flip compose screen and still open.
        assertTrue(compose instanceof FlipComposeActivity && !compose.isFinishing());
        // The owner's name on the screen shows it composes for this magazine.
        assertTrue(TestApp.texts(compose.getWindow().getDecorView()).contains("Ada Reader"));
    }

    @Test
    public void statusIsFlippedIntoAMagazine() throws Exception {
        // The remoteId extra names the magazine to flip into.
        Intent intent = new Intent(home, FlipComposeActivity.class).putExtra("remoteId", "flipboard/magazine%2F5001");
        FlipComposeActivity flip = TestApp.start(FlipComposeActivity.class, intent);
        ((TextView) flip.findViewById(R.id.flip_button_edit_text)).setText("Clear skies tonight.");
        // Posting sends the text as a status into the magazine.
        flip.findViewById(R.id.flip_compose_post_button).performClick();
        // The screen finishing marks that posting is done.
        TestApp.waitFor(flip::isFinishing);

        Section picks = loadedSection("flipboard/magazine%2F5001", "spc-2");
        // Index 0 is the magazine's cover, so the newest flip is at index 1; its text can be null
        // until the item is filled in.
        TestApp.waitFor(() -> picks.getItems().get(1).text != null && picks.getItems().get(1).text.contains("Clear skies tonight."));
    }

    @Test
    public void backWhileWritingTheFlipsCommentLeavesTheScreen() throws Exception {
        FlipComposeActivity flip = TestApp.start(FlipComposeActivity.class, new Intent(home, FlipComposeActivity.class).putExtra("remoteId", "flipboard/magazine%2F5001"));
        // Focus must land in the comment field for the back press to happen while writing.
        assertTrue(flip.findViewById(R.id.flip_button_edit_text).requestFocus());
        // One back press while writing must leave the screen.
        flip.onBackPressed();
        assertTrue(flip.isFinishing());
    }

    @Test
    public void photoTakenWithTheCameraIsUploadedForTheFlip() throws Exception {
        FlipComposeActivity flip = TestApp.start(FlipComposeActivity.class, new Intent(home, FlipComposeActivity.class).putExtra("remoteId", "flipboard/magazine%2F5001"));
        // Tapping the photo area asks for a picture.
        flip.findViewById(R.id.linear_photo_layout).performClick();
        // the chooser opens a moment later
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // the camera hands back its shot as a thumbnail, with no address
        Intent chooser = shadowOf(flip).getNextStartedActivityForResult().intent;
        // Answers the chooser with a 64 by 48 bitmap under "data" and no data URI, as a camera
        // returns a thumbnail.
        shadowOf(flip).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("data", android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888)));
        // The first image URL pointing at the server's uploads shows the bitmap was uploaded.
        TestApp.waitFor(() -> flip.imageUrls[0].contains("/uploads/"));
    }

    @Test
    public void statusIsPostedWithCompose() throws Exception {
        // The extra_nav_from value records where the screen was opened from.
        ComposeActivity compose = TestApp.start(ComposeActivity.class, new Intent(home, ComposeActivity.class).putExtra("extra_nav_from", "test"));
        // A partial match, since the row's text can hold more than the magazine title.
        TestApp.waitFor(() -> TestApp.texts(compose.getWindow().getDecorView()).stream().anyMatch(text -> text.contains("Ada's Picks")));
        ((TextView) compose.findViewById(R.id.compose_post)).setText("Meteor shower at midnight.");
        // Sending posts the status to the magazine shown in the list.
        compose.findViewById(R.id.compose_send).performClick();
        // The screen finishing marks that posting is done.
        TestApp.waitFor(compose::isFinishing);

        Section picks = loadedSection("flipboard/magazine%2F5001", "spc-2");
        // As with flips, index 0 is the cover, so the new post is at index 1.
        TestApp.waitFor(() -> picks.getItems().get(1).text != null && picks.getItems().get(1).text.contains("Meteor shower at midnight."));
    }

    /** The current user's follow list of the type, asked for as the user list screen asks for it. */
    private static List<FeedSectionLink> followList(Flap.FollowListType type) throws Exception {
        // The callback may run on another thread, so the result is handed over through an atomic
        // reference.
        AtomicReference<List<FeedSectionLink>> links = new AtomicReference<>();
        // The flag true and the "flipboard" service, with nulls for the remaining options, follow
        // how the user list screen builds the same request.
        FollowListRequest.configure(new FollowListRequest(FlipboardManager.instance, FlipboardManager.instance.currentUser), null, null, type, true, "flipboard", new FlapCallback<FLObject>() {
            @Override
            public void notifySuccess(FLObject result) {
                // Converts the generic result into the user-list type by a JSON round trip.
                links.set(JsonUtils.fromJson(JsonUtils.toJson(result), UserListResult.class).items);
            }

            @Override
            public void notifyFailure(String reason) {
                // A failed request becomes an assertion error thrown from the callback.
                throw new AssertionError(reason);
            }
        });
        // Polls until the success callback has stored the list.
        TestApp.waitFor(() -> links.get() != null);
        return links.get();
    }

    /**
     * Maps section links to their titles, keeping the order and any duplicates.
     */
    private static List<String> titles(List<FeedSectionLink> links) {
        List<String> titles = new ArrayList<>();
        for (FeedSectionLink link : links) {
            titles.add(link.title);
        }
        return titles;
    }

    @Test
    public void userIsFollowedAndUnfollowed() throws Exception {
        List<FeedSectionLink> suggestions = followList(Flap.FollowListType.SUGGESTED_FOLLOWERS);
        // The suggestions must be exactly one user; comparing the list's toString checks both
        // content and count.
        assertEquals("[Cleo Writer]", titles(suggestions).toString());
        // A follow button created outside any screen, bound to the suggested user's link.
        FollowButton follow = new FollowButton(home);
        follow.setSectionLink(suggestions.get(0));

        // Following is sent straight from the button.
        follow.followButton.performClick();
        // Each poll asks again for the following list until the user appears.
        TestApp.waitFor(() -> titles(followList(Flap.FollowListType.FOLLOWING)).contains("Cleo Writer"));
        // The following view asks to confirm the unfollow, answered by the dialog tap below.
        follow.followingButton.performClick();
        tapInDialog(home.getString(R.string.unfollow_button));
        // The user leaving the following list confirms the unfollow.
        TestApp.waitFor(() -> !titles(followList(Flap.FollowListType.FOLLOWING)).contains("Cleo Writer"));
    }

    @Test
    public void linkSharedFromAnotherAppIsFlippedIntoAMagazine() throws Exception {
        String launch = TestApp.server.baseUrl() + "/article/spc-1";
        // The shared text carries the URL after other words, so the share screen has to find the
        // link inside the text.
        Intent send = new Intent(Intent.ACTION_SEND).setClass(home, ShareActivity.class).putExtra(Intent.EXTRA_TEXT, "Worth a look: " + launch);
        // Starts the share screen with the shared text, as another app would.
        ShareActivity share = TestApp.start(ShareActivity.class, send);
        TestApp.waitFor(() -> TestApp.texts(share.getWindow().getDecorView()).contains("Ada's Picks"));
        // Choosing the magazine flips the shared link into it.
        TestApp.click(share.getWindow().getDecorView(), "Ada's Picks");
        // the sheet sends the flip and closes without waiting for the answer
        TestApp.waitFor(() -> ApiService.getClient().commentary(Collections.singletonList("spc-1")).toBlocking().single().items.get(0).shareCount == 1);

        // Reloads the magazine to see the flipped item.
        Section picks = loadedSection("flipboard/magazine%2F5001", "spc-2");
        // Index 1 is the first item after the cover, and it must carry the shared URL as its
        // source.
        TestApp.waitFor(() -> launch.equals(picks.getItems().get(1).sourceURL));
    }

    @Test
    public void itemIsAddedToAMagazineFromItsLongPressMenu() throws Exception {
        Activity science = TestApp.openFromHome(home, "Science");
        // Long-pressing the story, sci-2, opens its menu.
        TestApp.longPress(science, "The river delta from above");
        TestApp.waitFor(() -> TestApp.texts(science.getWindow().getDecorView()).contains("Add to magazine"));
        // The add item opens the list of the user's magazines.
        TestApp.click(science.getWindow().getDecorView(), "Add to magazine");
        TestApp.waitFor(() -> TestApp.texts(science.getWindow().getDecorView()).contains("Ada's Picks"));
        // Choosing the magazine adds the story to it.
        TestApp.click(science.getWindow().getDecorView(), "Ada's Picks");

        Section picks = loadedSection("flipboard/magazine%2F5001", "spc-2");
        // The story's id showing up in the magazine confirms the add.
        TestApp.waitFor(() -> picks.findItem("sci-2") != null);
    }

    /**
     * Opens the create screen, types the title and taps next, returning without waiting, so
     * callers wait for the outcome.
     */
    private CreateMagazineActivity createMagazine(String title) throws Exception {
        // Opens the create-magazine screen from the profile entry point.
        NavigationHelper.openCreateMagazine(home, "profile", false, null, null, -1, null);
        CreateMagazineActivity create = (CreateMagazineActivity) TestApp.follow(home);
        ((TextView) create.findViewById(R.id.create_magazine_edit_title)).setText(title);
        create.findViewById(R.id.create_magazine_next_button).performClick();
        return create;
    }

    /**
     * Reads the titles from the signed-in user's local copy, unlike the helper that asks the
     * server.
     */
    private static List<String> magazineTitles() {
        List<String> titles = new ArrayList<>();
        for (Magazine magazine : FlipboardManager.instance.currentUser.getMagazines()) {
            titles.add(magazine.title);
        }
        return titles;
    }

    @Test
    public void newMagazineBelongsToTheUser() throws Exception {
        CreateMagazineActivity create = createMagazine("Night Sky");

        // The screen sets RESULT_OK once the magazine is created.
        TestApp.waitFor(() -> shadowOf(create).getResultCode() == Activity.RESULT_OK);
        // The new title showing in the user's local list means the magazine belongs to them.
        assertTrue(magazineTitles().contains("Night Sky"));
    }

    @Test
    public void secondMagazineOfTheSameTitleIsRefused() throws Exception {
        // The title matches a magazine the user already has, so the server refuses it.
        CreateMagazineActivity create = createMagazine("Ada's Picks");
        String refusal = create.getString(R.string.please_try_again_later);

        // The refusal appears as a toast showing the retry message.
        TestApp.waitFor(() -> ShadowToast.getLatestToast() != null && TestApp.texts(ShadowToast.getLatestToast().getView()).contains(refusal));
        // The refused create leaves the screen's result as canceled.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(create).getResultCode());
    }
}
