/*
 * Handles navigation and bridge messages for the WebView of a FlipmagDetailView, reading and
 * changing that view's fields directly. Ordinary link clicks never load inside the WebView; they
 * open a detail or flipmag activity instead. Bridge URLs passed to handleFlipboardUrl and
 * handleFlipmagUrl first go to the superclass, and whatever it declines is dispatched by prefix.
 * Audio commands drive the view's audio manager, while flipmag messages report pagination, page
 * readiness, video and image requests, page counts and social bar styles. Font requests under
 * /assets/fonts/ are answered from bundled assets, and replies go back to the page through
 * detailView.bridge.
 */
package flipboard.gui.item;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.flipboard.bridge.ResultCallback;

import flipboard.activities.DetailActivityStayOnRotation;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.ImagePopupActivity;
import flipboard.activities.VideoActivity;
import flipboard.app.R;
import flipboard.gui.ProgressToast;
import flipboard.io.NetworkManager;
import flipboard.service.FlipboardManager;
import flipboard.service.audio.FLAudioManager;
import flipboard.service.audio.FLMediaPlayer;
import flipboard.service.audio.MediaPlayerService;
import flipboard.toolbox.Observer;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.ItemUsage;
import flipboard.usage.UsageTracker;
import flipboard.util.FLWebViewClient;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class FlipmagWebViewClient extends FLWebViewClient {
        /**
         * Shared mutable state: the item, audio manager, audio listener, hidden URL map, hidden
         * pages and bridge are all read or written through this view.
         */
        final FlipmagDetailView detailView;
        /**
         * Holds the last stream URL seen in an audio command. The observer reads this field when
         * it reports player events, so events follow whichever URL came most recently, even for an
         * observer created earlier.
         */
        private String audioStreamUrl;

        public FlipmagWebViewClient(FlipmagDetailView detailView, Context context) {
            super(context, detailView.item);
            this.detailView = detailView;
        }

        @Override
        public final void onPageFinished(final WebView view, final String url) {
            FlipmagDetailView.LOG.debug("onPageFinished %s", url);
            // The page count is refreshed on every finished load; links are rewritten only when
            // flipmag links are enabled.
            FlipmagDetailView.updatePageCount(detailView);
            if (detailView.flipmagLinksEnabled) {
                FlipmagDetailView.applyFlipmagLinks(detailView);
            }
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            FlipmagDetailView.LOG.debug("Error code: %d - %s", errorCode, description);
            super.onReceivedError(view, errorCode, description, failingUrl);
            LOG.debug("Error code: %d - %s", errorCode, description);
            // The page load is also ended on error, the same call made when pagination finishes.
            FlipmagDetailView.finishPageLoad(detailView);
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, final String url) {
            LOG.debug("load url %s - %s", url, detailView.touchPassThrough);
            // This is a plain substring test anywhere in the URL. It counts and submits an
            // add_to_cart event before any routing, so the event fires whether or not the link is
            // then opened.
            if (url != null && url.contains("flipCart=1")) {
                FlipboardManager.instance.counter++;
                UsageEvent event = UsageEvent.create(UsageEvent.EventAction.add_to_cart, UsageEvent.EventCategory.general);
                event.set(UsageEvent.CommonEventData.item_partner_id, detailView.item.getPartnerID());
                event.set(UsageEvent.CommonEventData.url, detailView.item.sourceURL);
                event.set(UsageEvent.CommonEventData.item_id, detailView.item.id);
                event.submit();
            }
            // The superclass gets the first chance. If it declines and touch pass-through is off,
            // the link opens in a new activity; with pass-through on, the link is dropped.
            if (!super.shouldOverrideUrlLoading(view, url)) {
                if (!detailView.touchPassThrough) {
                    // In debug builds only, a URL listed in hiddenSourceUrls opens the mapped
                    // flipmag article instead of a detail view.
                    if (FlipboardManager.instance.isDebug && detailView.flipmagLinksEnabled && detailView.hiddenSourceUrls.containsKey(url)) {
                        FlipboardUtil.openFlipmagArticle(detailView.getContext(), detailView.hiddenSourceUrls.get(url));
                    } else {
                        FlipboardUtil.openDetailActivity(detailView.getContext(), url, detailView.item.sectionID);
                    }
                }
            }
            // Always true, so the WebView itself never navigates to the clicked URL.
            return true;
        }

        @Override
        public final boolean handleFlipboardUrl(String urlString, Uri u, WebView view) throws UnsupportedEncodingException {
            FlipmagDetailView.LOG.debug("processflipboardBridge %s", urlString);
            // Anything the superclass handles is finished here; only unhandled URLs reach the
            // audio parsing.
            if (super.handleFlipboardUrl(urlString, u, view)) {
                return true;
            }
            if (urlString.startsWith("//audio")) {
                FLAudioManager.log.debug("uri %s", u);
                String audioUrl = u.getQueryParameter("audioURL");
                FLAudioManager.log.debug("audioUrl %s", audioUrl);
                final String streamUrl;
                // This is a fallback for when Uri parsing found no audioURL but the raw string has
                // one; 9 is the length of "audioURL=". For example,
                // "//audio?x=1&audioURL=abc&action=pause" gives "abc". The value is cut up to the
                // next "&" or the end of the string, and it is not URL-decoded, unlike the
                // query-parameter path below.
                if (audioUrl == null && urlString.contains("audioURL=")) {
                    int start = urlString.indexOf("audioURL=") + 9;
                    if (start >= 0) {
                        int end = urlString.indexOf("&", start);
                        if (end >= 0) {
                            streamUrl = urlString.substring(start, end);
                        } else {
                            streamUrl = urlString.substring(start);
                        }
                    } else {
                        streamUrl = null;
                    }
                } else if (audioUrl != null) {
                    String decodedUrl;
                    try {
                        // A malformed percent escape makes decode throw IllegalArgumentException;
                        // streamUrl then stays null and may lead to the failure toast below.
                        decodedUrl = URLDecoder.decode(audioUrl, "UTF-8");
                    } catch (IllegalArgumentException e) {
                        Log.main.error("%-E", e);
                        decodedUrl = null;
                    }
                    streamUrl = decodedUrl;
                } else {
                    streamUrl = null;
                }
                FLAudioManager.log.debug("audioUrl %s - streamUrl %s", audioUrl, streamUrl);
                String action = u.getQueryParameter("action");
                // The manual search for "action=" is skipped for strings that begin with
                // "//audio?title="; 7 is the length of "action=".
                if (action == null && !urlString.startsWith("//audio?title=")) {
                    int start = urlString.indexOf("action=");
                    if (start >= 0) {
                        start += 7;
                        int end = urlString.indexOf("&", start);
                        if (end >= 0) {
                            action = urlString.substring(start, end);
                        } else {
                            action = urlString.substring(start);
                        }
                    } else {
                        action = null;
                    }
                }
                FLAudioManager.log.debug("audioUrl %s - action %s", audioUrl, action);
                // A command with neither a URL nor an action is rejected with a toast. The cast
                // assumes the view's context is a FlipboardActivity.
                if (streamUrl == null && action == null) {
                    ProgressToast.showFailure((FlipboardActivity) detailView.getContext(), detailView.getResources().getString(R.string.audio_error_message_audio_may_no_longer_be_available));
                    return true;
                }
                if (detailView.audioManager == null) {
                    // Without an audio manager, hand the stream to an external player
                    Intent intent  = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(streamUrl), "audio/*");
                    detailView.getContext().startActivity(intent);
                    // No player events will arrive for an external player, so the page is told
                    // right away that playback finished.
                    detailView.bridge.audioPlaybackDidFinish();
                } else {
                    // Commands without a URL, such as a pause, keep the previously stored stream
                    // URL.
                    if (streamUrl != null) {
                        audioStreamUrl = streamUrl;
                    }
                    // The observer is created and registered once per detail view, and later audio
                    // commands reuse it.
                    if (detailView.audioMessageListener == null) {
                        detailView.audioMessageListener = new Observer() {
                            @Override
                            public void onNotify(Object sender, Object envelope, Object message) {
                                if (envelope == FLAudioManager.AudioMessage.PLAYERSTATE_CHANGED) {
                                    FLMediaPlayer.PlayerState playerState = (FLMediaPlayer.PlayerState) message;
                                    LOG.debug("got playerstate changed with %s", playerState);
                                    // Four player states map to the page's buffering, start, pause
                                    // and finish calls; any other state is ignored.
                                    switch (playerState) {
                                        case PREPARED: {
                                            detailView.bridge.audioBufferingDidStart(audioStreamUrl);
                                        }
                                        break;

                                        case STARTED: {
                                            detailView.bridge.audioPlaybackDidStart(audioStreamUrl);
                                        }
                                        break;

                                        case PAUSED: {
                                            detailView.bridge.audioPlaybackDidPause(audioStreamUrl);
                                        }
                                        break;

                                        case STOPPED: {
                                            detailView.bridge.audioPlaybackDidFinish(audioStreamUrl);
                                        }
                                        break;
                                    }
                                } else if (envelope == FLAudioManager.AudioMessage.PLAYER_ERROR) {
                                    // An error toast appears only while a FlipboardActivity host
                                    // is resumed, and its message depends on whether the device is
                                    // online.
                                    if (detailView.getContext() instanceof FlipboardActivity) {
                                        FlipboardActivity activity = (FlipboardActivity) detailView.getContext();
                                        if (activity.resumed) {
                                            if (NetworkManager.instance.isOnline()) {
                                                ProgressToast.showFailure(activity, detailView.getContext().getString(R.string.audio_error_title_unable_to_play_item));
                                            } else {
                                                ProgressToast.showFailure(activity, detailView.getContext().getString(R.string.audio_error_message_check_internet_connection));
                                            }
                                        }
                                    }
                                }
                            }
                        };
                        detailView.audioManager.addObserver(detailView.audioMessageListener);
                    }
                    if (action == null) {
                        // An item with inline items and a section is played as a whole within its
                        // section; otherwise the single stream is played with the title and artist
                        // taken from the query.
                        if (detailView.item != null && detailView.item.inlineItems != null && detailView.item.inlineItems.size() > 0 && detailView.item.sectionID != null) {
                            detailView.audioManager.play(detailView.item, detailView.flipboardManager.currentUser.findSection(detailView.item.sectionID), "playFromFlipmag");
                        } else {
                            String title = u.getQueryParameter("title");
                            String artist = u.getQueryParameter("artist");
                            detailView.audioManager.playStream(streamUrl, title, artist, "playFromFlipmag");
                        }
                    } else if (action.equals("pause")) {
                        detailView.audioManager.pause("pauseFromFlipmag");
                    } else if (action.equals("")) {
                        //resume
                        FLAudioManager manager = detailView.audioManager;
                        if (manager.checkBound()) {
                            MediaPlayerService playerService = manager.mediaPlayerService;
                            if (playerService.currentStream != null && playerService.currentStream.url.equals(streamUrl)) {
                                playerService.play();
                            } else {
                                playerService.playStream(streamUrl, null, null);
                            }
                        }
                    }
                }
                return true;
            }
            // Every other flipboard URL is reported as handled too.
            return true;
        }

        @Override
        public final boolean handleFlipmagUrl(String urlString, Uri u, WebView view) throws UnsupportedEncodingException {
            // Messages the superclass handles stop here; the prefix dispatch below sees only the
            // rest.
            if (super.handleFlipmagUrl(urlString, u, view)) {
                return true;
            }
            LOG.debug("processFlipmagBridge - %s", urlString);
            // When pagination finishes, the page load is ended and the page count refreshed. If
            // links are enabled, the HTML is requested so page indexes can be stored. Then
            // pageLoadSubject emits true once and completes.
            if (urlString.equals("pagination-did-finish")) {
                FlipmagDetailView.finishPageLoad(detailView);
                FlipmagDetailView.updatePageCount(detailView);
                if (detailView.flipmagLinksEnabled) {
                    detailView.bridge.getHtml(new ResultCallback<String>() {
                        @Override
                        public void onResult(String result) {
                            if (result != null) {
                                detailView.item.flipmagHtmlString = result;
                                // Collect the indexes of the visible flipmag pages
                                String idx = "<div id=\"flipboard-page-";
                                int lastIndex = 0;
                                JSONArray list = new JSONArray();
                                while ((lastIndex = result.indexOf(idx, lastIndex)) != -1) {
                                    // Pages whose id starts with footer or hidden are skipped. The
                                    // index still advances by the prefix length so the search
                                    // moves on.
                                    if (result.substring(lastIndex + 24).startsWith("footer")
                                            || result.substring(lastIndex + 24).startsWith("hidden")) {
                                        lastIndex += idx.length();
                                        continue;
                                    }
                                    // The 35-character window holds the prefix plus up to 11
                                    // characters. The digits right after the prefix are taken, so
                                    // `<div id="flipboard-page-12" class=` yields 12.
                                    String sub2 = result.substring(lastIndex, lastIndex + 35);
                                    int end = idx.length();
                                    while (end < sub2.length() && Character.isDigit(sub2.charAt(end))) {
                                        end++;
                                    }
                                    String pageIndex = sub2.substring(idx.length(), end);
                                    list.put(Integer.parseInt(pageIndex));
                                    lastIndex += idx.length();
                                }
                                // The indexes are stored as a JSON array string, for example
                                // "[0,1,2]".
                                detailView.item.flipmagPageIndexJSON = list.toString();
                            }
                        }
                    });
                }
                detailView.pageLoadSubject.onNext(true);
                detailView.pageLoadSubject.onCompleted();
            } else if (urlString.equals("pageready")) {
                System.out.println("Page ready");
                // Timing is logged only when the usage tracker's current item is this view's item
                // and a view start time was recorded. For example, viewTime 1000 and now 1800 logs
                // 800 ms. viewTime is then reset to 0, so each view is measured once.
                boolean pageReadyCreatedForCurrentDetailView = ItemUsage.itemId != null && detailView.item != null && detailView.item.id.equals(ItemUsage.itemId);
                if (pageReadyCreatedForCurrentDetailView && ItemUsage.viewTime > 0) {
                    long loadTime = System.currentTimeMillis() - ItemUsage.viewTime;
                    String selectedPageUrl = detailView.webView != null ? detailView.webView.getUrl() : null;
                    UsageTracker.logTimedPerformance(UsageEvent.EventAction.timing, "flipmag_load", null, detailView.item.sectionID, detailView.sourceUrl, detailView.item.partnerID, selectedPageUrl, loadTime);
                    ItemUsage.viewTime = 0;
                }
            } else if (urlString.startsWith("//log?msg=")) {
                urlString.substring(10);
            } else if (urlString.startsWith("//play-video")) {
                String contentUrl = urlString.substring(12);
                String type = "video";
                if (contentUrl.endsWith(".mp4") || contentUrl.contains("html5")) {
                    type = "h264";
                }
                Uri uri = Uri.parse("flvideo://" + type + contentUrl);
                Intent videoIntent = new Intent(detailView.getContext(), VideoActivity.class);
                videoIntent.putExtra("uri", uri);
                detailView.getContext().startActivity(videoIntent);
            } else if (urlString.startsWith("//showHTML")) {
                LOG.debug("FLBridge showHtml %s", urlString);
                Intent intent = new Intent(detailView.getContext(), DetailActivityStayOnRotation.class);
                // Removing the prefix leaves the rest of the string, which is passed as the extra
                // without decoding.
                intent.putExtra("flipmag_show_html", urlString.replace("//showHTML?url=", ""));
                detailView.getContext().startActivity(intent);
            } else if (urlString.startsWith("//showImage")) {
                try {
                    String imageUrl = u.getQueryParameter("url");
                    LOG.debug("FLBridge showImage %s, imageUrl %s", urlString, imageUrl);
                    // When clientRect is missing, or its JSON cannot be read, the fallback image
                    // display is used instead of the popup.
                    String clientRectString = u.getQueryParameter("clientRect");
                    if (clientRectString == null) {
                        FlipmagDetailView.showImageFallback(detailView, imageUrl);
                    } else {
                        try {
                            JSONObject clientRect = new JSONObject(clientRectString);
                            // Rect values are multiplied by the display density. At density 2,
                            // left 10, top 20, width 100 and height 50 become Rect(20, 40, 220,
                            // 140).
                            float scale = detailView.getContext().getResources().getDisplayMetrics().density;
                            int left = (int) (scale * clientRect.getInt("left"));
                            int top = (int) (scale * clientRect.getInt("top"));
                            int width = (int) (scale * clientRect.getInt("width"));
                            int height = (int) (scale * clientRect.getInt("height"));
                            Rect imageRect = new Rect(left, top, left + width, top + height);
                            Intent intent = new Intent(detailView.getContext(), ImagePopupActivity.class);
                            intent.putExtra("extra_image_url", imageUrl);
                            intent.putExtra("extra_source_url", detailView.item.getSourceURL());
                            intent.putExtra("extra_image_rect", imageRect);
                            intent.putExtra("extra_background_color", detailView.getResources().getColor(R.color.background_light));
                            detailView.getContext().startActivity(intent);
                            ((Activity) context).overridePendingTransition(0, 0);
                        } catch (JSONException e) {
                            LOG.error("%-E", e);
                            FlipmagDetailView.showImageFallback(detailView, imageUrl);
                        }
                    }
                } catch (IllegalArgumentException e) {
                    // An IllegalArgumentException while reading the query is logged and the
                    // request is dropped.
                    Log.main.error("%-E", e);
                }
            } else if (urlString.startsWith("//update-pagecount?pageCount=")) {
                try {
                    // 29 is the length of "//update-pagecount?pageCount=". The parsed number is
                    // only logged; updatePageCount works out the count itself.
                    String numString = urlString.substring(29);
                    int newSize = Integer.parseInt(numString);
                    LOG.debug("update pagecount for %d", newSize);
                    FlipmagDetailView.updatePageCount(detailView);
                } catch (NumberFormatException e) {
                    LOG.error("%-E", e);
                }
            } else if (urlString.startsWith("//update-pageindex?pageIndex=")) {
                try {
                    // 29 is the length of "//update-pageindex?pageIndex="; the index is only
                    // logged.
                    String numString = urlString.substring(29);
                    int pageIndex = Integer.parseInt(numString);
                    LOG.debug("update page index for %d", pageIndex);
                } catch (NumberFormatException e) {
                    LOG.error("%-E", e);
                }
            } else if (urlString.startsWith("//update-snapshot?pageIndex=")) {
                try {
                    // 28 is the length of "//update-snapshot?pageIndex="; the index is only
                    // logged.
                    String numString = urlString.substring(28);
                    int pageIndex = Integer.parseInt(numString);
                    LOG.debug("update snapshot for %d", pageIndex);
                } catch (NumberFormatException e) {
                    LOG.error("%-E", e);
                }
            } else if (urlString.startsWith("//update-stats?stats=")) {
            } else if (urlString.startsWith("//set-socialbar-styles?barstyles=")) {
                try {
                    // 33 is the length of "//set-socialbar-styles?barstyles=". The decoded JSON
                    // maps page indexes to styles, so {"3":"dark"} puts 3 -> "dark" into
                    // hiddenPages. Any failure, such as a non-integer key, stops the loop, and
                    // entries stored before the failure stay.
                    JSONObject styles = new JSONObject(URLDecoder.decode(urlString.substring(33), "UTF-8"));
                    Iterator<String> iterator = styles.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        detailView.hiddenPages.put(Integer.parseInt(key), styles.get(key).toString());
                    }
                } catch (Exception e) {
                    Log.main.error("%-E", e);
                }
            } else if (urlString.startsWith("//request-jsonp?url=")) {
                try {
                    // 20 is the length of "//request-jsonp?url="; the decoded URL is only logged.
                    String sub = URLDecoder.decode(urlString.substring(20), "UTF-8");
                    LOG.debug("request jsonp with %s", sub);
                } catch (IllegalArgumentException e) {
                    Log.main.error("%-E", e);
                }
            }
            // Every flipmag message is reported as handled, including unknown ones.
            return true;
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // The file name after the last slash is looked up in the bundled fonts folder. If it
            // is missing, the same name with .otf and .ttf swapped is tried, so a request for
            // Foo.otf can be served Foo.ttf. A name with neither ending, a miss on both names, or
            // an IOException falls through to the superclass.
            if (url.contains("/assets/fonts/")) {
                try {
                    String font = url.substring(url.lastIndexOf("/") + 1);
                    if (isFontAsset(font)) {
                        return new WebResourceResponse("text/css", "UTF-8", detailView.getContext().getAssets().open("fonts/" + font));
                    } else {
                        boolean isOtf = font.endsWith(".otf");
                        String fallback = isOtf ? font.replace(".otf", ".ttf") : font.replace(".ttf", ".otf");
                        if (isFontAsset(fallback)) {
                            return new WebResourceResponse("text/css", "UTF-8", detailView.getContext().getAssets().open("fonts/" + fallback));
                        }
                    }
                } catch (IOException e) {
                    Log.main.error("%-E", e);
                }
            }
            return super.shouldInterceptRequest(view, url);
        }

        private boolean isFontAsset(String font) throws IOException {
            // The folder listing is read again on every call; the match must be exact, including
            // case and extension.
            String[] assets = detailView.getResources().getAssets().list("fonts");
            List<String> fonts = Arrays.asList(assets);
            return fonts.contains(font);
        }
    }
