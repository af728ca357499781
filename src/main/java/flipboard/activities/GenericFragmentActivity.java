/*
 * Hosts one fragment chosen by an integer type from the intent extras, which createIntent fills
 * along with a title and navigation source. onCreate builds the fragment from further extras,
 * picks a layout with or without a toolbar and places the fragment in the container. getScreenName
 * maps the same type to a screen name string, and activity results are passed on to the attached
 * fragments.
 */
package flipboard.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.WindowManager;

import flipboard.app.R;
import flipboard.gui.PinFragment;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.requestlog.RequestLogFragment;
import flipboard.gui.personal.ServicesDrawerFragment;
import flipboard.gui.section.EmptyMagazineFragment;
import flipboard.gui.section.MagazineGridFragment;
import flipboard.gui.section.SuggestedUsersFragment;
import flipboard.gui.section.UserListFragment;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.HockeyCrashListener;
import flipboard.toolbox.CommonUtils;

import java.util.List;

import net.hockeyapp.android.ExceptionHandler;

public class GenericFragmentActivity extends FlipboardActivity {
   /**
    * Types shown without a toolbar; any title passed for them is not displayed.
    */
   public static final List<Integer> fullScreenFragmentTypes;
   private int fragmentType;
   private Fragment fragment;

   static {
      fullScreenFragmentTypes = CommonUtils.listOf(11, 20, 21, 16, 17, 19);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      Bundle extras = this.getIntent().getExtras();
      // With no extras there is no type to show, so the activity finishes at once.
      if (extras == null) {
         this.finish();
      } else {
         super.onCreate(savedInstanceState);
         // A missing type reads as 0, which, like 1 or any unknown value, leaves fragment null and
         // the container empty.
         this.fragmentType = extras.getInt("generic_fragment_type", 0);
         String navFrom = extras.getString("extra_nav_from");
         // Types 5, 11 and 20 turn off the activity's gestures; type 21 turns on its bottom sheet
         // instead.
         switch(this.fragmentType) {
         case 1:
         default:
            break;
         case 2:
            this.fragment = ServicesDrawerFragment.newInstance(false);
            break;
         case 3:
            this.fragment = new RequestLogFragment();
            break;
         case 4:
            this.fragment = new UserListFragment();
            // UserListFragment receives the whole extras bundle as its arguments.
            this.fragment.setArguments(extras);
            break;
         case 5:
            this.fragment = SuggestedUsersFragment.newInstance(extras.getString("extra_user_id"), navFrom);
            this.gesturesEnabled = false;
            break;
         case 10:
            this.fragment = MagazineGridFragment.newInstance(extras.getString("extra_section_id"), navFrom);
            break;
         case 11:
            this.gesturesEnabled = false;
            this.fragment = TopicMagazinePickerFragment.newInstance(true, navFrom);
            break;
         case 12:
            this.fragment = new EmptyMagazineFragment();
            break;
         case 13:
            this.fragment = FlipboardAuthenticatorFragment.newInstance(extras.getParcelable("extra_token_uri"));
            break;
         case 14:
            String itemID = extras.getString("item_id");
            boolean showKeyboard = extras.getBoolean("show_keyboard", false);
            // The item comes from the current user's curator section by item_id; if it is not
            // there, an exception is saved to the crash handler and the activity finishes without
            // a layout.
            FeedItem item = FlipboardManager.instance.currentUser.getCuratorSection().findItem(itemID);
            if (item == null) {
               ExceptionHandler.saveException(new IllegalStateException("Unwanted: null item opening social card for notification"), new HockeyCrashListener());
               this.finish();
               return;
            }

            // Takes the first section link and first referred-by item, so both lists must be
            // non-empty.
            this.fragment = SocialCardFragment.newInstance(item.sectionLinks.get(0), item.referredByItems.get(0), navFrom);
            if (showKeyboard) {
               // SOFT_INPUT_STATE_VISIBLE opens the keyboard right away.
               this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
            break;
         case 15:
            this.fragment = LicensesFragment.newInstance();
            break;
         case 16:
            this.fragment = MagazineContributorsFragment.newInstance(extras.getString("extra_section_id"));
            break;
         case 17:
            this.fragment = WebHelpFragment.newInstance(extras.getString("extra_help_url"));
            break;
         case 18:
            this.fragment = PinFragment.newInstance();
            break;
         case 19:
            this.fragment = SocialInfoFragment.newInstance(extras.getString("type"), extras.getString("sid"), extras.getString("item_id_string"));
            break;
         case 20:
            this.gesturesEnabled = false;
            this.fragment = MagazinePickerFragment.newInstance(navFrom);
            break;
         case 21:
            this.bottomSheetEnabled = true;
            this.fragment = GiftPickerFragment.newInstance(navFrom);
         }

         FLToolbar fToolbar = null;
         String title = extras.getString("fragment_title");
         // Full-screen types get the plain container; all others get the toolbar layout, with the
         // toolbar as support action bar and a divider for type 12.
         if (fullScreenFragmentTypes.contains(this.fragmentType)) {
            this.setContentView(R.layout.fragment_container);
         } else {
            this.setContentView(R.layout.fragment_container_with_toolbar);
            fToolbar = (FLToolbar)this.findViewById(R.id.toolbar);
            this.setSupportActionBar(fToolbar);
            if (this.fragmentType == 12) {
               fToolbar.setDividerEnabled(true);
            }
         }

         // fToolbar stays null for full-screen types, so their title is dropped.
         if (title != null && fToolbar != null) {
            fToolbar.setTitle(title);
         }

         if (this.fragment != null) {
            // Replaces whatever the container holds with the new fragment under the tag
            // generic_fragment_type, then marks it visible to the user.
            this.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, this.fragment, "generic_fragment_type").commit();
            this.fragment.setUserVisibleHint(true);
         }

      }
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      if (this.fragment != null) {
         // Clears the visible hint set in onCreate.
         this.fragment.setUserVisibleHint(false);
      }

   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Each non-null fragment gets the result whatever its request code; this is how
      // FlipboardAuthenticatorFragment, whose scanner is started from the activity, receives the
      // scan result.
      for (Fragment fragment : this.getSupportFragmentManager().getFragments()) {
         if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
         }
      }

   }

   /**
    * Only the title, type and navigation source are set here; types that read other extras, such
    * as extra_section_id for types 10 and 16, need them added to the returned intent.
    */
   public static Intent createIntent(Context context, String title, int fragmentType, String navFrom) {
      Intent intent = new Intent(context, GenericFragmentActivity.class);
      intent.putExtra("fragment_title", title);
      intent.putExtra("generic_fragment_type", fragmentType);
      intent.putExtra("extra_nav_from", navFrom);
      return intent;
   }

   @Override
   public final String getScreenName() {
      String result;
      // Types 6 to 9, 18, 19 and any unlisted type, including 1, give unnamed_generic.
      switch(this.fragmentType) {
      case 2:
         result = "accounts";
         break;
      case 3:
         result = "request_log";
         break;
      case 4:
         result = "user_list";
         break;
      case 5:
         result = "suggested_users";
         break;
      case 6:
      case 7:
      case 8:
      case 9:
      case 18:
      case 19:
      default:
         result = "unnamed_generic";
         break;
      case 10:
         result = "magazine_grid";
         break;
      case 11:
         result = "topic_picker";
         break;
      case 12:
         result = "magazine_empty";
         break;
      case 13:
         result = "barcode_authenticator";
         break;
      case 14:
         result = "social_card";
         break;
      case 15:
         result = "licenses";
         break;
      case 16:
         result = "magazine_contributors";
         break;
      case 17:
         result = "help_web";
         break;
      case 20:
         result = "magazine_picker";
         break;
      case 21:
         result = "gift_picker";
      }

      return result;
   }
}
