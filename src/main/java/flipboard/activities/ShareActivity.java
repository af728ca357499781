/*
 * Handles an incoming share and decides what can be flipped. Intent text, a web address, a local
 * text file or a local image are each resolved to a URL, text or image path. Extras with no URL
 * and no file are forwarded to ComposeActivity. Otherwise, in the branch gated by
 * SocialHelper.isOffline(), a URL is first resolved through the flipus API on an IO thread, and a
 * relative path is used directly. Both routes end in showPreview, which opens a FlipItemSheet in
 * the bottom sheet. The activity finishes when the sheet is dismissed or when resolving fails.
 */
package flipboard.activities;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.flipboard.bottomsheet.BottomSheetLayout;

import flipboard.usage.ActionQueue;
import flipboard.app.R;
import flipboard.gui.ClickCallback;
import flipboard.gui.FLMediaView;
import flipboard.gui.FlipFinishedCallback;
import flipboard.gui.FlipItemSheet;
import flipboard.model.FeedItem;
import flipboard.model.flapresponse.FlipusResponse;
import flipboard.service.ApiService;
import flipboard.service.FlapException;
import flipboard.service.Section;
import flipboard.toolbox.DisplayUtil;
import flipboard.toolbox.Strings;
import flipboard.toolbox.rx.LifecycleBinder;
import flipboard.toolbox.rx.SimpleSubscriber;
import flipboard.util.FlipboardUtil;
import flipboard.util.ImageLoader;
import flipboard.util.SocialHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ShareActivity extends FlipboardActivity {
    @Bind(R.id.background) View background;
    @Bind(R.id.preview_image) FLMediaView previewImage;

    /**
     * Screen the share came from, taken from the intent with "other_app" as the default; it is
     * passed to the usage event and to the FlipItemSheet.
     */
    private String navigatingFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base onCreate may already have finished the activity, so no layout is set up in that
        // case.
        if (isFinishing()) {
            return;
        }
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }

        bottomSheetEnabled = true;
        setContentView(R.layout.activity_share);
        ButterKnife.bind(this);

        // The sheet gets no backdrop color and no default transformer; showPreview passes its own
        // transformer only when an image preview exists.
        bottomSheet.setBackgroundColor(Color.TRANSPARENT);
        bottomSheet.setDefaultViewTransformer(null);

        // The section stays null when the intent carries no section id.
        Section section = extras.containsKey("extra_section_id") ? manager.currentUser.findSection(extras.getString("extra_section_id")) : null;

        final String url;
        String text = extras.getString(Intent.EXTRA_TEXT);
        String uriImage = null;
        Uri share = (Uri) extras.get(Intent.EXTRA_STREAM);
        navigatingFrom = extras.getString("flipboard.extra.navigating.from", "other_app");

        activitiesLog.log("User wants to share this text: " + text);
        activitiesLog.logf("and these are the extras %s", extras);
        if (share != null) {
            //This is a file, we either read it if it's text or treat it as an image
            activitiesLog.logf("User wants to share this URI: %s", share);
            // A null path means the stream could not be resolved, so only the text extra is left
            // to search for URLs.
            uriImage = FlipboardUtil.getImagePathFromUri(share, this);
            if (uriImage == null) {
                url = null;
            } else {
                if (uriImage.startsWith("http://") || uriImage.startsWith("https://")) {
                    //A web address is searched for URLs like shared text
                    text = uriImage;
                    url = null;
                } else if (isInAppDataDir(new File(uriImage))) {
                    //Files of the app's own data folder are not shared
                    url = null;
                } else {
                    File file = new File(uriImage);
                    String mime_type = Strings.getMimeType(file);
                    if (mime_type != null && mime_type.equalsIgnoreCase("text/plain")) { //it's a text file, try to read it
                        activitiesLog.logf("User wants to share a text file, trying to read it: %s", uriImage);
                        //This reads up to 10k chars and puts them in the text
                        //First, read the file
                        char[] cbuf = new char[10000];
                        Reader reader = null;
                        boolean is_cut = false;
                        int end = 0;
                        try {
                            try {
                                reader = new BufferedReader(new FileReader(file));
                                end = reader.read(cbuf, 0, 10000);
                                is_cut = (end == 10000);
                                if (is_cut) {
                                    cbuf[9999] = '\u2026'; //ellipsis
                                }
                            } finally {
                                if (reader != null) {
                                    reader.close();
                                }
                            }
                        } catch (IOException ex) {
                            Logger.getLogger(ComposeActivity.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        // An empty file makes read return -1, so Math.max turns it into an empty
                        // string. If only close failed, the chars already read are kept.
                        text = new String(cbuf, 0, Math.max(end, 0));
                        url = null;
                    } else { //it's something else, treat it as an image
                        activitiesLog.logf("User wants to share this image: %s", uriImage);
                        url = uriImage;
                    }
                }
            }
        } else {
            url = null;
        }

        String sourceURL;
        if (text != null) {
            // Only the first URL the returned set's iterator yields is used; the others are
            // ignored.
            Set<String> urls = DisplayUtil.findUrls(text, 0);
            if (urls.size() > 0) {
                sourceURL = urls.iterator().next();
            } else {
                sourceURL = null;
            }
        } else {
            sourceURL = null;
        }

        // With neither a URL in the text nor a file path, the extras go on unchanged to the
        // compose screen and this activity closes.
        if (sourceURL == null && url == null) {
            //No URL or file detected, probably just a text. Open up ComposeActivity
            Intent i = new Intent(this, ComposeActivity.class);
            i.putExtras(extras);
            startActivity(i);
            finish();
        } else if (SocialHelper.isOffline()) {
            //We have either an URL or a file
            if (sourceURL != null) {
                //There's an URL. Flipus it and its image
                ApiService.getClient().flipus(sourceURL).subscribeOn(rx.schedulers.Schedulers.io()).map(new rx.functions.Func1<FlipusResponse, Pair<String, String>>() {
                    @Override
                    public Pair<String, String> call(FlipusResponse response) {
                        // A response that is not ok throws inside map, so Rx sends it to onError,
                        // which shows the failure toast and finishes.
                        if (response.flus.ok) {
                            String understoodURL = response.flus.url;
                            String understoodImage = null;
                            Pair<?, FlipusResponse.FlipData> data = response.getFlipData();
                            FlipusResponse.FlipData flipData = data.second;
                            if (flipData != null) {
                                // The loop picks the first image whose smallest URL is non-null.
                                // If every image yields null, or there are none, the pair's image
                                // stays null and the preview has no picture.
                                if (flipData.images != null && !flipData.images.isEmpty()) {
                                    for (FlipusResponse.FlipData.FlipDataImage image : flipData.images) {
                                        understoodImage = image.getSmallestImageUrl();
                                        if (understoodImage != null) {
                                            break;
                                        }
                                    }
                                }
                            }
                            return new Pair(understoodURL, understoodImage);
                        } else {
                            throw new FlapException("Flipus response not ok.");
                        }
                    }
                }).compose(LifecycleBinder.bindActivity(this)).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new SimpleSubscriber<Pair<String, String>>() {
                    @Override
                    public void onNext(Pair<String, String> option) {
                        String url = option.first;
                        String image = option.second;

                        //Now show the preview of this card
                        FeedItem item = new FeedItem();
                        item.sourceURL = url;
                        showPreview(section, item, image);
                    }

                    @Override
                    public void onError(Throwable t) {
                        getToast().showWithIcon(R.drawable.progress_fail, getString(R.string.flip_error_generic));
                        ShareActivity.this.finish();
                    }
                });
            } else {
                //It's a file, only a local path can be previewed as an image
                if (Uri.parse(url).isRelative()) {
                    FeedItem item = new FeedItem() ;
                    item.sourceURL = url;
                    item.type = "image";
                    showPreview(section, item, null);
                } else {
                    getToast().showWithIcon(R.drawable.progress_fail, getString(R.string.flip_error_generic));
                    ShareActivity.this.finish();
                }
            }
        }
    }

    /**
     * Returns true when the canonical path equals the data directory or lies beneath it. An
     * IOException while resolving either path also returns true, so the caller treats the file as
     * not shareable.
     */
    private boolean isInAppDataDir(File file) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException ex) {
            return true;
        }
    }

    /**
     * Shows the FlipItemSheet for the item when it reports a source URL; otherwise only the error
     * toast appears and the activity stays open. A non-null image adds a dimmed full-screen
     * preview tied to the sheet's position.
     */
    private void showPreview(Section section, FeedItem item, final String image) {
        if (item.getSourceURL() != null) {
            com.flipboard.bottomsheet.BaseViewTransformer sheetCallback = null;
            if (image != null) {
                background.setAlpha(0);
                background.setBackgroundColor(getResources().getColor(R.color.black));
                ImageLoader.with(this).load(image).into(previewImage);
                sheetCallback = new com.flipboard.bottomsheet.BaseViewTransformer() {
                    @Override
                    public void transformView(float topPosition, float minPosition, BottomSheetLayout bottomSheetLayout, View view) {
                        // The ratio is capped at 1. With topPosition 300 and minPosition 600 it is
                        // 0.5, giving background alpha 0.5 and image scale 0.75. At ratio 0 the
                        // image is at half size.
                        float ratio = Math.min(topPosition / minPosition, 1);
                        background.setAlpha(ratio);
                        previewImage.setScaleX(ratio * 0.5f + 0.5f);
                        previewImage.setScaleY(ratio * 0.5f + 0.5f);
                    }
                };
            }

            //Create and submit the action queue for the source screen
            ActionQueue.createMagazineEvent(navigatingFrom).submit();

            final FlipItemSheet shareSheet = new FlipItemSheet(ShareActivity.this, section, item, navigatingFrom, new FlipFinishedCallback() {
                @Override
                public void onFlipped() {
                    // A completed flip closes the sheet; the dismissed listener added below then
                    // finishes the activity.
                    bottomSheet.dismissSheet((Runnable) null);
                }
            });
            shareSheet.clickListener = new ClickCallback() {
                @Override
                public void onTriggered() {
                    bottomSheet.dismissSheet();
                }
            };

            bottomSheet.addOnSheetStateChangeListener(new com.flipboard.bottomsheet.OnSheetStateChangeListener() {
                @Override
                public void onSheetStateChanged(BottomSheetLayout.State state) {
                    // The keyboard is hidden in every state other than EXPANDED. Once the sheet is
                    // hidden, this listener removes itself so it does not outlive the sheet.
                    if (state != BottomSheetLayout.State.EXPANDED) {
                        DisplayUtil.hideKeyboard(ShareActivity.this);
                    }
                    if (state == BottomSheetLayout.State.HIDDEN) {
                        bottomSheet.removeOnSheetStateChangeListener(this);
                    }
                }
            });

            final com.flipboard.bottomsheet.BaseViewTransformer finalSheetCallback = sheetCallback;
            // Showing the sheet is deferred to the view's message queue, after this method
            // returns, with no peek offset.
            bottomSheet.post(new Runnable() {
                @Override
                public void run() {
                    bottomSheet.setPeekSheetTranslation(0);
                    bottomSheet.addOnSheetDismissedListener(new com.flipboard.bottomsheet.OnSheetDismissedListener() {
                        @Override
                        public void onDismissed(BottomSheetLayout bottomSheet) {
                            // Dismissing the sheet ends the share flow. The zero transitions
                            // remove the exit animation, and the listener unregisters itself.
                            finish();
                            overridePendingTransition(0, 0);
                            bottomSheet.removeOnSheetDismissedListener(this);
                        }
                    });
                    bottomSheet.showWithSheetView(shareSheet.view, finalSheetCallback);
                }
            });
        } else {
            getToast().showWithIcon(R.drawable.progress_fail, getString(R.string.flip_error_generic));
        }
    }

    @Override
    public final String getScreenName() {
        return "share";
    }
}
