/*
 * Splits the launching intent's data link into an item id and an image address, turns the address
 * into a cache key and starts an export task. Without storage, it shows an error toast and
 * finishes straight away.
 */
package com.wellaren.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.wellaren.mobile.R;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.util.StringUtils;
import com.wellaren.mobile.net.UrlResolver;

import java.net.URLDecoder;

public class ImageViewerActivity extends Activity 
{
	ApplicationContext appContext;

	long itemId;

	String imageUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.appContext = (ApplicationContext) this.getApplicationContext();

		if (!ApplicationContext.isStorageAvailable()) 
		{
			Toast.makeText(this.appContext, R.string.cannotconnecterror,
					Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		Intent intent = this.getIntent();

		if ((intent != null)
				&& (intent.getDataString() != null)
				&& (!intent.getDataString().trim().equals(""))) 
		{
			String url = intent.getDataString().trim();

			int firstIndex = url.indexOf("///");

			String _itemId = url.substring(
					this.appContext.config.imageScheme.length() + 3, firstIndex);

			// parseLong throws if the id part is not numeric, and substring throws if no "///" is
			// present. Neither is caught in this method.
			itemId = Long.parseLong(_itemId);

			String _imageUrl = url.substring(url.indexOf("///") + 3);

			if (!_imageUrl.startsWith("http://") && !_imageUrl.startsWith("https://") && _imageUrl.startsWith("//")) 
			{
				_imageUrl = "http:" + _imageUrl;
			}

			_imageUrl = UrlResolver.encode(_imageUrl);

			// The encoded address is URL-decoded twice and converted to a cache key. It is stored
			// in imageUrl before the task starts.
			_imageUrl = StringUtils
					.toCacheKey(URLDecoder.decode(URLDecoder.decode(_imageUrl)));
			imageUrl = _imageUrl;

			new ImageExportTask(this).execute();

		} else 
		{
			Toast.makeText(this.appContext, R.string.cannotconnecterror,
					Toast.LENGTH_LONG).show();
		}

		this.setTitle(R.string.imageviewer);
		this.setContentView(R.layout.imageviewer);
	}
}
