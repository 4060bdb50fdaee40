package com.talrelia.IPTV.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * A message with an icon, a title and an OK button. The players build one up front and call
 * dissmiss() once playback starts, which closes it only if it is showing.
 */
public class InfoDialogFragment extends DialogFragment {
    private static final String ARG_ICON = "icon";
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";

    public static InfoDialogFragment newInstance(int iconRes, String title, String message) {
        InfoDialogFragment f = new InfoDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ICON, iconRes);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setIcon(args.getInt(ARG_ICON))
                .setTitle(args.getString(ARG_TITLE))
                .setMessage(args.getString(ARG_MESSAGE))
                .setPositiveButton("OK", null)
                .create();
    }

    /**
     * Closes the dialog when it is shown; does nothing otherwise. State loss is allowed because
     * player events can arrive after the activity has saved its state.
     */
    public void dissmiss() {
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }
}
