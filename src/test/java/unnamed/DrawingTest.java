/*
 * Checks painting and animation through a Phone started on documents built in memory. Each test
 * builds content, layout and timeline sections, then reads back pixels, layout coordinates or text
 * lines. Helpers build solid-colour PNG files and a two-glyph bitmap font to register with
 * Phone.resource. The later tests call AnimateBase, AnimateMotionElement, XmlElement and Geometry
 * directly with known inputs. Animation tests sleep past each animation's end before checking the
 * final values.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

public class DrawingTest {

    /**
     * Builds a solid PNG of width by height pixels in one colour; pixel checks compare against
     * that colour, and DownloadTest serves these bytes too.
     */
    static byte[] png(int width, int height, int rgb) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    @Test
    public void contentCoordinatesAreScaledToTheScreenInMode30() throws Exception {
        // Content laid out for 240 by 320 in mode 30 is scaled to the phone's screen.
        Phone phone = Phone.start(new Jmm(240, 320, 30, 0, "")
            .section("_C", new String[][] {{"Rectangle", "box", "FillPaint:FF0000"}})
            .section("_S", new String[][] {{"box", "120,160,60,80,1"}})
            .section("_T", new String[][] {{"par", "0:indefinite:1", "root", ""}, {"box", "0:indefinite:1", "e", "root"}})
            .bytes());
        // 176x220 screen: x * 176 / 240, y * 220 / 320, rounded
        assertArrayEquals(new int[] {88, 110, 44, 55, 1}, phone.controller.getScriptActor("box").getLayout().getCoords());
        // (100,130) lies inside the scaled box, which covers 88..131 by 110..164, and (80,130)
        // lies to its left; the unscaled box, starting at x 120, would not cover (100,130).
        assertEquals(0xFF0000, phone.pixel(100, 130));
        assertEquals(0, phone.pixel(80, 130));
    }

    @Test
    public void modes1And8CentreASmallerLayout() throws Exception {
        // The step of 7 runs mode 1 and then mode 8.
        for (int mode = 1; mode <= 8; mode += 7) {
            Phone phone = Phone.start(new Jmm(100, 100, mode, 0x000080, "")
                .section("_C", new String[][] {{"Rectangle", "box", "FillPaint:FF0000"}})
                .section("_S", new String[][] {{"box", "0,0,20,20,1"}})
                .section("_T", new String[][] {{"par", "0:indefinite:1", "root", ""}, {"box", "0:indefinite:1", "e", "root"}})
                .bytes());
            // In both modes the 100 by 100 layout starts at x 38, which is (176 - 100) / 2. Mode 8
            // also centres it vertically, at (220 - 100) / 2 = 60, while mode 1 keeps it at the
            // top.
            int top = mode == 8 ? 60 : 0;
            assertEquals(0xFF0000, phone.pixel(38 + 5, top + 5));
            // To the left of the layout the screen shows 0x000080, the colour passed as the fourth
            // Jmm argument.
            assertEquals(0x000080, phone.pixel(30, top + 5));
        }
    }

    @Test
    public void shapesTextAndPicturesPaintInTheirAreasOverTheTiledBackground() throws Exception {
        // Resources registered before start are found under the leading-slash names the document
        // uses.
        Phone.resource("pic.png", png(10, 10, 0x00FFFF));
        Phone.resource("tile.png", png(4, 4, 0x404040));
        Phone phone = Phone.start(new Jmm(176, 220, 0, 0x000000, "/tile.png")
            .section("_C", new String[][] {
                {"Rectangle", "rect", "FillPaint:FF0000;LinePaint:FFFFFF;LineWidth:2"},
                {"Ellipse", "ell", "FillPaint:00FF00"},
                {"GeoForm", "tri", "FormType:8;FillPaint:0000FF"},
                {"GeoForm", "line", "FormType:6;LinePaint:FFFF00;LineWidth:6"},
                {"Text", "txt", "LinePaint:FFFFFF", "several words that wrap"},
                {"Image", "pic", "FileName:/pic.png;fit:center", ""},
            })
            .section("_S", new String[][] {
                {"rect", "10,10,40,30,1"}, {"ell", "60,10,40,30,1"}, {"tri", "110,10,40,30,1"},
                {"line", "10,60,60,40,1"}, {"txt", "100,60,60,100,2"}, {"pic", "10,120,30,30,1"},
            })
            .section("_T", new String[][] {
                {"par", "0:indefinite:1", "root", ""},
                {"rect", "0:indefinite:1", "e1", "root"}, {"ell", "0:indefinite:1", "e2", "root"},
                {"tri", "0:indefinite:1", "e3", "root"}, {"line", "0:indefinite:1", "e4", "root"},
                {"txt", "0:indefinite:1", "e5", "root"}, {"pic", "0:indefinite:1", "e6", "root"},
            }).bytes());
        // (5,5) is outside every control and shows the 4 by 4 grey tile. Each later pair checks a
        // point inside a control in that control's colour, then a point inside its area but
        // outside the shape, which shows the tile.
        assertEquals(0x404040, phone.pixel(5, 5));
        // (10,10) is the rectangle's corner, painted by its 2 pixel white border rather than by
        // the red fill.
        assertEquals(0xFFFFFF, phone.pixel(10, 10));
        assertEquals(0xFF0000, phone.pixel(30, 25));
        assertEquals(0x00FF00, phone.pixel(80, 25));
        // (61,11) is inside the ellipse's 40 by 30 area but outside its curve.
        assertEquals(0x404040, phone.pixel(61, 11));
        assertEquals(0x0000FF, phone.pixel(130, 35));
        // (112,12) is inside the triangle's area but outside the triangle.
        assertEquals(0x404040, phone.pixel(112, 12));
        assertEquals(0xFFFF00, phone.pixel(40, 80));
        assertEquals(0x404040, phone.pixel(40, 70));
        // The 10 by 10 picture is centred in the 30 by 30 area at (10,120), so it covers 20..29 by
        // 130..139; (25,135) is cyan and (12,122) is tile grey.
        assertEquals(0x00FFFF, phone.pixel(25, 135));
        assertEquals(0x404040, phone.pixel(12, 122));
        assertTrue(phone.paints(0xFFFFFF, 100, 60, 60, 100));
        // lines returns the wrapped lines separated by commas, so more than one part shows the
        // text wrapped inside its 60 pixel width.
        assertTrue(phone.lines("txt").split(",").length > 1);
    }

    /** A .jmf font of two glyphs, 'A' and 'B', side by side in one PNG 6 pixels high. */
    private static byte[] font(int widthA, int widthB) throws Exception {
        // The font is the glyph count, then each character with its width as a byte, then the
        // PNG's length and bytes. The glyphs sit left to right in that order and are all magenta.
        ByteArrayOutputStream font = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(font);
        byte[] glyphs = png(widthA + widthB, 6, 0xFF00FF);
        out.writeInt(2);
        out.writeChar('A');
        out.writeByte(widthA);
        out.writeChar('B');
        out.writeByte(widthB);
        out.writeInt(glyphs.length);
        out.write(glyphs);
        return font.toByteArray();
    }

    @Test
    public void bitmapTextIsDrawnWithItsFont() throws Exception {
        Phone.resource("blocks.jmf", font(3, 2));
        Phone phone = Phone.start(new Jmm(176, 220, 0, 0, "")
            .section("_FNT", new String[][] {{"blocks"}})
            .section("_C", new String[][] {{"BitmapText", "bt", "FontFamily:blocks", "AB BA"}})
            .section("_S", new String[][] {{"bt", "10,10,100,20,1"}})
            .section("_T", new String[][] {{"par", "0:indefinite:1", "root", ""}, {"bt", "0:indefinite:1", "e", "root"}})
            .bytes());
        // A is 3 pixels wide and B is 2, so x 10..12 is A and x 13..14 is B. (14,15) is B's last
        // column on the sixth row, the glyphs' last row, and (10,17) lies below the 6 pixel
        // glyphs.
        assertEquals(0xFF00FF, phone.pixel(10, 10));
        assertEquals(0xFF00FF, phone.pixel(14, 15));
        assertEquals(0, phone.pixel(10, 17));
    }

    @Test
    public void eachAnimationReachesItsEndValue() throws Exception {
        Phone phone = Phone.start(new Jmm(176, 220, 0, 0, "")
            .section("_C", new String[][] {
                {"Rectangle", "box1", "FillPaint:FF0000"}, {"Rectangle", "box2", "FillPaint:FF0001"},
                {"Rectangle", "box3", "FillPaint:FF0002"}, {"Rectangle", "box4", "FillPaint:FF0003"},
                {"Rectangle", "box5", "FillPaint:FF0004"},
                {"Animate", "grow", "attributeName:Width;values:20 40 60;keyTimes:0 0.5 1;calcMode:linear"},
                {"AnimateColor", "tint", "attributeName:FillPaint;values:FF0000 0000FF;keyTimes:0 1;calcMode:linear"},
                {"AnimateMotion", "move", "values:10,50 100,50;keyTimes:0 1;calcMode:linear"},
                {"Set", "place", "attributeName:Position;to:60,90"},
                {"Animate", "shrink", "attributeName:Height;values:20 5;keyTimes:0 1;calcMode:linear;fill:remove"},
            })
            .section("_S", new String[][] {
                {"box1", "10,10,20,20,1"}, {"box2", "10,50,20,20,1"}, {"box3", "10,90,20,20,1"},
                {"box4", "10,130,20,20,1"}, {"box5", "100,10,20,20,1"},
            })
            .section("_T", new String[][] {
                {"par", "0:indefinite:1", "root", ""},
                {"box1", "0:indefinite:1", "e1", "root"}, {"box2", "0:indefinite:1", "e2", "root"},
                {"box3", "0:indefinite:1", "e3", "root"}, {"box4", "0:indefinite:1", "e4", "root"},
                {"box5", "0:indefinite:1", "e5", "root"},
                {"grow", "0:1500:1", "a1", "e1"}, {"tint", "0:600:1", "a2", "e2"}, {"move", "0:600:1", "a3", "e3"},
                {"place", "0:300:1", "a4", "e4"}, {"shrink", "0:600:1", "a5", "e5"},
            }).bytes());
        // Read right after start, partway through the 1500 ms grow, so the width lies strictly
        // between its first and last values.
        int width = phone.controller.getScriptActor("box1").getLayout().getCoords()[2];
        assertTrue(width > 20 && width < 60);
        Thread.sleep(2000);
        // After 2 s every animation has ended. box1 keeps its last width and box2 its last colour;
        // box3 sits at the motion's end point and box4 at the set position. box5's fill:remove
        // puts its height back to the layout's 20.
        assertEquals(60, phone.controller.getScriptActor("box1").getLayout().getCoords()[2]);
        assertEquals(0x0000FF, phone.pixel(20, 60));
        assertArrayEquals(new int[] {100, 50}, position(phone, "box3"));
        assertArrayEquals(new int[] {60, 90}, position(phone, "box4"));
        assertEquals(20, phone.controller.getScriptActor("box5").getLayout().getCoords()[3]);
    }

    @Test
    public void animationsOverTwoControlsKeepEachControlsOwnStart() throws Exception {
        // box2's row is DEPENDENT under e, so the animations attached to e change box2 as well.
        Phone phone = Phone.start(new Jmm(176, 220, 0, 0, "")
            .section("_C", new String[][] {
                {"Rectangle", "box1", "FillPaint:FF0000"}, {"Rectangle", "box2", "FillPaint:00FF00"},
                {"AnimateMotion", "move", "values:0,0 50,0;keyTimes:0 1;calcMode:linear;additive:sum"},
                {"Animate", "grow", "attributeName:Width;values:0 20;keyTimes:0 1;calcMode:linear;additive:sum"},
                {"Set", "flat", "attributeName:Height;to:5;fill:remove"},
            })
            .section("_S", new String[][] {{"box1", "10,10,20,20,1"}, {"box2", "10,100,40,30,1"}})
            .section("_T", new String[][] {
                {"par", "0:indefinite:1", "root", ""},
                {"box1", "0:indefinite:1", "e", "root"},
                {"box2", "DEPENDENT", "", "e"},
                {"move", "0:600:1", "a1", "e"}, {"grow", "0:600:1", "a2", "e"}, {"flat", "0:300:1", "a3", "e"},
            }).bytes());
        Thread.sleep(1500);
        int[] box1 = phone.controller.getScriptActor("box1").getLayout().getCoords();
        int[] box2 = phone.controller.getScriptActor("box2").getLayout().getCoords();
        // additive:sum adds to each control's own start. For box1, x is 10 + 50 = 60 and width 20
        // + 20 = 40; for box2, x is 10 + 50 = 60 and width 40 + 20 = 60. flat's fill:remove
        // restores the heights of 20 and 30.
        assertArrayEquals(new int[] {60, 10, 40, 20}, new int[] {box1[0], box1[1], box1[2], box1[3]});
        assertArrayEquals(new int[] {60, 100, 60, 30}, new int[] {box2[0], box2[1], box2[2], box2[3]});
    }

    @Test
    public void textsOfManyLinesKeepEveryLine() throws Exception {
        // One A line and 129 B lines, so 130 lines in all.
        StringBuffer text = new StringBuffer("A");
        for (int i = 0; i < 129; i++) {
            text.append("\nB");
        }
        Phone.resource("blocks.jmf", font(1, 1));
        Phone phone = Phone.start(new Jmm(176, 220, 0, 0, "")
            .section("_FNT", new String[][] {{"blocks"}})
            .section("_C", new String[][] {
                {"Text", "txt", "LinePaint:FFFFFF", text.toString()},
                {"BitmapText", "bt", "FontFamily:blocks", text.toString()},
            })
            .section("_S", new String[][] {{"txt", "0,0,80,200,1"}, {"bt", "90,0,80,200,1"}})
            .section("_T", new String[][] {
                {"par", "0:indefinite:1", "root", ""},
                {"txt", "0:indefinite:1", "e1", "root"}, {"bt", "0:indefinite:1", "e2", "root"},
            }).bytes());
        assertEquals(130, phone.lines("txt").split(",").length);
        // The BitmapText's line count is read from the private glyphs table of its WrappedText
        // player, which has one row per line.
        java.lang.reflect.Field lines = WrappedText.class.getDeclaredField("glyphs");
        lines.setAccessible(true);
        assertEquals(130, ((int[][]) lines.get(phone.controller.getScriptActor("bt").player)).length);
    }

    private static int[] position(Phone phone, String control) {
        // The coordinates are x, y, width, height and a fifth value; only x and y are returned.
        int[] coords = phone.controller.getScriptActor(control).getLayout().getCoords();
        return new int[] {coords[0], coords[1]};
    }

    @Test
    public void keyTimesInterpolateDiscreteLinearAndBezier() throws Exception {
        Phone phone = Phone.start(new Jmm(176, 220, 0, 0, "")
            .section("_T", new String[][] {{"par", "0:indefinite:1", "root", ""}}).bytes());
        AnimateBase animate = new AnimateBase(phone.controller);
        animate.setAttribute("attributeName", "Scale");
        animate.setAttribute("values", "1 3 4");
        animate.setAttribute("keyTimes", "0 0.5 1");
        animate.setAttribute("calcMode", "linear");
        // With linear mode, 0.25 is halfway through the 0..0.5 segment from 1 to 3, giving 2; 0.75
        // is halfway through the segment from 3 to 4, giving 3.5.
        assertEquals(2f, animate.interpolate(0.25f), 0.001f);
        assertEquals(3.5f, animate.interpolate(0.75f), 0.001f);
        animate.setAttribute("calcMode", "discrete");
        // Discrete mode holds each segment's first value: 1 at 0.25 and 3 at 0.75.
        assertEquals(1f, animate.interpolate(0.25f), 0.001f);
        assertEquals(3f, animate.interpolate(0.75f), 0.001f);

        AnimateMotionElement motion = new AnimateMotionElement(phone.controller);
        motion.setAttribute("values", "0,0 100,0");
        motion.setAttribute("keyTimes", "0 1");
        motion.setAttribute("calcMode", "linear");
        // 25 is a quarter of the way from x 0 to x 100.
        assertEquals(25f, motion.positionAt(0.25f)[0], 0.001f);
        // a bezier through control points (0,100) and (100,100): half way it is 75 high
        motion.setAttribute("curveCtrlPoints", "0 100 100 100");
        // A cubic from (0,0) to (100,0) with these control points gives, at t 0.5, x =
        // 3(0.25)(0.5)(0) + 3(0.5)(0.25)(100) + 0.125(100) = 50 and y = 3(0.25)(0.5)(100) +
        // 3(0.5)(0.25)(100) = 75.
        float[] middle = motion.positionAt(0.5f);
        assertEquals(50f, middle[0], 1f);
        assertEquals(75f, middle[1], 1f);
    }

    @Test
    public void hexColoursParseAndBadOnesAreMinusOne() {
        XmlElement style = new XmlElement(null, "Rectangle");
        // The style is name:value pairs separated by semicolons, and getHexValue reads a value as
        // a hex colour.
        style.parseStyle("FillPaint:00ff80;LinePaint:zz");
        assertEquals(0x00FF80, style.getHexValue("FillPaint"));
        // zz is not hex and Missing was never set, and both give -1.
        assertEquals(-1, style.getHexValue("LinePaint"));
        assertEquals(-1, style.getHexValue("Missing"));
    }

    @Test
    public void geometryWorksOnOneRealNumber() {
        Geometry g = new Geometry();
        g.setValue(1);
        // The arctangent of 1 is pi/4. The two angle halvings and the four-term series give about
        // 0.785389, so times 4000 is about 3141.56, which toInt truncates to 3141.
        g.arcTangent();
        Geometry copy = new Geometry();
        copy.copyFrom(g);
        copy.multiply(4000);
        assertEquals(3141, copy.toInt());
        // sin(pi/4) is about 0.7071, so times 1000 truncates to 707.
        g.sine();
        g.multiply(1000);
        assertEquals(707, g.toInt());
        g.setValue(3);
        // divideInto computes 12 / 3 = 4.
        g.divideInto(12);
        assertEquals(4, g.toInt());
        g.add(1);
        // (4 + 1) / 2 is 2.5, which toInt truncates to 2.
        g.divide(2);
        assertEquals(2, g.toInt());
        g.setValue(0);
        // cos(0) is exactly 1.
        g.cosine();
        assertEquals(1, g.toInt());
    }
}
