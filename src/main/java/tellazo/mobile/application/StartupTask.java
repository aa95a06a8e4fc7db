package tellazo.mobile.application;

final class StartupTask implements Runnable {

    private final Ctmanmobile app;

    StartupTask(Ctmanmobile app) {
        this.app = app;
    }

    public final void run() {
        Ctmanmobile.getResources(app).initLists(0, "/Ctmanmobile" + ".jmm");
        Ctmanmobile.loadInBackground(app);
        Ctmanmobile.getResources(app).setScrollPosition(0);
    }
}
