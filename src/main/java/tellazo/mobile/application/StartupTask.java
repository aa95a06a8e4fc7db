/*
 * Runs startup off the UI thread: it initializes the controller's lists for the bundled document,
 * loads and builds it, and then scrolls to position zero.
 */
package tellazo.mobile.application;

final class StartupTask implements Runnable {

    private final Ctmanmobile app;

    StartupTask(Ctmanmobile app) {
        this.app = app;
    }

    public final void run() {
        Ctmanmobile.getController(app).initLists(0, "/Ctmanmobile" + ".jmm");
        Ctmanmobile.loadInBackground(app);
        Ctmanmobile.getController(app).setScrollPosition(0);
    }
}
