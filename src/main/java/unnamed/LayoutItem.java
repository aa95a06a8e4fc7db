package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scene item placed by its layout rectangle. attach() binds it to a Painter, and paint() clips,
 * then draws the selection or overlay, then the background.
 */
public abstract class LayoutItem extends Scene {

    /** Painter this item is attached to; set in attach(). */
    protected Painter   painter;
    protected int           scrollY  = 0;
    protected int           scrollX  = 0;
    protected int           lineHeight    = 0;
    protected ScrollBarController   scrollBar;
    /** [x, y, w, h, ...] set in attach(). */
    protected int[]         bounds;
    /** Five-element buffer allocated in attach() when the painter is not visible. */
    protected int[]         scaledBounds;
    /** Original [x, y, ...] from constructor — used by applyValue for anchor delta. */
    private int[]           originalBounds;
    /** Whether this item is currently selected. */
    protected boolean       selected = false;
    /** Anchor type set via anchor property. */
    private int             anchor   = 0;
    /**
     * Key hook. Returns true if the key is handled by this item. Default: false.
     */
    public boolean trapsKey(int key) {
        // Returning false lets the key pass on to other handlers.
        return false;
    }
    /**
     * Event hook. No-op in base class.
     */
    public void onEvent(int eventCode) {
    }
    /**
     * Focus change hook. Default: no-op.
     *
     * @param gained true if focus was gained, false if it was lost.
     */
    public void onFocusChanged(boolean gained) {
    }

    // -------------------------------------------------------------------------
    // Constructor
    // -------------------------------------------------------------------------

    public LayoutItem(ViewContext context) {
        super(context);
        // Capture original bounds before anchor adjustments modify them
        HotArea layout = app.getLayout();
        // Copied rather than referenced: applyValue edits the layout array in place, while
        // applyAnchor needs the constructor-time x, y, width and height.
        int[] raw = layout.getCoords();
        originalBounds = new int[raw.length];
        for (int i = 0; i < raw.length; i++) originalBounds[i] = raw[i];
    }

    // -------------------------------------------------------------------------
    // isActive() — true if the painter contains this item
    // -------------------------------------------------------------------------

    public final boolean isActive() {
        // True only while attached and while the painter still holds this item.
        if (painter != null  &&  painter.contains(this)) {
            return true;
        }
        return false;
    }

    // -------------------------------------------------------------------------
    // isFinished() — always true
    // -------------------------------------------------------------------------

    public final boolean isFinished() {
        return true;
    }

    // -------------------------------------------------------------------------
    // detach()
    // -------------------------------------------------------------------------

    public void detach() {
        // Scroll bar registrations are dropped before references are cleared. After this, paint
        // and reset cannot run, because painter is null.
        super.detach();
        if (scrollBar != null) {
            scrollBar.unregisterAll();
            scrollBar = null;
        }
        painter  = null;
        bounds       = null;
        scaledBounds     = null;
        originalBounds      = null;
    }

    // -------------------------------------------------------------------------
    // attach()
    // -------------------------------------------------------------------------

    public void attach(Painter mg, long contentHeight) {
        HotArea layout = app.getLayout();
        int[] layoutCoords = layout.getCoords();
        // A visible painter shares the live layout array, so later moves show directly. Otherwise
        // bounds holds a snapshot of the first five values.
        if (mg.isVisible()) {
            // share the layout coordinates directly
            bounds = layoutCoords;
        } else {
            // keep a copy of the first five layout values
            bounds      = new int[5];
            bounds[0]   = layoutCoords[0];
            bounds[1]   = layoutCoords[1];
            bounds[2]   = layoutCoords[2];
            bounds[3]   = layoutCoords[3];
            bounds[4]   = layoutCoords[4];
            scaledBounds     = new int[5];
        }
        super.activate();

        // The marked region is 1 wider and 2 taller than the item. For example, 10,20,50,30 marks
        // 10,20,51,32.
        painter = mg;
        // mark the item's region, with a margin
        painter.setBounds(
                layoutCoords[0],
                layoutCoords[1],
                layoutCoords[2] + 1,
                layoutCoords[3] + 2);

    }

    // -------------------------------------------------------------------------
    // invalidateRegion() — marks the item's region on the painter
    // -------------------------------------------------------------------------

    protected final void invalidateRegion() {
        // The margin reaches one pixel left and above as well, so selection border edges get
        // repainted. For example, 10,20,50,30 marks 9,19,52,33.
        if (painter != null) {
            int[] bounds = app.getLayout().getCoords();
            painter.setBounds(bounds[0] - 1, bounds[1] - 1, bounds[2] + 2, bounds[3] + 3);
        }
    }

    // -------------------------------------------------------------------------
    // paint() — clips to the item's bounds, then paintOverlay + paintBackground
    // -------------------------------------------------------------------------

    public final void paint(final Graphics g) {
        // The caller's clip is saved here and restored at the end, so items drawn afterwards are
        // not limited to this item's area.
        int savedClipX = g.getClipX();
        int savedClipY = g.getClipY();
        int savedClipW = g.getClipWidth();
        int savedClipH = g.getClipHeight();

        HotArea layout = app.getLayout();
        int[] bounds = layout.getCoords();
        // painter must be set by attach() first. Clipping writes into bounds, so the hidden case
        // works on a copy.
        if (!painter.isVisible()) {
            // clip works on a copy: the layout's coordinates stay as they are
            bounds = new int[] {bounds[0], bounds[1], bounds[2], bounds[3], bounds[4]};
        }

        // clip may shrink bounds, and every drawing hook below receives the shrunk rectangle.
        clip(g, bounds);

        // A selected item draws its border instead of the overlay. The background is drawn in both
        // cases.
        if (selected) {
            paintSelection(g, bounds);
        } else {
            paintOverlay(g, bounds);
        }
        paintBackground(g, bounds);

        g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
    }

    // -------------------------------------------------------------------------
    // clip() — clips bounds to the painter's visible area, then the panel's graphics to them
    // -------------------------------------------------------------------------

    public final void clip(final Graphics g, final int[] bounds) {
        // Only a non-visible painter trims bounds to its visible area. A visible painter passes
        // the live layout array through unchanged.
        if (!painter.isVisible()) {
            int[] mcBounds = painter.getVisibleArea();

            // Left edge example: item x=5 w=40 in an area starting at x=10 gives x=10 w=35.
            if (bounds[0] < mcBounds[0]) {
                bounds[2] -= mcBounds[0] - bounds[0];
                bounds[0]  = mcBounds[0];
            }
            if (bounds[1] < mcBounds[1]) {
                bounds[3] -= mcBounds[1] - bounds[1];
                bounds[1]  = mcBounds[1];
            }
            // clip right edge if item extends past the right of the area
            if (mcBounds[0] + mcBounds[2] < bounds[0] + bounds[2]) {
                bounds[2] -= bounds[0] + bounds[2] - (mcBounds[0] + mcBounds[2]);
            }
            // clip bottom edge if item extends past the bottom of the area
            if (mcBounds[1] + mcBounds[3] < bounds[1] + bounds[3]) {
                bounds[3] -= bounds[1] + bounds[3] - (mcBounds[1] + mcBounds[3]);
            }
        }
        // Clip the panel's graphics for this item
        DisplayCanvas mc = painter.getPanel();
        mc.clip(g, bounds);
    }

    // -------------------------------------------------------------------------
    // paintOverlay() — drawn when the item is not selected
    // -------------------------------------------------------------------------

    protected void paintOverlay(final Graphics g, final int[] bounds) {
        // Subclass override
    }

    // -------------------------------------------------------------------------
    // paintBackground() — drawn after the content and overlay
    // -------------------------------------------------------------------------

    protected void paintBackground(final Graphics g, final int[] bounds) {
        // Subclass override
    }

    // -------------------------------------------------------------------------
    // paintSelection() — draws red double selection border
    // -------------------------------------------------------------------------

    private static void paintSelection(final Graphics g, final int[] bounds) {
        g.setColor(0xFF0000);  // red
        // The outer rectangle sits on bounds and the inner one is inset by one pixel. A width of
        // 50 gives an inner width of 48.
        g.drawRect(bounds[0], bounds[1], bounds[2], bounds[3]);
        g.drawRect(bounds[0] + 1, bounds[1] + 1, bounds[2] - 2, bounds[3] - 2);
    }

    // -------------------------------------------------------------------------
    // drawLabel() — draws red text
    // -------------------------------------------------------------------------

    protected static void drawLabel(final Graphics g, final int x, final int y, final String text) {
        g.setColor(0xFF0000);  // red
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    // -------------------------------------------------------------------------
    // reset()
    // -------------------------------------------------------------------------

    public final void reset() {
        super.reset();
        HotArea layout = app.getLayout();
        int[] bounds = layout.getCoords();
        // Redraws at the current layout coordinates; painter must be non-null here. The scroll bar
        // below is detached but kept.
        painter.drawRegion(this, bounds[0], bounds[1], bounds[2], bounds[3]);
        if (scrollBar != null) scrollBar.detach();
    }

    // -------------------------------------------------------------------------
    // applyValues() — move to the new position, mark the covered region
    // -------------------------------------------------------------------------

    protected final void applyValues(float[] coords) {
        HotArea layout = app.getLayout();
        int[] bounds = layout.getCoords();
        // The marked rectangle spans both the old and the new position. Moving x=10 w=50 to x=30
        // marks x=10 w=70, covering 10..80, plus a one-pixel margin.
        int paintX = (int)(bounds[0] < coords[0] ? bounds[0] : coords[0]);
        int paintY = (int)(bounds[1] < coords[1] ? bounds[1] : coords[1]);
        int paintW = (int)(bounds[2] + Math.abs(coords[0] - bounds[0]));
        int paintH = (int)(bounds[3] + Math.abs(coords[1] - bounds[1]));
        // Written straight into the layout array, so every reader of getCoords sees the move.
        // Casts truncate fractional coordinates.
        bounds[0] = (int) coords[0];
        bounds[1] = (int) coords[1];
        if (painter != null) {
            painter.setBounds(paintX - 1, paintY - 1, paintW + 2, paintH + 2);
        }
    }

    /**
     * Keeps the anchored edge where it was in the original bounds. It works from originalBounds,
     * so repeated resizes do not drift. With anchor 1, original x=100 w=60 and a new width of 40,
     * x becomes 120 and the right edge stays at 160. Center uses integer halving, and anchors
     * outside 0..4 change nothing.
     */
    private void applyAnchor(String propName, int[] bounds) {
        if (propName.equals("Width")) {
            switch (anchor) {
                case 0: break; // top-left: no adjustment
                case 1: bounds[0] = originalBounds[0] + (originalBounds[2] - bounds[2]); break; // top-right
                case 2: break; // bottom-left: no change for width
                case 3: bounds[0] = originalBounds[0] + (originalBounds[2] - bounds[2]); break; // bottom-right
                case 4: bounds[0] = originalBounds[0] + (originalBounds[2] - bounds[2]) / 2; break; // center
            }
        } else if (propName.equals("Height")) {
            switch (anchor) {
                case 0: break; // top-left: no adjustment
                case 1: break; // top-right: no change for height
                case 2: bounds[1] = originalBounds[1] + (originalBounds[3] - bounds[3]); break; // bottom-left
                case 3: bounds[1] = originalBounds[1] + (originalBounds[3] - bounds[3]); break; // bottom-right
                case 4: bounds[1] = originalBounds[1] + (originalBounds[3] - bounds[3]) / 2; break; // center
            }
        } else if (propName.equals("Scale")) {
            switch (anchor) {
                case 0: break; // top-left
                case 1: bounds[0] = originalBounds[0] + (originalBounds[2] - bounds[2]); break; // top-right
                case 2: bounds[1] = originalBounds[1] + (originalBounds[3] - bounds[3]); break; // bottom-left
                case 3: // bottom-right
                    bounds[0] = originalBounds[0] + (originalBounds[2] - bounds[2]);
                    bounds[1] = originalBounds[1] + (originalBounds[3] - bounds[3]);
                    break;
                case 4: // center
                    bounds[0] = originalBounds[0] + (originalBounds[2] - bounds[2]) / 2;
                    bounds[1] = originalBounds[1] + (originalBounds[3] - bounds[3]) / 2;
                    break;
            }
        }
    }

    // -------------------------------------------------------------------------
    // applyValue() — update a single property
    // -------------------------------------------------------------------------

    protected final void applyValue(String propName, String direction, float value) {
        HotArea layout = app.getLayout();
        // Capture current bounds reference before modification
        int[] bounds = layout.getCoords();
        // 1 means a shrink already marked the old extent; 2 means the new bounds are marked at the
        // end; 0 means an unknown property marks nothing.
        int ruleSkip = 0;

        if (propName.equals("Width")) {
            int prevW = bounds[2];
            if (direction.equals("sum")) bounds[2] = (int)(bounds[2] + value);
            else if (direction.equals("replace")) bounds[2] = (int)value;
            // When the size shrinks, the old, larger width is marked so the freed strip repaints.
            // Growth or no change marks the anchored bounds at the end.
            ruleSkip = (prevW > bounds[2]) ? 1 : 2;
            if (ruleSkip == 1  &&  painter != null) {
                painter.setBounds(bounds[0] - 1, bounds[1] - 1, prevW + 2, bounds[3] + 2);
            }
            // The anchor moves x only after the old extent has been marked at the old x.
            applyAnchor(propName, bounds);
        } else if (propName.equals("Height")) {
            int prevH = bounds[3];
            if (direction.equals("sum")) bounds[3] = (int)(bounds[3] + value);
            else if (direction.equals("replace")) bounds[3] = (int)value;
            ruleSkip = (prevH > bounds[3]) ? 1 : 2;
            if (ruleSkip == 1  &&  painter != null) {
                painter.setBounds(bounds[0] - 1, bounds[1] - 1, bounds[2] + 2, prevH + 2);
            }
            applyAnchor(propName, bounds);
        } else if (propName.equals("Scale")) {
            int prevW = bounds[2];
            int prevH = bounds[3];
            // Scale is relative to the constructor-time size and does not accumulate. A value of
            // 0.5 on an original 80x40 always gives 40x20.
            bounds[2] = (int)(originalBounds[2] * value);
            bounds[3] = (int)(originalBounds[3] * value);
            int paintW = -1, paintH = -1;
            ruleSkip = (prevW > bounds[2]) ? 1 : 2;
            if (ruleSkip == 1  &&  painter != null) {
                paintW = prevW + 2;
                paintH = bounds[3] + 2;
            }
            // This overwrites the width result: the final mark runs whenever height did not
            // shrink, even if width shrank.
            ruleSkip = (prevH > bounds[3]) ? 1 : 2;
            if (ruleSkip == 1  &&  painter != null) {
                if (paintW == -1) paintW = bounds[2] + 2;
                paintH = prevH + 2;
            }
            // A single mark covers the previous extent of whichever axes shrank.
            if (paintW != -1) {
                painter.setBounds(bounds[0] - 1, bounds[1] - 1, paintW, paintH);
            }
            applyAnchor(propName, bounds);
        } else if (propName.equals("FillPaint")) {
            ruleSkip = 2;
            // A colour change keeps the size and only marks the current bounds.
            setFillPaint((int)value);
        } else if (propName.equals("LinePaint")) {
            ruleSkip = 2;
            setLinePaint((int)value);
        }

        // Margin is one pixel on each side. For example, 10,20,50,30 marks 9,19,52,32.
        if (ruleSkip == 2  &&  painter != null) {
            painter.setBounds(bounds[0] - 1, bounds[1] - 1, bounds[2] + 2, bounds[3] + 2);
        }
    }

    /**
     * Marks this item as selected and invalidates its region.
     */
    public void select() {
        selected = true;
        invalidateRegion();
    }

    public final void deselect() {
        selected = false;
        invalidateRegion();
    }

    // -------------------------------------------------------------------------
    // applyAttribute()
    // -------------------------------------------------------------------------

    protected void applyAttribute(final String attrName) {
        // Handle scroll bars and anchor only
        if (attrName == null  ||  attrName.equals("VScroll")) {
            // A null attrName re-applies all three attributes. One controller serves both axes and
            // is released only when neither axis remains enabled.
            if (node.getTextAttribute("VScroll").equals("true")) {
                if (scrollBar == null) {
                    scrollBar = new ScrollBarController(this);
                }
                scrollBar.setVerticalEnabled(true);
            } else if (scrollBar != null  &&  scrollBar.isHorizontalEnabled()) {
                scrollBar.setVerticalEnabled(false);
            } else if (scrollBar != null) {
                scrollBar.unregisterAll();
                scrollBar = null;
            }
        }

        if (attrName == null  ||  attrName.equals("HScroll")) {
            if (node.getTextAttribute("HScroll").equals("true")) {
                if (scrollBar == null) {
                    scrollBar = new ScrollBarController(this);
                }
                scrollBar.setHorizontalEnabled(true);
            } else if (scrollBar != null  &&  scrollBar.isVerticalEnabled()) {
                scrollBar.setHorizontalEnabled(false);
            } else if (scrollBar != null) {
                scrollBar.unregisterAll();
                scrollBar = null;
            }
        }

        if (attrName == null  ||  attrName.equals("anchor")) {
            // The anchor only affects later Width, Height and Scale changes; current bounds are
            // not moved.
            anchor = node.getIntValue("anchor");
        }
    }

    // -------------------------------------------------------------------------
    // Helpers
    // -------------------------------------------------------------------------

    /**
     * Loads an image from node using the source path.
     * Handles packaged data, network (HTTP), and bundled resource paths.
     */
    protected final Image loadImage(String filename) {
        // This item acts as its own listener for asynchronous loads.
        return loadImage(filename, this);
    }

    /**
     * Overload that accepts an explicit listener for async loads.
     */
    protected final Image loadImage(String filename,
                                            final ImageListener listener) {
        Image image = null;
        filename = node.resolveText(filename, this, null).trim();

        if (!filename.startsWith("http://")  &&
            !filename.startsWith("https://")) {
            if (enabled) {
                // Packaged data or Res/ path
                int idx = node.resolveInt(filename, this);
                byte[] data = null;
                // -1 means no packaged entry. Then only Res/ paths load; any other name returns
                // null.
                if (idx != -1) {
                    data = node.controller.loadResource(idx, false);
                    if (data != null) {
                        try {
                            ByteArrayInputStream bis = new ByteArrayInputStream(data);
                            // Any decoding failure leaves image null.
                            image = Image.createImage(bis);
                            bis.close();
                        } catch (Exception exc) {
                            // ignore
                        }
                    }
                } else if (filename.startsWith("Res/")) {
                    // pendingUpdate is set before the asynchronous load starts.
                    this.pendingUpdate = true;
                    String path = node.controller.resolveBaseUrl(filename);
                    image = ImageCache.loadImageAsync(path, listener);
                }
            } else {
                // Bundled resource
                image = ImageCache.loadImage(filename);
            }
        } else {
            // HTTP URL
            this.pendingUpdate = true;
            image = ImageCache.loadImageAsync(filename, listener);
        }
        return image;
    }

    // -------------------------------------------------------------------------
    // Subclass hooks — called by applyValue()
    // -------------------------------------------------------------------------

    /** Subclass hook called when FillPaint is applied. Default: no-op. */
    protected void setFillPaint(int color) {
    }

    /** Subclass hook called when LinePaint is applied. Default: no-op. */
    protected void setLinePaint(int color) {
    }
}
