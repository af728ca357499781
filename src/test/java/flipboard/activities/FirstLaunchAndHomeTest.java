/*
 * Covers the path from first launch to a filled home: the topic picker, the sign-up it requires,
 * and the sections and cover stories that result, then the home on a phone and, through a
 * landscape tablet qualifier, as a table of contents. Helpers reach shared states:
 * firstLaunchScreen waits for the picker's topic tags, adasTabletHome and adasHome sign in and
 * wait for known titles or three grid tiles, and brick finds a guide brick by the section id in
 * its tag. drag replays a long press, a move and a release on the grid, and sectionTitles reads
 * the user's sections back, cover stories left out, so that their order can be compared.
 */
package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import flipboard.app.R;
import flipboard.app.TestApp;
import flipboard.gui.FLDynamicGridView;
import flipboard.gui.TopicTagView;
import flipboard.gui.personal.TocGridTile;
import flipboard.model.ConfigSection;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.Format;

/** The first launch builds a new user's home, and the home shows the user's sections. */
@RunWith(RobolectricTestRunner.class)
public class FirstLaunchAndHomeTest {
    private static Activity firstLaunchScreen() throws Exception {
        Activity picker = TestApp.follow(TestApp.start(LaunchActivity.class, null));
        // At least three tags must be present, because the picking test taps the first three.
        TestApp.waitFor(() -> TestApp.views(picker.getWindow().getDecorView(), TopicTagView.class).size() >= 3);
        return picker;
    }

    @Test
    public void pickedTopicsBecomeTheNewUsersSections() throws Exception {
        // Picking three topics and signing up must turn those topics into the new user's sections,
        // with cover stories first.
        Activity picker = firstLaunchScreen();
        List<String> picked = new ArrayList<>();
        // The first three tags are tapped and their labels kept, to check them later against the
        // new sections' titles.
        for (TopicTagView tag : TestApp.views(picker.getWindow().getDecorView(), TopicTagView.class).subList(0, 3)) {
            picked.add(tag.getText().toString());
            tag.performClick();
        }
        picker.findViewById(R.id.picker_bottom_bar_done_button).performClick();

        // a new user signs up before the home is built
        ShadowActivity.IntentForResult signUpRequest = shadowOf(picker).getNextStartedActivityForResult();
        // The picker's sign-up request is passed to signUp, and once sign-up finishes its result
        // code and intent are fed back to the picker.
        CreateAccountActivity signUp = TestApp.signUp(signUpRequest.intent, "Dana Reader", "dana@example.org", "secret77");
        TestApp.waitFor(signUp::isFinishing);
        shadowOf(picker).receiveResult(signUpRequest.intent, shadowOf(signUp).getResultCode(), shadowOf(signUp).getResultIntent());

        // isFirstLaunch turning false marks the home as built.
        TestApp.waitFor(() -> !FlipboardManager.instance.isFirstLaunch());
        assertFalse(FlipboardManager.instance.currentUser.isFlipboardAccountMissing());
        List<String> titles = new ArrayList<>();
        for (Section section : FlipboardManager.instance.currentUser.sections) {
            titles.add(section.getTitle());
        }
        // containsAll allows extra sections beyond the picked ones.
        assertTrue(titles + " holds " + picked, titles.containsAll(picked));

        // cover stories comes first, and fills once the new user's sections have reached the server
        Section coverStories = FlipboardManager.instance.currentUser.sections.get(0);
        // The check is identity, not equality: the first section is the very object held as
        // coverStories.
        assertTrue(coverStories == FlipboardManager.instance.currentUser.coverStories && coverStories.isCoverStories());
        // The load is repeated inside the poll, because cover stories stay empty until the server
        // has the new sections, so a single early load could see none.
        TestApp.waitFor(() -> {
            coverStories.loadItems(true);
            return coverStories.items != null && !coverStories.items.isEmpty();
        });
    }

    /**
     * One topic is too few: nothing starts, the app stays on first launch, and a toast asks for
     * more.
     */
    @Test
    public void tooFewTopicsAreRefused() throws Exception {
        Activity picker = firstLaunchScreen();
        TestApp.views(picker.getWindow().getDecorView(), TopicTagView.class).get(0).performClick();
        picker.findViewById(R.id.picker_bottom_bar_done_button).performClick();

        assertNull(shadowOf(picker).getNextStartedActivity());
        assertTrue(FlipboardManager.instance.isFirstLaunch());
        // One tapped tag leaves the message at 2 more topics, which matches the three tags the
        // picking test taps.
        assertTrue(TestApp.texts(ShadowToast.getLatestToast().getView()).contains(Format.format(picker.getString(R.string.follow_n_more_topics), 2)));
    }

    /** The brick of the guide's list that opens the section, once it is laid out (a brick's section is its image's tag). */
    private static View brick(View list, String remoteid) throws Exception {
        // Each poll rescans the whole view tree, because bricks appear only after layout; the loop
        // does not stop at a match, so the last matching brick wins.
        AtomicReference<View> brick = new AtomicReference<>();
        TestApp.waitFor(() -> {
            for (View image : TestApp.views(list, View.class)) {
                if (image.getId() == R.id.brickImage && image.getTag() instanceof ConfigSection && remoteid.equals(((ConfigSection) image.getTag()).remoteid)) {
                    brick.set(image);
                }
            }
            return brick.get() != null;
        });
        return brick.get();
    }

    /**
     * With two sections, the first tab must show stories from both.
     */
    @Test
    public void coverTabShowsTheCoverStoriesOfAUserWithTwoSections() throws Exception {
        assertEquals(FlipboardManager.LoginMessage.SUCCEEDED, TestApp.signIn("ben", "bicycle22"));
        MainActivity home = (MainActivity) TestApp.follow(TestApp.start(LaunchActivity.class, null));

        // the first tab: stories of both of Ben's sections, Music and Cycling
        TestApp.waitFor(() -> home.pagerAdapter.getFragment(0).getView() != null
                && TestApp.texts(home.pagerAdapter.getFragment(0).getView()).containsAll(java.util.Arrays.asList("Ten records for a long drive", "Mountain pass at dawn")));
    }

    /**
     * With the new section view turned on, the first tab must show the cover stories of a user
     * left with one section.
     */
    @Test
    public void secondSectionViewsCoverTabShowsTwoCoverStories() throws Exception {
        assertEquals(FlipboardManager.LoginMessage.SUCCEEDED, TestApp.signIn("ben", "bicycle22"));
        // Ben keeps only Cycling, so its two stories are his cover stories
        FlipboardManager.instance.currentUser.removeSection(FlipboardManager.instance.currentUser.findSection("flipboard/topic%2Fmusic"));
        Section coverStories = FlipboardManager.instance.currentUser.coverStories;
        TestApp.waitFor(() -> {
            coverStories.loadItems(true);
            // Polling reloads until exactly two items are present, the count that one section of
            // two stories gives.
            return coverStories.items != null && coverStories.items.size() == 2;
        });
        // The preference is set before the home starts, so the home built next sees it.
        FlipboardManager.instance.preferences.edit().putBoolean("use_new_section_view", true).apply();
        MainActivity home = (MainActivity) TestApp.follow(TestApp.start(LaunchActivity.class, null));

        TestApp.waitFor(() -> home.pagerAdapter.getFragment(0).getView() != null
                && TestApp.texts(home.pagerAdapter.getFragment(0).getView()).contains("Mountain pass at dawn"));
    }

    /**
     * The search tab, item 2 of the pager, must list the guide's folders and open a section from
     * one of them; the tall screen lets the list lay out its rows.
     */
    @Test
    @Config(qualifiers = "h1600dp")
    public void searchTabListsTheGuideAndOpensASection() throws Exception {
        assertEquals(FlipboardManager.LoginMessage.SUCCEEDED, TestApp.signIn("ada", "lovelace1"));
        MainActivity home = (MainActivity) TestApp.follow(TestApp.start(LaunchActivity.class, null));
        home.pager.setCurrentItem(2);

        // the guide's folders, each with the bricks of its sections
        View guide = home.findViewById(R.id.zero_state_list_view);
        TestApp.waitFor(() -> TestApp.texts(guide).containsAll(java.util.Arrays.asList("Topics", "Music", "Search", "News")));
        // The Music entry is found by the ConfigSection in its tag; findFirst().get() throws when
        // none matches, failing the test.
        View music = TestApp.views(guide, View.class).stream().filter(view -> view.getTag() instanceof flipboard.model.ConfigSection
                && "Music".equals(((flipboard.model.ConfigSection) view.getTag()).title)).findFirst().get();
        music.performClick();

        // The started activity's sid extra carries the section's remote id.
        assertEquals("flipboard/topic%2Fmusic", shadowOf(home).getNextStartedActivity().getStringExtra("sid"));
    }

    /**
     * On a phone, the guide's brick must open the content guide, and a brick there must open its
     * section.
     */
    @Test
    @Config(qualifiers = "h1600dp")
    public void phoneHomeOpensTheContentGuideFromItsBrickAndASectionFromIt() throws Exception {
        assertEquals(FlipboardManager.LoginMessage.SUCCEEDED, TestApp.signIn("ada", "lovelace1"));
        MainActivity home = (MainActivity) TestApp.follow(TestApp.start(LaunchActivity.class, null));
        // The tab is selected by clicking its tab view, as a user would, not by setting the pager.
        home.slidingTabLayout.getTabView(2).performClick();
        // The brick whose tag carries the full content guide's id opens
        // ContentDrawerPhoneActivity.
        brick(home.findViewById(R.id.zero_state_list_view), "synthetic/fullContentGuide").performClick();
        Activity guide = TestApp.follow(home);
        assertTrue(guide instanceof ContentDrawerPhoneActivity);
        TestApp.waitFor(() -> TestApp.texts(guide.getWindow().getDecorView()).contains("Topics"));
        // the folders for the home's discovery tab alone are not in the guide
        assertFalse(TestApp.texts(guide.getWindow().getDecorView()).contains("Explore"));
        TestApp.click(guide.getWindow().getDecorView(), "Topics");
        // After the Topics folder is opened, the Cycling brick is looked up the same way.
        brick(guide.getWindow().getDecorView(), "flipboard/topic%2Fcycling").performClick();

        assertEquals("flipboard/topic%2Fcycling", shadowOf(guide).getNextStartedActivity().getStringExtra("sid"));
    }

    /** A tablet in landscape: the home is the table of contents. */
    private static final String TABLET = "sw800dp-w1280dp-h800dp-land";

    /**
     * Signs in and waits until the table of contents shows all three section titles, which is the
     * state the tablet tests start from.
     */
    private static TOCActivity adasTabletHome() throws Exception {
        assertEquals(FlipboardManager.LoginMessage.SUCCEEDED, TestApp.signIn("ada", "lovelace1"));
        TOCActivity home = (TOCActivity) TestApp.follow(TestApp.start(LaunchActivity.class, null));
        TestApp.waitFor(() -> TestApp.texts(home.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("Science", "Space", "Ada's Picks")));
        return home;
    }

    /**
     * On a tablet the first table-of-contents page must show cover stories, then the user's
     * sections in order, each tile with a story and a featuring line.
     */
    @Test
    @Config(qualifiers = TABLET)
    public void tabletHomeShowsCoverStoriesThenTheUsersSections() throws Exception {
        TOCActivity home = adasTabletHome();

        // Index 0 of the first page is cover stories, so subList(1, 4) takes the next three, which
        // must be the user's sections in order.
        assertTrue(home.tocView.getPages().get(0).getSections().get(0).isCoverStories());
        List<String> titles = new ArrayList<>();
        for (Section section : home.tocView.getPages().get(0).getSections().subList(1, 4)) {
            titles.add(section.getTitle());
        }
        assertEquals(java.util.Arrays.asList("Science", "Space", "Ada's Picks"), titles);

        // each tile shows a story of its section, not the "no items" message
        TestApp.waitFor(() -> {
            for (flipboard.gui.toc.TileContainer tile : TestApp.views(home.tocView, flipboard.gui.toc.TileContainer.class)) {
                if (tile.getCurrentTile() == null || tile.getSection().tocItem == null) {
                    return false;
                }
            }
            return true;
        });
        // Index 1 is Science, whose story is expected on its tile.
        assertEquals("A new kind of crystal grows in orbit", home.tocView.getPages().get(0).getSections().get(1).tocItem.title);
        assertFalse(TestApp.texts(home.tocView).contains(home.getString(R.string.toc_no_items_error_msg)));
        // the cover stories' featuring line names all three sections their stories come from
        String featuring = flipboard.toolbox.Format.format(home.getString(R.string.featuring_inline_by_x_and_x_fortmat), "Science, Space", "Ada's Picks");
        TestApp.waitFor(() -> TestApp.texts(home.tocView).contains(featuring));
        // the cover page's account row shows the user
        assertEquals("Ada Reader", ((android.widget.TextView) home.findViewById(R.id.firstLine)).getText().toString());
    }

    /**
     * A tablet tile, clicked by its title, must open its section and show its items.
     */
    @Test
    @Config(qualifiers = TABLET)
    public void tabletTileOpensItsSectionWithItsItems() throws Exception {
        TOCActivity home = adasTabletHome();
        TestApp.click(home.getWindow().getDecorView(), "Science");
        Activity section = TestApp.follow(home);

        TestApp.waitFor(() -> TestApp.texts(section.getWindow().getDecorView()).contains("A new kind of crystal grows in orbit"));
    }

    /**
     * On a tablet the content guide must list its folders and open a section from one, finishing
     * itself afterwards.
     */
    @Test
    @Config(qualifiers = TABLET)
    public void tabletContentGuideListsItsFoldersAndOpensASection() throws Exception {
        TOCActivity home = adasTabletHome();
        home.findViewById(R.id.toc_page_flipboard).performClick();
        Activity guide = TestApp.follow(home);
        View categories = guide.findViewById(R.id.content_drawer_categories_list_view);
        TestApp.waitFor(() -> TestApp.texts(categories).containsAll(java.util.Arrays.asList("Profile", "Following", "Topics")));
        TestApp.click(categories, "Topics");
        TestApp.click(guide.findViewById(R.id.content_drawer_sections_list_view), "Music");

        assertEquals("flipboard/topic%2Fmusic", shadowOf(guide).getNextStartedActivity().getStringExtra("sid"));
        // The guide finishes once it has opened the section.
        assertTrue(guide.isFinishing());
    }

    /** Ada's home, with the tiles of her sections laid out. */
    private static Activity adasHome() throws Exception {
        assertEquals(FlipboardManager.LoginMessage.SUCCEEDED, TestApp.signIn("ada", "lovelace1"));
        Activity home = TestApp.follow(TestApp.start(LaunchActivity.class, null));
        // Exactly three tiles are expected, the same count as the non-cover sections that
        // sectionTitles returns.
        TestApp.waitFor(() -> TestApp.views(home.getWindow().getDecorView(), TocGridTile.class).size() == 3);
        return home;
    }

    /** Presses the tile until it is picked up, moves it to the point of the grid and lets go. */
    private static void drag(FLDynamicGridView grid, View tile, float x, float y) {
        // One down time is used for every event, which marks them as a single gesture.
        long down = SystemClock.uptimeMillis();
        // The touch goes down at the tile's centre, its left plus half its width and its top plus
        // half its height.
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, tile.getLeft() + tile.getWidth() / 2f, tile.getTop() + tile.getHeight() / 2f, 0));
        // Idling for twice the long-press timeout lets the long press fire, which picks the tile
        // up before any movement.
        ShadowLooper.idleMainLooper(2 * ViewConfiguration.getLongPressTimeout(), TimeUnit.MILLISECONDS);
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        // Idling after the move and after the release lets the grid handle each one before the
        // next event.
        ShadowLooper.idleMainLooper();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Cover stories are left out, so the list holds only the sections the grid shows as tiles.
     */
    private static List<String> sectionTitles() {
        List<String> titles = new ArrayList<>();
        for (Section section : FlipboardManager.instance.currentUser.sections) {
            if (!section.isCoverStories()) {
                titles.add(section.getTitle());
            }
        }
        return titles;
    }

    /**
     * Dragging tile 0 onto tile 2's centre turns Science, Space, Ada's Picks into Space, Ada's
     * Picks, Science: the dragged tile takes index 2 and the others move up one place.
     */
    @Test
    public void aTileDraggedOntoAnotherTakesItsPlace() throws Exception {
        Activity home = adasHome();
        assertEquals(java.util.Arrays.asList("Science", "Space", "Ada's Picks"), sectionTitles());
        FLDynamicGridView grid = TestApp.views(home.getWindow().getDecorView(), FLDynamicGridView.class).get(0);
        View last = grid.getChildAt(2);
        drag(grid, grid.getChildAt(0), last.getLeft() + last.getWidth() / 2f, last.getTop() + last.getHeight() / 2f);

        assertEquals(java.util.Arrays.asList("Space", "Ada's Picks", "Science"), sectionTitles());
    }

    /**
     * Dropping tile 1, Space, on the remove button leaves Science and Ada's Picks, in their
     * original order.
     */
    @Test
    public void aTileDroppedOnTheRemoveButtonRemovesItsSection() throws Exception {
        Activity home = adasHome();
        FLDynamicGridView grid = TestApp.views(home.getWindow().getDecorView(), FLDynamicGridView.class).get(0);
        View remove = home.findViewById(R.id.left_drawer_toc_remove);
        drag(grid, grid.getChildAt(1), remove.getLeft() + remove.getWidth() / 2f, remove.getTop() + remove.getHeight() / 2f);

        assertEquals(java.util.Arrays.asList("Science", "Ada's Picks"), sectionTitles());
    }
}
