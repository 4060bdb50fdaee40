package com.talrelia.IPTV.service;

import android.app.Application;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.talrelia.IPTV.define.Define;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide state: the headers every portal request sends, and the ExoPlayer settings the
 * players share.
 */
public class StalkerApplication extends Application {
    /**
     * Filled by MainActivity as it connects (Cookie, Authorization, User-Agent, X-User-Agent) and
     * passed as is to every portal request.
     */
    private final Map<String, String> mHeaderMap = new HashMap<>();

    public Map<String, String> getHeaderMap() {
        return mHeaderMap;
    }

    /**
     * The factory the ExoPlayer media sources load through. bandwidthMeter may be null.
     */
    public DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultDataSourceFactory(this, Util.getUserAgent(this, "IPTV"), bandwidthMeter);
    }

    public boolean useExtensionRenderers() {
        return "withExtensions".equals(Define.FLAVOR);
    }
}
