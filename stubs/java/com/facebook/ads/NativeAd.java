/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads; ads are a host service that cannot be reached here, so no ad is ever served):
 * a native ad for a placement. Loading it always ends in AdError.NO_FILL, told to the listener on
 * the main thread, so it never holds ad content.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.UUID;

public class NativeAd implements Ad {

    /** The cover image of a loaded ad. */
    public static class Image {
        private final String url;
        private final int width;
        private final int height;

        public Image(String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    private final String placementId;
    private final String id = UUID.randomUUID().toString();
    public AdListener adListener;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public String getId() {
        return id;
    }

    @Override
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onError(NativeAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return false;
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public Image getAdCoverImage() {
        return null;
    }

    /** Adds the view and all views inside it to the list. */
    public void collectAllSubviews(List<View> views, View view) {
        views.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectAllSubviews(views, group.getChildAt(i));
            }
        }
    }

    /** Clicks on the views would open the ad; there is no loaded ad, so they are left alone. */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
    }
}
