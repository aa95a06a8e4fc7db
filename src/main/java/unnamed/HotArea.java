/*
 * Parses a five-field comma-separated spec into coordinates, scaling the first four from content
 * size to screen size and keeping the fifth as given, and keeps a done flag that callers set and
 * read. Tokens that are not plain integers are resolved through the actor root's variables and
 * evaluated as expressions.
 */
package unnamed;

public final class HotArea {
    private int[] coords;
    private boolean done = false;
    
    public HotArea(MainController controller, String area) {
        this.coords = new int[5];
        int pos;
        int offset = 0;
        int m;
        // The spec needs at least four commas; a missing one makes indexOf return -1 and substring
        // throw.
        pos = area.indexOf(',');
        // width related
        m = controller.screenWidth;
        // Rounds v * screen / content to the nearest integer: v=10, screenWidth=240 and
        // contentWidth=320 give (4800+320)/640 = 8, where plain division of 7.5 would give 7.
        coords[0] = (2 * (parseCoord(controller, area.substring(offset, pos)) * m) + controller.contentWidth) / (2 * controller.contentWidth);
        offset = pos + 1;
        pos = area.indexOf(',', offset);
        m = controller.screenHeight;
        coords[1] = (2 * (parseCoord(controller, area.substring(offset, pos)) * m) + controller.contentHeight) / (2 * controller.contentHeight);
        offset = pos + 1;
        pos = area.indexOf(',', offset);
        m = controller.screenWidth;
        coords[2] = (2 * (parseCoord(controller, area.substring(offset, pos)) * m) + controller.contentWidth) / (2 * controller.contentWidth);
        offset = pos + 1;
        pos = area.indexOf(',', offset);
        m = controller.screenHeight;
        coords[3] = (2 * (parseCoord(controller, area.substring(offset, pos)) * m) + controller.contentHeight) / (2 * controller.contentHeight);
        offset = pos + 1;
        // The fifth field is neither scaled nor evaluated, so it must be a plain integer.
        coords[4] = Integer.parseInt(area.substring(offset));
    }

    private HotArea(int[] coords) {
        this.coords = coords;
    }
    
    public final int[] getCoords() {
        return coords;
    }

    public final void markDone(boolean done) {
        this.done = done;
    }

    public final boolean isDone() {
        return done;
    }

    protected final void clear() {
        coords = null;
    }

    /**
     * Yields 0 when the token is not an integer and there is no actor root.
     */
    private static int parseCoord(MainController controller, String coord) {
        int n = 0;
        try {
            n = Integer.parseInt(coord);
        }
        catch (Exception inner) {
            BaseElement root;
            if ((root = controller.getActorRoot()) != null) {
                coord = root.resolveVariables(coord, null);
                n = new ExpressionEvaluator(coord, false).evaluate();
            }
        }
        return n;
    }

    public final HotArea copy() {
        int[] coords = new int[this.coords.length];
        for (int i = 0, w = coords.length; i < w; ++i) {
            coords[i] = this.coords[i];
        }
        return new HotArea(coords);
    }
}
