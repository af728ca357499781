/*
 * Marks a placeholder row in the onboarding list; it reports TYPE_PLACEHOLDER and accepts no
 * topic.
 */
package flipboard.gui.firstrun;

import flipboard.model.TopicInfo;

/**
 * Placeholder item in an onboarding list.
 */
public final class PlaceholderItem implements PickerItem {

    @Override
    public int getType() {
        return TYPE_PLACEHOLDER;
    }

    @Override
    public boolean accepts(TopicInfo topic) {
        return false;
    }
}
