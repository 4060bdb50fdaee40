/*
 * Receives HttpNetAsyc's header and body map, or null when the request failed.
 */
package com.talrelia.IPTV.net;

import java.util.Map;

public interface HttpCallback {
    public void response(Map<String, ?> outputMap);
}
