/*
 * Runs the Bluetooth paths end to end against a second JVM that acts as the peer device, with both
 * sides on the BlueCove emulator stack and sharing one RMI registry. The class setup starts that
 * process and waits for it before any test runs. The first test fetches XML from the peer and
 * sends it a registration, which the peer writes to a temporary file for the test to read. The
 * other tests call BluetoothServiceFinder directly: they reach its private parsing method and
 * fields by reflection, and watch the Display for its error Alert.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class BluetoothTest {

    private static Process peer;
    private static File registrations;

    /** Starts the stand-in peer device in its own process, as a second phone would be. */
    @BeforeClass
    public static void startPeer() throws Exception {
        // Binding to port 0 lets the system pick a free port; the socket is closed at once so the
        // registry can take that number, which is then given to both processes.
        ServerSocket free = new ServerSocket(0);
        String port = String.valueOf(free.getLocalPort());
        free.close();
        // The peer serves this file, and its greeting element is the text the first test expects
        // on screen.
        File xml = File.createTempFile("peer", ".xml");
        FileOutputStream out = new FileOutputStream(xml);
        out.write("<peer><greeting>from the peer</greeting></peer>".getBytes("UTF-8"));
        out.close();
        // The peer writes each registration it receives to this file, one per line, and the first
        // test reads the first line.
        registrations = File.createTempFile("registrations", ".txt");
        // The child process uses this JVM's own java binary and class path, so it sees the same
        // classes; it gets device address 0B1000000001 and the registry flag, and merging stderr
        // into stdout lets one reader see all of its output.
        peer = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-Dbluecove.stack=emulator", "-Dbluecove.emu.rmiRegistry=true",
            "-Dbluecove.emu.rmiRegistryHost=localhost", "-Dbluecove.emu.rmiRegistryPort=" + port,
            "-Dbluecove.deviceAddress=0B1000000001",
            "-cp", System.getProperty("java.class.path"), "stub.bluetooth.Peer", xml.getPath(), registrations.getPath())
            .redirectErrorStream(true).start();
        BufferedReader lines = new BufferedReader(new InputStreamReader(peer.getInputStream()));
        // Blocks until the peer prints its ready line, so no test connects before it is listening;
        // if the process exits first, readLine returns null and setup carries on.
        for (String line; (line = lines.readLine()) != null && !line.startsWith("peer ready"); ) {
        }
        // These put this process on the same emulated stack and registry under its own address,
        // 0B1000000002, which reappears in the registration line the first test expects.
        System.setProperty("bluecove.stack", "emulator");
        System.setProperty("bluecove.emu.rmiRegistryHost", "localhost");
        System.setProperty("bluecove.emu.rmiRegistryPort", port);
        System.setProperty("bluecove.deviceAddress", "0B1000000002");
    }

    @AfterClass
    public static void stopPeer() {
        // Ends the child JVM so it does not outlive the test run.
        peer.destroy();
    }

    @Test
    public void xmlFromThePeerIsShownAndARegistrationReachesIt() throws Exception {
        // The XmlData control reads from the peer over btspp, the Text shows the peer's greeting
        // through XPath, and the show row carries the registration action with the peer address,
        // service UUID, client name and port separated by >>; the test runs that action by
        // pressing '1'.
        Phone phone = Phone.start(new Jmm(176, 220, 0, 0, "")
            .section("_C", new String[][] {
                {"XmlData", "peer", "FileName:btspp://0B1000000001"},
                {"Text", "show", "LinePaint:FFFFFF", "{$XPath:/peer/greeting}"},
            })
            .section("_S", new String[][] {{"show", "0,0,176,20,1"}})
            .section("_T", new String[][] {
                {"par", "0:indefinite:1", "root", ""},
                {"show", "0:indefinite:1", "s", "root", "5:49$0B1000000001>>1101>>Ctmanmobile>>7000"},
            }).bytes());
        // Neither the Bluetooth fetch nor the registration is awaited directly, so these sleeps
        // give each of them time to finish.
        Thread.sleep(4000);
        assertEquals("[from the peer]", phone.lines("show"));

        phone.key('1');
        Thread.sleep(3000);
        BufferedReader lines = new BufferedReader(new InputStreamReader(new java.io.FileInputStream(registrations), "UTF-8"));
        // The peer records the client name, the port, the sender's address and the sender's
        // emulator-assigned name, separated by tabs.
        assertEquals("Ctmanmobile\t7000\t0B1000000002\tEmuDevice0B1000000002", lines.readLine());
        lines.close();
    }

    @Test
    public void urlsOfBothRequestsAreParsed() throws Exception {
        BluetoothServiceFinder finder = new BluetoothServiceFinder();
        Method parse = BluetoothServiceFinder.class.getDeclaredMethod("parseUrl", String.class);
        parse.setAccessible(true);
        // The four >>-separated fields land in deviceAddress, uuid, clientName and port, with the
        // port stored as an Integer.
        parse.invoke(finder, "0B1000000001>>1101>>Shop>>7000");
        assertEquals("0B1000000001", field(finder, "deviceAddress"));
        assertEquals("Shop", field(finder, "clientName"));
        assertEquals(new Integer(7000), field(finder, "port"));
        assertEquals("1101", field(finder, "uuid"));
        Field mode = BluetoothServiceFinder.class.getDeclaredField("mode");
        mode.setAccessible(true);
        // With mode set to 1, the same method takes a btspp URL and keeps only the address after
        // the scheme.
        mode.setInt(finder, 1);
        parse.invoke(finder, "btspp://0B1000000009");
        assertEquals("0B1000000009", field(finder, "deviceAddress"));
    }

    @Test
    public void aDeviceWithoutTheServiceGetsTheErrorAlert() throws Exception {
        // A document with only a timeline is enough to get a MIDlet whose Display shows the Alert.
        Phone phone = Phone.start(new Jmm(176, 220, 0, 0, "")
            .section("_T", new String[][] {{"par", "0:indefinite:1", "root", ""}}).bytes());
        Display display = Display.getDisplay(phone.controller.midlet);
        final Alert[] seen = new Alert[1];
        // openStream runs on the test thread, so this second thread watches for the Alert: it
        // polls every 50 ms for up to 100 rounds, about five seconds, and keeps the first Alert
        // whose title contains error.
        Thread watch = new Thread() {
            public void run() {
                for (int i = 0; i < 100 && seen[0] == null; i++) {
                    if (display.getCurrent() instanceof Alert
                            && ((Alert) display.getCurrent()).getTitle().indexOf("error") != -1) {
                        seen[0] = (Alert) display.getCurrent();
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        // The watcher is started before openStream so it is already polling while the search runs.
        watch.start();
        // no device at that address offers the serial port service
        assertNull(new BluetoothServiceFinder().openStream(display, "btspp://0B1000000009"));
        // Waits for the watcher, which stops early once it has seen an Alert.
        watch.join();
        assertTrue(seen[0] != null);
        assertEquals("No proper services were found", seen[0].getString());
    }

    /**
     * getDeclaredField finds only fields declared on the object's own class, not inherited ones.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
