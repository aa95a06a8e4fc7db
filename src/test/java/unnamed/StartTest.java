package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void showsTheShippedDocument() throws Exception {
        // A null document leaves the program to its own, so every check below depends on what that
        // document contains.
        Phone phone = Phone.start(null);
        assertNotNull(phone.controller.rootScene);
        assertEquals(2, phone.element("show").state);
        // the background colour of the header, and the text painted in white over it
        assertEquals(0x003366, phone.pixel(2, 2));
        assertTrue(phone.paints(0xFFFFFF, 0, 0, phone.canvas.getWidth(), phone.canvas.getHeight()));
    }
}
