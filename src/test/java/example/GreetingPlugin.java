package example;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import tellazo.mobile.plugin.JMMPluginMgr;
import tellazo.mobile.plugin.JMMPluginScene;
import tellazo.mobile.plugin.JMMPluginSceneMgr;

/**
 * An example plug-in scene, as a content author writes one. A document plays
 * it with a row such as
 *   PGSCENE_seq, indefinite:indefinite:1, greet, root, example.GreetingPlugin?name>>greeting
 * It reads the variable named before ">>", greets it on its own screen, keeps
 * the greeting in the variable named after ">>", and returns to the scene
 * before it when the user chooses Done.
 */
public class GreetingPlugin implements JMMPluginScene, CommandListener {
    private JMMPluginSceneMgr manager;
    private String from = "name";
    private String to = "greeting";
    private Form form;

    public void setJMMPluginMgr(JMMPluginSceneMgr manager) {
        this.manager = manager;
    }

    /**
     * args must contain ">>". Without it, indexOf returns -1 and substring(0, -1) throws
     * StringIndexOutOfBoundsException. "name>>greeting" gives from "name" and to "greeting".
     */
    public void setArgs(String args) {
        int split = args.indexOf(">>");
        from = args.substring(0, split);
        to = args.substring(split + 2);
    }

    public void startJMMPlg() {
        // manager must already be set through setJMMPluginMgr. The greeting is stored in the
        // variable before the screen is shown.
        String greeting = "Hello " + manager.getStrPropertyValue(from);
        manager.setStrPropertyValue(to, greeting, JMMPluginMgr.STR_PROPERTY_REPLACE_OPT);
        form = new Form("Greeting");
        form.append(greeting);
        form.addCommand(new Command("Done", Command.OK, 1));
        form.setCommandListener(this);
        manager.getDisplay().setCurrent(form);
    }

    /**
     * Every command returns, because Done is the only one added.
     */
    public void commandAction(Command command, Displayable displayable) {
        manager.returnToPrevScene();
    }

    public Displayable getDisplay() {
        return form;
    }

    public void pauseJMMPlg() {
    }

    public void resumeJMMPlg() {
    }

    public void unreleaseJMMPlg() {
    }

    /**
     * Drops the screen, so getDisplay returns null after closing.
     */
    public void closeJMMPlg() {
        form = null;
    }
}
