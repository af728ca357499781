package flipboard.model.flapresponse;

import android.util.Pair;

import flipboard.json.JsonBean;

import java.util.List;

/**
 * What the server understood of a URL to flip: the URL it resolved and the images found there.
 */
public class FlipusResponse extends JsonBean {
    public FlipusResponse.FlipData flus;

    /**
     * The resolved URL with the data found there; both null when there is none.
     */
    public Pair<String, FlipusResponse.FlipData> getFlipData() {
        return new Pair<>(flus != null ? flus.url : null, flus);
    }

    public static class FlipData extends JsonBean {
        public boolean ok;
        public String url;
        public String title;
        public List<FlipusResponse.FlipData.FlipDataImage> images;

        public static class FlipDataImage extends JsonBean {
            public String url;
            public int width;
            public int height;

            /**
             * The server gives one URL per image.
             */
            public String getSmallestImageUrl() {
                return url;
            }
        }
    }
}
