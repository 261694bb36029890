package com.pv.twonky.downloadmanager;

import com.pv.download.AnyDownloadManagerService;

/**
 * The service that keeps the download manager of the SDK alive.
 */
public class DMService extends AnyDownloadManagerService {
}
