package flipboard.activities;

/**
 * DetailActivity for items that don't open as full-screen magazines. It handles rotation itself
 * (android:configChanges in the manifest), so the open page stays as it is when the device turns.
 */
public class DetailActivityStayOnRotation extends DetailActivity {
}
