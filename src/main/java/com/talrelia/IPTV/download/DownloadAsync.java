/*
 * Downloads one URL to a file using Android's AsyncTask threads. onPreExecute resets the counters
 * and buffer. doInBackground streams the HTTP body to the directory and name passed to execute.
 * onProgressUpdate forwards whole-number percentages to the DownloadCallback, and onPostExecute
 * reports completion. Failures are only logged and the result is null in every case, so the
 * listener gets onDownloadComplete whether or not a file was written.
 */
package com.talrelia.IPTV.download;

import android.content.Context;
import android.os.AsyncTask;

import com.talrelia.IPTV.util.Logs;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadAsync extends AsyncTask<String, Integer, Long> {
    static final String TAG = DownloadAsync.class.getSimpleName();

    private Context mContext;
    private String mSaveFileName;
    private String mSaveFilePath;



    /**
     * Reused for every read; onPreExecute sizes it to 20,480 bytes, so each loop pass moves at
     * most that much.
     */
    private byte[] mDownloadBuffer;

    private long mTotalDownloadSize = 0;

    private int mRead_count = 0;
    private int mPercent = 0;

    private OutputStream mOutputStream;
    private InputStream mInputStream;

    /**
     * Taken from Content-Length; it is -1 when the server sends none, which keeps progress at 0.
     */
    private int mContentSize = 0;

    private String mDownUrl;
    private DownloadCallback mListener;


    private HttpURLConnection conn;

    public DownloadAsync(Context context, String url, DownloadCallback listener) {
        super();

        mContext = context;
        mListener = listener;
        mDownUrl = url;
    }

    @Override
    protected void onPreExecute() {
        // Zeroed before doInBackground runs, since the loop adds to the total and compares against
        // the last published percent.
        this.mTotalDownloadSize = 0;
        mRead_count = 0;
        mPercent = 0;
        mContentSize = 0;

        this.mDownloadBuffer = new byte[1024 * 20];
        super.onPreExecute();
    }




    @Override
    protected Long doInBackground(String... param) {

        try {
            // Expects execute(directory, fileName); with fewer than two strings this throws, and
            // the catch below only logs it.
            mSaveFilePath = param[0];
            mSaveFileName = param[1];

            File saveFile = new File(mSaveFilePath, mSaveFileName);
            URL url = new URL(mDownUrl);
            conn = (HttpURLConnection) url.openConnection();
            if (conn != null) {
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.setConnectTimeout(10000);


                // Only a 200 reply opens the output file; any other status is logged and no file
                // is created.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    mContentSize = conn.getContentLength();

                    mInputStream = new BufferedInputStream(conn.getInputStream());
                    mOutputStream = new FileOutputStream(saveFile);

                    // read returns -1 at end of stream; each chunk is written with its actual
                    // count, since a read often fills only part of the buffer.
                    while ((mRead_count = mInputStream.read(mDownloadBuffer)) != -1) {
                        mOutputStream.write(mDownloadBuffer, 0, mRead_count);
                        mTotalDownloadSize += mRead_count;

                        // Example: 5,000 of 20,000 bytes gives 25. Progress is published only when
                        // this whole number changes, not once per buffer read. With no length given
                        // (-1) it stays 0.
                        int percent = mContentSize > 0 ? (int) (100.0f * mTotalDownloadSize / mContentSize) : 0;

                        if (percent != mPercent) {
                            mPercent = percent;
                            this.publishProgress(mPercent);
                        }
                    }
                } else {
                    Logs.e("error - conn.getResponseCode : " + conn.getResponseCode());
                }

                conn.disconnect();

                conn = null;
            }

        } catch (Exception e) {
            Logs.printException(e);
        } finally {
            // Closes whichever streams were opened; either may still be null if the failure came
            // before it was created.
            try {
                if (mOutputStream != null) mOutputStream.close();
                if (mInputStream != null) mInputStream.close();
            } catch (IOException e) {
                Logs.printException(e);
            }
        }
        // This null reaches onPostExecute unchanged, so success and failure look the same to the
        // listener.
        return null;
    }

    @Override
    protected void onCancelled(Long result) {
        super.onCancelled(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Runs on the UI thread; values[0] is the percent published in the loop. mListener must
        // not be null.
        mListener.onDownloadProgress(values[0]);
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Long result) {
        // Called after every finished run, including runs that logged an error; a cancelled task
        // goes to onCancelled instead, which notifies no one.
        mListener.onDownloadComplete();
        super.onPostExecute(result);
    }


}
