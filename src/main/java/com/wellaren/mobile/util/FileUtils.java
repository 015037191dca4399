/*
 * Stream and file helpers: reading a whole stream as text, copying a file, and moving a file or
 * folder tree, which renames where it can and falls back to copy and delete.
 */
package com.wellaren.mobile.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public final class FileUtils {

	private FileUtils() {
	}

	// The whole stream as text, null if it can't be read
	public static StringBuilder readStream(InputStream in, String charset) {
		// The stream is not closed here, so the caller still owns it.
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, charset));
			StringBuilder sb = new StringBuilder();
			char[] buffer = new char[8192];
			int n;
			while ((n = reader.read(buffer)) != -1) {
				sb.append(buffer, 0, n);
			}
			return sb;
		} catch (IOException ex) {
			ErrorLogger.log(ex);
			return null;
		}
	}

	// Moves every file of the directory "from" into "to" (merging), then removes "from"
	public static void moveDirectory(File from, File to) throws IOException {
		if (from == null || !from.exists()) {
			// A missing source is a no-op.
			return;
		}
		if (!from.isDirectory()) {
			moveFile(from, to);
			return;
		}
		// An existing target folder is merged into, not replaced.
		if (!to.isDirectory() && !to.mkdirs()) {
			throw new IOException("Cannot create " + to);
		}
		File[] files = from.listFiles();
		if (files != null) {
			for (File file : files) {
				// Recurses, so each file lands at the same relative path under to.
				moveDirectory(file, new File(to, file.getName()));
			}
		}
		from.delete();
	}

	private static void moveFile(File from, File to) throws IOException {
		if (to.exists()) {
			// An existing target is overwritten, and it is removed first so the rename can
			// succeed.
			to.delete();
		}
		if (from.renameTo(to)) {
			return;
		}
		// Reached when rename fails, for example when moving between storage volumes.
		copyFile(from, to);
		from.delete();
	}

	// Copies the file "from" into "to"
	public static void copyFile(File from, File to) throws IOException {
		InputStream in = new FileInputStream(from);
		try {
			OutputStream out = new FileOutputStream(to);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
