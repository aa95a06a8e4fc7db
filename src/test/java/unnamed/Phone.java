package unnamed;

import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless mode, in this process, on a
 * document of the test's, and drives it as a user would: keys in, the
 * canvas's painted pixels out.
 */
final class Phone {
    final MainController controller;
    final DisplayCanvas canvas;

    private Phone(MainController controller) {
        this.controller = controller;
        this.canvas = controller.canvas;
    }

    /** Starts the program on the given document (null: the one it ships). */
    static Phone start(byte[] document) throws Exception {
        File shadow = new File(new File(Phone.class.getProtectionDomain().getCodeSource().getLocation().toURI()),
                "Ctmanmobile.jmm");
        shadow.delete();
        if (document != null) {
            FileOutputStream out = new FileOutputStream(shadow);
            out.write(document);
            out.close();
        }
        Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory",
                "tellazo.mobile.application.Ctmanmobile"});
        MainController controller = null;
        for (int i = 0; i < 100; i++) {
            if (MIDletBridge.getCurrentMIDlet() != null
                    && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof DisplayCanvas) {
                controller = ((DisplayCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent()).app;
                if (controller.rootScene != null && !controller.showing) {
                    break;
                }
            }
            Thread.sleep(50);
        }
        Thread.sleep(300);
        return new Phone(controller);
    }

    /** Presses and releases a key, then lets the key dispatcher run it. */
    void key(int code) throws InterruptedException {
        canvas.keyPressed(code);
        canvas.keyReleased(code);
        Thread.sleep(300);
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
        return rgb[0] & 0xFFFFFF;
    }

    /** The element of the scene tree with that ID. */
    NavigableExecutionElem element(String id) {
        return (NavigableExecutionElem) controller.rootScene.findById(id);
    }
}
