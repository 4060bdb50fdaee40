/*
 * Runs preTask on the calling thread, then threadTask on a new background thread, then postTask on
 * the UI thread; during threadTask, callUITask forwards its arguments to onUITaskCalled on the UI
 * thread.
 */
package com.talrelia.IPTV.activity;

import android.app.Activity;

public abstract class ThreadTask<T> extends Activity{

  public final void start() {
    preTask();
    new Thread() {
      public void run() {
        threadTask();
        runOnUiThread(new Runnable() {
          public void run() {
            postTask();
          }
        });
      }
    }.start();
  }

  protected void preTask() {
  }

  @SafeVarargs
  protected final void callUITask( T... args) {
    runOnUiThread(new Runnable() {
      public void run() {
        onUITaskCalled(args);
      }
    });
  }

  protected void onUITaskCalled( T[] args) {
  }

  protected void postTask() {
  }

  protected abstract void threadTask();
}
