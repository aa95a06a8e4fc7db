/*
 * Keeps a menu of string labels that opens over the bottom of the screen. It opens on one of four
 * soft key codes, moves with up and down, and passes the chosen label to the owner's handleAction
 * on fire. attach must run first: it resets the state, passes itself to
 * AppStringLoader.loadAppStrings, and takes its width and text offset from the owner and the font.
 * handleKey changes the open flag and the selection. paint draws only while the list is open,
 * using the height that addItem and removeItem keep up to date.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class PopupList {

  protected String exitLabel;
  protected String backLabel;
  protected String previousLabel;

  private Vector items;                    //String dropdown popup items
  private int selectedIndex;
  private int width;                    //width and total height on screen
  private int height;
  private boolean enabled;
  private boolean open = false;        //if false, not rendered
  private MainController owner;           //for standard operations
  private int offsetY;                        //text vertical offset

  protected final void attach(MainController app) {

    items = new Vector(2);
    selectedIndex = 0;
    width = 0;
    height = 0;
    enabled = true;
    open = false;
    offsetY = 0;
    owner = app;

    AppStringLoader sl = new AppStringLoader();
    sl.loadAppStrings(this);
    width = owner.screenWidth;

    //extra text offset when the baseline is above 70% of the font height
    int r = (MainController.fontBaseline * 10) / MainController.fontHeight;
    if (r < 7) {
      offsetY = ((MainController.fontHeight * 8) / 10) - MainController.fontBaseline;
    }
  }

  /**
   * Duplicates are ignored. previousLabel goes just before the last item; any other label goes to
   * the front, so later additions appear above earlier ones. The height is the number of items
   * times the font height, plus 10 pixels of padding.
   */
  protected final void addItem(String name) {

    if (!items.contains(name)) {
      int n = items.size();
      if (name.equals(previousLabel)) {
        items.insertElementAt(name, n - 1);
      } else {
        items.insertElementAt(name, 0);
      }
      height = (items.size() * MainController.fontHeight) + 10;
    }
  }

  protected final void setEnabled(boolean flag) {
    enabled = flag;
  }

  protected final void removeItem(String name) {

    if (items.removeElement(name)) {
      int n = items.size();
      height = (n * MainController.fontHeight) + 10;
      if (selectedIndex >= n) {
        selectedIndex = n - 1; //always keep selected item in range
      }
    }
  }

  /**
   * The box sits height + 3 pixels above the bottom edge. Row ii starts at screenHeight - height +
   * 3 + ii * fontHeight, and the selected row gets a highlight bar.
   */
  protected final void paint(Graphics g) {

    if (open) {
      // draw popup window
      g.setColor(0, 102, 153);
      g.fillRect(1, owner.screenHeight -
              height - 3, width - 2, height + 2);
      g.setColor(0, 0, 102);
      g.drawRect(1, owner.screenHeight -
              height - 3, width - 2, height + 2);
      g.setFont(MainController.font);

      // if a menu item is selected, show it in a different color
      for (int ii = 0, s = items.size(); ii < s; ii++) {
        if (ii == selectedIndex) {
          g.setColor(128, 197, 202);
          g.fillRect(6, owner.screenHeight - height + 3 +
                  (ii * MainController.fontHeight), width -
                  12, MainController.fontHeight);
          g.setColor(0, 0, 0);
        } else {
          g.setColor(0xFF, 0xFF, 0xFF);
        }
        g.drawString((String) items.elementAt(ii), 10,
                owner.screenHeight - height + 3 + offsetY +
                (ii * MainController.fontHeight), Graphics.LEFT | Graphics.TOP);
      }
    }
  }

  /**
   * Returns true when the popup used the key, and false whenever it is disabled. While open it
   * uses every key: up and down wrap at the ends, fire closes it before dispatching the selected
   * label, and the four soft key codes close it with no action. While closed, only those codes are
   * used, and they open it. Any change triggers a repaint of the owner's canvas.
   */
  protected final boolean handleKey(int key, int action) {

    boolean r = false;
    boolean haveToPaint = false;

    if (enabled) {

      if (open) {
        r = true;
        switch (action) {
          case (Canvas.UP):
            if (selectedIndex > 0) {
              selectedIndex--;
            } else {
              selectedIndex = items.size() - 1;
            }
            haveToPaint = true;
            break;
          case (Canvas.DOWN):
            if (selectedIndex < items.size() - 1) {
              selectedIndex++;
            } else {
              selectedIndex = 0;
            }
            haveToPaint = true;
            break;
          case (Canvas.FIRE):
            open = false;
            haveToPaint = true;
            owner.handleAction(((String)
                    items.elementAt(selectedIndex)));
            break;
          default:
            if ((action == 0) &&
                    ((key == -6) || (key == -7) ||
                    (key == -21) || (key == -22))) {
              haveToPaint = true;
              open = false;
            }
        }

      } else if ((action == 0) && ((key
              == -6) || (key == -7) || (key ==
              -21) || (key == -22))) {
        r = true;                //right or left soft was pressed
        haveToPaint = true;
        open = true;
      }
    }

    if (haveToPaint) {
      owner.canvas.repaint();
    }
    return r;
  }

  protected final void setTitle(String str) {
    owner.setTitle(str);
  }
}
