/*
 * Binds a script element to an on-screen area and lazily builds the scene object that plays it.
 * The element's lowercase name is looked up in a static table of kinds, and createPlayer picks a
 * scene class from that kind and caches it in player. getPlayer and preparePlayer both go through
 * that cache. releasePlayer resets a running scene before detaching it, and dispose releases the
 * scene before the element and the area.
 */
package unnamed;

import java.util.Hashtable;

public final class ScriptActor extends BaseElement implements ViewContext {

  /**
   * Maps lowercase element names to a player kind number. The four shape names all share kind 4,
   * and kinds 9 and 10 get the same player class.
   */
  private static final Hashtable elementTypes = new Hashtable();

  static {
    // Add all supported types to the element types hashtable
    elementTypes.put("text", new Integer(1));
    elementTypes.put("bitmaptext", new Integer(2));
    elementTypes.put("image", new Integer(3));
    elementTypes.put("roundrectangle", new Integer(4));
    elementTypes.put("geoform", new Integer(4));
    elementTypes.put("ellipse", new Integer(4));
    elementTypes.put("rectangle", new Integer(4));
    elementTypes.put("audio", new Integer(5));
    elementTypes.put("video", new Integer(6));
    elementTypes.put("var", new Integer(7));
    elementTypes.put("dynamicmenu", new Integer(8));
    elementTypes.put("animate", new Integer(9));
    elementTypes.put("animatecolor", new Integer(10));
    elementTypes.put("set", new Integer(12));
    elementTypes.put("animatemotion", new Integer(11));
  }

  protected XmlElement node;
  protected HotArea screen;
  protected Scene player;

  protected boolean active = false;

  public ScriptActor(MainController app) {
    super(app, "ExecActor");
  }

  public final XmlElement getCanvasStyle() {
    return node;
  }

  public final HotArea getLayout() {
    return screen;
  }

  public final Object getDisplayTarget() {
    return controller.canvas;
  }

  public final Painter getScreen() {
    return controller.canvas;
  }

  public final Scene getPlayer() {
    return createPlayer();
  }

  public final void activate(boolean active) {
    this.active = active;
  }

  public final void setNode(XmlElement node) {
    this.node = node;
  }

  public final void setScreen(HotArea area) {
    screen = area;
  }

  protected final Scene createPlayer() {
    if (player == null) {
      String playerType = node.getAttribute("Player");
      Integer playerValue;
      // A name missing from the table gives kind 0 and falls through to the default text player.
      // For example, a node named "Ellipse" lowercases to "ellipse", maps to kind 4 and gets a
      // ShapePainter.
      switch (((playerValue = (Integer)elementTypes.get(node.name.toLowerCase())) != null)
              ? playerValue.intValue() : 0) {
      case 1:
        player = new TextItem(this);
        break;
      case 3:
        player = new ImageWidget(this);
        break;
      case 2:
        player = new WrappedText(this);
        break;
      case 5:
        player = new SoundPlayer(this);
        break;
      case 6:
        player = new VideoPlayer(this);
        break;
      case 4:
        player = new ShapePainter(this);
        break;
      case 7:
        player = new TextInputItem(this);
        break;
      case 8:
        // A "timedtext" Player attribute creates nothing. player stays null, so createPlayer
        // returns null and tries again on the next call.
        if (!playerType.equals("timedtext"))
          if (playerType.equals("complexdynamicmenu"))
            player = new MediaGrid(this);
          else
            player = new CellLayout(this);
        break;
      case 9:
      case 10:
        player = new SetAnimation(this);
        break;
      case 11:
        player = new MotionAnimator(this);
        break;
      case 12:
        player = new PropertyAnimation(this);
        break;
      default:
        player = new TextItem(this);
        break;
      }
    }

    return player;
  }


  public final void preparePlayer() {
    createPlayer();
  }

  protected final void releasePlayer() {
    if (player != null) {
      // Only an active scene is reset before it is detached, so a scene that never started is not
      // reset.
      if (player.isActive()) {
        player.reset();
      }
      player.detach();
      player = null;
    }
  }

  public final void dispose() {
    releasePlayer();
    if (node != null) {
      node.dispose();
      node = null;
    }
    if (screen != null) {
      screen.clear();
      screen = null;
    }
    super.dispose();
  }

}
