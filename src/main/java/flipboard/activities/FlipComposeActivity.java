/*
 * A compose screen where the user writes a comment, may attach a photo, and posts it to the
 * magazine named by the "remoteId" intent extra. onCreate binds the views, fills in the account
 * avatar and name, and styles the icons. The bound listeners then switch between the full and
 * minimized option bars when focus changes, enable Post when text exists, and grow the colour bar
 * with the comment. enterImageMode and exitImageMode flip shared view state as a pair, with
 * userInfoY carrying the layout position between them. A picked bitmap flows through an Rx chain
 * to helper closures, and imageUrls[0] holds the image URL that onPostClick sends.
 */
package flipboard.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.ViewCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTextChanged;

import flipboard.app.R;
import flipboard.gui.FLEditText;
import flipboard.gui.FLLinearLayout;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLTextView;
import flipboard.gui.TriangleView;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.section.CoverUtils;
import flipboard.model.Magazine;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.UsageTracker;
import flipboard.util.ColorUtils;
import flipboard.util.FlipboardUtil;
import flipboard.util.ImageLoader;

public class FlipComposeActivity extends FlipboardActivity {
    /**
     * Static, so every instance shares it. It is read from the comment field in onCreate and used
     * to size the colour bar in onCommentTextChange.
     */
    private static int commentLineHeight;
    @Bind(R.id.account_avatar) ImageView avatar;
    @Bind(R.id.flip_compose_post_button) FLTextView postButton;
    @Bind(R.id.user_name) FLTextView userName;
    @Bind(R.id.toolbar) FLToolbar toolbar;
    @Bind(R.id.root_layout) FLLinearLayout rootLayout;
    @Bind(R.id.avatar_rectangle_color) View avatarColorRect;
    @Bind(R.id.flip_button_edit_text) FLEditText commentEditText;
    @Bind(R.id.flip_compose_vert_linear_layout) LinearLayout userInfoLayout;
    @Bind(R.id.flip_compose_image_fullscreen) FLMediaView imageFullScreen;
    @Bind(R.id.camera_icon) FLMediaView cameraIcon;
    @Bind(R.id.link_icon) FLMediaView linkIcon;
    @Bind(R.id.flip_compose_minimized_camera) FLMediaView minimizedPhoto;
    @Bind(R.id.flip_compose_minimized_link) FLMediaView minimizedLink;
    @Bind(R.id.flip_compose_minimized_bottom) LinearLayout minimizedBottomLayout;
    @Bind(R.id.flip_compose_lower_layout) RelativeLayout bottomOptionsLayout;
    @Bind(R.id.triangle) TriangleView triangle;

    /**
     * Single slot for the avatar URL. It stays null when the user has no "flipboard" account.
     */
    String[] avatarUrls = new String[1];
    /**
     * Set by enterImageMode just before it moves the user info to the top, and restored by
     * exitImageMode. It is 0 if exitImageMode runs before any enterImageMode.
     */
    private float userInfoY;
    /**
     * Holds the image URL that onPostClick sends. The upload callback overwrites the single
     * element.
     */
    String[] imageUrls = {""};
    private Magazine magazine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flip_compose);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        String remoteId = getIntent().getStringExtra("remoteId");
        magazine = FlipboardManager.instance.currentUser.getMagazineByRemoteId(remoteId);
        // Without a magazine there is nothing to post to, so the screen shows an error, logs it
        // and closes. None of the setup below runs in this case.
        if (magazine == null) {
            getToast().showWithIcon(R.drawable.progress_fail, getResources().getString(R.string.compose_error_generic));
            UsageTracker.logPerformance(UsageEvent.EventAction.unwanted, "magazine_null_in_flip_compose");
            finish();
        } else {
            Account account = FlipboardManager.instance.currentUser.getAccountByService("flipboard");
            if (account != null) {
                avatarUrls[0] = account.userService.getProfileImage();
            }
            if (avatar != null) {
                ImageLoader.with(this).circleCrop().load(avatarUrls[0]).placeholder(R.drawable.avatar_default).into(avatar);
            }
            if (account != null && account.getName() != null) {
                userName.setText(account.getName());
            }
            // Cached before any text is typed. The colour bar height is computed as a multiple of
            // this value.
            commentLineHeight = commentEditText.getLineHeight();

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Places the user info a tenth of the way down the screen. For example, a display 1920
            // px tall gives y = 192. The lookup returns the same view as userInfoLayout, because
            // both use the same id.
            float y = (float) (metrics.heightPixels * 0.10);
            LinearLayout userInfo = (LinearLayout) findViewById(R.id.flip_compose_vert_linear_layout);
            userInfo.setY(y);

            // Lays a gradient in the gradient_base colour over the full-screen image.
            imageFullScreen.setForeground(CoverUtils.createGradientDrawable(getResources().getColor(R.color.gradient_base), 48));
            // The same two icon drawables are tinted black for both the full and the minimized
            // option bars.
            linkIcon.setBackgroundDrawable(ColorUtils.tintDrawable(android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.link_icon, null), Color.BLACK));
            cameraIcon.setBackgroundDrawable(ColorUtils.tintDrawable(android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.actionsheet_camera, null), Color.BLACK));
            minimizedLink.setBackgroundDrawable(ColorUtils.tintDrawable(android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.link_icon, null), Color.BLACK));
            minimizedPhoto.setBackgroundDrawable(ColorUtils.tintDrawable(android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.actionsheet_camera, null), Color.BLACK));
            triangle.setColor(getResources().getColor(R.color.background_light));

        }

    }

    /**
     * When focus arrives, the full option bar gives way to the minimized one; when focus leaves,
     * the reverse happens. The bar being shown starts at alpha 0 so the animation below can fade
     * it in.
     */
    @OnFocusChange(R.id.flip_button_edit_text) public void onCommentFocusChange(View v, boolean hasFocus) {
        // only while no image is shown
        if (imageFullScreen.getVisibility() != View.VISIBLE) {
            ViewGroup visibleLayout;
            if (hasFocus) {
                bottomOptionsLayout.setVisibility(View.GONE);
                minimizedBottomLayout.setVisibility(View.VISIBLE);
                minimizedBottomLayout.setAlpha(0f);
                visibleLayout = minimizedBottomLayout;
            } else {
                bottomOptionsLayout.setVisibility(View.VISIBLE);
                minimizedBottomLayout.setVisibility(View.GONE);
                bottomOptionsLayout.setAlpha(0f);
                visibleLayout = bottomOptionsLayout;
            }

            // fade the shown layout in; on tall screens the full options come back afterwards
            ViewCompat.animate(visibleLayout).alpha(1f).setStartDelay(100L).setDuration(300L).withEndAction(new Runnable() {
                // The root height is converted to dp. For example, 1200 px at density 2 is 600 dp,
                // so the full bar returns even while the field has focus. 1000 px at density 2 is
                // 500 dp, so the minimized bar stays.
                @Override public void run() {
                    int height = rootLayout.getHeight();
                    float density = getResources().getDisplayMetrics().density;
                    if (height / density >= 600.0F) {
                        bottomOptionsLayout.setVisibility(View.VISIBLE);
                        minimizedBottomLayout.setVisibility(View.GONE);
                    }
                }
            }).setInterpolator(new DecelerateInterpolator()).withLayer().start();
        }
    }

    /**
     * Post is enabled only while the comment is not empty.
     */
    @OnTextChanged(R.id.flip_button_edit_text) public void onCommentTextChange(CharSequence c, int _start, int _before, int _count) {
        if (commentEditText.getText().length() > 0) {
            enablePostButton();
        } else {
            disablePostButton();
        }

        // the color rectangle grows with the comment for two to four lines

        int newHeight = (commentEditText.getLineCount()) * commentLineHeight;
        int lineCount = commentEditText.getLineCount();
        if (lineCount > 1 && lineCount < 5) {
            avatarColorRect.getLayoutParams().height = newHeight;
            // Changing the LayoutParams height in place does not relayout the view, so a layout
            // pass is requested explicitly.
            avatarColorRect.requestLayout();
        }
    }

    /**
     * Hides the keyboard, switches to image mode and drops focus, then opens the chooser 100 ms
     * later. exitImageMode runs right away, before that delayed runnable, so the screen is back in
     * normal mode when the chooser opens. onActivityResult re-enters image mode if a photo comes
     * back.
     */
    @OnClick({R.id.relative_layout_small_camera, R.id.linear_photo_layout}) public void takePhoto(View v) {
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
        enterImageMode();
        commentEditText.clearFocus();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Intent intentPick = new Intent();
                intentPick.setType("image/*");
                intentPick.setAction(Intent.ACTION_GET_CONTENT);
                // The chooser offers picking any image, with camera capture added as an extra
                // initial option.
                Intent intentCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                Intent chooserIntent = Intent.createChooser(intentPick, getResources().getString(R.string.flip_compose_add_photo_button_title));
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{intentCapture});
                bottomOptionsLayout.setVisibility(View.VISIBLE);
                // The same request code is matched in onActivityResult to handle the photo.
                startActivityForResult(chooserIntent, 8282);
            }

        }, 100);
        exitImageMode();
    }

    @OnClick({R.id.relative_layout_small_link, R.id.linear_link_layout}) public void showWebview (View v) {
        Intent intent = new Intent(this, WebViewActivity.class);
        // WebViewActivity receives the magazine id. A result on request code 4860 closes this
        // screen.
        intent.putExtra("remoteId", magazine.remoteid);
        startActivityForResult(intent, 4860);
    }

    private void enablePostButton() {
        postButton.setEnabled(true);
        postButton.setBackgroundResource(R.drawable.paperbutton_round_blue);
        postButton.setTextColor(getResources().getColor(R.color.white));
    }

    private void disablePostButton() {
        postButton.setTextColor(getResources().getColor(R.color.gray_light));
        postButton.setBackgroundDrawable(null);
        postButton.setEnabled(false);
    }

    /**
     * ADJUST_PAN pans the window for the keyboard instead of resizing the layout. The user info's
     * position is saved before it moves to y 0, and onBackPressed treats y 0 as the sign of image
     * mode. Post is enabled even when the comment is empty.
     */
    private void enterImageMode() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        userInfoY = userInfoLayout.getY();
        imageFullScreen.setVisibility(View.VISIBLE);
        userInfoLayout.setY(0);
        commentEditText.setHint(R.string.flip_compose_caption_placeholder_with_image_text);
        commentEditText.setTextSize(15);
        commentEditText.setHintTextColor(getResources().getColor(R.color.text_lightgray_inverted));
        commentEditText.setTextColor(getResources().getColor(R.color.gray_90));
        userName.setTextColor(getResources().getColor(R.color.lightgray));
        avatarColorRect.setVisibility(View.GONE);
        bottomOptionsLayout.setVisibility(View.GONE);
        minimizedBottomLayout.setVisibility(View.GONE);
        enablePostButton();
    }

    /**
     * Undoes enterImageMode and clears the shown image. The full option bar returns only when the
     * comment lacks focus, which matches onCommentFocusChange. Post is disabled only if the
     * comment is empty.
     */
    private void exitImageMode() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        imageFullScreen.setVisibility(View.GONE);
        imageFullScreen.setDrawable(null);
        userInfoLayout.setY(userInfoY);
        commentEditText.setHint(R.string.flip_compose_caption_placeholder_without_magazine_text);
        commentEditText.setTextSize(25);
        commentEditText.setHintTextColor(getResources().getColor(R.color.gray_light));
        commentEditText.setTextColor(getResources().getColor(R.color.black));
        userName.setTextColor(getResources().getColor(R.color.gray_dark));
        avatarColorRect.setVisibility(View.VISIBLE);
        if (!commentEditText.hasFocus()) {
            bottomOptionsLayout.setVisibility(View.VISIBLE);
        }
        minimizedBottomLayout.setVisibility(View.GONE);
        if (commentEditText.getText().length() == 0) {
            disablePostButton();
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves the screen only when the user info is not at y 0 and either the full options
        // are visible or the comment has focus. In image mode y is 0, so Back returns to normal
        // mode instead.
        if (userInfoLayout.getY() != 0 && (bottomOptionsLayout.getVisibility() != View.GONE || commentEditText.hasFocus())) {
            super.onBackPressed();
        } else {
            exitImageMode();
        }
    }

    @OnClick(R.id.flip_compose_post_button)
    void onPostClick() {

        String comment = commentEditText.getText().toString();
        // imageUrls[0] goes along with the comment, whether or not an upload has replaced it.
        FlipboardUtil.sendItemToMagazine(this, magazine, imageUrls[0], comment);

        UsageEvent.create(UsageEvent.EventAction.flip, UsageEvent.EventCategory.item)
                .set(UsageEvent.CommonEventData.nav_from, "flip_compose")
                .submit();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // A photo result needs either a content Uri or a "data" extra. Camera capture without
            // an output target returns a small Bitmap in "data".
            if (requestCode == 8282 && data != null && (data.getData() != null || data.hasExtra("data"))) {
                final Uri imageUri = data.getData();
                rx.Observable obsBitmap;
                if (data.hasExtra("data")) {
                    Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                    obsBitmap = rx.Observable.just(bitmap);
                } else {
                    String url = imageUri.toString();
                    // A picked Uri is loaded as a bitmap through ImageLoader with 1024 and 1024 as
                    // its arguments.
                    obsBitmap = ImageLoader.with(this).load(url).asBitmap(1024, 1024);
                }
                // The source is subscribed on the computation scheduler, mapped through the
                // Closure4 helper, and its results are delivered on the main thread to Closure3.
                obsBitmap = obsBitmap.subscribeOn(rx.schedulers.Schedulers.computation()).map(new FlipComposeActivityClosure4(this)).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
                obsBitmap.subscribe(new FlipComposeActivityClosure3(this));
                // Image mode is entered at once, before the bitmap arrives.
                enterImageMode();
            } else if (requestCode == 4860) {
                // A result from WebViewActivity is passed up as success, and this screen closes.
                setResult(RESULT_OK);
                finish();
            }
        }
    }



    @Override
    public final String getScreenName() {
        // The same name is used as nav_from in the flip usage event.
        return "flip_compose";
    }
}
