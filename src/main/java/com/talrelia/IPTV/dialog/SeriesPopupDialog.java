/*
 * Shows a full-height, untitled popup pinned to the top of the screen, with a list built from the
 * given integers by SeriesAdapter. The remote's D-pad drives it. Up and down move the adapter's
 * selection, and centre passes the selected value to the listener and closes the popup. Back
 * closes the popup without reporting anything.
 */
package com.talrelia.IPTV.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.talrelia.IPTV.R;
import com.talrelia.IPTV.adapter.SeriesAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SeriesPopupDialog extends Dialog {
    private ListView mSeriesListView;
    private SeriesAdapter mSeriesAdapter;
    private OnSeriesDialogListener mListener;
    private Context mContext;
    /**
     * Handed to the adapter in onCreate; the adapter and list views exist only from then on.
     */
    private ArrayList<Integer> malist;
    public interface OnSeriesDialogListener {
        void onSelectSeries(int item);
    }

    /**
     * Only stores its arguments; views and the adapter are created in onCreate.
     */
    public SeriesPopupDialog(Context context, OnSeriesDialogListener l, ArrayList<Integer> alist) {
        super(context);
        mContext = context;
        mListener = l;
        this.malist = alist;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // ColorDrawable(0) is fully transparent, so only the layout's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setGravity(Gravity.TOP);
        this.setCancelable(true);
        this.setContentView(R.layout.layout_series_popup);

        // The window height is set to the full display height in pixels; the width keeps its
        // layout default.
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.windowAnimations = R.style.MenuAnimation;
        lp.height = size.y;
        getWindow().setAttributes(lp);

        mSeriesListView = findViewById(R.id.series_list);
        mSeriesAdapter = new SeriesAdapter(getContext(), malist);
        mSeriesListView.setAdapter(mSeriesAdapter);
    }

    private final Handler mSeriesHandler = new SeriesHandler(this);

    /**
     * A weak reference lets a queued message outlive the dialog without keeping it in memory;
     * messages for a collected dialog are dropped.
     */
    private static class SeriesHandler extends Handler {
        private final WeakReference<SeriesPopupDialog> mDialog;

        public SeriesHandler(SeriesPopupDialog dialog) {
            mDialog = new WeakReference<SeriesPopupDialog>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            SeriesPopupDialog dialog = mDialog.get();
            if (dialog != null) {
                dialog.handleMessage(msg);
            }
        }
    }

    private void handleMessage(Message msg) {
        switch (msg.what) {
        default:
            break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down is acted on; other actions are reported as unhandled and never reach
        // super.
        if (event.getAction() != KeyEvent.ACTION_DOWN)
            return false;
        int keyCode = event.getKeyCode();
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_UP:
            mSeriesAdapter.keyUp();
            break;
        case KeyEvent.KEYCODE_DPAD_DOWN:
            mSeriesAdapter.keyDown();
            break;
        // The selection is reported before dismiss; mListener must be non-null here.
        case KeyEvent.KEYCODE_DPAD_CENTER:
            mListener.onSelectSeries(mSeriesAdapter.getSelectObject());
            dismiss();
            return true;
        case KeyEvent.KEYCODE_BACK:
            dismiss();
            return true;
        default:
            break;
        }
        // Up and down still reach the default dispatch after the adapter has moved.
        return super.dispatchKeyEvent(event);
    }
}
