/*
 * Shows the license layout, writes a debug line under the "newsapp" tag when created, and keeps a
 * reference to the application context.
 */
package com.wellaren.mobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.wellaren.mobile.R;
import com.wellaren.mobile.context.ApplicationContext;

public class LicenseActivity extends Activity
{
	private ApplicationContext appContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		Log.d("newsapp", "License -> onCreate()");
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.license);
		
		appContext = (ApplicationContext)getApplicationContext();
		
	}
}
