/*
 * Installs bundled resources into a data directory once per installer version, and passes network
 * events on to MediaControl. installResourcesIfNeeded compares getInstallerVersion with the number
 * stored in a version file under the data directory. On a mismatch it deletes the resources
 * folder, recreates the data directory, unpacks the main zip and then the optional custom zip
 * through the subclass's unpackZip, and records the new version last. setDataDir must be called
 * first, because every path is built from mDataDir. Install and version-file errors set
 * MediaControlResult's last result to FAILED.
 */
package com.pv.twonky.mediacontrol.impl;

import com.pv.twonky.mediacontrol.MediaControl;
import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public abstract class PlatformUtilsBase<CONTEXT> {

	protected static final String TAG = "PlatformUtils";



    public CONTEXT getContext() {
		return mContext;
	}

	public void setContext(CONTEXT context) {
		this.mContext = context;
	}

	public static final String TWONKY_RESOURCES = "resources.zip";
	private static final String TWONKY_CUSTOM_RESOURCES = "twonkyCustomResources.zip";
	private static final String TWONKY_RESOURCES_FOLDER = "/resources";
	private String mDataDir;

	protected CONTEXT mContext;

	protected PlatformUtilsBase()
	{
	}

	public void setDataDir(String dataDir)
	{
		mDataDir = dataDir;
	}

	// returns the full path to the file in which we keep the installed
	// version number, e.g. <dataDir>/twonky_version.txt
	private String getVersionFile()
	{
		return getDataDir() + File.separator + "twonky_version.txt";
	}

	public String getDataDir()
	{
		return mDataDir;
	}

	/**
	 * Creates <dataDir>/db/cache, unpacks the main zip straight into the data directory and adds a
	 * .nomedia marker; createNewFile returns false instead of failing when the marker already
	 * exists.
	 */
	protected void installResources() throws IOException, InterruptedException {

		Log.d(TAG, "Installing Resources.");

			String targetDBCacheDir = mDataDir + "/db/cache";
			createDir(targetDBCacheDir);
			unpackZip(TWONKY_RESOURCES, mDataDir);

			// create the nomedia file to avoid including our images in
			// the image media database
			File nomedia = new File(mDataDir, ".nomedia");
			nomedia.createNewFile();

	}

	protected void onNetworkChanged()
	{

		Log.d(TAG, "onNetworkChanged, calling 'MediaControl.notifyNetworkChange()'");
		MediaControl.notifyNetworkChange();
	}

	public void onNetworkConnection(boolean mIsConnected)
	{
		Log.d(TAG, "onNetworkConnection " + (mIsConnected ? "Connected" : "Disconnected"));
		MediaControl.notifyNetworkConnectionChange(mIsConnected);
	}

	/**
	 * Returns true when the versions already match or every step finishes. Any exception marks
	 * FAILED and returns false. Because the version is written only after both unpacks, a failed
	 * run leaves the old number, and the next call tries again.
	 */
	public boolean installResourcesIfNeeded()
	{
		boolean success = true;
		if (!isInstalled())
		{
			// Remove the old resources, then re-make the data dir and unpack.
			try
			{
				uninstallOldVersion(getDataDir());
				File file = new File(getDataDir());
				file.mkdirs();
				installResources();
				installCustomResources();
				setInstalledVersion(getInstallerVersion());
			}
			catch (Exception e)
			{
				Log.e(TAG, "error installing server.", e);
				MediaControlResult.setLastResult(MediaControlResult.FAILED);
				success = false;
			}
		}

		return success;
	}

	private boolean isInstalled()
	{
		int thisVersion = getInstallerVersion();
		int installedVersion = getInstalledVersion();
		Log.d(TAG, "Server version check: "
				+ "thisVersion=" + thisVersion + ", installedVersion="
				+ installedVersion + ".");
		// getInstalledVersion gives -1 for a missing or unreadable file, so that case and a stored
		// 0 both count as not installed. For example, installer 5 with a file holding 5 is
		// installed; installer 6 with 5 is not.
		return installedVersion > 0 && installedVersion == thisVersion;
	}

	// returns the installed version written by setInstalledVersion(),
	// or -1 if it is unknown
	private int getInstalledVersion()
	{
		// Only the first line is read. An empty file gives -1 silently. A non-numeric line throws
		// NumberFormatException, which records FAILED and also returns -1.
		File versionFile = new File(getVersionFile());
		if (!versionFile.exists())
		{
			return -1;
		}

		FileInputStream fis = null;
		BufferedReader br = null;

		int result = -1;
		try
		{
			fis = new FileInputStream(versionFile);
			br = new BufferedReader(new InputStreamReader(fis), 128);

			String line = br.readLine();
			if (line != null)
			{
				result = Integer.parseInt(line);
			}
		}
		catch (Exception e)
		{
			setError(MediaControlResult.FAILED, "Error reading version file.");
		}
		finally
		{
			if (br != null)
			{
				try
				{
					br.close();
				}
				catch (IOException e)
				{
					setError(MediaControlResult.FAILED, "Error closing version file.");
				}
			}
			if (fis != null)
			{
				try
				{
					fis.close();
				}
				catch (IOException e)
				{
					setError(MediaControlResult.FAILED, "Error reading version file stream.");
				}
			}
		}
		return result;
	}

	// sets the installed version number (in the file returned by
	// getVersionFile())
	protected void setInstalledVersion(int version) throws IOException
	{
		// FileWriter truncates any earlier file, so it holds just the latest number with no
		// newline, which getInstalledVersion reads back as its first line.
		BufferedWriter bw = new BufferedWriter(new FileWriter(getVersionFile()));
		try
		{
			bw.write(Integer.toString(version));
		}
		finally
		{
			bw.close();
		}
		Log.d(TAG, "Set installed server version to " + version + ".");
	}

    protected abstract int getInstallerVersion();

	abstract protected void unpackZip(String file2Unzip, String outputDir)
			throws IOException;

	/**
	 * A name ending in "/" is a directory; otherwise the parent directory is made before writing.
	 * For example, outputDir "/data" and entry "res/a.png" give "/data/res/a.png" after creating
	 * "/data/res". entryStream is read to its end but left open.
	 */
	protected void writeFile(InputStream entryStream,
			String currentEntryName, String outputDir) throws IOException
	{
		final int BUFFER = 4096;
		// write the files to the disk
		byte data[] = new byte[BUFFER];
		String destFN = outputDir + "/" + currentEntryName;
		if (destFN.endsWith("/"))
		{
			Log.v(TAG, "Creating directory: " + destFN);
			createDir(destFN);
		}
		else
		{
			createDir(destFN.substring(0, destFN.lastIndexOf('/')));
			Log.v(TAG, "Creating file: " + destFN);

			OutputStream fileOutputStream = new FileOutputStream(destFN);
			try
			{
				int count;
				while ((count = entryStream.read(data)) > 0)
				{
					fileOutputStream.write(data, 0, count);
				}
			}
			finally
			{
				fileOutputStream.close();
			}
		}
	}

	/**
	 * Deletes depth-first, children before the directory itself. It stops at the first child that
	 * cannot be removed and returns false, leaving the rest in place. A path that does not exist
	 * returns false from delete.
	 */
	protected boolean deleteDir(File dir)
	{
		if (dir.isDirectory())
		{
			String[] children = dir.list();
			if (children != null)
			{
				for (int i = 0; i < children.length; i++)
				{
					boolean success = deleteDir(new File(dir, children[i]));
					if (!success)
					{
						return false;
					}
				}
			}
		}
		return dir.delete();
	}

	/**
	 * mkdirs returns false both when it cannot create the path and when a regular file sits there.
	 * Both cases reach the "did not need" log, and nothing is thrown, so callers are not told.
	 */
	public void createDir(String dirName)
	{
		File d = new File(dirName);
		if (d.exists() && d.isDirectory())
		{
			Log.d(TAG, "Directory already exists: " + dirName);
		}
		else
		{
			if (d.mkdirs())
			{
				Log.d(TAG, "Created directory: " + dirName);
			}
			else
			{
				Log.d(TAG, "Did not need to create directory: " + dirName);
			}
		}
	}

	/**
	 * Removes only <dataDir>/resources; db/cache and the version file under the data directory
	 * stay.
	 */
	protected void uninstallOldVersion(String dataDir)
	{
		Log.d(TAG, "Removing old server files.");
		String twonkyDir = dataDir + "/resources";
		deleteDir(new File(twonkyDir));
	}

	/**
	 * Empty by default; subclasses override this and stopWifiMonitor where the platform can watch
	 * wifi.
	 */
	public void startWifiMonitor(Object context)
	{
	}

	public void stopWifiMonitor()
	{
	}

	protected void setError(MediaControlResult mediaControlResult, String errormsg)
	{
		Log.e(TAG, errormsg);
		MediaControlResult.setLastResult(mediaControlResult);
	}

	/**
	 * The cast is unchecked and, after erasure, does no runtime check. A wrong type only fails
	 * later, where the result is used as CONTEXT.
	 */
	public CONTEXT hostContext(Object context)
	{
		return (CONTEXT) context;
	}

	public boolean packageHasDtcp() {
    	return false;
    }

	public abstract boolean hasServerResources();

	private void installCustomResources() {
		try {
			// Targets <dataDir>/resources, the same folder uninstallOldVersion deletes on the next
			// version change.
			unpackZip(TWONKY_CUSTOM_RESOURCES, getDataDir() + "/resources");
		} catch (IOException e) {
			// the custom zip is not mandatory. so it's totally possible to
			// exception here and none will notice.
		}

	}
}
