/*
 * MainController runs a MIDlet content player. The constructor builds the full-screen canvas and
 * popup command list. initLists must run next, because it uses both. The string tables are then
 * loaded in order: variables, actors, areas, then the scene tree, since each later loader looks up
 * elements made by the one before. setLayoutInfo and buildScreen place the canvas. Navigation
 * keeps two stacks: history holds blocking scene nodes for Back, and navigator holds earlier
 * documents for Previous. The static accessors at the end let other classes in the package reach
 * the private loader, navigator, display and cleanup.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

import tellazo.mobile.application.Ctmanmobile;

/**
 * Listens for commands both from the "Go to" loading form and from other displayables; popup menu
 * labels arrive separately through handleAction.
 */
public final class MainController implements CommandListener {

    /**
     * Built by buildScreen with a 50 ms timeout, so it is null until the first buildScreen call.
     */
    private Alert waitAlert;
    private Alert backAlert;
    public Ctmanmobile midlet;
    /**
     * Root named "VARs" whose children are PersistentVar elements looked up by ID; loadActors and
     * setValue need it loaded first.
     */
    private BaseElement variables;
    /**
     * Root named "Actor_Root" whose children are ScriptActors with IDs of the form "Exec" plus the
     * row id.
     */
    private BaseElement actorRoot;
    /**
     * Set by loadSceneTree from the row whose parent column is empty.
     */
    protected SceneGroup rootScene;
    /**
     * Keyed by document name; setValue and freeMemory read it, and releaseResources sets it to
     * null.
     */
    public Hashtable documents;
    public XmlData defaultDocument;
    public Hashtable formTable;
    public Hashtable pendingCommands;
    public DisplayCanvas canvas;
    /**
     * Blocking scene nodes recorded by pushNode; Back removes the last one and restarts the scene
     * at its time.
     */
    private Vector history;
    /**
     * Filled by collectExcludes just before goBack restarts the scene, and emptied right after.
     */
    protected Vector excludedNodes;
    /**
     * Earlier documents as IntStringPair entries: index 0 or 1 sets Scene.enabled and 2 reopens a
     * URL.
     */
    private StateStack navigator;
    /**
     * 1 centres the canvas horizontally, 8 centres it both ways, and any other value pins it to
     * the top-left; mode 30 leaves this field unchanged.
     */
    private int layoutMode;
    protected int layoutWidth;
    protected int layoutHeight;
    private Image background;
    private int titleOffsetY = 0;
    private int backgroundY = 0;
    private int backgroundX = 0;
    protected int backgroundColor = 0xFFFFFF;
    private String backgroundPicture;
    /**
     * Woken by setActive so that it notices a change in showing; buildScreen replaces it with a
     * new one, and releaseResources clears it.
     */
    private RepaintThread loadingTask;
    private ScreenSizeResolver renderer;
    DocumentLoader dispatcher;
    /**
     * Shared by every instance; fontHeight and fontBaseline are refilled from it each time the
     * constructor runs.
     */
    protected static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    protected static int fontHeight;
    protected static int fontBaseline;
    private String title = "";
    private int titleWidth;
    public int screenWidth;
    public int screenHeight;
    public int contentWidth;
    public int contentHeight;
    /**
     * Popup menu whose exit, back and previous items are added and removed as navigation state
     * changes.
     */
    protected PopupList commands;
    private ResourceCache resourceLoader;
    private final Display display;
    protected Gauge loadingGauge;
    private Form goForm;
    protected boolean showing = true;
    private static final Object lock = new Object();

    /**
     * Must follow the constructor, since it uses canvas and commands; the starting document goes
     * on the navigator with index 0, and exit is always the first menu item.
     */
    public final void initLists(int canvasMode, String documentName) {
        this.history = new Vector(4);
        this.excludedNodes = new Vector(3);
        this.navigator = new StateStack();
        this.navigator.push(0, documentName);
        this.pendingCommands = new Hashtable(4);
        this.canvas.initState();
        this.commands.attach(this);
        this.commands.addItem(this.commands.exitLabel);
    }

    public final void showCanvas() {
        this.display.setCurrent(this.canvas);
    }

    /**
     * Uses the MIDlet's built-in resources only when the navigator is empty and its top id is 1;
     * otherwise it asks the ResourceCache and returns -1 if that lookup throws.
     */
    public final int findResourceId(String key) {
        int rc = -1;
        if (this.navigator.size() == 0 && this.navigator.getTopId() == 1) {
            rc = this.midlet.findIResFromName(key);
        } else {
            try {
                rc = this.resourceLoader.findRecordId(key, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return rc;
    }

    /**
     * Picks the resource source with the same navigator test as findResourceId, so an index from
     * that method is read back from the same place.
     */
    public final byte[] loadResource(int index, boolean raw) {
        byte[] rc = null;
        if (this.navigator.size() == 0 && this.navigator.getTopId() == 1) {
            rc = this.midlet.getIResource(index, raw);
        } else {
            rc = this.resourceLoader.readRecord(index, raw);
        }
        return rc;
    }

    /**
     * Uses the same navigator test to choose between the MIDlet's base URL and the ResourceCache's
     * resolution.
     */
    public final String resolveBaseUrl(String src) {
        String tmpSrc = "";
        if (this.navigator.size() == 0 && this.navigator.getTopId() == 1) {
            tmpSrc = this.midlet.getBaseURLResource(src);
        } else {
            tmpSrc = this.resourceLoader.resolveUrl(src);
        }
        return tmpSrc;
    }

    /**
     * Order matters: the canvas goes full screen before its size is read, and loadBackground needs
     * screenWidth and screenHeight to centre the splash image.
     */
    public MainController(Ctmanmobile midlet) {
        fontHeight = font.getHeight();
        fontBaseline = font.getBaselinePosition();
        this.canvas = new DisplayCanvas(this);
        this.canvas.setFullScreenMode(true);
        this.screenWidth = this.canvas.getWidth();
        this.screenHeight = this.canvas.getHeight();
        this.loadBackground("/jmm_appFlash.png");
        this.commands = new PopupList();
        this.midlet = midlet;
        this.display = Display.getDisplay(midlet);
    }

    public final ScreenSizeResolver getRenderer() {
        return this.renderer;
    }

    protected final Display getDisplay() {
        return this.display;
    }

    /**
     * STOP from the loading form closes the loader's connection. BACK with empty history shows
     * backAlert and then returns to the canvas. Otherwise it rewinds one history step and ends on
     * the canvas.
     */
    public final void commandAction(Command c, Displayable d) {
        if (d == this.goForm) {
            if (c.getCommandType() == Command.STOP) {
                this.resourceLoader.closeConnection();
            }
        } else {
            int commandType = c.getCommandType();
            if (commandType == Command.EXIT) {
                this.exitApp();
            } else if (commandType == Command.BACK) {
                if (this.history.isEmpty()) {
                    this.display.setCurrent(this.backAlert, this.canvas);
                } else {
                    this.setActive(true);
                    this.goBack();
                    this.display.setCurrent(this.waitAlert);
                    this.showing = false;
                    this.display.setCurrent(this.canvas);
                }
            }
        }
    }

    /**
     * Handles popup labels. Back, or the id "back_cmd_id", rewinds history. Previous looks at the
     * top navigator entry. Entries 0 and 1 set Scene.enabled, release everything, re-read the
     * document, rebuild the screen and restart at 0 ms. The entry is then popped, and the Previous
     * item goes once pop reports true.
     */
    protected final void handleAction(String action) {
        if (action.equals(this.commands.exitLabel)) {
            this.exitApp();
        } else if (action.equals(this.commands.backLabel) || action.equals("back_cmd_id")) {
            this.setActive(true);
            this.goBack();
            this.showing = false;
            this.display.setCurrent(this.canvas);
        } else if (action.equals(this.commands.previousLabel)) {
            this.setActive(true);
            IntStringPair state = (IntStringPair) this.navigator.peek();
            if (state != null) {
                try {
                    switch (state.index) {
                        case 0: {
                            Scene.enabled = false;
                            break;
                        }
                        case 1: {
                            Scene.enabled = true;
                            break;
                        }
                        case 2: {
                            // the previous document is remote: reopen it through the URL loader
                            this.openUrl(state.label, true);
                            this.showing = false;
                            return;
                        }
                    }
                    this.resetScene();
                    this.releaseResources();
                    this.midlet.readDocument(state.label);
                    this.buildScreen();
                    this.setScrollPosition(0);
                    // Popping happens only after the rebuild succeeds; an exception above leaves
                    // the entry in place for another try.
                    if (this.navigator.pop()) {
                        this.commands.removeItem(this.commands.previousLabel);
                    }
                    System.gc();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            this.showing = false;
        }
    }

    /**
     * Mode 30 treats width and height as content size and makes the layout fill the screen. Any
     * other mode treats them as layout size, makes the content fill the screen, and keeps the mode
     * for buildScreen.
     */
    public final void setLayoutInfo(int width, int height, int mode, int backgroundColor, String picture) {
        if (mode == 30) {
            this.contentWidth = width;
            this.contentHeight = height;
            this.layoutWidth = this.screenWidth;
            this.layoutHeight = this.screenHeight;
        } else {
            this.layoutWidth = width;
            this.layoutHeight = height;
            this.contentWidth = this.screenWidth;
            this.contentHeight = this.screenHeight;
            this.layoutMode = mode;
        }
        this.backgroundColor = backgroundColor;
        this.backgroundPicture = picture;
    }

    /**
     * Centres the layout only where the screen is larger. For a 240x320 screen and a 176x208
     * layout in mode 8, offsetX = (240-176)/2 = 32 and offsetY = (320-208)/2 = 56. In mode 1
     * offsetY stays 0.
     */
    public final void buildScreen() {
        this.renderer = new ScreenSizeResolver(this);
        switch (this.layoutMode) {
            case 1: {
                this.canvas.offsetX = this.screenWidth - this.layoutWidth > 0 ? (this.screenWidth - this.layoutWidth) / 2 : 0;
                this.canvas.offsetY = 0;
                break;
            }
            case 8: {
                this.canvas.offsetX = this.screenWidth - this.layoutWidth > 0 ? (this.screenWidth - this.layoutWidth) / 2 : 0;
                this.canvas.offsetY = this.screenHeight - this.layoutHeight > 0 ? (this.screenHeight - this.layoutHeight) / 2 : 0;
                break;
            }
            default: {
                this.canvas.offsetX = 0;
                this.canvas.offsetY = 0;
            }
        }
        this.canvas.loadBackground(this.backgroundPicture);
        // Swaps the splash image loaded by the constructor for the loading image, and recomputes
        // the title position to match.
        this.loadBackground("/jmm_appLoading.png");
        this.waitAlert = new Alert("Waiting ...");
        this.backAlert = new Alert("Jm-Mobile Content", "Back Screen Empty", null, AlertType.INFO);
        this.waitAlert.setTimeout(50);
        this.loadingTask = new RepaintThread(this);
        // The new RepaintThread must exist before this call, because setActive wakes whatever
        // loadingTask currently holds.
        this.setActive(false);
    }

    /**
     * Adds the same "Exec" prefix that loadActors puts on actor IDs, so callers pass the bare row
     * id.
     */
    public final ScriptActor getScriptActor(String name) {
        return (ScriptActor) this.actorRoot.findById(new StringBuffer().append("Exec").append(name).toString());
    }

    /**
     * Climbs from element through SceneGroup parents until it reaches a blocking node or a
     * non-group parent. Only a blocking node is recorded. The first recorded node also adds the
     * Back item, which goBack removes when history empties.
     */
    protected final void pushNode(NavigableExecutionElem element) {
        NavigableExecutionElem node = element;
        while (!node.isBlocking() && node.parent instanceof SceneGroup) {
            node = (NavigableExecutionElem) node.parent;
        }
        if (node.isBlocking()) {
            if (this.history.isEmpty()) {
                this.commands.addItem(this.commands.backLabel);
            }
            this.history.addElement(node);
        }
    }

    /**
     * The operation must be a decimal integer; otherwise the parse error is printed and nothing
     * changes.
     */
    protected final void setValueFromText(String target, String value, String operation) {
        try {
            this.setValue(target, value, Integer.parseInt(operation));
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A target like "document(cart)/items" splits into key "cart" and path "/items". An unknown
     * key falls back to defaultDocument when any documents are loaded. A target with no ")" is
     * ignored. Other targets name a PersistentVar, and no match does nothing.
     */
    protected final void setValue(String target, String value, int operation) {
        if (target.startsWith("document(")) {
            int index = target.indexOf(")");
            if (index != -1) {
                String key = target.substring("document(".length(), index);
                String path = target.substring(index + 1);
                XmlData source = (XmlData) this.documents.get(key);
                if (source == null && this.documents.size() > 0 && this.defaultDocument != null) {
                    source = this.defaultDocument;
                }
                if (source != null) {
                    source.applyOperation(path, value, operation);
                }
            }
        } else {
            PersistentVar var = (PersistentVar) this.variables.findById(target);
            if (var != null) {
                var.applyOperation(operation, value, 1);
            }
        }
    }

    /**
     * Returns "" when variables are not loaded or the name is unknown. Otherwise the value
     * attribute is read before onEvent runs for the focused item.
     */
    public final String getVariableValue(String var, Focusable focused) {
        String val = "";
        BaseElement varObj = null;
        if (this.variables != null) {
            varObj = this.variables.findById(var);
        }
        if (varObj != null) {
            val = varObj.getAttribute("value");
            if (focused != null) {
                varObj.onEvent(focused);
            }
        } else {
            System.out.println(new StringBuffer().append(" ******* ATTENTION var name = ").append(var).append(" not exsite").toString());
        }
        return val;
    }

    /**
     * Probing for LocalDevice by name tells a device without Java Bluetooth apart from a failed
     * request, and each case gets its own error alert.
     */
    protected final void openBluetooth(String url) {
        try {
            Class.forName("javax.bluetooth.LocalDevice");
            BluetoothServiceFinder finder = new BluetoothServiceFinder();
            finder.startRequest(this.display, url);
        } catch (ClassNotFoundException e) {
            showAlert(this.display, null, "Bluetooth error", "The device doesn't support java Bluetooth!", AlertType.ERROR, Alert.FOREVER, false);
        } catch (Exception e) {
            e.printStackTrace();
            showAlert(this.display, null, "Bluetooth error", new StringBuffer().append("Request ").append(url).append(" error -> ").append(e.getMessage()).toString(), AlertType.ERROR, Alert.FOREVER, false);
        }
    }

    /**
     * Same probe as openBluetooth, but it returns the opened stream, or null after any failure
     * once the alert is raised.
     */
    private InputStream openBluetoothStream(String url) {
        InputStream is = null;
        try {
            Class.forName("javax.bluetooth.LocalDevice");
            BluetoothServiceFinder finder = new BluetoothServiceFinder();
            is = finder.openStream(this.display, url);
        } catch (ClassNotFoundException e) {
            showAlert(this.display, null, "Bluetooth error", "The device doesn't support java Bluetooth!", AlertType.ERROR, Alert.FOREVER, false);
        } catch (Exception e) {
            e.printStackTrace();
            showAlert(this.display, null, "Bluetooth error", new StringBuffer().append("Request ").append(url).append(" error -> ").append(e.getMessage()).toString(), AlertType.ERROR, Alert.FOREVER, false);
        }
        return is;
    }

    /**
     * Only the title is set here; the text, type, timeout, next screen and display go to an
     * AlertShower on a new thread, and the alert comes back at once.
     */
    protected static final Alert showAlert(Display display, Displayable next, String title, String text, AlertType type, int timeout, boolean animated) {
        Alert alert = new Alert(title);
        new Thread(new AlertShower(alert, timeout, animated, text, type, next, display)).start();
        return alert;
    }

    /**
     * A ".jmm" URL is loaded inside the player: one "Go to" form is built on first use and later
     * only gets its URL text changed. The gauge resets to 0 before a LoadTask thread starts. Any
     * other URL goes to platformRequest.
     */
    final void openUrl(String url, boolean reload) {
        try {
            if (url.endsWith(".jmm")) {
                if (this.goForm == null) {
                    this.goForm = new Form("Go to");
                    StringItem item = new StringItem(null, url);
                    item.setLayout(Item.LAYOUT_CENTER | Item.LAYOUT_VCENTER);
                    this.goForm.append(item);
                    this.loadingGauge = new Gauge("Loading...", false, 100, 0);
                    this.loadingGauge.setLayout(Item.LAYOUT_CENTER | Item.LAYOUT_VCENTER);
                    this.goForm.append(this.loadingGauge);
                    Command c = new Command("Cancel", Command.STOP, 1);
                    this.goForm.addCommand(c);
                    // Registering this controller lets the Cancel command reach commandAction,
                    // which closes the loader's connection.
                    this.goForm.setCommandListener(this);
                } else {
                    StringItem item = (StringItem) this.goForm.get(0);
                    item.setText(url);
                }
                this.loadingGauge.setValue(0);
                this.display.setCurrent(this.goForm);
                new Thread(new LoadTask(this, url, reload)).start();
            } else {
                this.midlet.platformRequest(url);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * History must not be empty, since Vector.lastElement throws on an empty vector. The scene
     * restarts at the removed node's absolute time, with excludedNodes holding that node's path
     * only while setScrollPosition runs.
     */
    private void goBack() {
        this.canvas.root = null;
        NavigableExecutionElem last = (NavigableExecutionElem) this.history.lastElement();
        int scrollTime = last.getAbsoluteTime(0);
        this.collectExcludes(last);
        this.history.removeElementAt(this.history.size() - 1);
        if (this.history.isEmpty()) {
            this.commands.removeItem(this.commands.backLabel);
        }
        this.resetScene();
        this.setScrollPosition(scrollTime);
        this.excludedNodes.removeAllElements();
    }

    /**
     * Calls finish on the root scene; this and the next three methods do nothing while rootScene
     * is null.
     */
    public final void refreshScene() {
        if (this.rootScene != null) {
            this.rootScene.finish();
        }
    }

    public final void resumeScene() {
        if (this.rootScene != null) {
            this.rootScene.resume();
        }
    }

    /**
     * Restarts the scene tree at the given millisecond offset and repaints; failures are printed,
     * not thrown.
     */
    public final void setScrollPosition(int ms) {
        try {
            if (this.rootScene != null) {
                this.rootScene.startAt(ms);
                this.canvas.repaint();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void resetScene() {
        if (this.rootScene != null) {
            this.rootScene.finishAction();
        }
    }

    /**
     * Tears everything down; the variables are disposed and saved only when loadVariables has run.
     */
    public final void destroy() {
        try {
            this.releaseResources();
            this.navigator.clear();
            this.background = null;
            if (this.resourceLoader != null) {
                this.resourceLoader.release();
            }
            ImageCache.clear();
            if (this.variables != null) {
                this.variables.dispose();
                PersistentVar.saveVars();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Needs initLists first, because history and pendingCommands are used without null checks. The
     * scene finishes its action before dispose. The loading task is marked not running and then
     * woken, so a waiting thread can see the change before the reference is dropped.
     */
    private void releaseResources() {
        if (this.rootScene != null) {
            this.rootScene.finishAction();
            this.rootScene.dispose();
            this.rootScene = null;
        }
        if (this.actorRoot != null) {
            this.actorRoot.dispose();
            this.actorRoot = null;
        }
        this.canvas.clearAll();
        this.history.removeAllElements();
        DocumentManager mgr = DocumentManager.getInstance();
        mgr.clearFonts();
        this.documents = null;
        this.defaultDocument = null;
        RepaintThread.clearRunning(this.loadingTask, false);
        RepaintThread.wake(this.loadingTask);
        this.loadingTask = null;
        if (this.dispatcher != null) {
            this.dispatcher.stop();
            this.dispatcher = null;
        }
        this.pendingCommands.clear();
        this.commands.removeItem(this.commands.backLabel);
    }

    /**
     * Each row supplies ID in column 1, type in 2, value in 3 and an optional attribute spec in 4;
     * column 0 is not read. Each call replaces the previous VARs root.
     */
    public final void loadVariables(String[][] rows) {
        this.variables = new BaseElement(this, "VARs");
        int length = rows.length;
        for (int i = 0; i < length; ++i) {
            PersistentVar var = new PersistentVar(this);
            var.setAttribute("ID", rows[i][1]);
            var.setAttribute("type", rows[i][2]);
            var.setAttribute("value", rows[i][3]);
            if (rows[i].length > 4) {
                var.handleAttribute(rows[i][4]);
            }
            this.variables.addChild(var);
        }
    }

    /**
     * Static because jar fonts go to the shared DocumentManager and need no controller state.
     */
    public static void loadFonts(String[][] rows) {
        DocumentManager mgr = DocumentManager.getInstance();
        mgr.loadFontsFromJar(rows);
    }

    public final void loadPackageFonts(String[][] rows) {
        DocumentManager mgr = DocumentManager.getInstance();
        mgr.loadFontsFromPackage(rows, this);
    }

    /**
     * Column 0 is the kind, 1 the id, 2 the style. Variable rows reuse the variable named in
     * column 4 and give an active actor. XmlData rows only create data and get no actor. Every
     * other row gets a ScriptActor with ID "Exec" plus column 1.
     */
    public final void loadActors(String[][] rows) {
        this.actorRoot = new BaseElement(this, "Actor_Root");
        StringBuffer key = new StringBuffer();
        int length = rows.length;
        Hashtable nodeCache = new Hashtable(length);
        for (int i = 0; i < length; ++i) {
            boolean isRef = false;
            XmlElement content;
            if (rows[i][0].equals("Variable")) {
                BaseElement var = this.variables.findById(rows[i][4]);
                content = (XmlElement) var;
                content.parseStyle(rows[i][2]);
                isRef = true;
            } else if (rows[i][0].equals("XmlData")) {
                new XmlData(this, rows[i][1]).parseStyle(rows[i][2]);
                continue;
            } else {
                // identical rows (ignoring the id and, for text elements, the text) share one node
                key.delete(0, key.length());
                // Rows {"Rect","a","s1"} and {"Rect","b","s1"} both give key "Rects1" and share
                // one node; for a kind ending in "Text", column 3 is also left out of the key.
                boolean isText = rows[i][0].endsWith("Text");
                for (int col = 0; col < rows[i].length; ++col) {
                    if (col == 1 || isText && col == 3) continue;
                    key.append(rows[i][col]);
                }
                String keyStr = key.toString();
                content = (XmlElement) nodeCache.get(keyStr);
                if (content == null) {
                    if (rows[i][0].equals("DynamicMenu")) {
                        content = new DynamicMenu(this);
                    } else if (rows[i][0].equals("Animate")) {
                        content = new AnimateBase(this);
                    } else if (rows[i][0].equals("AnimateColor")) {
                        content = new ColorAnimation(this);
                    } else if (rows[i][0].equals("AnimateMotion")) {
                        content = new AnimateMotionElement(this);
                    } else if (rows[i][0].equals("Set")) {
                        content = new AnimateBase(this, "Set");
                    } else {
                        content = new XmlElement(this, rows[i][0]);
                    }
                    content.parseStyle(rows[i][2]);
                    // A four-column Image row has a second style in column 3, parsed only when the
                    // shared node is first made.
                    if (rows[i][0].endsWith("Image") && rows[i].length == 4) {
                        content.parseStyle(rows[i][3]);
                    }
                    nodeCache.put(keyStr, content);
                }
                // Each text row gets its own element holding its text, and takes its style from
                // the shared node, so shared style never carries one row's text.
                if (isText) {
                    XmlElement textNode = new XmlElement(this, rows[i][0]);
                    textNode.setAttribute("TextValue", rows[i][3]);
                    textNode.setStyleSource(content);
                    content = textNode;
                }
            }
            ScriptActor actor = new ScriptActor(this);
            actor.node = content;
            actor.active = isRef;
            this.actorRoot.addChild(actor);
            actor.setAttribute("ID", new StringBuffer().append("Exec").append(rows[i][1]).toString());
        }
        nodeCache.clear();
    }

    /**
     * Column 0 names an actor by bare id and column 1 describes an area. Rows with the same area
     * text share one HotArea, and rows whose actor is not found are skipped.
     */
    public final void loadAreas(String[][] rows) {
        int length = rows.length;
        Hashtable areaCache = new Hashtable(length);
        for (int i = 0; i < length; ++i) {
            String key = rows[i][1];
            HotArea area = (HotArea) areaCache.get(key);
            if (area == null) {
                area = new HotArea(this, rows[i][1]);
                areaCache.put(key, area);
            }
            ScriptActor actor = this.getScriptActor(rows[i][0]);
            if (actor != null) {
                actor.screen = area;
            }
        }
        areaCache.clear();
    }

    /**
     * For example, "500" gives 500, while "indefinite" or any non-number gives Integer.MAX_VALUE.
     */
    private static int parseDuration(String value) {
        try {
            if ("indefinite".equals(value)) {
                return Integer.MAX_VALUE;
            }
            return Integer.parseInt(value);
        } catch (NumberFormatException ex) {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * With no parentHint, parsing starts at row 0, and the row with an empty parent column becomes
     * rootScene, which must be a SceneGroup. With a hint, row 0 is skipped and parents are looked
     * up under the hint. Parents must come before their children, since findById finds only
     * elements already attached.
     */
    public final void loadSceneTree(String[][] rows, SceneGroup parentHint) {
        int length = rows.length;
        int i = parentHint == null ? 0 : 1;
        int[] timings = new int[3];
        while (i < length) {
            NavigableExecutionElem group = null;
            if (!rows[i][1].equals("DEPENDENT")) {
                // timing column: "begin:dur:end" with an optional ":target" suffix
                String target = null;
                int colon1 = rows[i][1].indexOf(':');
                int colon2 = rows[i][1].indexOf(':', colon1 + 1);
                int lastColon = rows[i][1].lastIndexOf(':');
                // "0:indefinite:2000" gives timings {0, MAX_VALUE, 2000} with no target;
                // "0:500:2000:menu" gives {0, 500, 2000}, and "menu" is applied later through
                // setCondition.
                timings[0] = parseDuration(rows[i][1].substring(0, colon1));
                timings[1] = parseDuration(rows[i][1].substring(colon1 + 1, colon2));
                if (colon2 == lastColon) {
                    timings[2] = parseDuration(rows[i][1].substring(colon2 + 1));
                } else {
                    timings[2] = parseDuration(rows[i][1].substring(colon2 + 1, lastColon));
                    target = rows[i][1].substring(lastColon + 1);
                }
                NavigableExecutionElem created;
                // Wrapping the name in bars matches only the exact names seq, excl and par, not
                // names that merely contain them.
                if ("|seq|excl|par|".indexOf("|" + rows[i][0] + "|") != -1) {
                    created = new SceneGroup(this, rows[i][0], timings, rows[i][2]);
                } else if (rows[i][0].indexOf("NAV_") != -1) {
                    // NAV_, FLOW_ and SCROLL_ rows take their prefix off and pass column 4 to the
                    // constructor. PGSCENE_ keeps its full name. Any other kind is a plain element
                    // playing the named actor.
                    created = new SelectGroup(this, rows[i][0].substring(4), timings, rows[i][4], rows[i][2]);
                } else if (rows[i][0].indexOf("FLOW_") != -1) {
                    created = new SplitContainer(this, rows[i][0].substring(5), timings, rows[i][4], rows[i][2]);
                } else if (rows[i][0].indexOf("SCROLL_") != -1) {
                    created = new SplitContainer(this, rows[i][0].substring(7), timings, rows[i][4], rows[i][2]);
                } else if (rows[i][0].indexOf("PGSCENE_") != -1) {
                    created = new PluginScene(this, rows[i][0], timings, rows[i][2], rows[i][4]);
                } else {
                    created = new NavigableExecutionElem(this, timings, rows[i][2]);
                    created.addActor(rows[i][0]);
                }
                if (rows[i][3].equals("")) {
                    this.rootScene = (SceneGroup) created;
                } else {
                    if (parentHint == null) {
                        parentHint = this.rootScene;
                    }
                    parentHint.findById(rows[i][3]).addChild(created);
                }
                // "key:value" actions follow the fixed columns
                if (!rows[i][0].startsWith("NAV_") && !rows[i][0].startsWith("PGSCENE_") && rows[i].length >= 5 || (rows[i][0].startsWith("NAV_") || rows[i][0].startsWith("FLOW_") || rows[i][0].startsWith("SCROLL_")) && rows[i].length > 5) {
                    // Actions start at column 4, or at column 5 for kinds whose constructor uses
                    // column 4; a malformed action is printed and the rest still apply.
                    int argIndex = 4;
                    if (rows[i][0].startsWith("NAV_") || rows[i][0].startsWith("FLOW_") || rows[i][0].startsWith("SCROLL_")) {
                        argIndex = 5;
                    }
                    int arg = argIndex;
                    while (arg < rows[i].length) {
                        try {
                            int separator = rows[i][arg].indexOf(':');
                            created.parseAction(rows[i][arg].substring(0, separator), rows[i][arg].substring(separator + 1));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        ++arg;
                    }
                }
                if (target != null) {
                    created.setCondition(target);
                }
            } else {
                // A DEPENDENT row adds the actor in column 0 to an existing element, found under
                // the hint or taken as the root itself.
                if (parentHint != null) {
                    group = (NavigableExecutionElem) parentHint.findById(rows[i][3]);
                } else {
                    group = this.rootScene;
                }
                group.addActor(rows[i][0]);
            }
            ++i;
        }
    }

    /**
     * The first cell of the table names an existing SceneGroup, and the whole table goes to it.
     */
    public final void loadSubScene(String[][] rows) {
        SceneGroup group = (SceneGroup) this.rootScene.findById(rows[0][0]);
        group.setProperties(rows);
    }

    /**
     * For node N under excl E under seq S under excl R, it records N, the child of E, and then S,
     * the child of R. So for each "excl" ancestor, it records the branch that leads to the node.
     */
    protected final void collectExcludes(NavigableExecutionElem node) {
        this.excludedNodes.removeAllElements();
        BaseElement walk = node;
        for (BaseElement parent = node.parent; parent != null; parent = parent.parent) {
            if (parent.name.equals("excl")) {
                this.excludedNodes.addElement(walk);
            }
            walk = parent;
        }
    }

    /**
     * The title is centred horizontally just below the image, at backgroundY plus the image
     * height, in a fixed olive colour.
     */
    protected final void paintScreen(Graphics g) {
        if (this.background != null) {
            g.drawImage(this.background, this.backgroundX, this.backgroundY, Graphics.TOP | Graphics.LEFT);
        }
        g.setFont(font);
        g.setColor(102, 102, 0);
        g.drawString(this.title, (this.screenWidth - this.titleWidth) / 2, this.backgroundY + this.titleOffsetY, Graphics.TOP | Graphics.LEFT);
    }

    public final BaseElement getActorRoot() {
        return this.actorRoot;
    }

    /**
     * Waking the loading task right after the flag changes lets it act on the new value without
     * waiting.
     */
    protected final void setActive(boolean flag) {
        this.showing = flag;
        RepaintThread.wake(this.loadingTask);
    }

    protected final synchronized void setCommandsActive(boolean enabled) {
        this.commands.setEnabled(enabled);
    }

    /**
     * destroy still runs after notifyAppDestroyed, so resources are released and variables saved
     * on every exit path through here.
     */
    protected final void exitApp() {
        this.midlet.notifyAppDestroyed();
        this.destroy();
        System.gc();
    }

    /**
     * Drops the parsed content of every document whose memoryManager attribute is "free"; the
     * others are kept, and gc runs only if any documents exist.
     */
    protected final void freeMemory() {
        Enumeration enumeration;
        int size;
        if (this.documents != null && (size = this.documents.size()) > 0) {
            enumeration = this.documents.elements();
            while (enumeration.hasMoreElements()) {
                XmlData document = (XmlData) enumeration.nextElement();
                String policy = document.getAttribute("memoryManager");
                if (policy == null || !policy.equals("free")) continue;
                document.document = null;
            }
            System.gc();
        }
    }

    protected final void createDispatcher() {
        this.dispatcher = new DocumentLoader(this);
    }

    /**
     * The extra pixel added to the width slightly changes the centring in paintScreen, and
     * Scene.loadingText gets the same string.
     */
    protected final void setTitle(String t) {
        this.title = t;
        this.titleWidth = font.stringWidth(this.title) + 1;
        Scene.loadingText = this.title;
    }

    /**
     * On a 240x320 screen, a 100x60 image sits at x=70 and y=130, with the title at y=190. If
     * loading fails, background stays null and only the title is drawn.
     */
    private void loadBackground(String path) {
        try {
            this.background = Image.createImage(path);
            if (this.background != null) {
                this.titleOffsetY = this.background.getHeight();
                this.backgroundX = (this.screenWidth - this.background.getWidth()) / 2;
                this.backgroundY = (this.screenHeight - this.titleOffsetY) / 2;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            this.background = null;
        }
    }

    /**
     * These static accessors give other classes in the package the private loader, navigator,
     * display, cleanup, lock and Bluetooth stream without making the fields public.
     */
    static ResourceCache getLoader(MainController controller) {
        return controller.resourceLoader;
    }

    static ResourceCache setLoader(MainController controller, ResourceCache loader) {
        controller.resourceLoader = loader;
        return loader;
    }

    static StateStack getNavigator(MainController controller) {
        return controller.navigator;
    }

    static void cleanup(MainController controller) {
        controller.releaseResources();
    }

    static Display displayOf(MainController controller) {
        return controller.display;
    }

    static Object getLock() {
        return lock;
    }

    static InputStream openBluetoothStreamFor(MainController controller, String url) {
        return controller.openBluetoothStream(url);
    }
}
