// STAND-IN for LibVLC's LibVLC: no native library is loaded. It keeps the HTTP user agent, which
// the stand-in MediaPlayer sends when it fetches a stream's playlist.
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;

public class LibVLC {
    String httpUserAgent;

    public LibVLC(Context context, ArrayList<String> options) {
    }

    public void setUserAgent(String name, String http) {
        httpUserAgent = http;
    }

    public void release() {
    }
}
