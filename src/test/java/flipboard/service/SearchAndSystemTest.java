/*
 * Exercises the ways the app is entered from outside its own screens: push messages through the
 * push intent service, notifications with their delete and expiry intents, home-screen widgets
 * with their update service, the daydream, content providers, a Messenger service, incoming links
 * and broadcasts. Each test runs against a fresh app and test server, on which the test user signs
 * in as uid 1001. Robolectric does none of the system's dispatching, so the tests do it
 * themselves: they build services and activities, send pending intents and alarm operations by
 * hand, and poll with TestApp.waitFor for results that arrive on other threads. The widget
 * manager's singleton outlives each app, so it is cleared before a widget is added and after every
 * test.
 */
package flipboard.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import com.google.android.gcm.GCMRegistrar;

import flipboard.activities.BriefingProfileShim;
import flipboard.activities.FlipboardDreamSettings;
import flipboard.activities.LaunchActivity;
import flipboard.activities.MainActivity;
import flipboard.activities.SettingsActivity;
import flipboard.app.R;
import flipboard.app.TestApp;
import flipboard.daydream.FlipboardDream;
import flipboard.gcm.FlipboardGCMIntentService;
import flipboard.model.Ad;
import flipboard.remoteservice.MessengerService;
import flipboard.sstream.SstreamBroadcastReceiver;
import flipboard.gui.discovery.SearchActivity;
import flipboard.widget.FlipboardWidget;
import flipboard.widget.FlipboardWidgetManager;
import flipboard.widget.FlipboardWidgetMedium;

/** Push and notifications, the widget, the daydream, links and calls from other apps (providers, messenger, Samsung stream, briefing). */
@RunWith(RobolectricTestRunner.class)
public class SearchAndSystemTest {
    /**
     * The application context; notifications, alarms, widgets, the content resolver and the
     * application's started-activity and started-service queues are all read back through it.
     */
    private final Context app = RuntimeEnvironment.getApplication();



    /**
     * The intent the push service would deliver: uid is the user the message is for, alert becomes
     * the notification text, and actionURL is a showsection link whose section id has its slash
     * encoded twice, so the section screen is expected to receive flipboard/topic%2Fspace once
     * decoded.
     */
    private static Intent pushMessage(String uid) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("uid", uid)
                .putExtra("alert", "New stories in Space")
                .putExtra("actionURL", "flipboard://showsection/flipboard%2Ftopic%252Fspace");
    }

    @Test
    public void pushMessageIsShownAndOpensItsSection() throws Exception {
        // The push below is addressed to uid 1001, the user signed in here; the next test shows
        // that a push for another uid leaves no notification.
        TestApp.signIn("ada", "lovelace1");
        // startCommand hands the intent to the intent service as the system would; the
        // notification is posted later, so the next lines poll until one exists.
        Robolectric.buildIntentService(FlipboardGCMIntentService.class, pushMessage("1001")).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        TestApp.waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());

        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("New stories in Space", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // A tap on the notification is replayed by starting its content intent's saved intent as
        // an activity; that activity in turn starts the section screen, whose sid is read from the
        // queue on the next line.
        Activity handler = TestApp.open(shadowOf(shown.contentIntent).getSavedIntent());
        Intent opened = shadowOf(handler).getNextStartedActivity();
        assertEquals("flipboard/topic%2Fspace", opened.getStringExtra("sid"));
    }

    @Test
    public void pushMessageForAnotherUserIsDropped() throws Exception {
        TestApp.signIn("ada", "lovelace1");
        FlipboardGCMIntentService service = Robolectric.buildIntentService(FlipboardGCMIntentService.class, pushMessage("1002")).create().get();
        // Both messages go to one service instance in order; since the count below must be exactly
        // one, the message for uid 1002 must have been dropped rather than shown and then
        // replaced.
        service.onStartCommand(pushMessage("1002"), 0, 1);
        // a later message for this user shows alone
        service.onStartCommand(pushMessage("1001"), 0, 2);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        TestApp.waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());

        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void linkFromAnotherAppAddsASection() throws Exception {
        TestApp.signIn("ada", "lovelace1");
        // The title query parameter names the new section; the handler adds it to the user's
        // sections off the main thread, so the test polls findSection instead of checking right
        // away.
        TestApp.start(FlipboardUrlHandler.class, new Intent(Intent.ACTION_VIEW, Uri.parse("flipboard://addsection/flipboard%2Ftopic%252Fmusic?title=Music")));

        TestApp.waitFor(() -> FlipboardManager.instance.currentUser.findSection("flipboard/topic%2Fmusic") != null);
    }

    @Test
    public void userProviderGivesOnlyASignedInUser() throws Exception {
        Uri user = Uri.parse("content://flipboard.auth/user");
        TestApp.waitFor(() -> FlipboardManager.instance.isConfigLoaded());
        // Before any sign-in the provider must answer with an empty cursor, not null; getCount on
        // a null cursor would throw instead of failing the assertion.
        try (Cursor anonymous = app.getContentResolver().query(user, null, null, null, null)) {
            assertEquals(0, anonymous.getCount());
        }
        TestApp.signIn("ada", "lovelace1");
        // After sign-in the same query must give one row carrying the signed-in user's username
        // and uid columns.
        try (Cursor signedIn = app.getContentResolver().query(user, null, null, null, null)) {
            assertTrue(signedIn.moveToFirst());
            assertEquals("ada", signedIn.getString(signedIn.getColumnIndex("username")));
            assertEquals("1001", signedIn.getString(signedIn.getColumnIndex("uid")));
        }
    }


    /**
     * The titles the test server serves as the user's cover stories; widgetStory only accepts a
     * widget text that is one of these, so labels and other widget texts never count as a story.
     */
    private static final List<String> COVER_STORIES = Arrays.asList("A new kind of crystal grows in orbit", "The river delta from above", "Launch of the survey telescope", "Why Saturn's rings are young",
            "Jupiter and its moons after dusk", "Inside the new observatory");

    @After
    public void forgetTheWidgetManager() {
        // The widget manager keeps its instance in a static field that outlives the app each test
        // starts; clearing it after each test stops the next test from working with this app's
        // manager.
        ReflectionHelpers.setStaticField(FlipboardWidgetManager.class, "instance", null);
    }

    /** Places a widget on the home screen of a fresh app: the widget manager lives as long as the app's process. */
    private static int addWidget(AppWidgetManager widgets) {
        // Cleared here as well, so the widget's first update makes a manager for the current app
        // rather than one left behind by an earlier test.
        ReflectionHelpers.setStaticField(FlipboardWidgetManager.class, "instance", null);
        // createWidget installs a medium widget showing a placeholder layout; the app replaces
        // those views when it runs its first update, which widgetStory drives.
        return shadowOf(widgets).createWidget(FlipboardWidgetMedium.class, R.layout.widget_placeholder);
    }

    /** Runs the widget updates the app asks for, as the system would, until the widget shows a story that the condition takes. */
    private String widgetStory(AppWidgetManager widgets, int id, java.util.function.Predicate<String> condition) throws Exception {
        AtomicReference<String> shown = new AtomicReference<>();
        // Each poll runs the next service intent the app asked for, if there is one, then reads
        // the widget's current views; polling stops once a visible text is a cover story that
        // passes the condition, and when several pass, the last one in layout order is kept.
        TestApp.waitFor(() -> {
            Intent update = shadowOf((Application) app).getNextStartedService();
            if (update != null) {
                // Each update intent runs in a newly built UpdateService, and
                // getNextStartedService takes the intent off the queue, so every requested update
                // runs exactly once.
                Robolectric.buildService(FlipboardWidget.UpdateService.class, update).create().startCommand(0, 1);
            }
            for (String text : TestApp.texts(shadowOf(widgets).getViewFor(id))) {
                if (COVER_STORIES.contains(text) && condition.test(text)) {
                    shown.set(text);
                }
            }
            return shown.get() != null;
        });
        return shown.get();
    }

    @Test
    public void widgetShowsTheUsersStories() throws Exception {
        TestApp.signIn("ada", "lovelace1");
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        int id = addWidget(widgets);
        // Any cover story passes; the call only waits until the widget is filled before it is
        // tapped.
        widgetStory(widgets, id, story -> true);

        // A tap on the widget's root view must start the detail screen on the cover-stories
        // section, read back from the application's started-activity queue.
        shadowOf(widgets).getViewFor(id).findViewById(R.id.widget).performClick();
        Intent opened = shadowOf((Application) app).getNextStartedActivity();
        assertEquals("flipboard.activities.DetailActivity", opened.getComponent().getClassName());
        assertEquals("auth/flipboard/coverstories", opened.getStringExtra("sid"));
    }

    @Test
    public void widgetsNextButtonShowsAnotherStory() throws Exception {
        TestApp.signIn("ada", "lovelace1");
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        int id = addWidget(widgets);
        String first = widgetStory(widgets, id, story -> true);

        shadowOf(widgets).getViewFor(id).findViewById(R.id.widget_chevron_next).performClick();
        // The condition rejects the first story, so this returns only once an update after the
        // next-button tap shows a different cover story, and times out after 15 s otherwise.
        widgetStory(widgets, id, story -> !story.equals(first));
    }

    @Test
    public void flipOnEachOfTwoWidgetsSharesItsOwnStory() throws Exception {
        TestApp.signIn("ada", "lovelace1");
        // the flip button shows for a user with a magazine, on a widget of medium size
        TestApp.waitFor(() -> !FlipboardManager.instance.currentUser.getMagazines().isEmpty());
        // addWidget resets the manager, so the second widget is created directly through the
        // shadow instead: going through addWidget would throw away the manager the first widget
        // made.
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        int first = addWidget(widgets);
        int second = shadowOf(widgets).createWidget(FlipboardWidgetMedium.class, R.layout.widget_placeholder);
        // A minimum size of 250 by 180 makes each widget medium-sized, as the flip button needs;
        // both widgets get the same options.
        Bundle medium = new Bundle();
        medium.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 250);
        medium.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 180);
        widgets.updateAppWidgetOptions(first, medium);
        widgets.updateAppWidgetOptions(second, medium);
        String shownFirst = widgetStory(widgets, first, story -> true);
        // Only the second widget is advanced, so the two widgets show different stories and each
        // flip tap has to share its own widget's story.
        shadowOf(widgets).getViewFor(second).findViewById(R.id.widget_chevron_next).performClick();
        String shownSecond = widgetStory(widgets, second, story -> !story.equals(shownFirst));

        for (int id : new int[] {first, second}) {
            String shown = id == first ? shownFirst : shownSecond;
            // Each flip tap must start an activity whose EXTRA_TEXT is the source URL of the cover
            // story with that widget's title; findFirst().get() throws if no cover story has that
            // title.
            shadowOf(widgets).getViewFor(id).findViewById(R.id.flipit).performClick();
            assertEquals(FlipboardManager.instance.currentUser.coverStories.items.stream().filter(item -> shown.equals(item.title)).findFirst().get().getSourceURL(),
                    shadowOf((Application) app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void signedOutWidgetsTapOpensTheApp() throws Exception {
        // Nothing signs in here: only the config is loaded, so the widget has no user behind it.
        TestApp.waitFor(() -> FlipboardManager.instance.isConfigLoaded());
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        int id = addWidget(widgets);
        // the system runs the update the widget asks for, which shows the sample of a widget without a user
        TestApp.waitFor(() -> {
            Intent update = shadowOf((Application) app).getNextStartedService();
            if (update != null) {
                Robolectric.buildService(FlipboardWidget.UpdateService.class, update).create().startCommand(0, 1);
            }
            // Polling ends once an update has put a view with id widget into the widget, since the
            // tap below needs that view.
            return shadowOf(widgets).getViewFor(id).findViewById(R.id.widget) != null;
        });

        shadowOf(widgets).getViewFor(id).findViewById(R.id.widget).performClick();
        Intent opened = shadowOf((Application) app).getNextStartedActivity();
        // Signed out, the tap opens the app through LaunchActivity, marked with launch_from set to
        // widget, instead of opening a story.
        assertEquals("flipboard.activities.LaunchActivity", opened.getComponent().getClassName());
        assertEquals("widget", opened.getStringExtra("launch_from"));
    }

    @Test
    public void daydreamShowsAStoryThatOpensTheApp() throws Exception {
        TestApp.signIn("ada", "lovelace1");
        // buildService makes the dream as a plain service, so it has no window until the line
        // below sets one by reflection; without that window, getWindow().getDecorView() would have
        // nothing to show the story in.
        FlipboardDream dream = Robolectric.buildService(FlipboardDream.class).create().get();
        // the system gives a dream its window, then attaches it and starts dreaming
        ReflectionHelpers.setField(dream, "mWindow", ReflectionHelpers.callConstructor(Class.forName("com.android.internal.policy.PhoneWindow"), ReflectionHelpers.ClassParameter.from(Context.class, dream)));
        dream.onAttachedToWindow();
        dream.onDreamingStarted();
        View screen = dream.getWindow().getDecorView();
        // The dream loads its stories asynchronously; once the first cover story's title shows,
        // the image container below is filled in.
        TestApp.waitFor(() -> TestApp.texts(screen).contains("A new kind of crystal grows in orbit"));

        screen.findViewById(R.id.image_container).performClick();
        Intent launch = shadowOf((Application) app).getNextStartedActivity();
        assertEquals("flipboard.activities.LaunchActivity", launch.getComponent().getClassName());
        // The item extra carries the story id sci-1, so the app starts on that story instead of on
        // its home.
        assertEquals("sci-1", launch.getStringExtra("item"));
        dream.onDreamingStopped();
    }

    @Test
    public void notificationsTabListsWhatHappenedToTheUser() throws Exception {
        TestApp.signIn("ada", "lovelace1");
        // Built through a controller rather than TestApp.start so the test keeps hold of its
        // lifecycle and can pause, stop and destroy the activity at the end.
        ActivityController<MainActivity> tab = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("key_start_tab", 3)).setup();
        Activity home = tab.get();

        // ben follows ada
        TestApp.waitFor(() -> TestApp.texts(home.getWindow().getDecorView()).contains("Ben Rider is now following you"));
        // click walks up from the matching text to its nearest clickable ancestor, or to its row
        // in a list, and taps that.
        TestApp.click(home.getWindow().getDecorView(), "Ben Rider is now following you");

        // The follow row opens the profile section of the user who followed, identified by uid
        // 1002.
        assertEquals("flipboard/user%2F1002", shadowOf(home).getNextStartedActivity().getStringExtra("sid"));
        // the list asks for more while it is shown: the user leaves it
        tab.pause().stop().destroy();
    }

    @Test
    public void partnerAppGetsALibraryFeedsItems() throws Exception {
        TestApp.signIn("ada", "lovelace1");
        // onBind returns the service's binder; wrapping it in a Messenger lets the test send
        // messages the way a partner app would.
        Messenger flipboard = new Messenger(Robolectric.buildService(MessengerService.class).create().get().onBind(new Intent()));
        List<Bundle> replies = new ArrayList<>();
        // Replies are handled on the main looper, which waitFor idles between polls, so the
        // handler fills replies while the test waits.
        Messenger partner = new Messenger(new Handler(Looper.getMainLooper(), message -> replies.add(message.getData())));
        // The first message carries the partner's Messenger in replyTo and is sent before the feed
        // request.
        Message register = Message.obtain(null, 1);
        register.replyTo = partner;
        flipboard.send(register);
        flipboard.send(libraryFeedUpdate(partner));
        TestApp.waitFor(() -> !replies.isEmpty());
        // The first reply's result flag must be true, showing that the feed request succeeded.
        assertTrue(replies.get(0).getBoolean("result"));

        // The provider is queried with the same four values as the request, passed as selection
        // arguments; its first row must be the first cover story's title.
        try (Cursor items = app.getContentResolver().query(Uri.parse("content://flipboard.remoteservice.feeds/feeditems"), null, null, new String[] {"news", "en", "US", "TEXT"}, null)) {
            assertTrue(items.moveToFirst());
            assertEquals("A new kind of crystal grows in orbit", items.getString(items.getColumnIndex("title")));
        }
    }

    /** A partner app's request for the library's news feed in English for the US, answered to replyTo. */
    private static Message libraryFeedUpdate(Messenger replyTo) {
        // The request message likewise carries replyTo; the four bundle keys select the feed by
        // category, language, country and content type.
        Message update = Message.obtain(null, 3);
        update.replyTo = replyTo;
        Bundle feed = new Bundle();
        feed.putString("categoryId", "news");
        feed.putString("language", "en");
        feed.putString("country", "US");
        feed.putString("contentType", "TEXT");
        update.setData(feed);
        return update;
    }

    @Test
    public void onlyThePartnerAppThatAsksGetsTheAnswer() throws Exception {
        TestApp.signIn("ada", "lovelace1");
        Messenger flipboard = new Messenger(Robolectric.buildService(MessengerService.class).create().get().onBind(new Intent()));
        List<Bundle> asked = new ArrayList<>(), other = new ArrayList<>();
        Messenger partner = new Messenger(new Handler(Looper.getMainLooper(), message -> asked.add(message.getData())));
        Messenger bystander = new Messenger(new Handler(Looper.getMainLooper(), message -> other.add(message.getData())));
        // Both clients send the same first message, the bystander first, so the partner is also
        // the last one registered when the request arrives.
        for (Messenger client : new Messenger[] {bystander, partner}) {
            Message register = Message.obtain(null, 1);
            register.replyTo = client;
            flipboard.send(register);
        }
        flipboard.send(libraryFeedUpdate(partner));
        TestApp.waitFor(() -> !asked.isEmpty());
        assertTrue(other.isEmpty());
    }

    @Test
    public void facebookLinkOpensItsSection() throws Exception {
        // No sign-in is needed: the handler turns the incoming web address into a resolve section
        // id, starts the section screen and finishes itself.
        Activity handler = TestApp.start(FacebookDeepLinkHandler.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/story")));

        Intent opened = shadowOf(handler).getNextStartedActivity();
        assertEquals("flipboard.activities.SectionActivity", opened.getComponent().getClassName());
        // The address is encoded once into its url segment and again in the sid, so ':' shows up
        // as %253A and each '/' as %252F.
        assertEquals("resolve/flipboard/url%2Fhttps%253A%252F%252Fexample.org%252Fstory", opened.getStringExtra("sid"));
        assertTrue(handler.isFinishing());
    }

    @Test
    public void briefingAsksAUserWithoutAccountToCreateOne() throws Exception {
        // With nobody signed in, the shim hands off to account creation; follow starts whatever
        // activity the shim started, so its class can be checked.
        Activity shim = TestApp.start(BriefingProfileShim.class, new Intent(app, BriefingProfileShim.class).putExtra("page_type", 1));

        Activity next = TestApp.follow(shim);
        assertEquals("flipboard.activities.CreateAccountActivity", next.getClass().getName());
    }

    @Test
    public void samsungStreamHandsTheAppItsUser() throws Exception {
        TestApp.waitFor(() -> FlipboardManager.instance.isConfigLoaded());
        // The broadcast names the receiver class explicitly and carries another user's uid and
        // tuuid, which the app then takes as its own user.
        app.sendBroadcast(new Intent(app, SstreamBroadcastReceiver.class).putExtra("uid", "1002").putExtra("tuuid", "tuuid-of-ben"));

        // Switching users happens asynchronously, so the test waits for a section that user has
        // before it checks the user id and that the first launch is over.
        TestApp.waitFor(() -> FlipboardManager.instance.currentUser.findSection("flipboard/topic%2Fcycling") != null);
        assertEquals("1002", FlipboardManager.instance.currentUser.userId);
        assertFalse(FlipboardManager.instance.isFirstLaunch());
    }

    @Test
    public void signedInDeviceRegistersForPush() throws Exception {
        // the device lets the app take push messages, as its manifest asks
        shadowOf((Application) app).grantPermissions("com.google.android.c2dm.permission.RECEIVE");
        TestApp.signIn("ada", "lovelace1");
        // Registration arrives as started services: each poll runs the next one that has an action
        // through the push intent service, and polling ends once the registrar reports that the
        // server has the registration.
        TestApp.waitFor(() -> {
            Intent registration = shadowOf((Application) app).getNextStartedService();
            if (registration != null && registration.getAction() != null) {
                Robolectric.buildIntentService(FlipboardGCMIntentService.class, registration).create().startCommand(0, 1);
            }
            return GCMRegistrar.isRegisteredOnServer(app);
        });
    }

    /**
     * A push for uid 1001 whose group extra is JSON giving the type followedYou and the actor's
     * name and uid; the name is put into the JSON unescaped, so it must not contain a quote.
     */
    private static Intent followedBy(String name, int uid) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("uid", "1001")
                .putExtra("group", "{\"type\": \"followedYou\", \"actor\": {\"name\": \"" + name + "\", \"uid\": " + uid + "}}");
    }

    @Test
    public void followsGroupInOneNotificationUntilItIsSwipedAway() throws Exception {
        TestApp.signIn("ada", "lovelace1");
        FlipboardGCMIntentService service = Robolectric.buildIntentService(FlipboardGCMIntentService.class).create().get();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Two follows arrive one after the other, and the wait holds until they show as a single
        // notification titled with both names, using the two-name string.
        service.onStartCommand(followedBy("Ben Rider", 1002), 0, 1);
        service.onStartCommand(followedBy("Cleo Writer", 1003), 0, 2);
        String both = app.getString(R.string.notification_title_followed_two, "Ben Rider", "Cleo Writer");
        TestApp.waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1
                && both.equals(String.valueOf(shadowOf(notifications).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE))));

        // Sending the delete intent does what a swipe does; after it, a new follow must show alone
        // under the one-name title, proving the grouped follows were forgotten.
        shadowOf(notifications).getAllNotifications().get(0).deleteIntent.send();
        TestApp.waitFor(() -> shadowOf(notifications).getAllNotifications().isEmpty());
        service.onStartCommand(followedBy("Cleo Writer", 1003), 0, 3);
        String alone = app.getString(R.string.notification_title_followed, "Cleo Writer");
        TestApp.waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty()
                && alone.equals(String.valueOf(shadowOf(notifications).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE))));
    }

    @Test
    public void followSwipedAwayAfterALaterShareIsTakenBack() throws Exception {
        TestApp.signIn("ada", "lovelace1");
        FlipboardGCMIntentService service = Robolectric.buildIntentService(FlipboardGCMIntentService.class).create().get();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        service.onStartCommand(followedBy("Ben Rider", 1002), 0, 1);
        Intent share = followedBy("Cleo Writer", 1003);
        // The same JSON with the type sharedWithYou makes the second push a share, which is kept
        // apart from the follow, so two notifications show.
        service.onStartCommand(share.putExtra("group", share.getStringExtra("group").replace("followedYou", "sharedWithYou")), 0, 2);
        String ben = app.getString(R.string.notification_title_followed, "Ben Rider");
        TestApp.waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 2);

        // the follow is swiped away after the share came
        for (Notification shown : shadowOf(notifications).getAllNotifications()) {
            // Only the follow's notification, found by its one-name title, has its delete intent
            // sent.
            if (ben.equals(String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                shown.deleteIntent.send();
            }
        }
        // the app hears of it and takes the follow back, leaving the share
        TestApp.waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1);
    }

    @Test
    public void pushWithAnExpiryIsTakenBackWhenItExpires() throws Exception {
        TestApp.signIn("ada", "lovelace1");
        // An hour from now in epoch milliseconds, passed as the string extra expireAt.
        long expiry = System.currentTimeMillis() + 3600000;
        Robolectric.buildIntentService(FlipboardGCMIntentService.class).create().get().onStartCommand(pushMessage("1001").putExtra("expireAt", String.valueOf(expiry)), 0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        TestApp.waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // the notification is shown as it is built, and its expiry set after
        TestApp.waitFor(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
        // getNextScheduledAlarm removes the alarm from the queue; its trigger time must equal the
        // expiry exactly, and sending its operation does what the alarm firing would.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(expiry, alarm.triggerAtTime);
        alarm.operation.send();
        TestApp.waitFor(() -> shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void twoPushesWithAnExpiryAreEachTakenBack() throws Exception {
        TestApp.signIn("ada", "lovelace1");
        long expiry = System.currentTimeMillis() + 3600000;
        // The second push expires a minute after the first, and each push goes through its own
        // service instance; the wait below needs two notifications and two alarms.
        for (long expireAt : new long[] {expiry, expiry + 60000}) {
            Robolectric.buildIntentService(FlipboardGCMIntentService.class).create().get().onStartCommand(pushMessage("1001").putExtra("expireAt", String.valueOf(expireAt)), 0, 1);
        }
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        TestApp.waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 2 && shadowOf(alarms).getScheduledAlarms().size() == 2);
        // getScheduledAlarms leaves the alarms in place; both operations are sent, and together
        // they must take back both notifications.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            alarm.operation.send();
        }
        TestApp.waitFor(() -> shadowOf(notifications).getAllNotifications().isEmpty());
    }

    /** Starts what Android starts for a link that another app opens: the one activity whose intent filters take it. */
    private Activity openLink(String link) throws Exception {
        // The BROWSABLE category restricts the match to filters that accept links from other apps;
        // exactly one activity must take the link, and the intent is pointed at that class before
        // TestApp.open starts it.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        List<android.content.pm.ResolveInfo> handlers = app.getPackageManager().queryIntentActivities(view, 0);
        assertEquals(1, handlers.size());
        return TestApp.open(view.setClassName(app, handlers.get(0).activityInfo.name));
    }

    @Test
    public void shortLinkOpensTheSectionItStandsFor() throws Exception {
        TestApp.signIn("ada", "lovelace1");
        Activity handler = openLink("https://flip.it/space");

        // The short link is resolved before anything starts, so the test waits for a started
        // activity; peek leaves it in the queue for the next line to read.
        TestApp.waitFor(() -> shadowOf(handler).peekNextStartedActivity() != null);
        assertEquals("flipboard/topic%2Fspace", shadowOf(handler).getNextStartedActivity().getStringExtra("sid"));
    }

    @Test
    public void emailLinkOpensTheSectionItNames() throws Exception {
        TestApp.signIn("ada", "lovelace1");
        // a link of an email campaign: its path starts with the email path prefix (/email/), its section_url names the section
        Activity handler = openLink("https://flipboard.com/email/daily?utm_source=email&utm_medium=daily&part=top&section_url="
                + Uri.encode("flipboard://showsection/flipboard%2Ftopic%252Fspace"));

        TestApp.waitFor(() -> shadowOf(handler).peekNextStartedActivity() != null);
        assertEquals("flipboard/topic%2Fspace", shadowOf(handler).getNextStartedActivity().getStringExtra("sid"));
    }

    @Test
    public void daydreamSettingsLetTheDreamAlwaysFetch() throws Exception {
        Activity settings = TestApp.start(FlipboardDreamSettings.class, new Intent(app, FlipboardDreamSettings.class));
        // Taps the auto-update-on-Wi-Fi row, then the always entry in the dialog it opens; the
        // choice must be saved and also shown in the row's text.
        TestApp.click(settings.getWindow().getDecorView(), app.getString(R.string.settings_daydream_auto_update_wifi));
        TestApp.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.settings_daydream_auto_update_always));

        assertEquals(FlipboardDreamSettings.UpdateType.ALWAYS, FlipboardDreamSettings.loadUpdateType());
        assertTrue(TestApp.texts(settings.getWindow().getDecorView()).contains(app.getString(R.string.settings_daydream_auto_update_always)));
    }

    @Test
    public void samsungStoryLinkOpensTheStory() throws Exception {
        TestApp.signIn("ada", "lovelace1");
        // A story link in the stream scheme, whose source query parameter names the section with
        // its slash encoded once more.
        Activity handler = openLink("sstream://storyitem/sci-4?source=flipboard%2Ftopic%252Fscience");

        // TestApp.open idles the main looper after setup, so an activity the handler starts during
        // setup is already queued and needs no wait.
        Intent opened = shadowOf(handler).getNextStartedActivity();
        assertEquals("flipboard/topic%2Fscience", opened.getStringExtra("sid"));
        assertEquals("sci-4", opened.getStringExtra("extra_current_item"));
        // the section is not loaded yet: the story page loads it, then shows the story's magazine page
        View root = TestApp.open(opened).getWindow().getDecorView();
        // The story page adds a WebView once the section has loaded; its last loaded URL must be
        // the story's article on the test server in the phone magazine format.
        TestApp.waitFor(() -> !TestApp.views(root, android.webkit.WebView.class).isEmpty());
        assertEquals(TestApp.server.baseUrl() + "/article/sci-4?format=flipmag&formFactor=phone", shadowOf(TestApp.views(root, android.webkit.WebView.class).get(0)).getLastLoadedUrl());
    }

    @Test
    public void linksWithoutTheirSectionOrAddressDoNotCrash() throws Exception {
        // openLink asserts that exactly one activity takes each link, so both links below must
        // still be matched by a filter even when parts of them are missing.
        TestApp.signIn("ada", "lovelace1");
        // a story link that names no section still opens the story page
        assertEquals("sci-4", shadowOf(openLink("sstream://storyitem/sci-4")).getNextStartedActivity().getStringExtra("extra_current_item"));
        // a link to open an address that names none opens nothing
        assertEquals(null, shadowOf(openLink("flipboard://openurl")).getNextStartedActivity());
    }

    @Test
    public void appInstalledFromALinkOpensItOnItsFirstLaunch() throws Exception {
        TestApp.waitFor(() -> FlipboardManager.instance.isConfigLoaded());
        // the link the app store handed on with the install, as ReferredHandler keeps it once lengthened
        FlipboardManager.instance.preferences.edit().putString("key_playstore_flipit_redirect",
                "{\"success\": true, \"result\": {\"type\": \"url\", \"url\": \"flipboard://showsection/flipboard%2Ftopic%252Fspace\", \"link\": \"https://flip.it/space\"}}").apply();

        // On the first launch LaunchActivity reads the saved answer, opens the section its url
        // names, and removes the preference so that later launches do not open it again.
        Intent opened = shadowOf(TestApp.start(LaunchActivity.class, null)).getNextStartedActivity();
        assertEquals("flipboard.activities.SectionActivity", opened.getComponent().getClassName());
        assertEquals("flipboard/topic%2Fspace", opened.getStringExtra("sid"));
        assertFalse(FlipboardManager.instance.preferences.contains("key_playstore_flipit_redirect"));
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void widgetSetToUpdateHourlyRefreshesOnItsAlarm() throws Exception {
        TestApp.signIn("ada", "lovelace1");
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        int id = addWidget(widgets);
        widgetStory(widgets, id, story -> true);
        // The settings screen's Widget updates row opens a dialog, and the second entry of the
        // widget-update choices is picked from it.
        SettingsActivity settings = TestApp.start(SettingsActivity.class, null);
        TestApp.click(settings.getWindow().getDecorView(), "Widget updates");
        TestApp.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), settings.getResources().getStringArray(R.array.pref_widget_updates)[1]);

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // That choice schedules a repeating alarm whose interval is one hour, 3 600 000 ms.
        assertEquals(3600000, alarm.interval);
        // Clears the services queued by the earlier widget updates, so the wait below only sees a
        // start caused by the alarm.
        shadowOf((Application) app).clearStartedServices();
        alarm.operation.send();
        // the cover stories are fetched again and the widget redrawn with them
        TestApp.waitFor(() -> shadowOf((Application) app).peekNextStartedService() != null);
    }

    @Test
    public void widgetIntervalKeptInSecondsReadsTheSameEachTime() throws Exception {
        // fifteen minutes, kept in seconds as the widget settings once kept it
        FlipboardWidgetManager.getPreferences(app).edit().putInt("widget_updates", 900).commit();
        // The stored 900 is read as seconds and returned as 900 000 ms; the second call must give
        // the same answer, so the first read must not leave a value that reads differently
        // afterwards.
        assertEquals(900000L, FlipboardWidgetManager.getInstance().getUpdateInterval());
        assertEquals(900000L, FlipboardWidgetManager.getInstance().getUpdateInterval());
    }

    @Test
    public void leftFirstLaunchIsRemindedOfByANotification() throws Exception {
        TestApp.waitFor(() -> FlipboardManager.instance.isConfigLoaded());
        // Both activities are built through controllers rather than TestApp.start so that the test
        // can tear them down, as leaving the app would.
        ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class).setup();
        Intent next = shadowOf(launch.get()).getNextStartedActivity();
        ActivityController<? extends Activity> firstLaunch = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        // the user leaves the app before finishing the first launch
        firstLaunch.pause().stop().destroy();
        launch.pause().stop().destroy();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Leaving the first launch unfinished schedules a reminder alarm; sending its operation
        // posts a notification whose content intent carries the reminder flag.
        TestApp.waitFor(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);

        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        TestApp.waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.first_launch_reminder_message), String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertTrue(shadowOf(shown.contentIntent).getSavedIntent().getBooleanExtra("extra_from_reminder_notification", false));
    }
}
