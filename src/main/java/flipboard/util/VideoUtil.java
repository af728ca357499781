package flipboard.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.VideoActivity;
import flipboard.activities.VideoAdActivity;
import flipboard.activities.YouTubePlayerActivity;
import flipboard.app.R;
import flipboard.model.Ad;
import flipboard.model.FeedItem;

public final class VideoUtil {
    /**
     * How a video item is played: in a web view with its embed HTML, natively from its H.264
     * source, in a web view of its page, or, for YouTube, in the YouTube app, through the YouTube
     * API or in a web view.
     */
    public enum VideoType {
        EMBEDDED_WEBVIEW, NATIVE, WEBVIEW, YOUTUBE_APP, YOUTUBE_API, YOUTUBE_WEBVIEW
    }


    /**
     * Launch video for a given FeedItem.
     *
     * @param activity          Calling activity
     * @param item              FeedItem with video
     * @param sectionIdentifier Section id passed to the YouTube player
     * @param fromSection       Will be tacked onto the intent.
     */
    public static void launchVideo(Activity activity, FeedItem item,
                                         String sectionIdentifier, boolean fromSection) {
        // Only "youtube" items go to the in-app YouTube player, and only when YouTubeHelper
        // reports it usable; everything else falls through to VideoActivity. item.service must be
        // non-null here or equals() throws.
        if (YouTubeHelper.isAvailable() && item.service.equals("youtube")) {
            // Extract video id and pass it to YouTubePlayerActivity
            String url;
            if (item.videoSiteURL != null) {
                url = item.videoSiteURL;
            } else {
                url = item.sourceURL;
            }
            Uri videoUrl = Uri.parse(url);
            // The id is read from the "v" query parameter, so a URL without one leaves videoId
            // null and the extra is still sent.
            String videoId = videoUrl.getQueryParameter("v");

            Intent youtubeIntent = new Intent(activity, YouTubePlayerActivity.class);
            youtubeIntent.putExtra("youtube_video_id", videoId);
            youtubeIntent.putExtra("sid", sectionIdentifier);
            youtubeIntent.putExtra("extra_current_item", item.getIdString());
            youtubeIntent.putExtra("fromSection", fromSection);

            // These two puts overwrite the "sid" and "extra_current_item" extras set just above,
            // so the item's own section id and raw id win over the arguments.
            if (item.sectionID != null)
                youtubeIntent.putExtra("sid", item.sectionID);
            youtubeIntent.putExtra("extra_current_item", item.id);
            // The cast throws ClassCastException if the caller is not a FlipboardActivity, even
            // though the parameter type is plain Activity.
            FlipboardActivity flipboardActivity = (FlipboardActivity) activity;
            flipboardActivity.startActivity(youtubeIntent);
            flipboardActivity.overridePendingTransition(R.anim.fade_in, 0);
        } else {
            Log log = Log.get("usage");
            // Create an intent for describing the URL to be played
            String type = "video";
            String url;
            if (item.videoSiteURL != null) {
                url = item.videoSiteURL;
            } else {
                url = item.sourceURL;
            }
            if (url.contains("player.vimeo.com")) {
                // convert player.vimeo.com links to vimeo.com page links
                log.debug("VideoItemView onClick vimeo ");
                int i = url.indexOf("video/");
                if (i != -1) {
                    String id = url.substring(i + 6);
                    i = id.indexOf('?');
                    if (i != -1) {
                        id = id.substring(0, i);
                    }
                    url = "http://vimeo.com/" + id;
                }
            }

            // An explicit h264URL, or a URL ending in ".mp4", switches the scheme host from
            // "video" to "h264". The h264URL is then preferred as the played URL.
            if (item.h264URL != null || url.endsWith(".mp4")) {
                type = "h264";
            }
            log.debug("VideoItemView onClick h264 ");
            Uri uri = Uri.parse("flvideo://" + type +
                    "?url=" + Uri.encode(item.h264URL != null ? item.h264URL : url));
            log.debug("VideoItemView startActivity");
            Intent intent = new Intent(activity, VideoActivity.class);
            intent.putExtra("uri", uri);

            intent.putExtra("extra_current_item", item.id);
            // Embed HTML is passed only when there is no direct h264 stream to play.
            if (item.videoEmbedHTML != null && item.h264URL == null) {
                intent.putExtra("videoEmbedHTML", item.videoEmbedHTML);
            }
            // Dimensions are sent only when both are positive, so the receiver never gets one
            // without the other.
            if (item.original_width > 0 && item.original_height > 0) {
                intent.putExtra("height", item.original_height);
                intent.putExtra("width", item.original_width);
            }

            // The regex asks for a loop attribute in a <video> tag. It needs whitespace before
            // "loop", and because "." does not match newlines, the tag must sit on one line.
            if (item.videoEmbedHTML != null && item.videoEmbedHTML.matches(".*<video.*\\s+loop\\s*.*>.*")) {
                intent.putExtra("should_loop", true);
            }

            // Add from section parameter to intent
            intent.putExtra("fromSection", fromSection);

            // The result comes back to the caller under request code 101.
            activity.startActivityForResult(intent, 101);
        }
    }

    public static void launchVideoAd(Context context, Ad.VideoInfo video) {
        Intent videoAdIntent = new Intent(context, VideoAdActivity.class);
        videoAdIntent.putExtra("url", video.url);
        videoAdIntent.putExtra("impressionValues", video.metric_values);
        context.startActivity(videoAdIntent);
    }
}
