package flipboard.gui.firstrun;

import flipboard.model.TopicInfo;

public interface PickerItem {
    public static final int TYPE_TOPICS                   = 0;
    public static final int TYPE_MAGAZINES                = 1;
    public static final int TYPE_INTRODUCTION             = 2;
    public static final int TYPE_PLACEHOLDER              = 3;

    /**
     * One of the TYPE_* constants.
     */
    public int getType();
    /**
     * Returns true if this item holds the given topic.
     */
    public boolean accepts(TopicInfo topic);
}
