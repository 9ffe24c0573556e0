package com.atlassian.manager.util;

import java.io.File;
import java.net.URL;

/**
 * Listener on a download
 */
public interface DownloadListener extends StreamCopyListener
{
    /**
     * Download is started
     * @param url URL for download
     * @param targetFile target of the download
     */
    void start(URL url, File targetFile);
}
