package flipboard.gui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindColor;
import butterknife.BindDimen;
import butterknife.BindString;
import butterknife.ButterKnife;
import butterknife.OnClick;

import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.SocialHelper;

public class CommentsView$CommentHolder extends RecyclerView.ViewHolder {
    @Bind(R.id.comment_avatar)
    ImageView avatar;
    @BindDimen(R.dimen.content_drawer_notification_avatar)
    int avatarSize;
    @Bind(R.id.comment_body)
    TextView body;
    @Bind(R.id.comment_body_container)
    FrameLayout bodyContainer;
    @BindColor(R.color.lightgray_background)
    int commentDefaultBackgroundColor;
    @BindString(R.string.publisher_author_attribution_format)
    String authorAndTimestampFormat;
    @BindColor(R.color.text_black)
    int commentTextColorBlack;
    @BindColor(R.color.topic_tag_border)
    int overflowColor;
    @Bind(R.id.comment_overflow_icon)
    ImageView overflowIcon;
    @Bind(R.id.comment_name)
    TextView name;
    CommentItem item;

    public CommentsView$CommentHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

    @OnClick({2131886397})
    public void onAvatarClick() {
        if (this.item.authorSectionLink != null && this.item.authorSectionLink.remoteid != null) {
            Section section = FlipboardManager.instance.currentUser.getSectionById(this.item.authorSectionLink.remoteid);
            if (section == null) {
                section = new Section(this.item.authorSectionLink);
            }
            SocialHelper.openSectionInContext(section, this.itemView.getContext(), "authorPopover");
        }
    }
}
