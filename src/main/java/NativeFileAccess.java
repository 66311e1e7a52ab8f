import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for a Nokia device's native file API, which this device does not have. Only reached
 * on PlayerManager.NOKIA_3G, which detectPlatform never sets: every access fails with a message.
 */
public final class NativeFileAccess {

    private static final String MESSAGE = "Native file access is not on this device";

    public final String readFlag(String filePath) {
        return MESSAGE;
    }

    public final InputStream openInput(String url) throws IOException {
        throw new IOException(MESSAGE);
    }

    public final OutputStream openOutput(String url) throws IOException {
        throw new IOException(MESSAGE);
    }

    public final long length() {
        return 0;
    }
}
