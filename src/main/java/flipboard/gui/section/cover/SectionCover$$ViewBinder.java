/*
 * Connects a SectionCover's view fields to the children of its inflated layout through
 * ButterKnife. bind looks up each required view by resource id and assigns it, cast to the field's
 * declared type. unbind clears the same ten fields. bind must run before the cover touches any of
 * these fields, and SectionCover calls it in onFinishInflate.
 */
package flipboard.gui.section.cover;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

public class SectionCover$$ViewBinder<T extends SectionCover> implements ButterKnife.ViewBinder<T> {
    /**
     * findRequiredView fails rather than returning null when an id is absent from source, and the
     * quoted field description appears in that failure message; castView converts the found view
     * to the field's type.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.section_cover_background_image, "field 'backgroundImageView'");
        target.backgroundImageView = finder.castView(view, R.id.section_cover_background_image, "field 'backgroundImageView'");
        view = finder.findRequiredView(source, R.id.section_cover_bottom_gradient, "field 'bottomGradient'");
        // bottomGradient is declared as a plain View, so it is assigned without a cast.
        target.bottomGradient = view;
        view = finder.findRequiredView(source, R.id.section_cover_title, "field 'titleTextView'");
        target.titleTextView = finder.castView(view, R.id.section_cover_title, "field 'titleTextView'");
        view = finder.findRequiredView(source, R.id.section_cover_subtitle, "field 'subtitleTextView'");
        target.subtitleTextView = finder.castView(view, R.id.section_cover_subtitle, "field 'subtitleTextView'");
        view = finder.findRequiredView(source, R.id.section_cover_contributors_info, "field 'contributorInfo'");
        target.contributorInfo = finder.castView(view, R.id.section_cover_contributors_info, "field 'contributorInfo'");
        view = finder.findRequiredView(source, R.id.section_cover_author, "field 'authorTextView'");
        target.authorTextView = finder.castView(view, R.id.section_cover_author, "field 'authorTextView'");
        view = finder.findRequiredView(source, R.id.section_cover_contributor_avatars, "field 'contributorAvatars'");
        target.contributorAvatars = finder.castView(view, R.id.section_cover_contributor_avatars, "field 'contributorAvatars'");
        view = finder.findRequiredView(source, R.id.section_cover_info, "field 'infoTextView'");
        target.infoTextView = finder.castView(view, R.id.section_cover_info, "field 'infoTextView'");
        view = finder.findRequiredView(source, R.id.section_cover_metric_bar, "field 'metricBar'");
        target.metricBar = finder.castView(view, R.id.section_cover_metric_bar, "field 'metricBar'");
        view = finder.findRequiredView(source, R.id.section_cover_article_count, "field 'articleCountTextView'");
        target.articleCountTextView = finder.castView(view, R.id.section_cover_article_count, "field 'articleCountTextView'");
    }

    /**
     * Drops every bound reference so the target no longer holds its child views; these fields stay
     * null until bind runs again.
     */
    @Override public void unbind(T target) {
        target.backgroundImageView = null;
        target.bottomGradient = null;
        target.titleTextView = null;
        target.subtitleTextView = null;
        target.contributorInfo = null;
        target.authorTextView = null;
        target.contributorAvatars = null;
        target.infoTextView = null;
        target.metricBar = null;
        target.articleCountTextView = null;
    }
}
