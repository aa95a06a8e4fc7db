/*
 * Stand-in sound device. This machine has no sound card, so Java Sound finds
 * no Clip and MicroEmulator's players cannot play. This provider (registered
 * in META-INF/services) offers one mixer whose Clip reads the sound's data,
 * plays it silently in real time and reports STOP when the data ends, so a
 * player reaches its endOfMedia as on a phone. stop() holds the position and
 * start() goes on from it.
 */
package stub.sound;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public class SilentMixerProvider extends MixerProvider {

    static final Mixer.Info INFO = new Mixer.Info("Silent mixer", "Ctmanmobile", "plays in silence", "1") { };

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {INFO};
    }

    public Mixer getMixer(Mixer.Info info) {
        if (info != INFO) {
            throw new IllegalArgumentException("not this provider's mixer: " + info);
        }
        return new SilentMixer();
    }

    static final class SilentMixer implements Mixer {
        private static final Line.Info CLIP = new DataLine.Info(Clip.class, null);

        public Mixer.Info getMixerInfo() { return INFO; }
        public Line.Info[] getSourceLineInfo() { return new Line.Info[] {CLIP}; }
        public Line.Info[] getTargetLineInfo() { return new Line.Info[0]; }
        public Line.Info[] getSourceLineInfo(Line.Info info) {
            return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
        }
        public Line.Info[] getTargetLineInfo(Line.Info info) { return new Line.Info[0]; }
        public boolean isLineSupported(Line.Info info) { return info.getLineClass().isAssignableFrom(Clip.class); }
        public Line getLine(Line.Info info) {
            if (!isLineSupported(info)) {
                throw new IllegalArgumentException("only Clips: " + info);
            }
            return new SilentClip();
        }
        public int getMaxLines(Line.Info info) { return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0; }
        public Line[] getSourceLines() { return new Line[0]; }
        public Line[] getTargetLines() { return new Line[0]; }
        public void synchronize(Line[] lines, boolean maintainSync) { }
        public void unsynchronize(Line[] lines) { }
        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }
        public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
        public void open() { }
        public void close() { }
        /**
         * The mixer reports itself open before any open() call, and its listeners are never stored
         * or told anything, unlike Java Sound, where a Line is closed until opened.
         */
        public boolean isOpen() { return true; }
        public Control[] getControls() { return new Control[0]; }
        public boolean isControlSupported(Control.Type control) { return false; }
        public Control getControl(Control.Type control) { throw new IllegalArgumentException("no controls"); }
        public void addLineListener(LineListener listener) { }
        public void removeLineListener(LineListener listener) { }
    }

    /** Holds the sound's frames and lets real time run over them, without a sound. */
    static final class SilentClip implements Clip {
        private final Vector listeners = new Vector();
        private AudioFormat format;
        private long frames;
        private long startFrame;
        private long startedAt = -1;
        private boolean open;
        private Thread timer;

        public synchronized void open(AudioFormat format, byte[] data, int offset, int size) {
            this.format = format;
            frames = size / Math.max(1, format.getFrameSize());
            startFrame = 0;
            open = true;
            event(LineEvent.Type.OPEN);
        }

        public void open(AudioInputStream stream) throws IOException {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                data.write(buffer, 0, n);
            }
            open(stream.getFormat(), data.toByteArray(), 0, data.size());
        }

        public synchronized void start() {
            if (startedAt >= 0 || !open) {
                return;
            }
            startedAt = System.currentTimeMillis();
            final long left = (long) ((frames - startFrame) * 1000 / format.getFrameRate());
            final Thread self = new Thread() {
                public void run() {
                    try {
                        Thread.sleep(left);
                    } catch (InterruptedException stopped) {
                        return;
                    }
                    synchronized (SilentClip.this) {
                        if (timer != this) {
                            return;
                        }
                        timer = null;
                        startedAt = -1;
                        startFrame = frames;
                    }
                    event(LineEvent.Type.STOP);
                }
            };
            timer = self;
            event(LineEvent.Type.START);
            self.start();
        }

        /**
         * stop() sends no STOP event, so listeners hear STOP only when the timer runs out at the
         * end of the data; in Java Sound, stopping a running Clip also dispatches STOP.
         */
        public synchronized void stop() {
            if (startedAt >= 0) {
                startFrame = getLongFramePosition();
                startedAt = -1;
                timer.interrupt();
                timer = null;
            }
        }

        public synchronized long getLongFramePosition() {
            if (startedAt < 0) {
                return startFrame;
            }
            long played = (long) ((System.currentTimeMillis() - startedAt) * format.getFrameRate() / 1000);
            return Math.min(frames, startFrame + played);
        }

        public synchronized void setFramePosition(int frame) {
            boolean running = startedAt >= 0;
            stop();
            startFrame = Math.max(0, Math.min(frames, frame));
            if (running) {
                start();
            }
        }

        public void setMicrosecondPosition(long microseconds) {
            setFramePosition((int) (microseconds * format.getFrameRate() / 1000000));
        }

        /**
         * No CLOSE event goes to listeners here, unlike Java Sound, where a successful close
         * dispatches one.
         */
        public synchronized void close() {
            stop();
            open = false;
        }

        private void event(LineEvent.Type type) {
            LineEvent event = new LineEvent(this, type, getLongFramePosition());
            Object[] all = listeners.toArray();
            for (int i = 0; i < all.length; i++) {
                ((LineListener) all[i]).update(event);
            }
        }

        public int getFrameLength() { return (int) frames; }
        public long getMicrosecondLength() { return (long) (frames * 1000000 / format.getFrameRate()); }
        public long getMicrosecondPosition() { return (long) (getLongFramePosition() * 1000000 / format.getFrameRate()); }
        public int getFramePosition() { return (int) getLongFramePosition(); }
        /**
         * The loop points are ignored in this stub, where Java Sound stores them and repeats
         * between them when looping.
         */
        public void setLoopPoints(int start, int end) { }
        /**
         * count is ignored, so the clip plays once from its position, unlike Java Sound, which
         * repeats between the loop points count more times, or without end for LOOP_CONTINUOUSLY.
         */
        public void loop(int count) { start(); }
        /**
         * drain() returns at once, while Java Sound blocks until the queued data has played.
         */
        public void drain() { }
        public void flush() { }
        public synchronized boolean isRunning() { return startedAt >= 0; }
        public boolean isActive() { return isRunning(); }
        public AudioFormat getFormat() { return format; }
        public int getBufferSize() { return 0; }
        public int available() { return 0; }
        public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
        public Line.Info getLineInfo() { return new DataLine.Info(Clip.class, format); }
        public void open() { }
        public boolean isOpen() { return open; }
        public Control[] getControls() { return new Control[0]; }
        public boolean isControlSupported(Control.Type control) { return false; }
        public Control getControl(Control.Type control) { throw new IllegalArgumentException("no controls"); }
        public void addLineListener(LineListener listener) { listeners.addElement(listener); }
        public void removeLineListener(LineListener listener) { listeners.removeElement(listener); }
    }
}
