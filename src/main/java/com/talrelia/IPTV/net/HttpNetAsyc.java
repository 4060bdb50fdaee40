/*
 * Runs one HttpSend request off the UI thread and delivers the result to an HttpCallback.
 * doInBackground picks GET or POST from the execute arguments and keeps the returned map.
 * onPostExecute passes that map to the callback, or null when none came back.
 */
package com.talrelia.IPTV.net;

import android.content.Context;
import android.os.AsyncTask;

import com.talrelia.IPTV.util.Logp;

import java.util.Map;

public class HttpNetAsyc extends AsyncTask<String, Void, Boolean> {
    private static final String TAG = HttpNetAsyc.class.getSimpleName();

    private Context mContext;
    private String mUrl;
    private Map<String, String> mResponseMap;
    private Map<String, String> mRequestMap;
    private HttpCallback mCallBack;

    public HttpNetAsyc(Context context, String url, Map<String, String> requestMap, HttpCallback callBack) {
        mContext = context;
        mUrl = url;
        mRequestMap = requestMap;
        mCallBack = callBack;

        Logp.v(TAG, " call >> " + mUrl);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        Logp.v(TAG, "doInBackground - Send Url : " + mUrl);

        try {
            //default GET
            //if the first param is not "GET", POST with params[1] as body
            if(params == null || params.length == 0 || params[0].equals("GET")) {
                mResponseMap = HttpSend.requestGet(mContext, mUrl, mRequestMap);
            } else {
                mResponseMap = HttpSend.requestPost(mContext, mUrl, mRequestMap, params[1]);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // HttpSend returns a map with empty strings even for non-200 replies, so false here means
        // an exception, not an HTTP error status.
        if (mResponseMap == null ) {
            Logp.v(TAG, "doInBackground - mResponseMap is NULL : " + mUrl);
            return false;
        }
        else {
            Logp.v(TAG, "doInBackground - Return : " + mUrl);
            return true;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // With a null callback the request still runs, but its result is dropped.
        if (mCallBack != null) {
            Logp.v(TAG, "onPostExecute - result : " + result);
            if (result) {
                mCallBack.response(mResponseMap);
            } else {
                mCallBack.response(null);
            }
        }

        super.onPostExecute(result);
    }
}
