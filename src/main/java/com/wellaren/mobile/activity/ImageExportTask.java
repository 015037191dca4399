package com.wellaren.mobile.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.wellaren.mobile.R;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.data.FileCache;
import com.wellaren.mobile.manager.BitmapCache;
import com.wellaren.mobile.util.ErrorLogger;

import java.io.File;
import java.util.Iterator;
import java.util.List;

final class ImageExportTask extends AsyncTask
{

	final ImageViewerActivity activity;
	/**
	 * Set at the end of the background step; it is true only when the image currently being viewed
	 * was among those exported.
	 */
	private boolean hasExported;
	/**
	 * Numbered export file name of the image matching activity.imageUrl; it stays null until that
	 * image is exported.
	 */
	private String exportedFileName;

	ImageExportTask(ImageViewerActivity imagevieweractivity)
	{
		super();
		activity = imagevieweractivity;
		hasExported = false;
		exportedFileName = null;
	}

	private Void exportImages()
	{
		
		try
        {
            FeedItem item = activity.appContext.dataManager.getFeedItem(activity.itemId);
            List<FileCache> fileCaches = activity.appContext.dataManager.getFileCaches(item.getCacheGuid());
            
            BitmapCache exportCache = activity.appContext.exportCache;
            try
            {
                // The directory is created if missing and any files already in it are deleted, so
                // each export starts from an empty folder.
                File directory = new File(exportCache.rootDir + exportCache.subDir);
                if(!directory.isDirectory())
                    directory.mkdirs();
                for (File file : directory.listFiles())
                {
                    // Each delete is wrapped on its own, so one file that fails to delete does not
                    // stop the rest from being removed.
                    try{file.delete();}
                    catch (Exception exception){ErrorLogger.log(exception);}
                }
            }
            catch (Exception exception1)
            {
                ErrorLogger.log(exception1);
            }

            Iterator<FileCache> iterator = fileCaches.iterator();
            // Counts only exported images; skipped files do not advance it, so the name prefixes
            // stay consecutive.
            int i = 0;
            do
            {
                if(!iterator.hasNext())
                    break;
                FileCache filecache = iterator.next();
                BitmapCache bitmapcache = activity.appContext.fileCache;
                String fileCacheName = filecache.getFileCacheName();
                int sizeLimit = activity.appContext.preferences.getImageSizeLimit();
                boolean exportable;
                if(!bitmapcache.contains(fileCacheName))
                {
                    exportable = false;
                } else
                {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // With inJustDecodeBounds set, decodeFile reads only the image header and
                    // fills outWidth and outHeight without loading any pixels.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(bitmapcache.getFilePath(fileCacheName), options);
                    int width = options.outWidth;
                    int height = options.outHeight;
                    // exported only when not below the minimum size and larger than the limit
                    exportable = height >= bitmapcache.minSize && width >= bitmapcache.minSize && (height > sizeLimit || width > sizeLimit);
                }
                // Example: with minSize 50 and a limit of 400, a 600x300 image is exported, while
                // a 300x300 image and a 600x40 image are not.
                if(exportable)
                {
                    // The counter becomes a three-digit zero-padded prefix; for example, the third
                    // exported image gets 002, so file names sort in export order.
                    String s = String.format("%03d", i);
                    activity.appContext.exportCache.exportTo(activity.appContext.fileCache, filecache.getFileCacheName(), s + filecache.getFileCacheName() + ".png");
                    // imageUrl is compared with the cache name, so it has to hold that same cache
                    // key; the matching image's final file name is kept for the viewer intent.
                    if(activity.imageUrl.equals(filecache.getFileCacheName()))
                        exportedFileName = s + filecache.getFileCacheName() + ".png";
                    i++;
                }
            } while (true);
            
            // Success means only that the viewed image was exported; if other images were exported
            // but the viewed one was skipped, the result still counts as a failure.
            if(exportedFileName != null)
                hasExported = true;
            else
                hasExported = false;
        }
        catch (Exception exception2)
        {
            ErrorLogger.log(exception2);
            hasExported = false;
        }
        
        return null;

	}

	@Override
	protected final Object doInBackground(Object[] params)
	{
		return exportImages();
	}

	@Override
	protected final void onPreExecute()
	{
		super.onPreExecute();
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		super.onPostExecute(result);
        if(hasExported)
        {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            
            BitmapCache bitmapcache = activity.appContext.exportCache;
            // Rebuilds the directory used in the background step and points at the remembered file
            // name.
            Uri uri = Uri.fromFile(new File(bitmapcache.rootDir + bitmapcache.subDir, exportedFileName));
            
            intent.setDataAndType(uri, "image/*");
            activity.startActivity(intent);
            
        } else
        {
            Toast.makeText(activity.appContext, R.string.error_occurred, Toast.LENGTH_LONG).show();
        }
        // The viewer activity finishes in both outcomes, after the external viewer has been
        // started if there was one.
        activity.finish();
	}
}
