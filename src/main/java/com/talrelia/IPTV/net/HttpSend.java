/*
 * Sends blocking HTTP GET or POST requests with caller-supplied headers and returns the reply as a
 * two-entry map. HEADER holds the response headers as a JSON string, and BODY holds the UTF-8
 * text. For a 200 reply both methods copy Set-Cookie values into the WebView CookieManager before
 * reading the body. Any other status yields empty strings, and any exception yields null. Callers
 * such as HttpNetAsyc run these off the main thread, since they wait on the network.
 */
package com.talrelia.IPTV.net;

import android.content.Context;
import android.webkit.CookieManager;

import com.talrelia.IPTV.util.Logs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpSend {
    /**
     * Milliseconds: 10 s to connect and 60 s between reads, used by both request methods.
     */
    public static final int DEFAULT_CONNECT_TIMEOUT = 10000;
    public static final int DEFAULT_READ_TIMEOUT = 60000;

    /**
     * GET is HttpURLConnection's default method, so none is set here.
     */
    public static Map<String, String> requestGet(Context context, String urlStr, Map<String, String> headermap) {


        StringBuilder sBuilder = new StringBuilder();
        String header = "";
        String body = "";
        URL url = null;

        HttpURLConnection mConn = null;

        try {

            url = new URL(urlStr);
            mConn = (HttpURLConnection) url.openConnection();

            if (mConn != null) {
                mConn.setUseCaches(false);
                mConn.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
                mConn.setReadTimeout(DEFAULT_READ_TIMEOUT);

                // Each map entry becomes a request header, and setRequestProperty replaces any
                // earlier value for the same key. Only the keys are logged, at error level.
                if(headermap != null && headermap.size() > 0) {
                    Iterator<String> keys = headermap.keySet().iterator();
                    while (keys.hasNext()) {
                        String key     = keys.next();
                        String value = headermap.get(key);
                        Logs.e(key);
                        mConn.setRequestProperty(key, value);
                    }
                }

                // Headers must be set before this point, since getResponseCode sends the request.
                if (mConn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    // response header check
                    header = printHeader("Response", mConn);

                    // request session sync
                    sessionSync(mConn, mConn.getURL().toString());

                    // Lines are rejoined with \n, so CRLF endings become LF and a non-empty body
                    // ends with a newline: "a\r\nb" becomes "a\nb\n".
                    BufferedReader br = new BufferedReader(new InputStreamReader(mConn.getInputStream(), "UTF-8"));
                    while(true) {
                        String line = br.readLine();
                        if(line == null) {
                            break;
                        }
                        sBuilder.append(line+"\n");
                    }
                    br.close();
                    body = sBuilder.toString();
                } else {
                    // A non-200 status is only logged; the caller still gets a map with empty
                    // HEADER and BODY.
                    Logs.e("mConn.getResponseCode() : " +  mConn.getResponseCode());
                }

                mConn.disconnect();
            }
        } catch (Exception e) {

            // Any failure, such as a malformed URL, a timeout or an unparsable cookie, disconnects
            // and returns null instead of a map.
            if (mConn != null)
                mConn.disconnect();

            Logs.e(e.toString());
            return null;
        }

        // Both keys are present on every path that reaches here, so callers can read them without
        // null checks.
        Map<String, String> retVal = new HashMap<>();
        retVal.put("HEADER",header);
        retVal.put("BODY",body);
        return retVal; // 리턴
    }


    /**
     * 서버에게 요청 후 요청 결과를 얻는다.
     * @param domainUrl 웹서버 URL
     * @param headermap 요청 헤더
     * @param param 요청 본문
     * @return 결과
     */
    public static Map<String, String> requestPost(Context context, String domainUrl, Map<String, String> headermap, String param) {


        StringBuilder sBuilder = new StringBuilder();
        String header = "";
        String body = "";

        URL url = null;

        HttpURLConnection mConn = null;

        try {

            url = new URL(domainUrl);
            mConn = (HttpURLConnection) url.openConnection();

            if (mConn != null) {
                mConn.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
                mConn.setReadTimeout(DEFAULT_READ_TIMEOUT);

                mConn.setUseCaches(false);
                // setDoOutput(true) must come before getOutputStream below; it is what lets this
                // connection send a request body.
                mConn.setRequestMethod("POST");
                mConn.setDoInput(true);
                mConn.setDoOutput(true);

                if(headermap != null && headermap.size() > 0) {
                    Iterator<String> keys = headermap.keySet().iterator();
                    while (keys.hasNext()) {
                        String key     = keys.next();
                        String value = headermap.get(key);
                        Logs.e(key);
                        mConn.setRequestProperty(key, value);
                    }
                }

                // A null or empty body sends a POST with no content; Content-Type comes only from
                // headermap, since none is set here.
                if(param != null && param.length() > 0) {
                    OutputStream os = mConn.getOutputStream();
                    os.write(param.getBytes("UTF-8"));
                    os.flush();
                }

                if (mConn.getResponseCode() == HttpURLConnection.HTTP_OK) { // 응답 확인

                    // response header check
                    header = printHeader("Response", mConn);

                    // request session sync
                    sessionSync(mConn, mConn.getURL().toString());


                    BufferedReader br = new BufferedReader(new InputStreamReader(mConn.getInputStream(), "UTF-8"));
                    while(true) {
                        String line = br.readLine();
                        if(line == null) {
                            break;
                        }
                        sBuilder.append(line+"\n");
                    }
                    br.close();
                    body = sBuilder.toString();
                }
                // Reached for any status; a non-200 reply leaves header and body empty and, unlike
                // requestGet, logs nothing.
                mConn.disconnect();
            }

        } catch (Exception e) {

            if (mConn != null)
                mConn.disconnect();

            Logs.e(e.toString());
            return null;
        }

        Map<String, String> retVal = new HashMap<>();
        retVal.put("HEADER",header);
        retVal.put("BODY",body);

        return retVal; // 리턴
    }





    /**
     * Flattens the response headers into one JSON object string. Multiple values for a header are
     * joined with ';': Set-Cookie [a=1, b=2] builds ";a=1;b=2", and substring(1) stores "a=1;b=2".
     */
    private static String printHeader(String type, HttpURLConnection conn) {
        JSONObject jsonHeader = new JSONObject();
        String key;
        Map<String, List<String>> headers;
        Iterator<String> it;

        headers = conn.getHeaderFields();
        it = headers.keySet().iterator();

        while(it.hasNext()) {
            key = it.next();
            List<String> values = headers.get(key);
            StringBuffer sb = new StringBuffer();
            for(int i = 0; i < values.size();i++) {
                sb.append(";"+values.get(i));
            }

            // HttpURLConnection files the status line under a null key, so this check skips it.
            if (key != null && key.length() > 0) {
                try {
                    jsonHeader.put(key, sb.toString().substring(1));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        try {
            // Overwrites any server Location header with the URL the connection ended on, which
            // differs from the request URL after a followed redirect.
            jsonHeader.put("Location",conn.getURL().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonHeader.toString();
    }


    /**
     * Copies each Set-Cookie header into the WebView CookieManager for urlStr, so WebView pages
     * share the session this connection received.
     */
    private static void sessionSync(HttpURLConnection conn , String urlStr) {
        String COOKIES_HEADER = "Set-Cookie";
        CookieManager msCookieManager;

        Map<String, List<String>> headerFields = conn.getHeaderFields();
        List<String> cookiesHeader = headerFields.get(COOKIES_HEADER);
        if (cookiesHeader != null) {
            for (String cookie : cookiesHeader) {
                // Only the name and value of the first cookie in each header are kept, so
                // "sid=abc; Path=/; HttpOnly" is stored as "sid=abc". A header that
                // HttpCookie.parse cannot read throws, which makes the calling request return
                // null.
                String cookieName = HttpCookie.parse(cookie).get(0).getName();
                String cookieValue = HttpCookie.parse(cookie).get(0).getValue();
                String cookieString = cookieName + "=" + cookieValue;
                msCookieManager = CookieManager.getInstance();
                msCookieManager.setCookie(urlStr, cookieString);
            }
        }
    }
    
}
