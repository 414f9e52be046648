/*
 * Static helpers for UTF-8 text files in the app's private files folder, addressed by bare file
 * name.
 */
package com.garnera.data;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Reads, writes and deletes text files in the app's files folder.
 */
public class FileUtil {
	/**
	 * Returns null when the file is missing or cannot be read.
	 */
	public static String readFile(Context context, String name) {
		try {
			FileInputStream in = context.openFileInput(name);
			// The buffer is sized from the file's length on disk, so the file must fit in an
			// int-sized array.
			byte[] buffer = new byte[(int) new File(context.getFilesDir(), name).length()];
			int read = 0;
			// read may return fewer bytes than asked for, so it loops; a -1 stops the loop early,
			// and only the bytes actually read are decoded.
			while (read < buffer.length) {
				int n = in.read(buffer, read, buffer.length - read);
				if (n < 0) break;
				read += n;
			}
			in.close();
			return new String(buffer, 0, read, "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	public static void writeFile(Context context, String name, String data) {
		try {
			// MODE_PRIVATE replaces any earlier content, and any exception ends the write with
			// nothing reported to the caller.
			FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
			out.write(data.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
		}
	}

	public static void deleteFile(Context context, String name) {
		context.deleteFile(name);
	}
}
