package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import flipboard.app.TestApp;
import flipboard.gui.RoadBlock;
import flipboard.gui.item.SimplePostItemView;
import flipboard.gui.section.AttributionServiceInfo;
import flipboard.gui.section.SectionFragment;
import flipboard.gui.section.item.ImageItemViewPhone;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.Image;
import flipboard.service.FlipboardManager;

/** Reading: a section opened from the home shows its items, a tapped item opens in full. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {
    /** Signs in, opens the section from the home, and waits for the item to show. */
    private static Activity openSection(String username, String password, String title, String itemTitle) throws Exception {
        assertEquals(FlipboardManager.LoginMessage.SUCCEEDED, TestApp.signIn(username, password));
        Activity home = TestApp.follow(TestApp.start(LaunchActivity.class, null));
        Activity section = TestApp.openFromHome(home, title);
        assertEquals("flipboard.activities.SectionActivity", section.getClass().getName());
        TestApp.waitFor(() -> TestApp.texts(section.getWindow().getDecorView()).contains(itemTitle));
        return section;
    }

    /** Signs in and opens the section of the id as a link to it opens it. */
    private static Activity openLinkedSection(String remoteid, String title) throws Exception {
        assertEquals(FlipboardManager.LoginMessage.SUCCEEDED, TestApp.signIn("ada", "lovelace1"));
        FlipboardActivity home = (FlipboardActivity) TestApp.follow(TestApp.start(LaunchActivity.class, null));
        flipboard.util.NavigationHelper.openSectionById(home, remoteid, title, "flipboard", null, "test");
        return TestApp.follow(home);
    }

    private static Activity openItem(Activity section, String itemTitle) throws Exception {
        TestApp.click(section.getWindow().getDecorView(), itemTitle);
        Activity detail = TestApp.follow(section);
        assertTrue(detail instanceof DetailActivity);
        return detail;
    }

    @Test
    public void flipShowsTheNextPage() throws Exception {
        Activity section = openSection("ada", "lovelace1", "Science", "A new kind of crystal grows in orbit");
        flipboard.app.flipping.FlipTarget flip = ((flipboard.gui.section.SectionFragment) ((SectionActivity) section).getSectionFragment()).flipView;
        // the home fetched two items for its tile, one page; a flip past it loads more, which fill new pages
        TestApp.flipNext(flip);
        TestApp.waitFor(() -> flip.getNumberOfPages() > 1);
        TestApp.flipNext(flip);
        assertEquals(1, flip.getCurrentViewIndex());
        assertTrue(TestApp.texts(flip.getCurrentView()).contains("Inside the new observatory"));
    }

    @Test
    public void tappedItemOpensInFull() throws Exception {
        Activity section = openSection("ada", "lovelace1", "Science", "A new kind of crystal grows in orbit");
        Activity detail = openItem(section, "A new kind of crystal grows in orbit");

        // the article is the item's own page, shown in a web view
        android.webkit.WebView article = TestApp.views(detail.getWindow().getDecorView(), android.webkit.WebView.class).get(0);
        assertEquals(TestApp.server.baseUrl() + "/article/sci-1", shadowOf(article).getLastLoadedUrl());
    }

    @Test
    public void endCardRowShowsNoEarlierPublisher() throws Exception {
        // a row of the partner's end card, set to the next item, which names no publisher
        Activity home = TestApp.follow(TestApp.start(LaunchActivity.class, null));
        SimplePostItemView row = new SimplePostItemView(home);
        FeedItem published = new FeedItem();
        FeedSectionLink author = new FeedSectionLink();
        author.type = "author";
        author.title = "Harbour Daily";
        published.sectionLinks = Collections.singletonList(author);
        row.setItem(null, published);
        assertTrue(TestApp.texts(row).contains("Harbour Daily"));
        row.setItem(null, new FeedItem());
        assertFalse(TestApp.texts(row).contains("Harbour Daily"));
    }

    /** A phone section page's image cell in the science section, bound to a photo of the size given and laid out in width x height pixels. */
    private static ImageItemViewPhone imageCell(int imageWidth, int imageHeight, int width, int height) throws Exception {
        assertEquals(FlipboardManager.LoginMessage.SUCCEEDED, TestApp.signIn("ada", "lovelace1"));
        Activity home = TestApp.follow(TestApp.start(LaunchActivity.class, null));
        TestApp.waitFor(() -> FlipboardManager.instance.currentUser.findSection("flipboard/topic%2Fscience") != null);
        ImageItemViewPhone cell = (ImageItemViewPhone) home.getLayoutInflater().inflate(flipboard.app.R.layout.item_image_phone, null);
        FeedItem photo = new FeedItem();
        photo.type = "image";
        photo.title = "Pines at dawn";
        photo.authorDisplayName = "Ines Moreau";
        photo.image = new Image();
        photo.image.original_width = imageWidth;
        photo.image.original_height = imageHeight;
        cell.bind(FlipboardManager.instance.currentUser.findSection("flipboard/topic%2Fscience"), photo);
        cell.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        cell.layout(0, 0, width, height);
        return cell;
    }

    @Test
    public void tallPhotoInAWideCellIsCentredBelowItsHeader() throws Exception {
        ImageItemViewPhone cell = imageCell(400, 1000, 1000, 500);
        View header = cell.findViewById(flipboard.app.R.id.attribution);
        assertTrue(header.getHeight() > 0);
        assertTrue(cell.findViewById(flipboard.app.R.id.image).getTop() >= header.getBottom());
    }

    @Test
    public void narrowImageCellShowsItsSmallAttribution() throws Exception {
        // below 300dp wide the small attribution stands in for the full one and the action bar
        ImageItemViewPhone cell = imageCell(800, 600, 280, 500);
        View small = cell.findViewById(flipboard.app.R.id.attribution_small);
        assertEquals(View.VISIBLE, small.getVisibility());
        assertTrue(small.getHeight() > 0);
        assertEquals(500, small.getBottom());
    }

    @Test
    public void sectionTitleOpensItsSubsections() throws Exception {
        Activity section = openSection("ada", "lovelace1", "Science", "A new kind of crystal grows in orbit");
        TestApp.waitFor(() -> SubsectionActivity.hasSidebarItems(((flipboard.gui.section.SectionFragment) ((SectionActivity) section).getSectionFragment()).section.sidebarGroups));
        // a topic's first page shows the topic's own header; the pages after it have the title that lists the sub-sections
        // (the first flip loads the pages after the home's two items)
        flipboard.app.flipping.FlipTarget flip = ((flipboard.gui.section.SectionFragment) ((SectionActivity) section).getSectionFragment()).flipView;
        TestApp.flipNext(flip);
        TestApp.waitFor(() -> flip.getNumberOfPages() > 1);
        TestApp.flipNext(flip);
        flip.getCurrentView().findViewById(flipboard.app.R.id.header_title_view).performClick();
        android.content.Intent request = shadowOf(section).getNextStartedActivityForResult().intent;
        Activity subsections = TestApp.open(request);
        TestApp.waitFor(() -> TestApp.texts(subsections.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("Space", "Technology")));
        TestApp.click(subsections.getWindow().getDecorView(), "Technology");

        assertTrue(subsections.isFinishing());
        assertEquals("flipboard/topic%2Ftechnology", shadowOf(subsections).getResultIntent().getStringExtra("sid"));
    }

    @Test
    public void sidebarPageboxGetsAPage() throws Exception {
        Activity section = openLinkedSection("flipboard/topic%2Fgardening", "Gardening");
        flipboard.app.flipping.FlipTarget flip = ((flipboard.gui.section.SectionFragment) ((SectionActivity) section).getSectionFragment()).flipView;
        // the sidebar comes with the items; the pages built once it is in hold its pagebox (each page's views are made as it is shown)
        TestApp.waitFor(() -> flip.getFlippableViews().stream().anyMatch(page -> {
            page.ensureChild();
            return TestApp.texts(page).contains("Find your gardening friends");
        }));
    }

    @Test
    public void sectionDownForMaintenanceSaysSo() throws Exception {
        Activity section = openLinkedSection("flipboard/topic%2Fweather", "Weather");
        TestApp.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && TestApp.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(section.getString(flipboard.app.R.string.under_construction_msg)));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void partnerMeterStopsAtItsLimit() throws Exception {
        // the partner allows one story a session (services.json of the stand-in)
        Activity section = openSection("cleo", "cleopatra3", "Partner News", "The harbour reopens");
        TestApp.waitFor(() -> FlipboardManager.instance.hasConfigService("partnernews"));
        Activity first = openItem(section, "The harbour reopens");
        assertTrue(TestApp.views(first.getWindow().getDecorView(), RoadBlock.class).isEmpty());

        Activity second = openItem(section, "A new bridge for the old town");
        assertEquals(1, TestApp.views(second.getWindow().getDecorView(), RoadBlock.class).size());

        // the partner's priced book, on the next page, shows its price; a tap on it opens the book
        flipboard.app.flipping.FlipTarget flip = ((flipboard.gui.section.SectionFragment) ((SectionActivity) section).getSectionFragment()).flipView;
        TestApp.flipNext(flip);
        TestApp.waitFor(() -> flip.getNumberOfPages() > 1);
        TestApp.flipNext(flip);
        TestApp.click(flip.getCurrentView(), "$4.99");
        android.content.Intent book = shadowOf(section).getNextStartedActivityForResult().intent;
        assertEquals(DetailActivityStayOnRotation.class.getName(), book.getComponent().getClassName());
        assertEquals("pn-3", book.getStringExtra("extra_current_item"));
        // the page that opens loads the book's own address, not that of the post that shares it
        Activity page = TestApp.open(book);
        android.webkit.WebView article = TestApp.views(page.getWindow().getDecorView(), android.webkit.WebView.class).get(0);
        assertEquals(TestApp.server.baseUrl() + "/article/pn-3", shadowOf(article).getLastLoadedUrl());
    }

    /** Signs in as cleo, opens Partner News and flips to its second page, where the priced book is. */
    private static SectionFragment partnerNewsOnThePricedBooksPage() throws Exception {
        Activity section = openSection("cleo", "cleopatra3", "Partner News", "The harbour reopens");
        SectionFragment fragment = (SectionFragment) ((SectionActivity) section).getSectionFragment();
        TestApp.flipNext(fragment.flipView);
        TestApp.waitFor(() -> fragment.flipView.getNumberOfPages() > 1);
        TestApp.flipNext(fragment.flipView);
        return fragment;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void attributionBoundToAnotherItemDropsTheOldButtons() throws Exception {
        SectionFragment fragment = partnerNewsOnThePricedBooksPage();
        AttributionServiceInfo attribution = TestApp.views(fragment.flipView.getCurrentView(), AttributionServiceInfo.class)
                .stream().filter(view -> TestApp.texts(view).contains("$4.99")).findFirst().get();

        // the same view bound to the unpriced story, as a recycled cell is
        attribution.bindItem(fragment.section, fragment.section.getItems().stream().filter(item -> "pn-1".equals(item.id)).findFirst().get());
        assertFalse(TestApp.texts(attribution).contains("$4.99"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void attributionBoundAfterAReshareShowsTheNewCaption() throws Exception {
        SectionFragment fragment = partnerNewsOnThePricedBooksPage();
        AttributionServiceInfo attribution = TestApp.views(fragment.flipView.getCurrentView(), AttributionServiceInfo.class).get(0);

        // a status that reshares another author's post, then a plain status, bound to the same view
        FeedItem original = new FeedItem();
        original.authorDisplayName = "Grace";
        FeedItem reshare = new FeedItem();
        reshare.type = "status";
        reshare.service = "twitter";
        reshare.original = original;
        FeedItem reshared = new FeedItem();
        reshared.referredByItems = Collections.singletonList(reshare);
        attribution.bindItem(fragment.section, reshared);
        assertTrue(TestApp.texts(attribution).contains("Grace"));

        FeedItem status = new FeedItem();
        status.type = "status";
        status.service = "twitter";
        status.text = "Low tide at noon";
        FeedItem plain = new FeedItem();
        plain.referredByItems = Collections.singletonList(status);
        attribution.bindItem(fragment.section, plain);
        assertTrue(TestApp.texts(attribution).contains("Low tide at noon"));
        assertFalse(TestApp.texts(attribution).contains("Grace"));
    }

    @Test
    public void pullToRefreshLoadsNewItems() throws Exception {
        // the magazine opens on its cover
        Activity section = openSection("ada", "lovelace1", "Ada's Picks", "Ada's Picks");
        // meanwhile a contributor flips another story into the magazine
        java.net.HttpURLConnection flip = (java.net.HttpURLConnection) new java.net.URL(TestApp.server.baseUrl()
                + "/v1/social/compose/1003?url=mus-2&target=" + java.net.URLEncoder.encode("flipboard/magazine%2F5001", "UTF-8")).openConnection();
        assertEquals(200, flip.getResponseCode());

        // the first page pulled down past its top edge: the flip engine's refresh
        SectionFragment fragment = (SectionFragment) ((SectionActivity) section).getSectionFragment();
        fragment.flipView.onRefreshPrevious();

        // the section's items (its pages are built from them) now hold the new story; the off-screen page's
        // views are only built by the flip engine's texture pass, which a real pull's bounce-back starts
        TestApp.waitFor(() -> {
            for (flipboard.model.FeedItem item : fragment.section.getItems()) {
                if ("Ten records for a long drive".equals(item.title)) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void newSectionViewShowsTheItems() throws Exception {
        // the preference that picks the second section view
        FlipboardManager.instance.preferences.edit().putBoolean("use_new_section_view", true).apply();
        Activity section = openSection("ada", "lovelace1", "Science", "A new kind of crystal grows in orbit");
        flipboard.gui.section.SectionFragment2 fragment = (flipboard.gui.section.SectionFragment2) ((SectionActivity) section).getSectionFragment();
        // its flip view's pages hold the section's items from the server
        assertTrue(fragment.getView() instanceof flipboard.flip.FlipView);
        assertTrue(TestApp.texts(fragment.getView()).contains("A new kind of crystal grows in orbit"));
    }

    @Test
    public void newSectionViewTellsTheEndPageListenerOfAnOverflip() throws Exception {
        FlipboardManager.instance.preferences.edit().putBoolean("use_new_section_view", true).apply();
        Activity section = openSection("ada", "lovelace1", "Science", "A new kind of crystal grows in orbit");
        flipboard.flip.FlipView flip = (flipboard.flip.FlipView) ((SectionActivity) section).getSectionFragment().getView();
        float[] overflip = {0, 0};
        flip.setOverFlipEndPage(new android.view.View(section), new flipboard.flip.OverFlipListener() {
            public void onFlipProgress(float distance) { overflip[0] = distance; }
            public void onFlipFling(float velocity) { overflip[1] = velocity; }
        });
        // on the last page (the loading page after the items), a slow drag up past it
        int[] last = {0};
        TestApp.waitFor(() -> {
            try {
                flip.setCurrentPage(last[0] + 1, false);
                last[0]++;
                return false;
            } catch (IndexOutOfBoundsException end) {
                return last[0] > 0;
            }
        });
        long time = android.os.SystemClock.uptimeMillis();
        float x = flip.getWidth() / 2f;
        float y = flip.getHeight() * 0.8f;
        flip.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            flip.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + i * 100, android.view.MotionEvent.ACTION_MOVE, x, y - flip.getHeight() * 0.1f * i, 0));
        }
        flip.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 500, android.view.MotionEvent.ACTION_UP, x, y - flip.getHeight() * 0.4f, 0));
        assertTrue(overflip[0] > 0);
        assertTrue(overflip[1] > 0);
    }

    @Test
    public void newSectionViewDropsItsPagesWithItsAdapter() throws Exception {
        FlipboardManager.instance.preferences.edit().putBoolean("use_new_section_view", true).apply();
        Activity section = openSection("ada", "lovelace1", "Science", "A new kind of crystal grows in orbit");
        flipboard.flip.FlipView flip = (flipboard.flip.FlipView) ((SectionActivity) section).getSectionFragment().getView();
        // the adapter's pages leave with it
        flip.setAdapter(null);
        assertFalse(TestApp.texts(flip).contains("A new kind of crystal grows in orbit"));
    }
}
