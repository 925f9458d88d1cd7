package pelvoria.app.promicrophone;

import android.os.Environment;

import java.io.File;

public class MainActivity
{
	/**
	 * The recordings folder on external storage. It ends with a separator, because file names are
	 * joined to it directly.
	 */
	public static String recordsDir = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "MicrophonePro" + File.separator + "records" + File.separator;
}
