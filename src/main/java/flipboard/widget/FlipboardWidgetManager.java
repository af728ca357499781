/*
 * Keeps the app-wide widget state: the current user's cover stories section, a filtered and
 * shuffled list of WidgetItem built from it, each widget's position in that list, the widget count
 * and the refresh alarm. It is a lazily created singleton that observes the section, the
 * FlipboardManager and the NetworkManager. When the section finishes an update, items are rebuilt,
 * every Small and Medium widget is sent an update broadcast and the repeating alarm is set again.
 * FlipboardWidget.UpdateService reads items and itemPositions directly and moves positions, while
 * loadItems rebuilds both under this object's lock.
 */
package flipboard.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.SparseIntArray;

import flipboard.app.FlipboardApplication;
import flipboard.io.NetworkManager;
import flipboard.model.FeedItem;
import flipboard.service.FeedItemHelper;
import flipboard.service.FlipboardManager;
import flipboard.service.HockeyCrashListener;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.Observer;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.hockeyapp.android.ExceptionHandler;
import android.content.BroadcastReceiver;
import android.text.TextUtils;
import flipboard.service.FeedUpdateTask;

public final class FlipboardWidgetManager implements Observer {
	static final Log log = Log.get("widget");
	static FlipboardWidgetManager instance;
	/**
	 * Set when a widget was drawn while offline; FlipboardWidgetManager$2 clears it and redraws
	 * once the network is back.
	 */
	boolean needsRefresh;
	/**
	 * A value of -1 means not yet counted. The count is persisted under widget_count, and the key
	 * is removed at zero, so a new instance reads -1 again and recounts.
	 */
	int widgetCount = -1;
	final Context context;
	Section section;
	final SharedPreferences prefs;
	ArrayList<WidgetItem> items;
	/**
	 * Maps a widget id to its index in items; ids with no entry read as 0.
	 */
	SparseIntArray itemPositions;
	/**
	 * Set by an EXCEPTION message and consumed by the next END_UPDATE, which then skips rebuilding
	 * items but still redraws the widgets and reschedules the alarm.
	 */
	boolean sectionFailed;

	@Override
	public final void onNotify(Object source, Object message, Object value) {
		Section section = (Section)source;
		Section.Message m = (Section.Message)message;
		log.debug("section update: %s -> %s, status=%s", section, m, Boolean.valueOf(this.sectionFailed));
		// Messages from any section other than the current one are ignored.
		if(section == this.section) {
			if(m == Section.Message.EXCEPTION) {
				this.sectionFailed = true;
			} else if(m == Section.Message.END_UPDATE) {
				if(this.sectionFailed) {
					this.sectionFailed = false;
				} else if(section.hasItems()) {
					this.loadItems(section);
				}

				this.updateWidgets();
				this.rescheduleAlarm();
			}

		}
	}

	/**
	 * Lazily creates the single instance on the application context; synchronized so that
	 * concurrent first calls build only one.
	 */
	public static synchronized FlipboardWidgetManager getInstance() {
		if(instance == null) {
			instance = new FlipboardWidgetManager(FlipboardApplication.instance);
		}

		return instance;
	}

	private FlipboardWidgetManager(Context context) {
		this.context = context;
		this.prefs = context.getSharedPreferences("widget_state", Context.MODE_PRIVATE);
		this.items = new ArrayList<>();
		this.itemPositions = new SparseIntArray();
		this.widgetCount = this.prefs.getInt("widget_count", -1);
		User user = FlipboardManager.instance.currentUser;
		this.section = user.coverStories;
		// The section listener and item observer are attached only for a user with an id; the
		// FlipboardManager and NetworkManager listeners are added in every case.
		if(user.hasUserId()) {
			this.section.addObserver(this);
			if(!FlipboardManager.instance.currentUser.hasUserId()) {
				if(FlipboardManager.instance.isDebug) {
					ExceptionHandler.saveException(new IllegalStateException("FlipboardWidgetManager tried to get section items for an anonymous user"), new HockeyCrashListener());
				}
			} else {
				// FlipboardWidgetManager$3 is handed to the result of observeItems through c; it
				// either asks the section to load or rebuilds items and redraws.
				this.section.observeItems().subscribe(new FlipboardWidgetManager$3(this));
			}
		}

		FlipboardManager.instance.addObserver(new FlipboardWidgetManager$1(this));
		NetworkManager.instance.addListener(new FlipboardWidgetManager$2(this));
	}

	/**
	 * Only FlipboardWidgetSmall and FlipboardWidgetMedium providers are counted; for example, 2
	 * small and 1 medium widget save a count of 3.
	 */
	final void countWidgets() {
		Class[] classes = new Class[]{FlipboardWidgetSmall.class, FlipboardWidgetMedium.class};
		int count = 0;

		for(int n = 0; n < classes.length; ++n) {
			Class clazz = classes[n];
			count += AppWidgetManager.getInstance(this.context).getAppWidgetIds(new ComponentName(this.context, clazz)).length;
		}

		this.saveWidgetCount(count);
	}

	/**
	 * Clamps negative counts to 0 and writes the preferences only when the count changes.
	 */
	private void saveWidgetCount(int count) {
		if(count < 0) {
			count = 0;
		}

		if(this.widgetCount != count) {
			log.debug("widget count=%d", new Object[]{Integer.valueOf(count)});
			this.widgetCount = count;
			if(count == 0) {
				this.prefs.edit().remove("widget_count").apply();
			} else {
				this.prefs.edit().putInt("widget_count", count).apply();
			}
		}

	}

	static boolean isUserSignedIn() {
		return FlipboardManager.instance.currentUser.isValidUser();
	}

	/**
	 * Sends one APPWIDGET_UPDATE broadcast per widget id, each aimed at its own provider class
	 * with a one-element appWidgetIds array, then stores and returns the number sent.
	 */
	public final int updateWidgets() {
		Class[] classes = new Class[]{FlipboardWidgetSmall.class, FlipboardWidgetMedium.class};
		int count = 0;

		for(int n = 0; n < classes.length; ++n) {
			Class clazz = classes[n];
			int[] ids = AppWidgetManager.getInstance(this.context).getAppWidgetIds(new ComponentName(this.context, clazz));

			for(int id : ids) {
				log.debug("update widget %s, %d", clazz.getName(), Integer.valueOf(id));
				Intent updateIntent = new Intent(this.context, clazz);
				updateIntent.putExtra("appWidgetIds", new int[]{id});
				updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
				this.context.sendBroadcast(updateIntent);
				++count;
			}
		}

		this.saveWidgetCount(count);
		return count;
	}

	/**
	 * Calls getItems on the section for its side effect before returning it; the result may be
	 * null.
	 */
	public final synchronized Section getSection() {
		if(this.section != null) {
			this.section.getItems();
		}

		return this.section;
	}

	// Flattens groups so that only single items are collected.
	private static void collectItems(List<FeedItem> items, List<FeedItem> list) {
		for(FeedItem item : list) {
			if(item.isGroup()) {
				collectItems(items, item.items);
			} else {
				items.add(item);
			}
		}

	}

	public final boolean hasItems() {
		return !this.items.isEmpty();
	}

	/**
	 * Counts the widgets again after one was added or removed, and sets the refresh alarm anew.
	 */
	public final void refresh() {
		this.countWidgets();
		this.rescheduleAlarm();
	}

	/**
	 * Whether any Small or Medium widget is on the home screen (counted on first use).
	 */
	public static boolean hasWidgets() {
		FlipboardWidgetManager manager = getInstance();
		if(manager.widgetCount == -1) {
			manager.countWidgets();
		}

		return manager.widgetCount > 0;
	}

	/**
	 * Starts the refresh alarm for an interval just chosen (already saved as widget_updates), first
	 * firing one interval from now.
	 */
	public final void setUpdateInterval(int interval) {
		this.resetAlarm(interval);
	}

	/**
	 * Rebuilds items from scratch and clears every widget's position, so all widgets restart at
	 * index 0 of the new list. Group items are flattened first, and the scan stops as soon as
	 * maxNumberWidgetItems usable items are kept. The kept items are then shuffled, so their order
	 * changes on every load.
	 */
	public final synchronized void loadItems(Section section) {
		this.items.clear();
		this.itemPositions.clear();
		int maxCount = FlipboardManager.instance.getConfigSetting().maxNumberWidgetItems;
		List<FeedItem> all = new ArrayList<>();
		List<FeedItem> sectionItems = section.items;
		if(sectionItems != null) {
			collectItems(all, sectionItems);
			int itemSize = all.size();
			boolean done = false;

			for(int index = 0; index < itemSize && !done; ++index) {
				FeedItem item = all.get(index);
				if(FeedItemHelper.isValidItem(item)) {
					// Only items passing FeedItemHelper.isValidItem are wrapped; the
					// hidden-on-cover exclusion applies only while the config setting
					// useHideOnCoverForWidget is on.
					WidgetItem wi = new WidgetItem(item);
					// Skip hidden, nsfw, imageless and muted items
					boolean excluded = wi.feedItem.hideOnCover && FlipboardManager.instance.getConfigSetting().useHideOnCoverForWidget;
					excluded = excluded || wi.feedItem.nsfw != 0;
					excluded = excluded || wi.feedItem.getImage() == null;
					User user = FlipboardManager.instance.currentUser;
					excluded = excluded || user != null && user.isItemMuted(wi.feedItem, "auth/flipboard/coverstories");
					if(!excluded) {
						// An album qualifies through its first child's image. Either way the width
						// must be strictly over 200, so a 200-pixel image is rejected and a
						// 201-pixel one accepted, and the WidgetItem must have an image.
						boolean albumUsable = wi.feedItem.isAlbum() && wi.feedItem.items != null && !wi.feedItem.items.isEmpty() && wi.feedItem.items.get(0).getImage() != null && wi.feedItem.items.get(0).getImage().original_width > 200 && wi.image != null;
						boolean imageUsable = wi.feedItem.getImage().original_width > 200 && wi.image != null && wi.feedItem.nsfw == 0;

						if(imageUsable || albumUsable) {
							this.items.add(wi);
							done = this.items.size() >= maxCount;
						}
					}
				}
			}

			Collections.shuffle(this.items);
		}

	}

	/**
	 * Reads widget_updates, which defaults to -1. A positive value below 3,600,000 is taken as
	 * seconds and multiplied by 1000. It is saved back only when the result is no longer below
	 * 3,600,000, so 3600 becomes 3,600,000, while 900 stays saved and reads as 900,000 each time.
	 * Zero or a negative value means no periodic refresh.
	 */
	public final long getUpdateInterval() {
		int interval = this.prefs.getInt("widget_updates", -1);
		if(interval > 0 && (long)interval < 3600000L) {
			interval *= 1000;
			if((long)interval >= 3600000L) {
				this.prefs.edit().putInt("widget_updates", interval).apply();
			}
		}

		return (long)interval;
	}

	/**
	 * Uses the same request code and action every time, so the pending intent matches the earlier
	 * one. A positive interval replaces the repeating alarm, first firing delay ms from now on the
	 * elapsed-realtime clock; a non-positive interval cancels the alarm.
	 */
	public final void resetAlarm(long delay) {
		log.info("resetAlarm at %,dms, save=%s");
		AlarmManager am = (AlarmManager)this.context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(this.context, FlipboardWidgetManager.AlarmReceiver.class);
		intent.setAction("widget_alarm_update");
		PendingIntent pi = PendingIntent.getBroadcast(this.context, 8276, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		long refreshInterval = this.getUpdateInterval();
		if(refreshInterval > 0L) {
			am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + delay, refreshInterval, pi);
		} else {
			am.cancel(pi);
		}

	}

	/**
	 * Passes the interval itself as the first delay, so the next alarm comes a full interval from
	 * now.
	 */
	public final void rescheduleAlarm() {
		this.resetAlarm(this.getUpdateInterval());
	}

	/**
	 * Marks the pending activity as widget and submits a tap event carrying the widget type and
	 * tap method from the intent extras; partner id and URL are added only when feedItem is
	 * non-null. The widget extras are then removed from the intent.
	 */
	public static void trackWidgetTap(Intent intent, String section, String target, FeedItem feedItem) {
		FlipboardManager.instance.pendingActivityName = "widget";
		UsageEvent event = UsageEvent.create(UsageEvent.EventAction.tap, UsageEvent.EventCategory.widget).set(UsageEvent.CommonEventData.type, intent.getStringExtra(FlipboardWidget.widgetTypeExtra)).set(UsageEvent.CommonEventData.method, intent.getStringExtra(FlipboardWidget.tapTypeExtra)).set(UsageEvent.CommonEventData.section_id, section).set(UsageEvent.CommonEventData.item_id, target);
		if(feedItem != null) {
			event.set(UsageEvent.CommonEventData.item_partner_id, feedItem.partnerID);
			event.set(UsageEvent.CommonEventData.url, feedItem.sourceURL);
		}

		event.submit();
		intent.removeExtra("launch_from");
		intent.removeExtra(FlipboardWidget.widgetTypeExtra);
		intent.removeExtra(FlipboardWidget.tapTypeExtra);
		intent.removeExtra("extra_opened_from_widget");
	}

	/**
	 * Opens the same widget_state store that the constructor reads.
	 */
	public static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("widget_state", Context.MODE_PRIVATE);
	}

	/*
	 * Handles the widget refresh alarm and any other broadcast with an action, such as boot
	 * completion. When widgets exist and a positive interval is set, it may refresh the cover stories
	 * and then sets the repeating alarm again.
	 */

	public static class AlarmReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        FlipboardWidgetManager.log.debug("FlipboardWidgetManager.onReceive: %s", intent);
	        FlipboardWidgetManager instance = FlipboardWidgetManager.getInstance();
	        String intentAction = intent.getAction();
	        long refreshInterval = instance.getUpdateInterval();
	        // widgetCount stays -1 until counted, for example after the stored key was removed at
	        // zero.
	        if(instance.widgetCount == -1) {
	            instance.countWidgets();
	        }

	        // With no widgets or no interval nothing is done, not even rescheduling.
	        boolean alarmNeeded = instance.widgetCount > 0 && refreshInterval > 0L;
	        if(alarmNeeded && !TextUtils.isEmpty(intentAction)) {
	            long delay = refreshInterval;
	            boolean runUpdate = false;
	            // After boot, the time since the last alarm run decides. With a 3,600,000 ms interval
	            // and a run 1,000,000 ms ago, the next alarm waits 2,600,000 ms; a run 4,000,000 ms
	            // ago makes the refresh run now. A missing timestamp counts as now, giving a
	            // full-interval delay.
	            if(Intent.ACTION_BOOT_COMPLETED.equals(intentAction)) {
	                long currentTime = System.currentTimeMillis();
	                long lastUpdateTime = instance.prefs.getLong("pref_key_last_widget_alarm_update", currentTime);
	                long timeSinceLastUpdate = currentTime - lastUpdateTime;
	                if(timeSinceLastUpdate >= refreshInterval) {
	                    runUpdate = true;
	                } else {
	                    delay = refreshInterval - timeSinceLastUpdate;
	                }
	            }

	            if(runUpdate || "widget_alarm_update".equals(intentAction)) {
	                // The run time is stored before the checks, so a refresh that gets skipped still
	                // counts as a run at the next boot.
	                instance.prefs.edit().putLong("pref_key_last_widget_alarm_update", System.currentTimeMillis()).apply();
	                User user = FlipboardManager.instance.currentUser;
	                long now = System.currentTimeMillis();
	                // The refresh is skipped when the user's last refresh is younger than the
	                // interval, when offline, when feed updates are frozen or on an on-demand mobile
	                // connection.
	                if(now - user.lastRefreshTime < refreshInterval) {
	                    User.log.info("not performing refresh cover stories: only %,d sec since last", new Object[]{Long.valueOf((now - user.lastRefreshTime) / 1000L)});
	                } else if(!NetworkManager.instance.isOnline()) {
	                    User.log.warn("network not connected");
	                } else if(!user.flipboardManager.isFeedUpdateFrozen() && !NetworkManager.instance.isOnDemandMobile()) {
	                    FeedUpdateTask uts = user.flipboardManager.getFlap().createUpdateTask(user, false);
	                    uts.addSection(user.coverStories, null, null);
	                    uts.enqueue();
	                    user.updateRefreshTime();
	                }

	                FlipboardWidgetManager.log.debug("updating cover stories: %s", new Object[]{intent});
	            }

	            instance.resetAlarm(delay);
	        }

	    }
	}
}
