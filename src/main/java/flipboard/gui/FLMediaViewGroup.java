package flipboard.gui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import flipboard.app.R;
import flipboard.gui.ImageGroup.ImageGroupLayout;
import flipboard.model.Image;
import flipboard.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * View group that contains a list of images laid out in up to four cells.
 */
public class FLMediaViewGroup extends ViewGroup {
    /**
     * Holds the capped image list and the chosen layout; getCount and getImageLayout read from it during
     * measure and layout.
     */
    private final ImageGroup imageGroup = new ImageGroup();
    private final List<FLMediaView> mediaViews = new ArrayList<>();
    private OnClickListener clickListener;
    private OnLongClickListener longClickListener;
    private final int margin;

    // placeholder drawable handed to the image loader
    private final Drawable placeholder;

    /**
     * Both constructors set margin and placeholder first, because setImages and the measure and
     * layout passes read them.
     */
    public FLMediaViewGroup(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        margin = getResources().getDimensionPixelSize(R.dimen.section_item_album_photo_margin);
        placeholder = android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(), R.color.lightgray_background, null);
    }

    /**
     * Copy constructor
     * @param context A context.
     * @param mediaViewGroup Media view group with images already set
     */
    public FLMediaViewGroup(Context context, FLMediaViewGroup mediaViewGroup) {
        super(context);
        margin = mediaViewGroup.margin;
        placeholder = mediaViewGroup.placeholder;
        // Passes the other group's own image list, which setImages clears before copying from it,
        // so the copy may come out with no images.
        setImages(mediaViewGroup.imageGroup.images, mediaViewGroup.clickListener, mediaViewGroup.longClickListener);
    }

    /**
     * Display the selected images
     */
    public final void setImages(List<Image> list, OnClickListener onClickListener,
                                OnLongClickListener onLongClickListener) {
        // Starts from an empty group: old children, cached views and images are all dropped before
        // the new list is applied.
        mediaViews.clear();
        clickListener = onClickListener;
        longClickListener = onLongClickListener;
        removeAllViews();

        final ImageGroup imageGroup = this.imageGroup;
        List<Image> groupImages = imageGroup.images;
        groupImages.clear();
        // A null or empty list leaves the group empty; the layout keeps its previous value, and
        // the count taken below decides how many children are built.
        if (list != null && !list.isEmpty()) {
            // Two images are copied as they are, so a pair is shown in one of the DOUBLE
            // layouts.
            if (list.size() == 2) {
                groupImages.addAll(list);
            } else if (list.size() > 4) {
                // At most four cells are shown; the fifth image and beyond are dropped.
                groupImages.addAll(list.subList(0, 4));
            } else {
                groupImages.addAll(list);
            }
            int size = groupImages.size();
            // Only the first image's orientation picks between the two- and three-cell layout
            // variants.
            boolean isLandscape = groupImages.get(0).isLandscape();
            ImageGroupLayout imageGroupLayout;
            switch (size) {
                case 1:
                    imageGroupLayout = ImageGroupLayout.SINGLE;
                    break;
                case 2:
                    imageGroupLayout = isLandscape ? ImageGroupLayout.DOUBLE_LAND : ImageGroupLayout.DOUBLE_PORT;
                    break;
                case 3:
                    imageGroupLayout = isLandscape ?
                            ImageGroupLayout.TRIPLE_ONE_LAND_TWO_PORT : ImageGroupLayout.TRIPLE_ONE_PORT_TWO_LAND;
                    break;
                default:
                    imageGroupLayout = ImageGroupLayout.QUAD;
                    break;
            }
            imageGroup.layout = imageGroupLayout;
        }

        final int count = imageGroup.getCount();
        for (int i = 0; i < count; i++) {
            FLMediaView mediaView = new FLMediaView(getContext());
            mediaView.setForeground(android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.rich_item_white_selector, null));
            mediaView.setOnClickListener(clickListener);
            // Uses the long-click argument directly, which is the same value just stored in
            // longClickListener.
            mediaView.setOnLongClickListener(onLongClickListener);
            addView(mediaView);
            mediaViews.add(mediaView);

            // Set image url on the media view
            Image image = imageGroup.images.get(i);
            if (image.noCrop()) {
                mediaView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            mediaView.setOriginalSize(image.original_width, image.original_height);
            if (image.hasValidUrl()) {
                // Loads from the caller's list by the same index; this matches imageGroup.images
                // because no more than four items are copied from the front.
                ImageLoader.with(getContext())
                           .placeholder(placeholder)
                           .load(list.get(i))
                           .into(mediaView);
            } else {
                // no valid url, show the image's own drawable
                mediaView.setDrawable(image.drawable);
            }
        }
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // get the available size of child view
        int totalWidth = MeasureSpec.getSize(widthMeasureSpec);
        int totalHeight = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int count = imageGroup.getCount();
        // A single image gets the parent's own measure specs and the group takes its size from
        // that child, so the image can size the group instead of filling it.
        if (count == 1) {
            View child = mediaViews.get(0);
            child.measure(MeasureSpec.makeMeasureSpec(totalWidth, widthMode),
                    MeasureSpec.makeMeasureSpec(totalHeight, heightMode));
            setMeasuredDimension(child.getMeasuredWidth(), child.getMeasuredHeight());
        } else {
            for (int i = 0; i < count; i++) {
                ImageLayoutRect cell = imageGroup.getImageLayout(i);

                // calculate the measurements as a fraction of the width/height
                int width = (int) (cell.width * (float) totalWidth);
                int height = (int) (cell.height * (float) totalHeight);
                int x = (int) (cell.x * (float) totalWidth);
                int y = (int) (cell.y * (float) totalHeight);

                // limit width/height according to x/y
                width = Math.min(totalWidth - x, width);
                height = Math.min(totalHeight - y, height);

                // subtract the margins if they exist (if not first edge)
                if (cell.x > 0.0f) {
                    width -= margin;
                }
                if (cell.y > 0.0f) {
                    height -= margin;
                }

                // set the dimensions on the view
                View view = mediaViews.get(i);
                // Children are measured EXACTLY so each one fills its cell whatever the image's
                // own size.
                view.measure(
                        MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
            setMeasuredDimension(totalWidth, totalHeight);
        }
    }

    @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // get the total available size of the layout
        int totalWidth = right - left;
        int totalHeight = bottom - top;

        int count = imageGroup.getCount();
        for (int i = 0; i < count; i++) {
            View view = mediaViews.get(i);
            ImageLayoutRect cell = imageGroup.getImageLayout(i);
            int x = (int) (cell.x * (float) totalWidth);
            // Shifts the cell by the same margin that onMeasure took from its size, so the gaps
            // line up with the measured children.
            if (cell.x > 0.0f) {
                x += margin;
            }
            int y = (int) (cell.y * (float) totalHeight);
            if (cell.y > 0.0f) {
                y += margin;
            }
            view.layout(x, y, x + view.getMeasuredWidth(), y + view.getMeasuredHeight());
        }
    }
}
