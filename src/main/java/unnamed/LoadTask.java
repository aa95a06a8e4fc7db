/*
 * Loads one scene URL, then updates the navigation history and shows the canvas. A loader result
 * of 0 means the scene loaded: the old scene is cleared, the new one is played and built, and the
 * history either pops (reload) or records the URL with a back command. A code below -1 falls back
 * to reopening whatever the top history entry points to. In every case the canvas is made current
 * at the end.
 */
package unnamed;

/**
 * Loads a scene from the given url and shows it.
 */
final class LoadTask implements Runnable {

	private final MainController owner;
	private final String url;
	private final boolean reload;

	LoadTask(MainController owner, String url, boolean reload) {
		this.owner = owner;
		this.url = url;
		this.reload = reload;
	}

	public final void run() {
		int code;
		int mode;

		// The loader is created lazily and kept on the owner for later loads.
		if (MainController.getLoader(owner) == null) {
			MainController.setLoader(owner, new ResourceCache(owner));
		}
		if ((code = MainController.getLoader(owner).loadFromUrl(url)) == 0) {
			if (MainController.getNavigator(owner).size() == 0) {
				if (MainController.getNavigator(owner).getTopId() == 1) {
					owner.midlet.freeIResources();
				}
			}
			owner.resetScene();
			MainController.cleanup(owner);

			Scene.enabled = true;
			MainController.getLoader(owner).play(owner);
			owner.buildScreen();

			if (reload) {
				if (MainController.getNavigator(owner).pop()) {
					owner.commands.removeItem(owner.commands.previousLabel);
				}
			}
			else {
				// Id 2 marks a scene entry, matching case 2 of the fallback below.
				MainController.getNavigator(owner).push(2, url);
				owner.commands.addItem(owner.commands.previousLabel);
			}
			owner.setScrollPosition(0);
		}

		if (code < -1 && (mode = MainController.getNavigator(owner).getTopId()) != 0) {

			try {
				/* mode 1 reads a document, mode 2 loads a scene */
				switch (mode) {
					case 1:
						Scene.enabled = true;
						owner.midlet.readDocument(MainController.getNavigator(owner).getTopName());
						break;
					case 2:
						Scene.enabled = true;
						if ((code = MainController.getLoader(owner).loadFromUrl(MainController.getNavigator(owner).getTopName())) == 0) {
							MainController.getLoader(owner).play(owner);
						}
						break;
				}
				owner.buildScreen();
				owner.setScrollPosition(0);
			}
			catch (Exception exception) {
				exception.printStackTrace();
			}			
		}
		MainController.displayOf(owner).setCurrent(owner.canvas);
	}
}
