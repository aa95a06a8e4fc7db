/*
 * Builds a list of cells from the nodes that the "nodeSet" expression selects, places them in a
 * vertical, horizontal, table or flow arrangement, and paints them with a scrollbar when they
 * overflow the area. A full rebuild goes applyAttribute(null) → loadStyles → loadNodeSet →
 * createCell for each node → layoutCells → selectCell. Arrow keys reach onKey through the
 * registrations made in tick; onKey picks a new index and selectCell scrolls and moves the cells.
 * The selected index survives a rebuild because detach stores it in the controller's
 * pendingCommands, and applyAttribute reads it back under the same key. The static cellsLock is
 * shared by every instance.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class CellLayout extends LayoutItem implements KeyHandler {
    protected int alignment;
    protected int textPosition;
    protected int cellBorder;
    protected int focusedCellBorder;
    protected int cellLinePaint;
    protected int focusedCellLinePaint;
    protected int cellFillPaint;
    protected int focusedCellFillPaint;
    protected int linePaint;
    protected int focusedLinePaint;
    protected Font font;
    protected int cellArcWidth;
    protected int cellArcHeight;
    /**
     * Set in applyAttribute: 0 vertical (also any unrecognised name), 1 horizontal, 2 table, 3
     * flow.
     */
    private int layoutType;
    /**
     * Coordinates from the app's layout, used as x, y, width and height at indexes 0 to 3.
     */
    private int[] area;
    protected Vector cells;
    /**
     * -1 means no selection has been restored yet, which is what lets applyAttribute read the
     * saved index only on the first build.
     */
    int selectedIndex = -1;
    /**
     * Cells per line in table layout (1 for vertical and horizontal). In flow layout it is the
     * number of cells on the first row, and the up and down keys use it as the line stride.
     */
    private int itemsPerLine;
    /**
     * 1 when lines advance along x (horizontal, or a table sized by visibleRows), so scrolling,
     * the scrollbar and the visible extent use the area width instead of its height.
     */
    private int verticalFlow;
    /**
     * Total extent of the content along the scroll axis, compared against scrollbarLength to
     * decide whether a scrollbar is drawn.
     */
    private int contentLength;
    private int scrollbarLength;
    /**
     * Distance between the starts of consecutive lines: cell size along the scroll axis plus
     * cellSpacing.
     */
    private int cellStep;
    private int scrollOffset = 0;
    /**
     * Centring translation applied to the cells in paintBackground and to regions in setRegion.
     */
    protected int offsetX;
    protected int offsetY;
    int cellWidth;
    int cellHeight;
    protected boolean horizontalFit;
    protected boolean verticalFit;
    private int cellSpacing;
    private int visibleRows;
    private int visibleCols;
    protected int baselineOffset;
    /**
     * Static, so one lock covers every CellLayout: it guards clearing or creating the cells vector
     * and the paint loop over it.
     */
    private static final Object cellsLock = new Object();
    private int textLineCount = 1;

    public CellLayout(ScriptActor target) {
        super(target);
    }

    /**
     * Releases every cell and records the current selection under a key built the same way as in
     * applyAttribute. A later rebuild with the same ID, cell count and first and last labels
     * therefore finds it again. Each label is read before that cell is released.
     */
    public void detach() {
        String id = ((ScriptActor)this.app).getAttribute("ID");
        if (this.cells != null) {
            int count = this.cells.size();
            // key built from the ID, the cell count and the first and last labels
            String key = id + "-" + count;

            for(int i = 0; i < count; ++i) {
                ItemView cell = (ItemView)this.cells.elementAt(i);
                if (i == 0 || i == count - 1) {
                    key = key + "-" + cell.getLabel();
                }

                cell.release();
            }

            this.cells.removeAllElements();
            this.node.controller.pendingCommands.put(key, new Integer(this.selectedIndex));
        }

        this.cells = null;
        this.font = null;
        super.detach();
    }

    /**
     * Registers this as the key handler for the keys its layout uses. Horizontal returns early
     * with LEFT and RIGHT only, vertical gets UP and DOWN only, and table and flow get all four.
     */
    public final void tick(int time, long elapsed) {
        super.tick(time, elapsed);
        DisplayCanvas screen = this.painter.getPanel();
        switch(this.layoutType) {
        case 1:
            screen.registerEvent(String.valueOf(screen.getKeyCode(Canvas.LEFT)), this);
            screen.registerEvent(String.valueOf(screen.getKeyCode(Canvas.RIGHT)), this);
            return;
        case 2:
        case 3:
            screen.registerEvent(String.valueOf(screen.getKeyCode(Canvas.LEFT)), this);
            screen.registerEvent(String.valueOf(screen.getKeyCode(Canvas.RIGHT)), this);
            break;
        default:
            break;
        }
        screen.registerEvent(String.valueOf(screen.getKeyCode(Canvas.UP)), this);
        screen.registerEvent(String.valueOf(screen.getKeyCode(Canvas.DOWN)), this);
    }

    /**
     * Removes exactly the set of keys that tick registered for the same layoutType. The two
     * switches must stay matched, or a key stays bound to this after it is hidden.
     */
    public final void hide() {
        super.hide();
        DisplayCanvas screen = this.painter.getPanel();
        switch(this.layoutType) {
        case 1:
            screen.unregisterEvent(String.valueOf(screen.getKeyCode(Canvas.LEFT)), this);
            screen.unregisterEvent(String.valueOf(screen.getKeyCode(Canvas.RIGHT)), this);
            return;
        case 2:
        case 3:
            screen.unregisterEvent(String.valueOf(screen.getKeyCode(Canvas.LEFT)), this);
            screen.unregisterEvent(String.valueOf(screen.getKeyCode(Canvas.RIGHT)), this);
            break;
        default:
            break;
        }
        screen.unregisterEvent(String.valueOf(screen.getKeyCode(Canvas.UP)), this);
        screen.unregisterEvent(String.valueOf(screen.getKeyCode(Canvas.DOWN)), this);
    }

    /**
     * Factory hook called once per selected node during a rebuild, and overridable to supply
     * another ItemView.
     */
    protected ItemView createCell(TextBuffer element) {
        return new ItemView(element, this);
    }

    /**
     * Adds offsetX and offsetY so that painter regions line up with the cells, which
     * paintBackground draws under the same translation.
     */
    protected final void setRegion(int x, int y, int width, int height) {
        if (this.painter != null) {
            this.painter.setBounds(this.offsetX + x, this.offsetY + y, width, height);
        }

    }

    protected final int getTextLineCount() {
        return this.textLineCount;
    }

    /**
     * Treats -1 and Integer.MAX_VALUE as an absent attribute and falls back to 20. It then scales
     * by screen size over content size when fitting is on for that axis: axis 2 is width and axis
     * 3 is height. For example, cellWidth 40 with screenWidth 240 and contentWidth 320 gives
     * 40*240/320 = 30, and integer division truncates.
     */
    private int getCellSize(String name, int axis) {
        int size = 0;
        if ((size = this.node.getIntAttribute(name)) == -1 || size == Integer.MAX_VALUE) {
            size = 20;
        }

        switch(axis) {
        case 2:
            if (this.horizontalFit) {
                size = size * this.node.controller.screenWidth / this.node.controller.contentWidth;
            }
            break;
        case 3:
            if (this.verticalFit) {
                size = size * this.node.controller.screenHeight / this.node.controller.contentHeight;
            }
        }

        return size;
    }

    /**
     * Same absent-value sentinels as getCellSize, but the default is 0.
     */
    protected final int getIntProperty(String name) {
        int value;
        if ((value = this.node.getIntAttribute(name)) == Integer.MAX_VALUE || value == -1) {
            value = 0;
        }

        return value;
    }

    /**
     * Maps the nine names to a 3x3 grid numbered row by row, from 0 for Left-Top to 8 for
     * Right-Bottom. Any other text also yields 0.
     */
    private static int parseAlignment(String text) {
        int result = 0;
        if (text.equals("Left-Top")) {
            result = 0;
        } else if (text.equals("Center-Top")) {
            result = 1;
        } else if (text.equals("Right-Top")) {
            result = 2;
        } else if (text.equals("Left-Center")) {
            result = 3;
        } else if (text.equals("Center")) {
            result = 4;
        } else if (text.equals("Right-Center")) {
            result = 5;
        } else if (text.equals("Left-Bottom")) {
            result = 6;
        } else if (text.equals("Center-Bottom")) {
            result = 7;
        } else if (text.equals("Right-Bottom")) {
            result = 8;
        }

        return result;
    }

    /**
     * Any exception while reading or evaluating the expression gives null after the expression is
     * printed. applyAttribute then leaves the existing cells and scrollbar length untouched.
     */
    private Vector loadNodeSet() {
        String xpath = null;

        Vector nodes;
        try {
            xpath = this.node.getTextAttribute("nodeSet");
            nodes = this.node.selectNodes(xpath, this, null);
        } catch (Exception e) {
            nodes = null;
            System.out.println("NodeSetXpath " + xpath);
            e.printStackTrace();
        }

        return nodes;
    }

    /**
     * Rebuilds and repaints only while active, and returns whether it did, so an inactive layout
     * keeps pendingUpdate as it was.
     */
    public final boolean dataChanged() {
        boolean dirtyNow;
        if (dirtyNow = this.isActive()) {
            this.applyAttribute(null);
            this.invalidateRegion();
            this.pendingUpdate = false;
        }

        return dirtyNow;
    }

    /**
     * Only a null attribute triggers the full rebuild; any named attribute goes only to the
     * superclass. The fit flags are set before getCellSize is called, because it reads them to
     * scale the sizes.
     */
    protected final void applyAttribute(String attribute) {
        super.applyAttribute(attribute);
        if (attribute == null) {
            int type = 0;
            String typeName = this.node.getTextAttribute("layoutType");
            if (typeName.equals("Vertical")) {
                type = 0;
            } else if (typeName.equals("Horizontal")) {
                type = 1;
            } else if (typeName.equals("Table")) {
                type = 2;
            } else if (typeName.equals("Flow")) {
                type = 3;
            }

            this.layoutType = type;
            this.area = this.app.getLayout().getCoords();
            String adaptable = null;
            this.horizontalFit = false;
            this.verticalFit = false;
            // Values other than horizontal, vertical and both leave both fit flags false.
            if ((adaptable = this.node.getTextAttribute("cellAdaptable")) != null && !adaptable.equals("") && !adaptable.equals("none")) {
                if (adaptable.equals("horizontal")) {
                    this.horizontalFit = true;
                    this.verticalFit = false;
                } else if (adaptable.equals("vertical")) {
                    this.horizontalFit = false;
                    this.verticalFit = true;
                } else if (adaptable.equals("both")) {
                    this.horizontalFit = true;
                    this.verticalFit = true;
                }
            } else {
                this.horizontalFit = false;
                this.verticalFit = false;
            }

            this.cellWidth = this.getCellSize("cellWidth", 2);
            this.cellHeight = this.getCellSize("cellHeight", 3);
            this.cellSpacing = this.node.getIntAttribute("cellSpacing");
            if (this.cellSpacing == -1 || this.cellSpacing == Integer.MAX_VALUE) {
                this.cellSpacing = 0;
            }

            this.visibleRows = this.node.getIntAttribute("visibleRows");
            if (this.visibleRows == -1 || this.visibleRows == Integer.MAX_VALUE) {
                this.visibleRows = 0;
            }
            this.visibleCols = this.node.getIntAttribute("visibleCols");
            if (this.visibleCols == -1 || this.visibleCols == Integer.MAX_VALUE) {
                this.visibleCols = 0;
            }
            // Any value up to 0, including the -1 sentinel, becomes a single text line.
            this.textLineCount = this.node.getIntAttribute("textLineNumber");
            if (this.textLineCount <= 0) {
                this.textLineCount = 1;
            }

            this.loadStyles();
            Vector nodes;
            if ((nodes = this.loadNodeSet()) != null) {
                // The vector is reused and cleared under cellsLock, the lock the paint loop holds
                // while it iterates.
                synchronized(cellsLock) {
                    if (this.cells != null) {
                        this.cells.removeAllElements();
                    } else {
                        this.cells = new Vector(3);
                    }
                }

                if (nodes != null) {
                    int count;
                    if ((count = nodes.size()) > 0) {
                        // Must match the key built in detach: ID, count, then the labels of the
                        // first and last cells (the same label twice when there is one cell).
                        String key = ((ScriptActor)this.app).getAttribute("ID") + "-" + count;

                        ItemView cell;
                        for(int i = 0; i < count; ++i) {
                            cell = this.createCell((TextBuffer)nodes.elementAt(i));
                            if (i == 0 || i == count - 1) {
                                key = key + "-" + cell.getLabel();
                            }

                            this.cells.addElement(cell);
                        }

                        // restore the selection remembered for the same node set
                        if (this.selectedIndex == -1) {
                            Object saved;
                            if ((saved = this.node.controller.pendingCommands.get(key)) != null) {
                                this.selectedIndex = (Integer)saved;
                            } else {
                                this.selectedIndex = 0;
                            }
                        }

                        // Layout runs before the clamp below. selectCell needs selectedIndex to be
                        // a valid index, because it first resets the cell at the old index, so a
                        // saved index that is too large for the new count falls back to 0.
                        this.layoutCells();
                        if (this.selectedIndex >= count) {
                            this.selectedIndex = 0;
                        }

                        this.selectCell(this.selectedIndex);
                    }

                    // Empties the vector that selectNodes returned once its elements have been
                    // wrapped in cells.
                    nodes.removeAllElements();
                }

                // Taken after layoutCells, because that is where verticalFlow is decided.
                this.scrollbarLength = this.verticalFlow == 1 ? this.area[2] : this.area[3];
            }
        }

    }

    /**
     * Plain and focused ("F"-prefixed) cell styles are read separately.
     */
    protected void loadStyles() {
        this.cellArcHeight = this.getIntProperty("cellArcHeight");
        this.cellArcWidth = this.getIntProperty("cellArcWidth");
        this.cellBorder = this.getIntProperty("cellBorder");
        this.cellFillPaint = this.node.getHexValue("cellFillPaint");
        this.cellLinePaint = this.node.getHexValue("cellLinePaint");
        this.focusedCellBorder = this.getIntProperty("FcellBorder");
        this.focusedCellFillPaint = this.node.getHexValue("FcellFillPaint");
        this.focusedCellLinePaint = this.node.getHexValue("FcellLinePaint");
        this.node.getTextAttribute("useBitmapFont").equals("true");
        this.textPosition = parseAlignment(this.node.getTextAttribute("textPosition"));
        this.alignment = parseAlignment(this.node.getTextAttribute("Alignment"));
        this.font = Font.getFont(TextItem.parseFace(this.node.getTextAttribute("FontFamily")), TextItem.parseStyle(this.node.getTextAttribute("FontStyle")), TextItem.parseSize(this.node.getTextAttribute("FontSize")));
        this.baselineOffset = 0;
        int baselineRatio;
        // Compares baseline position with font height in tenths. Below 0.7, baselineOffset moves
        // text so the baseline lands at 0.8 of the height. For example, height 20 and baseline 12
        // give ratio 6 and offset 16 - 12 = 4, while baseline 15 gives ratio 7 and offset 0.
        if ((baselineRatio = this.font.getBaselinePosition() * 10 / this.font.getHeight()) < 7) {
            this.baselineOffset = (this.font.getHeight() << 3) / 10 - this.font.getBaselinePosition();
        }

        this.focusedLinePaint = this.node.getHexValue("FocusedLinePaint");
        this.linePaint = this.node.getHexValue("LinePaint");
    }

    /**
     * Computes each cell's position, its 1-based line number (kept in extraSpace), the cell step,
     * the content length and the centring offsets for the current layoutType, and resets scrolling
     * to 0.
     */
    private void layoutCells() {
        if (this.layoutType == 3) {
            // flow layout: cells fill a line until the width runs out, then wrap
            this.verticalFlow = 0;
            int lineWidth = 0;
            int lineY = 0;
            int row = 1;
            int maxLineWidth = 0;
            this.scrollOffset = 0;
            this.cellStep = this.cellHeight + this.cellSpacing;
            this.itemsPerLine = 0;
            int count = this.cells.size();

            for(int i = 0; i < count; ++i) {
                ItemView cell;
                int width = (cell = (ItemView)this.cells.elementAt(i)).getWidth();
                // A cell wraps when the running width plus its own would exceed the area width
                // less 2. For example, with width 100, spacing 4 and cells 40 wide, the first two
                // get x offsets 4 and 48. The third sees 88 + 40 > 98, moves to row 2 at x 4, and
                // itemsPerLine ends at 2.
                if (lineWidth + width > this.area[2] - 2) {
                    if (maxLineWidth < lineWidth) {
                        maxLineWidth = lineWidth;
                    }

                    lineWidth = 0;
                    lineY += this.cellStep;
                    ++row;
                } else if (row == 1) {
                    ++this.itemsPerLine;
                }

                cell.extraSpace = row;
                // The x position is kept in index so selectCell can reposition flow cells
                // vertically without recomputing the wrap.
                cell.index = this.area[0] + (lineWidth + this.cellSpacing);
                cell.setPosition(cell.index, this.area[1] + (lineY + this.cellSpacing));
                lineWidth += width + this.cellSpacing;
                // After a breaking cell the next line starts two steps down, leaving an empty
                // line. row advances by 2 to match.
                if (cell.hasBreak) {
                    lineWidth = 0;
                    lineY += 2 * this.cellStep;
                    row += 2;
                }
            }

            this.contentLength = lineY + this.cellStep;
            // Centres horizontally using the widest line recorded at a wrap. A negative result is
            // clamped to 0.
            this.offsetX = (this.area[2] - maxLineWidth) / 2;
            if (this.offsetX < 0) {
                this.offsetX = 0;
            }

            this.offsetY = 0;
        } else {
            this.itemsPerLine = this.visibleCols;
            this.scrollOffset = 0;
            this.verticalFlow = 0;
            if (this.layoutType == 1) {
                this.verticalFlow = 1;
                this.itemsPerLine = 1;
            } else if (this.layoutType == 0) {
                this.verticalFlow = 0;
                this.itemsPerLine = 1;
            } else if (this.itemsPerLine == 0) {
                if (this.visibleRows != 0) {
                    this.itemsPerLine = this.visibleRows;
                    this.verticalFlow = 1;
                } else {
                    this.itemsPerLine = 3;
                }
            }

            int count = this.cells.size();
            if (this.verticalFlow == 1) {
                this.cellStep = this.cellWidth + this.cellSpacing;
            } else {
                this.cellStep = this.cellHeight + this.cellSpacing;
            }

            // Example: 7 cells, 3 per line, cellHeight 20 and spacing 4 give step 24 and
            // 24*(7/3+1) = 72.
            this.contentLength = this.cellStep * (count / this.itemsPerLine + 1);

            for(int i = 0; i < count; ++i) {
                ItemView cell = (ItemView)this.cells.elementAt(i);
                // 1-based line number, used by selectCell to find the far edge of the selected
                // line.
                cell.extraSpace = 1 + i / this.itemsPerLine;
                int line = 0;
                int column = 0;
                switch(this.layoutType) {
                case 1:
                    cell.setPosition(this.area[0] + (this.cellWidth + this.cellSpacing) * i, this.area[1]);
                    break;
                case 2:
                    line = i / this.itemsPerLine;
                    column = i % this.itemsPerLine;
                    if (this.verticalFlow == 1) {
                        cell.setPosition(this.area[0] + (this.cellWidth + this.cellSpacing) * line - this.scrollOffset, this.area[1] + (this.cellHeight + this.cellSpacing) * column);
                    } else {
                        cell.setPosition(this.area[0] + (this.cellWidth + this.cellSpacing) * column, this.area[1] + (this.cellHeight + this.cellSpacing) * line - this.scrollOffset);
                    }
                    break;
                default:
                    cell.setPosition(this.area[0], this.area[1] + (this.cellHeight + this.cellSpacing) * i);
                }
            }

            switch(this.layoutType) {
            case 1:
                this.offsetX = 0;
                this.offsetY = (this.area[3] - this.cellHeight) / 2;
                if (this.offsetY >= 0) {
                    return;
                }

                this.offsetY = 0;
                return;
            case 2:
                if (this.verticalFlow == 1) {
                    this.offsetX = 0;
                    // Centres the block of itemsPerLine cells vertically. For example, area height
                    // 200, cellHeight 40, spacing 10 and 3 per line give (200 - 140)/2 = 30.
                    // Negative results are clamped to 0, as for the other offsets below.
                    this.offsetY = (this.area[3] - (this.cellHeight * this.itemsPerLine + this.cellSpacing * (this.itemsPerLine - 1))) / 2;
                    if (this.offsetY >= 0) {
                        return;
                    }

                    this.offsetY = 0;
                    return;
                }

                this.offsetY = 0;
                this.offsetX = (this.area[2] - (this.cellWidth * this.itemsPerLine + this.cellSpacing * (this.itemsPerLine - 1))) / 2;
                if (this.offsetX >= 0) {
                    return;
                }

                this.offsetX = 0;
                return;
            default:
                this.offsetY = 0;
                this.offsetX = (this.area[2] - this.cellWidth) / 2;
                if (this.offsetX < 0) {
                    this.offsetX = 0;
                }
            }
        }

    }

    /**
     * Wraps from the first cell to the last.
     */
    private int previousIndex() {
        int index;
        if ((index = this.selectedIndex - 1) < 0) {
            index = this.cells.size() - 1;
        }

        return index;
    }

    /**
     * Wraps from the last cell to the first.
     */
    private int nextIndex() {
        int index;
        if ((index = this.selectedIndex + 1) >= this.cells.size()) {
            index = 0;
        }

        return index;
    }

    /**
     * Returns true when the key was not used, including when there are no cells, and false after a
     * selection change.
     */
    public final boolean onKey(int keyCode) {
        boolean unhandled = false;
        if (this.cells != null && this.cells.size() != 0) {
            int newIndex = this.selectedIndex;
            int gameAction = this.painter.getPanel().getGameAction(keyCode);
            switch(this.layoutType) {
            case 2:
            case 3:
                switch(gameAction) {
                case Canvas.UP:
                    int target;
                    // Moves to the same column one line up. For example, with 3 per line, index 4
                    // goes to 1, while index 1 gives -2 and wraps to the last cell.
                    if ((target = (this.selectedIndex / this.itemsPerLine - 1) * this.itemsPerLine + this.selectedIndex % this.itemsPerLine) < 0) {
                        target = this.cells.size() - 1;
                    }

                    newIndex = target;
                    break;
                case Canvas.LEFT:
                    newIndex = this.previousIndex();
                    break;
                case 3:
                case 4:
                default:
                    unhandled = true;
                    break;
                case Canvas.RIGHT:
                    newIndex = this.nextIndex();
                    break;
                case Canvas.DOWN:
                    // Moves to the same column one line down. If that lies past the end, it goes
                    // to the last cell, or to 0 when already on the last. For example, with 6
                    // cells and 3 per line, index 4 gives 7, so it goes to 5; from 5 it goes to 0.
                    if ((target = (this.selectedIndex / this.itemsPerLine + 1) * this.itemsPerLine + this.selectedIndex % this.itemsPerLine) >= this.cells.size()) {
                        target = this.selectedIndex == this.cells.size() - 1 ? 0 : this.cells.size() - 1;
                    }

                    newIndex = target;
                }
                break;
            default:
                // Vertical and horizontal lists treat UP and LEFT both as previous, and DOWN and
                // RIGHT both as next.
                switch(gameAction) {
                case Canvas.UP:
                case Canvas.LEFT:
                    newIndex = this.previousIndex();
                    break;
                case 3:
                case 4:
                default:
                    unhandled = true;
                    break;
                case Canvas.RIGHT:
                case Canvas.DOWN:
                    newIndex = this.nextIndex();
                }
            }

            if (!unhandled) {
                this.selectCell(newIndex);
            }

            return unhandled;
        } else {
            return true;
        }
    }

    /**
     * Gives the old cell state 1 and the new cell state 0, then scrolls so the new cell's line is
     * inside the visible extent. Cells are moved and the region invalidated only when the offset
     * changed. Any exception while repositioning is printed and swallowed.
     */
    private void selectCell(int index) {
        ((ItemView)this.cells.elementAt(this.selectedIndex)).setState(1);
        this.selectedIndex = index;
        ((ItemView)this.cells.elementAt(this.selectedIndex)).setState(0);
        // Far edge of the selected line in content coordinates: its 1-based line number times the
        // step.
        int rowEnd = ((ItemView)this.cells.elementAt(this.selectedIndex)).extraSpace * this.cellStep;
        int oldOffset = this.scrollOffset;
        // scroll so that the selected row stays inside the visible area
        if (this.verticalFlow == 1) {
            if (rowEnd - this.scrollOffset > this.area[2]) {
                this.scrollOffset = rowEnd - this.area[2];
            } else if (rowEnd - this.scrollOffset <= this.cellStep) {
                this.scrollOffset = rowEnd - this.cellStep;
            }
        } else if (rowEnd - this.scrollOffset > this.area[3]) {
            this.scrollOffset = rowEnd - this.area[3];
        } else if (rowEnd - this.scrollOffset <= this.cellStep) {
            this.scrollOffset = rowEnd - this.cellStep;
        }

        if (oldOffset != this.scrollOffset) {
            try {
                int count = this.cells.size();

                for(int i = 0; i < count; ++i) {
                    ItemView cell = (ItemView)this.cells.elementAt(i);
                    int line = 0;
                    int column = 0;
                    switch(this.layoutType) {
                    case 1:
                        cell.setPosition(this.area[0] + (this.cellWidth + this.cellSpacing) * i - this.scrollOffset, this.area[1]);
                        break;
                    case 2:
                        line = i / this.itemsPerLine;
                        column = i % this.itemsPerLine;
                        if (this.verticalFlow == 1) {
                            cell.setPosition(this.area[0] + (this.cellWidth + this.cellSpacing) * line - this.scrollOffset, this.area[1] + (this.cellHeight + this.cellSpacing) * column);
                        } else {
                            cell.setPosition(this.area[0] + (this.cellWidth + this.cellSpacing) * column, this.area[1] + (this.cellHeight + this.cellSpacing) * line - this.scrollOffset);
                        }
                        break;
                    case 3:
                        // Flow cells keep their stored x, and y is recomputed from the row number.
                        cell.setPosition(cell.index, this.area[1] + (cell.extraSpace - 1) * (this.cellHeight + this.cellSpacing) - this.scrollOffset);
                        break;
                    default:
                        cell.setPosition(this.area[0], this.area[1] + (this.cellHeight + this.cellSpacing) * i - this.scrollOffset);
                    }
                }

                if (this.isActive()) {
                    this.invalidateRegion();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }

    }

    /**
     * Draws the cells under the centring translation, then undoes it so the scrollbar is drawn in
     * plain area coordinates. The text drawn depends on state: "Not Found" when the node set was
     * empty, and loadingText before any cells exist.
     */
    protected final void paintBackground(Graphics g, int[] clip) {
        if (this.cells != null) {
            int count;
            if ((count = this.cells.size()) > 0) {
                g.translate(this.offsetX, this.offsetY);
                synchronized(cellsLock) {
                    for(int i = 0; i < count; ++i) {
                        ((ItemView)this.cells.elementAt(i)).paint(g);
                    }
                }

                g.translate(-this.offsetX, -this.offsetY);
                if (this.contentLength > this.scrollbarLength) {
                    g.setColor(13421772);
                    // Thumb position and length scale by scrollbarLength/contentLength. For
                    // example, length 100, content 200 and offset 50 give position 25 and length
                    // 50.
                    int thumbPos = this.scrollOffset * this.scrollbarLength / this.contentLength;
                    int thumbLength = this.scrollbarLength * this.scrollbarLength / this.contentLength;
                    // When lines advance along x, the bar runs along the bottom edge of the area;
                    // otherwise it runs along the right edge.
                    if (this.verticalFlow == 1) {
                        g.drawRect(this.area[0], this.area[1] + this.area[3] - 1, this.scrollbarLength, 1);
                        g.setColor(-10079488);
                        g.drawRect(this.area[0] + thumbPos, this.area[1] + this.area[3] - 1, thumbLength, 1);
                    } else {
                        g.drawRect(this.area[0] + this.area[2] - 1, this.area[1], 1, this.scrollbarLength);
                        g.setColor(-10079488);
                        g.drawRect(this.area[0] + this.area[2] - 1, this.area[1] + thumbPos, 1, thumbLength);
                    }

                    // While the painter is not visible, bounds takes the current clip rectangle.
                    if (!this.painter.isVisible()) {
                        this.bounds[0] = clip[0];
                        this.bounds[1] = clip[1];
                        this.bounds[2] = clip[2];
                        this.bounds[3] = clip[3];
                    }
                }
            } else {
                this.drawLabel(g, this.area[0] + 2, this.area[1] + 2, "Not Found");
            }

        } else {
            this.drawLabel(g, this.area[0] + 2, this.area[1] + 2, loadingText);
        }
    }

    /**
     * Evaluates the "cellTextValue" expression with the given node as context.
     */
    protected final String getCellText(TextBuffer element) {
        String expression = this.node.getAttribute("cellTextValue");
        return this.node.resolveText(expression, this, element);
    }

    /**
     * Like getCellText, but the expression is read from whichever attribute is named by key.
     */
    protected final String getCellTextByKey(TextBuffer element, String key) {
        String expression = this.node.getAttribute(key);
        return this.node.resolveText(expression, this, element);
    }
}
