import java.util.Vector;

/**
 * A playlist: library indices as Integer.
 */
public final class Entry {

    public Vector indices = new Vector();
}
