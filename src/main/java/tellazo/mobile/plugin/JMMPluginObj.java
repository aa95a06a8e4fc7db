package tellazo.mobile.plugin;

public interface JMMPluginObj
{
    //-----------------------------------------------------------------------------
    // Sets a JMMPlgMgr instance to this plugin scene.
    //-----------------------------------------------------------------------------
    public void setJMMPluginMgr(JMMPluginSceneMgr plg_mgr);

    //-----------------------------------------------------------------------------
    // Sets an arguments string data to this plugin object.
    //-----------------------------------------------------------------------------
    public void setArgs(String args);

    //-----------------------------------------------------------------------------
    // Creates the objects or controls that are instantiated by this plugin scene.
    // This method will be called one time only when the scene is created.
    //-----------------------------------------------------------------------------
    public void startJMMPlg();

    //-----------------------------------------------------------------------------
    // This method will be called when the scene is pushed or covered by other
    // scenes or objects.
    //-----------------------------------------------------------------------------
    public void pauseJMMPlg();

    //-----------------------------------------------------------------------------
    // This method will be called when the scene is popped or activated.
    //-----------------------------------------------------------------------------
    public void resumeJMMPlg();

    //-----------------------------------------------------------------------------
    // This method will be called when this plugin scene or object is activated.
    //-----------------------------------------------------------------------------
    public void unreleaseJMMPlg();

    //-----------------------------------------------------------------------------
    // This method will be called when the scene is closed.
    //-----------------------------------------------------------------------------
    public void closeJMMPlg();
}
