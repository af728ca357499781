package flipboard.util;

import android.content.Intent;
import android.text.style.URLSpan;
import android.view.View;

import flipboard.activities.DetailActivityStayOnRotation;
import flipboard.activities.FlipboardActivity;

public class FlipboardUtil$FlURLSpan extends URLSpan {
	public FlipboardUtil$FlURLSpan(String url) {
		super(url);
	}
	@Override
	public void onClick(View widget) {
		FlipboardActivity activity = (FlipboardActivity)widget.getContext();
		Intent intent = new Intent(widget.getContext(), DetailActivityStayOnRotation.class);
		intent.putExtra("detail_open_url", getURL());
		activity.startActivityForResult(intent, 101);
	}
}
