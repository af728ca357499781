/*
 * Main-thread step after an item is saved to a read-later service. It submits a read_later usage
 * event with the item's id, section, source URL, partner, type and the service id. It then shows a
 * toast built from the saved-to format string and the service name.
 */
package flipboard.util;

import flipboard.app.R;
import flipboard.toolbox.Format;
import flipboard.toolbox.usage.UsageEvent;

final class SocialHelper$19$1 implements Runnable {
    final SocialHelper$19 callback;

    SocialHelper$19$1(SocialHelper$19 callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        UsageEvent.create(UsageEvent.EventAction.read_later, UsageEvent.EventCategory.general).set(UsageEvent.CommonEventData.item_id, this.callback.item.id).set(UsageEvent.CommonEventData.section_id, this.callback.item.sectionID).set(UsageEvent.CommonEventData.url, this.callback.item.sourceURL).set(UsageEvent.CommonEventData.item_partner_id, this.callback.item.partnerID).set(UsageEvent.CommonEventData.item_type, this.callback.item.type).set(UsageEvent.CommonEventData.type, this.callback.service.id).submit();
        String message = Format.format(this.callback.activity.getString(R.string.saved_to_read_later_service_format), this.callback.serviceName);
        this.callback.activity.getToast().showWithIcon(0, message);
    }
}
