/*
 * Fetches one image over HTTP and decodes it to a Bitmap as a ThreadTask. threadTask opens a GET
 * connection and decodes the body. If decoding yields nothing, it retries once over https and
 * leaves the outcome in mbitmap. postTask hands that bitmap, null on any failure, to the callback
 * together with the index given at construction. The caller can use that index to tell which
 * request the image answers.
 */
package com.talrelia.IPTV.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.talrelia.IPTV.activity.ThreadTask;
import com.talrelia.IPTV.util.Logp;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

public class HttpNetAsyc_LoadImage extends ThreadTask<String> {
    private static final String TAG = HttpNetAsyc_LoadImage.class.getSimpleName();

    private String mUrl;
    /**
     * Written by threadTask and read by postTask; reset to null at the start of each threadTask
     * run, so an earlier image is not reported again.
     */
    private Bitmap mbitmap = null;
    private HttpCallback_LoadImage mCallBack;
    private HttpURLConnection mConn;
    /**
     * Not used for the request; it is only passed back to the callback.
     */
    private int mindex;


    public HttpNetAsyc_LoadImage(String url, int index, HttpCallback_LoadImage callBack) {
        mUrl = url;
        mCallBack = callBack;
        mindex = index;

        Logp.v(TAG, " call >> " + mUrl);
    }

    @Override
    protected void preTask() {
        super.preTask();
    }


    @Override
    protected void threadTask() {
        Logp.v(TAG, "doInBackground - Send Url : " + mUrl);

        try {
            mbitmap = null;
            URL url = new URL(mUrl);
            mConn = (HttpURLConnection) url.openConnection();
            if (mConn != null) {
                mConn.setRequestMethod("GET");
                mConn.setDoInput(true);
                // Only the connect timeout is set here; no read timeout is configured for fetching
                // the body.
                mConn.setConnectTimeout(5 * 1000);
                Logp.v(TAG, "doInBackground - Set timeout 5000");

                if (mConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // decodeStream returns null rather than throwing when the bytes cannot be
                    // decoded, which triggers the retry below.
                    mbitmap = BitmapFactory.decodeStream((InputStream) mConn.getContent());
                    if(mbitmap == null) {
                        // retry over https when the image could not be decoded
                        mUrl = mUrl.replaceFirst("^http://", "https://");
                        url = new URL(mUrl);
                        // The first connection is closed before the field is reassigned, since
                        // finally disconnects only the current one.
                        mConn.disconnect();
                        mConn = (HttpURLConnection) url.openConnection();
                        if (mConn != null) {
                            mConn.setRequestMethod("GET");
                            mConn.setDoInput(true);
                            mConn.setConnectTimeout(5 * 1000);

                            if (mConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                mbitmap = BitmapFactory.decodeStream((InputStream) mConn.getContent());
                            }
                        }
                    }
                }
            }
        } catch (SocketTimeoutException ste) {
            // Every failure is only printed; mbitmap stays null after any exception, because the
            // decode assignment is the last step that can succeed.
            ste.printStackTrace();
        } catch (ConnectException ece) {
            ece.printStackTrace();
        } catch (UnknownHostException uhe) {
            uhe.printStackTrace();
        } catch (SocketException se) {
            se.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Disconnects whichever connection is current, which is the retry's connection if one
            // was opened.
            if (mConn != null) {
                Logp.v(TAG, " connection closed ");
                mConn.disconnect();
            }

            mConn = null;
        }

        Logp.v(TAG, " doInBackground - Return : " + mUrl);
    }

    @Override
    protected void onUITaskCalled(String[] valueSet) {
        super.onUITaskCalled(valueSet);
    }

    @Override
    protected void postTask() {
        // The callback is invoked even when mbitmap is null, so it must handle a missing image.
        if (mCallBack != null) {
            Logp.v(TAG, " postTask - got bitmap (index) - " + mindex);

            mCallBack.response(mbitmap, mindex);
        }

        super.postTask();
    }
}
