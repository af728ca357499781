/*
 * Builds and pushes the content of one home-screen widget per start request: the intent names the
 * widget id, the widget class to instantiate and an item_selection of 0 for the current item, 1
 * for previous or 2 for next. It reads the shared item list and per-widget positions from the
 * FlipboardWidgetManager singleton and moves the position for previous or next. It then either
 * chains view-binding steps onto the chosen item's update or draws placeholder views directly. A
 * null intent or any thrown error goes straight to finishUpdate; every other path ends by
 * attaching FlipboardWidget$UpdateService$1 to the update chain.
 */
package flipboard.widget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import flipboard.io.NetworkManager;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.rx.SimpleSubscriber2;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$CommonEventData;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;
import flipboard.util.Log;

public class FlipboardWidget$UpdateService extends Service {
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
					FlipboardWidget$FLWidgetSize type = FlipboardWidget.getWidgetSize(appWidgetManager, id);
					String sizeName = (type == FlipboardWidget$FLWidgetSize.Small) ? "small" : (type == FlipboardWidget$FLWidgetSize.Large) ? "large" : "medium";
					String target = (itemSelection == 2) ? "next" : "previous";
					UsageEvent.create(UsageEvent$EventAction.enter, UsageEvent$EventCategory.widget).set(UsageEvent$CommonEventData.type, sizeName).set(UsageEvent$CommonEventData.target_id, target).submit();
				}

				rx.a_2 update = null;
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
							item = (WidgetItem)widgetManager.items.get(next);
							FlipboardWidgetManager.log.debug("Getting Item %d for widget-%d: %s", Integer.valueOf(next), Integer.valueOf(id), item.feedItem.getTitle());
						}

						int previous;
						switch(itemSelection) {
						case 0:
							if(item != null) {
								update = rx.a_2.a(item);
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
								WidgetItem previousItem = (WidgetItem)widgetManager.items.get(previous);
								FlipboardWidgetManager.log.debug("Getting PREVIOUS Item at pos %d for widget-%d: %s", Integer.valueOf(previous), Integer.valueOf(id), previousItem.feedItem.getTitle());
								update = previousItem.load();
							} else {
								update = rx.a_2.b();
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
								WidgetItem nextItem = (WidgetItem)widgetManager.items.get(previous);
								FlipboardWidgetManager.log.debug("Getting NEXT Item at pos %d for widget-%d: %s", Integer.valueOf(previous), Integer.valueOf(id), nextItem.feedItem.getTitle());
								update = nextItem.load();
							} else {
								update = rx.a_2.b();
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
							update = update.c(new FlipboardWidget$2(widget, this, appWidgetManager, id, section, views)).d(new FlipboardWidget$1(widget, appWidgetManager, id, views));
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
				// Paths that built no chain get rx.a_2.b() here, so the step below is attached on
				// every path that did not throw.
				if(update == null) {
					update = rx.a_2.b();
				}

				update = update.d(new FlipboardWidget$UpdateService$1(this));
				rx.a_2.a(new SimpleSubscriber2(), update);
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
		FlipboardManager.instance.runInBackground("FlipboardWidget:UpdateService:done", new FlipboardWidget$UpdateService$2(this));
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
