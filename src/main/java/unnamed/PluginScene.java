/*
 * Hosts an external JMMPluginScene inside a scene group that always reports itself as blocking.
 * The plugin class is named at construction, optionally followed by "?args". suspend instantiates
 * it by reflection and hands it this object as manager; run starts it; clearAll releases it and
 * dispose closes it. As manager, this class maps the plugin's property reads and writes onto
 * controller variables and its navigation requests onto controller actions.
 */
package unnamed;

import javax.microedition.lcdui.Display;

import tellazo.mobile.plugin.JMMPluginScene;
import tellazo.mobile.plugin.JMMPluginSceneMgr;

public final class PluginScene extends SceneGroup implements JMMPluginSceneMgr{
	private JMMPluginScene plugin;
	private String pluginClassName;
	private String pluginArgs;
	
	public PluginScene(MainController controller, String name, int[] timings,
			String id, String className) {
		super(controller, name, timings, id);
		
		// Splits at the first "?": "pkg.Game?level=2" gives class "pkg.Game" and args "level=2";
		// without a "?" the args stay null.
		int separator = className.indexOf("?");
		if (separator != -1) {
			pluginClassName = className.substring(0, separator);
			pluginArgs = className.substring(separator+1);
		} else {
			pluginClassName = className;
		}
	}

	protected boolean isBlocking() {
		return true;
	}

	protected void run() {
		super.run();		
		if (plugin != null) {
			plugin.startJMMPlg();
		}
	}

	protected void suspend() {
		super.suspend();

		System.out.println("ExePluginScene internalLoad pluginClassName="+pluginClassName+" pluginArgs="+pluginArgs);
		// A new instance is made on every suspend. If the class cannot be found or built, the
		// error is logged and plugin keeps its previous value, so run may have nothing to start.
		try {
			Class cls = Class.forName(pluginClassName);
			plugin = (JMMPluginScene)cls.newInstance();
			plugin.setJMMPluginMgr(this);
			if (pluginArgs != null && !pluginArgs.trim().equals("")) {
		         plugin.setArgs(pluginArgs);
			}
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	protected void clearAll() {
		super.clearAll();
		if (plugin != null) {
		     plugin.unreleaseJMMPlg();
		}
	}


	public void dispose() {
		super.dispose();
		if (plugin != null) {
		     plugin.closeJMMPlg();
		     plugin = null;
		}
	}


	public String getStrPropertyValue(String key) {
		return this.controller.getVariableValue(key, null);
	}

	public int getIntPropertyValue(String key) {
		// Integer.MAX_VALUE is returned when the variable is missing or not numeric, since
		// parseInt also throws NumberFormatException on null.
		int ret = Integer.MAX_VALUE;
		try {
			String strValue =  this.controller.getVariableValue(key, null);
			ret = Integer.parseInt(strValue);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return ret;
	}

	public void setStrPropertyValue(String key, String value, int operator) {
		try {
			this.controller.setValue(key, value, operator);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setIntPropertyValue(String key, int value, int operator) {
		try {
			this.controller.setValue(key, String.valueOf(value), operator);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void returnToPrevScene() {
		try {
			this.controller.handleAction("back_cmd_id");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void goToScene(String sceneId) {
		try {
			NavigableExecutionElem child = (NavigableExecutionElem)controller.rootScene.findById(sceneId);
		
			// Only blocking targets are switched to, and the target's parent is cast to
			// SceneGroup.
			if (child != null && child.isBlocking()) {
				SceneGroup group = (SceneGroup) child.parent;
				
				// The controller stays active while the root is pushed and the target is started
				// in its parent. Afterward the excluded list is emptied and the canvas is shown
				// again.
				controller.setActive(true);
				
				SceneGroup root = findRoot();
				
				if (root != null) {
					controller.pushNode(root);
				}
				group.setActiveChild(child);

				controller.setActive(false);
				
				controller.excludedNodes.removeAllElements();
				controller.getDisplay().setCurrent(controller.canvas);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public Display getDisplay() {
		return this.controller.getDisplay();
	}

}
