/*
 * Fills a CoverContributors row: works out how many avatars fit, creates one ImageView per shown
 * author, loads each avatar or falls back to a default, and appends the invite button when
 * requested. Every avatar, whether loaded, failed or defaulted, is reported to
 * CoverContributors.addLoadedView, which starts the entry animation after the last one; views
 * start invisible so they appear only through that animation.
 */
package flipboard.gui.section.cover;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.toolbox.DisplayUtil;
import flipboard.toolbox.rx.SimpleSubscriber;
import flipboard.util.ImageLoader;

import java.util.List;

final class CoverContributorsClosure2 implements Runnable {
    final CoverContributors contributors;
    final boolean hasInvite;
    final List authors;

    CoverContributorsClosure2(CoverContributors coverContributors, boolean hasInvite, List authors) {
        this.contributors = coverContributors;
        this.hasInvite = hasInvite;
        this.authors = authors;
    }

    @Override
    public final void run() {
        LayoutInflater inflater = LayoutInflater.from(this.contributors.getContext());
        int screenWidth = DisplayUtil.getScreenWidth();
        // centerX is set before any avatar can report, since staggerAction reads it.
        contributors.centerX = screenWidth / 2;
        int authorIconSize = contributors.getResources().getDimensionPixelSize(R.dimen.author_icon_size);
        int sectionItemPadding = contributors.getResources().getDimensionPixelSize(R.dimen.section_item_container_padding);
        // At most six icons, fewer if the screen fits fewer, and one slot goes to the invite
        // button. Example: screen 1080 px and icon 144 px give 7, capped to 6, minus 1 for the
        // invite button leaves 5.
        int maxIcons = Math.min(6, screenWidth / authorIconSize);
        if (this.hasInvite) {
            maxIcons -= 1;
        }
        // Set before the loop starts any load, so addLoadedView compares against the final count;
        // with no authors the loop adds nothing.
        contributors.visibleCount = Math.min(this.authors.size(), maxIcons);
        for (int i = 0; i < contributors.visibleCount; i++) {
            // Each entry in authors is cast to CoverKey.
            CoverKey contributor = (CoverKey) authors.get(i);
            final ImageView view = new ImageView(contributors.getContext());
            int iconSize = contributors.getResources().getDimensionPixelOffset(R.dimen.author_icon_size);
            view.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
            view.setVisibility(View.INVISIBLE);
            if (contributor.image != null && contributor.image.hasValidUrl()) {
                ImageLoader.with(contributors.getContext()).circleCrop().load(contributor.image)
                        .asBitmap(iconSize, iconSize).subscribe(new SimpleSubscriber() {
                    @Override
                    public final void onError(Throwable e) {
                        view.setImageResource(R.drawable.avatar_default);
                        CoverContributors.addLoadedView(contributors, view);
                    }

                    @Override
                    public final void onNext(Object object) {
                        Bitmap bitmap = (Bitmap) object;
                        view.setImageBitmap(bitmap);
                        CoverContributors.addLoadedView(contributors, view);
                    }
                });
            } else {
                view.setImageResource(R.drawable.avatar_default);
                CoverContributors.addLoadedView(contributors, view);
            }
            // The right margin separates each avatar from the next; the last avatar gets one only
            // when the invite button follows it.
            if (i < contributors.visibleCount - 1 || this.hasInvite) {
                ((ViewGroup.MarginLayoutParams) view.getLayoutParams())
                        .setMargins(0, 0, sectionItemPadding, 0);
            }
            contributors.addView(view);
        }
        if (this.hasInvite) {
            contributors.inviteButton = inflater.inflate(R.layout.section_cover_invite_contributor_button, contributors, false);
            contributors.inviteButton.setVisibility(View.INVISIBLE);
            contributors.addView(contributors.inviteButton);
            // Binding happens after the invite button is added so the required lookup finds its id
            // and attaches the click handler.
            ButterKnife.bind(contributors);
        }
    }
}
