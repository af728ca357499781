/*
 * Base activity for screens that show and change the user's avatar, keeping the chosen image URL
 * in avatarUrls[0]. choosePicture opens a dialog offering the camera, the gallery, the profile
 * images of other logged-in services, and removal; ChooseAvatarActivity$5 acts on the chosen row.
 * Camera and gallery results return to onActivityResult, which resizes the image for upload by
 * ChooseAvatarActivity$1, and a successful upload stores the returned URL and reloads the avatar.
 * The array is handed across configuration changes through onRetainCustomNonConfigurationInstance,
 * so a choice is kept when the activity is recreated.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import flipboard.app.R;
import flipboard.gui.dialog.SimpleDialogFragment;
import flipboard.model.ConfigService;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.Format;
import flipboard.util.ImageLoader;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity that allows the user to choose an avatar to use
 */
public abstract class ChooseAvatarActivity extends FlipboardActivity {
    /**
     * One-element array so the dialog listener and upload callbacks can replace the URL in place;
     * element 0 stays null when no flipboard account exists.
     */
    protected String[] avatarUrls;

    /** The file the camera was last asked to write a photo to; kept in the saved state while the camera is open. */
    Uri photoUri;

    Log log = Log.get("avatar chooser");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photo_uri");
        }
        // Reuses the array retained from before a configuration change, so a newly chosen avatar
        // is not replaced by the account's stored image.
        avatarUrls = (String[]) getLastCustomNonConfigurationInstance();

        if (avatarUrls == null) {
            // First creation: seed from the flipboard account's profile image, or leave it null
            // when there is no such account.
            avatarUrls = new String[1];
            Account account = FlipboardManager.instance.currentUser.getAccountByService("flipboard");
            if (account != null) {
                avatarUrls[0] = account.userService.getProfileImage();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloading on every start shows whatever avatarUrls[0] holds at that moment.
        loadAvatar();
    }

    /**
     * Request codes that let onActivityResult tell camera and gallery results apart from other
     * requests.
     */
    static final int REQ_TAKE_PHOTO = 8281;
    static final int REQ_PICK_PHOTO = 8282;

    /**
     * Allow for choosing or taking a new avatar
     *
     * @param v the view that is the target for this method (will typically be the image view)
     */
    public void choosePicture(View v) {
        log.info("choose image");

        // titles and images are parallel lists; an image entry is either a drawable resource id as
        // Integer or a URL as String, which ChooseAvatarActivity$4 tells apart by type.
        List<String> titles = new ArrayList<String>();
        List<Object> images = new ArrayList<Object>();

        titles.add(getString(R.string.take_photo));
        images.add(R.drawable.camera);

        titles.add(getString(R.string.choose_existing_photo));
        images.add(R.drawable.photos);

        // Index where service rows start, after the two fixed rows; the listener subtracts it to
        // find the service.
        int addedServicesOffset = titles.size();
        List<ConfigService> loggedInServices = manager.getLoggedInServices();

        ArrayList<ConfigService> filteredServices = new ArrayList<ConfigService>();
        // Only services whose account has a profile image and whose name is not flipboard,
        // ignoring case, are offered.
        for (ConfigService service : loggedInServices) {
            // only services that have a profile image, and not flipboard itself
            Account account = manager.currentUser.getAccountByService(service.id);
            if (account.userService.getProfileImage() != null && !"flipboard".equalsIgnoreCase(service.getName())) {
                filteredServices.add(service);
            }
        }

        for (ConfigService service : filteredServices) {
            Account account = manager.currentUser.getAccountByService(service.id);
            log.debug("Adding image %s for service %s", account.userService.getProfileImage(), service.getName());
            titles.add(Format.format("%s (%s)", service.getName(), account.getName()));
            images.add(account.userService.getProfileImage());
        }

        // Remove is always the last row, which the listener detects as labels.size() - 1. With two
        // services the rows are camera, gallery, service 0, service 1 and remove, at indexes 0 to
        // 4.
        titles.add(getString(R.string.remove_photo));
        images.add(R.drawable.icon_remove);


        SimpleDialogFragment sourceFragment = new SimpleDialogFragment();
        sourceFragment.setTitle(R.string.compose_screen_pick_source);
        sourceFragment.adapter = new ChooseAvatarActivity$4(this, titles, images);
        // filteredServices goes to the listener instead of images, so a row index minus
        // addedServicesOffset picks its service.
        sourceFragment.listener = new ChooseAvatarActivity$5(this, titles, filteredServices, addedServicesOffset);

        sourceFragment.show(getSupportFragmentManager(), "source");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("photo_uri", photoUri);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return avatarUrls;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            // Needs RESULT_OK and either a photo taken into photoUri or a picked photo's returned
            // URI; anything else is ignored.
            if ((requestCode == REQ_TAKE_PHOTO && photoUri != null) || (requestCode == REQ_PICK_PHOTO && data != null && data.getData() != null)) {
                Uri uri = requestCode == REQ_TAKE_PHOTO ? photoUri : data.getData();

                // Convert the image to a small size and upload for profile picture
                rx.Observable observable = ImageLoader.with(this).load(uri.toString()).asBitmap(256, 256).observeOn(rx.schedulers.Schedulers.computation());
                observable.subscribe(new ChooseAvatarActivity$1(this));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The debug menu is inflated only when the manager's isDebug flag is set; returning true
        // shows the menu either way.
        if (FlipboardManager.instance.isDebug) {
            getMenuInflater().inflate(R.menu.debug_options, menu);
        }
        return true;
    }

    final void loadAvatar() {
        // Skipped when the current layout has no account_avatar view.
        ImageView avatar = (ImageView) findViewById(R.id.account_avatar);
        if (avatar != null) {
            // Loads avatarUrls[0] circle-cropped, with avatar_default as the placeholder.
            ImageLoader.with(avatar.getContext()).circleCrop().placeholder(R.drawable.avatar_default).load(avatarUrls[0]).into(avatar);
        }
    }
}
