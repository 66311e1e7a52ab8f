import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * The language file, /texts.txt: line N is strings[N].
 */
public final class Texts {

    public static String[] strings;

    /**
     * Reads the UTF-8 language file, one string a line. A missing file leaves no strings.
     */
    public static void init() {
        Vector lines = new Vector();

        try {
            InputStream is = Texts.class.getResourceAsStream("/texts.txt");
            InputStreamReader reader = new InputStreamReader(is, "UTF-8");
            StringBuffer line = new StringBuffer();
            int c;

            while ((c = reader.read()) != -1) {
                if (c == '\n') {
                    lines.addElement(line.toString());
                    line.setLength(0);
                } else if (c != '\r') {
                    line.append((char) c);
                }
            }

            lines.addElement(line.toString());
            reader.close();
        } catch (Exception e) {
        }

        strings = new String[lines.size()];
        lines.copyInto(strings);
    }
}
