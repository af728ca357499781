/*
 * Plain holder whose public fields reference the views that make up one user entry, so other code
 * can set and read them directly.
 */
package flipboard.gui.section;

import android.view.ViewGroup;
import android.widget.ImageView;

import flipboard.gui.FollowButton;
import flipboard.gui.TextHost;
import flipboard.gui.UsernameTextView;

final class UserItemHolder {
	public ViewGroup container;
	public ImageView avatarImage;
	public UsernameTextView usernameView;
	public TextHost descriptionView;
	public FollowButton followButton;
}
