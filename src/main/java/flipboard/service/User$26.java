/*
 * Inserts a new sections row for a section being added and keeps the generated row id on the
 * section as numericId, which later updates and deletes use to find the row. When the insert gives
 * a non-negative id and subscribe is set, it also submits a section subscribe usage event.
 */
package flipboard.service;

import android.content.ContentValues;

import flipboard.json.JsonUtils;
import flipboard.toolbox.usage.UsageEvent;

final class User$26 extends DatabaseHandler {
    final boolean subscribe;
    final String navFrom;
    final Section section;
    final User user;

    User$26(User user, Section section, boolean subscribe, String navFrom) {
        super();
        this.user = user;
        this.section = section;
        this.subscribe = subscribe;
        this.navFrom = navFrom;
    }

    @Override
    public final void initTables() {
        ContentValues values = new ContentValues();
        values.put("uid", this.user.userId);
        values.put("pos", Integer.valueOf(this.section.position));
        // Descriptor and metadata are stored as JSON bytes, the same form User$28 writes when
        // saving.
        values.put("descriptor", JsonUtils.toJsonBytes(this.section.tocSection));
        values.put("metaData", JsonUtils.toJsonBytes(this.section.getMeta()));
        this.section.numericId = this.insertRow(values);
        // A negative id is treated as a failed insert, so nothing is tracked or logged.
        if (this.section.numericId >= 0) {
            if (this.subscribe) {
                UsageEvent event = UsageEvent.create(UsageEvent.EventAction.subscribe, UsageEvent.EventCategory.section);
                event.set(UsageEvent.CommonEventData.section_id, this.section.tocSection.remoteid);
                event.set(UsageEvent.CommonEventData.nav_from, this.navFrom);
                event.set(UsageEvent.CommonEventData.type, this.section.tocSection.feedType);
                // The page index is sent as ad_id only when it is above zero; subtitle and
                // headline always fill ad_type and referring_section_id.
                if (this.section.pageIndex > 0) {
                    event.set(UsageEvent.CommonEventData.ad_id, Integer.valueOf(this.section.pageIndex));
                }
                event.set(UsageEvent.CommonEventData.ad_type, this.section.subtitle);
                event.set(UsageEvent.CommonEventData.referring_section_id, this.section.headline);
                event.submit();
            }
            User.log.info("just inserted section %s gets ID: %d: %s", this.section.tocSection.remoteid, Integer.valueOf(this.section.numericId), this.section.getMeta());
        }
    }
}
