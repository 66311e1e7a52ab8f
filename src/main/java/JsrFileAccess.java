import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * File access through the JSR-75 FileConnection API.
 */
public final class JsrFileAccess {

    private FileConnection connection;

    public final void open(String url, int mode) throws Exception {
        connection = (FileConnection) Connector.open(url, mode);
    }

    public final InputStream openInput() throws Exception {
        return connection.openInputStream();
    }

    public final OutputStream openOutput() throws Exception {
        return connection.openOutputStream();
    }

    /**
     * Creates the file when it is missing.
     */
    public final void create() throws Exception {
        if (!connection.exists()) {
            connection.create();
        }
    }

    /**
     * Cuts an existing file to nothing.
     */
    public final void truncate() throws Exception {
        if (connection.exists()) {
            connection.truncate(0);
        }
    }

    public final long length() throws Exception {
        return connection.fileSize();
    }

    /**
     * The names in the open folder; folder names end in '/'.
     */
    public final Enumeration list() throws Exception {
        return connection.list();
    }

    public final void close() throws Exception {
        connection.close();
    }

    /**
     * "true" when the file at filePath exists, "false" when not, otherwise the error's message.
     */
    public final String readFlag(String filePath) {
        try {
            open("file://" + filePath, Connector.READ);
            String flag = String.valueOf(connection.exists());
            close();
            return flag;
        } catch (Exception e) {
            return e.getMessage() == null ? e.toString() : e.getMessage();
        }
    }
}
