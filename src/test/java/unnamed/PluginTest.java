/*
 * Tests a plugin scene. In the document, the root excl group holds scene A, an element P of type
 * PGSCENE_seq that carries the plugin string given to document(), and scene B. Pressing '1' in A
 * runs a1's action, bound to key 49, which enters P; the plugin then shows its own Form. The tests
 * then end the plugin or send it on to B, and check that the canvas returns and which scenes play.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

import example.GreetingPlugin;

public class PluginTest {

    private static byte[] document(String plugin) throws Exception {
        return new Jmm(176, 220, 0, 0, "")
            .section("_V", new String[][] {{"", "name", "0", "Ann"}, {"", "greeting", "0", "none yet"}})
            .section("_C", new String[][] {{"Text", "ta", "LinePaint:FFFFFF", "{$greeting}"}, {"Text", "tb", "LinePaint:FFFFFF", "in B"}})
            .section("_S", new String[][] {{"ta", "0,0,176,20,1"}, {"tb", "0,40,176,20,1"}})
            .section("_T", new String[][] {
                {"excl", "0:indefinite:1", "root", ""},
                {"seq", "0:indefinite:1", "A", "root"},
                {"PGSCENE_seq", "indefinite:indefinite:1", "P", "root", plugin},
                {"seq", "indefinite:indefinite:1", "B", "root"},
            })
            .section("_T", new String[][] {{"A"}, {"ta", "0:indefinite:1", "a1", "A", "0:49$P"}})
            .section("_T", new String[][] {{"B"}, {"tb", "0:indefinite:1", "b1", "B"}})
            .bytes();
    }

    @Test
    public void pluginReadsAndSetsVariablesShowsItsScreenAndReturns() throws Exception {
        Phone phone = Phone.start(document("example.GreetingPlugin?name>>greeting"));
        // Before the plugin runs, ta shows the initial greeting.
        assertEquals("[none yet]", phone.lines("ta"));
        phone.key('1');
        Display display = Display.getDisplay(phone.controller.midlet);
        Form form = (Form) display.getCurrent();
        assertEquals("Greeting", form.getTitle());
        assertEquals("Hello Ann", phone.controller.getVariableValue("greeting", null));

        // The plugin instance sits in a private field of PluginScene, so reflection is used to
        // reach it and send its Done command directly.
        java.lang.reflect.Field plugin = PluginScene.class.getDeclaredField("plugin");
        plugin.setAccessible(true);
        ((GreetingPlugin) plugin.get(phone.element("P"))).commandAction(new Command("Done", Command.OK, 1), form);
        Thread.sleep(300);
        // Ending the plugin gives the display back to the canvas and returns to A, where a1 plays
        // again and ta now shows the greeting the plugin set.
        assertEquals(phone.canvas, display.getCurrent());
        assertEquals(2, phone.element("a1").state);
        assertEquals("[Hello Ann]", phone.lines("ta"));
    }

    @Test
    public void pluginGoesToAnotherSceneOnTheProgramsScreen() throws Exception {
        Phone phone = Phone.start(document("example.GreetingPlugin?name>>greeting"));
        phone.key('1');
        Display display = Display.getDisplay(phone.controller.midlet);
        assertTrue(display.getCurrent() instanceof Form);

        ((PluginScene) phone.element("P")).goToScene("B");
        Thread.sleep(300);
        assertEquals(phone.canvas, display.getCurrent());
        assertEquals(2, phone.element("b1").state);
        assertTrue(phone.element("P").state != 2);
        assertEquals("[in B]", phone.lines("tb"));
        // Back, first in the menu, leaves B
        phone.key(-7);
        phone.key(-5);
        assertTrue(phone.element("B").state != 2);
    }

    @Test
    public void missingPluginClassIsPrintedAndTheProgramGoesOn() throws Exception {
        // With a class name that does not exist, P still starts, and the canvas stays on screen.
        Phone phone = Phone.start(document("example.NoSuchPlugin"));
        phone.key('1');
        assertEquals(2, phone.element("P").state);
        assertEquals(phone.canvas, Display.getDisplay(phone.controller.midlet).getCurrent());
        // Back returns from the empty scene
        phone.key(-7);
        phone.key(-5);
        assertEquals(2, phone.element("a1").state);
        assertTrue(phone.element("P").state != 2);
    }
}
