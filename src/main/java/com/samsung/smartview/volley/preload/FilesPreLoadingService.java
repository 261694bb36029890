package com.samsung.smartview.volley.preload;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.samsung.smartview.volley.FileLoadingService;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

public class FilesPreLoadingService extends Service
{
	private static final String CLASS_NAME = FilesPreLoadingService.class.getName();
	private static final Logger logger = Logger.getLogger(CLASS_NAME);

	/**
	 * The extra must hold an ArrayList of String; a null or empty list starts nothing.
	 */
	public static final String PRE_LOADING_PATH_LIST = CLASS_NAME + ".PRE_LOADING_PATH_LIST";

	private ExecutorService exec;



	@Override
	public IBinder onBind( Intent paramIntent )
	{
		return null;
	}



	@Override
	public void onCreate()
	{
		logger.info( "onCreate" );
	}



	@Override
	public void onDestroy()
	{
		logger.info( "onDestroy" );
		// Every executor is shut down right after its single submit, so isShutdown() is true here
		// once a preload has started, and shutdownNow() interrupts a task still running.
		if ( exec != null && exec.isShutdown() ) exec.shutdownNow();

		// If the file loading service is available, stop the loading started by this service
		FileLoadingService fileLoadingService = ( FileLoadingService )
			( getApplication().getSystemService( "com.samsung.companion.FILE_LOADING_SERVICE" ) );
		// CLASS_NAME is the same tag passed to loadImageIntoCache, so only loads started by this
		// service are stopped.
		if ( fileLoadingService != null ) fileLoadingService.stopLoadingAtPage( CLASS_NAME );
	}



	@Override
	@TargetApi( 5 )
	public int onStartCommand( Intent intent, int flags, int startId )
	{
		Bundle extras = intent.getExtras();
		if ( extras != null )
		{
			// Paths of the images that are to be pre-loaded.
			List<String> paths = extras.getStringArrayList( PRE_LOADING_PATH_LIST );

			if ( paths != null && !paths.isEmpty() )
			{
				// Only if the images were not pre-loaded yet.
				if ( !isPreLoadedCache() )
				{
					preLoadImages( paths );
				}
			}
		}
		else
		{
			logger.severe( "Bad initial data" );
		}

		// START_NOT_STICKY keeps the system from restarting the service with a null intent, which
		// the intent.getExtras() call at the top relies on.
		return START_NOT_STICKY;
	}



	public void preLoadImages( final Iterable<String> files )
	{
		final FileLoadingService fileLoadingService = ( FileLoadingService )
			( getApplication().getSystemService( "com.samsung.companion.FILE_LOADING_SERVICE" ) );

		// Screen size, passed to the loader as the target width / height of the images
		final DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = ( WindowManager ) getSystemService( Context.WINDOW_SERVICE );
		wm.getDefaultDisplay().getMetrics( metrics );

		// If a previous executor exists, stop it.
		if ( exec != null && exec.isShutdown() )
		{
			// This interrupts a preload still running from an earlier start command before a new
			// one is queued.
			exec.shutdownNow();
		}

		// Creates an Executor that uses a single worker thread operating off an unbounded queue
		exec = Executors.newSingleThreadExecutor();

		// Pass the task for execution.
		exec.submit( new Runnable()
		{
			@Override
			public void run()
			{
				logger.info( "Start pre-loading images into cache" );

				// metrics were filled on the calling thread; the worker only reads the captured
				// width and height.
				fileLoadingService.getLocalLoading()
					.loadImageIntoCache( metrics.widthPixels, metrics.heightPixels, files, CLASS_NAME );
			}
		} );

		// Request an orderly shutdown. Previously submitted tasks are executed, but no new tasks will be accepted.
		exec.shutdown();
	}



	/**
	 * Image pre-loading status to check whether the service should start loading the images again or not.
	 *
	 * @return <code>true</code> if the images were already pre-loaded, <code>false</code> otherwise
	 */
	public boolean isPreLoadedCache()
	{
		FileLoadingService fileLoadingService = ( FileLoadingService )
			( getApplication().getSystemService( "com.samsung.companion.FILE_LOADING_SERVICE" ) );
		return fileLoadingService.getLocalLoading().isPreloadedImages();
	}
}
