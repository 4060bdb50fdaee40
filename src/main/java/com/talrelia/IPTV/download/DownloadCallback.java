/*
 * Listener that DownloadAsync uses to report whole-number progress and completion.
 */
package com.talrelia.IPTV.download;

public interface DownloadCallback {
    public void onDownloadProgress(int percent);
    public void onDownloadComplete();
}
