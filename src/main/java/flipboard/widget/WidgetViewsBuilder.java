/*
 * Fills the widget's RemoteViews for one item once its image and avatar bitmaps are known, then
 * passes the item info on unchanged. It receives the bitmap pair from the zip in
 * FlipboardWidgetClosure2, or two nulls from the fallback. It sets the share button, title, author
 * list, image, logo, avatar, author and referrer lines. It also sets the tap targets for opening
 * the item and for stepping to the previous or next item. The views are only modified here; the
 * finallyDo step that the update service adds after this chain pushes them to the launcher.
 */
package flipboard.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import flipboard.activities.DetailActivity;
import flipboard.activities.LaunchActivity;
import flipboard.activities.ShareActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.Format;
import flipboard.toolbox.Strings;

import rx.functions.Func1;

final class WidgetViewsBuilder implements Func1 {
    final FlipboardWidget widget;
    final AppWidgetManager manager;
    final int appWidgetId;
    final Context context;
    final FeedItem item;
    final Section section;
    final RemoteViews views;
    final FeedItem sharedItem;
    final WidgetItemInfo pair;

    WidgetViewsBuilder(FlipboardWidget widget, AppWidgetManager manager, int appWidgetId, Context context, FeedItem item, Section section, RemoteViews views, FeedItem sharedItem, WidgetItemInfo pair) {
        this.widget = widget;
        this.manager = manager;
        this.appWidgetId = appWidgetId;
        this.context = context;
        this.item = item;
        this.section = section;
        this.views = views;
        this.sharedItem = sharedItem;
        this.pair = pair;
    }

    @Override
    public final Object call(Object value) {
        // Index 0 holds the main image and index 1 the avatar, as built by BitmapPairCombiner;
        // either may be null.
        Bitmap [] array = (Bitmap[]) value;
        Bitmap image = (array[0]);
        Bitmap avatar = (array[1]);
        // Small widgets leave the share button alone. Larger ones show it only when the user has
        // at least one magazine and magazines are not disabled, and hide it otherwise.
        if (FlipboardWidget.getWidgetSize(this.manager, this.appWidgetId) != FlipboardWidget.FLWidgetSize.Small) {
            if ((FlipboardManager.instance.currentUser.getMagazines() != null && !FlipboardManager.instance.currentUser.getMagazines().isEmpty()) && !FlipboardManager.isMagazineDisabled()) {
                // The share intent carries the item's source URL as text, the section id when a
                // section is known, and the item's own section and partner ids.
                Intent intent = new Intent(this.context, ShareActivity.class);
                intent.putExtra(Intent.EXTRA_TEXT, this.item.getSourceURL());
                if (this.section != null)
                    intent.putExtra("extra_section_id", this.section.tocSection.remoteid);
                intent.putExtra("flipboard.extra.navigating.from", "widget");
                intent.putExtra("flipboard.extra.magazine.share.item.section.id", this.item.sectionID);
                intent.putExtra("flipboard.extra.magazine.share.item.partner.id", this.item.partnerID);

                this.views.setViewVisibility(R.id.flipit, View.VISIBLE);

                // The widget id is the request code, so each widget keeps its own share
                // PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras with those of the
                // newly shown item.
                PendingIntent pendingIntent = PendingIntent.getActivity(this.context, this.appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                this.views.setOnClickPendingIntent(R.id.flipit, pendingIntent);
            } else {
                this.views.setViewVisibility(R.id.flipit, View.GONE);
            }
        }

        // A null title is shown as empty text; the title may be cleared again below when it
        // matches the shared item's text.
        this.views.setTextViewText(R.id.title, this.item.title == null ? "" : this.item.title);


        // The size is read again from the launcher options. Only Large widgets that have a section
        // get the author list built by buildAuthorsText.
        FlipboardWidget.FLWidgetSize widgetSize = FlipboardWidget.getWidgetSize(this.manager, this.appWidgetId);
        if (widgetSize == FlipboardWidget.FLWidgetSize.Large && this.section != null)
            this.views.setTextViewText(R.id.list, FlipboardWidget.buildAuthorsText(this.section, this.context));

        // Medium and MedLarge both map to medium here, matching the size names used in
        // FlipboardWidget.
        String widgetSizeName = ((widgetSize == FlipboardWidget.FLWidgetSize.Small) ? "small" : ((widgetSize == FlipboardWidget.FLWidgetSize.Large) ? "large" : "medium"));

        // With an image, the logo drawable, both chevron drawables, the bitmap and the logo tap
        // target are set. Without one, only the logo is set and the image area is filled with a
        // dark gray color resource.
        if (image != null) {
            int logoResource;
            if (widgetSize == FlipboardWidget.FLWidgetSize.Small) {
                logoResource = R.drawable.widget_logo_small_selector;
            } else {
                logoResource = R.drawable.widget_logo_selector;
            }
            this.views.setImageViewResource(R.id.logo, logoResource);

            this.views.setImageViewResource(R.id.widget_chevron_next, R.drawable.widget_chevron_selector);
            this.views.setImageViewResource(R.id.widget_chevron_previous, R.drawable.widget_chevron_previous_selector);

            this.views.setImageViewBitmap(R.id.image, image);
            Intent logoIntent = LaunchActivity.createLaunchIntent(this.context);

            // The timestamp action makes this launch intent differ from earlier ones, so
            // PendingIntent.getActivity with request code 0 and no flags does not hand back an
            // older PendingIntent with stale extras.
            logoIntent.setAction("launch" + System.currentTimeMillis());
            logoIntent.putExtra("appWidgetIds", new int[] {this.appWidgetId});
            logoIntent.putExtra("launch_from", "widget");
            logoIntent.putExtra(FlipboardWidget.widgetTypeExtra, widgetSizeName);
            logoIntent.putExtra(FlipboardWidget.tapTypeExtra, "logo");
            logoIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            logoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (FlipboardApplication.instance.isTabletLayout){
                logoIntent.putExtra("extra_start_page_index", 1);
            }
            this.views.setOnClickPendingIntent(R.id.logo, PendingIntent.getActivity(this.context, 0, logoIntent, 0));

            // The logo hint is touched only when the config enables it. Its visibility then
            // follows the show_widget_logo_hint preference, which counts as visible when unset.
            if (FlipboardManager.instance.getConfigSetting().WidgetLogoHintEnabled) {
                boolean shouldShowHint = FlipboardManager.instance.preferences.getBoolean("show_widget_logo_hint", true);
                int logoHintVisibility;
                if (shouldShowHint) {
                    logoHintVisibility = android.view.View.VISIBLE;
                } else {
                    logoHintVisibility = android.view.View.GONE;
                }
                this.views.setViewVisibility(R.id.logo_hint, logoHintVisibility);
            }
        } else {
            FlipboardWidget.log.debug("image not found: %s", image);
            int logoResource;
            if (widgetSize == FlipboardWidget.FLWidgetSize.Small) {
                logoResource = R.drawable.widget_logo_small_selector;
            } else {
                logoResource = R.drawable.widget_logo_selector;
            }
            this.views.setImageViewResource(R.id.logo, logoResource);

            this.views.setImageViewResource(R.id.image, R.color.gray_dark);
        }

        // A missing avatar, whether from a null URL, a failed load or the timeout, shows the
        // icon_profile_down drawable.
        if (avatar != null) {
            this.views.setImageViewBitmap(R.id.avatar, avatar);
        } else {
            this.views.setImageViewResource(R.id.avatar, R.drawable.icon_profile_down);
        }

        // Set authorText, authorShared...
        if (this.item.authorDisplayName != null) {
            StringBuilder authorBuilder = new StringBuilder();
            authorBuilder.append(this.item.authorDisplayName);
            if (item.sourceURL != null) {
                authorBuilder.append(", ");
                String host =  Strings.extractHost(this.item.sourceURL);
                if (host.startsWith("www."))
                    host = host.substring(4);
                authorBuilder.append(host);
            }
            this.views.setTextViewText(R.id.author, authorBuilder.toString());

            // For a shared item, the referrer line names the sharer through shared_by_format,
            // preferring the display name over the username, then adds the share time. With
            // neither name, only the time is shown. Without a shared item, the line is the item's
            // own time.
            if (this.sharedItem != null) {
                StringBuilder referrerBuilder = new StringBuilder();
                if (this.sharedItem.authorDisplayName != null) {
                    referrerBuilder.append(Format.format(context.getString(R.string.shared_by_format), this.sharedItem.authorDisplayName));
                } else if (this.sharedItem.authorUsername != null) {
                    referrerBuilder.append(Format.format(context.getString(R.string.shared_by_format), this.sharedItem.authorUsername));
                }
                if (referrerBuilder.length() > 0)
                    referrerBuilder.append(", ");
                // formatTimestamp takes milliseconds, so dateCreated is scaled by 1000. The 1000L
                // literal keeps the product in long arithmetic.
                referrerBuilder.append(FlipboardWidget.formatTimestamp(1000L * this.sharedItem.dateCreated));
                String referrerText = referrerBuilder.toString();
                this.views.setTextViewText(R.id.referrer, referrerText);
            }
            else
                this.views.setTextViewText(R.id.referrer, FlipboardWidget.formatTimestamp(1000L * this.item.dateCreated));

        }
        else if (this.sharedItem != null) {
            // With no item author but a shared item, the referrer line is the sharer's bare name
            // without the shared_by_format wording, followed by the share time.
            StringBuilder builder = new StringBuilder();
            if (this.sharedItem.authorDisplayName != null)
                builder.append(this.sharedItem.authorDisplayName);
            else if (this.sharedItem.authorUsername != null)
                builder.append(this.sharedItem.authorUsername);
            if (builder.length() > 0)
                builder.append(", ");
            builder.append(FlipboardWidget.formatTimestamp(1000L * this.sharedItem.dateCreated));
            this.views.setTextViewText(R.id.referrer, builder.toString());

            // When the item title equals the shared item's text, the title view is cleared and the
            // title moves to the author line, so it is not shown twice. Otherwise the author line
            // shows the shared text, or nothing.
            if (item.title != null && item.title.equals(sharedItem.text)) {
                widget.isDetailed();
                views.setTextViewText(R.id.title, "");
                views.setTextViewText(R.id.author, this.item.title);
            }
            else if (this.sharedItem.text != null) {
                this.views.setTextViewText(R.id.author, this.sharedItem.text);
            }
            else {
                this.views.setTextViewText(R.id.author, "");
            }
        }
        else {
            // With no item author and no shared item, the author line is cleared and the referrer
            // line is not set.
            this.views.setTextViewText(R.id.author, "");
        }


        // Tapping the widget body opens the item in DetailActivity, passing the widget id, the
        // section id when known, the item id, the size name and tap type main.
        Intent intent = new Intent(context, DetailActivity.class);
        intent.setAction("launch" + System.currentTimeMillis()); // unique action, as in bindMainClick
        intent.putExtra("appWidgetIds", new int[] {this.appWidgetId});
        intent.putExtra("extra_opened_from_widget", true);
        new Bundle(1).putString("source", "widget");
        intent.putExtra("source", "widget");
        if (this.section != null)
            intent.putExtra("sid", section.tocSection.remoteid);
        intent.putExtra("extra_current_item", item.id);
        intent.putExtra(FlipboardWidget.widgetTypeExtra, widgetSizeName);
        intent.putExtra(FlipboardWidget.tapTypeExtra, "main");
        // FLAG_CANCEL_CURRENT discards any matching earlier PendingIntent, so the tap always
        // carries the extras for the item drawn now.
        final PendingIntent pendingIntent = PendingIntent.getActivity(this.context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        this.views.setOnClickPendingIntent(R.id.widget, pendingIntent);

        // The chevrons broadcast action_previous_item and action_next_item to this widget's
        // provider class. Its onReceive turns these into an update with item selection 1 or 2.
        Intent previousIntent = new Intent(this.context, this.widget.getClass());
        previousIntent.putExtra("appWidgetIds", new int[] {this.appWidgetId});
        previousIntent.setAction("action_previous_item");
        // Both broadcasts use the widget id as request code with FLAG_ONE_SHOT, so each fires at
        // most once. Their different actions keep them from matching each other.
        final PendingIntent previousBroadcastIntent = PendingIntent.getBroadcast(this.context, appWidgetId, previousIntent, PendingIntent.FLAG_ONE_SHOT);

        this.views.setOnClickPendingIntent(R.id.widget_chevron_previous, previousBroadcastIntent);

        Intent nextIntent = new Intent(this.context, this.widget.getClass());
        nextIntent.putExtra("appWidgetIds", new int[] {this.appWidgetId});
        nextIntent.setAction("action_next_item");
        final PendingIntent nextBroadcastIntent = PendingIntent.getBroadcast(this.context, appWidgetId, nextIntent, PendingIntent.FLAG_ONE_SHOT);

        this.views.setOnClickPendingIntent(R.id.widget_chevron_next, nextBroadcastIntent);

        // Returns the item info unchanged; the views were changed in place and are pushed by the
        // later finallyDo step.
        return this.pair;
    }
}
