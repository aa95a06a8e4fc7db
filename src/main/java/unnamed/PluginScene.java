package unnamed;

import javax.microedition.lcdui.Display;

import tellazo.mobile.plugin.JMMPluginScene;
import tellazo.mobile.plugin.JMMPluginSceneMgr;

public final class PluginScene extends SceneGroup implements JMMPluginSceneMgr{
	private JMMPluginScene m_plugin;
	private String m_className;
	private String m_args;
	
	public PluginScene(MainController app, String name, int[] nodeType,
			String id, String className) {
		super(app, name, nodeType, id);
		
		int t = className.indexOf("?");
		if (t != -1) {
			m_className = className.substring(0, t);
			m_args = className.substring(t+1);
		} else {
			m_className = className;
		}
	}

	protected boolean isBlocking() {
		return true;
	}

	protected void run() {
		super.run();		
		if (m_plugin != null) {
			m_plugin.startJMMPlg();
		}
	}

	protected void suspend() {
		super.suspend();

		System.out.println("ExePluginScene internalLoad m_className="+m_className+" m_args="+m_args);
		try {
			Class cls = Class.forName(m_className);
			m_plugin = (JMMPluginScene)cls.newInstance();
			m_plugin.setJMMPluginMgr(this);
			if (m_args != null && !m_args.trim().equals("")) {
		         m_plugin.setArgs(m_args);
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
		if (m_plugin != null) {
		     m_plugin.unreleaseJMMPlg();
		}
	}


	public void dispose() {
		super.dispose();
		if (m_plugin != null) {
		     m_plugin.closeJMMPlg();
		     m_plugin = null;
		}
	}


	public String getStrPropertyValue(String key) {
		return this.controller.getVariableValue(key, null);
	}

	public int getIntPropertyValue(String key) {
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
		
			if (child != null && child.isBlocking()) {
				SceneGroup father = (SceneGroup) child.parent;
				
				controller.setActive(true);
				
				SceneGroup g = findRoot();
				
				if (g != null) {
					controller.pushNode(g);
				}
				father.setActiveChild(child);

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
