package unnamed;

import java.util.Vector;

/**
 * Cell layout that loads its media items from the comma-separated
 * mediaIDs and FmediaIDs attributes and creates ChildGroup cells.
 */
public final class MediaGrid extends CellLayout {

    /** Items listed in the mediaIDs attribute. */
    protected ScriptActor[] mediaItems;
    /** Items listed in the FmediaIDs attribute. */
    protected ScriptActor[] focusedMediaItems;

    /** Computed cell origin (layout position + scaled cellLeft/cellTop). */
    private int cellOriginX;
    private int cellOriginY;

    public MediaGrid(final ScriptActor actor) {
        super(actor);
    }

    // -----------------------------------------------------------------------
    // loadStyles()
    // -----------------------------------------------------------------------

    /**
     * loadStyles:
     *  1. Read cellLeft/cellTop as integers and scale them.
     *  2. Add the layout position to get cellOriginX / cellOriginY.
     *  3. Load the items listed in mediaIDs / FmediaIDs.
     */
    protected final void loadStyles() {
        // Read and scale the cell offset
        cellOriginX = getIntProperty("cellLeft");
        // Scales from content units to screen units. cellLeft 20 with screen 240 and content 480
        // gives 10. Multiplying before dividing keeps integer precision.
        cellOriginX = cellOriginX * node.controller.screenWidth / node.controller.contentWidth;

        cellOriginY = getIntProperty("cellTop");
        cellOriginY = cellOriginY * node.controller.screenHeight / node.controller.contentHeight;

        // Add this layout's own position
        HotArea clBounds = app.getLayout();
        int[] clCoords = clBounds.getCoords();
        // The origin becomes absolute: layout position plus the scaled offset. The item parsing
        // below subtracts it, so it must be computed first.
        cellOriginX = clCoords[0] + cellOriginX;
        cellOriginY = clCoords[1] + cellOriginY;

        // Load mediaIDs items
        String ids = node.getAttribute("mediaIDs");
        // The attribute must be non-null, since parseMediaItems calls indexOf on it.
        mediaItems = parseMediaItems(ids);

        // Load FmediaIDs items
        ids = node.getAttribute("FmediaIDs");
        focusedMediaItems = parseMediaItems(ids);
    }

    /**
     * Split comma-separated ID string and load each item.
     * For each item whose layout is not yet adjusted, subtract cellOriginX/Y
     * and scale back unless the corresponding fit flag is set.
     */
    private ScriptActor[] parseMediaItems(String idList) {
        Vector ids = new Vector();
        String remaining = idList;
        int idx = -1;
        // Splits on every comma and keeps empty pieces, so "a,,b" gives "a", "", "b". At least one
        // ID always results.
        while ((idx = remaining.indexOf(',')) != -1) {
            ids.addElement(remaining.substring(0, idx));
            remaining = remaining.substring(idx+1);
        }
        ids.addElement(remaining);

        ScriptActor[] items = null;
        int count = ids.size();
        if (count > 0) {
            items = new ScriptActor[count];
            for (int i = 0; i < count; i++) {
                String id = (String) ids.elementAt(i);
                // Every ID must resolve to an actor, or getLayout below throws.
                items[i] = node.controller.getScriptActor(id);

                // Adjust coordinates relative to this layout's cell origin
                HotArea rect = items[i].getLayout();
                // isDone stops a rectangle from being converted twice, for example when an item is
                // in both lists or loadStyles runs again.
                if (!rect.isDone()) {
                    int[] coords = rect.getCoords();
                    coords[0] -= cellOriginX;
                    coords[1] -= cellOriginY;
                    if (!horizontalFit) {
                        // Back to content units relative to the cell origin. x=130, origin 10,
                        // content 480 and screen 240 give 240.
                        coords[0] = coords[0] * node.controller.contentWidth / node.controller.screenWidth;
                        coords[2] = coords[2] * node.controller.contentWidth / node.controller.screenWidth;
                    }
                    if (!verticalFit) {
                        coords[1] = coords[1] * node.controller.contentHeight / node.controller.screenHeight;
                        coords[3] = coords[3] * node.controller.contentHeight / node.controller.screenHeight;
                    }
                    rect.markDone(true);
                }
            }
            ids.removeAllElements();
        }
        return items;
    }

    // -----------------------------------------------------------------------
    // createCell() — create ChildGroup cells
    // -----------------------------------------------------------------------

    protected final ItemView createCell(final TextBuffer entry) {
        return new ChildGroup(entry, this);
    }

    // -----------------------------------------------------------------------
    // attach() — also update all child cells
    // -----------------------------------------------------------------------

    public final void attach(Painter viewport, long contentHeight) {
        super.attach(viewport, contentHeight);
        // Each cell is attached to the same painter after the grid itself.
        if (cells != null) {
            int count = cells.size();
            for (int i = 0; i < count; i++) {
                ChildGroup cell = (ChildGroup) cells.elementAt(i);
                cell.attach(viewport, contentHeight);
            }
        }
    }

    // -----------------------------------------------------------------------
    // detach() — with try/catch
    // -----------------------------------------------------------------------

    public final void detach() {
        // Failures are printed, not propagated. The item arrays are cleared only when super.detach
        // succeeds.
        try {
            super.detach();
            focusedMediaItems = null;
            mediaItems        = null;
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }
}
