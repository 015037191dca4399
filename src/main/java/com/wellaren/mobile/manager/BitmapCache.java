package com.wellaren.mobile.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.util.ErrorLogger;
import com.wellaren.mobile.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

// Files keyed by name under rootDir + subDir, or decoded bitmaps in memory when subDir is null
public final class BitmapCache {
	private static final int MEMORY_ENTRIES = 32;

	public Context context;
	public String rootDir;
	public String subDir;
	public int minSize;

	private final Map<String, Bitmap> memory;

	public BitmapCache(ApplicationContext context, String rootDir, String subDir) {
		this.context = context;
		this.rootDir = rootDir;
		this.subDir = subDir;
		this.minSize = context.preferences.getMinImageSize();
		if (subDir == null) {
			memory = new LinkedHashMap<String, Bitmap>(MEMORY_ENTRIES, 0.75f, true) {
				@Override
				protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
					return size() > MEMORY_ENTRIES;
				}
			};
		} else {
			memory = null;
		}
	}

	private File getFile(String key) {
		return new File(rootDir + subDir, key);
	}

	public boolean contains(String key) {
		if (key == null) {
			return false;
		}
		if (memory != null) {
			synchronized (memory) {
				return memory.containsKey(key);
			}
		}
		return getFile(key).isFile();
	}

	public Bitmap get(String key) {
		if (key == null) {
			return null;
		}
		if (memory != null) {
			synchronized (memory) {
				return memory.get(key);
			}
		}
		return BitmapFactory.decodeFile(getFilePath(key));
	}

	public Drawable getDrawable(String key) {
		Bitmap bitmap = get(key);
		return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
	}

	public String getFilePath(String key) {
		return getFile(key).getAbsolutePath();
	}

	// Copies a downloaded file into this cache under the key
	public boolean store(String srcPath, String key) {
		try {
			File file = getFile(key);
			file.getParentFile().mkdirs();
			FileUtils.copyFile(new File(srcPath), file);
			return true;
		} catch (IOException ex) {
			ErrorLogger.log(ex);
			return false;
		}
	}

	// Writes a copy of src's image scaled down to maxWidth, when it is wider
	public void resize(BitmapCache src, String key, int maxWidth) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(src.getFilePath(key), options);
			if (options.outWidth <= maxWidth || maxWidth <= 0) {
				return;
			}
			Bitmap bitmap = BitmapFactory.decodeFile(src.getFilePath(key));
			if (bitmap == null) {
				return;
			}
			int height = (int) ((long) bitmap.getHeight() * maxWidth / bitmap.getWidth());
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, maxWidth, Math.max(1, height), true);
			put(key, scaled, Bitmap.CompressFormat.JPEG);
		} catch (OutOfMemoryError e) {
			ErrorLogger.log(e);
		}
	}

	// Decodes src's image with the sample size into this cache
	public void putFrom(BitmapCache src, String key, int inSampleSize) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = Math.max(1, inSampleSize);
			Bitmap bitmap = src.memory != null ? src.get(key) : BitmapFactory.decodeFile(src.getFilePath(key), options);
			if (bitmap != null) {
				put(key, bitmap, Bitmap.CompressFormat.PNG);
			}
		} catch (OutOfMemoryError e) {
			ErrorLogger.log(e);
		}
	}

	// Writes src's image as a PNG file named fileName into this cache's directory
	public void exportTo(BitmapCache src, String key, String fileName) {
		Bitmap bitmap = src.get(key);
		if (bitmap != null) {
			put(fileName, bitmap, Bitmap.CompressFormat.PNG);
		}
	}

	private void put(String key, Bitmap bitmap, Bitmap.CompressFormat format) {
		if (memory != null) {
			synchronized (memory) {
				memory.put(key, bitmap);
			}
			return;
		}
		try {
			File file = getFile(key);
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(format, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException ex) {
			ErrorLogger.log(ex);
		}
	}

	public void clear() {
		if (memory != null) {
			synchronized (memory) {
				memory.clear();
			}
		}
	}
}
