/*
 * One-method callback that receives the TopicInfo of a clicked topic.
 */
package flipboard.gui;

import flipboard.model.TopicInfo;

public interface TopicClickListener {
    void onTopicClicked(TopicInfo topicInfo);
}
