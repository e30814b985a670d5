/*
 * Gets every entry of the app's default shared preferences and returns it as one string from
 * Map.toString, such as "{key=value}".
 */
package welratec.com.legacyprefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;

public class Preferences
{
    public String Retrieve(Context _context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);
        Map<String,?> keys = prefs.getAll();

       return keys.toString();
    }

}
