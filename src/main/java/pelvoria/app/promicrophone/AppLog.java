package pelvoria.app.promicrophone;

import android.util.Log;

/**
 * Writes the app's messages to Android's log.
 */
public class AppLog
{
	static final String TAG = "MICROPHONEPRO";

	public static void log(String message)
	{
		logWithTag(TAG, message);
	}

	public static void logWithTag(String tag, String message)
	{
		Log.d(tag, message);
	}
}
