package unnamed;

import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless mode, in this process, on a
 * document of the test's, and drives it as a user would: keys in, the
 * canvas's painted pixels out.
 */
final class Phone {
    /**
     * This is the MIDlet from the previous start in this process. The loop waits for a different
     * one so it does not pick up the last test's program.
     */
    private static MIDlet last;
    final MainController controller;
    final DisplayCanvas canvas;

    private Phone(MainController controller) {
        this.controller = controller;
        this.canvas = controller.canvas;
    }

    /** Starts the program on the given document (null: the one it ships). */
    static Phone start(byte[] document) throws Exception {
        // The document is written before launch, since the program reads it from the jar root when
        // it starts.
        resource("Ctmanmobile.jmm", document);
        Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory",
                "tellazo.mobile.application.Ctmanmobile"});
        MainController controller = null;
        // Polls for up to 300 × 50 ms = 15 s. If nothing gets ready, the Phone is built from the
        // last controller seen, or from null, which fails in the constructor.
        for (int i = 0; i < 300; i++) {
            MIDlet midlet = MIDletBridge.getCurrentMIDlet();
            if (midlet != null && midlet != last && Display.getDisplay(midlet).getCurrent() instanceof DisplayCanvas) {
                controller = ((DisplayCanvas) Display.getDisplay(midlet).getCurrent()).app;
                // The program counts as ready once the root scene is loaded and showing is false.
                if (controller.rootScene != null && !controller.showing) {
                    last = midlet;
                    break;
                }
            }
            Thread.sleep(50);
        }
        // Gives the scene 300 ms to start before the test looks at it; the timings in ScenesTest
        // count on this.
        Thread.sleep(300);
        return new Phone(controller);
    }

    /** Puts a file in the jar's root, as the program finds its resources (null: none). */
    static void resource(String name, byte[] bytes) throws Exception {
        // The code source must be a directory, so the file lands at the classpath root beside the
        // test classes.
        File file = new File(new File(Phone.class.getProtectionDomain().getCodeSource().getLocation().toURI()), name);
        // Deleted first, so a null document leaves no file behind from an earlier test.
        file.delete();
        if (bytes != null) {
            FileOutputStream out = new FileOutputStream(file);
            out.write(bytes);
            out.close();
        }
    }

    /** Presses and releases a key, then lets the key dispatcher run it. */
    void key(int code) throws InterruptedException {
        canvas.keyPressed(code);
        // Sleeps 150 ms after press and after release, so each key takes 300 ms.
        Thread.sleep(150);
        canvas.keyReleased(code);
        Thread.sleep(150);
    }

    /** What the canvas paints now. */
    Image screen() {
        Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
        canvas.paint(image.getGraphics());
        return image;
    }

    /** The colour the canvas paints at x, y (0xRRGGBB). */
    int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen().getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte.
        return rgb[0] & 0xFFFFFF;
    }

    /**
     * Whether the canvas paints that colour (or, as text is antialiased, one
     * within 0x30 of it in each channel) anywhere in the given area.
     */
    boolean paints(int colour, int x, int y, int width, int height) {
        int[] rgb = new int[width * height];
        screen().getRGB(rgb, 0, width, x, y, width, height);
        for (int i = 0; i < rgb.length; i++) {
            // For example, 0xE0E0E0 matches 0xFFFFFF, since each channel is only 0x1F off.
            if (Math.abs((rgb[i] >> 16 & 0xFF) - (colour >> 16 & 0xFF)) <= 0x30
                    && Math.abs((rgb[i] >> 8 & 0xFF) - (colour >> 8 & 0xFF)) <= 0x30
                    && Math.abs((rgb[i] & 0xFF) - (colour & 0xFF)) <= 0x30) {
                return true;
            }
        }
        return false;
    }

    /** The lines a Text control last wrapped (what it paints). */
    String lines(String control) throws Exception {
        java.lang.reflect.Field lines = TextItem.class.getDeclaredField("lines");
        lines.setAccessible(true);
        // The tests compare this text form, e.g. "[none yet]".
        return String.valueOf(lines.get(controller.getScriptActor(control).player));
    }

    /** The element of the scene tree with that ID. */
    NavigableExecutionElem element(String id) {
        return (NavigableExecutionElem) controller.rootScene.findById(id);
    }
}
