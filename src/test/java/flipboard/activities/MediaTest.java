/*
 * Robolectric tests that drive the app's media screens from sign-in on the test server to the
 * screen that shows each kind of media. The helpers loadSection, item and openInFull give each
 * test a loaded section and an item of it, and the test then starts a detail, video, popup, web
 * view or audio screen with a hand-built intent. TestApp.waitFor polls for results that arrive
 * asynchronously, and TestApp.follow returns the activity that the given one started. Shadows play
 * the device's part: they call the video's prepared listener and the web view's client callbacks,
 * register media info so ShadowMediaPlayer can play an address, and bind the player service by
 * hand. State is shared through the manager singleton's current user, preferences and served
 * config, which tests that need the config fetch first by opening the home.
 */
package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.atomic.AtomicReference;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.app.TestApp;
import flipboard.gui.FLWebView;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.item.FlipmagDetailView;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.audio.FLAudioManager;
import flipboard.service.audio.MediaPlayerService;

/** The media kinds: a web page, an image, a video and an audio item open as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    /** Signs in and loads one of the user's sections through the app's own feed update. */
    private static Section loadSection(String user, String password, String remoteid) throws Exception {
        // Sign-in must succeed first, because the section lookups below go through the signed-in
        // current user; a failed login stops the test here instead of in the waits that follow.
        assertEquals(FlipboardManager.LoginMessage.SUCCEEDED, TestApp.signIn(user, password));
        // The user's section list arrives asynchronously after sign-in, so the lookup is polled
        // until findSection stops returning null for the remote id.
        TestApp.waitFor(() -> FlipboardManager.instance.currentUser.findSection(remoteid) != null);
        Section section = FlipboardManager.instance.currentUser.findSection(remoteid);
        // loadItems(true) only starts the feed update and the items arrive later, hence the wait
        // on hasItems, so callers can search section.items as soon as this returns.
        section.loadItems(true);
        TestApp.waitFor(() -> section.hasItems());
        return section;
    }

    /**
     * Returns the first item, in list order, whose type equals the given string; type is the
     * receiver of equals, so items with a null type are skipped. With no match it throws
     * AssertionError naming the whole list, which fails the calling test with that list in its
     * message.
     */
    private static FeedItem item(Section section, String type) {
        for (FeedItem item : section.items) {
            if (type.equals(item.type)) {
                return item;
            }
        }
        throw new AssertionError("no " + type + " in " + section.items);
    }

    /**
     * The qualifiers give a large landscape screen (smallest width 800dp), the layout under which
     * the detail screen shows a video item with its own play button.
     */
    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void tabletVideoItemPlaysFromItsPlayButton() throws Exception {
        Section space = loadSection("ada", "lovelace1", "flipboard/topic%2Fspace");
        FeedItem launch = item(space, "video");
        // a tablet opens a tapped item of a section in full, with the ids of the page's items
        DetailActivity detail = TestApp.start(DetailActivity.class, new Intent(FlipboardApplication.instance, DetailActivity.class).putExtra("source", "layout")
                .putExtra("sid", space.tocSection.remoteid).putExtra("extra_current_item", launch.id).putExtra("extra_item_ids", new String[]{launch.id}));
        // The play button is built after the page, not when start returns, so the test waits until
        // findViewById finds it.
        TestApp.waitFor(() -> detail.findViewById(R.id.video_play_button) != null);
        detail.findViewById(R.id.video_play_button).performClick();
        // The cast fails unless the click started a VideoActivity, and the video view must have
        // been given the item's h264URL.
        VideoActivity video = (VideoActivity) TestApp.follow(detail);
        assertEquals(launch.h264URL, shadowOf(video.videoView).getVideoURIString());
        // the device has the video ready
        shadowOf(video.videoView).getOnPreparedListener().onPrepared(new MediaPlayer());
        // The view reports playing only after the prepared callback above has run.
        assertTrue(video.videoView.isPlaying());
    }

    @Test
    public void streamIsHandedToAnotherPlayer() throws Exception {
        String stream = TestApp.server.baseUrl() + "/media/live.m3u8";
        VideoActivity video = TestApp.start(VideoActivity.class, new Intent(FlipboardApplication.instance, VideoActivity.class)
                .putExtra("uri", Uri.parse("flvideo://h264?url=" + Uri.encode(stream))));

        // Instead of playing, the screen starts another activity whose data is the decoded stream
        // address, finishes itself and never creates its video view, so videoView stays null.
        assertEquals(stream, String.valueOf(shadowOf(video).getNextStartedActivity().getData()));
        assertTrue(video.isFinishing());
        assertEquals(null, video.videoView);
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void tabletArticlePageClosesByItsCorner() throws Exception {
        Section science = loadSection("ada", "lovelace1", "flipboard/topic%2Fscience");
        // the river delta, tapped on a tablet's section page, and the article flipped to after it
        DetailActivity detail = TestApp.start(DetailActivity.class, new Intent(FlipboardApplication.instance, DetailActivity.class).putExtra("source", "layout")
                .putExtra("sid", science.tocSection.remoteid).putExtra("extra_current_item", "sci-2").putExtra("extra_item_ids", new String[]{"sci-2", "sci-4"}));
        // Two ids are given with sci-2 current, and the second page is built asynchronously, so
        // the flip waits until more than one page exists.
        TestApp.waitFor(() -> detail.flipView.getNumberOfPages() > 1);
        TestApp.flipNext(detail.flipView);
        // After one flip the current page's child must be the article for sci-4; the cast throws
        // ClassCastException if the page holds any other view.
        View article = detail.flipView.getCurrentView().getChild();
        assertEquals("sci-4", ((FlipmagDetailView) article).getItem().id);
        // The close corner on the article finishes the whole detail activity, not just that page.
        article.findViewById(R.id.close_corner).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void imageIsShownZoomable() throws Exception {
        Section science = loadSection("ada", "lovelace1", "flipboard/topic%2Fscience");
        FeedItem image = item(science, "image");
        // a tapped image item in a section
        DetailActivity detail = TestApp.start(DetailActivityStayOnRotation.class, new Intent(FlipboardApplication.instance, DetailActivityStayOnRotation.class)
                .putExtra("source", "layout").putExtra("sid", science.tocSection.remoteid).putExtra("extra_current_item", image.id));
        View root = detail.getWindow().getDecorView();
        // Shows in ImageViewTouch, the zoomable view of the imagezoom library; the wait holds
        // until one exists and its drawable is set, that is, the picture has loaded.
        TestApp.waitFor(() -> !TestApp.views(root, ImageViewTouch.class).isEmpty() && TestApp.views(root, ImageViewTouch.class).get(0).getDrawable() != null);
        assertTrue(TestApp.texts(root).contains(image.title));
    }

    @Test
    public void imageOpensByItsAddressAlone() throws Exception {
        // Only the image address and the section id are passed below, with no source or current
        // item, so the screen has nothing but the address to show.
        Section science = loadSection("ada", "lovelace1", "flipboard/topic%2Fscience");
        // an article page's image that its own popup cannot show opens by its address (FlipmagDetailView.showImageFallback)
        DetailActivity detail = TestApp.start(DetailActivity.class, new Intent(FlipboardApplication.instance, DetailActivity.class)
                .putExtra("detail_image_url", item(science, "image").image.largeURL).putExtra("sid", science.tocSection.remoteid));
        View root = detail.getWindow().getDecorView();
        TestApp.waitFor(() -> !TestApp.views(root, ImageViewTouch.class).isEmpty() && TestApp.views(root, ImageViewTouch.class).get(0).getDrawable() != null);
    }

    @Test
    public void articleImageOpensZoomable() throws Exception {
        Section science = loadSection("ada", "lovelace1", "flipboard/topic%2Fscience");
        FeedItem article = null;
        // The loop keeps the last item with a sourceMagazineURL, not the first; if none has one,
        // article stays null and reading article.id below throws NullPointerException.
        for (FeedItem candidate : science.items) {
            if (candidate.sourceMagazineURL != null) {
                article = candidate;
            }
        }
        DetailActivity detail = TestApp.start(DetailActivity.class, new Intent(FlipboardApplication.instance, DetailActivity.class)
                .putExtra("source", "layout").putExtra("sid", science.tocSection.remoteid).putExtra("extra_current_item", article.id));
        View root = detail.getWindow().getDecorView();
        TestApp.waitFor(() -> !TestApp.views(root, FLWebView.class).isEmpty());
        // The first FLWebView found under the window is taken as the article page.
        WebView page = TestApp.views(root, FLWebView.class).get(0);
        // the article page's script, as the user taps its image
        String image = article.image.largeURL;
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "flipmag://showImage?url=" + Uri.encode(image)
                + "&clientRect=" + Uri.encode("{\"left\":10,\"top\":20,\"width\":200,\"height\":150}"));
        ImagePopupActivity popup = (ImagePopupActivity) TestApp.follow(detail);
        // popupLayer is created and opened asynchronously, so both the null check and isOpen are
        // polled.
        TestApp.waitFor(() -> popup.popupLayer != null && popup.popupLayer.isOpen);
    }

    @Test
    public void imagePopupWhoseImageFailsClosesOnBack() throws Exception {
        // The Rect from (10,20) to (210,170) is 200 by 150 pixels, the same box as the clientRect
        // above, and the image address is one under /uploads whose download must fail.
        ImagePopupActivity popup = TestApp.start(ImagePopupActivity.class, new Intent(FlipboardApplication.instance, ImagePopupActivity.class)
                .putExtra("extra_image_url", TestApp.server.baseUrl() + "/uploads/missing.jpg").putExtra("extra_image_rect", new android.graphics.Rect(10, 20, 210, 170)));
        // The failure is seen as the latest toast, whose view texts must include the
        // download_failed string.
        TestApp.waitFor(() -> ShadowToast.getLatestToast() != null && TestApp.texts(ShadowToast.getLatestToast().getView()).contains(popup.getString(R.string.download_failed)));
        // Back must still finish the popup even though its image never loaded.
        popup.onBackPressed();
        assertTrue(popup.isFinishing());
    }

    /** Opens the section's item in full, as a tapped item in a section opens. */
    private static DetailActivity openInFull(Section section, FeedItem item) throws Exception {
        // No extra_item_ids are passed, so the screen is told of the one item only.
        return TestApp.start(DetailActivityStayOnRotation.class, new Intent(FlipboardApplication.instance, DetailActivityStayOnRotation.class)
                .putExtra("source", "layout").putExtra("sid", section.tocSection.remoteid).putExtra("extra_current_item", item.id));
    }

    @Test
    public void flipmagItemLoadsItsPhonePage() throws Exception {
        Section science = loadSection("ada", "lovelace1", "flipboard/topic%2Fscience");
        FeedItem article = science.findItem("sci-4");
        View root = openInFull(science, article).getWindow().getDecorView();
        // The web view exists before it loads anything, so the wait also requires a last loaded
        // URL.
        TestApp.waitFor(() -> !TestApp.views(root, FLWebView.class).isEmpty() && shadowOf(TestApp.views(root, FLWebView.class).get(0)).getLastLoadedUrl() != null);

        // the phone's form of the article's magazine page, which the server has
        String page = shadowOf(TestApp.views(root, FLWebView.class).get(0)).getLastLoadedUrl();
        // The loaded address is sourceMagazineURL with "&formFactor=phone" appended, so for an
        // address ending "?id=4" the page is "?id=4&formFactor=phone"; the next line makes a real
        // HTTP request and needs a 200 from the test server.
        assertEquals(article.sourceMagazineURL + "&formFactor=phone", page);
        assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(page).openConnection()).getResponseCode());
    }

    @Test
    public void flipmag2ViewerGetsItsGlobalsOnceLoaded() throws Exception {
        Section science = loadSection("ada", "lovelace1", "flipboard/topic%2Fscience");
        // the second reader, as the debug settings turn it on
        FlipboardManager.instance.preferences.edit().putBoolean("flipmag2_enabled", true).apply();
        View root = openInFull(science, science.findItem("sci-4")).getWindow().getDecorView();
        TestApp.waitFor(() -> !TestApp.views(root, FLWebView.class).isEmpty() && shadowOf(TestApp.views(root, FLWebView.class).get(0)).getLastLoadedUrl() != null);
        WebView page = TestApp.views(root, FLWebView.class).get(0);
        // Until the page has finished loading, no script has been evaluated.
        assertEquals(null, shadowOf(page).getLastEvaluatedJavascript());

        // the viewer page has loaded
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        // Finishing is signalled by calling onPageFinished by hand with the loaded address, and
        // only then must a script assigning window.FLIPMAG_GLOBALS be evaluated.
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().startsWith("window.FLIPMAG_GLOBALS = "));
    }

    @Test
    public void rssItemOpensInFull() throws Exception {
        Section space = loadSection("ada", "lovelace1", "flipboard/topic%2Fspace");
        FeedItem rss = space.findItem("spc-3");
        // the home, in use, brings the served config, which names the article template
        TestApp.follow(TestApp.start(LaunchActivity.class, null));
        // The template address is null until the served config arrives, so this wait must come
        // before the item is opened.
        TestApp.waitFor(() -> FlipboardManager.instance.getConfigSetting().FeedTemplateHTMLURLString != null);
        View root = openInFull(space, rss).getWindow().getDecorView();

        // the item's text in that template, relative to the feed's address
        TestApp.waitFor(() -> !TestApp.views(root, FLWebView.class).isEmpty() && shadowOf(TestApp.views(root, FLWebView.class).get(0)).getLastLoadDataWithBaseURL() != null);
        // The shadow keeps the last loadDataWithBaseURL call; its baseUrl must be the item's
        // rssBaseURL, and its data must hold the title inside an h1 and the item's rssText.
        org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL page = shadowOf(TestApp.views(root, FLWebView.class).get(0)).getLastLoadDataWithBaseURL();
        assertEquals(rss.rssBaseURL, page.baseUrl);
        assertTrue(page.data.contains("<h1>" + rss.title + "</h1>") && page.data.contains(rss.rssText));
    }

    @Test
    public void rssVideoAskedFullScreenTwiceShowsOnce() throws Exception {
        Section space = loadSection("ada", "lovelace1", "flipboard/topic%2Fspace");
        TestApp.follow(TestApp.start(LaunchActivity.class, null));
        TestApp.waitFor(() -> FlipboardManager.instance.getConfigSetting().FeedTemplateHTMLURLString != null);
        View root = openInFull(space, space.findItem("spc-3")).getWindow().getDecorView();
        TestApp.waitFor(() -> !TestApp.views(root, FLWebView.class).isEmpty());
        WebView page = TestApp.views(root, FLWebView.class).get(0);
        // the article's video asks for full screen twice, as a double tap on its full-screen button does
        AtomicReference<Boolean> secondTurnedDown = new AtomicReference<>(false);
        // The first request's callback does nothing, since this view is expected to be shown.
        shadowOf(page).getWebChromeClient().onShowCustomView(new View(page.getContext()), () -> { });
        shadowOf(page).getWebChromeClient().onShowCustomView(new View(page.getContext()), () -> secondTurnedDown.set(true));
        TestApp.waitFor(secondTurnedDown::get);
    }

    @Test
    public void webPageLoadsItsUrl() throws Exception {
        Section science = loadSection("ada", "lovelace1", "flipboard/topic%2Fscience");
        // The first post item's sourceURL is the address that will be typed into the search box.
        String url = item(science, "post").sourceURL;
        // Magazines load asynchronously, and the web view screen needs a magazine's remoteId, so
        // the wait holds until the list has at least one.
        TestApp.waitFor(() -> !FlipboardManager.instance.currentUser.getMagazines().isEmpty());
        // a magazine's compose screen opens the web view to pick a page to flip in
        String magazine = FlipboardManager.instance.currentUser.getMagazines().get(0).remoteid;
        WebViewActivity web = TestApp.start(WebViewActivity.class, new Intent(FlipboardApplication.instance, WebViewActivity.class).putExtra("remoteId", magazine));
        ((TextView) web.findViewById(R.id.search_edit_text)).setText(url);
        ((TextView) web.findViewById(R.id.search_edit_text)).onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.choose_link_web_view)).getLastLoadedUrl());
    }

    @Test
    public void backOnAWebPageGoesBackWithinIt() throws Exception {
        assertEquals(FlipboardManager.LoginMessage.SUCCEEDED, TestApp.signIn("ada", "lovelace1"));
        // the home, in use, brings the served config, which names the terms of use
        TestApp.follow(TestApp.start(LaunchActivity.class, null));
        // AccountHelpURLString turning non-null is taken as the sign that the config has arrived;
        // the terms address is then read from the same config.
        TestApp.waitFor(() -> FlipboardManager.instance.getConfigSetting().AccountHelpURLString != null);
        String terms = FlipboardManager.instance.getConfigSetting().TermsOfUseURLString;
        // as the About screen opens it (FlipboardActivity.startActivity adds the launched extra)
        DetailActivity detail = TestApp.start(DetailActivityStayOnRotation.class, new Intent(FlipboardApplication.instance, DetailActivityStayOnRotation.class)
                .putExtra("detail_open_url", terms).putExtra("launched_by_flipboard_activity", true));
        // get(0) expects the web view to exist as soon as the activity has started, with no wait.
        WebView web = TestApp.views(detail.getWindow().getDecorView(), FLWebView.class).get(0);
        // the page as loaded, then a link followed on it, then back
        shadowOf(web).pushEntryToHistory(terms);
        shadowOf(web).pushEntryToHistory(FlipboardManager.instance.getConfigSetting().PrivacyPolicyURLString);
        // With two history entries the web view can go back, so back steps within the page instead
        // of finishing the activity.
        detail.onBackPressed();

        assertFalse(detail.isFinishing());
        // The web view now reports the first history entry, the terms address.
        assertEquals(terms, web.getUrl());
    }

    @Test
    public void audioPlaysPausesAndGoesToTheNext() throws Exception {
        Section music = loadSection("ben", "bicycle22", "flipboard/topic%2Fmusic");
        FeedItem first = item(music, "audio");
        // Media info is registered for every item where isAudio is true, not only the first,
        // because the next button later plays another item; MediaInfo(180000, 0) gives each a
        // 180000 ms duration and no preparation delay.
        for (FeedItem audio : music.items) {
            if (audio.isAudio()) {
                // the device can play the item's audio
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.audioURL), new ShadowMediaPlayer.MediaInfo(180000, 0));
            }
        }
        // the system creates the app's player service for whoever binds it
        Intent service = new Intent(FlipboardApplication.instance, MediaPlayerService.class);
        // The binder of a created MediaPlayerService is registered for this intent, so when the
        // audio manager binds the service it receives that binder.
        shadowOf(FlipboardApplication.instance).setComponentNameAndServiceForBindServiceForIntent(service, service.getComponent(),
                Robolectric.buildService(MediaPlayerService.class, service).create().get().onBind(service));
        FLAudioManager audio = FlipboardManager.instance.getAudioManager();
        // an audio item's play button in a section
        audio.play(first, music, "playFromTimeline");
        TestApp.waitFor(audio::isPlaying);
        // the section toolbar's audio control, shown while audio plays
        Activity section = TestApp.open(music.createIntent(FlipboardApplication.instance, "layout"));
        AtomicReference<View> control = new AtomicReference<>();
        // Each pass scans every toolbar for a visible audio_controls item whose action view is
        // shown; the view is kept in an AtomicReference because a lambda can only capture
        // effectively final locals.
        TestApp.waitFor(() -> {
            for (FLToolbar toolbar : TestApp.views(section.getWindow().getDecorView(), FLToolbar.class)) {
                MenuItem item = toolbar.getMenu().findItem(R.id.audio_controls);
                if (item != null && item.isVisible() && item.getActionView() != null && item.getActionView().isShown()) {
                    control.set(item.getActionView());
                }
            }
            return control.get() != null;
        });
        control.get().performClick();
        // The control's click must start AudioPlayerActivity, which shows the title of the item
        // that is playing.
        AudioPlayerActivity player = (AudioPlayerActivity) TestApp.follow(section);
        assertTrue(TestApp.texts(player.getWindow().getDecorView()).contains(first.title));

        // The audio is playing at this point, so this click is expected to pause it.
        player.findViewById(R.id.playPauseButton).performClick();
        TestApp.waitFor(audio::isPaused);

        player.findViewById(R.id.nextButton).performClick();
        // !first.equals(...) is also true when the current item is null, which is why isPlaying is
        // required too before the title below is read.
        TestApp.waitFor(() -> audio.isPlaying() && !first.equals(audio.getCurrentFeedItem()));
        assertTrue(TestApp.texts(player.getWindow().getDecorView()).contains(audio.getCurrentFeedItem().title));
    }

    @Test
    public void audioPausesFromItsNotification() throws Exception {
        Section music = loadSection("ben", "bicycle22", "flipboard/topic%2Fmusic");
        FeedItem first = item(music, "audio");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(first.audioURL), new ShadowMediaPlayer.MediaInfo(180000, 0));
        Intent service = new Intent(FlipboardApplication.instance, MediaPlayerService.class);
        // Unlike the previous test, the controller is kept so a start command can reach this same
        // service instance and its player can be read afterwards.
        ServiceController<MediaPlayerService> controller = Robolectric.buildService(MediaPlayerService.class, service).create();
        shadowOf(FlipboardApplication.instance).setComponentNameAndServiceForBindServiceForIntent(service, service.getComponent(),
                controller.get().onBind(service));
        FLAudioManager audio = FlipboardManager.instance.getAudioManager();
        audio.play(first, music, "playFromTimeline");
        TestApp.waitFor(audio::isPlaying);
        // the pause button of the playing audio's notification
        controller.withIntent(new Intent(service).putExtra("audio_action", 1001)).startCommand(0, 1);
        // The service's own player, seen through ShadowMediaPlayer, must now be in the PAUSED
        // state.
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(controller.get().player).getState());
    }
}
