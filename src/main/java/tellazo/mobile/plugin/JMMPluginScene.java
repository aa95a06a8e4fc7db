/*
 * Contract for a plugin object that supplies an LCDUI screen to show.
 */
package tellazo.mobile.plugin;

import javax.microedition.lcdui.Displayable;

public interface JMMPluginScene extends JMMPluginObj
{
    public Displayable getDisplay();
}
