package tellazo.mobile.plugin;

import javax.microedition.lcdui.Display;

public interface JMMPluginSceneMgr extends JMMPluginMgr
{
    //==========================================================
    // Returns to the previous scene or popup stack.
    //==========================================================
    public void returnToPrevScene();

    //==========================================================
    // Makes the control to finish the currently active scene
    // and preceed to another target scene or popup.
    //==========================================================
    public void goToScene(String targetScene);

    //==========================================================
    // Gets the Display instance. NULL if not found.
    //==========================================================
    public Display getDisplay();
}
