/*
 * Pagebox card that prompts the user toward one account-related step, chosen by a string key.
 * setPagebox stores the sidebar group and its render hints and makes the hint type the item key.
 * bindContent fills title, body, button label and background from them, while onClick records a
 * pagebox_tap usage event and opens the screen for that key. setPagebox has to run before
 * bindContent or a tap, since both read sidebarGroup and renderHints; as a feed item holder, the
 * card carries no FeedItem and no buttons.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import butterknife.ButterKnife;

import flipboard.activities.GenericFragmentActivity;
import flipboard.activities.UpdateAccountActivity;
import flipboard.app.R;
import flipboard.gui.GenericEducationView;
import flipboard.model.FeedItem;
import flipboard.model.SidebarGroup;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.ImageLoader;
import flipboard.util.NavigationHelper;

public class EducationModuleView extends GenericEducationView<String> implements View.OnClickListener, PageboxItemView {
    /**
     * Remote id of the section holding the card, set by bind and sent with the tap event; stays
     * null if bind got no section.
     */
    private String sectionId;
    private SidebarGroup sidebarGroup;
    private SidebarGroup.RenderHints renderHints;

    public EducationModuleView(Context context) {
        super(context);
    }

    public EducationModuleView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public EducationModuleView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
        // Taps on the background image and on the button go to the same onClick, so both perform
        // the card's action.
        this.backgroundImageView.setOnClickListener(this);
        this.buttonView.setOnClickListener(this);
    }

    @Override
    public void setPagebox(SidebarGroup sidebarGroup) {
        this.sidebarGroup = sidebarGroup;
        this.renderHints = sidebarGroup.getPageboxHints();
        // The render hint type becomes item, the key that bindContent and onClick switch on, e.g.
        // pageboxFindFriends.
        setItem(this.renderHints.type);
    }

    @Override
    public final void bind(Section section, FeedItem feedItem) {
        // The feed item is ignored; only the section id is kept, for usage reporting.
        if (section != null) {
            this.sectionId = section.tocSection.remoteid;
        }
    }

    @Override
    public FeedItem getItem() {
        // No FeedItem backs this card, so callers get null.
        return null;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public final View getButtonView(int i) {
        // No item buttons: any id gives null, and setting a listener does nothing.
        return null;
    }

    @Override
    public final void setButtonClickListener(int i, View.OnClickListener onClickListener) {
    }

    @Override
    public void onClick(View view) {
        // Nothing is logged or opened before an item key is set.
        if (this.item != null) {
            // The event carries section id, display style, usage type and page index, and is sent
            // before navigation for every key, unknown ones included.
            UsageEvent.create(UsageEvent.EventAction.pagebox_tap, UsageEvent.EventCategory.section).set(UsageEvent.CommonEventData.section_id, this.sectionId).set(UsageEvent.CommonEventData.display_style, this.renderHints.type).set(UsageEvent.CommonEventData.type, this.sidebarGroup.usageType).set(UsageEvent.CommonEventData.page_num, Integer.valueOf(this.renderHints.pageIndex)).submit();
            switch (this.item) {
                case "pageboxCreateAccount":
                    NavigationHelper.openCreateAccount(getContext(), "pagebox");
                    break;
                case "pageboxAddService": {
                    String string = getResources().getString(R.string.your_accounts);
                    // Opens the generic fragment screen titled with the your_accounts string,
                    // passing pagebox as the source.
                    Intent intent = GenericFragmentActivity.createIntent(getContext(), string, 2, "pagebox");
                    getContext().startActivity(intent);
                    break;
                }
                case "pageboxFindFriends":
                    // Reads the user id from FlipboardManager's current user to open the
                    // find-people screen.
                    NavigationHelper.openFindPeople(getContext(), FlipboardManager.instance.currentUser.userId, "pagebox");
                    break;
                case "pageboxCompleteProfile": {
                    Intent intent = new Intent(getContext(), UpdateAccountActivity.class);
                    getContext().startActivity(intent);
                    break;
                }
                // Unknown keys still count as a tap but open nothing.
                default:
                    break;
            }
        }
    }

    @Override
    public final void bindContent() {
        int i;
        // Each known key maps to its button label, e.g. pageboxCompleteProfile uses edit_profile.
        switch (this.item) {
            case "pageboxCreateAccount":
                i = R.string.edu_create_an_account_button;
                break;
            case "pageboxAddService":
                i = R.string.edu_add_social_account_button;
                break;
            case "pageboxFindFriends":
                i = R.string.edu_find_friends_button;
                break;
            case "pageboxCompleteProfile":
                i = R.string.edit_profile;
                break;
            default:
                i = 0;
                break;
        }
        this.titleTextView.setText(this.sidebarGroup.title);
        this.bodyTextView.setText(this.sidebarGroup.description);
        this.buttonView.setText(i);
        // The background image comes from the render hints; the header icon is the same drawable
        // for every key.
        ImageLoader.with(getContext()).load(this.renderHints.backgroundImage).into(this.backgroundImageView);
        this.headerIconView.setImageResource(R.drawable.appwidget_f_logo);
    }
}
