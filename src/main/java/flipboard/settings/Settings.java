/*
 * Loads static settings fields from a private SharedPreferences file named after the settings
 * class, using reflection over that class's public fields.
 */
package flipboard.settings;

import android.content.Context;
import android.content.SharedPreferences;

import flipboard.service.FlipboardManager;
import flipboard.util.Log;

import java.lang.reflect.Field;

public class Settings {
    public static SharedPreferences getPrefsFor(Class c) {
        return FlipboardManager.instance.context.getSharedPreferences(c.getName(), Context.MODE_PRIVATE);
    }

    public static void init(Class cls) {
        SharedPreferences prefs = getPrefsFor(cls);

        try {
            // getFields yields only public fields, and the setters below pass null as the target,
            // so only static fields can be filled; fields of other types, such as the STRINGS map,
            // are skipped.
            for (Field f : cls.getFields()) {
                Class type = f.getType();

                String key = f.getName();

                if (type == Boolean.TYPE) {
                    // A key absent from the preferences leaves the field at its declared default.
                    if (prefs.contains(key)) {
                        f.setBoolean(null, prefs.getBoolean(key, false));
                    }
                } else if (type.isEnum()) {
                    if (prefs.contains(key)) {
                        // Enums are stored by constant name. An unknown name makes valueOf throw,
                        // and the catch below logs it and stops the loop for the remaining fields.
                        Enum value = Enum.valueOf(type, prefs.getString(key, null));
                        if (value != null) {
                            f.set(null, value);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.main.error("%-E", ex);
        }
    }
}
