package com.pv.util;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FileUtils
{

private final static Object LOCK = new Object();

private static Map<String, File> sTempDirectories =
		new HashMap<String, File>();

/**
 * Creates (if necessary) and returns a temporary directory.
 *
 * @param context the context from which to retrieve the cache directory.
 * @param subdirName the name of the sub-directory.
 * @return a sub-directory of {@link android.content.Context#getCacheDir() context.getCacheDir()}, or directly that.
 */
public static File getTempDirectory(Context context, String subdirName)
{
	// A null name means the cache directory itself; stripping separators makes "/img/" and "img"
	// share one entry.
	if(subdirName == null)
		subdirName = "";
	while(subdirName.startsWith(File.separator))
		subdirName = subdirName.substring(1);
	while(subdirName.endsWith(File.separator))
		subdirName = subdirName.substring(0, subdirName.length() - 1);
	synchronized(LOCK)
	{
		File dir = sTempDirectories.get(subdirName);
		if(dir == null)
		{
			dir = sTempDirectories.get("");
			if(dir == null)
			{
				dir = context.getCacheDir();
				sTempDirectories.put("", dir);
			}
			if(!TextUtils.isEmpty(subdirName))
			{
				dir = new File(dir + File.separator + subdirName);
				// The first request for a name in this process empties any leftover directory;
				// later requests reuse the cached one untouched.
				deleteFile(dir);
				dir.mkdirs();
				sTempDirectories.put(subdirName, dir);
			}
		}
		return dir;
	}
}

/**
 * Deletes a file or recursively a directory.
 *
 * @param f the file to delete.
 */
public static void deleteFile(File f)
{
	if(!f.exists())
		return;
	if(f.isDirectory())
		for(File child : f.listFiles())
			deleteFile(child);
	f.delete();
}

/**
 * Returns the file extension found after the last path separator of a URL.
 *
 * @param url the url to retrieve an extension from.
 * @return the extension, if any, in <code>url</code>.
 */
public static String getFileExtensionFromUrl(String url)
{
	if (TextUtils.isEmpty(url))
		return null;
	int slash = url.lastIndexOf('/');
	int dot = url.lastIndexOf('.');
	// Requires a slash and a last dot after it that is not final: "dir/a.png" gives "png", while
	// "x.com/a" and "a.png" give null.
	if(dot >= 0 && slash >= 0 && slash <= dot && dot != url.length() - 1)
		return url.substring(dot + 1);
	return null;
}


}
