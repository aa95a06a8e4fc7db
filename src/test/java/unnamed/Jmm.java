/*
 * Builds a JMM document in memory through a DataOutputStream: the constructor writes a fixed
 * header, each section call appends a named, length-prefixed block of tagged rows, and bytes()
 * writes the end tag and returns everything written so far. Calls must come in that order, because
 * bytes() writes its end tag again on every call.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Writes a JMM document (JMM-FORMAT.md) for a test. */
final class Jmm {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    Jmm(int width, int height, int mode, int colour, String picture) throws IOException {
        out.writeByte(0);
        out.writeByte(0);
        out.writeShort(width);
        out.writeShort(height);
        out.writeByte(mode);
        out.writeInt(colour);
        out.writeUTF(picture);
        out.writeInt(0);
    }

    /** A section: each row is its columns, written after the section's row tag. */
    Jmm section(String name, String[][] rows) throws IOException {
        // The body is built into its own buffer first, so that its byte length can be written
        // ahead of it.
        byte[] body = rows(name, rows);
        out.writeUTF(name);
        out.writeInt(body.length);
        out.write(body);
        return this;
    }

    static byte[] rows(String name, String[][] rows) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream s = new DataOutputStream(body);
        for (String[] row : rows) {
            // Each row starts with the section's name plus _I, e.g. _C_I for a control row,
            // followed by one UTF string per column.
            s.writeUTF(name + "_I");
            for (String column : row) {
                s.writeUTF(column);
            }
        }
        // Closes the section's rows; a section with no rows holds only this tag.
        s.writeUTF("_EFP");
        return body.toByteArray();
    }

    byte[] bytes() throws IOException {
        out.writeUTF("_EOD");
        return bytes.toByteArray();
    }
}
