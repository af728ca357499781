package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import flipboard.app.R;
import flipboard.app.TestApp;
import flipboard.model.Magazine;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.NavigationHelper;

/** Jobs 6 and 7 (issue 11): the social actions on an item and its author, and the user's magazines. */
@RunWith(RobolectricTestRunner.class)
public class SocialAndMagazinesTest {
    private FlipboardActivity home;

    @Before
    public void signInAndOpenTheHome() throws Exception {
        assertEquals(FlipboardManager.LoginMessage.SUCCEEDED, TestApp.signIn("ada", "lovelace1"));
        home = (FlipboardActivity) TestApp.follow(TestApp.start(LaunchActivity.class, null));
    }

    /** A section of the user's, with its items loaded as the app's service code loads them. */
    private static Section loadedSection(String remoteid) throws Exception {
        Section section = FlipboardManager.instance.currentUser.findSection(remoteid);
        section.loadItems(true);
        TestApp.waitFor(() -> section.hasItems());
        return section;
    }

    @Test
    public void commentIsPostedAndShown() throws Exception {
        Section science = loadedSection("flipboard/topic%2Fscience");

        CommentsActivity comments = TestApp.start(CommentsActivity.class, CommentsActivity.createIntent(home, science, science.findItem("sci-1"), "layout_item"));
        TestApp.waitFor(() -> TestApp.texts(comments.getWindow().getDecorView()).contains("Gravity really does ruin everything."));
        ((TextView) comments.findViewById(R.id.comments_input)).setText("Orbit makes better crystals.");
        comments.findViewById(R.id.comments_input_fab).performClick();

        TestApp.waitFor(() -> TestApp.texts(comments.getWindow().getDecorView()).contains("Orbit makes better crystals."));
    }

    private CreateMagazineActivity createMagazine(String title) throws Exception {
        NavigationHelper.openCreateMagazine(home, "profile", false, null, null, -1, null);
        CreateMagazineActivity create = (CreateMagazineActivity) TestApp.follow(home);
        ((TextView) create.findViewById(R.id.create_magazine_edit_title)).setText(title);
        create.findViewById(R.id.create_magazine_next_button).performClick();
        return create;
    }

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

        TestApp.waitFor(() -> shadowOf(create).getResultCode() == Activity.RESULT_OK);
        assertTrue(magazineTitles().contains("Night Sky"));
    }

    @Test
    public void secondMagazineOfTheSameTitleIsRefused() throws Exception {
        CreateMagazineActivity create = createMagazine("Ada's Picks");
        String refusal = create.getString(R.string.please_try_again_later);

        TestApp.waitFor(() -> ShadowToast.getLatestToast() != null && TestApp.texts(ShadowToast.getLatestToast().getView()).contains(refusal));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(create).getResultCode());
    }
}
