/*
 * Toggles the bound topic's selected flag on click, redraws the tag, passes the topic with its new
 * state to the listener if one is set, and plays a pop animation; clicks before a topic is set do
 * nothing.
 */
package flipboard.gui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import flipboard.app.R;

final class SelectableTopicTagView$1 implements View.OnClickListener {

    SelectableTopicTagView$1(SelectableTopicTagView tagView) {
        this.tagView = tagView;
    }

    final SelectableTopicTagView tagView;

    public final void onClick(View v) {
        if (tagView.topic != null) {
            // The flag is changed on the TopicInfo itself, so every holder of that object sees the
            // new state.
            tagView.topic.isSelected = !tagView.topic.isSelected;
            tagView.updateSelectedState(tagView.topic.isSelected);
            if (tagView.topicClickListener != null) {
                tagView.topicClickListener.onTopicClicked(tagView.topic);
            }

            Animation animation = AnimationUtils.loadAnimation(tagView.getContext(), R.anim.button_pop);
            tagView.startAnimation(animation);
        }
    }
}
