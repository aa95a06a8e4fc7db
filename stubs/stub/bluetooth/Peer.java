/*
 * Stand-in peer device for the program's Bluetooth requests. This machine has
 * no Bluetooth and no other phone, so this small program takes the peer's
 * place on BlueCove's emulated stack (-Dbluecove.stack=emulator; devices in
 * separate processes meet through the emulator's RMI server on loopback). It
 * offers the serial port service (UUID 0x1101) and answers, one connection at
 * a time:
 *   byte 83 (XML request): writes the UTF text of the XML file it was given,
 *                          then reads the client's closing byte 239;
 *   byte 82 (registration): reads the client name (UTF), port (int), address
 *                          (UTF) and friendly name (UTF) and records them as one
 *                          line, "name<TAB>port<TAB>address<TAB>friendly name",
 *                          appended to the record file, or printed.
 * Usage: java stub.bluetooth.Peer XML-FILE [RECORD-FILE]
 * It prints "peer ready <address>" once its service is offered.
 */
package stub.bluetooth;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.bluetooth.LocalDevice;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

public class Peer {

    public static void main(String[] args) throws IOException {
        File xml = new File(args[0]);
        String record = args.length > 1 ? args[1] : null;
        StreamConnectionNotifier service = (StreamConnectionNotifier) Connector.open(
            "btspp://localhost:1101;name=Ctmanmobile peer");
        System.out.println("peer ready " + LocalDevice.getLocalDevice().getBluetoothAddress());
        while (true) {
            StreamConnection connection = service.acceptAndOpen();
            try {
                DataInputStream in = connection.openDataInputStream();
                DataOutputStream out = connection.openDataOutputStream();
                int request = in.readUnsignedByte();
                if (request == 83) {
                    byte[] text = new byte[(int) xml.length()];
                    DataInputStream file = new DataInputStream(new FileInputStream(xml));
                    file.readFully(text);
                    file.close();
                    out.writeUTF(new String(text, "UTF-8"));
                    out.flush();
                    in.readUnsignedByte();
                    System.out.println("sent " + xml);
                } else if (request == 82) {
                    String line = in.readUTF() + "\t" + in.readInt() + "\t" + in.readUTF() + "\t" + in.readUTF();
                    System.out.println("registered " + line);
                    if (record != null) {
                        Writer file = new OutputStreamWriter(new FileOutputStream(record, true), "UTF-8");
                        file.write(line + "\n");
                        file.close();
                    }
                } else {
                    System.out.println("unknown request " + request);
                }
            } catch (IOException e) {
                System.out.println("request failed: " + e);
            } finally {
                connection.close();
            }
        }
    }
}
