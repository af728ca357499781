package flipboard.activities;

import android.view.View;

final class DClosure7 implements View.OnClickListener {
    final ComposeFragment fragment;

    DClosure7(ComposeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        this.fragment.send();
    }
}
