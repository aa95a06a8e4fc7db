/*
 * Checks that actions of kind 2 send text messages. log() points the system property
 * ctmanmobile.sms.log at a fresh temp file before the program starts, a key press runs the action,
 * and sent() reads back what was recorded. Each message is recorded on its own line as the number,
 * a tab and the text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Test;

public class SmsTest {

    /** A new file for the stand-in carrier to record the messages in. */
    private static File log() throws Exception {
        File log = File.createTempFile("sms", ".txt");
        // Only the temp file's name is kept, so text left in the file from an earlier run is never
        // read back.
        log.delete();
        System.setProperty("ctmanmobile.sms.log", log.getPath());
        return log;
    }

    private static String sent(File log) throws Exception {
        byte[] sent = new byte[(int) log.length()];
        FileInputStream in = new FileInputStream(log);
        in.read(sent);
        in.close();
        return new String(sent, "UTF-8");
    }

    @Test
    public void keyBoundToAction2SendsTheSubstitutedText() throws Exception {
        File log = log();
        Phone phone = Phone.start(new Jmm(176, 220, 0, 0, "")
            .section("_V", new String[][] {{"", "who", "0", "Ann"}, {"", "to", "0", "5551234"}})
            .section("_C", new String[][] {{"Text", "ta", "LinePaint:FFFFFF", "press 1"}})
            .section("_S", new String[][] {{"ta", "0,0,176,20,1"}})
            .section("_T", new String[][] {
                {"par", "0:indefinite:1", "root", ""},
                {"ta", "0:indefinite:1", "e", "root", "2:49${$to}>>hello {$who}"},
            }).bytes());
        phone.key('1');
        // The half-second wait lets the message reach the log before it is read.
        Thread.sleep(500);
        // Both {$to} and {$who} are replaced by the variables' values, 5551234 and Ann.
        assertEquals("5551234\thello Ann\n", sent(log));
    }

    @Test
    public void twoMessagesOfOneActionEachGoToTheirOwnNumber() throws Exception {
        File log = log();
        Phone phone = Phone.start(new Jmm(176, 220, 0, 0, "")
            .section("_C", new String[][] {{"Text", "ta", "LinePaint:FFFFFF", "press 1"}})
            .section("_S", new String[][] {{"ta", "0,0,176,20,1"}})
            .section("_T", new String[][] {
                {"par", "0:indefinite:1", "root", ""},
                {"ta", "0:indefinite:1", "e", "root", "2&2:49$111>>first&av222>>second"},
            }).bytes());
        phone.key('1');
        Thread.sleep(500);
        String[] lines = sent(log).split("\n");
        // Sorting makes the check independent of the order in which the two messages are recorded.
        java.util.Arrays.sort(lines);
        assertEquals("[111\tfirst, 222\tsecond]", java.util.Arrays.toString(lines));
    }
}
