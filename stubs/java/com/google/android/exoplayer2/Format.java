// STAND-IN for ExoPlayer 2's Format: a track's id (the HLS rendition NAME), language and
// selection flags.
package com.google.android.exoplayer2;

import java.util.Objects;

public final class Format {
    public final String id;
    public final String language;
    public final int selectionFlags;

    Format(String id, String language, int selectionFlags) {
        this.id = id;
        this.language = language;
        this.selectionFlags = selectionFlags;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Format)) {
            return false;
        }
        Format f = (Format) o;
        // Compares only these three fields; ExoPlayer's Format also compares mime types, bitrate
        // and more.
        return Objects.equals(id, f.id) && Objects.equals(language, f.language)
                && selectionFlags == f.selectionFlags;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, language, selectionFlags);
    }

    @Override
    public String toString() {
        return "Format(" + id + ", " + language + ")";
    }
}
