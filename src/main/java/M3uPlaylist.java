/*
 * Reads and writes M3U playlists between files and the media library. savePlaylist reads an
 * overwrite flag and opens the file through NativeFileAccess on NOKIA_3G or JsrFileAccess
 * elsewhere. writePlaylist then writes a #EXTM3U header and, for each library index, an optional
 * #EXTINF line and a path line. importPlaylist opens the file the same way, and parseM3u checks
 * the header, splits the body into lines, resolves each path against the playlist file, adds the
 * tracks to the library and collects their indices in the playlist field. The public methods
 * return null on success or a message string on failure.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;

public final class M3uPlaylist {

    /**
     * CR LF. It ends every line that is written, and splitLines takes its carriage return and line
     * feed characters from here too.
     */
    private final byte[] lineBreak = new byte[]{13, 10};

    /**
     * Filled by parseM3u with the library indices of the imported tracks. It is null after an
     * invalid header or a parse exception.
     */
    public Entry playlist = null;

    public final static String[] playlistExtensions = {
        ".m3u",
    };

    public M3uPlaylist() {
    }

    /**
     * Returns null when the playlist was written, otherwise the flag text or an exception message.
     * The overwrite flag is read first, and a value other than "true" or "false" is returned as
     * the error without anything being written.
     */
    public final String savePlaylist(PlayerManager playerManager, String filePath, Entry playlist) {
        String status = null;
        JsrFileAccess jsrFa = null;
        NativeFileAccess nativeFa = null;
        boolean overwrite = false;
        String rs = "";

        if ((playlist == null) | (filePath == null) | (playerManager == null)) {
            return "null...";
        }

        if (PlayerManager.platform == PlayerManager.NOKIA_3G)
        {
            // Create abstraction for filesistem access
            nativeFa = new NativeFileAccess();

            // Read overwrite flag
            String s = nativeFa.readFlag(filePath);

            // Check flag value
            if ("true".compareTo(s) == 0) {
                overwrite = true;
            } else if ("false".compareTo(s) == 0) {
                overwrite = false;
            } else {
                status = s;
            }

            // Set reference to null as we don't need it anymore
            nativeFa = null;
        } else {
            // Create abstraction for filesistem access
            jsrFa = new JsrFileAccess();

            // Read overwrite flag
            String s = jsrFa.readFlag(filePath);

            if ("true".compareTo(s) == 0) {
                overwrite = true;
            } else if ("false".compareTo(s) == 0) {
                overwrite = false;
            } else {
                status = s;
            }

            // Set reference to null as we don't need it anymore
            jsrFa = null;
        }

        OutputStream outputStream = null;

        // Only a recognised flag value leaves status null, so the file is written only in that
        // case.
        if (status == null) {
            try {
                if (PlayerManager.platform == PlayerManager.NOKIA_3G)
                {
                    // Create abstraction for filesistem access
                    nativeFa = new NativeFileAccess();

                    rs = "file://" + filePath;

                    // The native branch writes through openOutput and does not use the overwrite
                    // flag.
                    outputStream = nativeFa.openOutput(rs);

                    // Write playlist to ouput stream
                    status = writePlaylist(playerManager, outputStream, playlist, filePath);

                    outputStream.close();
                    // Set reference to null as we don't need it anymore
                    nativeFa = null;
                } else {
                    // Create abstraction for filesistem access
                    jsrFa = new JsrFileAccess();

                    rs = "file://" + filePath;

                    jsrFa.open(rs, Connector.WRITE);

                    // With the flag set, the existing file contents are truncated before create
                    // and the write.
                    if (overwrite) {
                        jsrFa.truncate();
                    }

                    jsrFa.create();

                    outputStream = jsrFa.openOutput();

                    // Write playlist to ouput stream
                    status = writePlaylist(playerManager, outputStream, playlist, filePath);

                    outputStream.close();
                    jsrFa.close();

                    // Set reference to null as we don't need it anymore
                    jsrFa = null;
                }
            } catch (Exception err) {
                // The message of an open or write failure becomes the returned status.
                status = err.getMessage();
            }
        }

        // jsrFa is set to null at the end of a successful write, so this close only runs when an
        // exception left the connection open.
        try {
            if (PlayerManager.platform != PlayerManager.NOKIA_3G)
            {
                if (jsrFa != null) {
                    jsrFa.close();
                }
            }
        } catch (Exception e) {
        }

        return status;
    }

    /**
     * Returns null on success or the exception message. For a track with length 215, artist "Foo"
     * and title "Bar" it writes "#EXTINF:215,Foo - Bar" and then the relative path, each followed
     * by CR LF. The #EXTINF line is left out when the length is not positive or formatTitle gives
     * an empty string, but the path line is written for every non-null index.
     */
    private String writePlaylist(PlayerManager playerManager, OutputStream outputStream, Entry playlist, String filePath) {
        String status = null;

        if ((playlist == null) | (outputStream == null) | (playerManager == null)) {
            return "null";
        }

        try {
            outputStream.flush();
            outputStream.write("#EXTM3U".getBytes());
            outputStream.write(lineBreak);

            String buf = null;
            int l = playlist.indices.size();
            int length = 0;
            Integer i = null;

            for (int k = 0; k < l; k++) {
                // Null elements are skipped, and no line is written for them.
                i = (Integer) playlist.indices.elementAt(k);
                if (i != null) {
                    length = playerManager.library.lengthOf(i);
                    if (length > 0) {
                        buf = formatTitle(playerManager.library.artistOf(i.intValue()),
                                playerManager.library.titleOf(i.intValue()));

                        if (buf.length() > 0) {
                            buf = "#EXTINF:" + length + "," + buf;

                            // Maps every character to a code of at most 0xFF before getBytes.
                            buf = toAscii(buf);

                            outputStream.write(buf.getBytes());
                            outputStream.write(lineBreak);
                        }
                    }

                    buf = toRelativePath(playerManager.library.pathOf(i.intValue()),
                            filePath);

                    outputStream.write(buf.getBytes());
                    outputStream.write(lineBreak);
                }
            }

            outputStream.close();
        } catch (Exception err) {
            status = err.getMessage();
        }

        return status;
    }

    /**
     * Opens the file for the current platform and passes its total length to parseM3u, which needs
     * that length when available() reports too little. Returns null on success, otherwise the
     * parse status or an exception message. The parsed result is left in the playlist field.
     */
    public final String importPlaylist(Library library, String filePath) {
        String status = null;

        if ((library == null) | (filePath == null)) {
            return "null...";
        }

        InputStream inpStream = null;
        JsrFileAccess jsrFa = null;
        NativeFileAccess nativeFa = null;

        try {
            long length = 0;

            if (PlayerManager.platform == PlayerManager.NOKIA_3G)
            {
                nativeFa = new NativeFileAccess();

                String rs = "file://" + filePath;
                inpStream = nativeFa.openInput(rs);
                length = nativeFa.length();
            } else {
                jsrFa = new JsrFileAccess();

                jsrFa.open("file://" + filePath, Connector.READ);
                inpStream = jsrFa.openInput();
                length = jsrFa.length();
            }

            // Create playlist from specified file stream
            status = parseM3u(library, inpStream, filePath, length);

            inpStream.close();
        } catch (Exception err) {
            status = err.getMessage();
        }

        try {
            if (PlayerManager.platform != PlayerManager.NOKIA_3G)
            {
                jsrFa.close();
            }
        } catch (Exception e) {
        }

        return status;
    }

    /**
     * Returns null when the file was parsed. The step counter records how far parsing got, and an
     * exception message ends with it, for example " - readM3U (5)" for a failure while splitting
     * lines.
     */
    private String parseM3u(Library library, InputStream inpStream, String filePath, long size) {
        String status = null;

        if (inpStream == null) {
            return "InputStream is null...";
        }

        // Creates a fresh Entry on each call, so indices from an earlier import are not kept.
        playlist = new Entry();

        // Length of the "#EXTM3U" header
        final int HEADER_LENGTH = 7;

        // Byte array to hold data read from inputStream
        byte[] buf = null;

        // To String to hold header data
        String header = null;

        // To String to hold playlist contents from file
        String playlistContents = null;

        // Current line and the entry taken from it
        String line = null;
        String entry = null;

        // Artist and title read from the last #EXTINF line
        String artist = null;
        String title = null;
        String additional = null;

        // Counter
        int k = 0;

        int i = 0;
        int trackLengthInt = 0;
        int index = 0;
        int pos = -1;

        // Lines read from the file
        String[] lines = null;

        int step = 0;
        boolean isExtInf = false;

        try {
            step = 1;
            buf = new byte[HEADER_LENGTH];

            // A file shorter than 7 bytes leaves zero bytes in buf, so the header test below
            // fails.
            readFully(inpStream, buf);
            step = 2;
            header = new String(buf);

            step = 3;
            // The comparison is exact and case-sensitive, so any character before #EXTM3U makes
            // the file invalid.
            if (header.compareTo("#EXTM3U") != 0) {
                playlist = null;
                status = "Invalid M3U file";
            } else {
                step = 4;
                // available() may report 0 or only part of the file. In that case the file size
                // minus the header is used instead, so a 1007-byte file gives 1000.
                int bytesRead = inpStream.available();

                if (bytesRead < size - HEADER_LENGTH)
                {
                    bytesRead = (int) (size - HEADER_LENGTH);
                }

                buf = new byte[bytesRead];

                // readFully returns -1 only when no byte was left. That leaves playlistContents
                // null and lines null, so an empty body gives an empty playlist.
                int count = readFully(inpStream, buf);

                if (count != -1) {
                    playlistContents = new String(buf, 0, count);
                }

                step = 5;
                lines = splitLines(playlistContents);

                int lineCount = 0;

                if (lines != null) {
                    lineCount = lines.length;
                }

                step = 6;

                for (k = 0; k < lineCount; k++) {
                    line = lines[k];

                    // splitLines never returns an empty string, so charAt(0) always has a
                    // character to read.
                    if (line.charAt(0) == '#') {
                        // The line needs more than 10 characters: "#EXTINF:" plus at least three
                        // more, as in "#EXTINF:5,A".
                        if (line.startsWith("#EXTINF:") && (line.length() > 8 + 2)) {
                            entry = line.substring(8, line.length());

                            if ((entry != null) && (entry.length() > 2)) {
                                pos = entry.indexOf(',');

                                // A line without a comma is ignored, and the previous isExtInf
                                // state stays as it was.
                                if (pos != -1) {
                                    isExtInf = true;
                                    artist = null;
                                    title = null;

                                    try {
                                        // Parsing integer value of track length
                                        trackLengthInt = Integer.parseInt(entry.substring(0, pos));

                                        // Text after the comma is only taken when it is non-empty.
                                        // "215," leaves artist and title null but isExtInf true.
                                        if (((entry.length() - pos - 1) > 0)) {
                                            additional = entry.substring(pos + 1,
                                                    entry.length());

                                            if ((additional != null)) {
                                                // "215,Foo - Bar" gives "Foo" and "Bar". Text
                                                // without " - " becomes title alone, with
                                                // artist left null.
                                                i = additional.indexOf(" - ");
                                                if (i != -1) {
                                                    artist = additional.substring(0, i);
                                                    title = additional.substring(i + 3,
                                                            additional.length());
                                                } else {
                                                    title = additional;
                                                }
                                            }
                                        }
                                    } catch (Exception err) {
                                        isExtInf = false;
                                        trackLengthInt = 0;
                                        artist = null;
                                        title = null;
                                    }
                                }
                            } // Track length and title is not present
                        }
                    } else {
                        // Any line that does not start with '#' is treated as a path.
                        entry = resolvePath(line, filePath);

                        if ((entry != null) && (entry.length() > 1)) {
                            // Paths containing '?' are skipped entirely, but they still end the
                            // pending #EXTINF below.
                            pos = entry.indexOf('?');
                            if (pos == -1) {
                                // Metadata from the preceding #EXTINF goes to the library only
                                // when strict parsing is on. Otherwise the library gets the path
                                // alone.
                                if (isExtInf & PlayerManager.useStrictParsing) {
                                    index = library.addTrack(entry, true,
                                            artist, title, null, trackLengthInt);
                                } else {
                                    index = library.addTrack(entry);
                                }

                                // addTrack returning -1 means no track was added, so no index is
                                // stored.
                                if (index != -1) {
                                    playlist.indices.addElement(new Integer(index));
                                }
                            }
                        }

                        // Clears the #EXTINF state so that its artist and title only apply to the
                        // path line directly after it.
                        isExtInf = false;
                    }
                }
            }
        } catch (Exception err) {
            playlist = null;
            status = err.getMessage() + " - readM3U (" + step + ")";
        }

        try {
            // importPlaylist closes the stream again, and a failure of this close is ignored.
            inpStream.close();
        } catch (Exception e) {
        }

        return status;
    }

    /**
     * Reads until buf is full or the stream ends, as one read may return fewer bytes. Returns the
     * count read, or -1 when the stream had already ended.
     */
    private static int readFully(InputStream inpStream, byte[] buf) throws IOException {
        int count = 0;
        int n = 0;

        while ((count < buf.length)
                && ((n = inpStream.read(buf, count, buf.length - count)) != -1)) {
            count += n;
        }

        // With an empty buf the loop never reads, n stays 0, and 0 is returned.
        return ((count == 0) && (n == -1)) ? -1 : count;
    }

    /**
     * Splits on CR or CR LF. A lone LF inside a line stays in it, while a final LF at the very end
     * is dropped. For example, "a\r\nb" gives "a" and then "b". Empty lines are never added, each
     * line is passed through Util.decode, and null is returned when no line was found.
     */
    private String[] splitLines(String s) {
        if (s == null) {
            return null;
        }

        final char cr = (char) lineBreak[0]; // Carriage Return symbol
        final char lf = (char) lineBreak[1]; // Line Feed symbol

        int startPos = 0; // start position of current line in parsing string
        Vector strings = null;
        int strLength = 0;

        strings = new Vector();

        char c = 0;

        int i = 0;

        strLength = s.length();

        while (i < strLength) {
            c = s.charAt(i);

            if ((c == cr) | (i == (strLength - 1))) {
                // A last line without a break keeps its last character.
                int end = ((c == cr) | (c == lf)) ? i : i + 1;

                if (end - startPos > 0) {
                    strings.addElement(s.substring(startPos, end));
                }

                // Look forward
                if ((++i) < strLength) {
                    // Skip line feed after carriage return
                    if (s.charAt(i) == lf) {
                        i++;
                    }

                    startPos = i;
                } else {
                    break;
                }
            } else {
                i++;
            }
        }

        String lines[] = null;

        int lineCount = strings.size();

        if (lineCount > 0) {
            lines = new String[lineCount];

            for (i = 0; i < lineCount; i++) {
                lines[i] = Util.decode((String) strings.elementAt(i));
            }
        }

        return lines;
    }

    /**
     * Turns a playlist line into a library path, first changing backslashes to '/'. A path
     * starting with '/' is joined after Util.normalize of the playlist file. A path whose
     * normalized form ends in ':' or is a root according to Util.isRoot gets a leading '/'. Any
     * other path is joined after Util.parentOf of the playlist file. Any exception, such as
     * charAt(0) on an empty string, gives null, which parseM3u skips.
     */
    private static String resolvePath(String path, String playlistFile) {
        String fullPath = null;
        String normDir = "";

        if (path == null) {
            return fullPath;
        }

        try {
            path = path.replace('\\', '/');

            if (path.charAt(0) == '/') {
                fullPath = Util.normalize(playlistFile, false) + path;
            } else {
                normDir = Util.normalize('/' + path, false);

                if (normDir.endsWith(":")) {
                    fullPath = '/' + path;
                } else if (Util.isRoot(normDir + '/'))
                {
                    fullPath = '/' + path;
                } else {
                    // Path relative to the playlist's folder
                    fullPath = Util.parentOf(playlistFile) + path;
                }
            }
        } catch (Exception err) {
        }

        return fullPath;
    }

    /**
     * With both parts the result is "Foo - Bar". With no artist it is the title alone, which may
     * be empty. An artist without a title gives "", so writePlaylist leaves out the #EXTINF line.
     */
    private static String formatTitle(final String artist, final String title) {
        String result = "";

        final String NO_ARTIST = "";
        final String NO_TITLE = "";
        final String separator = " - ";
        StringBuffer buf = new StringBuffer();

        String artst = artist;

        if (artist == null) {
            artst = NO_ARTIST;
        }

        String tl = title;

        if (title == null) {
            tl = NO_TITLE;
        }

        if (((artst.length() > 0) & (tl.length() > 0))) {
            buf.append(artst);
            buf.append(separator);
            buf.append(tl);

            result = buf.toString();
        } else if (artst.length() < 1) {
            buf.append(tl);

            result = buf.toString();
        }

        return result;
    }

    /**
     * U+0410 to U+044F are shifted down by 0x350, so U+0410 becomes 0xC0. U+0401 and U+0451 are
     * mapped on their own, any other code above 255 becomes '!', and a code of 0 is dropped.
     */
    private static String toAscii(final String s) {
        if (s == null) {
            return s;
        }

        final char NEX = '!';

        StringBuffer buf = new StringBuffer();
        int i = 0;
        int code = 0;

        // Cyrillic letters are mapped to Windows-1251, other non 8-bit chars to '!'
        for (i = 0; i < s.length(); i++) {
            code = s.charAt(i);

            if (((code >= 0x410) & (code <= 0x44F))) {
                code -= (0x410 - 0xC0);
            }

            if (code == 0x401) {
                code = 0xA8;
            }

            if (code == 0x451) {
                code = 0xB8;
            }

            if (code > 255) {
                code = NEX;
            }

            if (code != 0) {
                buf.append((char) code);
            }
        }

        return buf.toString();
    }

    /**
     * Copies the path from its second character, so a leading '/' is not copied, and each '/'
     * becomes '\'. For example, "/E:/Music/a.mp3" gives "E:\Music\a.mp3".
     */
    private String toRelativePath(final String path, final String file) {
        if (path == null) {
            return "";
        }

        final char DELIMITER = '/';
        final char BACK_DELIMITER = '\\';
        StringBuffer buf = new StringBuffer();
        int code = 0;
        int pos = 0;
        int length = path.length();

        for (int i = 1; i < length; i++) {
            code = path.charAt(i);

            if (code == DELIMITER) {
                buf.append(BACK_DELIMITER);
            } else {
                buf.append((char) code);
            }
        }

        String normPath = Util.normalize(path, false);
        String normM3U = Util.normalize(file, false);

        boolean sameFolder = ((normPath.compareTo(normM3U)) == 0);

        // When Util.normalize gives the same text for the track path and the playlist file,
        // everything before the first backslash is removed, so "E:\Music\a.mp3" becomes
        // "\Music\a.mp3".
        if (sameFolder) {
            pos = 0;

            while (pos < length) {
                if (buf.charAt(pos) != '\\') {
                    pos++;
                } else {
                    break;
                }
            }

            buf.delete(0, pos);
        }

        // The relative path is mapped to 8-bit codes the same way as the #EXTINF text.
        return toAscii(buf.toString());
    }
}
