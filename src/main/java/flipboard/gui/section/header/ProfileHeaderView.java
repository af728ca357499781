/*
 * Shows a centered column of avatar, name, subtitle and metric bar for a profile. It is filled
 * either from a Section by setItem, or from an Account plus a magazine id by bindAccount.
 * onFinishInflate binds the views and creates the MetricsComponent wrapping the metric bar, which
 * setItem, bindAccount and setOnMetricClickListener all dereference, so they must run after
 * inflation. Measuring caps the bar's width, and layout centers the whole stack vertically. Metric
 * values arrive asynchronously: setItem through the section's sidebar stream, bindAccount through
 * the manager's activity fetch.
 */
package flipboard.gui.section.header;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.BindDimen;
import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.gui.FLViewGroup;
import flipboard.gui.MetricBar;
import flipboard.gui.UsernameTextView;
import flipboard.gui.section.CoverUtils;
import flipboard.gui.section.component.MetricClickListener;
import flipboard.gui.section.component.MetricsComponent;
import flipboard.gui.section.component.SidebarMetricsSubscriber;
import flipboard.model.FeedSectionLink;
import flipboard.model.Image;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.DisplayUtil;
import flipboard.util.ImageLoader;

import java.util.Collections;

public class ProfileHeaderView extends FLViewGroup {

    @Bind(R.id.avatar_image) protected ImageView avatarImageView;
    @Bind(R.id.profile_title) protected UsernameTextView titleTextView;
    @Bind(R.id.profile_subtitle) protected FLTextView subtitleTextView;
    @Bind(R.id.profile_metric_bar) protected MetricBar metricBar;
    @BindDimen(R.dimen.profile_header_metric_bar_max_width) int metricBarMaxWidth;

    private MetricsComponent metricController;

    public ProfileHeaderView(Context context) {
        super(context);
    }

    public ProfileHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfileHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
        // The controller wraps metricBar and is the one shared object that later fills and clicks
        // on metrics go through.
        metricController = new MetricsComponent(metricBar, 4);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildWithMargins(avatarImageView, widthMeasureSpec, 0, heightMeasureSpec, 0);
        measureChildWithMargins(titleTextView, widthMeasureSpec, 0, heightMeasureSpec, 0);
        measureChildWithMargins(subtitleTextView, widthMeasureSpec, 0, heightMeasureSpec, 0);

        // The bar is measured EXACTLY at the smaller of the available width and the dimension cap.
        // For example, a 1080px spec with a 600px cap gives 600, and a 480px spec gives 480,
        // before padding and margins are subtracted.
        int metricBarWidth = Math.min(MeasureSpec.getSize(widthMeasureSpec), metricBarMaxWidth);
        metricBarWidth = MeasureSpec.makeMeasureSpec(metricBarWidth, MeasureSpec.EXACTLY);
        measureChildWithMargins(metricBar, metricBarWidth, 0, heightMeasureSpec, 0);

        // Height is the sum of all four children with margins, which resolveSize then fits to the
        // parent's spec.
        int childrenHeight = getTotalHeightWithMargins(avatarImageView, titleTextView, subtitleTextView, metricBar);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(childrenHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int height = (bottom - top) - getPaddingTop() - getPaddingBottom();
        int childrenHeight = getTotalHeightWithMargins(avatarImageView, titleTextView, subtitleTextView, metricBar);
        int paddingLeft = getPaddingLeft();
        int paddingRight = (right - left) - getPaddingRight();
        // The leftover height is split evenly above the stack. For example, with 500px available
        // and children taking 300px, the avatar starts at 100.
        int offsetTop = (height - childrenHeight) / 2;

        // Each layoutBelowTop return value advances offsetTop, so the children stack without
        // overlap in this order.
        offsetTop += layoutBelowTop(avatarImageView, offsetTop, paddingLeft, paddingRight, Gravity.CENTER_HORIZONTAL);

        offsetTop += layoutBelowTop(titleTextView, offsetTop, paddingLeft, paddingRight, Gravity.CENTER_HORIZONTAL);

        offsetTop += layoutBelowTop(subtitleTextView, offsetTop, paddingLeft, paddingRight, Gravity.CENTER_HORIZONTAL);

        layoutBelowTop(metricBar, offsetTop, paddingLeft, paddingRight, Gravity.CENTER_HORIZONTAL);
    }

    /**
     * A null listener clears both the clickable metric types and the listener itself.
     */
    public void setOnMetricClickListener(MetricClickListener metricClickListener) {
        MetricsComponent metricController = this.metricController;
        metricController.metricBar.setClickableMetricTypes(metricClickListener == null ? null : metricClickListener.getMetricTypes());
        metricController.clickListener = metricClickListener;
    }

    /**
     * The title always comes from the author name. Image, subtitle and verified type come only
     * from the profile section link and stay null without one.
     */
    public void setItem(Section section) {
        String title = section.getAuthorName();
        Image image = null;
        String subtitle = null;
        String verifiedType = null;

        FeedSectionLink profileSectionLink = section.getMeta().profileSectionLink;
        if (profileSectionLink != null) {
            image = profileSectionLink.image;
            subtitle = profileSectionLink.description;
            verifiedType = profileSectionLink.verifiedType;
        }

        // A generated avatar of 70dp, based on the author name, is the fallback when there is no
        // image and the placeholder while one loads.
        Drawable defaultAvatarImage = CoverUtils.loadAvatar(getContext(), section.getAuthorName(), DisplayUtil.dpToPx(70.0F, getContext()));
        if (image != null) {
            ImageLoader.with(getContext()).placeholder(defaultAvatarImage).load(image).into(avatarImageView);
        } else {
            avatarImageView.setImageDrawable(defaultAvatarImage);
        }

        DisplayUtil.setText(titleTextView, title);
        DisplayUtil.setText(subtitleTextView, subtitle);
        titleTextView.setVerifiedType(verifiedType);

        MetricsComponent metricController = this.metricController;
        metricController.metricBar.reset();
        // Metric values fill in later, as SidebarMetricsSubscriber receives the section's sidebar
        // and feeds metricController.
        section.observeSidebar().subscribe(new SidebarMetricsSubscriber(metricController));
    }

    /**
     * Shows the given account's profile and loads the metrics of the magazine posts for remoteid.
     */
    public final void bindAccount(Account account, String remoteid) {
        String title = null;
        String imageUrl = null;
        String subtitle = null;

        // With a null account every value stays null, which leads to the generic default avatar
        // and empty texts below.
        if (account != null) {
            imageUrl = account.userService != null ? account.userService.getProfileImage() : null;
            title = account.userService != null ? account.getName() : null;

            // Subtitle, to match user bio
            if (account.userService != null) {
                subtitle = account.userService.description;
                if (account.userService.profileSection != null) {
                    // Without a profile section, the verified type already on the title view is
                    // left unchanged.
                    titleTextView.setVerifiedType(account.userService.profileSection.verifiedType);
                }
            }
        }

        Drawable defaultAvatarImage;
        // An empty or null title uses the stock default avatar drawable, because there is no name
        // to generate one from.
        if (TextUtils.isEmpty(title)) {
            defaultAvatarImage = getContext().getResources().getDrawable(R.drawable.avatar_default);
        } else {
            defaultAvatarImage = CoverUtils.loadAvatar(getContext(), title, DisplayUtil.dpToPx(70.0F, getContext()));
        }
        if (imageUrl != null) {
            ImageLoader.with(getContext()).placeholder(defaultAvatarImage).load(imageUrl).into(avatarImageView);
        } else {
            avatarImageView.setImageDrawable(defaultAvatarImage);
        }

        DisplayUtil.setText(titleTextView, title);
        DisplayUtil.setText(subtitleTextView, subtitle);

        MetricsComponent metricController = this.metricController;
        // For example, remoteid "abc" gives "flipboard-_posts_:m:abc-0"; a null remoteid becomes
        // the literal text "null" through string concatenation. The results go to the controller's
        // metricsCallback.
        String objectId = "flipboard-_posts_:m:" + remoteid + "-0";
        FlipboardManager.instance.fetchActivityForIds(Collections.singletonList(objectId), metricController.metricsCallback);
    }

    public void setSubtitleMaxLines(int maxLines) {
        subtitleTextView.setMaxLines(maxLines);
    }
}
