package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import flipboard.app.TestApp;
import flipboard.service.FlipboardManager;

/** Jobs 3 and 4: a section opened from the home shows its items, and a tapped item opens in full. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {
    private Activity section;

    @Before
    public void openSpaceFromTheHome() throws Exception {
        assertEquals(FlipboardManager.LoginMessage.SUCCEEDED, TestApp.signIn("ada", "lovelace1"));
        Activity home = TestApp.follow(TestApp.start(LaunchActivity.class, null));
        TestApp.waitFor(() -> TestApp.texts(home.getWindow().getDecorView()).contains("Space"));
        TestApp.click(home.getWindow().getDecorView(), "Space");
        section = TestApp.follow(home);
    }

    @Test
    public void sectionShowsItsItems() throws Exception {
        assertEquals("flipboard.activities.SectionActivity", section.getClass().getName());
        TestApp.waitFor(() -> TestApp.texts(section.getWindow().getDecorView()).contains("Why Saturn's rings are young"));
    }

    @Test
    public void tappedItemOpensInFull() throws Exception {
        TestApp.waitFor(() -> TestApp.texts(section.getWindow().getDecorView()).contains("Why Saturn's rings are young"));
        TestApp.click(section.getWindow().getDecorView(), "Why Saturn's rings are young");
        Activity detail = TestApp.follow(section);

        assertTrue(detail instanceof DetailActivity);
        TestApp.waitFor(() -> TestApp.texts(detail.getWindow().getDecorView()).contains("Why Saturn's rings are young"));
    }
}
