/*
 * Builds one row per service in FlipboardManager.instance.services and links each row to the
 * activity's user. A row shows the user's screen name when the user has an account for that
 * service. It shows an icon when that account's service equals the user's logged-in service id.
 * Tapping a row with an account opens the sign-out screen with request code 2. Tapping one without
 * an account opens service login with request code 1, after first recording the service id in the
 * activity's pendingServiceId.
 */
package flipboard.activities;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.model.ConfigService;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;

import java.util.Iterator;

final class ReadLaterAdapter extends ArrayAdapter<ReadLaterItem> implements AdapterView.OnItemClickListener {
    final ReadLaterActivity activity;

    ReadLaterAdapter(ReadLaterActivity readLaterActivity)
    {
        // The resource ids are 0 because getView is overridden and inflates its own row layout;
        // the list starts empty and is filled below.
        super(readLaterActivity, 0, 0);
        this.activity = readLaterActivity;
        // The services are copied into items once, here, so services added later do not appear in
        // this adapter.
        Iterator serviceIterator = FlipboardManager.instance.services.iterator();
        // The loop has no other exit than the return taken once the iterator runs out of services.
        while (true)
        {
            if (!serviceIterator.hasNext())
                return;
            ConfigService service = (ConfigService)serviceIterator.next();
            ReadLaterItem item = new ReadLaterItem();
            item.name = service.getName();
            item.serviceId = service.id;
            add(item);
        }
    }

    public final View getView(int position, View view, ViewGroup parent) {
        ReadLaterItem item = getItem(position);
        // A recycled row is reused as is; only a null view inflates a fresh row.
        if (view == null)
            view = ((LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.readlater_list_row, null);
        ((TextView)view.findViewById(R.id.name)).setText(item.name);
        Account account = activity.user.getAccountByService(item.serviceId);
        String favService = activity.user.getLoggedInServiceId();
        ImageView rightIcon = (ImageView)view.findViewById(R.id.rightIcon);
        TextView username = (TextView)view.findViewById(R.id.username);
        // The icon goes INVISIBLE rather than GONE, so its space stays reserved and rows line up
        // whether or not it shows.
        if (account != null && account.getService().equals(favService)) {
            // Visibility is changed only when it differs from the wanted state, so rebinding a
            // recycled row leaves matching rows untouched.
            if (rightIcon.getVisibility() != View.VISIBLE)
                rightIcon.setVisibility(View.VISIBLE);
        } else if (rightIcon.getVisibility() != View.INVISIBLE)
            rightIcon.setVisibility(View.INVISIBLE);
        if (account != null) {
            if (username.getVisibility() != View.VISIBLE)
                username.setVisibility(View.VISIBLE);
            username.setText(account.userService.screenname);
        } else if (username.getVisibility() != View.GONE)
            username.setVisibility(View.GONE);
        return view;
    }

    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or beyond getCount() are ignored.
        if (position < getCount()) {
            ReadLaterItem item = getItem(position);
            Account user= activity.user.getAccountByService(item.serviceId);
            if (user != null) {
                Intent intent = new Intent(activity, ReadLaterSignOutActivity.class);
                intent.putExtra("account_name", item.name);
                intent.putExtra("account_username", user.userService.screenname);
                intent.putExtra("account_id", item.serviceId);
                activity.startActivityForResult(intent, 2);
            } else if (item.serviceId != null) {
                Intent intent = new Intent(activity, ServiceLoginActivity.class);
                intent.putExtra("service", item.serviceId);
                intent.putExtra("viewSectionAfterSuccess", false);
                intent.putExtra("extra_usage_login_opened_from", "usageSocialLoginOriginSettings");
                // The id is stored on the activity before the login screen starts.
                activity.pendingServiceId = item.serviceId;
                activity.startActivityForResult(intent, 1);
            }

        }
    }
}
