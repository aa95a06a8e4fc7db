/*
 * Lays out child items as a vertical stack, a horizontal stack, or at their own layout positions,
 * and paints them shifted by the scroll offsets. attach(LayoutItem, int) keeps the children sorted
 * by their coordinate on the stacking axis. paintBackground walks them in that order: it computes
 * each child's screen rectangle in the shared childBounds array, paints the child, and adds up the
 * content extent that decides whether scroll bars are drawn. scrollHorizontally and
 * scrollVertically change scrollX and scrollY, which move every child on the next paint.
 * attach(ViewContext) must run before painting because it allocates childBounds and the scroll bar
 * controller.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// direction: 0 = both axes, 1 = vertical stack, 2 = horizontal stack
public final class LayoutStack extends LayoutItem implements Painter {

  private Vector children;         //sorted by position
  /**
   * A scratch rectangle {x, y, w, h} reused for each child while painting. In the stacked modes it
   * also carries the previous child's position and size forward to place the next one.
   */
  private int[] childBounds;              //origin translated bounds
  /**
   * Gap in pixels added between consecutive children in the stacked modes.
   */
  private int spacing;
  private int direction;

  public LayoutStack(ViewContext target, int dir, int gap) {
    super(target);
    children = new Vector(5);

    this.lineHeight = 20;
    this.direction = dir;
    this.spacing = gap;
  }

  public final void onFocusChanged(boolean focus) {
    scrollBar.setListening(focus);
  }

  public final void attach(ViewContext frame) {
    app = frame;
    childBounds = new int[5];
    scrollBar = new ScrollBarController(this);

    // The scroll axes follow the direction: 1 scrolls vertically, 2 horizontally, 0 on both axes.
    if (direction == 1) {
      scrollBar.setVerticalEnabled(true);
    } else if (direction == 2) {
      scrollBar.setHorizontalEnabled(true);
    } else if (direction == 0) {
      scrollBar.setVerticalEnabled(true);
      scrollBar.setHorizontalEnabled(true);
    }
  }

  protected final void paintBackground(Graphics g, int[] area) {
    // Starting the width and height at -spacing cancels the spacing added before the first child,
    // so the first child starts at its own offset with no gap.
    childBounds[2] = childBounds[3] = -spacing;

    int[] ownBounds = app.getLayout().getCoords();
    // offx and offy move a child's layout coordinates into the coordinates of the area being
    // painted.
    int offy = area[1] - ownBounds[1];
    int offx = area[0] - ownBounds[0];
    int bottomMost = 0;
    int rightMost = 0;
    int topMost = Integer.MAX_VALUE;
    int leftMost = Integer.MAX_VALUE;

    // In free mode the maxima start at MIN_VALUE so the first child sets them; the stacked modes
    // add up from 0 instead.
    if (direction == 0) {
      rightMost = bottomMost = Integer.MIN_VALUE;
    }

    childBounds[0] = area[0] - scrollX;
    childBounds[1] = area[1] - scrollY;

    // When painter reports not visible, drawing is clipped to this stack's area at its layout
    // size. The clip is replaced again after painting.
    if (!painter.isVisible()) {
      scaledBounds[0] = area[0];
      scaledBounds[1] = area[1];
      scaledBounds[2] = ownBounds[2];
      scaledBounds[3] = ownBounds[3];
      this.clip(g, scaledBounds);
    }

    synchronized (children) {
      for (int i = 0, n = children.size(); i <
              n; i++) {
        LayoutItem child = (LayoutItem)
                children.elementAt(i);
        int[] childRect = child.getContext().
                getLayout().getCoords();

        switch (direction) {
          case 0:
            childBounds[0] = childRect[0] + offx -
                    scrollX;
            childBounds[1] = childRect[1] + offy -
                    scrollY;
            childBounds[2] = childRect[2];
            childBounds[3] = childRect[3];
            break;
          case 1:
            // The first child is moved down by its own distance from the stack's top edge; after
            // that, y moves on by the stored height plus spacing.
            if (i == 0) {
              childBounds[1] += childRect[1] -
                      ownBounds[1];
            }
            childBounds[0] = childRect[0] + offx -
                    scrollX;
            childBounds[1] += childBounds[3] +
                    spacing;
            childBounds[2] = childRect[2];
            childBounds[3] = 0;
            break;
          case 2:
            // Each child starts at the previous x plus the previous width plus spacing. With
            // spacing 4 and widths 30 and 50, the children sit at 0 and 34 from the start.
            if (i == 0) {
              childBounds[0] += childRect[0] -
                      ownBounds[0];
            }
            childBounds[0] += childBounds[2] +
                    spacing;
            childBounds[1] = childRect[1] + offy -
                    scrollY;
            childBounds[2] = childRect[2];
            childBounds[3] = childRect[3];
            break;
        }
        //paint child
        child.paintBackground(g, childBounds);

        //collect area for enabling scroll bars
        switch (direction) {
          // Free mode tracks the bounding box of all children in layout coordinates. The stacked
          // modes instead add up sizes plus spacing along their axis.
          case 0:
            if (topMost > childRect[1]) {
              topMost = childRect[1];
            }
            if (bottomMost < (childRect[1] +
                    childRect[3])) {
              bottomMost = childRect[1] + childRect[3];
            }
            if (leftMost > childRect[0]) {
              leftMost = childRect[0];
            }
            if (rightMost < (childRect[0] +
                    childRect[2])) {
              rightMost = childRect[0] + childRect[2];
            }
            break;
          case 1:
            bottomMost += childBounds[3] + spacing;
            break;
          case 2:
            rightMost += childBounds[2] + spacing;
            break;
        }
      }
    }

    // Turns the sums into extents. Free mode gets the total height and width plus the top and left
    // offsets relative to the stack; the stacked modes drop the trailing spacing. Horizontal
    // example with widths 30 and 50 and spacing 4: 34 + 54 = 88, minus 4 gives 84.
    switch (direction) {
      case 0:
        bottomMost -= topMost;
        rightMost -= leftMost;
        leftMost -= ownBounds[0];
        topMost -= ownBounds[1];
        break;
      case 1:
        bottomMost -= spacing;
        break;
      case 2:
        rightMost -= spacing;
        break;
    }

    int screenH = ownBounds[3];
    int screenW = ownBounds[2];

    area[3] = ownBounds[3];

    // The painted rectangle is kept in bounds for select and getVisibleArea.
    bounds[0] = area[0];
    bounds[1] = area[1];
    bounds[2] = area[2];
    bounds[3] = area[3];

    // A vertical bar is drawn only when the content is taller than the stack's layout height, and
    // only in vertical or free mode. The horizontal bar below follows the same rule with widths.
    if ((bottomMost > screenH) &&
            ((direction
            == 1) ||
            (direction == 0))) {
      if ((topMost < 0) && (scrollY == 0) &&
              (direction == 0)) {
        scrollBar.offsetX = (-topMost) *
                screenH / bottomMost;
      }
      scrollBar.paintScrollBar(bottomMost, area,
              g, true);
    }

    if ((rightMost > screenW) &&
            ((direction
            == 2) ||
            (direction == 0))) {
      if ((leftMost < 0) && (scrollX == 0) &&
              (direction == 0)) {
        scrollBar.offsetY = (-leftMost) * screenW /
                rightMost;
      }
      scrollBar.paintScrollBar(rightMost, area,
              g, false);
    }

    if (!painter.isVisible()) {
      int[] pixels = painter.getVisibleArea();
      scaledBounds[0] = pixels[0];
      scaledBounds[1] = pixels[1];
      scaledBounds[2] = pixels[2];
      scaledBounds[3] = pixels[3];
      painter.clip(g, scaledBounds);
    }
  }

  /**
   * Scrolls painter so the item's bounds come into its visible area. A negative offset scrolls
   * back by that amount; otherwise it scrolls forward when the far edge sticks out. Example:
   * visible y 0, height 100, item at y 120 with height 20: overflow 20, scroll by 40.
   */
  public final void select() {
    //scroll the content so that this item comes into view
    int[] t = painter.getVisibleArea();

    int dx = this.bounds[0] - t[0];
    if (dx < 0) {
      painter.scrollHorizontally(dx);
    } else {
      int overflowX = dx - t[2];
      if ((overflowX > 0) || (overflowX + this.bounds[2] > 0)) {
        painter.scrollHorizontally(overflowX + this.bounds[2]);
      }
    }

    int dy = this.bounds[1] - t[1];
    if (dy < 0) {
      painter.scrollVertically(dy);
    } else {
      int overflowY = dy - t[3];
      if ((overflowY > 0) || (overflowY + this.bounds[3] > 0)) {
        painter.scrollVertically(overflowY + this.bounds[3]);
      }
    }

    this.selected = true;
    this.setBounds(t[0], t[1], t[2] + 1, t[3] + 1);
  }

  /**
   * Releases the children and the scratch arrays; the stack cannot paint after this.
   */
  public final void detach() {
    super.detach();
    children.removeAllElements();
    children = null;
    scaledBounds = null;
    childBounds = null;
  }

  public final int toScreenX(int x) {
    return 0;
  }

  public final int toScreenY(int y) {
    return 0;
  }

  public final boolean isVisible() {
    return false;
  }

  /**
   * Prefers scaledBounds, which is set while clipping, and otherwise falls back to the last
   * painted bounds.
   */
  public final int[] getVisibleArea() {
    if (scaledBounds != null) {
      return scaledBounds;
    } else {
      return bounds;
    }
  }

  /**
   * Removes c from the children and passes the given rectangle, one wider and one taller, to the
   * panel bounds.
   */
  public final void drawRegion(Scene c, int x, int y, int w,
                               int h) {
    children.removeElement(c);
    this.setBounds(x, y, w + 1, h + 1);
  }

  /**
   * A null c is ignored. The coordinate at index dir is y for vertical and x for horizontal.
   * Scanning from the end places a new child after any child with an equal coordinate: with
   * existing y 0, 40, 80 and a new y of 40, it goes in at index 2. A child placed anywhere but the
   * end sets relocate, which resets the bounds.
   */
  public final void attach(LayoutItem c, int mode) {
    if (c != null) {
      boolean relocate = false;
      // A new child takes on the stack's current focus listening state.
      c.onFocusChanged(scrollBar.isListening());

      int size = children.size();
      if (size == 0) {
        children.addElement(c);
      } else {
        //relocate items based on bounds
        int dir;
        switch (direction) {
          case 1:
            dir = 1;
            break;
          case 2:
            dir = 0;
            break;
          default:
            dir = 4;
            break;
        }

        int cloc =
                c.getContext().getLayout().getCoords()[dir];
        int pos = size - 1;
        while ((pos >= 0) && (cloc <
                ((Scene) children.elementAt(pos)).
                getContext().getLayout().getCoords()[dir])) {
          pos--;
        }
        children.insertElementAt(c, pos + 1);
        relocate = pos + 1 < size;
      }
      c.attach(this, mode);
      if (relocate) {
        int[] pix = this.getVisibleArea();
        painter.setBounds(pix[0], pix[1], pix[2] + 1,
                pix[3] + 1);
      }
    }
  }

  public final boolean contains(Scene c) {
    return children.contains(c);
  }

  public final DisplayCanvas getPanel() {
    return painter.getPanel();
  }

  public final void setBounds(int x, int y, int w, int h) {
    painter.getPanel().setBounds(x, y, w, h);
  }

  public final void scrollHorizontally(int x) {
    scrollX += x;
  }

  public final void scrollVertically(int y) {
    scrollY += y;
  }

}
