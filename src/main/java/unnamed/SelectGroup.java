/*
 * Moves a selection among registered choice elements on arrow and fire keys while the group runs,
 * and keeps the position across runs in controller.pendingCommands under its id. The constructor
 * parses an options string into a key mask and an optional subgroup. With four direction keys,
 * moves follow each element's neighbour targets; with fewer, they step through the choice list
 * with wrap-around. run registers the group with the canvas and activates the saved choice,
 * finishAction unregisters it, and dispose stores the position before releasing everything.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public final class SelectGroup extends SceneGroup {
    private boolean circular;
    /**
     * Indexes: 0 left, 1 right, 2 VK_CTRL-VK_R, 3 VK_CTRL-VK_Q, 4 enter/fire, 5 down, 6 up.
     */
    private boolean[] keys;
    private Vector choices;
    /**
     * Index into choices; when it is outside their range, run activates nothing.
     */
    private int selected;
    /**
     * Focused element: set by run, moved only by moveToNeighbour and cleared by dispose, so in
     * list mode selected tracks the position instead.
     */
    private NavigableExecutionElem current;
    private boolean navigating;
    private SplitSpec subGroup;
    private String id;
    
    public SelectGroup(MainController controller, String type, int[] timings, String options, String id) {
        super(controller, type, timings, id);
        this.keys = new boolean[] {
            false, false, false,
            false, false, false,
            false
        };
        this.circular = false;
        this.id = id;
        // subgroup or loop
        // e.g. "VK_LEFT;&subgroup&0" or "&subgroup&1"
        int index = options.indexOf('&');
        String keyMask = options;
        navigating = true;
        if (index != -1) {
            // "VK_LEFT;VK_RIGHT;&sub&1" gives the mask "VK_LEFT;VK_RIGHT;", the subgroup spec
            // "sub" and navigating true; with a single '&', everything after it is the subgroup
            // spec and navigating stays true.
            index = (options = options.substring(index + 1)).indexOf('&');
            if (index != -1) {
                navigating = options.endsWith("&1");
                options = options.substring(0, index);
            }
            subGroup = new SplitSpec(controller, options);
            // The subgroup's layout starts unfocused.
            subGroup.layout.onFocusChanged(false);
            options = keyMask.substring(0, keyMask.indexOf('&'));
        }
        else {
            options = keyMask;
        }
        // key mask
        int directionKeys = 0;
        int p;
        String fragment;
        // Only tokens followed by ';' become fragments, and the last token counts only through the
        // check of the remainder, so a mask without any ';' enables no key.
        // "VK_UP;VK_DOWN;VK_LEFT;VK_RIGHT" sets up and down as fragments, then left and right
        // together once the remainder is "VK_RIGHT", counting 4.
        while ((p = options.indexOf(";")) != -1) {
            fragment = options.substring(0, p);
            options = options.substring(p + 1);
            if (fragment.equals("VK_LEFT")
                    || options.equals("VK_LEFT")) {
                keys[0] = true;
                ++directionKeys;
            }
            if (fragment.equals("VK_RIGHT")
                    || options.equals("VK_RIGHT")) {
                keys[1] = true;
                ++directionKeys;
            }
            if (fragment.equals("VK_CTRL-VK_R")
                    || options.equals("VK_CTRL-VK_R")) {
                keys[2] = true;
            }
            if (fragment.equals("VK_CTRL-VK_Q")
                    || options.equals("VK_CTRL-VK_Q")) {
                keys[3] = true;
            }
            if (fragment.equals("VK_ENTER")
                    || options.equals("VK_ENTER")) {
                keys[4] = true;
            }
            if (fragment.equals("VK_DOWN")
                    || options.equals("VK_DOWN")) {
                keys[5] = true;
                ++directionKeys;
            }
            if (fragment.equals("VK_UP")
                    || options.equals("VK_UP")) {
                keys[6] = true;
                ++directionKeys;
            }
        }
        // Four direction keys switch to neighbour moves; fewer keep list order.
        if (directionKeys >= 4) {
            circular = true;
        }
        Integer saved;
        // Restores the position that dispose saved under the same id.
        if ((saved = (Integer) controller.pendingCommands.get(this.id)) != null) {
            this.selected = saved.intValue();
        }
        else {
            selected = 0;
        }
    }
    
    public final boolean isExpandable() {
        return true;
    }

    protected final boolean isEnabled() {
        return true;
    }
    
    protected final void addChoice(NavigableExecutionElem child) {
        if (choices == null) {
            choices = new Vector(4);
        }
        choices.addElement(child);
    }
    
    protected final void run() {
        super.run();
        // Paired with unregisterItem in finishAction.
        controller.canvas.registerItem(this);
        if (choices != null) {
            if (selected >= 0 && selected < choices.size()) {
                current = (NavigableExecutionElem) choices.elementAt(selected);
                
                // When not navigating, the choice is picked but stays inactive here.
                if (navigating) {
                    current.activate();
                }
            }
        }
    }
    
    public final void finishAction() {
        super.finishAction();
        controller.canvas.unregisterItem(this);
    }
    
    /**
     * Acts only while navigating and in state 2; returns false once a move or action took place
     * and true otherwise, including for keys outside the mask.
     */
    protected final boolean handleKey(int key) {
        boolean bubble = true;
        if (navigating) {
            if (state == 2) {
                // Neighbour directions are 0 up, 1 right, 2 down, 3 left; in list mode up and left
                // step back, right and down step forward.
                switch (key) {
                    case Canvas.UP:
                        if (keys[6]) {
                            if (circular) {
                                bubble = moveToNeighbour(0);
                            }
                            else {
                                bubble = selectPrevious();
                            }
                        }
                        break;
                    case Canvas.LEFT:
                        if (keys[0]) {
                            if (circular) {
                                bubble = moveToNeighbour(3);
                            }
                            else {
                                bubble = selectPrevious();
                            }
                        }
                        break;
                    case Canvas.RIGHT:
                        if (keys[1]) {
                            if (circular) {
                                bubble = moveToNeighbour(1);
                            }
                            else {
                                bubble = selectNext();
                            }
                        }
                        break;
                    case Canvas.DOWN:
                        if (keys[5]) {
                            if (circular) {
                                bubble = moveToNeighbour(2);
                            }
                            else {
                                bubble = selectNext();
                            }
                        }
                        break;
                    case Canvas.FIRE:
                        if (keys[4]) {
                            if (choices != null) {
                                // Neighbour mode acts on current, list mode on the element at
                                // selected.
                                if (circular && current != null) {
                                    current.performAction(0);
                                }
                                else if (selected != -1) {
                                        ((NavigableExecutionElem) choices.elementAt(selected)).performAction(0);
                                }
                            }
                            // Fire counts as handled even when no choice exists to act on.
                            bubble = false;
                        }
                        break;
                }
            }
        }
        return bubble;
    }
    
    protected final void setNavigating(boolean navigating) {
        this.navigating = navigating;
        // Only the focused element changes, activated or deactivated to match the new flag, and
        // only in state 2.
        if (current != null) {
            if (state == 2) {
                NavigableExecutionElem elem;
                if (circular) {
                    elem = current;
                }
                else {
                    // In list mode the element at selected is the focused one, because current is
                    // not moved there.
                    elem = (NavigableExecutionElem) choices.elementAt(selected);
                }
                if (this.navigating) {
                    elem.activate();
                }
                else {
                    elem.deactivate();
                }
            }
        }
    }
    
    // circularly selects elements one by one
    private boolean selectNext() {
        boolean bubble = true;
        if (choices != null) {
            int endPtr = choices.size() - 1;
            if (selected != -1) {
                ((NavigableExecutionElem) choices.elementAt(selected)).deactivate();
            }
            // Wraps past the end: with 3 choices, selected 2 goes to 0.
            if (selected < endPtr) {
                ++selected;
            }
            else {
                selected = 0;
            }
            ((NavigableExecutionElem) choices.elementAt(selected)).activate();
            bubble = false;
        }
        else if (name.equals("seq")
            || name.equals("excl")) {
            // Without choices, "seq" and "excl" groups step through their children via
            // setActiveChild; from -1 the step lands on index 1, from the last child on 0.
            if (selected == -1) {
                selected = 1;
            }
            else if (selected >= children.size() - 1) {
                selected = 0;
            }
            else {
                ++selected;
            }
            bubble = false;
            setActiveChild((NavigableExecutionElem) children.getAt(selected));
        }
        return bubble;
    }
    
    private boolean selectPrevious() {
        boolean bubble = true;
        if (choices != null) {
            int endPtr = choices.size() - 1;
            if (selected != -1) {
                ((NavigableExecutionElem) choices.elementAt(selected)).deactivate();
            }
            // Wraps before the start: selected 0 goes to the last choice.
            if (selected > 0) {
                --selected;
            }
            else {
                selected = endPtr;
            }
            ((NavigableExecutionElem) choices.elementAt(selected)).activate();
            bubble = false;
        }
        else if (name.equals("seq")
            || name.equals("excl")) {
            // From -1 or 0 the step goes to the last child.
            if (selected == -1) {
                selected = children.size() - 1;
            }
            else if (selected <= 0) {
                selected = children.size() - 1;
            }
            else {
                --selected;
            }
            bubble = false;
            setActiveChild((NavigableExecutionElem) children.getAt(selected));
        }
        return bubble;
    }
    
    private boolean moveToNeighbour(int direction) {
        boolean bubble = true;
        NavigableExecutionElem next;
        // With no target in that direction nothing changes and the key is left unhandled; current
        // must be set whenever choices exist.
        if (choices != null
                && (next = current.getTarget(direction)) != null) {
            current.deactivate();
            current = next;
            current.activate();
            bubble = false;
        }
        return bubble;
    }

    public final void dispose() {
        // Neighbour mode saves current's index in choices, -1 if absent, which run later treats as
        // out of range.
        if (circular && choices != null) {
            controller.pendingCommands.put(
                    id,
                    new Integer(choices.indexOf(current)));
        }
        else {
            controller.pendingCommands.put(id, new Integer(selected));
        }
        keys = null;
        current = null;
        if (choices != null) {
            choices.removeAllElements();
            choices = null;
        }
        super.dispose();
        // The subgroup is disposed after the superclass has disposed this group.
        if (subGroup != null) {
            subGroup.dispose();
            subGroup = null;
        }
        id = null;
    }

    protected final Painter getSequence(boolean multi) {
        // The subgroup's layout is handed out only for multi requests; everything else gets the
        // canvas.
        if (multi && subGroup != null) {
            return subGroup.layout;
        }
        return controller.canvas;
    }

    protected final void begin() {
        super.begin();
        // Places the subgroup's layout at this group's position on the event target that the
        // parent finds; parent must be a NavigableExecutionElem.
        if (subGroup != null) {
            ((NavigableExecutionElem) parent)
                .findEventTarget(isReference, 0)
                .attach(subGroup.layout, position);
        }
    }

    protected final void clearAll() {
        super.clearAll();
        if (subGroup != null) {
            // Resets the subgroup layout after the superclass has cleared.
            subGroup.layout.reset();
        }
    }

}
