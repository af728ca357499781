/*
 * Turns one loaded widget item into an observable that fetches its bitmaps and fills the widget
 * views. It runs inside a flatMap over the item chain. For each WidgetItemInfo it loads the main
 * image at screen size and the avatar at 64 by 64, then pairs them. It hands that pair, with the
 * item, shared item and section, to WidgetViewsBuilder, which writes into the RemoteViews held
 * here.
 */
package flipboard.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.RemoteViews;

import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.util.ImageLoader;

import java.util.concurrent.TimeUnit;

import rx.functions.Func1;

final class FlipboardWidgetClosure2 implements Func1 {
    final FlipboardWidget widget;
    final Context context;
    final AppWidgetManager manager;
    final int appWidgetId;
    final Section section;
    final RemoteViews views;

    FlipboardWidgetClosure2(FlipboardWidget widget, Context context, AppWidgetManager manager, int appWidgetId, Section section, RemoteViews views) {
        this.widget = widget;
        this.context = context;
        this.manager = manager;
        this.appWidgetId = appWidgetId;
        this.section = section;
        this.views = views;
    }

    @Override
    public final Object call(Object value) {
        rx.Observable avatarObservable = null;
        WidgetItemInfo pair = (WidgetItemInfo) value;

        final FlipboardWidget flipboardWidget = widget;
        final Context captureContext = context;

        final AppWidgetManager captureManager = manager;
        final int appWidgetId = this.appWidgetId;

        Section captureSection = section;
        RemoteViews captureView = views;

        rx.Observable imageObservable;

        // With no context nothing can be loaded, so an empty observable is returned and the views
        // are left untouched.
        if (captureContext == null) {
            imageObservable = rx.Observable.empty();
        }
        else {
            final FeedItem captureItem = (pair.item);
            final FeedItem captureShared = pair.sharedItem;

            FlipboardWidget.log.debug("setItem: %s", captureItem == null || captureItem.id == null ? "null" : captureItem.id);

            android.util.DisplayMetrics metrics = captureContext.getResources().getDisplayMetrics();

            rx.Observable imageMainObservable = ImageLoader.with(captureContext).load(pair.imageUrl).asBitmap(metrics.widthPixels, metrics.heightPixels);
            if (pair.avatarUrl != null)
                avatarObservable = ImageLoader.with(captureContext).load(pair.avatarUrl).asBitmap(64, 64);
            else
                avatarObservable = rx.Observable.just(null);
            final rx.Observable bitmapObservable = rx.Observable.zip(imageMainObservable, avatarObservable, new BitmapPairCombiner(flipboardWidget));

            // If the pair has not arrived within 30 seconds, or either load fails, the fallback
            // emits two nulls. The builder then still runs, drawing a dark gray image area and the
            // default avatar.
            imageObservable = bitmapObservable.timeout(30000L, TimeUnit.MILLISECONDS).onErrorReturn(new BitmapPairFallback(flipboardWidget)).map(new WidgetViewsBuilder(flipboardWidget, captureManager, appWidgetId, captureContext, captureItem, captureSection, captureView, captureShared, pair));
        }
        return imageObservable;
    }
}
