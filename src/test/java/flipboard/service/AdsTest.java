package flipboard.service;

import android.app.Activity;
import android.app.Application;
import android.media.MediaPlayer;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.util.concurrent.atomic.AtomicReference;

import flipboard.abtest.Experiments;
import flipboard.activities.VideoAdActivity;
import flipboard.abtest.testcase.FirstLaunchTest;
import flipboard.app.TestApp;
import flipboard.gui.VideoPlayerView;
import flipboard.gui.section.item.VideoAdItemView;
import flipboard.model.Ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ads from the ad server, an outside ad network, and experiment buckets. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private static final Application app = RuntimeEnvironment.getApplication();
    private static FLAdManager ads;

    /** Starts an ad manager for a section, as the section screen does, and waits for the ad it reports. */
    private static Ad firstAd() throws Exception {
        TestApp.waitFor(() -> FlipboardManager.instance.isConfigLoaded());
        ads = FLAdManager.create("flipboard/topic%2Fscience");
        AtomicReference<Ad> received = new AtomicReference<>();
        ads.addObserver((manager, message, ad) -> {
            if (message == FLAdManager.Message.AD_RECEIVED) {
                received.set(ad);
            }
        });
        ads.start(0, 0);
        TestApp.waitFor(() -> received.get() != null);
        return received.get();
    }

    @Test
    public void adServerAnswersAQueryWithItsAd() throws Exception {
        Ad ad = firstAd();

        assertTrue(ad.isNative());
        assertEquals("Local bike shop: spring tune-ups", ad.item.refersTo.title);
    }

    @Test
    public void fullPageAdIsPlacedOnlyAfterItsPages() throws Exception {
        FlipboardManager.instance.preferences.edit().putString("ad_override", "9003").commit();
        Ad ad = firstAd();
        assertNull(ads.nextAdToPlace(0, null));

        // the ad asks for two pages before it; the reader lands on two
        ads.onPageLanded(0, null, 1);
        ads.onPageLanded(1, null, 1);
        AdAssetPair placed = ads.nextAdToPlace(1, null);
        assertEquals(ad, placed.ad);
        assertEquals(2, placed.ad.getPage());
    }

    @Test
    public void adsAreAskedForAgainAfterAQueryFails() throws Exception {
        FlipboardManager.instance.preferences.edit().putString("ad_override", "9003").commit();
        Ad ad = firstAd();
        ads.onPageLanded(0, null, 1);
        ads.onPageLanded(1, null, 1);
        ads.nextAdToPlace(1, null);
        // landing on the ad asks for the next one, and the ad server has none
        FlipboardManager.instance.preferences.edit().putString("ad_override", "9999").commit();
        ads.onPageLanded(2, ad, 1);
        TestApp.waitFor(() -> ads.pendingQuery == null);

        // the next page asks again, and the ad server has an ad again
        FlipboardManager.instance.preferences.edit().putString("ad_override", "9003").commit();
        AtomicReference<Ad> next = new AtomicReference<>();
        ads.addObserver((manager, message, received) -> next.set(received));
        ads.onPageLanded(3, null, 1);
        TestApp.waitFor(() -> next.get() != null);
    }

    /** Opens the Science section from the home and flips to the page after the home's two items, where the ad server's ad waits. */
    private static flipboard.activities.SectionActivity adPage() throws Exception {
        TestApp.signIn("ada", "lovelace1");
        Activity home = TestApp.follow(TestApp.start(flipboard.activities.LaunchActivity.class, null));
        flipboard.activities.SectionActivity section = (flipboard.activities.SectionActivity) TestApp.openFromHome(home, "Science");
        TestApp.waitFor(() -> section.getSectionFragment() != null && ((flipboard.gui.section.SectionFragment) section.getSectionFragment()).flipView != null);
        flipboard.app.flipping.FlipTarget flip = ((flipboard.gui.section.SectionFragment) section.getSectionFragment()).flipView;
        TestApp.waitFor(() -> flip.getNumberOfPages() > 0 && flip.getWidth() > 0);

        // the ad waits for a page the reader has flipped to: a flip past the home's two items loads more, and the
        // next flip lands on the page the ad is placed on
        TestApp.flipNext(flip);
        TestApp.waitFor(() -> flip.getNumberOfPages() > 1);
        TestApp.flipNext(flip);
        return section;
    }

    @Test
    public void nativeAdShowsOnItsSectionPage() throws Exception {
        flipboard.app.flipping.FlipTarget flip = ((flipboard.gui.section.SectionFragment) adPage().getSectionFragment()).flipView;

        assertTrue(TestApp.texts(flip.getCurrentView()).contains("Local bike shop: spring tune-ups"));
    }

    @Test
    public void promotedVideoAdPlaysItsVideoToItsEnd() throws Exception {
        FlipboardManager.instance.preferences.edit().putString("ad_override", "9004").commit();
        flipboard.activities.SectionActivity section = adPage();
        flipboard.app.flipping.FlipTarget flip = ((flipboard.gui.section.SectionFragment) section.getSectionFragment()).flipView;
        // the video takes a page of its own, after the page of the third item
        TestApp.flipNext(flip);
        View ad = TestApp.views(flip.getCurrentView(), VideoAdItemView.class).get(0);
        ad.findViewById(flipboard.app.R.id.promoted_video_frame).performClick();
        VideoAdActivity activity = (VideoAdActivity) TestApp.follow(section);
        VideoPlayerView video = TestApp.views(activity.getWindow().getDecorView(), VideoPlayerView.class).get(0);
        ShadowVideoView player = shadowOf(video);
        assertEquals(TestApp.server.baseUrl() + "/video/ad-9004.mp4", player.getVideoURIString());

        // the device's player has the 30 s video ready, and later plays it to its end
        player.setDuration(30000);
        player.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertTrue(video.isPlaying());
        player.getOnCompletionListener().onCompletion(new MediaPlayer());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void promotedVideoThatFailsToDownloadIsNotCached() throws Exception {
        String video = TestApp.server.baseUrl() + "/video/missing.mp4";
        try {
            flipboard.util.DownloadCache.fetchFile(video, flipboard.util.ImageLoader.getImageDownloadClient()).toBlocking().first();
        } catch (RuntimeException expected) {
            // the ad is placed without its video
        }

        // no empty file is left to be served as the video later
        assertFalse(flipboard.util.DownloadCache.getCacheFile(video).exists());
    }

    @Test
    public void experimentPutsTheDeviceInTheSameGroupEveryTime() throws Exception {
        TestApp.waitFor(() -> FlipboardManager.instance.isConfigLoaded());
        FirstLaunchTest.TestGroup group = FirstLaunchTest.pickTestGroup();

        assertEquals(group, FirstLaunchTest.pickTestGroup());
        assertEquals(group == null ? "" : "210_" + (group.ordinal() + 1), Experiments.getAllExperiments());
    }
}
