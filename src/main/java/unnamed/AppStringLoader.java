package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the app-level string table (jmm_appString.jmc) from JAR resources.
 * <p>Format: pairs of UTF strings; {@code _EOD} terminates the table.
 */
public final class AppStringLoader {

    /** Terminator sentinel for the string table. */
    private String endMarker = "_EOD";

    /**
     * Opens the string table from JAR resources and populates
     * commands fields.
     */
    protected final void loadAppStrings(PopupList commands) {
        InputStream inputStream  = null;
        DataInputStream reader       = null;
        try {
            inputStream = this.getClass().getResourceAsStream("/jmm_appString.jmc");
            reader = new DataInputStream(inputStream);
            String key;
            // Reads key/value pairs until a key equals the _EOD marker. Without the marker,
            // readUTF hits the end of the stream and throws. The catch below handles that, and
            // values already applied are kept.
            while (!(key = reader.readUTF()).equals(endMarker)) {
                String value = reader.readUTF();
                // Unrecognised keys still have their value read, so the key/value alignment of the
                // stream holds.
                if (key.equals("APP_LOADING")) {
                    commands.setTitle(value);
                } else if (key.equals("APP_BACK_CMD_NAME")) {
                    commands.backLabel = value;
                } else if (key.equals("APP_EXIT_CMD_NAME")) {
                    commands.exitLabel = value;
                } else if (key.equals("PREV_JMM_DOC_CMD_NAME")) {
                    commands.previousLabel = value;
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so a failure closing the reader does not skip
            // closing the raw stream.
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exc) {
                exc.printStackTrace();
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException exc) {
                exc.printStackTrace();
            }
        }
    }
}
