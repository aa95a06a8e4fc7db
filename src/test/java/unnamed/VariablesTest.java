/*
 * Tests how variables are handled through Phone: {$name} placeholders in text, set actions fired
 * by keys, a text entry field bound to a variable, a password field, a persistent variable saved
 * on destroy, and the text resolver and ExpressionEvaluator on their own. Each test starts its own
 * Phone from the same document bytes. Only the persistence test relies on state outliving a Phone,
 * and that state is the record store.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class VariablesTest {

    /**
     * Variables start as name "ab", count 5, pin "12" and kept "old", and only kept is marked
     * persistent. As the tests trace, the three action lists on show run on keys 1, 2 and 3, and
     * the single list on keep runs on key 4.
     */
    private static byte[] document() throws Exception {
        return new Jmm(176, 220, 0, 0, "")
            .section("_V", new String[][] {
                {"", "count", "1", "5"},
                {"", "name", "0", "ab"},
                {"", "pin", "2", "12"},
                {"", "kept", "0", "old", "persistent"},
            })
            .section("_C", new String[][] {
                {"Text", "show", "LinePaint:FFFFFF", "{$name} has {$count}"},
                {"Text", "keep", "LinePaint:FFFFFF", "kept {$kept}"},
                {"Variable", "field", "LinePaint:FFFFFF", "", "name"},
                {"Variable", "secret", "LinePaint:FFFFFF", "", "pin"},
            })
            .section("_S", new String[][] {
                {"show", "0,0,176,30,1"}, {"keep", "0,30,176,30,1"},
                {"field", "0,100,176,30,1"}, {"secret", "0,140,176,30,1"},
            })
            .section("_T", new String[][] {
                {"par", "0:indefinite:1", "root", ""},
                {"show", "0:indefinite:1", "s", "root",
                    "6&6&6:49$name>>0%x&avname>>2%&avname>>0%yz",
                    "6:50$name>>1%new",
                    "11&11&11:51$count>>11%2&avcount>>10%3&avcount>>12%($count+1)*2"},
                {"keep", "0:indefinite:1", "k", "root", "6:52$kept>>1%typed"},
                {"NAV_par", "0:indefinite:1", "nav", "root", "VK_UP;VK_DOWN;VK_ENTER"},
                {"field", "0:indefinite:1", "f", "nav", "@0:"},
                {"secret", "0:indefinite:1", "p", "nav", "@0:"},
                // a four-way group with no choices of its own
                {"NAV_par", "0:indefinite:1", "four", "root", "VK_LEFT;VK_RIGHT;VK_UP;VK_DOWN"},
            }).bytes();
    }

    @Test
    public void textShowsVariablesAndIsRedrawnWhenTheyChange() throws Exception {
        Phone phone = Phone.start(document());
        // Both placeholders are filled from the start values. After key 2 assigns "new" to name,
        // the lines of show change with no other call.
        assertEquals("[ab has 5]", phone.lines("show"));
        phone.key('2');
        assertEquals("[new has 5]", phone.lines("show"));
    }

    @Test
    public void setActionsApplyEachOperation() throws Exception {
        Phone phone = Phone.start(document());
        // append x, remove the last character, append yz
        phone.key('1');
        // Traced on name: "ab" becomes "abx", loses its last character to return to "ab", then
        // becomes "abyz". Key 1 leaves count at 5.
        assertEquals("[abyz has 5]", phone.lines("show"));
        // add 2, subtract 3, assign (count + 1) * 2
        phone.key('3');
        // The operations on count run in order: 5 plus 2 is 7, minus 3 is 4, and (4+1)*2 is 10.
        assertEquals("[abyz has 10]", phone.lines("show"));
    }

    @Test
    public void inputFieldStoresOnOkAndKeepsOnCancel() throws Exception {
        Phone phone = Phone.start(document());
        TextInputItem field = (TextInputItem) phone.controller.getScriptActor("field").player;
        // Key code -5 on the focused field puts up a TextBox prefilled with name's current value.
        phone.key(-5);
        TextBox box = (TextBox) Display.getDisplay(phone.controller.midlet).getCurrent();
        assertEquals("ab", box.getString());
        box.setString("typed");
        field.commandAction(new Command("Ok", Command.OK, 1), box);
        // The wait gives the display time to return to the canvas before the comparison. Ok has
        // stored "typed" into name, so both the field and show display it.
        Thread.sleep(200);
        assertEquals(phone.canvas, Display.getDisplay(phone.controller.midlet).getCurrent());
        assertEquals("[ typed]", phone.lines("field"));
        assertEquals("[typed has 5]", phone.lines("show"));

        phone.key(-5);
        box.setString("dropped");
        field.commandAction(new Command("Cancel", Command.CANCEL, 1), box);
        // Cancel leaves name at the value the Ok step stored, so "dropped" is never written.
        assertEquals("typed", phone.controller.getVariableValue("name", null));
    }

    @Test
    public void passwordFieldShowsAsterisks() throws Exception {
        Phone phone = Phone.start(document());
        TextInputItem secret = (TextInputItem) phone.controller.getScriptActor("secret").player;
        assertTrue(secret.getText().trim().length() > 0);
        assertTrue(secret.getText().matches("\\*+"));
    }

    @Test
    public void persistentVariableIsSavedWhenTheProgramIsDestroyed() throws Exception {
        Phone phone = Phone.start(document());
        // Key 4 sets kept to "typed". destroyApp writes it as a record of the form name::=value,
        // and the test reads the first record it enumerates.
        phone.key('4');
        phone.controller.midlet.destroyApp(true);
        RecordStore store = RecordStore.openRecordStore("Persistent_vars_rs_name", false);
        assertEquals("kept::=typed", new String(store.enumerateRecords(null, null, false).nextRecord()));
        store.closeRecordStore();

        // A second Phone starts with kept as "typed" rather than the document's "old", read back
        // from the record store.
        Phone again = Phone.start(document());
        assertEquals("[kept typed]", again.lines("keep"));
    }

    /**
     * The timeout makes a resolver that never finishes on an unclosed expression fail the test
     * instead of hanging it.
     */
    @Test(timeout = 10000)
    public void subStringAndCountTakeTheirBoundsFromTheResolvedText() throws Exception {
        Phone phone = Phone.start(document());
        NavigableExecutionElem show = phone.element("s");
        // "to" past the end of the variable's value ends with its last character
        assertEquals("[ab]", "[" + show.resolveText("sub-string(0,5,{$name})", null, null) + "]");
        assertEquals("b", show.resolveText("sub-string(1,2,{$name})", null, null));
        // an expression left open stays as it is
        assertEquals("count(/a", show.resolveText("count(/a", null, null));
        assertEquals("{$name", show.resolveText("{$name", null, null));
    }

    @Test
    public void expressionsFollowPrecedenceAndEvaluateLeftToRight() {
        assertEquals(14, new ExpressionEvaluator("2+3*4", false).evaluate());
        assertEquals(20, new ExpressionEvaluator("(2+3)*4", false).evaluate());
        // Subtraction and division group left to right. (5-3)-1 is 1, where 5-(3-1) would be 3,
        // and (8*2)/4 is 4, where 8*(2/4) in integer division would be 0.
        assertEquals(1, new ExpressionEvaluator("5-3-1", false).evaluate());
        assertEquals(4, new ExpressionEvaluator("8*2/4", false).evaluate());
        assertEquals(2, new ExpressionEvaluator("-3+5", false).evaluate());
        assertEquals(-6, new ExpressionEvaluator("2*-3", false).evaluate());
        assertEquals(1, new ExpressionEvaluator("7 mod 3", false).evaluate());
        assertEquals(3, new ExpressionEvaluator("7 div 2", false).evaluate());
        // A comparison binds looser than addition and yields 1 or 0, so 5>4 gives 1.
        assertEquals(1, new ExpressionEvaluator("2+3>4", false).evaluate());
        assertEquals(1, new ExpressionEvaluator("'b'>'a'", true).evaluate());
        // a logic word with a letter of one at the very end
        assertEquals(0, new ExpressionEvaluator("1=1 and yes=no", true).evaluate());
        // an expression that cannot be parsed counts as 0, a text as set
        assertEquals(0, new ExpressionEvaluator("abc", false).evaluate());
        assertEquals(1, new ExpressionEvaluator("abc", true).evaluate());
    }
}
