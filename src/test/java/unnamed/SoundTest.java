/*
 * Plays media elements inside a seq and checks that the following Text starts when they end. A
 * one-second silent wav made by wav() ends the sound long before its 10000 ms duration, and a
 * video file the host cannot play is ended by its 800 ms duration. A last test reaches the private
 * getMimeType through reflection to check the MIME type chosen for each file extension.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Test;

public class SoundTest {

    /** A silent 8 kHz mono wav of the given length. */
    private static byte[] wav(int millis) throws Exception {
        // The format is 8000 samples a second, 16-bit, mono, signed and little-endian.
        AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
        // There are 8 samples per millisecond at 2 bytes each, so 1000 ms gives 16000 zero bytes.
        byte[] samples = new byte[8 * millis * 2];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The stream's length is counted in 2-byte frames, so the byte count is halved.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(samples), format, samples.length / 2),
            AudioFileFormat.Type.WAVE, out);
        return out.toByteArray();
    }

    @Test
    public void textAfterASoundAppearsWhenTheSoundEnds() throws Exception {
        // The wav is written before start(), so the resource:/beep.wav control finds it when the
        // program loads.
        Phone.resource("beep.wav", wav(1000));
        Phone phone = Phone.start(new Jmm(176, 220, 0, 0, "")
            .section("_C", new String[][] {
                {"Audio", "snd", "FileName:resource:/beep.wav"},
                {"Text", "after", "LinePaint:FFFFFF", "after the sound"},
            })
            .section("_S", new String[][] {{"after", "0,0,176,20,1"}})
            .section("_T", new String[][] {
                {"seq", "0:indefinite:1", "root", ""},
                {"snd", "0:10000:1", "s1", "root"},
                {"after", "0:indefinite:1", "s2", "root"},
            }).bytes());
        long start = System.currentTimeMillis();
        assertEquals(2, phone.element("s1").state);
        assertFalse(phone.element("s2").state == 2);
        // By 1200 ms the one-second sound has ended, well before s1's 10000 ms duration, so s2
        // must already be playing.
        Thread.sleep(Math.max(0, start + 1200 - System.currentTimeMillis()));
        assertEquals(2, phone.element("s2").state);
        assertFalse(phone.element("s1").state == 2);
    }

    @Test
    public void videoTheHostCannotPlayEndsByItsDuration() throws Exception {
        Phone.resource("movie.3gp", new byte[] {0, 0, 0, 20, 'f', 't', 'y', 'p'});
        Phone phone = Phone.start(new Jmm(176, 220, 0, 0, "")
            .section("_C", new String[][] {
                {"Video", "film", "FileName:resource:/movie.3gp"},
                {"Text", "after", "LinePaint:FFFFFF", "after the film"},
            })
            .section("_S", new String[][] {{"film", "0,0,176,100,1"}, {"after", "0,0,176,20,1"}})
            .section("_T", new String[][] {
                {"seq", "0:indefinite:1", "root", ""},
                {"film", "0:800:1", "v1", "root"},
                {"after", "0:indefinite:1", "v2", "root"},
            }).bytes());
        assertEquals(2, phone.element("v1").state);
        // One second is past v1's 800 ms duration.
        Thread.sleep(1000);
        assertEquals(2, phone.element("v2").state);
    }

    @Test
    public void mimeTypeFollowsTheFileExtension() throws Exception {
        Method mime = SoundPlayer.class.getDeclaredMethod("getMimeType", String.class);
        mime.setAccessible(true);
        // The extension is matched regardless of case, and the resource:/ prefix does not change
        // the result.
        assertEquals("audio/x-wav", mime.invoke(null, "resource:/a.WAV"));
        assertEquals("audio/midi", mime.invoke(null, "song.mid"));
        assertEquals("audio/mpeg", mime.invoke(null, "song.mp3"));
        assertEquals("audio/x-tone-seq", mime.invoke(null, "ring.tone"));
        assertEquals("video/3gpp", mime.invoke(null, "clip.3gp"));
        assertEquals("image/gif", mime.invoke(null, "anim.gif"));
        // An extension with no match gives the empty string.
        assertEquals("", mime.invoke(null, "notes.doc"));
    }
}
