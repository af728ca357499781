/*
 * Pushes prepared RemoteViews to the launcher for one widget id. The update service attaches it
 * with finallyDo after the item chain, so the views are pushed whether that chain completes or
 * fails.
 */
package flipboard.widget;

import android.appwidget.AppWidgetManager;
import android.widget.RemoteViews;

final class FlipboardWidgetClosure implements rx.functions.Action0 {
    final FlipboardWidget widget;
    final AppWidgetManager manager;
    final int appWidgetId;
    final RemoteViews views;

    FlipboardWidgetClosure(FlipboardWidget widget, AppWidgetManager manager, int appWidgetId, RemoteViews views) {
        this.widget = widget;
        this.manager = manager;
        this.appWidgetId = appWidgetId;
        this.views = views;
    }

    @Override
    public final void call() {
        this.manager.updateAppWidget(this.appWidgetId, this.views);
    }
}
