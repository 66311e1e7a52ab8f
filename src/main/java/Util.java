import java.util.Enumeration;

import javax.microedition.io.file.FileSystemRegistry;

/**
 * Static helpers: soft-key codes, track labels, text decoding and path handling.
 */
public final class Util {

    // Soft-key codes. PlayerManager.detectPlatform overrides them on some phones.
    public static int leftSoftKey = -6;
    public static int rightSoftKey = -7;
    public static int keyCodeC = -8;
    public static int keyCodeD = -10;
    public static int keyCodeE = -11;

    /**
     * The colour themes chosen by PlayerManager.themeIndex: background, text, cursor row and
     * artwork frame.
     */
    public static final int[][] themes = {
        {0x000000, 0xFFFFFF, 0x404080, 0x202020},
        {0xFFFFFF, 0x000000, 0xC0C0FF, 0xE0E0E0},
        {0x102060, 0xE0E8FF, 0x3050B0, 0x183080},
        {0x103010, 0xD0FFD0, 0x308030, 0x184818},
        {0x401010, 0xFFE0D0, 0xA03030, 0x602020},
    };

    /**
     * True when the device decodes UTF-8 text.
     */
    public static boolean supportsUnicode() {
        try {
            return "\u0416".equals(new String(new byte[]{(byte) 0xD0, (byte) 0x96}, "UTF-8"));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The label of the main list's track at the given index, counted from one: "Track 3".
     */
    public static String trackLabel(int index) {
        return Texts.strings[2] + " " + (index + 1);
    }

    /**
     * The inverse of M3uPlaylist.toAscii: single-byte Windows-1251 Cyrillic back to Unicode.
     */
    public static String decode(String s) {
        StringBuffer buf = new StringBuffer(s.length());

        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);

            if ((c >= 0xC0) && (c <= 0xFF)) {
                c += 0x410 - 0xC0;
            } else if (c == 0xA8) {
                c = 0x401;
            } else if (c == 0xB8) {
                c = 0x451;
            }

            buf.append(c);
        }

        return buf.toString();
    }

    /**
     * The path's first segment, its root: "/E:/Music/a.mp3" gives "/E:", or "/E:/" with slash.
     */
    public static String normalize(String path, boolean slash) {
        int pos = path.indexOf('/', 1);
        String root = (pos == -1) ? path : path.substring(0, pos);

        return slash ? root + '/' : root;
    }

    /**
     * "/name/" is a root when "name/" is among the file system's roots.
     */
    public static boolean isRoot(String path) {
        Enumeration roots = FileSystemRegistry.listRoots();

        while (roots.hasMoreElements()) {
            if (path.equals("/" + roots.nextElement())) {
                return true;
            }
        }

        return false;
    }

    /**
     * The folder of a path, with its trailing '/': "/E:/Music/a.mp3" gives "/E:/Music/".
     */
    public static String parentOf(String path) {
        return path.substring(0, path.lastIndexOf('/') + 1);
    }
}
