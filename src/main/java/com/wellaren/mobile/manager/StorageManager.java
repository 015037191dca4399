package com.wellaren.mobile.manager;

import android.os.Environment;

import com.wellaren.mobile.context.ApplicationContext;

import java.io.File;

// Where the caches live, how much they hold, and the backup folder
public class StorageManager {

	private static final String[] CACHE_FOLDERS = { "Image/", "Thumbnail/", "FavIcon/", "Podcast/" };

	private final ApplicationContext appContext;
	public CacheLocation cacheLocation;
	// Folder under the external storage holding Database.db and AppSettings.xml
	public String backupFolder;
	// Result of calculate(): number of cached files and their total size
	public long fileCount;
	public long sizeBytes;

	public StorageManager(ApplicationContext appContext) {
		this.appContext = appContext;
		backupFolder = appContext.config.appFolderName + "/Backup";
		cacheLocation = appContext.preferences.isSdCardCache() && ApplicationContext.isStorageAvailable() ? CacheLocation.SDCardCache : CacheLocation.LocalCache;
	}

	// Root folder of the caches at the given location, ending with "/"
	public String getCacheRoot(CacheLocation location) {
		if (location == CacheLocation.SDCardCache)
			return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + appContext.config.appFolderName + "/cache/";
		return appContext.getCacheDir().getAbsolutePath() + "/";
	}

	// Root folder of the image export, ending with "/"
	public String getExportRoot() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + appContext.config.appFolderName + "/";
	}

	// Sums the files of the cache folders at the current location
	public void calculate() {
		long count = 0;
		long size = 0;
		String root = getCacheRoot(cacheLocation);
		for (String folder : CACHE_FOLDERS) {
			long[] result = sum(new File(root + folder));
			count += result[0];
			size += result[1];
		}
		fileCount = count;
		sizeBytes = size;
	}

	private static long[] sum(File file) {
		long[] result = new long[2];
		if (file.isFile()) {
			result[0] = 1;
			result[1] = file.length();
		} else if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					long[] r = sum(child);
					result[0] += r[0];
					result[1] += r[1];
				}
			}
		}
		return result;
	}
}
