package com.talrelia.IPTV.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.talrelia.IPTV.define.Define;
import com.talrelia.IPTV.define.PlayerSetting;
import com.talrelia.IPTV.util.Logs;
import com.talrelia.IPTV.util.Prefer;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Picks the player for one channel (or VOD title): ExoPlayer, VLC with hardware decoding or VLC
 * with software decoding, the current one checked. "Save" stores the choice under the channel name
 * in the per-channel list of the active portal and menu type, then tells the activity through
 * OnDialogDismissed with "save" and the new type. "Cancel" (or Back) stores nothing.
 */
public class CurrentChPlayerSettingDialogFragment extends DialogFragment {

    /** Implemented by the activity that shows the dialog. */
    public interface OnDialogDismissed {
        void onDialogDismissed(String which, int newPlayerType);
    }

    private static final String ARG_PLAYER_TYPE = "player_type";
    private static final String ARG_MENU_TYPE = "menu_type";
    private static final String ARG_CHANNEL_NAME = "channel_name";

    private static final String[] LABELS = {"ExoPlayer", "VLC (hardware decoding)", "VLC (software decoding)"};
    private static final int[] TYPES = {Define.CURRENT_CH_PLAYER_TYPE_EXO,
            Define.CURRENT_CH_PLAYER_TYPE_VLC_HW, Define.CURRENT_CH_PLAYER_TYPE_VLC_SW};

    private int mChecked = -1;

    /**
     * currentPlayerType is a Define.CURRENT_CH_PLAYER_TYPE_* value; menuType selects the stored
     * list (Prefer.getCurrentChPlayerType's menutype).
     */
    public static CurrentChPlayerSettingDialogFragment newInstance(int currentPlayerType, int menuType,
                                                                   String channelName) {
        CurrentChPlayerSettingDialogFragment f = new CurrentChPlayerSettingDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PLAYER_TYPE, currentPlayerType);
        args.putInt(ARG_MENU_TYPE, menuType);
        args.putString(ARG_CHANNEL_NAME, channelName);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        mChecked = -1;
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i] == args.getInt(ARG_PLAYER_TYPE)) {
                mChecked = i;
            }
        }
        String name = args.getString(ARG_CHANNEL_NAME);
        return new AlertDialog.Builder(getActivity())
                .setTitle(name != null && !name.isEmpty() ? "Player for " + name : "Player")
                .setSingleChoiceItems(LABELS, mChecked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mChecked = which;
                    }
                })
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        save();
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();
    }

    private void save() {
        Bundle args = getArguments();
        Context context = getActivity();
        if (mChecked < 0) {
            return;
        }
        int menuType = args.getInt(ARG_MENU_TYPE);
        int type = TYPES[mChecked];
        int portal = Prefer.getActivePortalIdx(context);
        ArrayList<PlayerSetting> list = Prefer.getCurrentChPlayerType(context, portal, menuType);
        if (list == null) {
            list = new ArrayList<>();
        }
        PlayerSetting setting = new PlayerSetting(args.getString(ARG_CHANNEL_NAME), type);
        // PlayerSetting is equal by name, so this drops any earlier entry for the channel.
        list.removeAll(Collections.singleton(setting));
        list.add(setting);
        Prefer.setCurrentChPlayerType(context, list, portal, menuType);
        Logs.d("player for " + setting.getChname() + " saved : " + type);
        ((OnDialogDismissed) context).onDialogDismissed("save", type);
    }
}
