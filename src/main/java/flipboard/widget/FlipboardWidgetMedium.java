/*
 * Picks the layouts for the detailed widget provider from the widget's reported size, so content,
 * sample and loading views each come from a size-specific layout.
 */
package flipboard.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import flipboard.app.R;
import flipboard.service.FlipboardManager;

import java.util.Locale;

public class FlipboardWidgetMedium extends FlipboardWidget {
    @Override
    final RemoteViews createViews(Context context, AppWidgetManager manager, int id) {
        FLWidgetSize type = getWidgetSize(manager, id);
        // Large uses the large layout and Small the small one; every other size, including
        // MedLarge, gets the medium one.
        return type == FLWidgetSize.Large?new RemoteViews(context.getPackageName(), R.layout.appwidget_large):(type == FLWidgetSize.Small?new RemoteViews(context.getPackageName(), R.layout.appwidget_small):new RemoteViews(context.getPackageName(), R.layout.appwidget_medium));
    }

    @Override
    final RemoteViews createMainViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        FLWidgetSize size = getWidgetSize(appWidgetManager, appWidgetId);
        RemoteViews sampleViews;
        // Large and MedLarge share the large sample, which labels the social tile with one of two
        // strings depending on isChinaBuild and shows the baseball sports image when the default
        // locale's country is US. Small gets a one-tile sample, and other sizes get the medium
        // sample, whose social label changes only for the China build.
        if(size != FLWidgetSize.Large && size != FLWidgetSize.MedLarge) {
            if(size == FLWidgetSize.Small) {
                sampleViews = new RemoteViews(context.getPackageName(), R.layout.appwidget_sample_one_tile_small);
            } else {
                sampleViews = new RemoteViews(context.getPackageName(), R.layout.appwidget_sample_medium);
                if(FlipboardManager.isChinaBuild) {
                    sampleViews.setTextViewText(R.id.appwidget_cat_text_social, context.getString(R.string.appwidget_v2_cat_weibo));
                }
            }
        } else {
            sampleViews = new RemoteViews(context.getPackageName(), R.layout.appwidget_sample_large);
            if(FlipboardManager.isChinaBuild) {
                sampleViews.setTextViewText(R.id.appwidget_cat_text_social, context.getString(R.string.appwidget_v2_cat_weibo));
            } else {
                sampleViews.setTextViewText(R.id.appwidget_cat_text_social, context.getString(R.string.appwidget_v2_cat_facebook));
            }

            if("us".equalsIgnoreCase(Locale.getDefault().getCountry())) {
                sampleViews.setImageViewResource(R.id.appwidget_cat_image_sports, R.drawable.sports_baseball);
            }
        }

        return sampleViews;
    }

    @Override
    public final RemoteViews createLogoViews(Context context, AppWidgetManager manager, int id) {
        FLWidgetSize type = getWidgetSize(manager, id);
        // Only Small gets the small loading layout; every other size uses the regular one.
        int layoutId = type == FLWidgetSize.Small?R.layout.appwidget_loading_small:R.layout.appwidget_loading;
        return new RemoteViews(context.getPackageName(), layoutId);
    }

    @Override
    final boolean isDetailed() {
        return true;
    }
}
