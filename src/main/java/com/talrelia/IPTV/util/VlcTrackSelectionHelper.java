/*
 * Shows LibVLC's audio or subtitle track list for a player in a single-choice dialog and applies
 * the clicked track to that same player. No dialog appears for an unknown type or an empty or null
 * track list.
 */
package com.talrelia.IPTV.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.talrelia.IPTV.define.Define;

import org.videolan.libvlc.MediaPlayer;

/**
 * Lets the user pick the VLC subtitle or audio track.
 */
public class VlcTrackSelectionHelper {

    /**
     * type is Define.TRACK_TYPE_SUBTITLE (0) or Define.TRACK_TYPE_AUDIO (1). The list is the one
     * LibVLC gives, "Disable" included, with the current track checked; a click selects it.
     */
    public void showSelectionDialog(Activity activity, String title, final MediaPlayer player, int type) {
        // Any type other than the two constants returns before the player is touched.
        final boolean audio = type == Define.TRACK_TYPE_AUDIO;
        if (!audio && type != Define.TRACK_TYPE_SUBTITLE) {
            return;
        }
        final MediaPlayer.TrackDescription[] tracks = audio ? player.getAudioTracks() : player.getSpuTracks();
        if (tracks == null || tracks.length == 0) {
            return;
        }
        // current is a LibVLC track id, not a list position. The loop checks the row whose id
        // matches, and leaves -1 (nothing checked) if none does.
        int current = audio ? player.getAudioTrack() : player.getSpuTrack();
        String[] names = new String[tracks.length];
        int checked = -1;
        for (int i = 0; i < tracks.length; i++) {
            names[i] = tracks[i].name;
            if (tracks[i].id == current) {
                checked = i;
            }
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int id = tracks[which].id;
                        // The setter's boolean result is only logged. The dialog closes whether or
                        // not the track changed.
                        boolean done = audio ? player.setAudioTrack(id) : player.setSpuTrack(id);
                        Logs.d("VLC " + (audio ? "audio" : "subtitle") + " track " + id + " : " + done);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
