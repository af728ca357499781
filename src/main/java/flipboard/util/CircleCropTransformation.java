/*
 * Glide bitmap transformation that cuts the largest centered square from the source and paints it
 * as an anti-aliased circle. It draws onto an ARGB_8888 bitmap taken from Glide's pool or newly
 * created. The output side is min(width, height), whatever outWidth and outHeight ask for.
 */
package flipboard.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.Glide;

public final class CircleCropTransformation implements com.bumptech.glide.load.Transformation<Bitmap> {
    private final com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool bitmapPool;

    public CircleCropTransformation(Context context) {
        bitmapPool = Glide.get(context).getBitmapPool();
    }

    @Override
    public final com.bumptech.glide.load.engine.Resource<Bitmap> transform(com.bumptech.glide.load.engine.Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap bitmap = resource.get();

        int squareEdgeSize;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        squareEdgeSize = Math.min(width, height);

        Bitmap result = bitmapPool.get(squareEdgeSize, squareEdgeSize, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(squareEdgeSize, squareEdgeSize, Bitmap.Config.ARGB_8888);
        }

        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        if (width != height) {
            // source isn't square, move viewport to center
            Matrix matrix = new Matrix();
            // Shifts the shader so the square's center meets the source's center: a 300x200 source
            // gives a square of 200 and an offset of (-50, 0).
            matrix.setTranslate(-(width - squareEdgeSize) / 2, -(height - squareEdgeSize) / 2);
            shader.setLocalMatrix(matrix);
        }

        Paint paint = new Paint();
        paint.setShader(shader);
        paint.setAntiAlias(true);

        // The radius is half the edge and the center is (r, r), so the circle touches all four
        // sides.
        float r = squareEdgeSize / 2f;
        Canvas canvas = new Canvas(result);
        canvas.drawCircle(r, r, r, paint);
        return com.bumptech.glide.load.resource.bitmap.BitmapResource.obtain(result, bitmapPool);
    }

    @Override
    public final String getId() {
        // Glide uses this id in its cache key, so changing it stops earlier transformed results
        // from matching.
        return "ClipRoundTransformation()";
    }
}
