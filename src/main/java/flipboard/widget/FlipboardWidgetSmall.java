/*
 * The small widget provider: one item without details, in the small layouts whatever size the
 * launcher reports.
 */
package flipboard.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import flipboard.app.R;

/**
 * Every factory here ignores the manager and widget id, so each instance of this provider gets the
 * same layouts.
 */
public class FlipboardWidgetSmall extends FlipboardWidget {
    @Override
    final RemoteViews createViews(Context context, AppWidgetManager manager, int id) {
        // A new RemoteViews on each call, inflated from this app's own package.
        return new RemoteViews(context.getPackageName(), R.layout.appwidget_small);
    }

    @Override
    final RemoteViews createMainViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The content area is always the one-tile small layout.
        return new RemoteViews(context.getPackageName(), R.layout.appwidget_sample_one_tile_small);
    }

    @Override
    final RemoteViews createLogoViews(Context context, AppWidgetManager manager, int id) {
        // Shown while content is loading.
        return new RemoteViews(context.getPackageName(), R.layout.appwidget_loading_small);
    }

    @Override
    final boolean isDetailed() {
        // Fixed at false, and final, so no subclass can turn details back on.
        return false;
    }
}
