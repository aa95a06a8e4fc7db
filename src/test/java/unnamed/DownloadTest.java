/*
 * Checks that documents are downloaded and played over HTTP. Each test serves byte arrays from an
 * in-process HTTP server, starts a Phone on a document built in memory, presses keys to follow
 * links, and after fixed sleeps checks text, pixels and the controller's state. pack builds
 * packages in the layout the package reader parses, and remote and local give the two document
 * shapes most tests link between. The last test drives ResourceCache directly to check its return
 * codes and how it rewrites resource names.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Gauge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import com.sun.net.httpserver.HttpServer;

public class DownloadTest {

    /**
     * Maps a request path to the body served for it. Hashtable's methods are synchronized, and the
     * server's handler threads read this table while tests add or replace entries, including
     * during a test.
     */
    private final Hashtable files = new Hashtable();
    private HttpServer server;
    /**
     * The server's URL, ending in a slash; document names and resource paths are appended to it.
     */
    private String base;

    @Before
    public void serve() throws Exception {
        // Port 0 picks a free port on the loopback interface, and the chosen port is read back
        // into base once the server has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = (byte[]) files.get(exchange.getRequestURI().getPath());
            // Any path not in files gets a 404 with length -1, which sends the headers and no
            // body.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stop() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    /** A downloadable package: the header, then each section as a record. */
    private static byte[] pack(String picture, Object[][] records) throws Exception {
        // The header is the byte G, a flag byte with bit 6 set only when a background picture
        // follows, the 176 by 220 size as two shorts, and a zero byte.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte('G');
        out.writeByte(picture == null ? 0 : 1 << 6);
        out.writeShort(176);
        out.writeShort(220);
        out.writeByte(0);
        // The int 0 and the picture's name are written only when the flag bit is set, so the
        // reader has to check the flag before reading them.
        if (picture != null) {
            out.writeInt(0x000000);
            out.writeUTF(picture);
        }
        out.writeInt(1000);
        // Each record is its name, then the body length as an int, then the rows that Jmm.rows
        // builds for that name.
        for (int i = 0; i < records.length; i++) {
            byte[] body = Jmm.rows((String) records[i][0], (String[][]) records[i][1]);
            out.writeUTF((String) records[i][0]);
            out.writeInt(body.length);
            out.write(body);
        }
        // _EOD ends the package; the last test cuts this marker off and expects the reader to
        // refuse what is left.
        out.writeUTF("_EOD");
        return bytes.toByteArray();
    }

    private byte[] remote(String text) throws Exception {
        // Builds a package in which both the background picture and the Image control use
        // Res/pic.png, a path relative to the package's URL. The label shows text, and its row
        // links to base + text + .jmm, so remote("second") links on to second.jmm; tests follow
        // that link with key '2'.
        return pack("Res/pic.png", new Object[][] {
            {"_C", new String[][] {
                {"Image", "pic", "FileName:Res/pic.png;fit:center", ""},
                {"Text", "label", "LinePaint:FFFFFF", text},
            }},
            {"_S", new String[][] {{"pic", "0,0,20,20,1"}, {"label", "0,50,176,20,1"}}},
            {"_T", new String[][] {
                {"par", "0:indefinite:1", "root", ""},
                {"pic", "0:indefinite:1", "p", "root"},
                {"label", "0:indefinite:1", "l", "root", "8:50$" + base + text + ".jmm"},
            }},
        });
    }

    private byte[] local(String url) throws Exception {
        // The starting document has a home text whose row holds two actions: a link to url, which
        // tests follow with key '1', and a call action carrying 5551234, which the platform test
        // triggers with key '4'.
        return new Jmm(176, 220, 0, 0, "")
            .section("_C", new String[][] {{"Text", "home", "LinePaint:FFFFFF", "home"}})
            .section("_S", new String[][] {{"home", "0,0,176,20,1"}})
            .section("_T", new String[][] {
                {"par", "0:indefinite:1", "root", ""},
                {"home", "0:indefinite:1", "h", "root", "8:49$" + url, "1:52$5551234"},
            }).bytes();
    }

    @Test
    public void downloadedPackagePlaysWithItsPictureAndPreviousDocumentReturns() throws Exception {
        // first.jmm links to second.jmm and second.jmm to third.jmm, and pic.png is a 20 by 20
        // green square.
        files.put("/first.jmm", remote("second"));
        files.put("/second.jmm", remote("third"));
        files.put("/Res/pic.png", DrawingTest.png(20, 20, 0x00FF00));
        Phone phone = Phone.start(local(base + "first.jmm"));
        phone.key('1');
        Thread.sleep(1500);
        // label exists only in the downloaded document, so finding it shows the download played.
        assertNotNull(phone.controller.getScriptActor("label"));
        assertEquals("[second]", phone.lines("label"));
        assertTrue(Scene.enabled);
        // (10,10) is inside the pic control's area, while (100,150) lies outside every control, so
        // green there comes from the package's background picture.
        assertEquals(0x00FF00, phone.pixel(10, 10));
        assertEquals(0x00FF00, phone.pixel(100, 150));

        // a second document, then back to the first, then back to the jar's
        phone.key('2');
        Thread.sleep(1500);
        assertEquals("[third]", phone.lines("label"));
        // Each -7 then -5 key pair goes back one document: the first pair leads from third back to
        // second, and the next pair back to the home document.
        phone.key(-7);
        phone.key(-5);
        Thread.sleep(1500);
        assertEquals("[second]", phone.lines("label"));
        phone.key(-7);
        phone.key(-5);
        Thread.sleep(500);
        assertEquals("[home]", phone.lines("home"));
        // Scene.enabled is false again once the downloaded documents have been left.
        assertFalse(Scene.enabled);
        // the downloaded document's background picture went with it
        assertEquals(0, phone.pixel(100, 150));
    }

    @Test
    public void failedDownloadLeavesTheUserOnTheirDocument() throws Exception {
        // missing.jmm is not in files, so the server answers 404.
        Phone phone = Phone.start(local(base + "missing.jmm"));
        phone.key('1');
        Thread.sleep(1000);
        // The canvas stays the current Displayable, and home keeps its text.
        assertEquals(phone.canvas, javax.microedition.lcdui.Display.getDisplay(phone.controller.midlet).getCurrent());
        assertEquals("[home]", phone.lines("home"));
    }

    @Test
    public void failedPackageFromADownloadedDocumentPlaysThatDocumentAgain() throws Exception {
        // a.jmm has the green tile.png as its background and a red picture that only begins 2000
        // ms into its timeline; its label links to bad.jmm, which the second press of '1' follows.
        files.put("/a.jmm", pack("Res/tile.png", new Object[][] {
            {"_C", new String[][] {
                {"Image", "late", "FileName:Res/late.png;fit:center", ""},
                {"Text", "label", "LinePaint:FFFFFF", "A"},
            }},
            {"_S", new String[][] {{"late", "0,0,20,20,1"}, {"label", "0,50,176,20,1"}}},
            {"_T", new String[][] {
                {"par", "0:indefinite:1", "root", ""},
                {"late", "2000:indefinite:1", "p", "root"},
                {"label", "0:indefinite:1", "l", "root", "8:49$" + base + "bad.jmm"},
            }},
        }));
        files.put("/Res/tile.png", DrawingTest.png(20, 20, 0x00FF00));
        files.put("/Res/late.png", DrawingTest.png(20, 20, 0xFF0000));
        // Seven bytes that start with X instead of G, so the package reader refuses them.
        files.put("/bad.jmm", new byte[] {'X', 0, 0, 0, 0, 0, 0});
        Phone phone = Phone.start(local(base + "a.jmm"));
        phone.key('1');
        Thread.sleep(1000);
        // The first key press has reached a.jmm, whose green background fills the screen outside
        // its controls.
        assertEquals(0x00FF00, phone.pixel(100, 150));
        // The second press follows the bad link; afterwards the label and the background of a.jmm
        // are showing, and 2000 ms later its late picture is painted.
        phone.key('1');
        Thread.sleep(1000);
        assertEquals("[A]", phone.lines("label"));
        assertEquals(0x00FF00, phone.pixel(100, 150));
        Thread.sleep(2000);
        assertEquals(0xFF0000, phone.pixel(10, 10));
    }

    @Test
    public void eachDocumentQueriesItsOwnFirstXmlData() throws Exception {
        // Both documents read values by XPath. The jar's document reads the first item of home.xml
        // and b.jmm reads the second item of fruit.xml, so each XPath has to go to its own
        // document's XmlData.
        files.put("/home.xml", "<shop><item>one</item></shop>".getBytes("UTF-8"));
        files.put("/fruit.xml", "<shop><item>pear</item><item>kiwi</item></shop>".getBytes("UTF-8"));
        files.put("/b.jmm", pack(null, new Object[][] {
            {"_C", new String[][] {
                {"XmlData", "web", "FileName:" + base + "fruit.xml"},
                {"Text", "show", "LinePaint:FFFFFF", "{$XPath:/shop/item[2]}"},
            }},
            {"_S", new String[][] {{"show", "0,0,176,20,1"}}},
            {"_T", new String[][] {{"par", "0:indefinite:1", "root", ""}, {"show", "0:indefinite:1", "s", "root"}}},
        }));
        Phone phone = Phone.start(new Jmm(176, 220, 0, 0, "")
            .section("_C", new String[][] {
                {"XmlData", "mine", "FileName:" + base + "home.xml"},
                {"Text", "home", "LinePaint:FFFFFF", "{$XPath:/shop/item[1]}"},
            })
            .section("_S", new String[][] {{"home", "0,0,176,20,1"}})
            .section("_T", new String[][] {
                {"par", "0:indefinite:1", "root", ""},
                {"home", "0:indefinite:1", "h", "root", "8:49$" + base + "b.jmm"},
            }).bytes());
        Thread.sleep(1000);
        assertEquals("[one]", phone.lines("home"));
        phone.key('1');
        Thread.sleep(1500);
        // kiwi is the second item of fruit.xml, and home.xml has no second item.
        assertEquals("[kiwi]", phone.lines("show"));

        // back in the jar's document, its XML is fetched again
        files.put("/home.xml", "<shop><item>two</item></shop>".getBytes("UTF-8"));
        phone.key(-7);
        phone.key(-5);
        Thread.sleep(1500);
        // two shows that home.xml was read again on return rather than kept from the first play.
        assertEquals("[two]", phone.lines("home"));
    }

    @Test
    public void otherUrlsAndCallsGoToThePlatform() throws Exception {
        final Vector requests = new Vector();
        // The emulator reports platform requests through Message, so collecting each message text
        // shows which URLs went out.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable thrown) {
                requests.addElement(text);
            }
        });
        // page.html is not a package; the test expects key '1' to hand it to the platform and key
        // '4' to hand over tel:5551234.
        Phone phone = Phone.start(local(base + "page.html"));
        phone.key('1');
        phone.key('4');
        Thread.sleep(300);
        assertTrue(requests.toString(), requests.toString().indexOf(base + "page.html") != -1);
        assertTrue(requests.toString(), requests.toString().indexOf("tel:5551234") != -1);
    }

    @Test
    public void xmlAndPicturesFromHttpArriveInTheBackground() throws Exception {
        // The XML and the picture both come from base over HTTP. After a second, the XPath text
        // and the blue picture, which covers 0..19 by 50..69, are on screen.
        files.put("/data.xml", "<a><b>remote value</b></a>".getBytes("UTF-8"));
        files.put("/far.png", DrawingTest.png(20, 20, 0x0000FF));
        Phone phone = Phone.start(new Jmm(176, 220, 0, 0, "")
            .section("_C", new String[][] {
                {"XmlData", "web", "FileName:" + base + "data.xml"},
                {"Text", "show", "LinePaint:FFFFFF", "{$XPath:/a/b}"},
                {"Image", "far", "FileName:" + base + "far.png", ""},
            })
            .section("_S", new String[][] {{"show", "0,0,176,20,1"}, {"far", "0,50,20,20,1"}})
            .section("_T", new String[][] {
                {"par", "0:indefinite:1", "root", ""},
                {"show", "0:indefinite:1", "s", "root"},
                {"far", "0:indefinite:1", "f", "root"},
            }).bytes());
        Thread.sleep(1000);
        assertEquals("[remote value]", phone.lines("show"));
        assertEquals(0x0000FF, phone.pixel(10, 60));
    }

    @Test
    public void packageReaderRefusesBadPackagesAndRewritesResources() throws Exception {
        // The phone here only provides a controller; its link is never followed.
        Phone phone = Phone.start(local(base + "x.jmm"));
        // A fresh gauge with range 0 to 100 is set on the controller before a ResourceCache is
        // built on it.
        phone.controller.loadingGauge = new Gauge("", false, 100, 0);
        ResourceCache cache = new ResourceCache(phone.controller);
        files.put("/bad.jmm", new byte[] {'X', 0, 0, 0, 0, 0, 0});
        // -2 marks a body that is not a valid package, here one that starts with X instead of G.
        assertEquals(-2, cache.loadFromUrl(base + "bad.jmm"));
        byte[] good = remote("second");
        // Dropping the last 30 bytes removes the 6-byte _EOD marker and part of the last record,
        // which also gives -2.
        byte[] cut = new byte[good.length - 30];
        System.arraycopy(good, 0, cut, 0, cut.length);
        files.put("/cut.jmm", cut);
        assertEquals(-2, cache.loadFromUrl(base + "cut.jmm"));
        // -1 marks a failed request; nothing.jmm gets a 404.
        assertEquals(-1, cache.loadFromUrl(base + "nothing.jmm"));

        files.put("/ok.jmm", good);
        files.put("/Res/pic.png", DrawingTest.png(2, 2, 0xFF0000));
        // 0 marks success; pic.png is now served, so its download can complete.
        assertEquals(0, cache.loadFromUrl(base + "ok.jmm"));
        cache.play(phone.controller);
        // Res/pic.png was downloaded into record 1 and the style points at it
        assertEquals("1", phone.controller.getScriptActor("pic").getCanvasStyle().getAttribute("FileName"));
        // Relative names resolve against the URL the package came from, base + ok.jmm, so
        // Res/x.png becomes base + Res/x.png.
        assertEquals(base + "Res/x.png", cache.resolveUrl("Res/x.png"));
    }
}
