/**
 * The track file types, in upper case. Library accepts a file whose extension is one of them.
 */
public final class Messages {

    public static String[] strings = {
        "MP3", "WAV", "AMR", "AAC", "M4A", "MID", "MIDI", "OGG", "WMA", "3GP", "MP4",
    };
}
