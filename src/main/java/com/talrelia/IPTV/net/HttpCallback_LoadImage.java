/*
 * Receives a decoded bitmap, possibly null, plus the caller's index it belongs to.
 */
package com.talrelia.IPTV.net;

import android.graphics.Bitmap;

public interface HttpCallback_LoadImage {
    public void response(Bitmap bitmap, int i);
}
