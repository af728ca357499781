/*
 * Drives the search screens under Robolectric against the test app's server. Each test starts a
 * SearchActivity or SearchTabletActivity with a query extra, waits with TestApp.waitFor until the
 * result list shows an expected title, taps it, and checks the section id in the Intent the screen
 * then started. Results load asynchronously, so each check on the list is polled rather than
 * asserted at once. Some tests depend on state kept between two starts in the same test: a query
 * searched earlier shows among recent searches, and trending terms fetched by a first start are
 * listed by a second.
 */
package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import flipboard.app.R;
import flipboard.app.TestApp;
import flipboard.gui.discovery.SearchActivity;
import flipboard.service.FlipboardManager;

/** Search finds sections, people and topics for a query and opens a result. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Every Intent here is built against this application context, and string resources are
     * resolved through it.
     */
    private static final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void searchFindsASectionThatOpens() throws Exception {
        // The "key_search_text" extra makes the screen search for "space" as it starts, with no
        // typing.
        SearchActivity search = TestApp.start(SearchActivity.class, new Intent(app, SearchActivity.class).putExtra("key_search_text", "space"));
        // Results arrive asynchronously, so the list is polled until a "Space" row exists;
        // clicking earlier would find no row to tap.
        TestApp.waitFor(() -> TestApp.texts(search.findViewById(R.id.search_result_list_view)).contains("Space"));
        TestApp.click(search.findViewById(R.id.search_result_list_view), "Space");

        // getNextStartedActivity takes the Intent the tap launched from Robolectric's queue of
        // started activities.
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals("flipboard.activities.SectionActivity", opened.getComponent().getClassName());
        // The id keeps the inner slash percent-encoded: "topic/space" becomes "topic%2Fspace"
        // after the "flipboard/" prefix.
        assertEquals("flipboard/topic%2Fspace", opened.getStringExtra("sid"));
        // the next search offers the query among the recent ones
        SearchActivity next = TestApp.start(SearchActivity.class, new Intent(app, SearchActivity.class));
        // Only the first three rows are compared: the header, the clear control, then the query
        // searched above. Any rows after them are not checked.
        assertEquals(Arrays.asList(app.getString(R.string.recent_searches), app.getString(R.string.search_clear_recent), "space"),
                TestApp.texts(next.findViewById(R.id.recent_trending_list_view)).subList(0, 3));
    }

    @Test
    public void searchListsTheUsersOwnMagazineBesideTheServersResults() throws Exception {
        // "ng" finds the Cycling topic on the server, and among Ben's own things his private magazine, which the server's search never lists
        assertEquals(FlipboardManager.LoginMessage.SUCCEEDED, TestApp.signIn("ben", "bicycle22"));
        // "ng" matches both expected titles, one from the server's results and one from the user's
        // own magazines.
        SearchActivity search = TestApp.start(SearchActivity.class, new Intent(app, SearchActivity.class).putExtra("key_search_text", "ng"));
        // Waiting for both titles keeps the tap from running before one of the two sources has
        // filled the list.
        TestApp.waitFor(() -> TestApp.texts(search.findViewById(R.id.search_result_list_view)).containsAll(Arrays.asList("Cycling", "Road Songs")));
        TestApp.click(search.findViewById(R.id.search_result_list_view), "Road Songs");

        // The encoded magazine path in the opened id shows that the row leads to the user's own
        // magazine.
        assertEquals("flipboard/magazine%2F5002", shadowOf(search).getNextStartedActivity().getStringExtra("sid"));
    }

    @Test
    public void clearedQueryLeavesNoResults() throws Exception {
        SearchActivity search = TestApp.start(SearchActivity.class, new Intent(app, SearchActivity.class).putExtra("key_search_text", "space"));
        TestApp.waitFor(() -> TestApp.texts(search.findViewById(R.id.search_result_list_view)).contains("Space"));
        ((TextView) search.findViewById(R.id.searchEditText)).setText("");

        // Emptying the field hides the result list entirely rather than leaving the earlier
        // "Space" rows on screen.
        assertEquals(View.GONE, search.findViewById(R.id.search_result_list_view).getVisibility());
    }

    @Test
    public void tabletSearchFindsAPersonWhoseProfileOpens() throws Exception {
        // The tablet screen takes its query through other extras: "search_requested" together with
        // "search_term".
        SearchTabletActivity search = TestApp.start(SearchTabletActivity.class, new Intent(app, SearchTabletActivity.class)
                .putExtra("search_requested", true).putExtra("search_term", "cleo"));
        TestApp.waitFor(() -> TestApp.texts(search.findViewById(R.id.search_result_list_view)).contains("Cleo Writer"));
        TestApp.click(search.findViewById(R.id.search_result_list_view), "Cleo Writer");

        // A person result opens as a section whose id is the encoded user path.
        assertEquals("flipboard/user%2F1003", shadowOf(search).getNextStartedActivity().getStringExtra("sid"));
    }

    @Test
    public void trendingSearchIsSearchedWhenTapped() throws Exception {
        // trending searches arrive once the app is in use
        TestApp.start(SearchActivity.class, new Intent(app, SearchActivity.class));
        // The first start triggers the fetch. Polling FlipboardManager's stringList until it is
        // non-empty lets the second start below list the fetched terms.
        TestApp.waitFor(() -> !FlipboardManager.instance.stringList.isEmpty());
        SearchActivity search = TestApp.start(SearchActivity.class, new Intent(app, SearchActivity.class));
        // Tapping a term in the recent and trending list runs it as a query in the same activity,
        // whose result list is then polled below.
        TestApp.click(search.findViewById(R.id.recent_trending_list_view), "science");

        TestApp.waitFor(() -> TestApp.texts(search.findViewById(R.id.search_result_list_view)).contains("Science"));
    }
}
