package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import flipboard.app.TestApp;
import flipboard.gui.RoadBlock;
import flipboard.service.FlipboardManager;

/** Job 4 (and 3): a section opened from the home shows its items, a tapped item opens in full, a partner's meter holds. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {
    /** Signs in, opens the section from the home, and waits for the item to show. */
    private static Activity openSection(String username, String password, String title, String itemTitle) throws Exception {
        assertEquals(FlipboardManager.LoginMessage.SUCCEEDED, TestApp.signIn(username, password));
        Activity home = TestApp.follow(TestApp.start(LaunchActivity.class, null));
        TestApp.waitFor(() -> TestApp.texts(home.getWindow().getDecorView()).contains(title));
        TestApp.click(home.getWindow().getDecorView(), title);
        Activity section = TestApp.follow(home);
        assertEquals("flipboard.activities.SectionActivity", section.getClass().getName());
        TestApp.waitFor(() -> TestApp.texts(section.getWindow().getDecorView()).contains(itemTitle));
        return section;
    }

    private static Activity openItem(Activity section, String itemTitle) throws Exception {
        TestApp.click(section.getWindow().getDecorView(), itemTitle);
        Activity detail = TestApp.follow(section);
        assertTrue(detail instanceof DetailActivity);
        return detail;
    }

    @Test
    public void tappedItemOpensInFull() throws Exception {
        Activity section = openSection("ada", "lovelace1", "Space", "Why Saturn's rings are young");
        Activity detail = openItem(section, "Why Saturn's rings are young");

        TestApp.waitFor(() -> TestApp.texts(detail.getWindow().getDecorView()).contains("Why Saturn's rings are young"));
    }

    @Test
    public void partnerMeterStopsAtItsLimit() throws Exception {
        // the partner allows one story a session (services.json of the stand-in)
        Activity section = openSection("cleo", "cleopatra3", "Partner News", "The harbour reopens");
        Activity first = openItem(section, "The harbour reopens");
        assertTrue(TestApp.views(first.getWindow().getDecorView(), RoadBlock.class).isEmpty());

        Activity second = openItem(section, "A new bridge for the old town");
        assertEquals(1, TestApp.views(second.getWindow().getDecorView(), RoadBlock.class).size());
    }
}
