/*
 * Shows the empty state for the topics or people filter: header, body text, button label and a
 * background image chosen by the bound filter item. A tap on the image or the button opens the
 * topics screen, or the find-people screen for the current user. The button is hidden, and the
 * people tap does nothing, when suggested follows are turned off in the config settings.
 */
package flipboard.gui.personal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.GenericEducationView;
import flipboard.service.FlipboardManager;
import flipboard.util.ImageLoader;
import flipboard.util.NavigationHelper;

public class TocSubEmptyStateView extends GenericEducationView<TocDrawerListFragment.Filter> implements View.OnClickListener {
    public TocSubEmptyStateView(Context context) {
        super(context);
    }

    public TocSubEmptyStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TocSubEmptyStateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);

        // The background image and the button share this listener, so a tap on either one
        // navigates.
        backgroundImageView.setOnClickListener(this);
        buttonView.setOnClickListener(this);
    }

    @Override
    public final void bindContent() {
        // The resource ids stay 0 for a filter matched by neither case.
        int headerRes = 0;
        int bodyRes = 0;
        int buttonRes = 0;
        String imageUrl = "";
        switch (item) {
            case TOPICS:
                headerRes = R.string.scrolling_toc_topics_empty_state_message_header;
                bodyRes = R.string.scrolling_toc_topics_empty_state_message_body;
                buttonRes = R.string.find_topics_button;
                // The topics state hides the header icon, while the people state sets its icon
                // image.
                headerIconView.setVisibility(GONE);
                imageUrl = "http://cdn.example/emptystates/empty-topics-background.jpg";
                break;
            case PEOPLE:
                headerRes = R.string.scrolling_toc_people_empty_state_message_header;
                bodyRes = R.string.scrolling_toc_people_empty_state_message_body;
                buttonRes = R.string.find_people_to_follow_button;
                headerIconView.setImageResource(R.drawable.toc_empty_state_people_icon);
                imageUrl = "http://cdn.example/emptystates/empty-following-background.jpg";
                break;
        }
        titleTextView.setText(headerRes);
        bodyTextView.setText(bodyRes);
        buttonView.setText(buttonRes);
        // The button is hidden for both filters when suggested follows are off. A tap on the
        // topics background still opens the topics screen.
        if (!FlipboardManager.instance.getConfigSetting().EnableSuggestedFollows) {
            buttonView.setVisibility(View.GONE);
        }
        ImageLoader.with(getContext()).load(imageUrl).into(backgroundImageView);
    }

    @Override
    public void onClick(View view) {
        switch (item) {
            case TOPICS:
                NavigationHelper.openGenericScreen(getContext(), "toc_topics");
                break;
            case PEOPLE:
                // The same config setting is checked again, so with suggested follows off a tap on
                // the people state does nothing.
                if (FlipboardManager.instance.getConfigSetting().EnableSuggestedFollows) {
                    NavigationHelper.openFindPeople(getContext(), FlipboardManager.instance.currentUser.userId, "toc_people");
                }
                break;
        }
    }
}
