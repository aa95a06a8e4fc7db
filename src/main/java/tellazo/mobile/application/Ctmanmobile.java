/*
 * Acts as the MIDlet entry point, passing lifecycle events to a MainController and loading a
 * bundled binary document into it. The first startApp creates the controller, shows its canvas and
 * starts a StartupTask thread, which calls readDocument and then buildScreen. readDocument reads a
 * layout header and then a list of named, length-prefixed sections. loadSection splits each
 * section into blocks of strings and passes them to the controller method for that section's name.
 * The firstLoad flag is shared by both methods: the first scene section builds the scene tree, and
 * any later ones are loaded as sub-scenes.
 */
package tellazo.mobile.application;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import unnamed.MainController;
import unnamed.Scene;

public class Ctmanmobile extends MIDlet {

    /**
     * Stays null until the first startApp, and startApp uses that null to tell a first start from
     * a resume.
     */
    private MainController controller;
    private String sectionEndTag = "_EFP";
    private String documentEndTag = "_EOD";
    private String fontIndexTag = "_FNT_I";
    private String variableIndexTag = "_V_I";
    private String controlIndexTag = "_C_I";
    private String areaIndexTag = "_S_I";
    private String sceneIndexTag = "_T_I";
    private String fontTag = "_FNT";
    private String variableTag = "_V";
    private String controlTag = "_C";
    private String areaTag = "_S";
    private String sceneTag = "_T";
    /**
     * Set to true at the start of each readDocument and cleared after the first "_T" section is
     * loaded.
     */
    private boolean firstLoad;

    public void destroyApp(boolean unconditional) {
        controller.destroy();
        System.gc();
    }

    public void pauseApp() {
        controller.refreshScene();
    }

    public void startApp() {
        if (controller != null) {
            // resumed after pauseApp: the document plays on where it was
            controller.resumeScene();
            return;
        }
        controller = new MainController(this);
        controller.showCanvas();

        // The canvas is shown before loading starts, and the document loads on its own thread so
        // that startApp returns at once.
        new Thread(new StartupTask(this)).start();
    }
    
    public void notifyAppDestroyed() {
		notifyDestroyed();
	}

    public void freeIResources() { }

    public byte[] getIResource(int id, boolean raw) {
        return controller.loadResource(id, raw);
    }

    public int findIResFromName(String s) {
        return controller.findResourceId(s);
    }

    public void readDocument(String documentName) {
        try {
            InputStream stream = null;

            try {
            	firstLoad = true;
                // If the resource is absent the stream is null, so the first readByte throws a
                // NullPointerException, which the catch below prints.
                stream = getClass().getResourceAsStream("/Ctmanmobile" + ".jmm");
                DataInputStream layoutStream = new DataInputStream(stream);
                layoutStream.readByte();
                layoutStream.readByte();

                // The field order (short, short, byte, int, UTF) must match the order in which the
                // resource was written.
                short viewWidth = layoutStream.readShort();
				short viewHeight = layoutStream.readShort();
				byte mode = layoutStream.readByte();
				int backgroundColor = layoutStream.readInt();
				String backgroundPicture = layoutStream.readUTF();
				controller.setLayoutInfo(viewWidth, viewHeight, mode, backgroundColor, backgroundPicture);

				layoutStream.readInt();
				String sectionName = layoutStream.readUTF();
                
                // Each section is a UTF name, an int length and that many bytes, and the loop ends
                // at a name equal to "_EOD". A short section makes readFully throw EOFException,
                // and a negative length makes the array allocation fail.
                while (!sectionName.equals(documentEndTag)) {
                    int sectionLen = layoutStream.readInt();
                    byte[] sectionBytes = new byte[sectionLen];
                    layoutStream.readFully(sectionBytes);

                    ByteArrayInputStream bais = new ByteArrayInputStream(sectionBytes);
                    DataInputStream sectionStream = new DataInputStream(bais);

                    loadSection(sectionStream, sectionName);
                    sectionStream.close();
                    bais.close();

                    sectionName = layoutStream.readUTF();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (stream != null) {
                    stream.close();
                }
            }
        } catch (IOException ex) {
            // Only an IOException from closing the stream gets this far, and it is rethrown
            // unchecked.
            throw rethrow(ex);
        }
    }

    private void loadSection(DataInputStream sectionStream, String sectionName) {
        try {
            String sLine = sectionStream.readUTF();
            Vector sFullContent = new Vector(10);
            Vector sContent = null;

            // Any index tag starts a new block, and every other line is added to the current
            // block. For example, "_C_I","a","b","_C_I","c","_EFP" gives {{"a","b"},{"c"}}. A line
            // that comes before any index tag hits a null sContent, so the whole section is
            // dropped at the catch.
            while (!sLine.equals(sectionEndTag)) {
                if (sLine.equals(controlIndexTag) ||
                    sLine.equals(areaIndexTag) ||
                    sLine.equals(sceneIndexTag) ||
                    sLine.equals(variableIndexTag) ||
                    sLine.equals(fontIndexTag)) {
                    if (sContent != null) {
                        sFullContent.addElement(sContent);
                    }
                    sContent = new Vector(5);
                } else {
                    sContent.addElement(sLine);
                }
                sLine = sectionStream.readUTF();
            }

            if (sContent != null) {
                sFullContent.addElement(sContent);
            }

            int count = sFullContent.size();

            // The count is zero when the section holds nothing but its end tag.
            if (count <= 0) {
                // empty section
                return;
            }

            String[][] sLines = new String[count][];

            for (int i = 0; i < count; i++) {
                Vector eachBlock = (Vector)sFullContent.elementAt(i);
                String[] block = new String[eachBlock.size()];
                eachBlock.copyInto(block);
                sLines[i] = block;
            }

            // An unknown section name only prints a blank line, and its data is ignored.
            if (sectionName.equals(fontTag)) {
                MainController.loadFonts(sLines);
            } else if (sectionName.equals(variableTag)) {
                controller.loadVariables(sLines);
            } else if (sectionName.equals(controlTag)) {
                controller.loadActors(sLines);
            } else if (sectionName.equals(areaTag)) {
                controller.loadAreas(sLines);
            } else if (sectionName.equals(sceneTag)) {
                if (firstLoad) {
                    controller.loadSceneTree(sLines, null);
                    firstLoad = false;
                } else {
                    controller.loadSubScene(sLines);
                }
            } else {
            	System.out.println(" ");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public String getBaseURLResource(String s) {
        return null;
    }

    static MainController getController(Ctmanmobile midlet) {
        return midlet.controller;
    }

    /**
     * Clears Scene.enabled before reading. readDocument handles its own parse errors, so
     * buildScreen still runs after a partial load, unless closing the stream failed.
     */
    static void loadInBackground(Ctmanmobile midlet) {
        try {
            Scene.enabled = false;
            midlet.readDocument("");
            midlet.controller.buildScreen();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is erased, so the original throwable is thrown as it is, and the RuntimeException
        // return type lets callers write "throw rethrow(ex)".
        throw (T) thrown;
    }
}
