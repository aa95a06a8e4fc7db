package unnamed;

final class SplashTask implements Runnable {

    private final BluetoothServiceFinder splash;

    SplashTask(BluetoothServiceFinder splash) {
        this.splash = splash;
    }

    public final void run() {
        try {
            BluetoothServiceFinder.runDiscovery(splash);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            Thread.sleep(2000);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }

        BluetoothServiceFinder.getDisplay(splash).setCurrent(BluetoothServiceFinder.getReturnScreen(splash));

        BluetoothServiceFinder.resetState(splash);
    }
}
