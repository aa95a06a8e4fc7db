package tellazo.mobile.plugin;

import javax.microedition.lcdui.Graphics;

public interface JMMPluginVisibleObj extends JMMPluginObj
{
    //-----------------------------------------------------------------------------
    // Renders the item image. This method will be called by the JMM renderer when
    // this plugin object needs to paint itself to the graphics screen.
    //-----------------------------------------------------------------------------
    public void render(Graphics g);

    public void unreleaseJMMPlg();
}
