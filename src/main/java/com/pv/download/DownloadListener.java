package com.pv.download;

import java.io.File;

/**
 * Receives the events of a {@link DownloadManager}.
 */
public interface DownloadListener {

	/**
	 * @param eventCode the progress event, e.g. 1 started, 2 progress, 5 complete, 6 error.
	 * @param extra event data, may be null.
	 */
	public void downloadManagerEvent(DownloadManager mgr, AnyDownloadItem item, int eventCode, Object extra);

	public void downloadManagerQueuesUpdated(DownloadManager mgr);

	/**
	 * @return non-zero to decide whether the existing file may be overwritten, 0 to leave it to the
	 *         next listener.
	 */
	public int downloadManagerConfirmOverwrite(DownloadManager mgr, AnyDownloadItem item, File file);
}
