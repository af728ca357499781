package flipboard.service;

import android.app.Activity;
import android.app.Application;
import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;

import java.util.concurrent.atomic.AtomicReference;

import flipboard.abtest.Experiments;
import flipboard.activities.VideoAdActivity;
import flipboard.abtest.testcase.FirstLaunchTest;
import flipboard.app.TestApp;
import flipboard.gui.VideoPlayerView;
import flipboard.model.Ad;
import flipboard.util.VideoUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 12: ads from the ad server, an outside ad network, and experiment buckets. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private static final Application app = RuntimeEnvironment.getApplication();

    /** Starts an ad manager for a section, as the section screen does, and waits for the ad it reports. */
    private static Ad firstAd() throws Exception {
        TestApp.waitFor(() -> FlipboardManager.instance.isConfigLoaded());
        FLAdManager ads = FLAdManager.create("flipboard/topic%2Fscience");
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
    public void outsideAdNetworkServesNone() throws Exception {
        // the ad override setting asks the ad server for its outside network's ad; the device has
        // been up longer than the app's spacing of requests to that network
        FlipboardManager.instance.preferences.edit().putString("ad_override", "9002").commit();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));

        assertTrue(firstAd().isNoAd());
    }

    @Test
    public void videoAdPlaysToItsEnd() throws Exception {
        FlipboardManager.instance.preferences.edit().putString("ad_override", "9003").commit();
        Ad ad = firstAd();
        // the ad's view launches it from the screen that shows the ad
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        VideoUtil.launchVideoAd(screen, ad.video_info);
        VideoAdActivity activity = (VideoAdActivity) TestApp.follow(screen);
        VideoPlayerView video = TestApp.views(activity.getWindow().getDecorView(), VideoPlayerView.class).get(0);
        ShadowVideoView player = shadowOf(video);
        assertEquals(TestApp.server.baseUrl() + "/video/ad-9003.mp4", player.getVideoURIString());

        // the device's player has the 30 s video ready, and later plays it to its end
        player.setDuration(30000);
        player.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertTrue(video.isPlaying());
        player.getOnCompletionListener().onCompletion(new MediaPlayer());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void experimentPutsTheDeviceInTheSameGroupEveryTime() throws Exception {
        TestApp.waitFor(() -> FlipboardManager.instance.isConfigLoaded());
        FirstLaunchTest.TestGroup group = FirstLaunchTest.pickTestGroup();

        assertEquals(group, FirstLaunchTest.pickTestGroup());
        assertEquals(group == null ? "" : "210_" + (group.ordinal() + 1), Experiments.getAllExperiments());
    }
}
