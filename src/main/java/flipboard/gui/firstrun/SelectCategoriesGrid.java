/*
 * Lays out category tiles in a fixed grid whose shape is chosen once from the screen's smallest
 * width and orientation, and restyles a single tile as selected or unselected. The constructor
 * sets the row and column counts and rebuilds the shared dimming filter. onMeasure gives every
 * child the same exact cell size from those counts and the tile margin. onLayout then fills cells
 * left to right, top to bottom, centering the whole block. updateTile is static and reads the
 * static filter, so it relies on a grid having been constructed first.
 */
package flipboard.gui.firstrun;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import flipboard.app.R;
import flipboard.gui.FLStaticTextView;
import flipboard.model.FirstRunSection;

public class SelectCategoriesGrid extends ViewGroup {
    /**
     * Shared by all instances and rebuilt by every constructor; it stays null until the first grid
     * is constructed.
     */
    private static ColorMatrixColorFilter colorFilter;
    private int tileMargin;

    public SelectCategoriesGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Saturation 0 turns the image gray, then the scale keeps red, green and blue and
        // multiplies alpha by 0.4, so unselected images show gray at 40% opacity.
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0.0f);
        ColorMatrix cm2 = new ColorMatrix();
        cm2.setScale(1.0f, 1.0f, 1.0f, 0.4f);
        cm.postConcat(cm2);
        colorFilter = new ColorMatrixColorFilter(cm);

        compact = false;
        // Screens under 600dp at their smallest width get 6 rows of 3 in either orientation and
        // are flagged compact. Wider screens get 3 rows of 6 in landscape and 5 rows of 4
        // otherwise, giving 18 or 20 cells.
        if (context.getResources().getConfiguration().smallestScreenWidthDp < 600) {
            rowCount = 6;
            columnCount = 3;
            compact = true;
        } else {
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                rowCount = 3;
                columnCount = 6;
            } else {
                rowCount = 5;
                columnCount = 4;
            }
        }
    }

    /**
     * A selected tile gets the checkmark overlay, a white title, its full-color image and the
     * top-half gradient; an unselected one loses the overlay and gets a black title, the dimmed
     * image and the white gradient. The image and gradient are only touched when the section names
     * an image.
     */
    @TargetApi(16)
    public static void updateTile(Context context, View tile, FLStaticTextView categoryTitle, FirstRunSection categorySection, boolean enabled) {
        Resources res = context.getResources();
        ImageView overlay = (ImageView) tile.findViewById(R.id.first_run_tile_overlay);
        if (enabled) {
            overlay.setImageResource(R.drawable.cat_checkmark);
            categoryTitle.setTextColor(res.getColor(R.color.text_white));
        } else {
            overlay.setImageDrawable(null);
            categoryTitle.setTextColor(res.getColor(R.color.black));
        }

        ImageView selectedImageView = (ImageView) tile.findViewById(R.id.first_run_tile_image);
        String selectedImage = null;
        if (categorySection.selectedImageName != null) {
            // Turns the name into a drawable name: dashes become underscores and the last four
            // characters are cut, e.g. "a-b.png" gives "a_b". Replacing one character with another
            // keeps the length, so the original length still fits substring; names under four
            // characters make substring throw.
            selectedImage = categorySection.selectedImageName.replaceAll("-", "_").substring(0,
                categorySection.selectedImageName.length() - 4);
        }

        if (selectedImage != null) {
            View gradient = tile.findViewById(R.id.tile_gradient);
            if (enabled) {
                // On API 16 and lower, the dimmed image is drawn through a software layer, and
                // that layer is dropped again once the tile is selected.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                    selectedImageView.setLayerType(View.LAYER_TYPE_NONE, null);
                }
                selectedImageView.setColorFilter(null);
                gradient.setBackgroundResource(R.drawable.gradient_top_half);
            } else {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                    selectedImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                selectedImageView.setColorFilter(colorFilter);
                gradient.setBackgroundResource(R.drawable.gradient_top_half_white);
            }
            // Resolves the drawable by name at runtime; getIdentifier returns 0 when no drawable
            // has that name.
            selectedImageView.setImageResource(context.getResources().getIdentifier(selectedImage,
                        "drawable", context.getPackageName()));
        }
    }

    private int columnCount;
    private int rowCount;
    public boolean compact;

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Read on every measure pass and reused by onLayout for the gaps.
        this.tileMargin = getResources().getDimensionPixelSize(R.dimen.category_chooser_tile_margin);

        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int maxChildWidth;
        int maxChildHeight;

        int childCount = getChildCount();
        // Each cell gets an equal share of the space left after the gaps, e.g. width 1000, margin
        // 10, 4 columns: (1000 - 30) / 4 = 242. Integer division drops any remainder, which
        // onLayout later centers.
        maxChildWidth = (widthSize - (this.tileMargin * (columnCount - 1))) / columnCount;
        maxChildHeight = (heightSize - (this.tileMargin * (rowCount - 1))) / rowCount;

        final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(maxChildWidth,
                MeasureSpec.EXACTLY);
        final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(maxChildHeight,
                MeasureSpec.EXACTLY);

        // All children get the same exact size, which lets onLayout take the first child's size
        // for the whole grid.
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        final int childCount = getChildCount();
        // Half of the unused width and height becomes the left and top offset, e.g. 1000 - 4 * 242
        // - 3 * 10 = 2, giving 1. At least one child is needed here.
        int paddingLeft = (r - l - columnCount * getChildAt(0).getMeasuredWidth() - (columnCount - 1) * tileMargin) / 2;
        int paddingTop = (b - t - rowCount * getChildAt(0).getMeasuredHeight() - (rowCount - 1) * tileMargin) / 2;
        for (int i = 0; i < childCount; i++) {
            // row holds the column index and column holds the row index. With 4 columns, child 5
            // gets row 1 and column 1, so left = 1 + 1 * (242 + 10) = 253.
            int row = i % columnCount;
            int column = i / columnCount;
            int left = paddingLeft + row * (getChildAt(i).getMeasuredWidth() + tileMargin);
            int top = paddingTop + column * (getChildAt(i).getMeasuredHeight() + tileMargin);
            int right = paddingLeft + row * (getChildAt(i).getMeasuredWidth() + tileMargin) +
                getChildAt(i).getMeasuredWidth();
            int bottom = paddingTop + column * (getChildAt(i).getMeasuredHeight() + tileMargin) +
                getChildAt(i).getMeasuredHeight();
            getChildAt(i).layout(left, top, right, bottom);
        }
    }
}
