package tellazo.mobile.plugin;

public interface JMMPluginObjMgr extends JMMPluginMgr
{
    //-----------------------------------------------------------------------------
    // This method will be called to let the plugin manager know that the plugin
    // object has ended its task.
    //-----------------------------------------------------------------------------
    public void notifyEndOfJMMPlg();
}
