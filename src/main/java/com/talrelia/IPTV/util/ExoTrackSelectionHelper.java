/*
 * Builds a single-choice dialog from the DefaultTrackSelector's current mapping for one renderer
 * and writes the user's choice back into that same selector. Row 0 always stands for turning the
 * renderer off, and each later row is one track. A parallel list keeps each row's group and track
 * index, so a click can be turned into a SelectionOverride. Overrides are built with the
 * TrackSelection.Factory given at construction.
 */
package com.talrelia.IPTV.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.SelectionOverride;
import com.google.android.exoplayer2.trackselection.TrackSelection;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick one ExoPlayer track of a renderer, or turn the renderer off.
 */
public class ExoTrackSelectionHelper {
    /**
     * The selector is read for the dialog's starting state and written on click. The change
     * therefore reaches whichever player uses this selector.
     */
    private final DefaultTrackSelector selector;
    private final TrackSelection.Factory adaptiveTrackSelectionFactory;

    public ExoTrackSelectionHelper(DefaultTrackSelector selector,
                                   TrackSelection.Factory adaptiveTrackSelectionFactory) {
        this.selector = selector;
        this.adaptiveTrackSelectionFactory = adaptiveTrackSelectionFactory;
    }

    /**
     * Lists "Off" and every track of the renderer. The checked item is "Off" when the renderer is
     * disabled, else the overriding track, else the track flagged default (none if no flag). A
     * click disables the renderer ("Off") or enables it with an override for that track.
     */
    public void showSelectionDialog(Activity activity, CharSequence title, MappedTrackInfo trackInfo,
                                    final int rendererIndex) {
        // groups is kept final for the click handler, which passes it back to
        // setSelectionOverride. DefaultTrackSelector keys overrides by renderer and these groups.
        final TrackGroupArray groups = trackInfo.getTrackGroups(rendererIndex);
        boolean disabled = selector.getRendererDisabled(rendererIndex);
        SelectionOverride override = selector.getSelectionOverride(rendererIndex, groups);
        List<String> labels = new ArrayList<>();
        // positions runs parallel to labels: index i of both describes the same row. The null at
        // index 0 marks "Off".
        final List<int[]> positions = new ArrayList<>();
        labels.add("Off");
        positions.add(null);
        // -1 leaves no row checked. Below, it is replaced by the override's row or the flagged
        // row.
        int checked = disabled ? 0 : -1;
        int flagged = -1;
        for (int g = 0; g < groups.length; g++) {
            for (int t = 0; t < groups.get(g).length; t++) {
                Format format = groups.get(g).getFormat(t);
                // When an override covers several tracks of a group, the last covered track is
                // checked, because later rows overwrite checked.
                if (!disabled && override != null && override.groupIndex == g && override.containsTrack(t)) {
                    checked = labels.size();
                }
                // Only the first track carrying the default flag is remembered.
                if (flagged < 0 && (format.selectionFlags & C.SELECTION_FLAG_DEFAULT) != 0) {
                    flagged = labels.size();
                }
                // labels.size() before the add is this row's number. Unnamed tracks therefore read
                // "Track 1", "Track 2" and so on, counting from 1 because "Off" holds row 0.
                labels.add(label(format, labels.size()));
                positions.add(new int[] {g, t});
            }
        }
        // With the renderer enabled and no override, the flagged row is checked, or none if
        // flagged is -1. Example: tracks en and fr, with fr flagged, give rows Off, en, fr and
        // checked 2.
        if (!disabled && override == null) {
            checked = flagged;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setSingleChoiceItems(labels.toArray(new String[0]), checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the row index, so it also indexes positions.
                        int[] position = positions.get(which);
                        if (position == null) {
                            // Only the disabled flag is set. An override already stored for this
                            // renderer is not cleared here.
                            selector.setRendererDisabled(rendererIndex, true);
                            Logs.d("renderer " + rendererIndex + " off");
                        } else {
                            // The renderer is enabled first, so one switched off earlier plays the
                            // chosen track. The override pins group position[0], track
                            // position[1].
                            selector.setRendererDisabled(rendererIndex, false);
                            selector.setSelectionOverride(rendererIndex, groups,
                                    new SelectionOverride(adaptiveTrackSelectionFactory, position[0], position[1]));
                            Logs.d("renderer " + rendererIndex + " track " + position[0] + "/" + position[1]);
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * The id falls back to the row number. The language is appended unless it is null, empty or
     * "und", the ISO 639 code for undetermined. For example, id "2" with language "fr" gives "2
     * (fr)".
     */
    private static String label(Format format, int number) {
        String name = format.id != null ? format.id : "Track " + number;
        if (format.language != null && !format.language.isEmpty() && !"und".equals(format.language)) {
            name += " (" + format.language + ")";
        }
        return name;
    }
}
