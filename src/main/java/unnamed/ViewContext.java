/*
 * Contract handing views their painter, layout areas, style element and display target.
 */
package unnamed;

public interface ViewContext {

    public Painter getScreen();
    public HotArea getLayout();
    public XmlElement getCanvasStyle();
    public Object getDisplayTarget();
}
