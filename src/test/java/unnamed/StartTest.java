package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void showsTheShippedDocument() throws Exception {
        Phone phone = Phone.start(null);
        assertNotNull(phone.controller.rootScene);
        assertEquals(2, phone.element("show").state);
        // the background colour of the header, and the text painted in white over it
        assertEquals(0x003366, phone.pixel(2, 2));
        boolean white = false;
        int[] rgb = new int[phone.canvas.getWidth() * phone.canvas.getHeight()];
        phone.screen().getRGB(rgb, 0, phone.canvas.getWidth(), 0, 0, phone.canvas.getWidth(), phone.canvas.getHeight());
        for (int i = 0; i < rgb.length; i++) {
            white |= (rgb[i] & 0xFFFFFF) == 0xFFFFFF;
        }
        assertTrue(white);
    }
}
