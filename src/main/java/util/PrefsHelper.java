/*
 * Wraps one named SharedPreferences file opened in private mode, and picks the typed getter or
 * setter from the runtime class of the value passed. The Context parameters are not read, since
 * everything goes through the prefs and editor created once in the constructor. Each put commits
 * synchronously.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class PrefsHelper {

    /**
     * The constructor always overwrites this, so the initial value is not used after construction.
     */
    public String prefsName = "my_sp";
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;

    public PrefsHelper(Context mContext, String prefsName) {
        this.prefsName = prefsName;
        prefs = mContext.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);
        editor = prefs.edit();

    }

    @SuppressWarnings("unchecked")
    public Object get(Context context, String key, Object defaultObj) {
        if (prefs != null && editor != null) {
            // The class of defaultObj chooses the getter, so a null default or an unsupported type
            // such as Double returns null instead of the stored value.
            if (defaultObj instanceof Boolean) {
                return prefs.getBoolean(key, (Boolean) defaultObj);
            } else if (defaultObj instanceof Float) {
                return prefs.getFloat(key, (Float) defaultObj);
            } else if (defaultObj instanceof Integer) {
                return prefs.getInt(key, (Integer) defaultObj);
            } else if (defaultObj instanceof Long) {
                return prefs.getLong(key, (Long) defaultObj);
            } else if (defaultObj instanceof String) {
                return prefs.getString(key, (String) defaultObj);
            } else if (defaultObj instanceof Set)
                return prefs.getStringSet(key, (Set<String>) defaultObj);
        }
        return null;
    }

    public boolean contains(Context context, String key) {
        if (prefs != null && editor != null) {
            return prefs.contains(key);
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    public void put(Context context, String key, Object object) {
        if (prefs != null && editor != null) {
            if (object instanceof Boolean) {
                editor.putBoolean(key, (Boolean) object);
            } else if (object instanceof Float) {
                editor.putFloat(key, (Float) object);
            } else if (object instanceof Integer) {
                editor.putInt(key, (Integer) object);
            } else if (object instanceof Long) {
                editor.putLong(key, (Long) object);
            } else if (object instanceof Set) {
                editor.putStringSet(key, (Set<String>) object);
            } else {
                editor.putString(key, (String) object);
            }
            // commit writes on the calling thread, and its boolean result is dropped.
            editor.commit();
        }
    }

    public boolean getBoolean(Context context, String key) {
        // This returns false when the key is absent, and SharedPreferences throws
        // ClassCastException if the key holds a non-boolean value.
        return (boolean) get(context, key, false);
    }

    public void putBoolean(Context context, String key, boolean value) {
        put(context, key, value);
    }
}
