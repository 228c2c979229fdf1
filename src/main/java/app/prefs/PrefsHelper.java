/*
 * Saves and reads string values in one private SharedPreferences file named "my_body".
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
	private static final String MY_BODY = "my_body";

	public void saveString(String s_name, String s_value, Context context) {

		// All keys share the one "my_body" file.
		SharedPreferences sharedPreferences = context.getSharedPreferences(MY_BODY, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sharedPreferences.edit();

		editor.putString(s_name, s_value);

		// commit writes synchronously before the method returns.
		editor.commit();
	}

	public String loadString(Context context, String s) {
		String result = "";
		SharedPreferences sharedPreferences = context.getSharedPreferences(MY_BODY, Context.MODE_PRIVATE);

		// Keys that were never saved read back as "".
		result = sharedPreferences.getString(s, "");

		return result;
	}
}
