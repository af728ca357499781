/*
 * Supplies four education pages to a ViewPager; each page inflates a layout whose background is
 * either bold scrolling text or a loaded image, and whose main part shows a page-specific message.
 * Pages are built on demand by instantiateItem and added to the container, and destroyItem removes
 * them again. The returned page view itself is the key object the pager matches against its views.
 */
package flipboard.gui.hints;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLTextView;
import flipboard.util.ImageLoader;

/**
 * Pager adapter for the group magazine education cards.
 */
public final class GroupEducationAdapter extends PagerAdapter {
    private final Context context;

    public GroupEducationAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Fixed count; it must match cases 0 to 3 in instantiateItem, or the default branch
        // throws.
        return 4;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The key object returned by instantiateItem is the page view itself, so an identity
        // comparison is enough.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        EducationWithBackground educationView;
        int titleResId;
        String imageUrl;
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (position) {
            case 0:
                // Page 0 uses a text background; the cast requires this layout's background to be
                // an FLTextView.
                educationView = (EducationWithBackground) inflater.inflate(R.layout.education_contributor_with_text, container, false);

                FLTextView targetTextView = (FLTextView) educationView.background;
                targetTextView.setText(R.string.group_mag_edu_background_text);
                targetTextView.setHorizontallyScrolling(true);
                targetTextView.setTypeface(Typeface.DEFAULT_BOLD);
                // A multiplier of 0.8 tightens the bold background lines to 80% of normal spacing.
                targetTextView.setLineSpacing(0, 0.8f);

                titleResId = R.string.group_mag_edu_text;

                break;
            // Cases 1 to 3 differ only in the image loaded and the title string.
            case 1:
                educationView = (EducationWithBackground) inflater.inflate(R.layout.education_contributor_with_image, container, false);

                FLMediaView targetImageView = (FLMediaView) educationView.background;
                imageUrl = "http://cdn.media.example/assets/group-edu/EDU-Whats-New-Group-Mags-Card02.jpg";
                ImageLoader.with(inflater.getContext()).load(imageUrl).into(targetImageView);

                titleResId = R.string.group_mag_inspiration1;

                break;
            case 2:
                educationView = (EducationWithBackground) inflater.inflate(R.layout.education_contributor_with_image, container, false);

                targetImageView = (FLMediaView) educationView.background;
                imageUrl = "http://cdn.media.example/assets/group-edu/EDU-Whats-New-Group-Mags-Card03.jpg";
                ImageLoader.with(inflater.getContext()).load(imageUrl).into(targetImageView);

                titleResId = R.string.group_mag_inspiration2;

                break;
            case 3:
                educationView = (EducationWithBackground) inflater.inflate(R.layout.education_contributor_with_image, container, false);

                targetImageView = (FLMediaView) educationView.background;
                imageUrl = "http://cdn.media.example/assets/group-edu/EDU-Whats-New-Group-Mags-Card04.jpg";
                ImageLoader.with(inflater.getContext()).load(imageUrl).into(targetImageView);

                titleResId = R.string.group_mag_inspiration3;

                break;
            default:
                // Positions outside 0 to 3 are rejected rather than producing an empty page.
                throw new IllegalArgumentException("Trying to create view for non-existent position " + position);
        }

        // Every layout's main view is cast to ContributorGetStartedView, whose message shows the
        // chosen title.
        ContributorGetStartedView startedView = (ContributorGetStartedView) educationView.main;
        startedView.message.setText(titleResId);

        // The pager expects instantiateItem to add the view itself; destroyItem undoes this.
        container.addView(educationView);
        return educationView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
