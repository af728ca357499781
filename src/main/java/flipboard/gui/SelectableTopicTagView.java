/*
 * Text tag for a topic that switches between selected and unselected backgrounds and text colours
 * when tapped. Each constructor styles the view, installs the toggling click listener and shows
 * the unselected state. setTopicTag then binds a TopicInfo and shows its saved selection, and the
 * click listener flips it from there.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;

import flipboard.app.Styleables;
import flipboard.model.TopicInfo;

import io.sweers.barber.Barber;

/**
 * Topic tag with a selectable state
 */
public class SelectableTopicTagView extends FLTextView {

    TopicInfo topic;
    TopicClickListener topicClickListener;
    protected int selectedBackgroundResId;
    protected int unselectedBackgroundResId;
    protected int selectedTextColor;
    private int defaultTextColor;

    public SelectableTopicTagView(Context context) {
        super(context);
        applyTextStyle(null);
    }

    public SelectableTopicTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTextStyle(attrs);
    }

    public SelectableTopicTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTextStyle(attrs);
    }

    /**
     * Styling must come first: it sets the background ids and selected colour, and the default
     * colour is read only after it.
     */
    private void applyTextStyle(AttributeSet attrs) {
        Barber.style(this, attrs, Styleables.SelectableTopicTagView);
        setOnClickListener(new SelectableTopicTagView$1(this));

        defaultTextColor = getCurrentTextColor();
        updateSelectedState(false);
    }

    /**
     * topic must be non-null; it also becomes the view's tag.
     */
    public void setTopicTag(TopicInfo topic) {
        this.topic = topic;
        setText(topic.title);
        setTag(topic);
        updateSelectedState(topic.isSelected);
    }

    public void setOnTopicClickedListener(TopicClickListener clickListener) {
        topicClickListener = clickListener;
    }

    final void updateSelectedState(boolean isSelected) {
        setBackgroundResource(isSelected ? selectedBackgroundResId : unselectedBackgroundResId);
        // When the selected colour equals the default, the text colour is left alone and only the
        // background changes.
        if (selectedTextColor != defaultTextColor) {
            setTextColor(isSelected ? selectedTextColor : defaultTextColor);
        }
    }
}
