/*
 * Starts the app from LaunchActivity against the test server and checks which screen it forwards
 * to. A fresh install should land on a first-launch picker, and a user who has signed in should
 * land on the activity named by the launch intent. Both tests share launch(), which starts
 * LaunchActivity, follows the activity it started, and prints the server address, the first-launch
 * flag, the screen's class and each visible text, so a run shows what a user would see.
 */
package flipboard.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import flipboard.activities.FirstLaunchCategoryPickerActivity;
import flipboard.activities.FirstLaunchTopicPickerActivity;
import flipboard.activities.LaunchActivity;
import flipboard.service.FlipboardManager;

/**
 * The start example (README's start command): the app starts from its launcher activity against the
 * stand-in API server, and prints the screen that LaunchActivity leads to and the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstLaunchShowsTheFirstLaunchScreens() throws Exception {
        Activity screen = launch();
        // Either picker passes, so this test does not pin down which of the two LaunchActivity
        // chooses.
        assertTrue(screen instanceof FirstLaunchTopicPickerActivity || screen instanceof FirstLaunchCategoryPickerActivity);
        assertFalse(TestApp.texts(screen.getWindow().getDecorView()).isEmpty());
    }

    @Test
    public void laterLaunchShowsTheHomeScreen() throws Exception {
        // a returning user
        assertEquals(FlipboardManager.LoginMessage.SUCCEEDED, TestApp.signIn("ada", "lovelace1"));
        Activity screen = launch();
        // createLaunchIntent names the home screen's class, so comparing class names checks that
        // the followed screen is that one without naming its class here.
        assertEquals(LaunchActivity.createLaunchIntent(screen).getComponent().getClassName(), screen.getClass().getName());
        // with the user's sections
        TestApp.waitFor(() -> TestApp.texts(screen.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("Science", "Space", "Ada's Picks")));
    }

    private static Activity launch() throws Exception {
        LaunchActivity launch = TestApp.start(LaunchActivity.class, null);
        // follow returns null when LaunchActivity started nothing, and the getClass call two lines
        // below would then throw a NullPointerException instead of failing an assertion.
        Activity screen = TestApp.follow(launch);
        System.out.println("Server: " + TestApp.server.baseUrl() + "; first launch: " + FlipboardManager.instance.isFirstLaunch());
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : TestApp.texts(screen.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        return screen;
    }
}
