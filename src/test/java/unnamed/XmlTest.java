/*
 * Checks XML support at two levels. The screen tests register catalog.xml as a resource and start
 * a Phone on a generated document. In that document, texts read the catalog through XPath and a
 * DynamicMenu builds one cell per item; the tests press keys, then read the drawn lines or the
 * menu's cells. The path tests bypass the screen: select parses text with KXmlParser into an
 * XmlDocumentReader and passes it to the PathEvaluator singleton, and text flattens the result for
 * comparison.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.util.Vector;

import org.junit.Test;
import org.kxml2.io.KXmlParser;

public class XmlTest {

    private static final String CATALOG = "<?xml version=\"1.0\"?>\n<catalog kind=\"fruit\">\n"
        + "  <item id=\"1\"><name>Apple</name><price>3</price></item>\n"
        + "  <item id=\"2\"><name>Pear</name><price>5</price></item>\n"
        + "  <item id=\"3\"><name>Plum</name><price>7</price></item>\n"
        + "</catalog>\n";

    private static final String NESTED = "<a><b>1<b>2</b></b><x:b xmlns:x=\"urn:x\">3</x:b><c/></a>";

    private static byte[] document(String menuType) throws Exception {
        return document(menuType, "Vertical");
    }

    /**
     * The resource is registered before the Phone starts, so the XmlData control can load
     * catalog.xml. menuType picks the menu's player and layout picks its arrangement. The cells
     * are 100 by 20 inside a 100 by 40 area, which leaves room for two rows.
     */
    private static byte[] document(String menuType, String layout) throws Exception {
        Phone.resource("catalog.xml", CATALOG.getBytes("UTF-8"));
        return new Jmm(176, 220, 0, 0, "")
            .section("_C", new String[][] {
                {"XmlData", "cat", "FileName:resource:/catalog.xml"},
                {"Text", "query", "LinePaint:FFFFFF",
                    "{$XPath:document(cat)/catalog/item[2]/name} of count(/catalog/item)"},
                {"Text", "chosen", "LinePaint:FFFFFF", "at index(fruits)"},
                {"Text", "cellname", "LinePaint:FFFFFF", "{$XPath:name}"},
                {"Text", "cellfocus", "LinePaint:FF0000", "*{$XPath:name}*"},
                {"DynamicMenu", "menu", "name:fruits;Player:" + menuType + ";nodeSet:/catalog/item;"
                    + "cellTextValue:{$XPath:name};layoutType:" + layout + ";cellWidth:100;cellHeight:20;"
                    + "LinePaint:FFFFFF;FocusedLinePaint:FF0000;cellLeft:0;cellTop:0;mediaIDs:cellname;FmediaIDs:cellfocus"},
            })
            .section("_S", new String[][] {
                {"query", "0,0,176,20,1"}, {"chosen", "0,20,176,20,1"}, {"cellname", "0,100,100,20,1"}, {"cellfocus", "0,100,100,20,1"},
                {"menu", "0,100,100,40,1"},
            })
            .section("_T", new String[][] {
                {"par", "0:indefinite:1", "root", ""},
                {"query", "0:indefinite:1", "q", "root", "6:49$document(cat)/catalog/item[2]/name>>0%s"},
                {"chosen", "0:indefinite:1", "c", "root"},
                {"menu", "0:indefinite:1", "m", "root"},
            }).bytes();
    }

    @Test
    public void textShowsAValueAndACountFromTheXml() throws Exception {
        Phone phone = Phone.start(document("menu"));
        // item[2] is the Pear entry, and the catalog holds three items.
        assertEquals("[Pear of 3]", phone.lines("query"));
    }

    @Test
    public void setActionChangesTheNodesTextAndTheTextIsRedrawn() throws Exception {
        Phone phone = Phone.start(document("menu"));
        // Key 1 runs the query's set action, which appends s to the second item's name node.
        // "Pear" becomes "Pears", and the text reading that node is redrawn.
        phone.key('1');
        assertEquals("[Pears of 3]", phone.lines("query"));
    }

    @Test
    public void arrowsMoveThroughTheMenuAndIndexFollows() throws Exception {
        Phone phone = Phone.start(document("menu"));
        CellLayout menu = (CellLayout) phone.controller.getScriptActor("menu").player;
        // The menu has one cell per item of the node set, and chosen starts at 1 for the first
        // cell.
        assertEquals(3, menu.cells.size());
        assertEquals("[at 1]", phone.lines("chosen"));
        phone.key(-2);
        phone.key(-2);
        // Two presses of key code -2 move the selection from the first cell to the third.
        assertEquals("[at 3]", phone.lines("chosen"));
        // past the last cell the menu scrolled: the third cell is at the area's top
        assertEquals(100 + 2 * 20 - 20, ((ItemView) menu.cells.elementAt(2)).y);
        phone.key(-2);
        // A third press wraps from the last cell back to the first.
        assertEquals("[at 1]", phone.lines("chosen"));
        phone.key(-2);

        // the selection is kept when the scene is entered again
        phone.controller.resetScene();
        // resetScene with scroll position 0 enters the scene again. After the wait, the menu is
        // fetched again from its actor and its selectedIndex is checked.
        phone.controller.setScrollPosition(0);
        Thread.sleep(200);
        menu = (CellLayout) phone.controller.getScriptActor("menu").player;
        assertEquals(1, menu.selectedIndex);
    }

    @Test
    public void mediaGridCellsCopyTheirControlsWithTheNodesValues() throws Exception {
        Phone phone = Phone.start(document("complexdynamicmenu"));
        CellLayout grid = (CellLayout) phone.controller.getScriptActor("menu").player;
        assertTrue(grid instanceof MediaGrid);
        // what each cell shows: the focused one its copies of FmediaIDs, the others of mediaIDs
        java.lang.reflect.Field items = ChildGroup.class.getDeclaredField("activeItems");
        items.setAccessible(true);
        String[] names = new String[3];
        for (int i = 0; i < 3; i++) {
            ScriptActor copy = ((ScriptActor[]) items.get(grid.cells.elementAt(i)))[0];
            names[i] = copy.getCanvasStyle().getAttribute("TextValue");
        }
        // The focused first cell uses the cellfocus pattern *{$XPath:name}*, which gives *Apple*.
        // The other cells use cellname and show the plain names.
        assertEquals("*Apple* Pear Plum", names[0] + " " + names[1] + " " + names[2]);
    }

    @Test
    public void tableWithoutVisibleColumnsPutsThreeCellsOnALine() throws Exception {
        Phone phone = Phone.start(document("menu", "Table"));
        CellLayout menu = (CellLayout) phone.controller.getScriptActor("menu").player;
        ItemView third = (ItemView) menu.cells.elementAt(2);
        // With 100-wide cells side by side, the third cell lands at 2 * 100 = 200 and stays on the
        // first line at y 100.
        assertEquals(200, third.x);
        assertEquals(100, third.y);
    }

    private static Vector select(String path) throws Exception {
        return select(CATALOG, path);
    }

    /**
     * Returns whatever the evaluator gives. The tests show this can be null for a path it cannot
     * read.
     */
    private static Vector select(String xml, String path) throws Exception {
        KXmlParser reader = new KXmlParser();
        reader.setInput(new StringReader(xml));
        XmlDocumentReader document = new XmlDocumentReader();
        document.parse(reader);
        return PathEvaluator.getInstance().evaluate(document, path);
    }

    /**
     * Joins the nodes with commas. An AttributeNode appears as its name, =, and trimmed text; any
     * other node appears as its toString, which the assertions show as name=text for elements.
     */
    private static String text(Vector nodes) {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < nodes.size(); i++) {
            Object node = nodes.elementAt(i);
            out.append(i > 0 ? "," : "").append(node instanceof AttributeNode
                ? ((AttributeNode) node).getName() + "=" + ((AttributeNode) node).toText().trim() : node);
        }
        return out.toString();
    }

    @Test
    public void pathStepsSelectTheirNodes() throws Exception {
        assertEquals("name=Apple,name=Pear,name=Plum", text(select("/catalog/item/name")));
        assertEquals("name=Apple,name=Pear,name=Plum", text(select("//name")));
        assertEquals("Pear", text(select("/catalog/item[2]/name/text()")));
        assertEquals("2", text(select("/catalog/item[2]/@id")));
        // Going up from the third item reaches catalog, whose kind attribute is fruit.
        assertEquals("fruit", text(select("/catalog/item[3]/../@kind")));
        assertEquals("name=Plum", text(select("/catalog/item[3]/./name")));
        // The star selects every child element of the first item, here name and price.
        assertEquals("name=Apple,price=3", text(select("/catalog/item[1]/*")));
        assertEquals(1, select("/").size());
    }

    @Test(timeout = 10000)
    public void stepsOfOneLetterNestedAndPrefixedElementsAreSelected() throws Exception {
        assertEquals("a=", text(select(NESTED, "/a")));
        // an element's text leaves out its child elements
        assertEquals("b=1,b=2", text(select(NESTED, "//b")));
        assertEquals("x:b=3", text(select(NESTED, "/a/x:b")));
        // The root has no parent, so .. from it selects nothing.
        assertEquals(0, select(NESTED, "/..").size());
        // a bracket inside a predicate is kept in it
        assertEquals(0, select(NESTED, "/a/b[c[1]]").size());
        // a path that fails leaves nothing behind for the next one
        assertEquals(null, select(NESTED, "/a/b[1"));
        assertEquals("b=1", text(select(NESTED, "/a/b")));
        // an empty element takes text
        TextBuffer empty = (TextBuffer) select(NESTED, "/a/c").elementAt(0);
        // c has no text of its own, so after the append its text is exactly "new".
        empty.appendText("new");
        assertEquals("new", empty.toText());
    }

    @Test
    public void predicatesFilterTheNodes() throws Exception {
        assertEquals("name=Pear", text(select("/catalog/item[@id='2']/name")));
        assertEquals("name=Apple,name=Plum", text(select("/catalog/item[@id!='2']/name")));
        // The prices are 3, 5 and 7, so >6 keeps only Plum and <4 keeps only Apple.
        assertEquals("name=Plum", text(select("/catalog/item[price>6]/name")));
        assertEquals("name=Apple", text(select("/catalog/item[price<4]/name")));
        // strictly greater or less, and numbers by their value
        assertEquals("name=Plum", text(select("/catalog/item[price>5]/name")));
        assertEquals("name=Apple", text(select("/catalog/item[price<5]/name")));
        // Compared as numbers, all three ids are below 10. Compared as text, "2" and "3" would
        // sort after "10".
        assertEquals("name=Apple,name=Pear,name=Plum", text(select("/catalog/item[@id<10]/name")));
        assertEquals("name=Pear,name=Plum", text(select("/catalog/item[contains(name,'P')]/name")));
        // Predicates apply in order: contains keeps Pear and Plum, then [2] picks the second of
        // those, Plum.
        assertEquals("name=Plum", text(select("/catalog/item[contains(name,'P')][2]/name")));
    }

    @Test
    public void aPathThatMatchesNothingSelectsNoNode() throws Exception {
        // A missing child, an index past the three items and an unmatched attribute each give an
        // empty Vector, not null.
        assertEquals(0, select("/catalog/fruit").size());
        assertEquals(0, select("/catalog/item[9]").size());
        assertEquals(0, select("/catalog/item[@id='9']/name").size());
    }

    @Test
    public void malformedXmlIsRefused() throws Exception {
        KXmlParser reader = new KXmlParser();
        reader.setInput(new StringReader("<catalog><item></catalog>"));
        // item is never closed, so parse must throw. Reaching fail() means it accepted the text.
        try {
            new XmlDocumentReader().parse(reader);
            fail();
        } catch (org.xmlpull.v1.XmlPullParserException expected) {
        }
    }
}
