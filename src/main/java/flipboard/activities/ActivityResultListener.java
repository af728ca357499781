/*
 * Gives an object an activity's request code, result code and result Intent.
 */
package flipboard.activities;

import android.content.Intent;

/**
* Receives activity results.
*/
public interface ActivityResultListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
