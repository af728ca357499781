package flipboard.gui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import flipboard.activities.SocialInfoFragment;
import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.service.Section;

public class CommentsView$HeaderHolder extends RecyclerView.ViewHolder {
    FeedItem feedItem;
    Section section;
    @Bind(R.id.comments_header_likes_button)
    TextView likes;
    @Bind(R.id.comments_header_reason)
    TextView reason;
    @Bind(R.id.comments_header_reflips_button)
    TextView reflips;
    @Bind(R.id.comments_header_social_buttons)
    View socialButtons;
    @Bind(R.id.comments_header_description)
    TextView title;

    public CommentsView$HeaderHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

    @OnClick({2131886407, 2131886408})
    public void onClick(View view) {
        String str = view.getId() == R.id.comments_header_likes_button ? "likes" : "shares";
        view.getContext().startActivity(SocialInfoFragment.createIntent(view.getContext(), str, this.section, this.feedItem));
    }
}
