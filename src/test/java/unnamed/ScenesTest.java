/*
 * Checks scene playback, both in the running program and on elements built directly: a seq plays
 * its children one after another, an excl plays the child whose condition holds, and a key opens a
 * sub-scene that the menu's Back leaves. Other tests check that the menu's Exit and
 * pauseApp/startApp act on the whole program, that absolute times add up within sequences, that
 * element states change as expected and that conditions evaluate correctly. TEXTS and AREAS supply
 * the shared controls. State 2 is read as playing throughout, as in assertRunning.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ScenesTest {

    private static final String[][] TEXTS = {
        {"Text", "t1", "LinePaint:FF0000", "one"},
        {"Text", "t2", "LinePaint:FF0000", "two"},
        {"Text", "t3", "LinePaint:FF0000", "three"},
        {"Text", "yes", "LinePaint:FFFFFF", "holds"},
        {"Text", "no", "LinePaint:FFFFFF", "fails"},
    };

    /**
     * t1 to t3 overlap in one 40-pixel band at the top of the screen, and yes and no overlap in
     * another at y 150.
     */
    private static final String[][] AREAS = {
        {"t1", "0,0,176,40,1"}, {"t2", "0,0,176,40,1"}, {"t3", "0,0,176,40,1"},
        {"yes", "0,150,176,40,1"}, {"no", "0,150,176,40,1"},
    };

    @Test
    public void sequencePlaysEachChildForItsDuration() throws Exception {
        Phone phone = Phone.start(new Jmm(176, 220, 0, 0, "")
            .section("_V", new String[][] {{"", "flag", "1", "2"}})
            .section("_C", TEXTS).section("_S", AREAS)
            .section("_T", new String[][] {
                {"par", "0:indefinite:1", "root", ""},
                {"seq", "0:indefinite:1", "s", "root"},
                {"t1", "0:1000:1", "e1", "s"},
                {"t2", "0:1000:1", "e2", "s"},
                {"t3", "0:1000:1", "e3", "s"},
            }).bytes());
        // Times are measured from here. Each check falls half a second into a child's 1000 ms
        // slot: e1 runs 0 to 1000, e2 1000 to 2000 and e3 2000 to 3000, so at 3500 nothing plays.
        long start = System.currentTimeMillis();
        assertRunning(phone, "e1", new String[] {"e2", "e3"});
        sleepUntil(start + 1500);
        assertRunning(phone, "e2", new String[] {"e1", "e3"});
        sleepUntil(start + 2500);
        assertRunning(phone, "e3", new String[] {"e1", "e2"});
        sleepUntil(start + 3500);
        assertFalse(phone.element("e3").state == 2);
    }

    @Test
    public void exclusiveGroupPlaysTheChildWhoseConditionHolds() throws Exception {
        // flag starts at 2, so x1's condition $flag=2 holds and x2's condition $flag=3 fails.
        Phone phone = Phone.start(new Jmm(176, 220, 0, 0, "")
            .section("_V", new String[][] {{"", "flag", "1", "2"}})
            .section("_C", TEXTS).section("_S", AREAS)
            .section("_T", new String[][] {
                {"excl", "0:indefinite:1", "root", ""},
                {"yes", "0:indefinite:1:$flag=2", "x1", "root"},
                {"no", "0:indefinite:1:$flag=3", "x2", "root"},
            }).bytes());
        assertRunning(phone, "x1", new String[] {"x2"});
        // yes is painted white at y 150, so white in that band shows that x1 is drawn.
        assertTrue(phone.paints(0xFFFFFF, 0, 150, 176, 40));
    }

    @Test
    public void keyOpensSubSceneAndBackReturns() throws Exception {
        // B begins at indefinite, so it waits until a1's key 53 action starts it; KEY_NUM5 below
        // sends that same code.
        Phone phone = Phone.start(new Jmm(176, 220, 0, 0, "")
            .section("_C", TEXTS).section("_S", AREAS)
            .section("_T", new String[][] {
                {"excl", "0:indefinite:1", "root", ""},
                {"seq", "0:indefinite:1", "A", "root"},
                {"seq", "indefinite:indefinite:1", "B", "root"},
            })
            .section("_T", new String[][] {
                {"A"},
                {"t1", "0:indefinite:1", "a1", "A", "0:53$B"},
            })
            .section("_T", new String[][] {
                {"B"},
                {"t2", "0:indefinite:1", "b1", "B"},
            }).bytes());
        assertEquals(2, phone.element("a1").state);
        phone.key(Canvas.KEY_NUM5);
        assertEquals(2, phone.element("b1").state);
        // Entering B stops A, which is the other child of the excl root.
        assertFalse(phone.element("A").state == 2);

        // the menu now offers Back first: open it, FIRE
        phone.key(-7);
        phone.key(-5);
        assertEquals(2, phone.element("a1").state);
        assertFalse(phone.element("B").state == 2);
        // the history is empty again: the menu holds Exit alone
        assertEquals(1, menuSize(phone));
    }

    @Test
    public void menuExitEndsTheProgram() throws Exception {
        // With null no document is written, so the program runs the one it ships; the menu's only
        // item, Exit, is opened and chosen, and the controller drops its root scene.
        Phone phone = Phone.start(null);
        phone.key(-7);
        phone.key(-5);
        assertTrue(phone.controller.rootScene == null);
    }

    @Test
    public void pauseAppPausesTheRunningSceneAndStartAppResumesIt() throws Exception {
        Phone phone = Phone.start(null);
        SceneGroup root = phone.controller.rootScene;
        // pauseApp is called directly on the MIDlet and moves the root to state 4.
        phone.controller.midlet.pauseApp();
        assertEquals(4, root.state);
        phone.controller.midlet.startApp();
        // The sleep lets playback resume after startApp before the display and the scene are
        // compared.
        Thread.sleep(300);
        // the same program and scene play on
        assertEquals(phone.canvas, javax.microedition.lcdui.Display.getDisplay(phone.controller.midlet).getCurrent());
        assertEquals(root, phone.controller.rootScene);
        assertEquals(2, root.state);
    }

    @Test
    public void absoluteTimeAddsBeginsAndDurationsOfEarlierSiblingsInASequence() {
        // The first two numbers of each array are the element's begin and duration. The tree is:
        // root seq holding first and then par; par holding seq s; and s holding c1, c2 and c3.
        SceneGroup root = new SceneGroup(null, "seq", new int[] {0, 10000, 1}, "root");
        SceneGroup par = new SceneGroup(null, "par", new int[] {500, 9000, 1}, "p");
        NavigableExecutionElem first = new NavigableExecutionElem(null, new int[] {0, 300, 1}, "first");
        SceneGroup seq = new SceneGroup(null, "seq", new int[] {100, 5000, 1}, "s");
        NavigableExecutionElem c1 = new NavigableExecutionElem(null, new int[] {0, 1000, 1}, "c1");
        NavigableExecutionElem c2 = new NavigableExecutionElem(null, new int[] {200, 1500, 1}, "c2");
        NavigableExecutionElem c3 = new NavigableExecutionElem(null, new int[] {50, 1000, 1}, "c3");
        // By the sums below, c3 comes to 3650 ms and s to 900 ms.
        root.addChild(first);
        root.addChild(par);
        par.addChild(seq);
        seq.addChild(c1);
        seq.addChild(c2);
        seq.addChild(c3);
        // c3: its begin, c1 and c2 whole, the seq's begin in the par, the par after "first"
        assertEquals(50 + 1000 + 200 + 1500 + 100 + 500 + 300, c3.getAbsoluteTime(0));
        // in a par the siblings do not count
        assertEquals(100 + 500 + 300, seq.getAbsoluteTime(0));
    }

    @Test
    public void elementStatesFollowTheTransitionTable() {
        NavigableExecutionElem element = new NavigableExecutionElem(null, new int[] {0, 60000, 1}, "e");
        assertEquals(5, element.state);
        // A new element is in state 5. finish leaves it in 4, and only finishAction brings it back
        // to 0, from which startAt can start it again.
        element.startAt(0);
        assertEquals(2, element.state);
        element.finish();
        assertEquals(4, element.state);
        element.finishAction();
        assertEquals(0, element.state);
        element.startAt(0);
        assertEquals(2, element.state);
        element.finishAction();
        element.dispose();
    }

    @Test
    public void conditionsCompareAndCombine() {
        // Results come back as 1 for true and 0 for false, and quoted values compare as text.
        assertEquals(1, new ExpressionEvaluator("3>2", true).evaluate());
        assertEquals(0, new ExpressionEvaluator("3<2", true).evaluate());
        assertEquals(1, new ExpressionEvaluator("'abc'='abc'", true).evaluate());
        assertEquals(1, new ExpressionEvaluator("'abc'!='abd'", true).evaluate());
        assertEquals(1, new ExpressionEvaluator("1=2 or 2=2", true).evaluate());
        assertEquals(0, new ExpressionEvaluator("1=1 and 2=3", true).evaluate());
        assertEquals(1, new ExpressionEvaluator("not 1=2", true).evaluate());
        // xor gives 0 here, because both sides are true.
        assertEquals(0, new ExpressionEvaluator("1=1 xor 2=2", true).evaluate());
    }

    private static int menuSize(Phone phone) throws Exception {
        // PopupList keeps its entries in a private Vector named items, which is read through
        // reflection to count the menu entries.
        java.lang.reflect.Field items = PopupList.class.getDeclaredField("items");
        items.setAccessible(true);
        return ((java.util.Vector) items.get(phone.controller.commands)).size();
    }

    private static void assertRunning(Phone phone, String running, String[] stopped) {
        // Each assertion message names the element, so a failure shows which one was in the wrong
        // state.
        assertEquals(running, 2, phone.element(running).state);
        for (int i = 0; i < stopped.length; i++) {
            assertFalse(stopped[i], phone.element(stopped[i]).state == 2);
        }
    }

    private static void sleepUntil(long time) throws InterruptedException {
        // Waits that would be negative are clamped to zero, because Thread.sleep rejects a
        // negative time.
        Thread.sleep(Math.max(0, time - System.currentTimeMillis()));
    }
}
