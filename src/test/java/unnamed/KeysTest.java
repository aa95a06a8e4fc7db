/*
 * Drives the program through Phone with key codes and checks navigation: arrows move a selection
 * among the choices of a NAV group, FIRE runs the selected choice's action, digit and soft keys
 * run actions bound to playing elements, and a long Text scrolls. Several tests build their
 * document with document(), which passes its mask string to the NAV group row. Results are read
 * from the painted canvas or from the variables chosen and count.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class KeysTest {

    /**
     * These are the codes the canvas receives for the arrows and FIRE; they are negative, so they
     * cannot clash with the character codes '*', '#' and digits passed elsewhere.
     */
    private static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    /**
     * The choices ta, tb and tc form a ring, and each runs an action that sets chosen to its
     * letter; e.g. ta's list names cb second and cc last. The last row is td or, with longText,
     * the scrolling Text long; both share the area 0,100,50,30 and bind further actions to the
     * element l.
     */
    private static byte[] document(String mask, boolean longText) throws Exception {
        return new Jmm(176, 220, 0, 0, "")
            .section("_V", new String[][] {{"", "chosen", "0", "none"}, {"", "count", "1", "0"}})
            .section("_C", new String[][] {
                {"Text", "ta", "LinePaint:FFFFFF", "A"},
                {"Text", "tb", "LinePaint:FFFFFF", "B"},
                {"Text", "tc", "LinePaint:FFFFFF", "C"},
                {"Text", "td", "LinePaint:FFFFFF", "D"},
                {"Text", "long", "LinePaint:FFFFFF;VScroll:true",
                    "one two three four five six seven eight nine ten eleven twelve thirteen fourteen"},
            })
            .section("_S", new String[][] {
                {"ta", "10,10,40,20,1"}, {"tb", "60,10,40,20,1"}, {"tc", "110,10,40,20,1"}, {"td", "0,100,50,30,1"},
                {"long", "0,100,50,30,1"},
            })
            .section("_T", new String[][] {
                {"par", "0:indefinite:1", "root", ""},
                {"NAV_par", "0:indefinite:1", "nav", "root", mask},
                {"ta", "0:indefinite:1", "ca", "nav", "@0:[,cb,,cc]", "6:chosen>>1%A"},
                {"tb", "0:indefinite:1", "cb", "nav", "@0:[,cc,,ca]", "6:chosen>>1%B"},
                {"tc", "0:indefinite:1", "cc", "nav", "@0:[,ca,,cb]", "6:chosen>>1%C"},
                {longText ? "long" : "td", "0:indefinite:1", "l", "root", "11:-100$count>>11%1", "10:42$nav", "9:35$nav"},
            }).bytes();
    }

    @Test
    public void arrowsMoveTheSelectionAndEnterRunsTheChoice() throws Exception {
        Phone phone = Phone.start(document("VK_UP;VK_DOWN;VK_ENTER", false));
        // The first choice starts out selected: the red highlight is looked for in ta's area
        // 10,10,40,20, widened by two pixels on each side to 8,8,44,24.
        assertTrue(phone.paints(0xFF0000, 8, 8, 44, 24));
        phone.key(DOWN);
        phone.key(DOWN);
        assertFalse(phone.paints(0xFF0000, 8, 8, 44, 24));
        // Two DOWN presses move from ta through tb to tc, whose widened area starts at x 108.
        assertTrue(phone.paints(0xFF0000, 108, 8, 44, 24));
        phone.key(FIRE);
        assertEquals("C", phone.controller.getVariableValue("chosen", null));
        // past the last choice it comes round to the first
        phone.key(DOWN);
        phone.key(FIRE);
        assertEquals("A", phone.controller.getVariableValue("chosen", null));
    }

    @Test
    public void allFourArrowsMoveThroughTheNeighbours() throws Exception {
        Phone phone = Phone.start(document("VK_LEFT;VK_RIGHT;VK_UP;VK_DOWN;VK_ENTER", false));
        // RIGHT from ta lands on tb, the choice that ta's list names second.
        phone.key(RIGHT);
        phone.key(FIRE);
        assertEquals("B", phone.controller.getVariableValue("chosen", null));
        // Two LEFT presses go from tb to ta and then from ta to tc, each time following the last
        // entry of the current choice's list.
        phone.key(LEFT);
        phone.key(LEFT);
        phone.key(FIRE);
        assertEquals("C", phone.controller.getVariableValue("chosen", null));
        // no neighbour up: the selection stays
        phone.key(UP);
        phone.key(FIRE);
        assertEquals("C", phone.controller.getVariableValue("chosen", null));
    }

    @Test
    public void navigationIsSwitchedOffAndOnAndKeptAcrossReentry() throws Exception {
        Phone phone = Phone.start(document("VK_UP;VK_DOWN;VK_ENTER", false));
        // The selection moves from ta to tb before navigation is switched off.
        phone.key(DOWN);
        // '*' switches the group's navigation off (action 10), '#' on again (9)
        phone.key('*');
        // With navigation off, this DOWN and FIRE change nothing, so chosen keeps its initial
        // value none.
        phone.key(DOWN);
        phone.key(FIRE);
        assertEquals("none", phone.controller.getVariableValue("chosen", null));
        phone.key('#');
        // After '#' the selection is still on tb, so FIRE sets chosen to B.
        phone.key(FIRE);
        assertEquals("B", phone.controller.getVariableValue("chosen", null));

        // leave the scene and enter it again: the selection is kept
        phone.controller.resetScene();
        phone.controller.setScrollPosition(0);
        // The sleep gives the scene time to start again before the highlight is looked for in tb's
        // widened area.
        Thread.sleep(200);
        assertTrue(phone.paints(0xFF0000, 58, 8, 44, 24));
    }

    @Test
    public void digitKeyRunsItsBoundActionWhileTheElementPlays() throws Exception {
        Phone phone = Phone.start(document("VK_UP;VK_DOWN;VK_ENTER", true));
        // With longText set, l is the long Text. Pressing '3' and then '7' leaves count at 2; once
        // finishAction has ended l, pressing '3' no longer changes count.
        phone.key('3');
        phone.key('7');
        assertEquals("2", phone.controller.getVariableValue("count", null));
        phone.element("l").finishAction();
        phone.key('3');
        assertEquals("2", phone.controller.getVariableValue("count", null));
    }

    @Test
    public void longTextScrollsWithTheDownKey() throws Exception {
        Phone phone = Phone.start(document("VK_ENTER", true));
        // The Text control's player is cast to LayoutItem to reach its scroll offset and its line
        // height.
        LayoutItem text = (LayoutItem) phone.controller.getScriptActor("long").player;
        assertEquals(0, text.scrollY);
        phone.key(DOWN);
        assertTrue(text.scrollY > 0);
        phone.key(UP);
        assertEquals(0, text.scrollY);
        // it stops with its last line in view
        for (int i = 0; i < 12; i++) {
            phone.key(DOWN);
        }
        // lines() returns the wrapped lines as one string, so splitting it on commas counts them;
        // that count times lineHeight is the full text height.
        int height = phone.lines("long").split(",").length * text.lineHeight;
        assertTrue(text.scrollY > 0);
        // The area of long is 30 pixels high, so the bottom of the view, scrollY + 30, may run
        // past the end of the text by at most one line.
        assertTrue(text.scrollY + 30 <= height + text.lineHeight);
    }

    @Test
    public void navGroupOfCardsScrollsTheChosenCardIntoView() throws Exception {
        // Two rows hold par and the NAV group; then each of the four cards adds two rows, a SCROLL
        // group row and the card's own row.
        String[][] rows = new String[2 + 8][];
        rows[0] = new String[] {"par", "0:indefinite:1", "root", ""};
        // After the key list, the NAV row carries a vertical area of 0,20,170,62, and the
        // assertions below look for the cards inside it.
        rows[1] = new String[] {"NAV_par", "0:indefinite:1", "nav", "root", "VK_UP;VK_DOWN;VK_ENTER&vertical:0:0,20,170,62,1&1"};
        String[][] controls = new String[4][];
        String[][] areas = new String[4][];
        int[] colours = {0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00};
        for (int i = 0; i < 4; i++) {
            // Cards are placed 25 pixels apart from y 25: at 25, 50, 75 and 100. The last card is
            // 20 high, so it ends at 120, well below the area's bottom at 82.
            String y = String.valueOf(25 + 25 * i);
            // Setting bit 24 and dropping the first hex digit pads the colour to six digits; e.g.
            // 0x00FF00 becomes 100ff00 and then 00ff00.
            controls[i] = new String[] {"Text", "card" + i, "LinePaint:" + Integer.toHexString(0x1000000 | colours[i]).substring(1), "card " + i};
            areas[i] = new String[] {"card" + i, "5," + y + ",140,20,1"};
            rows[2 + 2 * i] = new String[] {"SCROLL_par", "0:indefinite:1", "g" + i, "nav", "vertical:0:5," + y + ",140,20,1", "@0:", "6:chosen>>1%" + i};
            rows[3 + 2 * i] = new String[] {"card" + i, "0:indefinite:1", "e" + i, "g" + i};
        }
        Phone phone = Phone.start(new Jmm(176, 220, 0, 0, "")
            .section("_V", new String[][] {{"", "chosen", "0", "none"}})
            .section("_C", controls).section("_S", areas).section("_T", rows).bytes());
        // Before any key is pressed, the yellow last card is not drawn inside the area.
        assertFalse(phone.paints(0xFFFF00, 0, 20, 170, 62));
        phone.key(DOWN);
        phone.key(DOWN);
        phone.key(DOWN);
        // the stack scrolled: the last card is drawn in it, the first went out of view
        assertTrue(phone.paints(0xFFFF00, 0, 20, 170, 62));
        assertFalse(phone.paints(0xFF0000, 0, 20, 170, 62));
        // FIRE runs the action of group g3, which sets chosen to its index, 3.
        phone.key(FIRE);
        assertEquals("3", phone.controller.getVariableValue("chosen", null));
    }

    @Test
    public void aChoiceThatIsAnExclGroupOfOneElementIsPassedThrough() throws Exception {
        Phone phone = Phone.start(new Jmm(176, 220, 0, 0, "")
            .section("_V", new String[][] {{"", "chosen", "0", "none"}})
            .section("_C", new String[][] {
                {"Text", "ta", "LinePaint:FFFFFF", "A"}, {"Text", "tb", "LinePaint:FFFFFF", "B"},
                {"Text", "tc", "LinePaint:FFFFFF", "C"},
            })
            .section("_S", new String[][] {{"ta", "10,10,40,20,1"}, {"tb", "60,10,40,20,1"}, {"tc", "110,10,40,20,1"}})
            .section("_T", new String[][] {
                {"par", "0:indefinite:1", "root", ""},
                {"NAV_par", "0:indefinite:1", "nav", "root", "VK_UP;VK_DOWN;VK_ENTER"},
                {"ta", "0:indefinite:1", "ca", "nav", "@0:", "6:chosen>>1%A"},
                {"excl", "0:indefinite:1", "x", "nav", "@0:", "6:chosen>>1%X"},
                {"tb", "0:indefinite:1", "cb", "x"},
                {"tc", "0:indefinite:1", "cc", "nav", "@0:", "6:chosen>>1%C"},
            }).bytes());
        // Two DOWN presses from ta end on tc, so the one-element excl group x does not count as a
        // stop of its own.
        phone.key(DOWN);
        phone.key(DOWN);
        phone.key(FIRE);
        assertEquals("C", phone.controller.getVariableValue("chosen", null));
    }

    @Test
    public void softKeyBoundToAnActionNoLongerOpensTheMenu() throws Exception {
        Phone phone = Phone.start(new Jmm(176, 220, 0, 0, "")
            .section("_V", new String[][] {{"", "count", "1", "0"}})
            .section("_C", new String[][] {{"Text", "ta", "LinePaint:FFFFFF", "A"}})
            .section("_S", new String[][] {{"ta", "10,10,40,20,1"}})
            .section("_T", new String[][] {
                {"par", "0:indefinite:1", "root", ""},
                {"ta", "0:indefinite:1", "ea", "root", "11:-7$count>>11%1"},
            }).bytes());
        // ea's action is bound to key -7 and raises count from 0 to 1; while ea plays, the press
        // runs that action and nothing in the menu colour is painted.
        phone.key(-7);
        assertEquals("1", phone.controller.getVariableValue("count", null));
        assertFalse(phone.paints(0x006699, 0, 0, 176, 220));
        phone.element("ea").finishAction();
        phone.key(-7);
        // Once ea has ended, the same key opens the menu again, and its colour now shows on
        // screen.
        assertTrue(phone.paints(0x006699, 0, 0, 176, 220));
    }

    @Test
    public void keyCodesMapSoftKeyTwinsAndNumbers() {
        // With a last argument of 0, -21 and -22 come back as -6 and -7; with 1, -21 stays -21;
        // and 53 with 8 comes back as its own decimal code.
        assertEquals("-6", DisplayCanvas.keyCodeToString(null, -21, 0));
        assertEquals("-7", DisplayCanvas.keyCodeToString(null, -22, 0));
        assertEquals("53", DisplayCanvas.keyCodeToString(null, 53, 8));
        assertEquals("-21", DisplayCanvas.keyCodeToString(null, -21, 1));
    }
}
