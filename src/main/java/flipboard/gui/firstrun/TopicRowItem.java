package flipboard.gui.firstrun;

import flipboard.model.TopicInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds information about a row of (up to) four Topics, used to back a
 * {@link flipboard.gui.firstrun.TopicMagazinePickerCloud.TopicRowViewHolder}.
 */
public final class TopicRowItem implements PickerItem {
    final List<TopicInfo> topics = new ArrayList<TopicInfo>(4);
    int position = 0;

    @Override
    public int getType() {
        return TYPE_TOPICS;
    }

    @Override
    public boolean accepts(TopicInfo topic) {
        return topics.contains(topic);
    }
}
