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
				if ((FlipboardWidgetManager.hasWidgets() && !manager.preferences.contains("widget_updates")) || FlipboardManager.instance.shouldShowDataUseDialog) {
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
}
