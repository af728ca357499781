package flipboard.model;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import flipboard.json.JsonBean;

import java.util.List;

public class Ad$Asset extends JsonBean {
    public String url;
    public int height;
    public int width;
    public transient Drawable drawable;
    public int safe_zone; // in pixels
    public List<Ad$HotSpot> hot_spots;
    public String dfp_asset_id;

    public float getScaleFactor(int maxWidth, int maxHeight) {
        final float scaleFactor;
        float ratio = ((float) width / (float) height);
        float screenRatio = ((float) maxWidth / (float) maxHeight);
        if (ratio > screenRatio) {
            scaleFactor = (float) maxHeight / height;
        } else {
            scaleFactor = (float) maxWidth / width;
        }
        return scaleFactor;
    }

    public boolean hasImage() {
        return !TextUtils.isEmpty(url) || drawable != null;
    }

    final boolean isSafeToCrop(int viewportWidth, int viewportHeight, float scaleFactor) {
        float safeZone = safe_zone * scaleFactor * 2;
        return (width * scaleFactor - viewportWidth) <= safeZone && (height * scaleFactor - viewportHeight) <= safeZone;
    }

    public RectF getHotspotScreenRectF(Ad$HotSpot hotSpot, float scaleFactor, int screenWidth, int screenHeight) {
        float left = ((hotSpot.x - width / 2.0f) * scaleFactor + (screenWidth / 2.0f));
        float top = ((hotSpot.y - height / 2.0f) * scaleFactor + (screenHeight / 2.f));
        return new RectF(left, top, left + hotSpot.width * scaleFactor, top + hotSpot.height * scaleFactor);
    }
}
