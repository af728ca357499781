package flipboard.widget;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import flipboard.activities.LaunchActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.Log;
import flipboard.util.NavigationHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import android.app.Service;
import android.os.IBinder;
import flipboard.io.NetworkManager;
import flipboard.service.User;
import flipboard.toolbox.rx.SimpleSubscriber;
import flipboard.toolbox.usage.UsageEvent;

public abstract class FlipboardWidget extends AppWidgetProvider {

	static Log log = Log.get("widget");

	private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("EEE hh:mm a");
	private static final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");

	static String widgetTypeExtra = "extra_widget_type";
	static String tapTypeExtra = "extra_widget_tap_type";

	int itemSelection = 0;

	public FlipboardWidget() {
		log.debug("FlipboardWidget: 0x%x", this.hashCode());
	}

	@Override
	public void onEnabled(Context context) {
		log.info("onEnabled");
		super.onEnabled(context);

		FlipboardWidgetManager.getInstance().refresh();
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int i = 0; i < appWidgetIds.length; i++) {
			int id = appWidgetIds[i];
			log.debug("onUpdate, i=%d/%d, id=%d", i, appWidgetIds.length, id);
			Intent intent = new Intent(context, UpdateService.class);
			intent.putExtra("id", id);
			intent.putExtra("widget", getClass().getName());
			intent.putExtra("item_selection", itemSelection);
			context.startService(intent);
			log.debug("onUpdated %d", id);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
		log.debug("onUpdateOptions, id=%d", appWidgetId);
		Intent intent = new Intent(context, UpdateService.class);
		intent.putExtra("id", appWidgetId);
		intent.putExtra("widget", getClass().getName());
		intent.putExtra("item_selection", 0);
		context.startService(intent);
		log.debug("onUpdated %d", appWidgetId);
	}

	@Override
	public void onReceive(Context context, final Intent intent) {
		log.debug("onReceived, %s", intent);

		String action = intent.getAction();
		if ((AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) || ("action_next_item".equals(action)) || ("action_previous_item".equals(action))) {
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

			switch (action) {
				case "action_next_item":
					itemSelection = 2;
					break;
				case "action_previous_item":
					itemSelection = 1;
					break;
				default:
					itemSelection = 0;
					break;
			}

			if (itemSelection != 0) {
				FlipboardWidgetManager manager = FlipboardWidgetManager.getInstance();
				FlipboardWidgetManager.log.info("trySetWidgetRefreshInterval");
				if ((FlipboardWidgetManager.hasWidgets() && !manager.prefs.contains("widget_updates")) || FlipboardManager.instance.shouldShowDataUseDialog) {
					NavigationHelper.openSettings(manager.context, 0, "pref_widget_updates");
				}
			}
		}
		super.onReceive(context, intent);
	}

	@Override
	public void onDisabled(Context context) {
		log.info("onDisabled");
		super.onDisabled(context);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		log.debug("onDeleted, n=%d", appWidgetIds.length);
		for (int i = 0; i < appWidgetIds.length; ++i) {
			log.debug("appWidgetIds[%d]=%d", i, appWidgetIds[i]);
		}
		super.onDeleted(context, appWidgetIds);

		FlipboardWidgetManager.getInstance().refresh();
	}

	static String buildAuthorsText(Section section, Context context) {
		List<String> authors = new ArrayList<String>();

		section.getItems();
		for (FeedItem item : section.items) {
			FeedItem primary = item.getPrimaryItem();
			if (primary != null && primary.authorDisplayName != null) {
				authors.add(primary.authorDisplayName.toUpperCase());
			}

			// Collect up to 5 names: the first 4 are shown, a fifth only signals that there are more.
			if (authors.size() == 5) {
				break;
			}
		}

		StringBuilder b = new StringBuilder();
		int n = Math.min(4, authors.size());
		for (int i = 0; i < n; i++) {
			if (i > 0) {
				b.append('\n');
			}
			b.append(authors.get(i));
		}

		if (authors.size() > 4) {
			b.append('\n').append(context.getResources().getString(R.string.cover_stories_provenance_and_more));
		}

		return b.toString();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static FLWidgetSize getWidgetSize(AppWidgetManager appWidgetManager, int appWidgetId) {
		FLWidgetSize result = FLWidgetSize.Medium;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			Bundle b = appWidgetManager.getAppWidgetOptions(appWidgetId);
			if (b != null) {
				int minWidth = b.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
				int minHeight = b.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
				String manufacturer = Build.MANUFACTURER.toLowerCase();
				String model = Build.MODEL.toLowerCase();

				// These Sony models are always treated as MedLarge, whatever size they report.
				if (manufacturer != null && manufacturer.equals("sony") && model != null &&
						(model.startsWith("c660") || model.startsWith("c650"))) {
					result = FLWidgetSize.MedLarge;
				} else {
					if (minWidth > 380 && minHeight > 420) {
						result = FLWidgetSize.Large;
					} else if (minWidth > 300 && minHeight > 200) {
						result = FLWidgetSize.MedLarge;
					} else if (minHeight < 130) {
						result = FLWidgetSize.Small;
					} else {
						result = FLWidgetSize.Medium;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Formats a timestamp suitable for display in the widget.
	 * @param timestamp Milliseconds since 1970.
	 * @return The time alone if the day of the month matches today's, otherwise the weekday and time.
	 */
	static String formatTimestamp(long timestamp) {
		Date now = new Date();
		Date messageTime = new Date(timestamp);
		String result = null;
		if (now.getDate() != messageTime.getDate()) {
			synchronized (dateTimeFormat) {
				result = dateTimeFormat.format(messageTime);
			}
		} else {
			synchronized (timeFormat) {
				result = timeFormat.format(messageTime);
			}
		}

		return result;
	}

	final RemoteViews bindMainClick(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		RemoteViews rv = createMainViews(context, appWidgetManager, appWidgetId);

		Intent intent = new Intent(context, LaunchActivity.class);
		// A unique action keeps each launch intent distinct from earlier ones.
		intent.setAction("launch" + System.currentTimeMillis());
		intent.putExtra("appWidgetIds", new int[] {appWidgetId});
		intent.putExtra("launch_from", "widget");
		FLWidgetSize widgetSize = getWidgetSize(appWidgetManager, appWidgetId);
		String widgetSizeName = ((widgetSize == FLWidgetSize.Small) ? "small" : ((widgetSize == FLWidgetSize.Large) ? "large" : "medium"));
		intent.putExtra(widgetTypeExtra, widgetSizeName);
		intent.putExtra(tapTypeExtra, "sample");

		rv.setOnClickPendingIntent(R.id.widget, PendingIntent.getActivity(context, 0, intent, 0));
		rv.setViewVisibility(R.id.tagline, View.VISIBLE);
		rv.setViewVisibility(R.id.tap_arrow, View.VISIBLE);

		return rv;
	}

	final RemoteViews bindLogoClick(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		RemoteViews rv = createLogoViews(context, appWidgetManager, appWidgetId);

		FLWidgetSize widgetSize = getWidgetSize(appWidgetManager, appWidgetId);
		String widgetSizeName = ((widgetSize == FLWidgetSize.Small) ? "small" : ((widgetSize == FLWidgetSize.Large) ? "large" : "medium"));
		Intent intent = LaunchActivity.createLaunchIntent(context);
		// Unique action keeps the intent distinct, as in bindMainClick
		intent.setAction("launch" + System.currentTimeMillis());
		intent.putExtra("appWidgetIds", new int[] {appWidgetId});
		intent.putExtra("launch_from", "widget");
		intent.putExtra(widgetTypeExtra, widgetSizeName);
		intent.putExtra(tapTypeExtra, "logo");
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (FlipboardApplication.instance.isTabletLayout)
			intent.putExtra("extra_start_page_index", 1);

		PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_ONE_SHOT);
		rv.setOnClickPendingIntent(R.id.logo, pendingIntent);

		return rv;
	}

	abstract RemoteViews createViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId);

	abstract boolean isDetailed();

	abstract RemoteViews createMainViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId);

	abstract RemoteViews createLogoViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId);

	/*
	 * Builds and pushes the content of one home-screen widget per start request: the intent names the
	 * widget id, the widget class to instantiate and an item_selection of 0 for the current item, 1
	 * for previous or 2 for next. It reads the shared item list and per-widget positions from the
	 * FlipboardWidgetManager singleton and moves the position for previous or next. It then either
	 * chains view-binding steps onto the chosen item's update or draws placeholder views directly. A
	 * null intent or any thrown error goes straight to finishUpdate; every other path ends by
	 * attaching FlipboardWidget$UpdateService$1 to the update chain.
	 */

	public static class UpdateService extends Service {
		/**
		 * Number of start requests received; it is incremented under the service's lock in
		 * onStartCommand and reported in the logs, including by finishUpdate.
		 */
		int startCount;

		@Override
		public void onCreate() {
			FlipboardWidget.log.debug("UpdateService.onCreate 0x%x", Integer.valueOf(this.hashCode()));
		}

		@Override
		public int onStartCommand(Intent intent, int flags, final int startId) {
			synchronized (this) {
				++this.startCount;
			}

			// A null intent carries no widget id, so nothing is drawn and the update is ended at once.
			if(intent == null) {
				FlipboardWidget.log.info("onStartCommand got null intent");
				this.finishUpdate();
			} else {
				// When the extras are absent, id falls back to -1 and item_selection to 0, which shows
				// the current item.
				final int id = intent.getIntExtra("id", -1);
				final String widgetClass = intent.getStringExtra("widget");
				final int itemSelection = intent.getIntExtra("item_selection", 0);

				try {
					// The widget class is chosen by name from the intent; a null or unknown name, or a
					// class that is not a FlipboardWidget, throws and lands in the catch below.
					final FlipboardWidget widget = (FlipboardWidget)Class.forName(widgetClass).newInstance();
					FlipboardWidget.log.debug("UpdateService.onStartCommand, intent=%s, flags=%d, startId=%d, id=%d, count=%d, widget=%s", intent, Integer.valueOf(flags), Integer.valueOf(startId), Integer.valueOf(id), Integer.valueOf(this.startCount), widgetClass);
					AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
					final FlipboardWidgetManager widgetManager = FlipboardWidgetManager.getInstance();
					FlipboardWidget.log.debug("updating: %d, %s", Integer.valueOf(id), widget.getClass().getName());
					// Only next and previous taps are tracked; the size maps Small to small, Large to
					// large and every other size, including MedLarge, to medium.
					if(itemSelection == 2 || itemSelection == 1) {
						FLWidgetSize type = FlipboardWidget.getWidgetSize(appWidgetManager, id);
						String sizeName = (type == FLWidgetSize.Small) ? "small" : (type == FLWidgetSize.Large) ? "large" : "medium";
						String target = (itemSelection == 2) ? "next" : "previous";
						UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.widget).set(UsageEvent.CommonEventData.type, sizeName).set(UsageEvent.CommonEventData.target_id, target).submit();
					}

					rx.Observable update = null;
					User currentUser = FlipboardManager.instance.currentUser;
					// Without a valid user that still has its account, the widget gets its main sample
					// views and update stays null.
					if(currentUser.isValidUser() && !currentUser.isFlipboardAccountMissing()) {
						final Section section = widgetManager.getSection();
						if(section != null) {
							FlipboardWidget.log.debug("section %s, items=%d", section, Integer.valueOf(section.items == null?0:section.items.size()));
						}

						if(widgetManager.hasItems()) {
							WidgetItem item = null;
							if(widgetManager.hasItems()) {
								// SparseIntArray.get returns 0 for an id with no stored position, so a
								// widget seen for the first time, or one whose positions were cleared
								// by loadItems, starts at the first item.
								int next = widgetManager.itemPositions.get(id);
								item = widgetManager.items.get(next);
								FlipboardWidgetManager.log.debug("Getting Item %d for widget-%d: %s", Integer.valueOf(next), Integer.valueOf(id), item.feedItem.getTitle());
							}

							int previous;
							switch(itemSelection) {
							case 0:
								if(item != null) {
									update = rx.Observable.just(item);
								} else {
									FlipboardWidget.log.info("onUpdateWidget wanted to use the current item when the current item was null");
								}
								break;
							case 1:
								if(!widgetManager.items.isEmpty()) {
									// Steps back with wrap-around: with 5 items at position 0,
									// previous becomes -1 and is reset to 4; the new position is
									// stored before the item is loaded.
									previous = widgetManager.itemPositions.get(id) - 1;
									if(previous < 0) {
										previous = widgetManager.items.size() - 1;
									}

									widgetManager.itemPositions.put(id, previous);
									WidgetItem previousItem = widgetManager.items.get(previous);
									FlipboardWidgetManager.log.debug("Getting PREVIOUS Item at pos %d for widget-%d: %s", Integer.valueOf(previous), Integer.valueOf(id), previousItem.feedItem.getTitle());
									update = previousItem.load();
								} else {
									update = rx.Observable.empty();
								}
								break;
							case 2:
								if(!widgetManager.items.isEmpty()) {
									// Steps forward with wrap-around: with 5 items at position 4, (4 +
									// 1) % 5 gives 0; the new position is stored so later taps
									// continue from it.
									previous = widgetManager.itemPositions.get(id) + 1;
									previous %= widgetManager.items.size();
									widgetManager.itemPositions.put(id, previous);
									WidgetItem nextItem = widgetManager.items.get(previous);
									FlipboardWidgetManager.log.debug("Getting NEXT Item at pos %d for widget-%d: %s", Integer.valueOf(previous), Integer.valueOf(id), nextItem.feedItem.getTitle());
									update = nextItem.load();
								} else {
									update = rx.Observable.empty();
								}
								break;
							default:
								FlipboardWidget.log.debug("onUpdateWidget:itemSelection was set to in invalid value: %d", Integer.valueOf(itemSelection));
							}

							// A fresh RemoteViews is created for this id, and the chain gets
							// FlipboardWidget$2, holding the section and these views, followed by
							// FlipboardWidget$1 on the same views.
							if(update != null) {
								final RemoteViews views = widget.createViews(this, appWidgetManager, id);
								update = update.flatMap(new FlipboardWidgetClosure2(widget, this, appWidgetManager, id, section, views)).finallyDo(new FlipboardWidgetClosure(widget, appWidgetManager, id, views));
							} else {
								FlipboardWidget.log.debug("no item found: network=%s", Boolean.valueOf(NetworkManager.instance.isOnline()));
							}

							// With no current item a placeholder is drawn at once: loading views when
							// online, sample views when offline. needsRefresh is raised only when
							// offline, so FlipboardWidgetManager$2 redraws all widgets once the
							// network returns.
							if(item == null) {
								RemoteViews placeholder;
								if(NetworkManager.instance.isOnline()) {
									FlipboardWidget.log.info("creating loading views");
									placeholder = widget.bindLogoClick(this, appWidgetManager, id);
								} else {
									FlipboardWidget.log.info("creating sample views");
									placeholder = widget.bindMainClick(this, appWidgetManager, id);
								}

								appWidgetManager.updateAppWidget(id, placeholder);
								widgetManager.needsRefresh = !NetworkManager.instance.isOnline();
							}
						} else {
							FlipboardWidget.log.info("Widget updated but widget items not available");
							RemoteViews main;
							// With no items, next and previous taps show the loading views and any
							// other selection shows the sample views.
							if(itemSelection != 2 && itemSelection != 1) {
								FlipboardWidget.log.info("creating sample views");
								main = widget.bindMainClick(this, appWidgetManager, id);
							} else {
								FlipboardWidget.log.info("creating loading views");
								main = widget.bindLogoClick(this, appWidgetManager, id);
							}

							appWidgetManager.updateAppWidget(id, main);
							widgetManager.needsRefresh = !NetworkManager.instance.isOnline();
						}
					} else {
						FlipboardWidget.log.info("no user");
						appWidgetManager.updateAppWidget(id, widget.bindMainClick(this, appWidgetManager, id));
					}

					FlipboardWidget.log.debug("updated: %d, %s", Integer.valueOf(id), widget.getClass().getName());
					// Paths that built no chain get rx.Observable.empty() here, so the step below is attached on
					// every path that did not throw.
					if(update == null) {
						update = rx.Observable.empty();
					}

					update = update.finallyDo(new FlipboardWidgetUpdateServiceClosure(this));
					update.subscribe(new SimpleSubscriber());
				} catch (Throwable e) {
					// Any failure, including the class lookup, is logged and followed by finishUpdate,
					// as with a null intent.
					Log.main.warn("%-e", e);
					this.finishUpdate();
				}
			}

			return 1;
		}

		/**
		 * Logs the start count and runs FlipboardWidget$UpdateService$2 as a background task named for
		 * this service.
		 */
		final void finishUpdate() {
			FlipboardWidget.log.debug("UpdateService.done, count=%d", Integer.valueOf(this.startCount));
			FlipboardManager.instance.runInBackground("FlipboardWidget:UpdateService:done", new FlipboardWidgetUpdateServiceClosure2(this));
		}

		@Override
		public IBinder onBind(Intent intent) {
			FlipboardWidget.log.debug("UpdateService.onBind: %s", intent);
			// Returning null means clients cannot bind, so the service is reached only through start
			// requests.
			return null;
		}

		@Override
		public void onDestroy() {
			FlipboardWidget.log.debug("UpdateService.onDestroy 0x%x", Integer.valueOf(this.hashCode()));
		}
	}

	/** The size class of a widget, from the minimum size the launcher reports (getWidgetSize). */
	public enum FLWidgetSize {
		Small, Medium, MedLarge, Large
	}
}
