package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import flipboard.app.R;
import flipboard.app.TestApp;
import flipboard.gui.TopicTagView;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.Format;

/** Jobs 1 and 2: the first launch builds a new user's home, and the home shows the user's sections. */
@RunWith(RobolectricTestRunner.class)
public class FirstLaunchAndHomeTest {
    private static Activity firstLaunchScreen() throws Exception {
        Activity picker = TestApp.follow(TestApp.start(LaunchActivity.class, null));
        TestApp.waitFor(() -> TestApp.views(picker.getWindow().getDecorView(), TopicTagView.class).size() >= 3);
        return picker;
    }

    @Test
    public void pickedTopicsBecomeTheNewUsersSections() throws Exception {
        Activity picker = firstLaunchScreen();
        List<String> picked = new ArrayList<>();
        for (TopicTagView tag : TestApp.views(picker.getWindow().getDecorView(), TopicTagView.class).subList(0, 3)) {
            picked.add(tag.getText().toString());
            tag.performClick();
        }
        picker.findViewById(R.id.picker_bottom_bar_done_button).performClick();

        // a new user signs up before the home is built
        ShadowActivity.IntentForResult signUpRequest = shadowOf(picker).getNextStartedActivityForResult();
        CreateAccountActivity signUp = TestApp.start(CreateAccountActivity.class, signUpRequest.intent);
        ((TextView) signUp.findViewById(R.id.create_account_edit_fullname)).setText("Dana Reader");
        ((TextView) signUp.findViewById(R.id.create_account_edit_email)).setText("dana@example.org");
        ((TextView) signUp.findViewById(R.id.create_account_edit_password)).setText("secret77");
        signUp.findViewById(R.id.create_button).performClick();
        TestApp.waitFor(signUp::isFinishing);
        shadowOf(picker).receiveResult(signUpRequest.intent, shadowOf(signUp).getResultCode(), shadowOf(signUp).getResultIntent());

        TestApp.waitFor(() -> !FlipboardManager.instance.isFirstLaunch());
        assertFalse(FlipboardManager.instance.currentUser.isFlipboardAccountMissing());
        List<String> titles = new ArrayList<>();
        for (Section section : FlipboardManager.instance.currentUser.sections) {
            titles.add(section.getTitle());
        }
        assertTrue(titles + " holds " + picked, titles.containsAll(picked));
    }

    @Test
    public void tooFewTopicsAreRefused() throws Exception {
        Activity picker = firstLaunchScreen();
        TestApp.views(picker.getWindow().getDecorView(), TopicTagView.class).get(0).performClick();
        picker.findViewById(R.id.picker_bottom_bar_done_button).performClick();

        assertNull(shadowOf(picker).getNextStartedActivity());
        assertTrue(FlipboardManager.instance.isFirstLaunch());
        assertTrue(TestApp.texts(ShadowToast.getLatestToast().getView()).contains(Format.format(picker.getString(R.string.follow_n_more_topics), 2)));
    }

    @Test
    public void homeShowsTheUsersSections() throws Exception {
        assertEquals(FlipboardManager.LoginMessage.SUCCEEDED, TestApp.signIn("ada", "lovelace1"));
        Activity home = TestApp.follow(TestApp.start(LaunchActivity.class, null));

        assertEquals(LaunchActivity.createLaunchIntent(home).getComponent().getClassName(), home.getClass().getName());
        TestApp.waitFor(() -> TestApp.texts(home.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("Science", "Space", "Ada's Picks")));
    }
}
