/*
 * Handles a tap in the avatar source dialog by row index: 0 starts the camera, 1 starts a gallery
 * pick, the last row clears the avatar, and every row in between takes that service's profile
 * image. Camera and gallery results come back to the activity's onActivityResult; the other two
 * branches change avatarUrls[0] and the avatar view directly, without an upload.
 */
package flipboard.activities;

import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.ImageView;

import flipboard.app.R;
import flipboard.gui.dialog.DialogListenerAdapter;
import flipboard.model.ConfigService;
import flipboard.service.Account;
import flipboard.util.ImageLoader;

import java.io.File;
import java.util.List;

final class ChooseAvatarActivity$5 extends DialogListenerAdapter {
    final List labels;
    final List services;
    final int offset;
    final ChooseAvatarActivity activity;

    ChooseAvatarActivity$5(ChooseAvatarActivity activity, List labels, List services, int offset) {
        this.activity = activity;
        this.labels = labels;
        this.services = services;
        this.offset = offset;
    }

    @Override
    public final void onItemSelected(android.support.v4.app.DialogFragment dialogFragment, int index) {
        if (index == 0) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes the photo to this file and returns no URI of its own; the name is
            // new each time, as the image loader caches by address.
            activity.photoUri = FileProvider.getUriForFile(activity, activity.getString(R.string.share_file_provider_authorities), new File(activity.getCacheDir(), "avatar-" + System.currentTimeMillis() + ".jpg"));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, activity.photoUri);
            // Started from the dialog's host activity, so the result reaches its onActivityResult
            // under REQ_TAKE_PHOTO.
            dialogFragment.getActivity().startActivityForResult(intent, ChooseAvatarActivity.REQ_TAKE_PHOTO);
        } else if (index == 1) {
            Intent intent = new Intent();
            // With this flag the picker is cleared from the task if the task is reset.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            dialogFragment.getActivity().startActivityForResult(intent, ChooseAvatarActivity.REQ_PICK_PHOTO);
        } else if (index == labels.size() - 1) {
            // Clear the avatar and show the default image
            activity.avatarUrls[0] = "";
            ImageView avatar = (ImageView) activity.findViewById(R.id.account_avatar);
            avatar.setImageResource(R.drawable.avatar_default);
        } else {
            // The removal check runs first, so the last index never reaches services; otherwise index
            // minus offset gives the service, and with offset 2, index 3 picks the second filtered
            // service.
            Account account = activity.manager.currentUser.getAccountByService(((ConfigService) services.get(index - offset)).id);
            activity.avatarUrls[0] = account.userService.getProfileImage();

            ImageView avatar = (ImageView) activity.findViewById(R.id.account_avatar);
            ImageLoader.with(avatar.getContext()).circleCrop().load(activity.avatarUrls[0]).into(avatar);
        }
        activity.log.debug("Item %d clicked", index);
    }
}
